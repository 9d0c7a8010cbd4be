/*
 * Looks up or fetches a walking route between two indoor vertices and keeps a separate persisted
 * map of distance matrices. getGooglePath first checks PathCache under the key
 * "sourceKey,destinationKey". On a miss it asks the Directions API through the shared context and
 * turns the first route's steps into point-pair segments. It stores the resulting PathInfo in
 * PathCache and rewrites path.ser. The distances map is loaded from and saved to distance.ser only
 * through read and write, as one Java-serialized String holding Gson JSON.
 */
package edu.pitt.cs.db.cache

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.FileInputStream
import java.io.ObjectInputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.FileOutputStream
import scala.collection.mutable.HashMap
import com.google.maps.model.DistanceMatrix
import com.google.maps.GeoApiContext
import com.google.maps.model.LatLng
import com.google.maps.model.TravelMode
import edu.pitt.cs.db.models.Point
import edu.pitt.cs.db.models.PathInfo
import edu.pitt.cs.db.core.CAPRIOIndoorVertex
import com.google.maps.DirectionsApi
import edu.pitt.cs.db.models.PairOfPoints

object GmapsCache {
  private val API_KEY = "YOUR_GOOGLE_MAPS_API_KEY"

  // The settings google.apiKey and google.baseUrl point the client at another server.
  private val context = new GeoApiContext.Builder()
    .apiKey(System.getProperty("google.apiKey", API_KEY))
    .baseUrlOverride(System.getProperty("google.baseUrl", "https://maps.googleapis.com"))
    .build();
  def getGooglePath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex): PathInfo = {
    // Keys are ordered, so "A,B" and "B,A" are separate entries and each direction is fetched
    // once.
    if(PathCache.paths.containsKey(source.key+","+destination.key)) {
      return PathCache.paths.get(source.key+","+destination.key)
    }
    val from = source.coordinates
    val to = destination.coordinates
    // Any exception from the request or from walking the result is printed and gives null. Nothing
    // is cached then, so the next call for the same pair tries again.
    try {
      val result = DirectionsApi.newRequest(context)
        .alternatives(true)
        .mode(TravelMode.WALKING)
        .origin(new LatLng(from(0), from(1)))
        .destination(new LatLng(to(0), to(1)))
        .await();
      val path = new java.util.ArrayList[PairOfPoints]
      var distance:Double = 0.0;
      // Only the first route is read, even though alternatives are requested. An empty route array
      // makes routes(0) throw, and the catch below turns that into null.
      for(leg <- result.routes(0).legs) {
        val steps = leg.steps
        // Leg distances add up, so legs of 120 m and 80 m give 200.0.
        distance+= leg.distance.inMeters
        for(step <- steps) {
          // Each step becomes one segment from its start location to its end location.
          val f = new Point(step.startLocation.lat, step.startLocation.lng)
          val t = new Point(step.endLocation.lat, step.endLocation.lng)
          path.add(new PairOfPoints(f,t))
        }
      }
      // The whole route is outdoors: no inner distance, and the route distance is the outer one.
      val pathinfo = new PathInfo(path, distance, 0, distance, 0)
      PathCache.paths.put(source.key+","+destination.key, pathinfo)
        // The whole path map is written out on every new entry, not just the added path.
        PathCache.write
      pathinfo
    } catch {
      case e: Exception =>
        e.printStackTrace()
        null
    }
  }
  @volatile
  var distances = new HashMap[String, DistanceMatrix]
  private val filename = "distance.ser"
  /**
   * Returns true at once when the map already has entries, and only then skips the file. A missing
   * file is an IOException and gives false. Gson parse errors are not caught here.
   */
  def read: Boolean = synchronized {
    if (distances nonEmpty) {
      return true
    }
    var fis: FileInputStream = null
    try {
      fis = new FileInputStream(filename);
      val ois = new ObjectInputStream(fis);

      val gson = new Gson();
      val data  = ois.readObject().asInstanceOf[String];

      val datatype = new TypeToken[HashMap[String, DistanceMatrix]]() {}.getType();
      distances = (gson.fromJson(data, datatype))

      ois.close();
      fis.close();
      return true;
    } catch {
      case ioe: IOException =>
        return false;
      case c: ClassNotFoundException =>
        return false;
    } finally if (fis != null) fis.close()
  }

  def write: Boolean = synchronized {
    var fos: FileOutputStream = null
    try {
      val gson = new Gson();
      // The map goes to JSON first and is then written as a single serialized String object, which
      // is the shape read expects.
      val data = gson.toJson(distances);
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
