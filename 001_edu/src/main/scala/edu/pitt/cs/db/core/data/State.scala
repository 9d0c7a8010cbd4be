/*
 * Pairs three indoor vertices with the Weight whose total_time feeds path time.
 */
package edu.pitt.cs.db.core.data

import edu.pitt.cs.db.core.CAPRIOIndoorVertex

case class State( var s: CAPRIOIndoorVertex, var in: CAPRIOIndoorVertex, var out: CAPRIOIndoorVertex, val w: Weight)
