/*
 * Stand-in for the Mapbox Directions and Google Directions services, for trying 001_edu here: a
 * small HTTP server on 127.0.0.1 that answers both services' walking-route requests with a route
 * computed from the request's coordinates: a walk along the meridian to the destination's
 * latitude, then along the parallel to its longitude, its length in metres on a sphere of the
 * Earth's mean radius and its duration at 1.4 m/s. Start it from the repository's root with
 *     java stubs/DirectionsServer.java [port]        (port 8089 unless given)
 * and point 001_edu at it with the settings the README names (mapbox.baseUrl, mapbox.accessToken,
 * google.baseUrl, google.apiKey).
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DirectionsServer {

    private static final double EARTH_RADIUS = 6371000; // metres
    private static final double WALKING_SPEED = 1.4; // m/s

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/directions/v5/", DirectionsServer::mapbox);
        server.createContext("/maps/api/directions/json", DirectionsServer::google);
        server.start();
        System.out.println("Directions stand-in listening on 127.0.0.1:" + port);
    }

    /** GET /directions/v5/{user}/{profile}/{lon,lat;lon,lat}?... */
    private static void mapbox(HttpExchange exchange) throws IOException {
        // The access token and the profile in the path are ignored and any coordinates succeed,
        // unlike Mapbox, which rejects a request without a valid token; only the first and last
        // coordinates are used, where Mapbox routes through every one.
        String path = exchange.getRequestURI().getPath();
        String[] lonLat = path.substring(path.lastIndexOf('/') + 1).split(";");
        double[] from = numbers(lonLat[0]);
        double[] to = numbers(lonLat[lonLat.length - 1]);
        double[][] route = walk(from[1], from[0], to[1], to[0]);
        double distance = length(route);
        // steps is always empty and uuid is fixed, whatever the request asks for.
        String json = "{\"code\":\"Ok\",\"uuid\":\"stand-in\",\"routes\":[{\"distance\":" + distance
                + ",\"duration\":" + distance / WALKING_SPEED + ",\"weight\":" + distance / WALKING_SPEED
                + ",\"weight_name\":\"pedestrian\",\"geometry\":" + quote(polyline(route))
                + ",\"legs\":[{\"distance\":" + distance + ",\"duration\":" + distance / WALKING_SPEED
                + ",\"summary\":\"\",\"steps\":[]}]}],\"waypoints\":[" + waypoint(route[0]) + ","
                + waypoint(route[route.length - 1]) + "]}";
        reply(exchange, json);
    }

    /** GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng&... */
    private static void google(HttpExchange exchange) throws IOException {
        // Only origin and destination are read: the key, mode and waypoints parameters are
        // ignored, so every answer is a walking route with status OK, where Google answers
        // REQUEST_DENIED for a missing or invalid key.
        Map<String, String> query = query(exchange.getRequestURI());
        double[] from = numbers(query.get("origin"));
        double[] to = numbers(query.get("destination"));
        double[][] route = walk(from[0], from[1], to[0], to[1]);
        StringBuilder steps = new StringBuilder();
        for (int i = 0; i + 1 < route.length; i++) {
            double[][] step = {route[i], route[i + 1]};
            if (i > 0) {
                steps.append(',');
            }
            steps.append("{\"travel_mode\":\"WALKING\",\"html_instructions\":\"Walk\",")
                    .append(distanceAndDuration(length(step))).append(',')
                    .append("\"start_location\":").append(latLng(route[i])).append(',')
                    .append("\"end_location\":").append(latLng(route[i + 1])).append(',')
                    .append("\"polyline\":{\"points\":").append(quote(polyline(step))).append("}}");
        }
        String json = "{\"status\":\"OK\",\"geocoded_waypoints\":[],\"routes\":[{\"summary\":\"walk\",\"legs\":[{"
                + distanceAndDuration(length(route)) + ",\"start_location\":" + latLng(route[0])
                + ",\"end_location\":" + latLng(route[route.length - 1])
                + ",\"start_address\":\"\",\"end_address\":\"\",\"steps\":[" + steps + "]}],"
                + "\"overview_polyline\":{\"points\":" + quote(polyline(route)) + "},"
                + "\"warnings\":[],\"waypoint_order\":[]}]}";
        reply(exchange, json);
    }

    /** The corner points of the walk, as {lat, lon}. */
    private static double[][] walk(double fromLat, double fromLon, double toLat, double toLon) {
        return new double[][]{{fromLat, fromLon}, {toLat, fromLon}, {toLat, toLon}};
    }

    private static double length(double[][] route) {
        double metres = 0;
        for (int i = 0; i + 1 < route.length; i++) {
            double dLat = Math.toRadians(route[i + 1][0] - route[i][0]);
            double dLon = Math.toRadians(route[i + 1][1] - route[i][1]);
            double lat = Math.toRadians(route[i + 1][0]);
            metres += EARTH_RADIUS * Math.hypot(dLat, dLon * Math.cos(lat));
        }
        return metres;
    }

    /** The encoded polyline format both services use, at five decimals. */
    private static String polyline(double[][] route) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] point : route) {
            long lat = Math.round(point[0] * 1e5), lon = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String distanceAndDuration(double metres) {
        long m = Math.round(metres), s = Math.round(metres / WALKING_SPEED);
        return "\"distance\":{\"value\":" + m + ",\"text\":\"" + m + " m\"},\"duration\":{\"value\":" + s
                + ",\"text\":\"" + s + " s\"}";
    }

    private static String latLng(double[] point) {
        return "{\"lat\":" + point[0] + ",\"lng\":" + point[1] + "}";
    }

    private static String waypoint(double[] point) {
        return "{\"name\":\"\",\"location\":[" + point[1] + "," + point[0] + "]}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** "a,b" as {a, b}: Mapbox writes lon,lat and Google lat,lng. */
    private static double[] numbers(String pair) {
        String[] parts = pair.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
