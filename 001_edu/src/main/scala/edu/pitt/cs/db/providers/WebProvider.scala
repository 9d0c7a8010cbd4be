/*
 * Builds routing lookup tables from a list of Building records. Each building becomes an outdoor
 * vertex "GenBuilding<id>" with coordinates, and its entrances become indoor vertices tied to that
 * building, each with coordinates and an accessibility flag. Each building's congestion bands go
 * into an integer range map. parseJSON fills every table; the getters then hand back the live
 * mutable collections rather than copies.
 */
package edu.pitt.cs.db.providers

import edu.pitt.cs.db.core.data.Congestion
import edu.pitt.cs.db.models.Building

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

class WebProvider {
  private val vertexCoordinatesMap = new mutable.HashMap[String, Array[Double]]
  private val vertexBuildingMap = new mutable.HashMap[String, String]
  private val buildingExitsMap = new mutable.HashMap[String, mutable.HashSet[String]]
  private val accessibilityMap = new mutable.HashMap[String, Boolean]
  private val vertexBuildingSet = new mutable.HashSet[String]
  private val congestionMap = mutable.Map[String, com.google.common.collect.TreeRangeMap[Integer, Congestion]]()
  def parseJSON(graph: ArrayBuffer[Building]): Unit = {
    graph.foreach(building => {
      val buildingId = "GenBuilding" + building.id.toString
      // Coordinates are stored as (y, x): a building at x=3, y=5 is stored as [5.0, 3.0].
      val buildingCoords = Array[Double](building.y, building.x)
      this.vertexBuildingSet.add(buildingId)
      // A building maps to itself, so this map resolves building and entrance ids alike to the
      // owning building.
      this.vertexBuildingMap.put(buildingId, buildingId)
      this.vertexCoordinatesMap.put(buildingId, buildingCoords)
      val buildingExits = new mutable.HashSet[String]
      building.entrances.foreach(entrance => {
        // Building 4, entrance 2 yields "GenBuilding4# Entrance2".
        val entranceId = buildingId + "# Entrance" + entrance.id.toString
        val entranceCoords = Array[Double](entrance.y, entrance.x)
        this.vertexBuildingMap.put(entranceId, buildingId)
        this.vertexCoordinatesMap.put(entranceId, entranceCoords)
        buildingExits.add(entranceId)
        // Only the value 1 counts as accessible; any other value stores false.
        if (entrance.accessible == 1) this.accessibilityMap.put(entranceId, true)
        else this.accessibilityMap.put(entranceId, false)
      })
      this.buildingExitsMap.put(buildingId, buildingExits)


      // Bands are closed-open, so lower 8 and upper 12 cover keys 8 to 11; in Guava, a later
      // overlapping put replaces the overlapped part.
      val congestion = com.google.common.collect.TreeRangeMap.create[Integer, Congestion]
      building.congestion.foreach((currCon: edu.pitt.cs.db.models.Congestion) => {
        // values are given in percent and stored as fractions
        congestion.put(com.google.common.collect.Range.closedOpen(currCon.lower, currCon.upper), new Congestion(currCon.min / 100.0, currCon.max / 100.0, currCon.avg/ 100.0, currCon.stdDev / 100.0))
      })

      // The key is built the same way as buildingId.
      this.congestionMap.addOne(("GenBuilding" + building.id.toString, congestion))
    })

  }

  def getOutdoorVertices: mutable.HashSet[String] = this.vertexBuildingSet

  def getIndoorVertices(building: String): Option[mutable.HashSet[String]] = this.buildingExitsMap.get(building)

  def getIndoorVertexCoordinates(entrance: String): Option[Array[Double]] =  this.vertexCoordinatesMap.get(entrance)

  def getAllIndoorVertexCoordinates(): mutable.HashMap[String, Array[Double]] = {
    this.vertexCoordinatesMap
  }

  /**
   * Whether the given indoor exit/junction is accessible; unknown vertices count as accessible
   *
   * @param indoorVertex ID of the exit/junction
   *                     from/through which the route navigates indoors
   * @return true if indoors exit/junction is accessible, false if inaccessible
   */
  def getAccessibility(indoorVertex: String): Boolean = this.accessibilityMap.getOrElse(indoorVertex, true)

  /**
   * Returns the live map, so callers' changes alter this provider's state.
   */
  def getCongestion(): mutable.Map[String, com.google.common.collect.TreeRangeMap[Integer, Congestion]] = this.congestionMap

}
