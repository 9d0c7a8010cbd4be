package edu.pitt.cs.db.core

import java.net.{ServerSocket, Socket}

/**
 * Starts the Directions stand-in of stubs/ once for the tests that route over real coordinates,
 * and points MapboxCache and GmapsCache at it through their settings.
 */
object DirectionsStandIn {
  lazy val start: Unit = {
    val free = new ServerSocket(0)
    val port = free.getLocalPort
    free.close()
    val server = new ProcessBuilder("java", "../stubs/DirectionsServer.java", port.toString).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    sys.addShutdownHook(server.destroy())
    val deadline = System.currentTimeMillis() + 60000
    var up = false
    while (!up && System.currentTimeMillis() < deadline) {
      try { new Socket("127.0.0.1", port).close(); up = true }
      catch { case _: java.io.IOException => Thread.sleep(200) }
    }
    System.setProperty("mapbox.baseUrl", s"http://127.0.0.1:$port")
    System.setProperty("mapbox.accessToken", "pk.stand-in")
    System.setProperty("google.baseUrl", s"http://127.0.0.1:$port")
    System.setProperty("google.apiKey", "AIza-stand-in")
  }
}
