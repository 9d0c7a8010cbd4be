/*
 * Plans routes between buildings, each modelled as an outdoor vertex with an indoor graph of
 * doors, by searching over (outdoor leg, entrance door, exit door) steps. find_path runs one
 * search whose scores, heuristic and weights are picked by an algorithm name, and
 * find_multiple_paths gathers up to k routes by removing edges of the last accepted route and
 * re-searching with kastrostar until a candidate is dissimilar enough. Each step is costed by
 * weight, which times outdoor legs from distance and indoor legs from distance plus predicted
 * congestion. Searches write gScore, hScore, fScore, state, i and cameFrom onto Node objects, and
 * path and visualizePath read the route back through cameFrom.
 */
package edu.pitt.cs.db.core

import java.awt.Color
import java.util
import java.util.Collections

import edu.pitt.cs.db.cache.MapboxCache
import edu.pitt.cs.db.core.data._
import edu.pitt.cs.db.providers.WebProvider
import nordavan.{MapWindow, POI, Point, Segment}

import scala.collection.mutable
import scala.util.control.Breaks
import scala.util.Random

/**
 * Holds no per-search state apart from the shared Breaks instance and the three limit defaults
 * below.
 */
object CAPRIOCoreAlgorithm {
  /**
   * Each break() call jumps to the end of the nearest enclosing breakable block of this instance,
   * so inside the search loops it skips to the next dequeue or the next heap edge.
   */
  val mybreaks = new Breaks

  /**
   * getVelocity returns this for every leg, so every distance is turned into time by dividing by
   * 1.4.
   */
  val constVelocity = 1.4
  /**
   * These limits are read as default arguments, which are evaluated on every call, so changing
   * them affects later searches that do not pass limits.
   */
  var limitOutTime = Double.MaxValue // s
  var limitTotalTime = Double.MaxValue // s
  var limitCongestion = Double.MaxValue // avg person / m2

  /**
   * Follows cameFrom links back from the goal until a node with no predecessor, then reverses the
   * list so it runs from start to goal.
   */
  def path(goalNode: Node): util.ArrayList[Node] = {
    val pathList = new util.ArrayList[Node]()
    var destination: Node = goalNode
    while (destination != null) {
      pathList.add(destination)
      destination = destination.cameFrom
    }
    Collections.reverse(pathList)
    pathList
  }

  /**
   * Walks backward from the goal and, for each node, plots its exit, entrance and origin vertices
   * in that order, linking consecutive points with green lines and the entrance-to-origin outdoor
   * leg with red; a missing vertex keeps the previous point.
   */
  def visualizePath(goalNode: Node): Unit = {
    val window_actual = new MapWindow
    var cur: Point = null
    var prec: Point = null
    val pathList = new util.ArrayList[Node]()
    var destination: Node = goalNode
    while (destination != null) {
      pathList.add(destination)

      // Visualize nodes
      if (destination.state.out != null) {
        cur = Point(destination.state.out._lat, destination.state.out._lon)
        window_actual.addPOI(POI(cur, Color.BLUE, destination.state.out._id, 0))
      }
      // Visualize edge
      if (prec != null) {
        window_actual.addSegment(Segment(prec, cur, Color.GREEN))
      }

      prec = cur

      // Visualize nodes
      if (destination.state.in != null) {
        cur = Point(destination.state.in._lat, destination.state.in._lon)
        window_actual.addPOI(POI(cur, Color.BLUE, destination.state.in._id, 0))
      }
      // Visualize edge
      if (prec != null) {
        window_actual.addSegment(Segment(prec, cur, Color.GREEN))
      }

      prec = cur

      // Visualize nodes
      if (destination.state.s != null) {
        cur = Point(destination.state.s._lat, destination.state.s._lon)
        window_actual.addPOI(POI(cur, Color.BLUE, destination.state.s._id, 0))
      }
      // Visualize edge
      if (prec != null) {
        window_actual.addSegment(Segment(prec, cur, Color.RED))
      }
      prec = cur
      destination = destination.cameFrom
    }
    window_actual.setVisible(true)
  }

  def visualizeMultiplePaths(): Unit = {

  }

  /**
   * Plots every door of every building, plus a grid of reference points sized to the largest
   * coordinate.
   */
  def visualizeGraph(outdoorVertices: Set[Node]): Unit = {
    val window_actual = new MapWindow
    var bounds = 1
    outdoorVertices.foreach(building => {
      // Draws a random 24-bit value, so each building gets its own colour.
      val color = Color.decode("0x" + Random.between(0, 16777216).toHexString)
      building.getIndoorNodes.foreach(door => {
        val max = if (door._lat > door._lon) door._lat else door._lon
        if (max > bounds) bounds = Math.floor(max).toInt
        val cur = Point(door._lat, door._lon)
        // Splitting on runs of letters and '#' leaves the numeric parts, for example "B12#E3"
        // gives "", "12", "3" and the label "B12,E3"; ids with fewer parts are drawn red under
        // their raw id.
        val id = door.id.split("[a-zA-Z#]+")
        if (id.size > 2) window_actual.addPOI(POI(cur, color, "B" + id(1) + ",E" + id.last, 0))
        else window_actual.addPOI(POI(cur, Color.RED, door._id, 0))

      })
    })
    // With a door at (3.7, 2.1), bounds becomes 3 and the grid covers 1..3 on both axes, skipping
    // (1,1) and (3,3).
    for (x <- 1 to bounds) {
      for (y <- 1 to bounds) {
        val cur = Point(x.toDouble, y.toDouble)
        if ((x != 1 || y != 1) && (x != bounds || y != bounds))
          window_actual.addPOI(POI(cur, Color.DARK_GRAY, s"($x,$y)", 0))
      }
    }
    window_actual.setVisible(true)
  }

  /**
   * Best-first search whose algorithm string ("astro", "astroG", "astroP", "dijkstra",
   * "dijkstraC", "greedy") selects the score, heuristic and weight helpers; any other name fails
   * with a MatchError in those helpers. It returns the start-to-goal node list, or null when
   * either end is null or the open queue runs dry.
   */
  def find_path(algorithm: String, startNode: Node, goalNode: Node, outdoorVertices: Set[Node], visualization: Boolean,
                out_time: Double = limitOutTime, congestion: Double = limitCongestion, total_time: Double = limitTotalTime,
                start_time: Long = 0, webProvider: WebProvider = null): util.ArrayList[Node] = {
    /**
     * TODO: Check why sometimes the algorithm doesn't take a path that is not considered outdoor
     */

    val closed = mutable.ListBuffer.empty[Node]
    var open = mutable.PriorityQueue[Node]()

    closed.clear()
    open.clear()

    if (startNode == null || goalNode == null)
      return null

    // The start node has no state, so its own score is only the heuristic for the chosen
    // algorithm.
    startNode.gScore = 0
    startNode.hScore = algorithm_specific_hScore(algorithm, startNode, goalNode)
    startNode.fScore = startNode.gScore + startNode.hScore

    open.enqueue(startNode)

    var vertices_dequeued = 0.0
    var outdoor_vertices_explored = 0.0
    var indoor_entrance_vertices_explored = 0.0
    var indoor_exit_vertices_explored = 0.0
    while (open.nonEmpty) {
      mybreaks.breakable {
        val current = open.dequeue()
        // Greedy keeps only the children of the node just taken, so it never backtracks.
        if (algorithm == "greedy") open.clear()
        if (current == goalNode) {
          println(s"Vertices Explored\n" +
            s"\tvertices_dequeued = $vertices_dequeued\n" +
            s"\toutdoor_vertices_explored = $outdoor_vertices_explored\n" +
            s"\tindoor_entrance_vertices_explored = $indoor_entrance_vertices_explored\n" +
            s"\tindoor_exit_vertices_explored = $indoor_exit_vertices_explored\n")
          if (visualization) visualizePath(current)
          return path(current)
        }
        vertices_dequeued += 1

        // A building counts as closed only for the same vertex i it was reached at, so one
        // building can be expanded again when entered through another door.
        var closedIndoor = closed.find(x => x == current && x.i == current.i).orNull
        if (closedIndoor != null && closedIndoor.i == current.i) mybreaks.break()
        closed += current

        // Every other outdoor vertex is a candidate neighbour, so each expansion tries every
        // building and every entrance/exit pair in it.
        outdoorVertices.foreach(neighborOutdoor => {
          closedIndoor = closed.find(x => x == neighborOutdoor && x.i == neighborOutdoor.i).orNull
          if (closedIndoor == null || closedIndoor.i != neighborOutdoor.i)
            if (neighborOutdoor.id != current.id) {
              outdoor_vertices_explored += 1
              var state: State = null
              neighborOutdoor.o._indoorGraph.g.nodes.toOuter.foreach(in => {
                indoor_entrance_vertices_explored += 1
                // w1 is the outdoor leg from the current vertex to this entrance door.
                val w1 = algorithm_specific_w1(algorithm, current, in, start_time, webProvider)
                state = State(current.i, in, null, w1)
                // A building with a single door has no indoor exit to traverse to
                if (neighborOutdoor.o._indoorGraph.g.nodes.size <= 1) {
                  // With a single door the step stops at the entrance, and state.out stays null.
                  open = try_new_path(algorithm, state, out_time, congestion, total_time, current, neighborOutdoor, goalNode, open)
                }
                else {
                  neighborOutdoor.o._indoorGraph.g.nodes.toOuter.foreach(out => {
                    if (in != out) {
                      indoor_exit_vertices_explored += 1
                      // Only astroG calls add on the indoor graph for both doors before they are
                      // costed.
                      if (algorithm == "astroG") {
                        neighborOutdoor.o._indoorGraph.g.add(in)
                        neighborOutdoor.o._indoorGraph.g.add(out)
                      }
                      val w2 = algorithm_specific_w2(algorithm, current, in, out, start_time, w1, webProvider)
                      // The combined weight covers the outdoor leg and the indoor crossing, and it
                      // is what try_new_path checks against the limits.
                      val w = w1.add(w2)
                      state = State(current.i, in, out, w)
                      open = try_new_path(algorithm, state, out_time, congestion, total_time, current, neighborOutdoor, goalNode, open)
                    }
                  })
                }
              })
            }
        })
      }
    }
    // Reached only when the queue empties without dequeuing the goal.
    null
  }

  /**
   * Collects up to k routes: the astro best route first, then routes found by banning edges one at
   * a time. A route is only accepted when similarity says it is dissimilar enough from every
   * accepted route for theta.
   */
  def find_multiple_paths(fromNode: Node, toNode: Node, outdoorNodes: mutable.ListBuffer[Node], visualization: Boolean,
                out_time: Double = limitOutTime, congestion: Double = limitCongestion, total_time: Double =
                limitTotalTime, k: Int, theta: Double, webProvider: WebProvider = null): util.ArrayList[util.ArrayList[Node]] = {
    val resPaths = new util.ArrayList[util.ArrayList[Node]]()
    // Find the best path, can use any algorithm
    val bestPath = find_path("astro", fromNode, toNode, outdoorNodes.toSet, visualization, out_time, congestion, total_time, webProvider = webProvider)
    // Without a best route the result is empty, not null.
    if (bestPath == null) return resPaths
    resPaths.add(bestPath)
    // candidate heap
    val heap = mutable.PriorityQueue[Edge]()
    // Initialize heap with bestPath's edges
    bestPath.forEach(edge => {
      if (edge.cameFrom != null) {
        //TODO: Check what the weight of the edge is
        heap.enqueue(Edge(edge.state.s, edge.state.in, edge.state.w.out_time))
      }
      if (edge.state!=null && edge.state.out != null) heap.enqueue(Edge(edge.state.in, edge.state.out, edge.state.w.in_time))
    })

    // doNotErase keeps edges whose removal left no route at all; removed grows across iterations
    // and is never cleared, so later searches keep every earlier ban.
    val doNotErase = mutable.Set[Edge]()
    val removed = mutable.Set[Edge]()
    while (resPaths.size() < k && heap.nonEmpty) {
      var pc = resPaths.get(resPaths.size() - 1)
      // The last accepted path is itself in resPaths and so is fully similar, which forces at
      // least one edge removal before a new candidate can pass.
      // A null pc (no path without the removed edges) is no candidate, so removal goes on.
      while (heap.nonEmpty && (pc == null || !similarity(pc, resPaths, theta))) {
        val current_edge = heap.dequeue()
        mybreaks.breakable {
          // An edge protected in either direction is skipped, and the break only leaves this
          // breakable block, so the loop moves on to the next edge.
          if (!doNotErase.contains(current_edge) && !doNotErase.contains(current_edge.swap)) {
            removed += current_edge
            pc = kastrostar(fromNode, toNode, outdoorNodes.toSet, visualization, out_time, congestion, total_time, removed, webProvider)
            // Removing this edge cut goal from start, so it is restored and protected from later
            // removal.
            if (pc == null) {
              removed -= current_edge
              doNotErase += current_edge
            }
          }
          else mybreaks.break()
        }
      }
      // A heap that empties without a passing candidate ends the outer loop as well, so fewer than
      // k routes may come back.
      if (pc != null && similarity(pc, resPaths, theta)) {
        resPaths.add(pc) // need to clear the heap and add the new path to it
        // The heap is refilled only with the new route's edges, so the next removals come from
        // that route.
        heap.clear()
        pc.forEach(edge => {
          if (edge.cameFrom != null)
            heap.enqueue(Edge(edge.state.s, edge.state.in, edge.state.w.out_time))
          if (edge.state != null && edge.state.out != null) heap.enqueue(Edge(edge.state.in, edge.state.out, edge.state.w.in_time))
        })
      }
    }
    resPaths
  }

  /**
   * A* with astro weights and the caller's web provider, ignoring any edge in removed in either direction.
   */
  private def kastrostar(startNode: Node, goalNode: Node, outdoorVertices: Set[Node], visualization: Boolean,
             out_time: Double = limitOutTime, congestion: Double = limitCongestion, total_time: Double = limitTotalTime,
             removed: mutable.Set[Edge], webProvider: WebProvider = null): util.ArrayList[Node] = {

    /**
     * TODO: Check why sometimes the algorithm doesn't take a path that is not considered outdoor
     */

    val closed = mutable.ListBuffer.empty[Node]
    // Same expansion as find_path under "astro", except that entrance and exit doors joined by a
    // removed edge to the vertex before them are dropped.
    var open = mutable.PriorityQueue[Node]()

    closed.clear()
    open.clear()

    if (startNode == null || goalNode == null)
      return null

    startNode.gScore = 0
    // Only fScore is set here; the hScore of the start node is left as it was.
    startNode.fScore = startNode.heuristic(startNode.i, goalNode.o)

    open.enqueue(startNode)

    while (open.nonEmpty) {
      mybreaks.breakable {
        val current = open.dequeue()
        if (current == goalNode) {
          if (visualization) visualizePath(current)
          return path(current)
        }

        var closedIndoor = closed.find(x => x == current && x.i == current.i).orNull
        if (closedIndoor != null && closedIndoor.i == current.i) mybreaks.break()
        closed += current

        outdoorVertices.foreach(neighborOutdoor => {
          closedIndoor = closed.find(x => x == neighborOutdoor && x.i == neighborOutdoor.i).orNull
          if (closedIndoor == null || closedIndoor.i != neighborOutdoor.i)
            if (neighborOutdoor.id != current.id) {
              var state: State = null
              var inners = neighborOutdoor.o._indoorGraph.g.nodes.toOuter

              // Do not consider removed edges
              removed.foreach(edge => {
                //TODO: check if needs to be bidirectional
                if (current.i == edge.in && inners.contains(edge.out)) inners = inners - edge.out
                // Both endpoint orders are checked, so a removed edge blocks travel in either
                // direction.
                if (current.i == edge.out && inners.contains(edge.in)) inners = inners - edge.in
              })

              inners.foreach(in => {
                val w1 = weight(current.i, in, indoors = false, webProvider = webProvider)
                state = State(current.i, in, null, w1)
                // contained marks an entrance reached by a removed edge; for a single-door
                // building it sends the step to the else branch, where the one door cannot pair
                // with itself, so nothing is queued.
                var contained = false
                // Do not consider removed edges
                val nodes = neighborOutdoor.o._indoorGraph.g.nodes
                removed.foreach(edge => {
                  if (current.i == edge.in) if (in == edge.out) contained = true
                  if (current.i == edge.out) if (in == edge.in) contained = true
                })
                if (nodes.size <= 1 && !contained) {
                  open = try_new_path("astro", state, out_time, congestion, total_time, current, neighborOutdoor, goalNode, open)
                }
                else {
                  var outers = nodes.toOuter

                  // Do not consider removed edges
                  removed.foreach(edge => {
                    //TODO: check if needs to be bidirectional
                    if (in == edge.in && outers.contains(edge.out)) outers = outers - edge.out
                    if (in == edge.out && outers.contains(edge.in)) outers = outers - edge.in
                  })

                  outers.foreach(out => {
                    if (in != out) {
                      // startTime is left at its default 0 here, unlike the find_path weights.
                      val w2 = weight(in, out, time_until_now = current.gScore + w1.total_time, webProvider = webProvider)
                      val w = w1.add(w2)
                      state = State(current.i, in, out, w)
                      open = try_new_path("astro", state, out_time, congestion, total_time, current, neighborOutdoor, goalNode, open)
                    }
                  })
                }
              })
            }
        })
      }
    }
    // Null means no route avoids the removed edges, which find_multiple_paths reacts to by
    // restoring that edge.
    null
  }

  /**
   * Builds the same outdoor and indoor edge list that find_multiple_paths feeds into its heap, in
   * path order.
   */
  def getEdgesFromPath(pc: util.ArrayList[Node]): util.ArrayList[Edge] = {
    val edges = new util.ArrayList[Edge](pc.size() * 2 - 1)
    pc.forEach(node => {
      if (node.cameFrom != null) {
        //TODO: Check what the weight of the edge is
        edges.add(Edge(node.state.s, node.state.in, node.state.w.out_time))
      }
      if (node.state != null && node.state.out != null) edges.add(Edge(node.state.in, node.state.out, node.state.w.in_time))
    })
    edges
  }

  /**
   * Returns true when pc is dissimilar enough: for every accepted path, the time pc shares with it
   * divided by pc's total edge time must not exceed theta. For example, a 100 s route sharing 30 s
   * with one path passes at theta 0.5 but fails at 0.25.
   */
  def similarity(pc: util.ArrayList[Node], resPaths: util.ArrayList[util.ArrayList[Node]], theta: Double): Boolean = {
    var total_path = 0.0
    val pc_edges = getEdgesFromPath(pc)
    pc_edges.forEach(edge => {
      total_path += edge.time
    })
    var result = true
    resPaths.forEach(path => {
      var similar_path = 0.0
      val resEdges = getEdgesFromPath(path)
      resEdges.forEach(edge => {
        // Edges count as shared through Edge equality, so an edge taken in the opposite direction
        // counts only if that equality treats it as the same edge.
        if (pc_edges.contains(edge)) {
          similar_path += edge.time
        }
      })
      if (similar_path / total_path > theta) result = false
    })
    result
  }

  /**
   * Costs one leg as a Weight: outdoor legs (indoors = false) get zero congestion and a
   * distance-based time, while indoor legs also add a congestion penalty.
   */
  def weight(src: CAPRIOIndoorVertex, dest: CAPRIOIndoorVertex, indoors: Boolean = true,
             time_until_now: Double = 0.0, startTime: Long = 0, webProvider: WebProvider): Weight = {
    // Indoor congestion is looked up for the moment the walker reaches this leg, given by
    // time_until_now after startTime.
    var congestion: Congestion = if (!indoors) Congestion(0, 0, 0, 0) else getPredictedCongestion(src, dest, time_until_now, startTime, webProvider)
    val indoor: Double = if (indoors) src.distance(dest) / getVelocity(true) else 0.0
    val outdoor: Double = if (!indoors)
      // Vertices whose id contains "GenBuilding" use plain distance; all others use the cached
      // Mapbox distance.
      if (src.id.contains("GenBuilding")) src.distance(dest) / getVelocity(true)
      else MapboxCache.getMapboxDistance(src, dest) / getVelocity(true)
    else 0.0

    if (congestion == null) {
      congestion = Congestion(0, 0, 0, 0)
    }
    // Congestion scales only the indoor part: 14 m indoors is 10 s at 1.4, and an average of 0.5
    // makes it 10 + 5 = 15 s.
    val time = outdoor + indoor + (indoor * congestion.avg)
    Weight(congestion, outdoor, indoor, time)
  }

  /**
   * Alternate costing with fixed indoor costs by door id and raw distance outdoors, used by
   * "astroP"; it has no congestion or velocity.
   */
  private def paper_weight(in: CAPRIOIndoorVertex, out: CAPRIOIndoorVertex, indoors: Boolean = true,
                           time_until_now: Double = 0.0): Weight = {
    val congestion = Congestion(0, 0, 0, 0)
    val indoor: Double = if (indoors)
      // The pair d1→d2 costs 3 and d3→d4 costs 2; any other pair costs 1000, which effectively
      // rules it out.
      if (in.id.contains("d1") && out.id.contains("d2")) 3
      else if (in.id.contains("d3") && out.id.contains("d4")) 2
      else 1000
    else 0.0
    val outdoor: Double = if (!indoors)
      in.distance(out)
    else 0.0
    val time = outdoor + indoor
    Weight(congestion, outdoor, indoor, time)
  }

  private def getPredictedCongestion(in: CAPRIOIndoorVertex, out: CAPRIOIndoorVertex, time_until_now: Double, startTime: Long, webProvider: WebProvider): Congestion = {
    // Converts elapsed seconds, after startTime minutes, to a minute-of-day index in 0..1439. For
    // example, 600 s from startTime 0 gives 10 + 695 = 705.
    var until_now = (time_until_now / 60 + startTime + 695) % 1440
    // The building name is the text before the first '#'; an id with no '#' keeps the hashed
    // default map below.
    val buildingName = in.id.split("#")

    // Picks one of the first nine Pitt maps by the id's hash, as the fallback when there is no
    // building name.
    var map = PittCongestionDB.map.values.toSeq(Math.abs(in.id.hashCode % 9))
    if (buildingName.size > 1) {
      var temp = PittCongestionDB.map.get(buildingName(0).trim)
      if (temp.isDefined) map = temp.get
      else {
        // A UCY building uses offset 700 instead of 695 when the minute index is computed.
        temp = UcyCongestionDB.map.get(buildingName(0).trim)
        if (temp.isDefined) {
          until_now = (time_until_now / 60 + startTime + 700) % 1440
          map = temp.get
        }
        else {
          // Only the web graph has a web provider; the file-provider paths go on to Gen.
          temp = Option(webProvider).flatMap(_.getCongestion().get(buildingName(0).trim))
          if (temp.isDefined) map = temp.get
          else {
            temp = GenCongestionDB.map.get(buildingName(0).trim)
            // Gen is the last source, and Option.get throws NoSuchElementException if the building
            // is found in none of them.
            map = temp.get
          }
        }
      }
    }
    // get the weight for this specific interval
    map.get(until_now.toInt)
  }

  /**
   * The accessibility argument does not change the result.
   */
  def getVelocity(accessibility: Boolean): Double = {
    // distance/time
    constVelocity
  }

  /**
   * Called with the path's real elapsed time, not the algorithm's gScore, because that score is
   * congestion for dijkstraC and 0 for greedy.
   */
  private def checkConstraints(weight: Weight, gScore: Double, total_time: Double = Double.MaxValue,
                       congestion: Double = Double.MaxValue, out_time: Double = Double.MaxValue): Boolean = {
    // Checks the path's time so far (gScore) against the total limit and this step's weight against
    // the others, failing on the first one exceeded. MaxValue means no limit.
    if (gScore > total_time) false
    else if (weight.congestion.max > congestion) false
    else if (weight.out_time > out_time) false
    else true
  }

  private def algorithm_specific_gScore(algorithm: String, curr: Node, state: State): Double = {
    algorithm match {
      case "astro" => curr.gScore + state.w.total_time
      case "astroG" => curr.gScore + state.w.total_time
      case "astroP" => curr.gScore + state.w.total_time
      case "dijkstra" => curr.gScore + state.w.total_time
      // dijkstraC ranks paths by summed average congestion instead of time.
      case "dijkstraC" => curr.gScore + state.w.congestion.avg
      case "greedy" => 0
    }
  }

  /**
   * Both Dijkstra variants use a zero heuristic; every other name estimates from the node's
   * current vertex to the goal's outdoor location.
   */
  private def algorithm_specific_hScore(algorithm: String, curr: Node, goal: Node): Double = {
    algorithm match {
      case "astro" => curr.heuristic(curr.i, goal.o)
      case "astroG" => curr.heuristic(curr.i, goal.o)
      case "astroP" => curr.heuristic(curr.i, goal.o)
      case "dijkstra" => 0
      case "dijkstraC" => 0
      case "greedy" => curr.heuristic(curr.i, goal.o)
    }
  }

  private def algorithm_specific_w1(algorithm: String, current: Node, in: CAPRIOIndoorVertex, start_time: Long, webProvider: WebProvider): Weight = {
    algorithm match {
      case "astro" => weight(current.i, in, indoors = false, startTime = start_time, webProvider = webProvider)
      case "astroG" => weight(current.i, in, indoors = false, startTime = start_time, webProvider = webProvider)
      // astroP alone swaps in paper_weight.
      case "astroP" => paper_weight(current.i, in, indoors = false)
      case "dijkstra" => weight(current.i, in, indoors = false, startTime = start_time, webProvider = webProvider)
      case "dijkstraC" => weight(current.i, in, indoors = false, startTime = start_time, webProvider = webProvider)
      case "greedy" => weight(current.i, in, indoors = false, startTime = start_time, webProvider = webProvider)
    }
  }

  private def algorithm_specific_w2(algorithm: String, current: Node, in: CAPRIOIndoorVertex, out: CAPRIOIndoorVertex,
            start_time: Long, w1: Weight, webProvider: WebProvider): Weight = {
    algorithm match {
      case "astro" => weight(in, out, time_until_now = current.gScore + w1.total_time, startTime = start_time, webProvider = webProvider)
      case "astroG" => weight(in, out, time_until_now = current.gScore + w1.total_time, startTime = start_time, webProvider = webProvider)
      case "astroP" => paper_weight(in, out, time_until_now = current.gScore + w1.total_time)
      case "dijkstra" => weight(in, out, time_until_now = current.gScore + w1.total_time, startTime = start_time, webProvider = webProvider)
      // dijkstraC takes elapsed time from getPathTotalTime because its gScore holds congestion,
      // not seconds.
      case "dijkstraC" => weight(in, out, time_until_now = current.getPathTotalTime + w1.total_time, startTime = start_time, webProvider = webProvider)
      case "greedy" => weight(in, out, time_until_now = current.gScore + w1.total_time, startTime = start_time, webProvider = webProvider)
    }
  }

  /**
   * Queues a copy of the neighbour for this step if it beats the neighbour's stored gScore and
   * meets the limits, then returns the queue callers must keep, since a replacement builds a new
   * queue.
   */
  private def try_new_path(algorithm: String, state: State, out_time: Double, congestion: Double, total_time: Double,
                   current: Node, neighborOutdoor: Node, goalNode: Node, open: mutable.PriorityQueue[Node]): mutable.PriorityQueue[Node] = {
    var returnOpen = open
    if (state != null) {
      val tentative_gScore = algorithm_specific_gScore(algorithm, current, state)
      if (tentative_gScore < neighborOutdoor.gScore
        && checkConstraints(state.w, current.getPathTotalTime + state.w.total_time, total_time, congestion, out_time)) {

        // A copy is queued, so the same building can sit in the queue several times with different
        // door pairs and predecessors.
        val toAdd = neighborOutdoor.copy()
        toAdd.state = state
        // The exit door becomes the vertex the next outdoor leg starts from. For a single-door
        // building state.out is null, and the next leg starts from the door it came in by.
        toAdd.i = if (state.out != null) state.out else state.in
        toAdd.gScore = tentative_gScore
        toAdd.hScore = algorithm_specific_hScore(algorithm, toAdd, goalNode)
        toAdd.fScore = toAdd.gScore + toAdd.hScore
        toAdd.cameFrom = current

        // Other algorithms keep one queue entry per building and door pair; greedy and astroG skip
        // this check and always add.
        if (algorithm != "greedy" && algorithm != "astroG") {
          if (open.exists(x => x.o == toAdd.o && x.state.in == toAdd.state.in && x.state.out == toAdd.state.out)) {
            // make sure to take the smallest gScore path
            if (open.exists(x => x.o == toAdd.o && x.state.in == toAdd.state.in && x.state.out == toAdd.state.out
              && x.gScore > toAdd.gScore)) {
              // partition keeps the entries that do not match, dropping the worse duplicate before
              // the better one is added.
              returnOpen = returnOpen.partition(x => x.o == toAdd.o && x.state.in == toAdd.state.in && x.state.out == toAdd.state.out)._2
              returnOpen.enqueue(toAdd)
            }
            // When a matching entry already has an equal or smaller gScore, the new step is
            // dropped.
            return returnOpen
          }
          returnOpen.enqueue(toAdd)
          return returnOpen
        }
        open.enqueue(toAdd)
      }
    }
    returnOpen
  }
}
