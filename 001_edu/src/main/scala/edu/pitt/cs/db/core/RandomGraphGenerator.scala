/*
 * Builds a random test graph on a square grid and turns experiment result files into summary
 * reports. GenerateGraph empties the two generated resource directories, picks random grid cells
 * as buildings, then writes one location file with three to five doors per building and one
 * congestion CSV per building. Both writers get the same building list, so every building in the
 * location file has a matching CSV. The report methods pull numbers from result files in a fixed
 * order, fold them into per-key pairs of ASTRO and ASTRO-C values as running minimum, maximum and
 * mean, and print the pairs by redirecting Console output to a file. The companion main reads
 * parameters from standard input, runs GenerateGraph and saves the parameters to a CSV.
 */
package edu.pitt.cs.db.core

import java.io.{BufferedWriter, File, FileOutputStream, PrintWriter}

import scala.collection.mutable
import scala.util.Random

/**
 * b is the building count, c the share of grid cells that hold a building, h, m and l the shares
 * of buildings given high, medium and low congestion, and constant_congestion gives every building
 * the same flat values.
 */
class RandomGraphGenerator(b: Int = 25, c: Double = .75, h: Double = 0.3, m: Double = 0.4, l: Double = 0.3, constant_congestion: Boolean = false) {

  var num_buildings: Int = b
  var coverage: Double = c
  /**
   * With the defaults, area = 25 / 0.75 = 33.33, so bounds = ceil(5.77) = 6 and total_points = 36
   * - 2 = 34.
   */
  val area: Double = num_buildings.toDouble / coverage
  val bounds: Double = Math.ceil(Math.sqrt(area))
  /**
   * Cell IDs run from 0 to bounds² - 1, and the two cells left out are the corners taken by source
   * and destination.
   */
  val total_points: Double = (bounds * bounds) - 2 //destination and starting location are counted in the A x A area

  /**
   * Read once, when the object is built, so it lists whatever CSVs are there before GenerateGraph
   * clears and rewrites the directory.
   */
  val buildings: Array[String] = new File("src/main/resources/congestion_data/generated").list()

  var high_congestion_buildings: Double = h
  var med_congestion_buildings: Double = m
  var low_congestion_buildings: Double = l
  var constant: Boolean = constant_congestion

  /**
   * Output coordinates are shifted by +1, so cell 0 lands at (1, 1); cell bounds² - 1 lands at
   * (bounds, bounds), where destination sits.
   */
  var source: CAPRIOIndoorVertex = new CAPRIOIndoorVertex("GenBuildingStart#", Array[Double](1, 1))
  var destination: CAPRIOIndoorVertex = new CAPRIOIndoorVertex("GenBuildingEnd#", Array[Double](bounds, bounds))

  /**
   * Every file in both generated directories is deleted, so CSVs named after building IDs from an
   * earlier run with other parameters do not stay next to the new ones.
   */
  private def removeOldGraph(): Unit = {
    val sample_dir = new File("src/main/resources/sample_data/generated")
    if (sample_dir.list.length > 0)
      sample_dir.listFiles.foreach(f => f.delete())

    val congestion_dir = new File("src/main/resources/congestion_data/generated")
    if (congestion_dir.list.length > 0)
      congestion_dir.listFiles.foreach(f => f.delete())
  }

  /**
   * The old files have to be removed before the new ones are written, because both directories are
   * shared and files are named only by ID and parameters.
   */
  def GenerateGraph(): Unit = {
    removeOldGraph()
    //Randomly select the buildings to use from all of the buildings available.
    //These will be the only ones used for this graph and will only be referenced by their ID/number value
    val building_list = Random.shuffle(Random.shuffle(mutable.ArraySeq.range(0, total_points.toInt))).slice(0, num_buildings).map(_ + 1)

    // building_list holds min(num_buildings, total_points) distinct IDs from 1 to total_points in
    // random order; adding 1 skips cell 0, and the range stops before bounds² - 1, so both corner
    // cells stay free.
    GenerateLocations(building_list)
    GenerateCongestion(building_list)
  }

  /**
   * Writes graph_<b>_<c>.txt with one row per door, buildings in ascending ID order; an existing
   * file of that name is overwritten.
   */
  private def GenerateLocations(building_list: mutable.ArraySeq[Int]): Unit = {
    val fos = new BufferedWriter(new PrintWriter(new File(s"src/main/resources/sample_data/generated/graph_${num_buildings}_$coverage.txt")))
    //generate the list of vertices
    building_list.sorted.toArray.zipWithIndex.foreach { case (e, i) =>
      // The upper bound is exclusive, so each building gets 3, 4 or 5 doors.
      val doors = Random.between(3, 6)
      // The ID is split into grid coordinates: with bounds 6, ID 13 gives x = 13 / 6 = 2 and y =
      // 13 % 6 = 1, written as (3, 2).
      val building_x = (e / bounds).toInt //building x-coord with origin being (0, 0)
      val building_y = (e % bounds).toInt
      // Integer division splits the circle into equal sectors of 120, 90 or 72 degrees for 3, 4 or
      // 5 doors.
      val angle_partition = 360 / doors
      (0 until doors).foreach { j =>
        val entrance = j
        val door_r = Random.between(0.1, 0.4)
        // Door j gets a whole-degree angle inside its own sector, so doors of one building never
        // share a sector and are spread around it.
        val door_theta = (j * angle_partition + Random.between(0, angle_partition)) * (Math.PI / 180) //Math methods use radians for angles

        // The radius stays below 0.4 and buildings are one unit apart, so a door always lies
        // closer to its own building than to a neighbour.
        val door_x = building_x + door_r * Math.cos(door_theta)
        val door_y = building_y + door_r * Math.sin(door_theta)
        // The row is name, building x, building y, entrance name, door x, door y, 0, all shifted
        // by +1; the entrance field keeps a leading space.
        fos.write(s"GenBuilding${e},${building_x + 1},${building_y + 1}, Entrance${entrance + 1},${door_x + 1},${door_y + 1},0\n")
      }

    }
    fos.close()
  }

  /**
   * Walks building_list in its shuffled order, so the congestion tier given by position is
   * independent of where the building sits on the grid.
   */
  private def GenerateCongestion(building_list: mutable.ArraySeq[Int]): Unit = {
    building_list.zipWithIndex.foreach { case (b, n) =>
      var fos = new BufferedWriter(new PrintWriter(new File(s"src/main/resources/congestion_data/generated/GenBuilding$b.csv")))
      val building_std = 20

      var tmp = Random.nextGaussian() * building_std
      // With 25 buildings, h = 0.3 and m = 0.4, positions 0 to 7 (n < 7.5) get a mean near 200,
      // positions 8 to 17 (n < 17.5) near 125, and 18 to 24 near 75.
      if (n < (num_buildings * high_congestion_buildings))
        tmp += 200
      else if (n < (num_buildings * (high_congestion_buildings + med_congestion_buildings)))
        tmp += 125
      else
        tmp += 75

      // Gaussian noise with standard deviation 20 can push a mean below zero; such a mean is
      // replaced by 75.
      val building_avg = if (constant) 100.0 else if (tmp <= 0) 75 else tmp

      // min and max sit two standard deviations (40) from the mean, and min is taken as an
      // absolute value so it never goes negative.
      val min = if (constant) 0.0 else Math.abs(building_avg - (building_std * 2))
      val max = if (constant) 0.0 else building_avg + (building_std * 2)
      fos.write(",timestep,lower,upper,min,max,avg,stdDev")
      // 288 rows of width 5 cover 0 to 1440, and every row repeats the same building-wide
      // statistics.
      for (i <- 0 until 288) {
        val lower = i * 5
        val upper = lower + 5
        fos.write(s"\n$i,${i.toDouble},$lower,$upper,$min,$max,$building_avg,$building_std")
      }
      fos.close()

    }

  }

  /**
   * Rounds through a decimal representation with HALF_UP, so roundAt(2)(1.005) gives 1.01.
   */
  private def roundAt(p: Int)(n: Double): Double = {
    scala.math.BigDecimal(n).setScale(p, scala.math.BigDecimal.RoundingMode.HALF_UP).toDouble
  }

  /**
   * Builds one block per key showing ASTRO, ASTRO-C and ASTRO-C / ASTRO, all rounded to two
   * places. If an ASTRO value is 0, the ratio becomes infinite or NaN, and BigDecimal throws
   * NumberFormatException on that.
   */
  private def printStats(keys: Seq[String], stats: collection.mutable.Map[String, Tuple2[Double, Double]], ratio: Int): String = {
    var ret = ""
    keys.foreach { k =>
      // Only keys that contain "time" are divided by ratio, so counts and congestion values are
      // printed unscaled.
      val a = if (k.contains("time")) roundAt(2)(stats(k)._1 / ratio) else roundAt(2)(stats(k)._1)
      val b = if (k.contains("time")) roundAt(2)(stats(k)._2 / ratio) else roundAt(2)(stats(k)._2)
      ret += s"$k\n\t" +
        s"ASTRO - $a\t|\t" +
        s"ASTRO-C - $b\t|\t" +
        s"Ratio - ${roundAt(2)(b / a)}\n"
    }
    ret
  }

  /**
   * Summarizes every file whose name contains "paths" under astro-c_experiment_data/<folder_loc>;
   * the method returns without output if that is not a directory. Time values are divided by ratio
   * when printed.
   */
  def createReportFromPathsFolder(folder_loc: String = "", ratio: Int = 11100): Unit = {
    val folder = new File(s"astro-c_experiment_data/$folder_loc/")
    if (!folder.isDirectory)
      return

    var count = 0

    val keys = Seq("vertices_dequeued",
      "outdoor_vertices_explored",
      "indoor_in_vertices_explored",
      "indoor_out_vertices_explored",
      "indoor_time",
      "outdoor_time",
      "total_time",
      "avg_con",
      "max_con",
      "min_con")

    // Minimums start at Double.MaxValue and maximums at Double.MinValue, so the first file always
    // replaces them; with no matching file these start values are what gets printed.
    var avg_stats = collection.mutable.Map[String, Tuple2[Double, Double]]()
    var min_stats = collection.mutable.Map[String, Tuple2[Double, Double]]()
    var max_stats = collection.mutable.Map[String, Tuple2[Double, Double]]()
    keys.foreach { k =>
      avg_stats.put(k, (0.0, 0.0))
      min_stats.put(k, (Double.MaxValue, Double.MaxValue))
      max_stats.put(k, (Double.MinValue, Double.MinValue))
    }

    val res_regex = "[0-9]+.[0-9]+".r

    folder.listFiles.filter(_.getName.contains("paths")).foreach { f =>
      val source = scala.io.Source.fromFile(f)
      // Each file must yield at least 20 numbers: entries 0 to 9 are ASTRO values in key order and
      // entries 10 to 19 the ASTRO-C values for the same keys.
      var str = res_regex.findAllMatchIn(source.mkString).toArray.map(m => m.toString().toDouble) //now contains values in order of keys
      count += 1
      var i = 0
      keys.foreach { k =>
        // Running mean: after values 4 and 8 the average is 4 + (8 - 4) / 2 = 6, with no sum or
        // list kept.
        avg_stats.update(k, (avg_stats(k)._1 + ((str(i) - avg_stats(k)._1) / count), avg_stats(k)._2 + ((str(i + 10) - avg_stats(k)._2) / count)))
        min_stats.update(k, (Math.min(min_stats(k)._1, str(i)), Math.min(min_stats(k)._2, str(i + 10))))
        max_stats.update(k, (Math.max(max_stats(k)._1, str(i)), Math.max(max_stats(k)._2, str(i + 10))))
        i += 1
      }

      source.close()
    }

    // Slashes in folder_loc become underscores, so "a/b" is written to _results/a_b.txt; the
    // _results directory has to exist already.
    val fos = new FileOutputStream(new File(s"astro-c_experiment_data/_results/${folder_loc.replace("/", "_")}.txt"))
    // Console.withOut sends println to the file only inside this block; standard output is
    // restored afterwards.
    Console.withOut(fos) {
      println(s"Avg Stats:\n${printStats(keys, avg_stats, ratio)}")
      println(s"Min Stats:\n${printStats(keys, min_stats, ratio)}")
      println(s"Max Stats:\n${printStats(keys, max_stats, ratio)}")
    }
    fos.close()
  }

  /**
   * Same idea as the paths report, but reads "stats" files from a folder named after the building
   * count and coverage, and takes its indices from a fixed 60-number layout.
   */
  def createReportFromStatsFolder(folder_loc: String = ""): Unit = {
    // folder_loc is put directly in front of the parameters, so folder_loc "run/" with defaults
    // gives astro-c_experiment_data/run/25_0.75/.
    val folder = new File(s"astro-c_experiment_data/$folder_loc${num_buildings}_$coverage/")
    if (!folder.isDirectory)
      return

    var count = 0
    var min_stats = collection.mutable.Map("vertices_dequeued" -> (Double.MaxValue, Double.MaxValue),
      "outdoor_vertices_explored" -> (Double.MaxValue, Double.MaxValue),
      "indoor_in_vertices_explored" -> (Double.MaxValue, Double.MaxValue),
      "indoor_out_vertices_explored" -> (Double.MaxValue, Double.MaxValue),
      "indoor_time" -> (Double.MaxValue, Double.MaxValue),
      "outdoor_time" -> (Double.MaxValue, Double.MaxValue),
      "total_time" -> (Double.MaxValue, Double.MaxValue),
      "avg_con" -> (Double.MaxValue, Double.MaxValue),
      "max_con" -> (Double.MaxValue, Double.MaxValue),
      "min_con" -> (Double.MaxValue, Double.MaxValue)
    )

    var max_stats = collection.mutable.Map("vertices_dequeued" -> (Double.MinValue, Double.MinValue),
      "outdoor_vertices_explored" -> (Double.MinValue, Double.MinValue),
      "indoor_in_vertices_explored" -> (Double.MinValue, Double.MinValue),
      "indoor_out_vertices_explored" -> (Double.MinValue, Double.MinValue),
      "indoor_time" -> (Double.MinValue, Double.MinValue),
      "outdoor_time" -> (Double.MinValue, Double.MinValue),
      "total_time" -> (Double.MinValue, Double.MinValue),
      "avg_con" -> (Double.MinValue, Double.MinValue),
      "max_con" -> (Double.MinValue, Double.MinValue),
      "min_con" -> (Double.MinValue, Double.MinValue)
    )

    var avg_stats = collection.mutable.Map("vertices_dequeued" -> (0.0, 0.0),
      "outdoor_vertices_explored" -> (0.0, 0.0),
      "indoor_in_vertices_explored" -> (0.0, 0.0),
      "indoor_out_vertices_explored" -> (0.0, 0.0),
      "indoor_time" -> (0.0, 0.0),
      "outdoor_time" -> (0.0, 0.0),
      "total_time" -> (0.0, 0.0),
      "avg_con" -> (0.0, 0.0),
      "max_con" -> (0.0, 0.0),
      "min_con" -> (0.0, 0.0)
    )

    val res_regex = "[0-9]+.[0-9]+".r

    folder.listFiles.filter(_.getName.contains("stats")).foreach { f =>
      val source = scala.io.Source.fromFile(f)
      val str = res_regex.findAllMatchIn(source.mkString).toArray.map(m => m.toString().toDouble) //min, max and avg values, ASTRO and ASTRO-C alternating

      count += 1
      // Numbers 0 to 19 are per-file minimums, 20 to 39 maximums and 40 to 59 averages, each as
      // ASTRO then ASTRO-C for the ten keys in the order listed here.
      min_stats.update("vertices_dequeued", (Math.min(min_stats("vertices_dequeued")._1, str { 0 }), Math.min(min_stats("vertices_dequeued")._2, str { 1 })))
      min_stats.update("outdoor_vertices_explored", (Math.min(min_stats("outdoor_vertices_explored")._1, str { 2 }), Math.min(min_stats("outdoor_vertices_explored")._2, str { 3 })))
      min_stats.update("indoor_in_vertices_explored", (Math.min(min_stats("indoor_in_vertices_explored")._1, str { 4 }), Math.min(min_stats("indoor_in_vertices_explored")._2, str { 5 })))
      min_stats.update("indoor_out_vertices_explored", (Math.min(min_stats("indoor_out_vertices_explored")._1, str { 6 }), Math.min(min_stats("indoor_out_vertices_explored")._2, str { 7 })))
      min_stats.update("indoor_time", (Math.min(min_stats("indoor_time")._1, str { 8 }), Math.min(min_stats("indoor_time")._2, str { 9 })))
      min_stats.update("outdoor_time", (Math.min(min_stats("outdoor_time")._1, str { 10 }), Math.min(min_stats("outdoor_time")._2, str { 11 })))
      min_stats.update("total_time", (Math.min(min_stats("total_time")._1, str { 12 }), Math.min(min_stats("total_time")._2, str { 13 })))
      min_stats.update("avg_con", (Math.min(min_stats("avg_con")._1, str { 14 }), Math.min(min_stats("avg_con")._2, str { 15 })))
      min_stats.update("max_con", (Math.min(min_stats("max_con")._1, str { 16 }), Math.min(min_stats("max_con")._2, str { 17 })))
      min_stats.update("min_con", (Math.min(min_stats("min_con")._1, str { 18 }), Math.min(min_stats("min_con")._2, str { 19 })))

      // The overall maximum is the largest of the per-file maximums, just as the overall minimum
      // above is the smallest of the per-file minimums.
      max_stats.update("vertices_dequeued", (Math.max(max_stats("vertices_dequeued")._1, str { 20 }), Math.max(max_stats("vertices_dequeued")._2, str { 21 })))
      max_stats.update("outdoor_vertices_explored", (Math.max(max_stats("outdoor_vertices_explored")._1, str { 22 }), Math.max(max_stats("outdoor_vertices_explored")._2, str { 23 })))
      max_stats.update("indoor_in_vertices_explored", (Math.max(max_stats("indoor_in_vertices_explored")._1, str { 24 }), Math.max(max_stats("indoor_in_vertices_explored")._2, str { 25 })))
      max_stats.update("indoor_out_vertices_explored", (Math.max(max_stats("indoor_out_vertices_explored")._1, str { 26 }), Math.max(max_stats("indoor_out_vertices_explored")._2, str { 27 })))
      max_stats.update("indoor_time", (Math.max(max_stats("indoor_time")._1, str { 28 }), Math.max(max_stats("indoor_time")._2, str { 29 })))
      max_stats.update("outdoor_time", (Math.max(max_stats("outdoor_time")._1, str { 30 }), Math.max(max_stats("outdoor_time")._2, str { 31 })))
      max_stats.update("total_time", (Math.max(max_stats("total_time")._1, str { 32 }), Math.max(max_stats("total_time")._2, str { 33 })))
      max_stats.update("avg_con", (Math.max(max_stats("avg_con")._1, str { 34 }), Math.max(max_stats("avg_con")._2, str { 35 })))
      max_stats.update("max_con", (Math.max(max_stats("max_con")._1, str { 36 }), Math.max(max_stats("max_con")._2, str { 37 })))
      max_stats.update("min_con", (Math.max(max_stats("min_con")._1, str { 38 }), Math.max(max_stats("min_con")._2, str { 39 })))

      // These are running means of each file's own average, weighted equally per file and not by
      // how many runs each file covers.
      avg_stats.update("vertices_dequeued", (avg_stats("vertices_dequeued")._1 + ((str { 40 } - avg_stats("vertices_dequeued")._1) / count), avg_stats("vertices_dequeued")._2 + ((str { 41 } - avg_stats("vertices_dequeued")._2) / count)))
      avg_stats.update("outdoor_vertices_explored", (avg_stats("outdoor_vertices_explored")._1 + ((str { 42 } - avg_stats("outdoor_vertices_explored")._1) / count), avg_stats("outdoor_vertices_explored")._2 + ((str { 43 } - avg_stats("outdoor_vertices_explored")._2) / count)))
      avg_stats.update("indoor_in_vertices_explored", (avg_stats("indoor_in_vertices_explored")._1 + ((str { 44 } - avg_stats("indoor_in_vertices_explored")._1) / count), avg_stats("indoor_in_vertices_explored")._2 + ((str { 45 } - avg_stats("indoor_in_vertices_explored")._2) / count)))
      avg_stats.update("indoor_out_vertices_explored", (avg_stats("indoor_out_vertices_explored")._1 + ((str { 46 } - avg_stats("indoor_out_vertices_explored")._1) / count), avg_stats("indoor_out_vertices_explored")._2 + ((str { 47 } - avg_stats("indoor_out_vertices_explored")._2) / count)))
      avg_stats.update("indoor_time", (avg_stats("indoor_time")._1 + ((str { 48 } - avg_stats("indoor_time")._1) / count), avg_stats("indoor_time")._2 + ((str { 49 } - avg_stats("indoor_time")._2) / count)))
      avg_stats.update("outdoor_time", (avg_stats("outdoor_time")._1 + ((str { 50 } - avg_stats("outdoor_time")._1) / count), avg_stats("outdoor_time")._2 + ((str { 51 } - avg_stats("outdoor_time")._2) / count)))
      avg_stats.update("total_time", (avg_stats("total_time")._1 + ((str { 52 } - avg_stats("total_time")._1) / count), avg_stats("total_time")._2 + ((str { 53 } - avg_stats("total_time")._2) / count)))
      avg_stats.update("avg_con", (avg_stats("avg_con")._1 + ((str { 54 } - avg_stats("avg_con")._1) / count), avg_stats("avg_con")._2 + ((str { 55 } - avg_stats("avg_con")._2) / count)))
      avg_stats.update("max_con", (avg_stats("max_con")._1 + ((str { 56 } - avg_stats("max_con")._1) / count), avg_stats("max_con")._2 + ((str { 57 } - avg_stats("max_con")._2) / count)))
      avg_stats.update("min_con", (avg_stats("min_con")._1 + ((str { 58 } - avg_stats("min_con")._1) / count), avg_stats("min_con")._2 + ((str { 59 } - avg_stats("min_con")._2) / count)))

      source.close()
    }

    // The report goes to the working directory as <b>_<c>.avg_all_stats.txt, not to the experiment
    // data folder.
    val fos = new FileOutputStream(new File(s"$num_buildings" + "_" + s"$coverage" + ".avg_all_stats.txt"))
    Console.withOut(fos) {

      // Printed in the order minimum, maximum, average; values are not rounded or scaled, unlike
      // the paths report.
      println("Min Stats:\n" +
        s"vertices_dequeued:\n\tASTRO - ${min_stats("vertices_dequeued")._1}\n\tASTRO-C - ${min_stats("vertices_dequeued")._2}\n" +
        s"outdoor_vertices_explored:\n\tASTRO - ${min_stats("outdoor_vertices_explored")._1}\n\tASTRO-C - ${min_stats("outdoor_vertices_explored")._2}\n" +
        s"indoor_in_vertices_explored:\n\tASTRO - ${min_stats("indoor_in_vertices_explored")._1}\n\tASTRO-C - ${min_stats("indoor_in_vertices_explored")._2}\n" +
        s"indoor_out_vertices_explored:\n\tASTRO - ${min_stats("indoor_out_vertices_explored")._1}\n\tASTRO-C - ${min_stats("indoor_out_vertices_explored")._2}\n" +
        s"Indoor Time:\n\tASTRO - ${min_stats("indoor_time")._1}\n\tASTRO-C - ${min_stats("indoor_time")._2}\n" +
        s"Outdoor Time:\n\tASTRO - ${min_stats("outdoor_time")._1}\n\tASTRO-C - ${min_stats("outdoor_time")._2}\n" +
        s"Total Time:\n\tASTRO - ${min_stats("total_time")._1}\n\tASTRO-C - ${min_stats("total_time")._2}\n" +
        s"Avg Con:\n\tASTRO - ${min_stats("avg_con")._1}\n\tASTRO-C - ${min_stats("avg_con")._2}\n" +
        s"Max Con:\n\tASTRO - ${min_stats("max_con")._1}\n\tASTRO-C - ${min_stats("max_con")._2}\n" +
        s"Min Con:\n\tASTRO - ${min_stats("min_con")._1}\n\tASTRO-C - ${min_stats("min_con")._2}\n")

      println("Max Stats:\n" +
        s"vertices_dequeued:\n\tASTRO - ${max_stats("vertices_dequeued")._1}\n\tASTRO-C - ${max_stats("vertices_dequeued")._2}\n" +
        s"outdoor_vertices_explored:\n\tASTRO - ${max_stats("outdoor_vertices_explored")._1}\n\tASTRO-C - ${max_stats("outdoor_vertices_explored")._2}\n" +
        s"indoor_in_vertices_explored:\n\tASTRO - ${max_stats("indoor_in_vertices_explored")._1}\n\tASTRO-C - ${max_stats("indoor_in_vertices_explored")._2}\n" +
        s"indoor_out_vertices_explored:\n\tASTRO - ${max_stats("indoor_out_vertices_explored")._1}\n\tASTRO-C - ${max_stats("indoor_out_vertices_explored")._2}\n" +
        s"Indoor Time:\n\tASTRO - ${max_stats("indoor_time")._1}\n\tASTRO-C - ${max_stats("indoor_time")._2}\n" +
        s"Outdoor Time:\n\tASTRO - ${max_stats("outdoor_time")._1}\n\tASTRO-C - ${max_stats("outdoor_time")._2}\n" +
        s"Total Time:\n\tASTRO - ${max_stats("total_time")._1}\n\tASTRO-C - ${max_stats("total_time")._2}\n" +
        s"Avg Con:\n\tASTRO - ${max_stats("avg_con")._1}\n\tASTRO-C - ${max_stats("avg_con")._2}\n" +
        s"Max Con:\n\tASTRO - ${max_stats("max_con")._1}\n\tASTRO-C - ${max_stats("max_con")._2}\n" +
        s"Min Con:\n\tASTRO - ${max_stats("min_con")._1}\n\tASTRO-C - ${max_stats("min_con")._2}\n")

      println("Avg Stats:\n" +
        s"vertices_dequeued:\n\tASTRO - ${avg_stats("vertices_dequeued")._1}\n\tASTRO-C - ${avg_stats("vertices_dequeued")._2}\n" +
        s"outdoor_vertices_explored:\n\tASTRO - ${avg_stats("outdoor_vertices_explored")._1}\n\tASTRO-C - ${avg_stats("outdoor_vertices_explored")._2}\n" +
        s"indoor_in_vertices_explored:\n\tASTRO - ${avg_stats("indoor_in_vertices_explored")._1}\n\tASTRO-C - ${avg_stats("indoor_in_vertices_explored")._2}\n" +
        s"indoor_out_vertices_explored:\n\tASTRO - ${avg_stats("indoor_out_vertices_explored")._1}\n\tASTRO-C - ${avg_stats("indoor_out_vertices_explored")._2}\n" +
        s"Indoor Time:\n\tASTRO - ${avg_stats("indoor_time")._1}\n\tASTRO-C - ${avg_stats("indoor_time")._2}\n" +
        s"Outdoor Time:\n\tASTRO - ${avg_stats("outdoor_time")._1}\n\tASTRO-C - ${avg_stats("outdoor_time")._2}\n" +
        s"Total Time:\n\tASTRO - ${avg_stats("total_time")._1}\n\tASTRO-C - ${avg_stats("total_time")._2}\n" +
        s"Avg Con:\n\tASTRO - ${avg_stats("avg_con")._1}\n\tASTRO-C - ${avg_stats("avg_con")._2}\n" +
        s"Max Con:\n\tASTRO - ${avg_stats("max_con")._1}\n\tASTRO-C - ${avg_stats("max_con")._2}\n" +
        s"Min Con:\n\tASTRO - ${avg_stats("min_con")._1}\n\tASTRO-C - ${avg_stats("min_con")._2}\n")
    }
    fos.close()

  }
}

object RandomGraphGenerator {
  /**
   * Any answer other than Y or y keeps the defaults, which match the class defaults.
   */
  def main(args: Array[String]): Unit = {
    var num_b: Int = 25
    var cov: Double = 0.75
    var cong: Boolean = false
    var num_hd: Double = 0.3
    var num_md: Double = 0.4
    var num_ld: Double = 0.3

    print(s"Would you like to enter your own parameters? (Y/N): ")
    val customParameters = scala.io.StdIn.readLine()

    if(customParameters=="Y" || customParameters=="y"){
      println(s"Please specify the parameters of the graph that you'd like to generate.")

      print(s"Number of buildings: ")
      num_b = scala.io.StdIn.readLine().toInt
      print(s"Coverage: ")
      cov = scala.io.StdIn.readLine().toDouble
      print(s"Constant congestion? true/false: ")
      cong = scala.io.StdIn.readLine().toBoolean

      var sumToOne = false
      while(!sumToOne){
        println(s"The following three ratios must sum to 1.")
        print(s"Ratio of high density buildings: ")
        num_hd = scala.io.StdIn.readLine().toDouble
        print(s"Ratio of medium density buildings: ")
        num_md = scala.io.StdIn.readLine().toDouble
        print(s"Ratio of low density buildings: ")
        num_ld = scala.io.StdIn.readLine().toDouble
        // Compared within 1e-9, so 0.7, 0.2 and 0.1 pass. Until it holds, all three ratios are asked again.
        if(Math.abs(num_hd+num_md+num_ld-1) < 1e-9)
          sumToOne=true
      }
    }

    // Arguments go in constructor order: buildings, coverage, the three tier shares, then the
    // constant flag.
    val gen = new RandomGraphGenerator(num_b, cov, num_hd, num_md, num_ld, cong)
    gen.GenerateGraph()

    // Saves the parameters in the same order as the constructor arguments and overwrites the file
    // from the previous run.
    val fos = new FileOutputStream(new File("src/main/resources/genGraphParameters.csv"))
    Console.withOut(fos) {
      println(s"$num_b,$cov,$num_hd,$num_md,$num_ld,$cong")
    }
    fos.close()

  }

}
