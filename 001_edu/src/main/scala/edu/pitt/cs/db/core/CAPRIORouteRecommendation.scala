/*
 * Builds routing graphs over campus buildings and runs path searches between two indoor points.
 * The constructor picks a data file from the dataset name, then init loads that file or a passed
 * building list and reads the Mapbox and path caches, so the providers are filled before any query
 * runs. Each get*Path method wraps source and destination in one-vertex outdoor vertices named
 * Start# and End#, adds one node per building with its entrances, and hands the nodes to
 * CAPRIOCoreAlgorithm under an algorithm name. The returned node list is then turned into times,
 * congestion figures and map segments by getDetailsForPath, or into Building records by
 * nodesToBuildings.
 */
package edu.pitt.cs.db.core

import java.sql.Timestamp
import java.util.concurrent.TimeUnit

import edu.pitt.cs.db.cache.{GmapsCache, GraphCache, MapboxCache, PathCache}
import edu.pitt.cs.db.core.data.{Node, PittCongestionDB, State}
import edu.pitt.cs.db.models.{Building, DataEdge, DataNode, Elements, Entrance, PairOfPoints, PathInfo, PathStats, Point}
import edu.pitt.cs.db.providers.{FileProvider, WebProvider}

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

/**
 * Construction loads data at once: the arguments choose the file, the provider and, for the Web
 * provider, the building list to parse. An empty dataset keeps the default building file.
 */
class CAPRIORouteRecommendation (dataset:String = "", gen_buildings: Int = -1, gen_coverage: Double = -1, provider:String = "File", graph: ArrayBuffer[Building] = null) {

  /**
   * The dataset checks run in order, so a name containing both UCY and TOY picks the UCY file. For
   * GEN, gen_buildings 10 and gen_coverage 0.5 give sample_data/generated/graph_10_0.5.txt, while
   * the -1 defaults would give graph_-1_-1.0.txt.
   */
  var file_name = "sample_data/Building_Data.txt"

  if (dataset.contains("UCY")) {
      file_name = "sample_data/Anyplace_new_campus_data.txt"
  } else if (dataset.contains("TOY")) {
    file_name = "sample_data/toy_data.txt"
  } else if (dataset.contains("GEN")) {
    file_name = "sample_data/generated/graph_" + gen_buildings + "_" + gen_coverage + ".txt"
  }

  /**
   * Both providers are created whatever the provider argument is; getPath reads from webProvider
   * and every other query reads from fileProvider.
   */
  val webProvider = new WebProvider
  val fileProvider = new FileProvider

  // init runs here, after the provider fields above are assigned; called any earlier in the body,
  // it would use fields that are still null.
  init(file_name)

  /**
   * With provider "Web" the constructor's graph buffer is parsed and file_name is ignored; any
   * other value loads the file. The two caches are read afterwards in both cases.
   */
  def init(file_name: String): Unit = {
    if (provider == "Web") {
      webProvider.parseJSON(graph)
    }
    else {
      fileProvider.loadFile(file_name)
    }

    MapboxCache.read
    PathCache.read
  }

  /**
   * Turns the cached Mapbox distances into times by dividing each by constVelocity, keeping the
   * path and average congestion; with a constVelocity of 1.5, a totalDist of 300 would become 200.
   */
  def getMapboxPath(source: CAPRIOIndoorVertex,
                    destination: CAPRIOIndoorVertex): PathInfo = {
    val path_info = MapboxCache.getMapboxPath(source, destination)
    // No route from the service gives null, as MapboxCache does.
    if (path_info == null) return null
    PathInfo(
      path_info.path,
      path_info.totalDist / CAPRIOCoreAlgorithm.constVelocity,
      path_info.innerDist / CAPRIOCoreAlgorithm.constVelocity,
      path_info.outerDist / CAPRIOCoreAlgorithm.constVelocity,
      path_info.avgCongestion
    )
  }

  /**
   * Same conversion as getMapboxPath but from the Google cache, and a null from the cache is
   * passed on as null.
   */
  def getGooglePath(source: CAPRIOIndoorVertex,
                    destination: CAPRIOIndoorVertex): PathInfo = {
    val path_info = GmapsCache.getGooglePath(source, destination)
    if (path_info == null) return null
    PathInfo(
      path_info.path,
      path_info.totalDist / CAPRIOCoreAlgorithm.constVelocity,
      path_info.innerDist / CAPRIOCoreAlgorithm.constVelocity,
      path_info.outerDist / CAPRIOCoreAlgorithm.constVelocity,
      path_info.avgCongestion
    )
  }

  /**
   * The only search that builds its graph from webProvider and passes the provider to find_path,
   * so it needs the Web provider to have parsed data. The details are computed and printed
   * whatever stats is; the result pairs a PathStats of total, indoor and outdoor time with
   * average, max and min congestion, plus the path as Building records.
   */
  def getPath(algorithm: String, source: CAPRIOIndoorVertex,
              destination: CAPRIOIndoorVertex,
              visualization: Boolean = false,
              stats: Boolean = false, accessibility: Boolean,
              limitOutTime: Double, limitTotalTime: Double, limitCongestion: Double,
              startTime: Timestamp = Timestamp.valueOf("2021-03-08 00:00:00")): (PathStats, ArrayBuffer[Building]) = {

    // The endpoints become outdoor vertices of their own, each holding a one-vertex indoor graph,
    // so the search treats start and goal like buildings.
    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    var outdoorNodes = scala.collection.mutable.ListBuffer[Node]()
    // Only the start node gets 0 in its first field and a State whose in-vertex is the source; the
    // goal and every building node start with Double.MaxValue there and get no state here.
    val fromNode = Node(0,Double.MaxValue,from,source,null)
    fromNode.state = new State(null, source, null, null)
    val toNode = Node(Double.MaxValue,Double.MaxValue,to,destination,null)

    val outdoorVertices = webProvider.getOutdoorVertices

    outdoorNodes.addOne(fromNode)

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      // A building with no indoor vertices still gets a node, with an empty indoor graph. Each
      // vertex is marked accessible when accessibility is off and takes the provider's value when
      // it is on, so turning it on can only clear flags. A vertex without coordinates makes the
      // .get throw.
      webProvider.getIndoorVertices(outdoorVertex) match {
        case Some(value) =>
          value.foreach(indoorVertex => {
            indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
              webProvider.getIndoorVertexCoordinates(indoorVertex).get,
              !accessibility || webProvider.getAccessibility(indoorVertex)))
          });
        case None =>
      }
      val node = Node(Double.MaxValue,Double.MaxValue,CAPRIOOutdoorVertex(outdoorVertex, indoorGraph),null,null)
      outdoorNodes.addOne(node);
    })
    outdoorNodes.addOne(toNode);

    // The start time goes to the search as whole minutes after a fixed reference midnight, the
    // same value as the default startTime, so the default gives 0. A start 90 minutes later gives
    // 5,400,000 ms and diffInMin 90, and convert drops any leftover seconds.
    val midnight = Timestamp.valueOf("2021-03-08 00:00:00");
    val diffInMS: Long = startTime.getTime - midnight.getTime
    val diffInMin = TimeUnit.MINUTES.convert(diffInMS, TimeUnit.MILLISECONDS)

    if (visualization) {
      CAPRIOCoreAlgorithm.visualizeGraph(outdoorNodes.toSet)  //toSet: from mutable buffer -> immutable set
    }
    // The limits are passed in the order out time, congestion, total time, which differs from this
    // method's parameter order.
    var pathInfo = CAPRIOCoreAlgorithm.find_path(algorithm, fromNode, toNode,outdoorNodes.toSet, visualization,
      limitOutTime, limitCongestion, limitTotalTime, diffInMin, webProvider)

      // details._1, the segment list, is left out of PathStats, and nodesToBuildings converts the
      // same node list.
      val details = getDetailsForPath(pathInfo)
      (PathStats(
        details._2,
        details._3,
        details._4,
        details._5,
        details._6,
        details._7,
      ), nodesToBuildings(pathInfo)
      )
  }

  /**
   * Same graph build as getPath but from fileProvider, run as "astro" with the limits and start
   * minute and without passing the provider. The search runs either way, but a PathInfo is
   * returned only when stats is true, else null.
   */
  def getAstroPath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex,
                   visualization: Boolean = false, stats: Boolean = false, accessibility: Boolean,
                   limitOutTime: Double, limitTotalTime: Double, limitCongestion: Double,
                   startTime: Timestamp = Timestamp.valueOf("2021-03-08 00:00:00")): PathInfo = {

    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    var outdoorNodes = scala.collection.mutable.ListBuffer[Node]()
    val fromNode = Node(0,Double.MaxValue,from,source,null)
    fromNode.state = new State(null, source, null, null)
    val toNode = Node(Double.MaxValue,Double.MaxValue,to,destination,null)

    val outdoorVertices = fileProvider.getOutdoorVertices
    outdoorNodes.addOne(fromNode)

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      fileProvider.getIndoorVertices(outdoorVertex) match {
        case Some(value) =>
          value.foreach(indoorVertex => {
            indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
              fileProvider.getIndoorVertexCoordinates(indoorVertex).get,
              !accessibility || fileProvider.getAccessibility(indoorVertex)))
          });
        case None =>
      }
      val node = Node(Double.MaxValue,Double.MaxValue,CAPRIOOutdoorVertex(outdoorVertex, indoorGraph),null,null)
      outdoorNodes.addOne(node);
    })
    outdoorNodes.addOne(toNode);

    // Same minute offset from the reference midnight as in getPath.
    val midnight = Timestamp.valueOf("2021-03-08 00:00:00");
    val diffInMS: Long = startTime.getTime - midnight.getTime
    val diffInMin = TimeUnit.MINUTES.convert(diffInMS, TimeUnit.MILLISECONDS)

    if (visualization) {
      CAPRIOCoreAlgorithm.visualizeGraph(outdoorNodes.toSet)  //toSet: from mutable buffer -> immutable set
    }
    var pathInfo = CAPRIOCoreAlgorithm.find_path("astro", fromNode, toNode,outdoorNodes.toSet, visualization,
      limitOutTime, limitCongestion, limitTotalTime, diffInMin)

    if (stats) {
      val details = getDetailsForPath(pathInfo)

      PathInfo(details._1, details._2, details._3, details._4, details._5)
    } else null
  }

  /**
   * Accessibility is fixed off, so every entrance counts as accessible, and no limits or start
   * time reach find_path. Missing indoor vertices give an empty set, so the building still appears
   * with an empty indoor graph.
   */
  def getAstroGPath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex,
                    visualization: Boolean = false, stats: Boolean = false): PathInfo = {
    val accessibility = false

    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    var outdoorNodes = scala.collection.mutable.ListBuffer[Node]()
    val fromNode = Node(0,Double.MaxValue,from,source,null)
    fromNode.state = new State(null, source, null, null)
    val toNode = Node(Double.MaxValue,Double.MaxValue,to,destination,null)

    val outdoorVertices = fileProvider.getOutdoorVertices
    outdoorNodes.addOne(fromNode)

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      val indoorVertices = fileProvider.getIndoorVertices(outdoorVertex).getOrElse(new mutable.HashSet[String]())

      indoorVertices.foreach(indoorVertex => {
        indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
          fileProvider.getIndoorVertexCoordinates(indoorVertex).get,
          !accessibility || fileProvider.getAccessibility(indoorVertex)))
      })
      val node = Node(Double.MaxValue,Double.MaxValue,CAPRIOOutdoorVertex(outdoorVertex, indoorGraph),null,null)
      outdoorNodes.addOne(node);
    })
    outdoorNodes.addOne(toNode);
    var pathInfo = CAPRIOCoreAlgorithm.find_path("astroG", fromNode, toNode,outdoorNodes.toSet, visualization)

    if (stats) {
      val details = getDetailsForPath(pathInfo)
      PathInfo(details._1, details._2, details._3, details._4, details._5)
    } else null
  }

  /**
   * Like getAstroGPath but runs "astroP". Here getIndoorVertices(...).get throws
   * NoSuchElementException for a building with no indoor vertices, so every outdoor vertex must
   * have some.
   */
  def getPaperAstroStarPath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex,
                            visualization: Boolean = false, stats: Boolean = false): PathInfo = {

    val accessibility = false

    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    var outdoorNodes = scala.collection.mutable.ListBuffer[Node]()
    val fromNode = Node(0,Double.MaxValue,from,source,null)
    fromNode.state = new State(null, source, null, null)
    val toNode = Node(Double.MaxValue,Double.MaxValue,to,destination,null)

    val outdoorVertices = fileProvider.getOutdoorVertices
    outdoorNodes.addOne(fromNode)

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      val indoorVertices = fileProvider.getIndoorVertices(outdoorVertex).get

      indoorVertices.foreach(indoorVertex => {
        indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
          fileProvider.getIndoorVertexCoordinates(indoorVertex).get,
          !accessibility || fileProvider.getAccessibility(indoorVertex)))
      })
      val node = Node(Double.MaxValue,Double.MaxValue,CAPRIOOutdoorVertex(outdoorVertex, indoorGraph),null,null)
      outdoorNodes.addOne(node);
    })
    outdoorNodes.addOne(toNode);
    var pathInfo = CAPRIOCoreAlgorithm.find_path("astroP", fromNode, toNode,outdoorNodes.toSet, visualization)

    if (stats) {
      val details = getDetailsForPath(pathInfo)
      PathInfo(details._1, details._2, details._3, details._4, details._5)
    } else null
  }

  /**
   * Runs "dijkstra" on the same unlimited, accessibility-off graph as getAstroGPath; a PathInfo
   * comes back only when stats is true.
   */
  def getDijkstraPath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex,
                      visualization: Boolean = false, stats: Boolean = false): PathInfo = {

    val accessibility = false

    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    var outdoorNodes = scala.collection.mutable.ListBuffer[Node]()
    val fromNode = Node(0,Double.MaxValue,from,source,null)
    fromNode.state = new State(null, source, null, null)
    val toNode = Node(Double.MaxValue,Double.MaxValue,to,destination,null)

    val outdoorVertices = fileProvider.getOutdoorVertices
    outdoorNodes.addOne(fromNode)

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      val indoorVertices = fileProvider.getIndoorVertices(outdoorVertex).getOrElse(new mutable.HashSet[String]())

      indoorVertices.foreach(indoorVertex => {
        indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
          fileProvider.getIndoorVertexCoordinates(indoorVertex).get,
          !accessibility || fileProvider.getAccessibility(indoorVertex)))
      })
      val node = Node(Double.MaxValue,Double.MaxValue,CAPRIOOutdoorVertex(outdoorVertex, indoorGraph),null,null)
      outdoorNodes.addOne(node);
    })
    outdoorNodes.addOne(toNode);
    var pathInfo = CAPRIOCoreAlgorithm.find_path("dijkstra", fromNode, toNode,outdoorNodes.toSet, visualization)

    if (stats) {
      val details = getDetailsForPath(pathInfo)
      PathInfo(details._1, details._2, details._3, details._4, details._5)
    } else null
  }

  /**
   * Builds the file graph with the accessibility filter and passes the limits and start minute, as
   * getAstroPath does, under the name "dijkstraC".
   */
  def getDijkstraCongestionPath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex,
                      visualization: Boolean = false, stats: Boolean = false, accessibility: Boolean,
                      limitOutTime: Double, limitTotalTime: Double, limitCongestion: Double,
                      startTime: Timestamp = Timestamp.valueOf("2021-03-08 00:00:00")): PathInfo = {

    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    var outdoorNodes = scala.collection.mutable.ListBuffer[Node]()
    val fromNode = Node(0,Double.MaxValue,from,source,null)
    fromNode.state = new State(null, source, null, null)
    val toNode = Node(Double.MaxValue,Double.MaxValue,to,destination,null)

    val outdoorVertices = fileProvider.getOutdoorVertices
    outdoorNodes.addOne(fromNode)

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      fileProvider.getIndoorVertices(outdoorVertex) match {
        case Some(value) =>
          value.foreach(indoorVertex => {
            indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
              fileProvider.getIndoorVertexCoordinates(indoorVertex).get,
              !accessibility || fileProvider.getAccessibility(indoorVertex)))
          })
        case None =>
      }

      val node = Node(Double.MaxValue,Double.MaxValue,CAPRIOOutdoorVertex(outdoorVertex, indoorGraph),null,null)
      outdoorNodes.addOne(node);
    })
    outdoorNodes.addOne(toNode);

    val midnight = Timestamp.valueOf("2021-03-08 00:00:00");
    val diffInMS: Long = startTime.getTime - midnight.getTime
    val diffInMin = TimeUnit.MINUTES.convert(diffInMS, TimeUnit.MILLISECONDS)

    var pathInfo = CAPRIOCoreAlgorithm.find_path("dijkstraC", fromNode, toNode,outdoorNodes.toSet, visualization,
      limitOutTime, limitCongestion, limitTotalTime, diffInMin)

    if (stats) {
      val details = getDetailsForPath(pathInfo)
      PathInfo(details._1, details._2, details._3, details._4, details._5)
    } else null
  }

  /**
   * Runs "greedy"; like getPaperAstroStarPath, it needs indoor vertices for every building because
   * of the .get below.
   */
  def getGreedyPath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex,
                    visualization: Boolean = false, stats: Boolean = false): PathInfo = {

    val accessibility = false

    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    var outdoorNodes = scala.collection.mutable.ListBuffer[Node]()
    val fromNode = Node(0,Double.MaxValue,from,source,null)
    fromNode.state = new State(null, source, null, null)
    val toNode = Node(Double.MaxValue,Double.MaxValue,to,destination,null)

    val outdoorVertices = fileProvider.getOutdoorVertices
    outdoorNodes.addOne(fromNode)

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      val indoorVertices = fileProvider.getIndoorVertices(outdoorVertex).get

      indoorVertices.foreach(indoorVertex => {
        indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
          fileProvider.getIndoorVertexCoordinates(indoorVertex).get,
          !accessibility || fileProvider.getAccessibility(indoorVertex)))
      })
      val node = Node(Double.MaxValue,Double.MaxValue,CAPRIOOutdoorVertex(outdoorVertex, indoorGraph),null,null)
      outdoorNodes.addOne(node);
    })
    outdoorNodes.addOne(toNode);
    var pathInfo = CAPRIOCoreAlgorithm.find_path("greedy", fromNode, toNode,outdoorNodes.toSet, visualization)

    if (stats) {
      val details = getDetailsForPath(pathInfo)
      PathInfo(details._1, details._2, details._3, details._4, details._5)
    } else null
  }

  /**
   * Asks find_multiple_paths for k paths using theta, passing the ListBuffer itself rather than a
   * set, along with CAPRIOCoreAlgorithm's own stored limits, so no limits come from the caller.
   * With stats each returned node list becomes a PathInfo; without it, null is returned.
   */
  def getkAstroPath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex,
                    visualization: Boolean = false, stats: Boolean = false, k: Int, theta: Double): java.util.ArrayList[PathInfo] = {
    val accessibility = false

    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    var outdoorNodes = scala.collection.mutable.ListBuffer[Node]()
    val fromNode = Node(0,Double.MaxValue,from,source,null)
    fromNode.state = new State(null, source, null, null)
    val toNode = Node(Double.MaxValue,Double.MaxValue,to,destination,null)

    val outdoorVertices = fileProvider.getOutdoorVertices
    outdoorNodes.addOne(fromNode)

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      val indoorVertices = fileProvider.getIndoorVertices(outdoorVertex).get

      indoorVertices.foreach(indoorVertex => {
        indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
          fileProvider.getIndoorVertexCoordinates(indoorVertex).get,
          !accessibility || fileProvider.getAccessibility(indoorVertex)))
      })
      val node = Node(Double.MaxValue,Double.MaxValue,CAPRIOOutdoorVertex(outdoorVertex, indoorGraph),null,null)
      outdoorNodes.addOne(node);
    })
    outdoorNodes.addOne(toNode);
    val paths = CAPRIOCoreAlgorithm.find_multiple_paths(fromNode, toNode,outdoorNodes, visualization,
      CAPRIOCoreAlgorithm.limitOutTime, CAPRIOCoreAlgorithm.limitCongestion, CAPRIOCoreAlgorithm.limitTotalTime,
      k, theta)

    if (stats) {
      val pathInfos = new java.util.ArrayList[PathInfo]()
      paths.forEach(pathInfo => {
        val details = getDetailsForPath(pathInfo)
        pathInfos.add(PathInfo(details._1, details._2, details._3, details._4, details._5))
      })
      pathInfos
    } else null
  }

  /**
   * Turns a found node list into Building records for the client. A node whose state has an out
   * vertex is a transition and gives two buildings, one per entrance; any other node gives one
   * building with entrance id -1. Accessibility is written as 1 or 0.
   */
  def nodesToBuildings(pathInfo:java.util.ArrayList[Node]): ArrayBuffer[Building] = {
    val path = new ArrayBuffer[Building]()
    // A search that found no path lists no buildings.
    if (pathInfo == null) return path

    for(i <- 0 until pathInfo.size()) {
      val node = pathInfo.get(i)
      if(node.state.out != null){
        //if out is not null then this is a transition node
        var acc = 0
        if(node.state.in._isAccessible) {
          acc = 1
        }
        // The entrance number is the last character of the vertex id, so an id ending in 3 gives
        // entrance 3; a non-digit there makes toInt throw.
        val inEntrance = new Entrance(node.state.in.id.takeRight(1).toInt, node.state.in.coordinates(0), node.state.in.coordinates(1),acc)
        val inEntranceA = new ArrayBuffer[Entrance]()
        inEntranceA.addOne(inEntrance)
        acc = 0
        if(node.state.out._isAccessible) {
          acc = 1

        }
        val outEntrance = new Entrance(node.state.out.id.takeRight(1).toInt, node.state.out.coordinates(0), node.state.out.coordinates(1),acc)
        val outEntranceA = new ArrayBuffer[Entrance]()
        outEntranceA.addOne(outEntrance)
        var hashtag = node.state.in.id.indexOf('#')
        // The building id is the text from index 11 up to the first '#', parsed as an Int. An id
        // with no '#' gives substring(11, -1), which throws.
        val inBuilding = new Building(node.state.in.id.substring(11, hashtag).toInt, -1, -1, inEntranceA, "none", new ArrayBuffer(), new ArrayBuffer(), new ArrayBuffer())
        hashtag = node.state.out.id.indexOf('#')
        val outBuilding = new Building(node.state.out.id.substring(11, hashtag).toInt, -1, -1, outEntranceA, "none", new ArrayBuffer(), new ArrayBuffer(), new ArrayBuffer())
        path.addOne(inBuilding)
        path.addOne(outBuilding)
      }
      else {
        var acc = 0
        if(node.state.in._isAccessible) {
          acc = 1
        }
        val inEntrance = new Entrance(-1, node.state.in.coordinates(0), node.state.in.coordinates(1),acc)
        val inEntranceA = new ArrayBuffer[Entrance]()
        inEntranceA.addOne(inEntrance)
        var tempId = -1
        // A non-transition building gets id -1, or -2 when its vertex id is exactly
        // GenBuildingEnd#.
        if (node.state.in.id == "GenBuildingEnd#") {
          tempId = -2
        }
        val inBuilding = new Building(tempId, -1, -1, inEntranceA, "none", new ArrayBuffer(), new ArrayBuffer(), new ArrayBuffer())
        path.addOne(inBuilding)
      }
    }
    return path
  }

  /**
   * Sums the per-node weights into one summary and collects map segments, returning (segments,
   * total, indoor, outdoor, average, max, min congestion) and printing the figures. Nodes that are
   * null or lack a state or weight are skipped. A null list gives zeros everywhere, with min
   * forced to 0.
   */
  def getDetailsForPath(pathInfo:java.util.ArrayList[Node]): (java.util.ArrayList[PairOfPoints], Double, Double, Double, Double, Double, Double) = {
    var indoors = 0.0
    var outdoors = 0.0
    var congestion = 0.0
    var min = Double.MaxValue
    var max = 0.0

    var list = new java.util.ArrayList[PairOfPoints]();
    var count = 0.0
    if(pathInfo!=null){
      pathInfo.forEach(node=> {
        if (node != null && node.state != null && node.state.w != null) {
          indoors += node.state.w.in_time
          outdoors += node.state.w.out_time
          // With nodes of in_time 4 and avg 0.2, in_time 0 and avg 0.9, and in_time 6 and avg 0.4,
          // congestion sums to 0.6 over a count of 2, so the average is 0.3 and the middle node
          // adds nothing.
          if(node.state.w.in_time>0) congestion += node.state.w.congestion.avg
          // min skips nodes with no indoor time, but max takes every node's max, including purely
          // outdoor ones.
          if(min > node.state.w.congestion.min && node.state.w.in_time!=0)
            min = node.state.w.congestion.min
          if(max < node.state.w.congestion.max)
            max = node.state.w.congestion.max

          // The congestion sum and the count both take only the nodes with indoor time, so the
          // average is over the buildings walked through.
          if(node.state.w.in_time>0)
            count += 1

          // Each node adds a segment from its state's s vertex to its in vertex, and a transition
          // node adds a second one from in to out, so a crossing draws as two consecutive pairs.
          var point1 = new Point(node.state.s._lat,node.state.s._lon)
          var point2 = new Point(node.state.in._lat,node.state.in._lon)

          list.add(PairOfPoints(point1,point2))

          if(node.state.out != null){
            var point3 = new Point(node.state.out._lat,node.state.out._lon)
            list.add(PairOfPoints(point2,point3))
          }
        }
      })
    }
    // Without any indoor time, min would stay at Double.MaxValue, so it is reported as 0.
    if(indoors==0)
      min = 0
    println("Indoor time = \t" + indoors)
    println("Outdoor time = \t" + outdoors)
    println("Total time = \t" + (indoors + outdoors))
    // The count guard keeps an all-outdoor path at 0 instead of the NaN that 0/0 would give.
    var avgToReturn = if (count == 0) 0.0 else congestion / count
    println("AVG Congestion = \t" + avgToReturn)
    println("Max Congestion = \t" + max)
    println("Min Congestion = \t" + min)

    (list, indoors + outdoors, indoors, outdoors, avgToReturn, max, min)
  }

  /**
   * Distance-only path with congestion 0, cached under source key, destination key, alpha and the
   * accessibility flag joined by commas, such as a,b,0.5,false. A hit returns the stored PathInfo;
   * otherwise an OutdoorGraph is built from alpha and the straight-line source-to-destination
   * distance, then searched, and the result is stored and PathCache.write is called.
   */
  def getPathV1(source: CAPRIOIndoorVertex,
                destination: CAPRIOIndoorVertex,
                alpha: Double, checkAccesibility: Boolean = false): PathInfo = {

    if (PathCache.paths.containsKey(source.key + "," + destination.key + "," + alpha + "," + checkAccesibility)) {
      return PathCache.paths.get(source.key + "," + destination.key + "," + alpha + "," + checkAccesibility)
    }

    val graph = new OutdoorGraph[CAPRIOIndoorVertex, CAPRIOOutdoorVertex[CAPRIOIndoorVertex]](alpha, source.distance(destination._lat, destination._lon))
    val outdoorVertices = fileProvider.getOutdoorVertices

    outdoorVertices.foreach(outdoorVertex => {
      val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
      val indoorVertices = fileProvider.getIndoorVertices(outdoorVertex).get

      indoorVertices.foreach(indoorVertex => {
        indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex,
          fileProvider.getIndoorVertexCoordinates(indoorVertex).get,
          !checkAccesibility || fileProvider.getAccessibility(indoorVertex)))
      })
      graph.addVertex(CAPRIOOutdoorVertex(outdoorVertex, indoorGraph))
    })

    val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
    from_inner.addVertex(source)
    val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
    to_inner.addVertex(destination)
    var from = CAPRIOOutdoorVertex("Start#", from_inner)
    var to = CAPRIOOutdoorVertex("End#", to_inner)
    graph.addVertex(from)
    graph.addVertex(to)

    val path = new java.util.ArrayList[PairOfPoints]()
    // shortest_path.get throws when the graph has no path, so nothing is cached in that case.
    val shortest_path = graph.shortestPath(from, to)
    var inner_distance = 0.0
    var distance = 0.0
    var previous_node = "Start"

    shortest_path.get.edges.foreach(edge => {
      // Edge labels carry no direction, so the pair is reversed by default and taken as (first,
      // second) only when the first vertex id contains the previous building's prefix;
      // previous_node starts as Start for the first edge.
      val undirectional_label = edge.label.asInstanceOf[(Option[CAPRIOIndoorVertex], Option[CAPRIOIndoorVertex])]
      var label: (Option[CAPRIOIndoorVertex], Option[CAPRIOIndoorVertex], Double) = (undirectional_label._2, undirectional_label._1, edge.toOuter.weight)
      if (undirectional_label._1.get._id.contains(previous_node)) {
        label = (undirectional_label._1, undirectional_label._2, label._3)
      }

      // The first edge leaves Start and the last enters End, and both are drawn straight. Every
      // edge in between is an outdoor hop routed through the Google cache, in metres like the rest.
      if (!previous_node.contains("Start") && !label._2.get._id.contains("End")) {
        //outer edges
        val google_path = GmapsCache.getGooglePath(label._1.get,
          label._2.get
        )

        path.addAll(google_path.path)
        distance += google_path.totalDist
      } else {
        //inner edges
        val f = new Point(label._1.get._lat, label._1.get._lon)
        val t = new Point(label._2.get._lat, label._2.get._lon)
        path.add(new PairOfPoints(f, t))
        // Start and End hops add their straight-line distance to inner_distance and Google hops
        // add totalDist to distance; the PathInfo below gives their sum first, then inner, then
        // outer.
        inner_distance += label._1.get.distance(label._2.get._lat, label._2.get._lon)

      }
      // The part of the reached vertex's id before '#' becomes previous_node for orienting the
      // next edge; an id with no '#' makes substring(0, -1) throw.
      previous_node = label._2.get._id.substring(0, label._2.get._id.indexOf('#'))
    })

    val pathInfo = PathInfo(path, distance + inner_distance, inner_distance, distance, 0)
    PathCache.paths.put(source.key + "," + destination.key + "," + alpha + "," + checkAccesibility, pathInfo)
    PathCache.write

    pathInfo
  }

  /**
   * Returns the provider's id-to-coordinates map for all indoor vertices, as the provider gives
   * it.
   */
  def getBuildings = {
    fileProvider.getAllIndoorVertexCoordinates()
  }

  /**
   * Pairs each indoor vertex's coordinates with its accessibility flag, keyed by vertex id, in a
   * new mutable map.
   */
  def getExits = {
    val exit_with_accessibility = new mutable.HashMap[String, (Array[Double], Boolean)]
    fileProvider.getAllIndoorVertexCoordinates (). foreach (entry => exit_with_accessibility.put(entry._1, (
      entry._2, fileProvider.getAccessibility(entry._1)
    )))
    exit_with_accessibility
  }

  /**
   * Graph for display: the OutdoorGraph is built once per source, destination, alpha and flag key
   * and kept in GraphCache, so later calls with the same key reuse it. Its vertices are made
   * without an accessibility argument, missing indoor vertices give empty indoor graphs, and the
   * endpoints are named Start and End without the '#' used by the searches.
   */
  def getElements(source: CAPRIOIndoorVertex,
                  destination: CAPRIOIndoorVertex,
                  alpha: Double, checkAccesibility: Boolean = false): Elements = {

    var elements_graph = GraphCache.graphs.get(source.key + "," + destination.key + "," + alpha + "," + checkAccesibility)

    if(elements_graph == null) {
      elements_graph = new OutdoorGraph[CAPRIOIndoorVertex, CAPRIOOutdoorVertex[CAPRIOIndoorVertex]](alpha, source.distance(destination._lat, destination._lon))
      val outdoorVertices = fileProvider.getOutdoorVertices

      outdoorVertices.foreach(outdoorVertex => {
        val indoorGraph = new IndoorGraph[CAPRIOIndoorVertex]
        val indoorVertices = fileProvider.getIndoorVertices(outdoorVertex).getOrElse(new mutable.HashSet[String]())

        indoorVertices.foreach(indoorVertex => {
          indoorGraph.addVertex(CAPRIOIndoorVertex(indoorVertex, fileProvider.getIndoorVertexCoordinates(indoorVertex).get))
        })
        elements_graph.addVertex(CAPRIOOutdoorVertex(outdoorVertex, indoorGraph))
      })

      val from_inner = new IndoorGraph[CAPRIOIndoorVertex]
      from_inner.addVertex(source)
      val to_inner = new IndoorGraph[CAPRIOIndoorVertex]
      to_inner.addVertex(destination)
      var from = CAPRIOOutdoorVertex("Start", from_inner)
      var to = CAPRIOOutdoorVertex("End", to_inner)
      elements_graph.addVertex(from)
      elements_graph.addVertex(to)
      GraphCache.graphs.put(source.key + "," + destination.key + "," + alpha + "," + checkAccesibility, elements_graph)
    }

    val elements = new Elements()
    // Each graph node gives a DataNode with its id in both fields, and each edge gives a DataEdge
    // with the edge text, label text, weight and the two end ids.
    elements_graph.g.nodes.toOuter.foreach(node => {
      elements.nodes.addOne(DataNode(node._id, node._id))
    })
    elements_graph.g.edges.toOuter.foreach(edge => {
      elements.edges.addOne(DataEdge(edge.toString(), edge.label.toString(),
        edge.weight, edge._1._id, edge._2._id))
    })
    elements
  }

  /**
   * Passes the density to PittCongestionDB and returns its Boolean result.
   */
  def setCongestionDensity(density: Int): Boolean = {
    PittCongestionDB.setDensity(density)
  }

  /**
   * Replaces straight outdoor segments of a PathInfo with routed Mapbox geometry, in place. Even
   * positions are routed and odd positions copied as inner segments: for three pairs, 0 and 2 are
   * routed and 1 is kept. A hop Mapbox cannot route is dropped. If nothing is left, the path stays
   * unchanged and false is returned; otherwise it is replaced and true is returned.
   */
  def beautifyPath(pathInfo: PathInfo): Boolean = {
    val path = pathInfo.getPath
    val beautified_path = new java.util.ArrayList[PairOfPoints]()

    for (i <- 0 until path.size) {
      if(i % 2 == 1) {
        beautified_path.add(path.get(i)) // inner path
      } else {
        val source_point = path.get(i).from
        val destination_point = path.get(i).to
        // Temporary vertices named from# and to# carry only the segment's end coordinates into the
        // cache lookup.
        val source = new CAPRIOIndoorVertex("from#", Array(source_point.lat, source_point.lon))
        val destination = new CAPRIOIndoorVertex("to#",Array(destination_point.lat, destination_point.lon))
        val temp_path = MapboxCache.getMapboxPath(source, destination)

        if (temp_path != null) {
          beautified_path.addAll(temp_path.getPath)
        }
      }
    }

    if (beautified_path.isEmpty) {
      return false
    }

    pathInfo.path = beautified_path

    true
  }
}
