/*
 * Fetches walking routes from the Mapbox Directions API and caches them as PathInfo in PathCache,
 * like the Google route lookup. getMapboxPath decodes the route polyline into consecutive
 * point-pair segments and rewrites path.ser after each new route. getMapboxDistance builds on it,
 * using a cached or fetched total and falling back to a Manhattan estimate. The distances map of
 * DirectionsResponse objects is read from and written to mapbox_distance.ser only by read and
 * write; getMapboxPath never adds to it.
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
import com.mapbox.core.constants.Constants
import com.mapbox.api.directions.v5.MapboxDirections
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point

import edu.pitt.cs.db.core.CAPRIOIndoorVertex
import edu.pitt.cs.db.models.PairOfPoints
import edu.pitt.cs.db.models.PathInfo
import com.mapbox.api.directions.v5.models.DirectionsResponse

object MapboxCache {
  private val filename = "mapbox_distance.ser"
  @volatile
  var distances = new ConcurrentHashMap[String, DirectionsResponse]
  val ACCESS_TOKEN = "YOUR_MAPBOX_ACCESS_TOKEN"

  def getMapboxPath(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex): PathInfo = {
    if(PathCache.paths.containsKey(source.key+","+destination.key)) {
      return PathCache.paths.get(source.key+","+destination.key)
    }
    val from = source.coordinates
    val to = destination.coordinates

    try {
  
      // Steps are turned off because segments come from the route geometry, not from step
      // locations.
      val mapboxDirections = MapboxDirections.builder()
      .profile("walking")
      .geometries("polyline")
      .steps(false)
      .origin(Point.fromLngLat(source._lon, source._lat))
      .destination(Point.fromLngLat(destination._lon, destination._lat))
      .accessToken(System.getProperty("mapbox.accessToken", ACCESS_TOKEN))
      .baseUrl(System.getProperty("mapbox.baseUrl", Constants.BASE_API_URL))
      .build();

      // This call is synchronous. A failed HTTP call can leave body() null, which then throws on
      // the next line and is caught below as null.
      val response = mapboxDirections.executeCall().body()

      val route = response.routes().get(0)

      val path = new java.util.ArrayList[PairOfPoints]
      // The distance is taken from the route as a whole, not summed per segment.
      var distance:Double = route.distance();

      // Precision 5 matches the "polyline" geometry format requested above.
      val lineString = LineString.fromPolyline(route.geometry(), 5);
      val coordinates = lineString.coordinates();

      // n decoded coordinates give n-1 segments, so 4 points give 3 pairs and a single point gives
      // none.
      for(i <- 0 until coordinates.size()-1) {
        val start = coordinates.get(i)
        val end = coordinates.get(i+1)
        // The coordinate order flips back to latitude first for the model Point.
        val f = new edu.pitt.cs.db.models.Point(start.latitude(), start.longitude())
        val t = new edu.pitt.cs.db.models.Point(end.latitude(), end.longitude())
        path.add(new PairOfPoints(f,t))
      }

      val pathinfo = new PathInfo(path, distance, 0, distance, 0)
      PathCache.paths.put(source.key+","+destination.key, pathinfo)
      PathCache.write
      pathinfo
    } catch {
      case e: Exception =>
        e.printStackTrace()
        null
    }
  }

  def read: Boolean = synchronized {
    if (!(distances isEmpty)) {
      return true
    }
    var fis: FileInputStream = null
    try {
      fis = new FileInputStream(filename);
      val ois = new ObjectInputStream(fis);

      val gson = new Gson();
      val data  = ois.readObject().asInstanceOf[String];

      val datatype = new TypeToken[ConcurrentHashMap[String, DirectionsResponse]]() {}.getType();
      // Replaces the map reference, which is why the field is a volatile var.
      distances = gson.fromJson(data, datatype)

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
    true
  }

  /**
   * Returns the first result that works: a cached path's total distance, then a freshly fetched
   * one, then a straight-line fallback.
   */
  def getMapboxDistance(source: CAPRIOIndoorVertex, destination: CAPRIOIndoorVertex):Double = { 
    if(PathCache.paths.containsKey(source.key+","+destination.key)) {
      val path = PathCache.paths.get(source.key+","+destination.key) 
      if(path != null) return path.totalDist()
    }
    // This repeats the cache check, and on any fetch failure returns null, so control falls
    // through to the estimate.
    val path = getMapboxPath(source, destination) 
    if(path != null) return path.totalDist()
    // fall back to the straight-line estimate when no route is available
    source.manhattan_distance(destination._lat, destination._lon)
  }

  /**
   * Runs one sample request between fixed coordinates and prints the route; path.ser is rewritten.
   */
  def main(args: Array[String]): Unit = {
    // The coordinate arrays are latitude then longitude.
    val source = new CAPRIOIndoorVertex("Start#", Array(40.44154350360745, -79.95638839833487))
    val destination = new CAPRIOIndoorVertex("End#", Array(40.44081821043021, -79.95332396257092))
    println(getMapboxPath(source, destination))
  }
}
