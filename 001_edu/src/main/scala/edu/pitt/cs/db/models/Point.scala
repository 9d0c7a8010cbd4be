package edu.pitt.cs.db.models

import play.api.libs.json.{Json, OWrites}

/**
 * A geographic position; Gson keeps it in path.ser through its two fields.
 */
case class Point(lat: Double, lon: Double)

/**
 * One drawn segment of a route, from one point to the next.
 */
case class PairOfPoints(from: Point, to: Point)

/**
 * The six figures of a path: times in seconds, congestion as the fraction the tables give.
 */
case class PathStats(total_time: Double, indoor_time: Double, outdoor_time: Double,
                     avg_con: Double, max_con: Double, min_con: Double)

object PathStats {
  implicit val writes: OWrites[PathStats] = Json.writes[PathStats]
}
