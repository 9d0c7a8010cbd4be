package edu.pitt.cs.db.models

/**
 * A route with its figures. The Directions caches fill the three distances in metres;
 * CAPRIORouteRecommendation divides them into seconds. Gson keeps it in path.ser through its
 * fields, so the segments are held in an array: a Scala 3 field of a generic type carries no
 * element type for Gson to read back.
 */
class PathInfo(path0: java.util.ArrayList[PairOfPoints], total: Double, val innerDist: Double,
               val outerDist: Double, val avgCongestion: Double) {
  private var segments: Array[PairOfPoints] = path0.toArray(new Array[PairOfPoints](0))

  def path: java.util.ArrayList[PairOfPoints] = new java.util.ArrayList(java.util.Arrays.asList(segments: _*))

  def path_=(path: java.util.ArrayList[PairOfPoints]): Unit = segments = path.toArray(new Array[PairOfPoints](0))

  def getPath: java.util.ArrayList[PairOfPoints] = path

  def totalDist(): Double = total

  /**
   * The cost CAPRIOIndoorVertex.calculateWeight gives an edge: the whole length of the route.
   */
  def getTotalDistDijkstraCAPRIO: Double = total

  override def toString: String = s"PathInfo($path, $total, $innerDist, $outerDist, $avgCongestion)"
}
