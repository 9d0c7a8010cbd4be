/*
 * Routes over the Pitt, TOY and UCY campuses and through the Mapbox and Google caches, which talk
 * to the local Directions server that DirectionsStandIn starts before these tests. The tests share
 * CAPRIOCoreAlgorithm's limits, the congestion tables, PathCache and the service settings held in
 * system properties, so any test that changes one puts it back in a finally block. They cover
 * every algorithm, the search limits, congestion density, the outdoor graph and its cache file,
 * walking routes and the straight-line fallback.
 */
package edu.pitt.cs.db.core

import edu.pitt.cs.db.cache.{MapboxCache, PathCache}
import edu.pitt.cs.db.models.{PairOfPoints, PathInfo, Point}
import org.junit.Assert._
import org.junit.{BeforeClass, Test}

object RouteRecommendationTest {
  /**
   * Reading the lazy val starts the server at most once per run, however many test classes ask for
   * it.
   */
  @BeforeClass def standIn(): Unit = DirectionsStandIn.start
}

class RouteRecommendationTest {
  private val pittStart = CAPRIOIndoorVertex("Start#", Array(40.441076, -79.956728))
  private val pittEnd = CAPRIOIndoorVertex("End#", Array(40.441681, -79.951587))

  /**
   * Runs the six searches between s and d, with every limit given as Double.MaxValue.
   */
  private def everyAlgorithm(crr: CAPRIORouteRecommendation, s: CAPRIOIndoorVertex, d: CAPRIOIndoorVertex): Seq[PathInfo] = Seq(
    crr.getAstroPath(s, d, stats = true, accessibility = false, limitOutTime = Double.MaxValue, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue),
    crr.getAstroGPath(s, d, stats = true),
    crr.getPaperAstroStarPath(s, d, stats = true),
    crr.getDijkstraPath(s, d, stats = true),
    crr.getDijkstraCongestionPath(s, d, stats = true, accessibility = false, limitOutTime = Double.MaxValue, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue),
    crr.getGreedyPath(s, d, stats = true))

  @Test def everyDatasetRoutesWithEveryAlgorithm(): Unit = {
    // The limits are shared state that Experiments and Controller set for their own campuses.
    CAPRIOCoreAlgorithm.limitOutTime = Double.MaxValue
    CAPRIOCoreAlgorithm.limitTotalTime = Double.MaxValue
    val datasets = Seq(
      ("", pittStart, pittEnd),
      ("TOY", CAPRIOIndoorVertex("Start#", Array(2.0, 2.0)), CAPRIOIndoorVertex("End#", Array(9.0, 17.0))),
      ("UCY", CAPRIOIndoorVertex("Start#", Array(35.14373096237633, 33.40855785054004)), CAPRIOIndoorVertex("End#", Array(35.147302, 33.413433))))
    datasets.foreach { case (dataset, s, d) =>
      // The dataset name serves as the assertion message; the empty name goes with the Pitt ends.
      everyAlgorithm(new CAPRIORouteRecommendation(dataset), s, d).foreach { info =>
        assertFalse(dataset, info.getPath.isEmpty)
        assertTrue(dataset, info.totalDist() > 0)
      }
    }
  }

  @Test(timeout = 90000) def searchesEndWhenNothingMeetsTheLimits(): Unit = {
    try {
      // Nothing within 150 s outdoors reaches this end; between these ends alternatives do.
      CAPRIOCoreAlgorithm.limitOutTime = 150
      val none = new CAPRIORouteRecommendation().getAstroPath(pittStart, CAPRIOIndoorVertex("End#", Array(40.4500, -79.9400)),
        stats = true, accessibility = false, limitOutTime = 150, limitTotalTime = Double.MaxValue, limitCongestion = Double.MaxValue)
      assertTrue(none.getPath.isEmpty)
      val paths = new CAPRIORouteRecommendation().getkAstroPath(pittStart, pittEnd, stats = true, k = 3, theta = 0.5)
      assertTrue(paths.size >= 1 && paths.size <= 3)
      paths.forEach(p => assertTrue(p.totalDist() > 0))
      val ucy = new CAPRIORouteRecommendation("UCY").getkAstroPath(CAPRIOIndoorVertex("Start#", Array(35.14373096237633, 33.40855785054004)),
        CAPRIOIndoorVertex("End#", Array(35.147302, 33.413433)), stats = true, k = 3, theta = 0.5)
      // With the 150 s limit still set, UCY gives no alternative at all.
      assertTrue(ucy.isEmpty)

      // A total limit below the best path's time is held over the whole path, not each step.
      def astro(limit: Double) = new CAPRIORouteRecommendation().getAstroPath(pittStart, pittEnd, stats = true, accessibility = false,
        limitOutTime = Double.MaxValue, limitTotalTime = limit, limitCongestion = Double.MaxValue).totalDist()
      val best = astro(Double.MaxValue)
      // Under a total limit one second below the best time, any route found must fit within that
      // limit.
      assertTrue(astro(best - 1) <= best - 1)
    } finally CAPRIOCoreAlgorithm.limitOutTime = Double.MaxValue
  }

  @Test def congestionDensityScalesWhatLaterRoutesSee(): Unit = {
    val crr = new CAPRIORouteRecommendation()
    val in = CAPRIOIndoorVertex("SennottSquare#Entrance1", Array(40.441614, -79.956111))
    val out = CAPRIOIndoorVertex("SennottSquare#Entrance2", Array(40.441688, -79.956615))
    // A def, so each call reads the tables as they stand; the weight between two doors of
    // SennottSquare carries that building's congestion average.
    def avg = CAPRIOCoreAlgorithm.weight(in, out, webProvider = null).congestion.avg
    val files = avg
    assertTrue(files > 0)
    try {
      assertTrue(crr.setCongestionDensity(3))
      // Density 3 reloads every table with each value multiplied by 3.
      assertEquals(3 * files, avg, 1e-9)
      // A negative density is refused and leaves the tables as they were.
      assertFalse(crr.setCongestionDensity(-1))
      assertEquals(3 * files, avg, 1e-9)
    } finally crr.setCongestionDensity(1)
    // After density 1, the files' own value returns.
    assertEquals(files, avg, 1e-9)
  }

  @Test def outdoorGraphRoutesAndListsItsElements(): Unit = {
    val crr = new CAPRIORouteRecommendation()
    // The cached route is dropped first so that getPathV1 computes it anew; the cache key is the
    // two vertex keys, the ratio and false.
    PathCache.paths.remove(pittStart.key + "," + pittEnd.key + ",0.5,false")
    val route = crr.getPathV1(pittStart, pittEnd, 0.5)
    assertFalse(route.getPath.isEmpty)
    // Start and End are joined straight (inner); the segments between are the walked hops (outer), in metres.
    val p = route.getPath
    // Sums the haversine length of every segment except the first and last; outerDist must match
    // it to within 3 m.
    val walked = (1 until p.size - 1).map(i => CAPRIOIndoorVertex("a#", Array(p.get(i).from.lat, p.get(i).from.lon))
      .haversine_distance(p.get(i).to.lat, p.get(i).to.lon)).sum
    assertTrue(route.outerDist > 0)
    assertEquals(walked, route.outerDist, 3.0)
    assertTrue(route.innerDist > 0)
    assertEquals(route.innerDist + route.outerDist, route.totalDist(), 1e-9)
    // Clearing memory and reading the file back checks that Gson restores both the segments and
    // the total.
    PathCache.paths.clear()
    assertTrue(PathCache.read)
    val read = PathCache.paths.get(pittStart.key + "," + pittEnd.key + ",0.5,false")
    assertEquals(route.getPath, read.getPath)
    assertEquals(route.totalDist(), read.totalDist(), 0)

    // Ten buildings and the two ends, each joined to every other one.
    val elements = crr.getElements(pittStart, pittEnd, 0.5)
    // Twelve nodes joined pairwise give 12 * 11 / 2 = 66 edges.
    assertEquals(12, elements.nodes.size)
    assertEquals(66, elements.edges.size)
    assertTrue(elements.edges.forall(_.weight > 0))

    val exits = crr.getExits
    // getExits maps each door to its coordinates and whether it is accessible; at least one door
    // is not.
    assertEquals(40.441614, exits("SennottSquare#Entrance1")._1(0), 1e-9)
    assertTrue(exits("SennottSquare#Entrance1")._2)
    assertTrue(exits.values.exists(!_._2))

    // An edge takes the closest accessible doors whatever their order; with none, the first doors' straight distance.
    def building(doors: (String, Double, Boolean)*) = {
      val g = new IndoorGraph[CAPRIOIndoorVertex]
      doors.foreach(d => g.addVertex(CAPRIOIndoorVertex(d._1, Array(40.44, d._2), d._3)))
      CAPRIOOutdoorVertex(doors.head._1.takeWhile(_ != '#'), g)
    }
    val a = building(("A#1", -79.950, true))
    // near is the distance from A's door to the closer B door. Both door orders must give it, as
    // must a building with a single inaccessible door at the same place.
    val near = a._indoorGraph.g.nodes.head.toOuter.distance(40.44, -79.951)
    assertEquals(near, a.calculateWeight(building(("B#1", -79.951, true), ("B#2", -79.960, true)))._2, 1e-9)
    assertEquals(near, a.calculateWeight(building(("B#1", -79.960, true), ("B#2", -79.951, true)))._2, 1e-9)
    assertEquals(near, a.calculateWeight(building(("C#1", -79.951, false)))._2, 1e-9)
  }

  @Test def walkingRoutesAreComputedFromTheCoordinates(): Unit = {
    val crr = new CAPRIORouteRecommendation()
    val velocity = CAPRIOCoreAlgorithm.constVelocity
    // The stand-in walks north, then east: 0.001 degrees of latitude, then 0.002 of longitude.
    val metres = 6371000 * Math.toRadians(0.001) + 6371000 * Math.toRadians(0.002) * Math.cos(Math.toRadians(40.441))
    val mapbox = crr.getMapboxPath(CAPRIOIndoorVertex("a#", Array(40.440, -79.960)), CAPRIOIndoorVertex("b#", Array(40.441, -79.958)))
    assertEquals(2, mapbox.getPath.size)
    assertEquals(Point(40.441, -79.96), mapbox.getPath.get(0).to)
    // totalDist is in seconds here: the metres walked divided by the constant velocity, to within
    // a second.
    assertEquals(metres / velocity, mapbox.totalDist(), 1.0)
    val google = crr.getGooglePath(CAPRIOIndoorVertex("c#", Array(40.440, -79.950)), CAPRIOIndoorVertex("d#", Array(40.441, -79.948)))
    assertEquals(2, google.getPath.size)
    assertEquals(metres / velocity, google.totalDist(), 1.0)

    val outdoorThenIndoor = new java.util.ArrayList[PairOfPoints]()
    outdoorThenIndoor.add(PairOfPoints(Point(40.442, -79.950), Point(40.443, -79.951)))
    outdoorThenIndoor.add(PairOfPoints(Point(40.443, -79.951), Point(40.443, -79.952)))
    val info = PathInfo(outdoorThenIndoor, 0, 0, 0, 0)
    // beautifyPath must add a segment between the outdoor and indoor parts, leaving the indoor
    // segment last.
    assertTrue(crr.beautifyPath(info))
    assertEquals(3, info.getPath.size)
    assertEquals(outdoorThenIndoor.get(1), info.getPath.get(2))

    // A saved Directions cache is read back by the next start.
    assertTrue(MapboxCache.write)
    assertTrue(MapboxCache.read)
  }

  @Test def withoutTheServiceDistancesFallBackToStraightLines(): Unit = {
    val url = System.getProperty("mapbox.baseUrl")
    val s = CAPRIOIndoorVertex("e#", Array(40.450, -79.950))
    val d = CAPRIOIndoorVertex("f#", Array(40.451, -79.940))
    try {
      // Mapbox is pointed at a local port expected to give no answer, so both path calls return
      // null and the distance becomes the Manhattan distance between the ends.
      System.setProperty("mapbox.baseUrl", "http://127.0.0.1:9")
      assertNull(MapboxCache.getMapboxPath(s, d))
      assertNull(new CAPRIORouteRecommendation().getMapboxPath(s, d))
      assertEquals(s.manhattan_distance(40.451, -79.940), MapboxCache.getMapboxDistance(s, d), 1e-9)
    } finally System.setProperty("mapbox.baseUrl", url)
  }
}
