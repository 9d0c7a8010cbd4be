/*
 * Runs route-finding experiments over a graph from RandomGraphGenerator. main reads six generator
 * parameters from the first line of a CSV, rebuilds the generator, takes source and destination
 * from it, and calls one run overload. Each run overload builds a CAPRIORouteRecommendation, sends
 * Console output to a file under tests/, and calls the routing methods. Several overloads first
 * assign the shared static limits on CAPRIOCoreAlgorithm, so a limit set by one step stays in
 * force for later calls until it is assigned again.
 */
package edu.pitt.cs.db.core

import java.io.{File, FileOutputStream}
import java.sql.Timestamp

import scala.io.{BufferedSource, Source}

object Experiments {
  /**
   * These defaults are replaced in main before any run overload reads them; they are vars for that
   * reason.
   */
  private var gen = new RandomGraphGenerator(25, 0.75, 0.3, 0.4, 0.3, false)
  private var source = new CAPRIOIndoorVertex("Start#", Array(40.441076, -79.956728))
  private var destination = new CAPRIOIndoorVertex("End#", Array(40.441681, -79.951587))

  def main(args: Array[String]): Unit = {
    val paramFile: BufferedSource = Source.fromFile(new File("src/main/resources/genGraphParameters.csv"))
    // Only the first CSV line is used. An empty file makes head throw, and fewer than six
    // comma-separated fields makes the indexing below throw.
    val parameters: Array[String] = paramFile.getLines().take(1).toList.head.split(",")
    paramFile.close()

    // Fields map by position to the same constructor slots as the default above: an Int, four
    // Doubles, then a Boolean; a malformed field throws while parsing.
    gen = new RandomGraphGenerator(parameters(0).toInt, parameters(1).toDouble, parameters(2).toDouble, parameters(3).toDouble, parameters(4).toDouble, parameters(5).toBoolean)

    // With the tag fixed to "GEN", the first branch is the one taken; the other two branches would
    // use fixed coordinate pairs instead of the generator's endpoints.
    val dataset = "GEN"
    if (dataset.contains("GEN")) {
      source = gen.source
      destination = gen.destination
    } else if (dataset.contains("TOY")) {
      source = new CAPRIOIndoorVertex("Start#", Array(2.0, 2.0))
      destination = new CAPRIOIndoorVertex("End#", Array(9.0, 17.0))
    } else if (dataset.contains("UCY")) {
      source = new CAPRIOIndoorVertex("Start#", Array(35.14373096237633, 33.40855785054004))
      destination = new CAPRIOIndoorVertex("End#", Array(35.147302, 33.413433))
    }

    println("Test: PathFindingSuite")
    // Three trailing Doubles select the overload with outTime, totalTime and congestion. The Int
    // 333000 widens to Double, and congestion is passed as Double.MaxValue, the same as its
    // default.
    run("PathFindingSuite", dataset, 333000, gen.bounds*2*111000, Double.MaxValue)
  }

  /**
   * Stores the limits in CAPRIOCoreAlgorithm's static fields and also passes them explicitly to
   * the Astro and congestion-Dijkstra calls. The other four calls take no limit arguments. The
   * output file name embeds the generator's building count and coverage.
   */
  private def run(name: String, dataset: String, outTime: Double = Double.MaxValue, totalTime: Double = Double.MaxValue, congestion: Double = Double.MaxValue): Unit = {
    CAPRIOCoreAlgorithm.limitOutTime = outTime
    CAPRIOCoreAlgorithm.limitTotalTime = totalTime
    CAPRIOCoreAlgorithm.limitCongestion = congestion

    val CRR = new CAPRIORouteRecommendation(dataset, gen.num_buildings, gen.coverage)
    val fos: FileOutputStream = new FileOutputStream(new File(s"tests/$name.$dataset.${gen.num_buildings}_${gen.coverage}.paths.txt"))
    // Console.withOut redirects println inside the block, including the elapsed-time lines from
    // time, to the file; System.err is not redirected.
    Console.withOut(fos) {
      time {
        println("Astro")
        CRR.getAstroPath(source, destination, visualization = true, stats = true, accessibility = false, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = CAPRIOCoreAlgorithm.limitTotalTime, limitCongestion = CAPRIOCoreAlgorithm.limitCongestion)
      }
      time {
        println("AstroG")
        CRR.getAstroGPath(source, destination, visualization = true, stats = true)
      }
      time {
        println("AstroP")
        CRR.getPaperAstroStarPath(source, destination, visualization = true, stats = true)
      }
      time {
        println("Dijkstra")
        CRR.getDijkstraPath(source, destination, visualization = true, stats = true)
      }
      time {
        println("DijkstraCongestion")
        CRR.getDijkstraCongestionPath(source, destination, visualization = true, stats = true, accessibility = false, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = CAPRIOCoreAlgorithm.limitTotalTime, limitCongestion = CAPRIOCoreAlgorithm.limitCongestion)
      }
      time {
        println("Greedy")
        CRR.getGreedyPath(source, destination, visualization = true, stats = true)
      }
    }
    // Reached only when the block completes normally; an exception from a routing call skips this
    // close.
    fos.close()
  }

  /**
   * Always builds the recommender with "GEN"; dataset appears only in the file name. It runs Astro
   * and congestion Dijkstra at out-time 300 and congestion 0.15, then congestion Dijkstra with
   * unlimited congestion at out-times 250, 200 and 150. limitOutTime is left at 150 afterwards.
   */
  private def run(name: String, dataset: String, congestion: Boolean): Unit = {
    val CRR = new CAPRIORouteRecommendation("GEN", gen.num_buildings, gen.coverage)
    val fos: FileOutputStream = new FileOutputStream(new File(s"tests/$name.$dataset.paths.txt"))
    Console.withOut(fos) {
      CAPRIOCoreAlgorithm.limitOutTime = 300
      CAPRIOCoreAlgorithm.limitCongestion = 0.15
      CRR.getAstroPath(source, destination, visualization = true, stats = true, accessibility = false, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = Double.MaxValue, limitCongestion = CAPRIOCoreAlgorithm.limitCongestion)
      CRR.getDijkstraCongestionPath(source, destination, visualization = true, stats = true, accessibility = false, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = Double.MaxValue, limitCongestion = CAPRIOCoreAlgorithm.limitCongestion)
      CAPRIOCoreAlgorithm.limitOutTime = 250
      CRR.getDijkstraCongestionPath(source, destination, visualization = true, stats = true, accessibility = false, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
      CAPRIOCoreAlgorithm.limitOutTime = 200
      CRR.getDijkstraCongestionPath(source, destination, visualization = true, stats = true, accessibility = false, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
      CAPRIOCoreAlgorithm.limitOutTime = 150
      CRR.getDijkstraCongestionPath(source, destination, visualization = true, stats = true, accessibility = false, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
    }
    fos.close()
  }

  private def run(name: String, dataset: String, range: Double): Unit = {
    val CRR = new CAPRIORouteRecommendation("GEN", gen.num_buildings, gen.coverage)
    val time = Double.MaxValue
    // Truncating division: range 60 gives 12 searches, and a range below 5 gives none and an empty
    // file.
    val intervals = (range/5).toInt
    val increment = 60*10*1000
    // This single mutable Timestamp is passed as startTime on every call and advanced in place by
    // setTime.
    val currTime = Timestamp.valueOf("2021-03-08 10:00:00")
    val fos: FileOutputStream = new FileOutputStream(new File(s"tests/$name.$dataset.paths.txt"))
    Console.withOut(fos) {
      for(_ <- 1 to intervals) {
        CRR.getAstroPath(source, destination, visualization = false, stats = true, accessibility = false, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = CAPRIOCoreAlgorithm.limitTotalTime, limitCongestion = CAPRIOCoreAlgorithm.limitCongestion, startTime = currTime)
        // Advances by 600000 ms (ten minutes) after each search, so each printed timestamp is the
        // start time of the next iteration, not of the one just run.
        currTime.setTime(currTime.getTime + increment)
        println(currTime.toString)
      }
    }
    fos.close()
  }

  /**
   * Performs one k-path search; k and theta both appear in the output file name so different
   * settings write separate files.
   */
  private def run(name: String, dataset: String, k: Int, theta: Double): Unit = {
    val CRR = new CAPRIORouteRecommendation("GEN", gen.num_buildings, gen.coverage)
    val fos: FileOutputStream = new FileOutputStream(new File(s"tests/$name.$dataset.$k.$theta.paths.txt"))
    Console.withOut(fos) {
      CRR.getkAstroPath(source, destination, visualization = false, stats = true, k = k, theta = theta)
    }
    fos.close()
  }

  /**
   * Ten untimed warm-up rounds call each of the four algorithms, then four loops time 1000 calls
   * each. In every loop, limitOutTime follows 100+20*(a/50) with integer division: a=1..49 gives
   * 100, a=50..99 gives 120, and a=1000 gives 500.
   */
  private def run(name: String, dataset: String): Unit = {
    val CRR = new CAPRIORouteRecommendation("GEN", gen.num_buildings, gen.coverage)
    val fos: FileOutputStream = new FileOutputStream(new File(s"tests/$name.$dataset.runtime.txt"))
    Console.withOut(fos) {
      // initializing all functions
      for(a <- 1 to 10) {
        CRR.getDijkstraPath(source, destination)
        CRR.getAstroGPath(source, destination)
        // Positional arguments follow the named order used elsewhere: visualization, stats,
        // accessibility, then out-time, total-time and congestion limits.
        CRR.getAstroPath(source, destination, false, false, false, Double.MaxValue, Double.MaxValue, Double.MaxValue)
        CRR.getGreedyPath(source, destination)
      }
      // Starting the real tests
      println("Dijkstra:")
      // The static limits are captured here and restored before each later loop, so each loop
      // starts from the same values; after the last loop limitOutTime stays at 500.
      val limitOutTime = CAPRIOCoreAlgorithm.limitOutTime
      val limitTotalTime = CAPRIOCoreAlgorithm.limitTotalTime
      val limitCongestion = CAPRIOCoreAlgorithm.limitCongestion
      for(a <- 1 to 1000) {
        time{
          // The assignment sits inside time, so its cost is included in the measured interval.
          CAPRIOCoreAlgorithm.limitOutTime = 100+20*(a/50)
          CRR.getDijkstraPath(source, destination)
        }
        // These lines go to the process's standard error, not the file, and report the limits in
        // force after each call.
        System.err.println("Time Error with Path: (" + CAPRIOCoreAlgorithm.limitOutTime  + "," + CAPRIOCoreAlgorithm.limitCongestion + "):")
      }
      println("\nAstro:")
      CAPRIOCoreAlgorithm.limitOutTime = limitOutTime
      CAPRIOCoreAlgorithm.limitTotalTime = limitTotalTime
      CAPRIOCoreAlgorithm.limitCongestion = limitCongestion
      for(a <- 1 to 1000) {
        time{
          CAPRIOCoreAlgorithm.limitOutTime = 100+20*(a/50)
          CRR.getAstroGPath(source, destination)
        }
        System.err.println("(" + CAPRIOCoreAlgorithm.limitOutTime  + "," + CAPRIOCoreAlgorithm.limitCongestion + "):")
      }
      println("\nAstro Star:")
      CAPRIOCoreAlgorithm.limitOutTime = limitOutTime
      CAPRIOCoreAlgorithm.limitTotalTime = limitTotalTime
      CAPRIOCoreAlgorithm.limitCongestion = limitCongestion
      for(a <- 1 to 1000) {
        time {
          CAPRIOCoreAlgorithm.limitOutTime = 100+20*(a/50)
          CRR.getAstroPath(source, destination, false, false, false, Double.MaxValue, Double.MaxValue, Double.MaxValue)
        }
        System.err.println("(" + CAPRIOCoreAlgorithm.limitOutTime  + "," + CAPRIOCoreAlgorithm.limitCongestion + "):")
      }
      println("\nGreedy Runtime:")
      CAPRIOCoreAlgorithm.limitOutTime = limitOutTime
      CAPRIOCoreAlgorithm.limitTotalTime = limitTotalTime
      CAPRIOCoreAlgorithm.limitCongestion = limitCongestion
      for(a <- 1 to 1000) {
        time{
          CAPRIOCoreAlgorithm.limitOutTime = 100+20*(a/50)
          CRR.getGreedyPath(source, destination)
        }
        System.err.println("(" + CAPRIOCoreAlgorithm.limitOutTime  + "," + CAPRIOCoreAlgorithm.limitCongestion + "):")
      }
    }
    fos.close()
  }

  /**
   * Runs all four algorithms on the current endpoints with stats on and visualization off,
   * printing to whatever Console is current rather than to a file.
   */
  private def path_statistics(): Unit = {
    val CRR = new CAPRIORouteRecommendation("GEN", gen.num_buildings, gen.coverage)
    CRR.getDijkstraPath(source, destination,  visualization = false, stats = true)
    CRR.getAstroGPath(source, destination, visualization = false, stats = true)
    CRR.getAstroPath(source, destination, visualization = false, stats = true, accessibility = false, limitOutTime = Double.MaxValue, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
    CRR.getGreedyPath(source, destination,  visualization = false, stats = true)
  }

  /**
   * Same four calls as path_statistics, but with visualization on and stats off.
   */
  private def path_visualization(): Unit = {
    val CRR = new CAPRIORouteRecommendation("GEN", gen.num_buildings, gen.coverage)
    CRR.getDijkstraPath(source, destination, visualization = true, stats = false)
    CRR.getAstroGPath(source, destination, visualization = true, stats = false)
    CRR.getAstroPath(source, destination, visualization = true, stats = false, accessibility = false, limitOutTime = Double.MaxValue, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
    CRR.getGreedyPath(source, destination, visualization = true, stats = false)
  }

  /**
   * Evaluates the by-name block exactly once between two nanoTime readings. It prints the
   * difference through println, so the line follows any Console.withOut redirect, and returns the
   * block's result unchanged.
   */
  private def time[R](block: => R): R = {
    val t0 = System.nanoTime()
    val result = block // call-by-name
    val t1 = System.nanoTime()
    println("Elapsed time:\t" + (t1 - t0) + "\tns")
    result
  }
}
