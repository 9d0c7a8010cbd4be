package edu.pitt.cs.db.core

import scalax.collection.mutable.Graph
import scalax.collection.edge.WLUnDiEdge
import scalax.collection.GraphPredef._

class OutdoorGraph[I <: IndoorVertex, O <: OutdoorVertex[I]](val alpha: Double, val direct_distance: Double) extends java.io.Serializable {
  // Built in graph to store the nodes and edges
  val g: Graph[O, WLUnDiEdge] = Graph[O, WLUnDiEdge]()

  def contains(outdoorVertex: O): Boolean = g.contains(outdoorVertex)

  // Adds a vertex to the graph, joined to every vertex already there by an edge weighted with
  // calculateWeightWithAlphaAndDistance and labelled with the pair of doors it chose
  def addVertex(outdoorVertex: O): O = {
    val added = g.addAndGet(outdoorVertex).toOuter
    g.nodes.toOuter.toList.filter(_ != added).foreach(other => {
      val (doors, weight) = added.calculateWeightWithAlphaAndDistance(other, alpha, direct_distance)
      g.addWLEdge(added, other)(weight, doors)(WLUnDiEdge)
    })
    added
  }

  // The first input weight becomes the edge weight, the whole tuple is kept as the edge label
  def addEdge(startVertex: O, destVertex: O, inputWeights: (Double, Double, Double, Double)): Boolean = g.addWLEdge(startVertex, destVertex)(inputWeights._1, inputWeights)(WLUnDiEdge)

  def removeVertex(outdoorVertex: O): Boolean = g.remove(outdoorVertex)

  def printGraph(): Unit = {
    // Only the edge weight is printed; the four-value label is left out.
    println(g.edges.map(e => (e._1._id + " to " + e._2._id, e.weight)))
  }

  /**
   * g.get throws if either vertex is not in the graph. A pair that is in the graph but not
   * connected gives None instead.
   */
  def shortestPath(from:O,to:O): Option[g.Path] = {
    g.get(from).shortestPathTo(g.get(to))
  }

  /**
   * Joins the two parameters with a comma, so alpha 0.5 and direct_distance 100.0 give
   * "0.5,100.0".
   */
  def key: String = alpha + "," + direct_distance

}
