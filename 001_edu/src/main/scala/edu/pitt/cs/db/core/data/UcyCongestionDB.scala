package edu.pitt.cs.db.core.data

/**
 * The congestion tables of the UCY campus, one file a building under congestion_data/ucy/.
 */
object UcyCongestionDB {
  val map = PittCongestionDB.load("ucy")
}
