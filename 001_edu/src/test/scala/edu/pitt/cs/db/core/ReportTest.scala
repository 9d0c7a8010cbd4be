/*
 * Checks RandomGraphGenerator's two report writers on hand-made folders whose every line is "value
 * = n", then reads back the text they write.
 */
package edu.pitt.cs.db.core

import java.io.{File, PrintWriter}

import org.junit.Assert._
import org.junit.Test

import scala.io.Source

class ReportTest {

  private def write(path: String, numbers: Seq[Double]): Unit = {
    new File(path).getParentFile.mkdirs()
    val out = new PrintWriter(path)
    numbers.foreach(n => out.println("value = " + n))
    out.close()
  }

  private def read(path: String): String = {
    val src = Source.fromFile(path)
    try src.mkString finally src.close()
  }

  @Test def reportsAverageAFolderOfOutputs(): Unit = {
    new File("astro-c_experiment_data/_results").mkdirs()
    // Ten ASTRO figures then ten ASTRO-C figures a file, in the order of the report's keys.
    write("astro-c_experiment_data/report-test/a.paths.txt", (0 until 20).map(_ + 1.5))
    write("astro-c_experiment_data/report-test/b.paths.txt", (0 until 20).map(_ + 3.5))
    val gen = new RandomGraphGenerator(25, 0.75)
    gen.createReportFromPathsFolder("report-test", ratio = 1)
    val paths = read("astro-c_experiment_data/_results/report-test.txt")
    // vertices_dequeued is the first figure. ASTRO averages 1.5 and 3.5 to 2.5, ASTRO-C averages
    // 11.5 and 13.5 to 12.5, and 12.5 / 2.5 gives the ratio 5.0.
    assertTrue(paths, paths.contains("vertices_dequeued\n\tASTRO - 2.5\t|\tASTRO-C - 12.5\t|\tRatio - 5.0"))
    assertTrue(paths, paths.contains("Min Stats:\nvertices_dequeued\n\tASTRO - 1.5\t|"))

    // Twenty minima, twenty maxima and twenty averages, ASTRO and ASTRO-C alternating.
    write("astro-c_experiment_data/report-test/25_0.75/a.stats.txt", (0 until 60).map(_ + 0.5))
    write("astro-c_experiment_data/report-test/25_0.75/b.stats.txt", (0 until 60).map(_ + 2.5))
    gen.createReportFromStatsFolder("report-test/")
    val stats = read("25_0.75.avg_all_stats.txt")
    // The minima are the first pair, 0.5 and 1.5, the smaller of a's and b's. The averages start
    // at the 41st value: (40.5 + 42.5) / 2 = 41.5 and (41.5 + 43.5) / 2 = 42.5.
    assertTrue(stats, stats.contains("Min Stats:\nvertices_dequeued:\n\tASTRO - 0.5\n\tASTRO-C - 1.5"))
    assertTrue(stats, stats.contains("Avg Stats:\nvertices_dequeued:\n\tASTRO - 41.5\n\tASTRO-C - 42.5"))
  }
}
