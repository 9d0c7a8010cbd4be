/*
 * Base for graph vertices identified by _id and placed by latitude and longitude, with several
 * distance measures from this vertex to a given point. distance and calculateWeight both resolve
 * to manhattan_distance, so edge weights and distances use the same metric.
 */
package edu.pitt.cs.db.core

abstract class IndoorVertex {
  var _id: String
  var _lat: Double
  var _lon: Double

  ///////////////////////////////
  // EQUALITY METHODS //

  override def equals(other: Any): Boolean = other match {
    case that: IndoorVertex => that._id == _id
    case _ => false
  }

  override def hashCode(): Int = _id.hashCode()

  //////////////////////////

  ///////////////////////////
  // DISTANCE CALCULATIONS //
  def calculateWeight(node: IndoorVertex) : Double = {
      distance(node._lat, node._lon)
  }

  def distance(node: IndoorVertex) : Double = {
    distance(node._lat, node._lon)
  }

  def distance(lat: Double, lon: Double): Double = {
    manhattan_distance(lat,lon)
  }

  def haversine_distance(lat: Double, lon: Double): Double = {
    val earthRadius = 6371000 //meters
    val dLat = Math.toRadians(lat - _lat)
    val dLng = Math.toRadians(lon - _lon)
    val a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(_lat)) * Math.cos(Math.toRadians(lat)) * Math.sin(dLng/2) * Math.sin(dLng/2)
    val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a))
    earthRadius * c
  }

  /**
   * Adds the arc for the latitude change to the arc for the longitude change, in meters, without
   * scaling longitude by cos(latitude). A 1-degree change on either axis alone gives about 111195
   * m.
   */
  def manhattan_distance(lat: Double, lon: Double): Double = {
    val earthRadius = 6371000 //meters
    val dLat = Math.toRadians(lat - _lat)
    val dLng = Math.toRadians(lon - _lon)
    val a1 = Math.sin(dLat/2) * Math.sin(dLat/2)
    val c1 = 2 * Math.atan2(Math.sqrt(a1), Math.sqrt(1-a1))
    val a2 = Math.sin(dLng/2) * Math.sin(dLng/2)
    val c2 = 2 * Math.atan2(Math.sqrt(a2), Math.sqrt(1-a2))
    (earthRadius * c1) + (earthRadius * c2)
  }

  def euclidean_distance(lat: Double, lon: Double): Double = {
    val earthRadius = 6371000 //meters
    val dLat = Math.toRadians(lat - _lat)
    val dLng = Math.toRadians(lon - _lon)
    val y = dLat
    val x = dLng * Math.cos(Math.toRadians(lat + _lat) / 2)
    val c = Math.sqrt(x * x + y * y );
    earthRadius * c

  }

  /**
   * For example, from (0, 0) to (3, 4) gives 5.0, and to (0.05, 0) gives 0.1.
   */
  def paper_euclidean_distance(lat: Double, lon: Double): Double = {
    //Plain coordinate distance, rounded to one decimal
    val dLat = lat - _lat
    val dLng = lon - _lon
    val y = dLat
    val x = dLng
    val c = Math.sqrt(x * x + y * y)
    BigDecimal(c).setScale(1, BigDecimal.RoundingMode.HALF_UP).toDouble
  }
}
