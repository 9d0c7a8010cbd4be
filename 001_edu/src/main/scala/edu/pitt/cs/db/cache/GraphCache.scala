/*
 * Holds outdoor graphs keyed by string and persists them in graph.ser. The file uses the same
 * format as the other caches: a Gson JSON string written as one Java-serialized object. read fills
 * the map from the file only while the map is empty, and returns true if entries are already
 * present. write overwrites the file with the whole map. Neither method takes the object's lock.
 */
package edu.pitt.cs.db.cache

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.FileOutputStream
import java.util.HashMap
import edu.pitt.cs.db.core.CAPRIOIndoorVertex
import edu.pitt.cs.db.core.CAPRIOOutdoorVertex
import edu.pitt.cs.db.core.OutdoorGraph

object GraphCache {
  @volatile
  var graphs = new HashMap[String, OutdoorGraph[CAPRIOIndoorVertex, CAPRIOOutdoorVertex[CAPRIOIndoorVertex]]]
  private val filename = "graph.ser"
  def read: Boolean = {
    if (!(graphs isEmpty)) {
      return true
    }
    var fis: FileInputStream = null
    try {
      fis = new FileInputStream(filename);
      val ois = new ObjectInputStream(fis);

      val gson = new Gson();
      val data  = ois.readObject().asInstanceOf[String];

      val datatype = new TypeToken[HashMap[String, OutdoorGraph[CAPRIOIndoorVertex, CAPRIOOutdoorVertex[CAPRIOIndoorVertex]]]]() {}.getType();
      // Swaps in a new map decoded from the file. This needs the full generic TypeToken so Gson
      // builds the nested graph types.
      graphs = (gson.fromJson(data, datatype))

      ois.close();
      fis.close();
      return true;
    } catch {
      case ioe: IOException =>
        // A missing or unreadable graph.ser gives false, and the map stays empty.
        return false;
      case c: ClassNotFoundException =>
        return false;
    } finally if (fis != null) fis.close()
  }

  /**
   * Overwrites graph.ser with the whole map; an IOException is printed, not rethrown, and gives false.
   */
  def write: Boolean = {
    var fos: FileOutputStream = null
    try {
      val gson = new Gson();
      val data = gson.toJson(graphs);
      fos = new FileOutputStream(filename);
      val oos = new ObjectOutputStream(fos);
      oos.writeObject(data);
      oos.close();
      fos.close();
    } catch {
      case ioe: IOException =>
        ioe.printStackTrace()
        return false
    } finally if (fos != null) fos.close()
    return true
  }
}
