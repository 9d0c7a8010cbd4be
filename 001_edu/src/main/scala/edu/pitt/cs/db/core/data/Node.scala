/*
 * A search node that pairs an outdoor vertex with an indoor vertex and links back through cameFrom
 * to form a path. Equality and hashing use only the outdoor vertex id. Ordering is reversed on
 * fScore, so a max-ordered queue yields the lowest fScore first.
 */
package edu.pitt.cs.db.core.data

import edu.pitt.cs.db.core.CAPRIOIndoorVertex
import edu.pitt.cs.db.core.CAPRIOOutdoorVertex
import edu.pitt.cs.db.core.CAPRIOCoreAlgorithm
import edu.pitt.cs.db.cache.MapboxCache

case class Node(var gScore: Double, var fScore: Double, var o: CAPRIOOutdoorVertex[CAPRIOIndoorVertex], var i: CAPRIOIndoorVertex,
                var cameFrom: Node, var hScore: Double = Double.MaxValue) extends Ordered[Node] {
  def getIndoorNodes = {
    o._indoorGraph.g.nodes.toOuter
  }
  def id = o._id
  var state: State = null

  override def hashCode(): Int = o._id.hashCode()
  override def equals(other: Any ) = o._id.equals(other.asInstanceOf[Node].o._id)

  /**
   * Ties on fScore fall back to path time plus hScore, also reversed; with fScores 5 and 3, the
   * node at 3 compares greater.
   */
  override def compare(that: Node): Int = {
    if (that.fScore != this.fScore) {
      that.fScore.compareTo(this.fScore)
    } else {
      val thisScore = this.getPathTotalTime + this.hScore
      val thatScore = that.getPathTotalTime + that.hScore
      thatScore.compareTo(thisScore)
    }
  }

  override def toString() = {
    id
  }

  def getTotalTime :Double = {
    if (state != null && state.w != null) {
      return state.w.total_time
    }
    return 0.0
  }

  /**
   * Adds this node's segment time to every predecessor's; each node in the cameFrom chain needs
   * its state set.
   */
  def getPathTotalTime :Double = {
    var time = getTotalTime
    var prev_node = cameFrom
    while (prev_node != null) {
      if (prev_node.state.w != null) {
        time += prev_node.getTotalTime
      }
      prev_node = prev_node.cameFrom
    }
    return time
  }
  
  // Estimated travel time from the indoor vertex to the first indoor vertex of the goal
  def heuristic( indoor: CAPRIOIndoorVertex, goalNode: CAPRIOOutdoorVertex[CAPRIOIndoorVertex]) = {
    if ( indoor == null ) {
      0.0
    } else {
      // The target is the head of the goal's indoor node set.
      val goal_in = goalNode._indoorGraph.g.nodes.toOuter.head  
      if (indoor.id.contains("GenBuilding")) {
        indoor.distance(goal_in._lat, goal_in._lon) / CAPRIOCoreAlgorithm.getVelocity(true)
      } else {
        MapboxCache.getMapboxDistance(indoor, goal_in) / CAPRIOCoreAlgorithm.getVelocity(true)
      }
    }
  }
}
