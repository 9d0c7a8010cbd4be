package edu.pitt.cs.db.models

import scala.collection.mutable.ArrayBuffer

case class DataNode(id: String, label: String)

case class DataEdge(id: String, label: String, weight: Double, source: String, target: String)

/**
 * The nodes and edges of an outdoor graph, as getElements lists them.
 */
class Elements {
  val nodes = new ArrayBuffer[DataNode]()
  val edges = new ArrayBuffer[DataEdge]()
}
