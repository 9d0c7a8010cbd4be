package edu.pitt.cs.db.core.data
import edu.pitt.cs.db.core.CAPRIOIndoorVertex

case class Edge(val in : CAPRIOIndoorVertex, val out : CAPRIOIndoorVertex, val time : Double)
extends Ordered[Edge]{
  /**
   * Key is the in id, a dollar sign, then the out id; ids a and b give a$b.
   */
  var _id : String = in._id+"$"+out._id;

  override def compare(that: Edge): Int = {
    // Reversed order: larger time sorts first, so time 5 comes before time 2.
    that.time compare this.time
  }

  def swap : Edge = {
    return new Edge(this.out, this.in, this.time);
  }

  // Edges are undirected: the swapped pair counts as equal
  override def equals(that : Any) : Boolean= {
    var e = that.asInstanceOf[Edge]
    if (e.in == this.in && e.out == this.out)
      return true;
    if (e.in == this.out && e.out == this.in)
      return true;
    return false;
  }

  // Symmetric in in and out, so an edge and its swap, being equal, hash alike
  override def hashCode(): Int = {
    return in.hashCode() + out.hashCode();
  }
  override def toString() : String = {
  return "In: "+ in._id + "   Out: "+ out._id + "   Time: "+ time;
  }
}
