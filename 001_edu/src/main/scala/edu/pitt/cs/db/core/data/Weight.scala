/*
 * Travel-time costs per segment; add sums the three times and keeps the argument's congestion.
 */
package edu.pitt.cs.db.core.data

case class Weight(var congestion: Congestion, var out_time: Double, var in_time: Double, var total_time: Double) {
    def add(w2: Weight) = {
      Weight(w2.congestion, out_time+w2.out_time, in_time+w2.in_time, total_time+w2.total_time)  
    }
  }
