/*
 * Holds a vertex name, a mutable buffer of point pairs and a four-part weight, with setters that
 * ignore null for the name and buffer.
 */
package edu.pitt.cs.db.core

class PathNode(var inputVertex:String, var inputPath:scala.collection.mutable.ListBuffer[edu.pitt.cs.db.models.PairOfPoints], var inputWeight:(Double,Double,Double,Double) = (0,0,0,0)){
  private var _vertex:String = inputVertex
  /**
   * The buffer is the caller's own, not a copy, so addEdge and clearPath also change the
   * ListBuffer passed in.
   */
  private var _path:scala.collection.mutable.ListBuffer[edu.pitt.cs.db.models.PairOfPoints] = inputPath
  private var _weight:(Double,Double,Double,Double) = inputWeight
  def vertex: String = _vertex
  def path: scala.collection.mutable.ListBuffer[edu.pitt.cs.db.models.PairOfPoints] = _path
  def weight: (Double,Double,Double,Double) = _weight
  def vertex_=(newValue: String): Unit = {
    if (null != newValue) {
      _vertex = newValue
    }
  }
  def path_=(newValue: scala.collection.mutable.ListBuffer[edu.pitt.cs.db.models.PairOfPoints]): Unit = {
    if (null != newValue) {
      _path = newValue
    }
  }
  def weight_=(newValue: (Double,Double,Double,Double)): Unit = {
    _weight = newValue
  }
  /**
   * Appends a non-null pair to the end of the path and returns true; a null pair leaves the path
   * unchanged and returns false.
   */
  def addEdge(inputPoints:edu.pitt.cs.db.models.PairOfPoints) : Boolean = {
    if (inputPoints == null){
      return false
    }
    _path.addOne(inputPoints)
    return true
  }
  def isEmpty : Boolean = {
    return _path.isEmpty
  }
  def clearPath() : Unit = {
    _path.clear()
  }

}
