/*
 * Holds mutable minimum, maximum, average and standard-deviation congestion values.
 */
package edu.pitt.cs.db.core.data

case class Congestion(var min : Double, var max : Double, var avg : Double, var stddev : Double)
