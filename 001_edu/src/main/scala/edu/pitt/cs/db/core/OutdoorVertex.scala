package edu.pitt.cs.db.core

// Base class for outdoor vertices; each one holds its own indoor graph
abstract class OutdoorVertex[I <: IndoorVertex] {

  var _id: String
  var _indoorGraph: IndoorGraph[I]

  // Should compute the distance from this outdoor vertex to the other outdoor vertex
  def calculateWeight(node: OutdoorVertex[I]): ((Option[I], Option[I]), Double) = {
    // The other vertex's indoor nodes are averaged into one point. With no indoor nodes the
    // division is 0.0/0, so the distance is NaN. No indoor pair is chosen, so both options are
    // always None.
    val size = node._indoorGraph.g.nodes.toOuter.size
    val _avgLat = node._indoorGraph.g.nodes.toOuter.map(_._lat).sum/size
    val _avgLon = node._indoorGraph.g.nodes.toOuter.map(_._lon).sum/size
    return ((None, None), distance(_avgLat,_avgLon))
  }

  def calculateWeightWithAlphaAndDistance(node: OutdoorVertex[I], alpha: Double, direct_distance: Double): ((Option[I], Option[I]), Double) = {
    val size = node._indoorGraph.g.nodes.toOuter.size
    val _avgLat = node._indoorGraph.g.nodes.toOuter.map(_._lat).sum/size
    val _avgLon = node._indoorGraph.g.nodes.toOuter.map(_._lon).sum/size
    return ((None, None), distance(_avgLat,_avgLon))
  }

  // Euclidean distance from the average position of this vertex's indoor nodes to the given point
  def distance(lat: Double, lon: Double): Double = {
    val size = _indoorGraph.g.nodes.toOuter.size
    val _avgLat = _indoorGraph.g.nodes.toOuter.map(_._lat).sum/size
    val _avgLon = _indoorGraph.g.nodes.toOuter.map(_._lon).sum/size
    val xs = Array(_avgLat, lat)
    val ys = Array(_avgLon, lon)
    // Lat and lon are treated as plane coordinates, so an average of (0,0) and a point of (3,4)
    // give 5.0.
    math.sqrt((xs zip ys).map { case (x,y) => math.pow(y - x, 2) }.sum)
  }

  /**
   * Equality and hashCode both use only _id, so two vertices with the same id count as one graph
   * node.
   */
  override def equals(other: Any): Boolean = other match {
    case that: OutdoorVertex[_] => that._id == this._id
    case _ => false
  }

  override def hashCode(): Int = {
    this._id.hashCode()
  }

}
