package edu.pitt.cs.db.core

import scala.util.control.Breaks

case class CAPRIOOutdoorVertex[I <: IndoorVertex](id: String, indoorGraph: IndoorGraph[I]) extends OutdoorVertex[I] {
	var _id: String = id
	var _indoorGraph: IndoorGraph[I] = indoorGraph

	override def calculateWeight(node: OutdoorVertex[I]): ((Option[I], Option[I]), Double) = {
		// Double.MaxValue means only the running minimum can skip a pair.
		pruneIndoorVertices(this, node, 1.0, Double.MaxValue)
	}

	override def calculateWeightWithAlphaAndDistance(node: OutdoorVertex[I], alpha: Double, direct_distance: Double): ((Option[I], Option[I]), Double) = {
		pruneIndoorVertices(this, node, alpha, direct_distance)
	}

	def heuristic(startNode: CAPRIOOutdoorVertex[CAPRIOIndoorVertex], goalNode: CAPRIOOutdoorVertex[CAPRIOIndoorVertex]): Double = {
		// The goal graph's first node stands in for the whole goal graph; the result is the
		// farthest-node time to it.
		val goal_in = goalNode._indoorGraph.g.nodes.toOuter.head
		//get the MAX time from graph to goal
		val gtime = (_indoorGraph.g.nodes.toOuter map {_.distance(goal_in._lat, goal_in._lon)}).max / CAPRIOCoreAlgorithm.getVelocity(true)
		
		val start_in = startNode._indoorGraph.g.nodes.toOuter.head
		//get the MAX time from start to graph
		val stime = (_indoorGraph.g.nodes.toOuter map {_.distance(start_in._lat, start_in._lon)}).max / CAPRIOCoreAlgorithm.getVelocity(true)

		gtime
	}

	def pruneIndoorVertices(outFrom: OutdoorVertex[I], outTo: OutdoorVertex[I], alpha: Double, direct_distance: Double): ((Option[I], Option[I]), Double) = {
		var from = outFrom._indoorGraph.g.nodes.head.toOuter
		var to = outTo._indoorGraph.g.nodes.head.toOuter
		// The first nodes of each graph give the starting pair and bound, returned unchanged if no
		// accessible pair beats them. The bound is their straight-line distance, as for every pair below.
		var min = from.distance(to)

		outFrom._indoorGraph.g.nodes.toOuter.filter { _.asInstanceOf[CAPRIOIndoorVertex]._isAccessible }.foreach { outFromNode => {
			// A break skips only the current target; the scan goes on with the next one.
			outTo._indoorGraph.g.nodes.toOuter.filter { _.asInstanceOf[CAPRIOIndoorVertex]._isAccessible }.foreach { outToNode => {
				Breaks.breakable {
					if (outFromNode != outToNode) {
						val new_min = outFromNode.distance(outToNode._lat, outToNode._lon)
						//we break as soon as the distance reaches the direct distance
						if (new_min >= direct_distance) {
							Breaks.break()
						}
						//we break as soon as the distance reaches the actual min
						if (new_min >= min) {
							Breaks.break()
						}
						//if we are here then we have a new min
						min = new_min
						from = outFromNode
						to = outToNode
					}
				}
			}}
		}}
		
		((Some(from), Some(to)), min)
	}

	/**
	 * Hash and equality use only _id.
	 */
	override def hashCode(): Int = _id.hashCode
  override def equals(other: Any): Boolean = _id.equals(other.asInstanceOf[CAPRIOOutdoorVertex[_]]._id)
}
