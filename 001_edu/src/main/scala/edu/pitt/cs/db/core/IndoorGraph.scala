/*
 * Wraps a mutable scala-graph Graph of weighted undirected edges over vertices of type I: callers
 * add vertices and edges, then ask for weighted shortest paths or the largest shortest-path
 * weight.
 */
package edu.pitt.cs.db.core

import scalax.collection.GraphPredef._
import scalax.collection.edge.WUnDiEdge
import scalax.collection.mutable.Graph

class IndoorGraph[I <: IndoorVertex] {
  val g = Graph[I, WUnDiEdge]()

  def contains(indoorVertex: I) : Boolean = {
    g.contains(indoorVertex)
  }

  def addVertex(indoorVertex: I) = {
    this.g.addAndGet(indoorVertex).toOuter
  }

  def addEdge(startVertex: I, destVertex: I, inputWeights: (Double, Double, Double, Double)): Unit = {
    // only the first weight is stored on the edge
    val toAdd: WUnDiEdge[I] = new WUnDiEdge[I]((startVertex, destVertex), inputWeights._1)
    g.add(toAdd)
  }

  def shortestPath(from: I, to: I) = {
    val traversal = g get from
    traversal.shortestPathTo(g get to)
  }

  /**
   * Checks each ordered pair of distinct nodes and keeps the shortest path with the largest summed
   * weight. With fewer than two nodes it returns (Double.MinValue, None). If any pair has no
   * connecting path, .get throws.
   */
  def shortestFromAllPaths() = {
    var max: Double = Double.MinValue
    var max_path: Option[g.Path] = None
    for(from <- g.nodes) {
      for(to <- g.nodes) {
        if(from != to) {
          val new_max_path = shortestPath(from, to)
          val new_max = new_max_path.get.edges.map(edge => edge.weight).sum
          if(new_max > max) {
            max = new_max
            max_path = new_max_path
          }
        }
      }
    }
    (max,max_path)
  }

  /**
   * Prints the graph
   */
  def printGraph(): Unit = {
    for (node <- g.nodes) {
      println(node.value)
    }
  }
}
