package edu.pitt.cs.db.providers

import scala.collection.mutable
import scala.io.Source

/**
 * Reads a campus from a file on the class path, one door a line:
 * "Building,x,y, EntranceName,x,y,accessible". A door's id is the building, '#' and the entrance
 * name as written, so "GenBuilding13, ..., Entrance1" gives "GenBuilding13# Entrance1". Answers
 * for the loaded file as WebProvider answers for the web graph.
 */
class FileProvider {
  private val vertexCoordinatesMap = new mutable.HashMap[String, Array[Double]]
  private val buildingExitsMap = new mutable.HashMap[String, mutable.HashSet[String]]
  private val accessibilityMap = new mutable.HashMap[String, Boolean]
  private val vertexBuildingSet = new mutable.HashSet[String]

  def loadFile(file_name: String): Unit = {
    val is = getClass.getClassLoader.getResourceAsStream(file_name)
    if (is == null) {
      println("Loading the building file failed: " + file_name + " is not on the class path")
      return
    }
    val src = Source.fromInputStream(is)
    for (line <- src.getLines() if line.trim.nonEmpty) {
      val cols = line.split(",")
      val building = cols(0).trim
      val entrance = building + "#" + cols(3)
      vertexBuildingSet.add(building)
      vertexCoordinatesMap.put(building, Array(cols(1).trim.toDouble, cols(2).trim.toDouble))
      vertexCoordinatesMap.put(entrance, Array(cols(4).trim.toDouble, cols(5).trim.toDouble))
      buildingExitsMap.getOrElseUpdate(building, new mutable.HashSet[String]).add(entrance)
      // Only a value of exactly 1 marks an entrance accessible, as in WebProvider.
      accessibilityMap.put(entrance, cols(6).trim == "1")
    }
    src.close()
  }

  def getOutdoorVertices: mutable.HashSet[String] = this.vertexBuildingSet

  def getIndoorVertices(building: String): Option[mutable.HashSet[String]] = this.buildingExitsMap.get(building)

  def getIndoorVertexCoordinates(entrance: String): Option[Array[Double]] = this.vertexCoordinatesMap.get(entrance)

  def getAllIndoorVertexCoordinates(): mutable.HashMap[String, Array[Double]] = this.vertexCoordinatesMap

  def getAccessibility(indoorVertex: String): Boolean = this.accessibilityMap.getOrElse(indoorVertex, true)
}
