/*
 * Generates one campus of twelve buildings by answering RandomGraphGenerator's prompts, then
 * checks the files it writes and routes over them as the GEN dataset. The BeforeClass step must
 * run before any test, because each test reads the graph file, tables and parameters it leaves
 * under src/main/resources. The gen instance in the class only supplies the source and destination
 * vertices. Later tests check Experiments' report, the map windows, a congestion-aware Dijkstra
 * route and k alternative paths.
 */
package edu.pitt.cs.db.core

import java.awt.{Color, Window}
import java.awt.image.BufferedImage
import java.io.{ByteArrayOutputStream, File, StringReader}

import edu.pitt.cs.db.core.data.{Edge, Node}
import nordavan.{MapPanel, MapWindow}
import org.junit.Assert._
import org.junit.{BeforeClass, Test}

import scala.collection.mutable
import scala.io.Source

/**
 * One campus generated as a user does it (GenCongestionDB reads the generated tables once a run),
 * then the jobs that route over it. The map windows need a display; Xvfb serves.
 */
object GeneratedCampusTest {
  var prompts = ""

  /**
   * JUnit 4 runs a BeforeClass method only when it is static, which a method of the companion
   * object provides through the forwarder Scala adds to the class.
   */
  @BeforeClass def generate(): Unit = {
    // The first three ratios sum to 1.2, so they are asked again.
    val answers = "Y\n12\n0.5\nfalse\n0.5\n0.4\n0.3\n0.3\n0.4\n0.3\n"
    val out = new ByteArrayOutputStream()
    // Console.withIn and withOut swap Scala's Console streams only for the block, so the generator
    // reads the answers line by line and its printing goes to out.
    Console.withIn(new StringReader(answers)) {
      Console.withOut(out) {
        RandomGraphGenerator.main(Array())
      }
    }
    prompts = out.toString
  }

  def lines(path: String): List[String] = {
    val src = Source.fromFile(path)
    try src.getLines().toList finally src.close()
  }
}

class GeneratedCampusTest {
  import GeneratedCampusTest._

  private val gen = new RandomGraphGenerator(12, 0.5, 0.3, 0.4, 0.3, false)

  @Test def generatorWritesGraphTablesAndParameters(): Unit = {
    assertEquals(2, "must sum to 1".r.findAllIn(prompts).size)
    assertEquals(List("12,0.5,0.3,0.4,0.3,false"), lines("src/main/resources/genGraphParameters.csv"))
    val graph = lines("src/main/resources/sample_data/generated/graph_12_0.5.txt")
    // Each graph line is one door, so the distinct first columns are the buildings. Each building
    // must have exactly one table named after it, holding a header and 288 rows.
    val buildings = graph.map(_.split(",")(0)).distinct
    assertEquals(12, buildings.size)
    val tables = new File("src/main/resources/congestion_data/generated").list().toSet
    assertEquals(buildings.map(_ + ".csv").toSet, tables)
    assertEquals(289, lines(s"src/main/resources/congestion_data/generated/${buildings.head}.csv").size)
  }

  @Test def experimentsWriteEveryAlgorithmsFigures(): Unit = {
    // Windows are counted first so the test can tell that Experiments opened one of its own.
    val windows = Window.getWindows.length
    Experiments.main(Array())
    val paths = Source.fromFile("tests/PathFindingSuite.GEN.12_0.5.paths.txt").mkString
    val names = Seq("Astro", "AstroG", "AstroP", "Dijkstra", "DijkstraCongestion", "Greedy")
    // The algorithm names must appear as whole lines, in this order.
    assertEquals(names, paths.split("\n").toSeq.filter(names.contains))
    assertEquals(6, "Total time".r.findAllIn(paths).size)
    // Astro's congestion comes from the generated tables, which start at a 75 % average.
    assertTrue(paths, "AVG Congestion = \t([0-9.]+)".r.findFirstMatchIn(paths).get.group(1).toDouble > 0)
    assertTrue(Window.getWindows.length > windows)
  }

  @Test def mapWindowsShowTheGraphAndThePath(): Unit = {
    val crr = new CAPRIORouteRecommendation("GEN", 12, 0.5)
    val before = Window.getWindows.length
    crr.getAstroPath(gen.source, gen.destination, visualization = true, accessibility = false,
      limitOutTime = 333000, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
    // With visualization on, the search opens two MapWindows: the graph first, then the path.
    val shown = Window.getWindows.drop(before).collect { case w: MapWindow => w }
    assertEquals(2, shown.length)
    // Paints the panel into an off-screen image and gathers its distinct colours, with the alpha
    // byte masked off.
    def colours(w: MapWindow): Set[Int] = {
      val panel = w.getContentPane.getComponent(0).asInstanceOf[MapPanel]
      val image = new BufferedImage(panel.getWidth, panel.getHeight, BufferedImage.TYPE_INT_RGB)
      panel.paint(image.getGraphics)
      (for (x <- 0 until image.getWidth; y <- 0 until image.getHeight) yield image.getRGB(x, y) & 0xffffff).toSet
    }
    val graph = colours(shown(0))
    assertTrue(graph.contains(Color.DARK_GRAY.getRGB & 0xffffff))
    assertTrue(graph.size > 12)
    val path = colours(shown(1))
    assertTrue(path.contains(Color.BLUE.getRGB & 0xffffff))
    // Besides blue, the path window must hold a strong green (green over 200, red and blue under
    // 60) and a strong red.
    assertTrue(path.exists(c => (c >> 8 & 0xff) > 200 && (c >> 16) < 60 && (c & 0xff) < 60))
    assertTrue(path.exists(c => (c >> 16) > 200 && (c >> 8 & 0xff) < 60 && (c & 0xff) < 60))

    // A door written without a space before its entrance is labelled too.
    val doors = new IndoorGraph[CAPRIOIndoorVertex]
    doors.addVertex(CAPRIOIndoorVertex("GenBuilding7#Entrance2", Array(2.0, 3.0)))
    // Only that drawing returns without throwing is checked.
    CAPRIOCoreAlgorithm.visualizeGraph(Set(Node(0, 0, CAPRIOOutdoorVertex("GenBuilding7", doors), null, null)))
  }

  @Test def generatedDatasetRoutesThroughItsTables(): Unit = {
    val crr = new CAPRIORouteRecommendation("GEN", 12, 0.5)
    val info = crr.getDijkstraCongestionPath(gen.source, gen.destination, stats = true, accessibility = false,
      limitOutTime = 333000, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
    assertTrue(info.totalDist() > 0)
    assertTrue(info.avgCongestion > 0)
  }

  @Test def kAlternativePathsAreReturned(): Unit = {
    val crr = new CAPRIORouteRecommendation("GEN", 12, 0.5)
    // getkAstroPath takes no limits, so it reads the shared limitOutTime set here.
    CAPRIOCoreAlgorithm.limitOutTime = 333000
    val paths = crr.getkAstroPath(gen.source, gen.destination, stats = true, k = 3, theta = 0.5)
    assertTrue(paths.size >= 1 && paths.size <= 3)
    paths.forEach(p => assertTrue(p.totalDist() > 0))
    // Comparing the segment lists, no two returned paths may be the same.
    assertEquals(paths.size, paths.stream.map(_.getPath).distinct.count)
    // An edge and its swap are one edge in the sets of removed and kept edges.
    assertTrue(mutable.Set(Edge(gen.source, gen.destination, 1)).contains(Edge(gen.destination, gen.source, 1)))
  }
}
