package edu.pitt.cs.db.models

import play.api.libs.json.{Json, OWrites}

import scala.collection.mutable.ArrayBuffer

/**
 * A door of a building; accessible is 1 for a door a wheelchair can use, 0 otherwise.
 */
case class Entrance(id: Int, x: Double, y: Double, accessible: Int)

object Entrance {
  implicit val writes: OWrites[Entrance] = Json.writes[Entrance]
}

/**
 * Congestion over the minutes [lower, upper) of the day, in percent.
 */
case class Congestion(lower: Int, upper: Int, min: Double, max: Double, avg: Double, stdDev: Double)

object Congestion {
  implicit val writes: OWrites[Congestion] = Json.writes[Congestion]
}

/**
 * A building of a generated campus on its grid cell (x, y), with its doors, its congestion tier
 * ("high", "medium", "low" or "constant"; "none" where it is unknown), the ids of the buildings on
 * the cells around it, the id of the building it was placed next to when it was clustered, and
 * its congestion over the day.
 */
case class Building(id: Int, x: Double, y: Double, entrances: ArrayBuffer[Entrance], tier: String,
                    neighbors: ArrayBuffer[Int], clustered_with: ArrayBuffer[Int],
                    congestion: ArrayBuffer[Congestion])

object Building {
  implicit val writes: OWrites[Building] = Json.writes[Building]
}

/**
 * The parameters GraphGenerator builds a campus from.
 */
case class GraphConfig(num_buildings: Int, coverage: Double, clustering: Double, constant_congestion: Boolean,
                       high_con: Double, med_con: Double, low_con: Double)
