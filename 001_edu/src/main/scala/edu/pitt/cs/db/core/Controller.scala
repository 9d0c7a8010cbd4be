package edu.pitt.cs.db.core

import java.io.{BufferedWriter, PrintWriter}

import edu.pitt.cs.db.models.{Building, GraphConfig, PathStats}
import play.api.libs.json.Json

import scala.collection.mutable.ArrayBuffer
import scala.util.Random

object Controller {
  private var NUM_BUILDINGS: Int = 25
  private var COVERAGE: Double = 0.75
  private var CLUSTERING: Double = 0.15
  private var NUM_HIGH: Double = 0.3
  private var NUM_MED: Double = 0.4
  private var CONSTANT_CONGESTION: Boolean = false
  /**
   * BOUNDS is the side of the square area the buildings are spread over. For example, 25 buildings
   * at 0.75 coverage give ceil(sqrt(33.3)) = 6. It is recomputed whenever the building count or
   * coverage changes.
   */
  private var BOUNDS: Double = Math.ceil(Math.sqrt(NUM_BUILDINGS / COVERAGE))
  private var graph: ArrayBuffer[Building] = GraphGenerator.generateGraph(NUM_BUILDINGS, COVERAGE, CLUSTERING, NUM_HIGH, NUM_MED, CONSTANT_CONGESTION)
  /**
   * Route queries go through CRR, so it has to be rebuilt whenever the graph it holds is replaced.
   */
  private var CRR: CAPRIORouteRecommendation = new CAPRIORouteRecommendation("GEN", NUM_BUILDINGS, COVERAGE, "Web", graph)

  /**
   * Is responsible for generating random graphs to test on. Will return the graph generated.
   * @param config : graph parameters (number of buildings, coverage, clustering, high and medium
   *               congestion shares, whether the congestion stays constant)
   * @return Random Graph according to given parameters
   */
  def random_graph(config: GraphConfig = new GraphConfig(25, 0.75, 0.15, constant_congestion = false, 0.3, 0.4, 0.3)) : ArrayBuffer[Building] = {
    val new_g = GraphGenerator.generateGraph(config.num_buildings, config.coverage, config.clustering, config.high_con, config.med_con, config.constant_congestion)
    // These fields are overwritten after generation so that BOUNDS and CRR match this config. The
    // graph field is not set here; callers assign it.
    NUM_BUILDINGS = config.num_buildings
    COVERAGE = config.coverage
    CLUSTERING = config.clustering
    NUM_HIGH = config.high_con
    NUM_MED = config.med_con
    CONSTANT_CONGESTION = config.constant_congestion
    BOUNDS = Math.ceil(Math.sqrt(NUM_BUILDINGS / COVERAGE))
    CRR = new CAPRIORouteRecommendation("GEN", NUM_BUILDINGS, COVERAGE, "Web", new_g)
    new_g
  }

  /**
   * Will replace current graph with new_graph
   * @param new_graph : graph to be replaced with
   */
  def update_graph(new_graph: ArrayBuffer[Building]) : Unit = {
    // NUM_BUILDINGS, COVERAGE and BOUNDS stay as set by the last random_graph call, even if
    // new_graph has fewer buildings. The graph field is left unchanged.
    CRR = new CAPRIORouteRecommendation("GEN", NUM_BUILDINGS, COVERAGE, "Web", new_graph)
  }

  /**
   * Will output the shortest path using the given algorithm
   * @param source : source building
   * @param destination : destination building
   * @param algorithm : a*, dijkstra's, greedy
   * @return output object containing the stats for the path found and the path found (collection of buildings)
   */
  def path_finder(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex, algorithm: String, accessibility: Boolean) : (PathStats, ArrayBuffer[Building]) = {
    // The limits are written to CAPRIOCoreAlgorithm's shared fields and also passed to getPath.
    // limitTotalTime scales with BOUNDS: a BOUNDS of 6 gives 6 * 2 * 111000 = 1332000.
    CAPRIOCoreAlgorithm.limitOutTime = 333000.0
    CAPRIOCoreAlgorithm.limitTotalTime = (BOUNDS * 2 * 111000)
    CAPRIOCoreAlgorithm.limitCongestion = Double.MaxValue
    CRR.getPath(algorithm, source, destination, accessibility = accessibility, limitOutTime = CAPRIOCoreAlgorithm.limitOutTime, limitTotalTime = CAPRIOCoreAlgorithm.limitTotalTime, limitCongestion = CAPRIOCoreAlgorithm.limitCongestion)
  }

  private def writeJsonGraph(filePath: String, graph: ArrayBuffer[Building]) : Unit = {
    // PrintWriter creates or truncates the file, and the parent directory must already exist.
    val bufferedPrintWriter = new BufferedWriter(new PrintWriter(filePath))
    bufferedPrintWriter.write(Json.prettyPrint(Json.toJson(graph)))
    bufferedPrintWriter.close()
  }

  private def writeJsonStats(filePath: String, stats: PathStats) : Unit = {
    val bufferedPrintWriter = new BufferedWriter(new PrintWriter(filePath))
    bufferedPrintWriter.write(Json.prettyPrint(Json.toJson(stats)))
    bufferedPrintWriter.close()
  }

  private def writeJsonPath(filePath: String, path: ArrayBuffer[Building]) : Unit = {
    val bufferedPrintWriter = new BufferedWriter(new PrintWriter(filePath))
    bufferedPrintWriter.write(Json.prettyPrint(Json.toJson(path)))
    bufferedPrintWriter.close()
  }

  /**
   * This main function will test the service as a whole.
   * It will generate a couple of random graphs, update the ORS and then get the shortest path from two
   * random points, a portion of the graph becomes inaccessible, and then the shortest path will be found again.
   * This will show that ORS can create a random graph, update it (instead of rebuild), and then find the
   * path.
   * @param args
   */
  def main(args: Array[String]): Unit = {
    val rng = new Random()
    //First, generate random graph
    graph = random_graph()
    writeJsonGraph("./tests/ControllerTest/first_graph.json", graph)

    val start = rng.nextInt(graph.length) //building index
    var end: Int = rng.nextInt(graph.length) //building index
    // This needs at least two buildings. With one building it loops forever, and with none nextInt
    // throws.
    while (start == end) {
      end = rng.nextInt(graph.length)
    }
    val startBuilding = graph(start)
    // The vertices below take their coordinates in (y, x) order.
    val endBuilding = graph(end)
    //              (src                  destination                        alg     accessible (T|F) )
    var pathFound: (PathStats, ArrayBuffer[Building]) = path_finder(CAPRIOIndoorVertex("GenBuildingStart#",Array(startBuilding.y, startBuilding.x)), CAPRIOIndoorVertex("GenBuildingEnd#",Array(endBuilding.y, endBuilding.x)),"astro",false)
    writeJsonStats("./tests/ControllerTest/first_stats.json", pathFound._1)
    writeJsonPath("./tests/ControllerTest/first_path.json", pathFound._2)

    // new_g refers to the same buffer as graph, so the removals below also change graph and show
    // up in second_graph.json.
    val new_g = graph
    //make 80% of graph inaccessible
    for (building <- new_g.clone()) {
      // Iterating over a clone lets buildings be removed from new_g inside the loop. Each building
      // is dropped with probability 0.8.
      if (Math.random() < 0.8) {
        new_g -= building
      }
    }
    update_graph(new_g)
    writeJsonGraph("./tests/ControllerTest/second_graph.json", graph)
    // The query runs corner to corner, from (1,1) to (BOUNDS, BOUNDS), with the first graph's
    // BOUNDS because update_graph leaves it unchanged.
    pathFound = path_finder(CAPRIOIndoorVertex("GenBuildingStart#",Array(1.0, 1.0)), CAPRIOIndoorVertex("GenBuildingEnd#",Array(BOUNDS,BOUNDS)),"greedy",false)
    writeJsonStats("./tests/ControllerTest/second_stats.json", pathFound._1)
    writeJsonPath("./tests/ControllerTest/second_path.json", pathFound._2)

    // random_graph recomputes BOUNDS before the next query: 50 / 0.5 = 100, so BOUNDS becomes 10.
    graph = random_graph(GraphConfig(50,0.5,0.5,constant_congestion = true,0.2,0.5,0.3))
    writeJsonGraph("./tests/ControllerTest/third_graph.json", graph)
    pathFound = path_finder(CAPRIOIndoorVertex("GenBuildingStart#",Array(1.0, 1.0)), CAPRIOIndoorVertex("GenBuildingEnd#",Array(BOUNDS,BOUNDS)),"dijkstra",false)
    writeJsonStats("./tests/ControllerTest/third_stats.json", pathFound._1)
    writeJsonPath("./tests/ControllerTest/third_path.json", pathFound._2)
  }
}
