/*
 * Holds every fetched route as PathInfo, keyed "sourceKey,destinationKey". The Google and Mapbox
 * lookups both check this map first, add new routes to it and call write after each insert. read
 * loads path.ser only while the map is empty. write rewrites the whole file as a Java-serialized
 * Gson JSON string.
 */
package edu.pitt.cs.db.cache

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.ConcurrentHashMap

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import edu.pitt.cs.db.models.PathInfo


object PathCache {
  @volatile
  var paths = new ConcurrentHashMap[String, PathInfo]
  val filename = "path.ser"
  /**
   * Synchronized with write, so loading and saving the file do not interleave.
   */
  def read: Boolean = synchronized {
    if (!(paths isEmpty)) {
      return true
    }
    var fis: FileInputStream = null
    try {
      fis = new FileInputStream(filename);
      val ois = new ObjectInputStream(fis);

      val gson = new Gson();
      val data  = ois.readObject().asInstanceOf[String];

      val datatype = new TypeToken[ConcurrentHashMap[String, PathInfo]]() {}.getType();
      paths = (gson.fromJson(data, datatype))

      ois.close();
      fis.close();
      true;
    } catch {
      case ioe: IOException =>
        false;
      case c: ClassNotFoundException =>
        false;
    } finally if (fis != null) fis.close()
  }

  def write: Boolean = synchronized {
    var fos: FileOutputStream = null
    try {
      val gson = new Gson();
      val data = gson.toJson(paths);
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
    true
  }
}
