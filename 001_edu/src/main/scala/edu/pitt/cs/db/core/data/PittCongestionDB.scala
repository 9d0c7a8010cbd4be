package edu.pitt.cs.db.core.data

import java.io.File

import com.google.common.collect.{Range, TreeRangeMap}

import scala.collection.mutable
import scala.io.Source

/**
 * The congestion tables of the Pitt campus, one file a building under congestion_data/pitt/, in
 * the layout RandomGraphGenerator writes: a header, then "n,timestep,lower,upper,min,max,avg,stdDev"
 * rows in percent over the minutes [lower, upper) of the day.
 */
object PittCongestionDB {

  /**
   * Reads every table of congestion_data/folder/ as GenCongestionDB does (the names from the
   * working folder, the rows from the class path), each value scaled by density and turned into a
   * fraction.
   */
  def load(folder: String, density: Double = 1): mutable.Map[String, TreeRangeMap[Integer, Congestion]] = {
    val tables = mutable.Map[String, TreeRangeMap[Integer, Congestion]]()
    for (file <- new File("src/main/resources/congestion_data/" + folder).listFiles.filter(_.isFile)) {
      val congestion = TreeRangeMap.create[Integer, Congestion]
      val src = Source.fromInputStream(getClass.getClassLoader.getResourceAsStream("congestion_data/" + folder + "/" + file.getName))
      for (line <- src.getLines().drop(1)) {
        val cols = line.replace(" ", "").split(",")
        congestion.put(Range.closedOpen(cols(2).toInt, cols(3).toInt),
          Congestion(cols(4).toDouble * density / 100.0, cols(5).toDouble * density / 100.0,
            cols(6).toDouble * density / 100.0, cols(7).toDouble * density / 100.0))
      }
      src.close()
      tables += (file.getName.substring(0, file.getName.lastIndexOf(".")) -> congestion)
    }
    tables
  }

  val map: mutable.Map[String, TreeRangeMap[Integer, Congestion]] = load("pitt")

  /**
   * Scales every table by density against its file, so routes found afterwards see that much
   * congestion (1 is the files' own). Returns false and changes nothing for a density that is not
   * a positive number.
   */
  def setDensity(density: Double): Boolean = {
    if (!(density > 0) || density.isInfinite) return false
    map ++= load("pitt", density)
    true
  }
}
