/*
 * Checks Controller's run and the campuses GraphGenerator builds. One test runs Controller.main
 * and reads back the nine JSON files it leaves in tests/ControllerTest, judging each fresh by its
 * modification time. Two tests hand small generated campuses to CAPRIORouteRecommendation: one for
 * a search that finds nothing, and one whose buildings keep a single door. The last checks
 * generateGraph's grid, doors, day slots, tiers and clustering against numbers worked out from its
 * parameters.
 */
package edu.pitt.cs.db.core

import java.io.File

import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsArray, Json}

import scala.io.Source

class ControllerTest {

  private def json(name: String) = {
    val src = Source.fromFile("tests/ControllerTest/" + name)
    try Json.parse(src.mkString) finally src.close()
  }

  @Test def controllerWritesItsNineFiles(): Unit = {
    // Taken a second early so that a file written in the same second as the call still counts
    // where modification times are kept only to the second.
    val start = System.currentTimeMillis() - 1000
    Controller.main(Array())
    for (round <- Seq("first", "second", "third"); kind <- Seq("graph", "stats", "path"))
      assertTrue(round + kind, new File(s"tests/ControllerTest/${round}_$kind.json").lastModified >= start)

    val first = json("first_graph.json").as[JsArray].value
    assertEquals(25, first.size)
    // Every building has at least the three doors Random.between(3, 6) can draw, and 288
    // five-minute slots.
    first.foreach { b =>
      assertTrue((b \ "entrances").as[JsArray].value.size >= 3)
      assertEquals(288, (b \ "congestion").as[JsArray].value.size)
    }
    assertEquals(50, json("third_graph.json").as[JsArray].value.size)
    assertTrue((json("first_stats.json") \ "total_time").as[Double] > 0)
    // A path found starts at the start (-1) and ends at the end (-2), with buildings between.
    val path = json("first_path.json").as[JsArray].value.map(b => (b \ "id").as[Int])
    assertEquals(-1, path.head)
    assertEquals(-2, path.last)
  }

  @Test def aSearchThatFindsNoPathListsNoBuildings(): Unit = {
    // Four buildings at coverage 0.5 take a 3 x 3 grid, since ceil(sqrt(8)) = 3; a search result
    // of null must map to no buildings.
    val crr = new CAPRIORouteRecommendation("GEN", 25, 0.75, "Web", GraphGenerator.generateGraph(4, 0.5, 0, 0.3, 0.4, false))
    assertTrue(crr.nodesToBuildings(null).isEmpty)
  }

  @Test def buildingsWithASingleDoorArePassedThrough(): Unit = {
    // Twelve buildings at coverage 0.5 make a 5 x 5 grid, since ceil(sqrt(24)) = 5, so the end
    // sits at (5, 5). Each building is cut to its first door, so a route through it must enter and
    // leave by that one door.
    val graph = GraphGenerator.generateGraph(12, 0.5, 0, 0.3, 0.4, false).map(b => b.copy(entrances = b.entrances.take(1)))
    val crr = new CAPRIORouteRecommendation("GEN", 12, 0.5, "Web", graph)
    val (stats, path) = crr.getPath("dijkstra", CAPRIOIndoorVertex("GenBuildingStart#", Array(1.0, 1.0)), CAPRIOIndoorVertex("GenBuildingEnd#", Array(5.0, 5.0)),
      accessibility = false, limitOutTime = Double.MaxValue, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
    assertTrue(stats.total_time > 0)
    assertEquals(-2, path.last.id)
  }

  @Test def generatedGraphKeepsTheGridRules(): Unit = {
    // 20 buildings at coverage 0.5 take a 7 x 7 grid; cells 1 to 47 leave (1,1) and (7,7) free.
    val graph = GraphGenerator.generateGraph(20, 0.5, 1.0, 0.3, 0.4, false)
    assertEquals(20, graph.map(_.id).distinct.size)
    graph.foreach { b =>
      assertTrue(b.id >= 1 && b.id <= 47)
      // Cell 10, for example, stands at (10 / 7 + 1, 10 % 7 + 1) = (2, 4).
      assertEquals((b.id / 7 + 1).toDouble, b.x, 0)
      assertEquals((b.id % 7 + 1).toDouble, b.y, 0)
      assertTrue(b.entrances.size >= 3 && b.entrances.size <= 5)
      b.entrances.foreach(e => {
        val r = Math.hypot(e.x - b.x, e.y - b.y)
        assertTrue(r >= 0.1 - 1e-9 && r < 0.4)
      })
      assertEquals(0, b.congestion.head.lower)
      assertEquals(1440, b.congestion.last.upper)
    }
    // Tiers follow the order of placement: n below 20 * 0.3 = 6 is high, below 20 * 0.7 = 14 is
    // medium, and the rest are low, giving 6, 8 and 6.
    assertEquals(Seq.fill(6)("high") ++ Seq.fill(8)("medium") ++ Seq.fill(6)("low"), graph.map(_.tier).toSeq)
    // With clustering 1 every building after the first is placed next to one already placed.
    graph.tail.foreach { b =>
      val nextTo = graph.find(_.id == b.clustered_with.head).get
      assertEquals(1.0, Math.abs(nextTo.x - b.x) + Math.abs(nextTo.y - b.y), 0)
      assertTrue(b.neighbors.contains(nextTo.id))
    }

    val constant = GraphGenerator.generateGraph(10, 0.5, 0, 0.3, 0.4, true)
    assertTrue(constant.forall(b => b.tier == "constant" && b.congestion.forall(c => c.avg == 100 && c.max == 0)))
  }
}
