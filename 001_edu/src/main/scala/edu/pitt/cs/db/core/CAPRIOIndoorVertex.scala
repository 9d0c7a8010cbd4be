/*
 * Indoor graph vertex identified by its id, with latitude and longitude taken from the first two
 * coordinates; its edge weight to another vertex is the distance of a path fetched through the
 * Google path cache.
 */
package edu.pitt.cs.db.core

import edu.pitt.cs.db.cache.GmapsCache

case class CAPRIOIndoorVertex(id: String, coordinates: Array[Double], _isAccessible: Boolean = true) extends IndoorVertex {
	var _id: String = id
	var _lat: Double = coordinates(0)
	var _lon: Double = coordinates(1)
	
	override def calculateWeight(node: IndoorVertex): Double = {
		GmapsCache.getGooglePath(this, node.asInstanceOf[CAPRIOIndoorVertex]).getTotalDistDijkstraCAPRIO
	}

	def key: String = {
		_lat + "," + _lon + "," + _isAccessible
	}

	/**
	 * Hash and equality use only the id, so vertices at different coordinates can be equal.
	 */
	override def hashCode(): Int = _id.hashCode
	
  override def equals(other: Any): Boolean = other match {
   case null => false
   case _ => _id.equals(other.asInstanceOf[CAPRIOIndoorVertex]._id)
  }

	def main(): Unit = {
		val one = new CAPRIOIndoorVertex("1", Array(1.0, 1.0), true)
		val two = new CAPRIOIndoorVertex("1", Array(1.0, 2.0), true)
		println (one.distance(two))
	}
}
