/*
 * Builds, on first use of the object, a map from building name to congestion statistics keyed by
 * integer ranges. Names are the files in the generated congestion directory with the extension
 * dropped, and each is then read as a classpath resource. A missing or empty resource gives an
 * empty range map.
 */
package edu.pitt.cs.db.core.data
import java.io.File

import com.google.common.collect.{Range, TreeRangeMap}

import scala.collection.mutable
import scala.io.Source

object GenCongestionDB {
  val density = 1

  private def populateFromFile(filename : String) : TreeRangeMap[Integer, Congestion] = {
    val path = "congestion_data/generated/"+filename
    val congestion = TreeRangeMap.create[Integer, Congestion]

    val is = getClass.getClassLoader.getResourceAsStream(path)
    if (is != null && is.available() > 0) {
      val src = Source.fromInputStream(is)
      val iter = src.getLines()
      // Skip the header line
      iter.next();
      for (line <- iter) {
        // Spaces are stripped, so a row "x, y, 10, 20, 50, 80, 65, 7" maps [10, 20) to
        // Congestion(0.5, 0.8, 0.65, 0.07).
        val cols = line.replace(" ", "").split(",")
        // Later rows overwrite any overlap with earlier ranges.
        congestion.put(Range.closedOpen(cols(2).toInt, cols(3).toInt),
          Congestion(cols(4).toDouble / 100.0, cols(5).toDouble / 100.0, cols(6).toDouble / 100.0, cols(7).toDouble / 100))
      }
      src.close()
    } else {
      // Try to get the resource folder for local run
      val localPackage = getClass.getResource("")
      val urlLoader = classOf[Nothing].getProtectionDomain.getCodeSource.getLocation
      val localDir = localPackage.getPath
      val loaderDir = urlLoader.getPath
      println("Parsing the building file failed. loaderDir = " + loaderDir + " localDir =" + localDir)
    }
    return congestion;
  }

  def main(args: Array[String]) {
    println("")
  }

  val map = {
    val tempMap : mutable.Map[String, TreeRangeMap[Integer, Congestion]] = mutable.Map[String, TreeRangeMap[Integer, Congestion]]()
    // This path is relative to the working directory, unlike the classpath lookup in
    // populateFromFile.
    val dir = new File("src/main/resources/congestion_data/generated")
    val buildings : List[File] = dir.listFiles.filter(_.isFile).toList
    for (building <- buildings){
      val extentionPos = building.getName.lastIndexOf(".")
      // Add building and remove the extension
      tempMap += (building.getName.substring(0, extentionPos) -> populateFromFile(building.getName))
    }
  tempMap;
  }
}
