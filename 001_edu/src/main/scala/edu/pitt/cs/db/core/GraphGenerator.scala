package edu.pitt.cs.db.core

import edu.pitt.cs.db.models.{Building, Congestion, Entrance}

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.util.Random

/**
 * Builds a random campus in memory on the grid RandomGraphGenerator writes to disk: the cells of a
 * bounds x bounds square but the start (1,1) and the end (bounds, bounds), a building on a cell
 * numbered e standing at (e / bounds + 1, e % bounds + 1) with ids from 1.
 */
object GraphGenerator {

  def generateGraph(num_buildings: Int, coverage: Double, clustering: Double, high: Double, med: Double,
                    constant_congestion: Boolean): ArrayBuffer[Building] = {
    val bounds = Math.ceil(Math.sqrt(num_buildings / coverage)).toInt
    val free = mutable.LinkedHashSet.from(Random.shuffle((1 to bounds * bounds - 2).toList))
    val placed = mutable.LinkedHashMap[Int, ArrayBuffer[Int]]()

    def around(e: Int): Seq[Int] = {
      val (x, y) = (e / bounds, e % bounds)
      Seq((x - 1, y), (x + 1, y), (x, y - 1), (x, y + 1))
        .filter { case (i, j) => i >= 0 && j >= 0 && i < bounds && j < bounds }
        .map { case (i, j) => i * bounds + j }
    }

    // A clustered building takes a free cell next to one already placed; the others any free cell.
    while (placed.size < num_buildings && free.nonEmpty) {
      val next = placed.keys.toSeq.flatMap(b => around(b).filter(free.contains).map(_ -> b))
      if (next.nonEmpty && Random.nextDouble() < clustering) {
        val (cell, nextTo) = next(Random.nextInt(next.size))
        placed.put(cell, ArrayBuffer(nextTo))
        free -= cell
      } else {
        placed.put(free.head, ArrayBuffer())
        free -= free.head
      }
    }

    val graph = new ArrayBuffer[Building]()
    placed.zipWithIndex.foreach { case ((e, clustered_with), n) =>
      val (x, y) = (e / bounds, e % bounds)
      val doors = Random.between(3, 6)
      val partition = 360 / doors
      val entrances = ArrayBuffer.from((0 until doors).map { j =>
        val r = Random.between(0.1, 0.4)
        val theta = (j * partition + Random.between(0, partition)) * (Math.PI / 180)
        Entrance(j + 1, x + r * Math.cos(theta) + 1, y + r * Math.sin(theta) + 1, 1)
      })

      // The tiers follow the order of placement, as RandomGraphGenerator's follow its shuffled ids.
      val (tier, base) =
        if (constant_congestion) ("constant", 100.0)
        else if (n < num_buildings * high) ("high", 200.0)
        else if (n < num_buildings * (high + med)) ("medium", 125.0)
        else ("low", 75.0)
      val std = 20
      val drawn = Random.nextGaussian() * std + base
      val avg = if (constant_congestion) 100.0 else if (drawn <= 0) 75.0 else drawn
      val min = if (constant_congestion) 0.0 else Math.abs(avg - std * 2)
      val max = if (constant_congestion) 0.0 else avg + std * 2
      val congestion = ArrayBuffer.from((0 until 288).map(i => Congestion(i * 5, i * 5 + 5, min, max, avg, std)))

      val neighbors = ArrayBuffer.from(around(e).filter(placed.contains))
      graph.addOne(Building(e, x + 1, y + 1, entrances, tier, neighbors, clustered_with, congestion))
    }
    graph
  }
}
