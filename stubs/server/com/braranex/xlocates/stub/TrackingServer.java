// Stand-in of the xlocates tracking server, for tests and the start command: serves the app's /android/* API on 127.0.0.1:80 (http) and :443 (https), computing every reply from stubs/server/data.json and what was posted.
package com.braranex.xlocates.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in server. Tests call {@link #start()} once and {@link #reset()} before each test, then
 * read what the app posted from the public lists below. They hold only JDK types, so they can be
 * read from any class loader. The files are found in the folder named by the system property
 * xlocates.stub.dir (default "stubs/server", relative to the working directory).
 */
public final class TrackingServer {
    /** Each accepted postCommand: UserName, VehicleID, Nopol, Type, Header, Param. */
    public static final List<Map<String, String>> commands = new CopyOnWriteArrayList<>();
    /** Each postHistoryMonitoring body as posted, plus "Scheme" ("http" or "https"). */
    public static final List<Map<String, String>> historyPosts = new CopyOnWriteArrayList<>();
    /** Each accepted postMessage body as posted, plus the "MessageID" it was given. */
    public static final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    /** The POI store: UserID, PoiName, PoiType (a PoiId), PoiAddress, PoiPhone, PoiDesc, Latitude, Longitude. */
    public static final List<Map<String, String>> pois = new CopyOnWriteArrayList<>();
    /** Every request seen, as "METHOD scheme://host/path[?query]". */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final char[] KEYSTORE_PASSWORD = "xlocates".toCharArray();
    private static final String[] VEHICLE_KEYS = {"VehicleID", "Nopol", "StActive", "StColor", "Location",
            "Kecamatan", "Kabupaten", "LastUpdate", "LastSpeed", "LastLat", "LastLon"};
    private static final String[] ALERT_KEYS = {"ALERT_SID", "VEHICLE_SID", "ALERT_TYPE", "ALERT_TIME", "KABUPATEN",
            "KECAMATAN", "LOKASI", "SPEED", "ALERT_LAT", "ALERT_LON", "ALERT_CELL", "ALERT_VALUE", "ALERT_STATUS"};
    /** Chart slices by StColor index: 0 drive, 1 idle, 2 stop, 3 fan off. */
    private static final String[] STATUS_NAMES = {"Drive", "Idle", "Stop", "Fan Off"};
    private static final String[] STATUS_COLORS = {"#4CAF50", "#FFC107", "#F44336", "#9E9E9E"};

    private static JsonObject data;
    /** Alert ids already handed out, by "user/IMEI". */
    private static final Map<String, Set<String>> delivered = new HashMap<>();
    private static int nextMessageId;
    private static HttpServer http;
    private static HttpsServer https;

    /** Starts the server once per class loader (in practice once per test JVM); later calls do nothing. */
    public static synchronized void start() {
        if (http != null) return;
        reset();
        try {
            SSLContext tls = sslContext();
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            // Each server is started as soon as it is bound, so that stop() can release it if the next bind fails.
            http = listen(HttpServer.create(new InetSocketAddress(loopback, 80), 0), "http");
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            listen(https, "https");
        } catch (IOException | GeneralSecurityException e) {
            stop();
            throw new IllegalStateException("TrackingServer cannot listen on 127.0.0.1:80 and :443"
                    + " (already taken, maybe by a copy loaded by another class loader?)", e);
        }
    }

    private static HttpServer listen(HttpServer server, String scheme) {
        server.createContext("/", exchange -> serve(exchange, scheme));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "tracking-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    /** Stops listening; start() may be called again afterwards. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    /** Reloads data.json and forgets everything posted or delivered since. */
    public static synchronized void reset() {
        try (Reader reader = Files.newBufferedReader(dir().resolve("data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("TrackingServer cannot read " + dir().resolve("data.json"), e);
        }
        for (List<?> list : List.of(commands, historyPosts, messages, pois, requests)) list.clear();
        delivered.clear();
        nextMessageId = 1;
        for (JsonElement poi : data.getAsJsonArray("Pois")) pois.add(flat(poi.getAsJsonObject()));
    }

    private static Path dir() {
        return Paths.get(System.getProperty("xlocates.stub.dir", "stubs/server"));
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir().resolve("server.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------

    private static void serve(HttpExchange exchange, String scheme) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            JsonObject body = parseBody(exchange.getRequestBody().readAllBytes());
            JsonElement reply;
            synchronized (TrackingServer.class) {
                requests.add(method + " " + scheme + "://" + exchange.getRequestHeaders().getFirst("Host")
                        + path + (query == null ? "" : "?" + query));
                reply = route(method, path, body, scheme);
            }
            int status = 200;
            if (reply == null) {
                status = 404;
                reply = result("NOT_FOUND", "No such path: " + method + " " + path);
            }
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    /** The app posts JSON (ConnectionServer.requestJSONObject, Volley) or a form (conncetion()); both become an object. */
    private static JsonObject parseBody(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonObject body = new JsonObject();
        if (text.startsWith("{")) {
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return body;
            }
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            body.addProperty(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return body;
    }

    private static JsonElement route(String method, String path, JsonObject body, String scheme) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        String[] arg;
        if (post && path.equals("/android/login")) return login(body);
        if (get && (arg = match("/android/getVehicle/userid/([^/]+)", path)) != null) return fleet(arg[0], "all");
        if (get && (arg = match("/android/getVehiclesos/userid/([^/]+)", path)) != null) return fleet(arg[0], "sos");
        if (get && (arg = match("/android/getvehiclegeofs/userid/([^/]+)", path)) != null) return fleet(arg[0], "geofence");
        if (get && (arg = match("/android/getVehicleChart/userid/([^/]+)", path)) != null) return chart(arg[0]);
        if (get && (arg = match("/android/getpoitype/userid/([^/]+)", path)) != null)
            return user(arg[0]) == null ? new JsonArray() : data.getAsJsonArray("PoiTypes").deepCopy();
        if (get && (arg = match("/android/getPoi/User/([^/]+)", path)) != null) return poisOf(arg[0]);
        if (post && path.equals("/android/postpoi")) return postPoi(body);
        if (get && (arg = match("/android/getNotifs/User/([^/]+)(?:/([^/]*))?", path)) != null)
            return notifs(arg[0], arg[1] == null ? "" : arg[1]);
        if (get && (arg = match("/android/getVehicleimage/([^/]+)/([^/]+)", path)) != null) return pictures(arg[0], arg[1]);
        if (post && path.equals("/android/postCommand")) return postCommand(body);
        if (post && path.equals("/android/postHistoryMonitoring")) return postHistory(body, scheme);
        if (post && path.equals("/android/postMessage")) return postMessage(body);
        return null;
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
        return groups;
    }

    // ---- replies -------------------------------------------------------------------------------

    private static JsonElement login(JsonObject body) {
        String name = str(body, "UserName").trim();
        JsonObject user = user(name);
        if (name.isEmpty()) return result("LOGIN_FAILED", "User name is empty");
        if (user == null || !str(user, "Password").equals(str(body, "Password")))
            return result("LOGIN_FAILED", "Wrong user name or password");
        return obj("Result", "LOGIN_OK", "Message", "Welcome, " + str(user, "Fullname"), "Fullname", str(user, "Fullname"),
                "Type", str(user, "Type"), "Contactcs", user.get("Contactcs"));
    }

    /** mode "all": every vehicle; "sos": only vehicles marked Sos (empty groups left out); "geofence": also grouped by geofence. */
    private static JsonArray fleet(String userName, String mode) {
        JsonArray divisions = new JsonArray();
        JsonObject user = user(userName);
        if (user == null) return divisions;
        for (JsonElement d : user.getAsJsonArray("Divisions")) {
            JsonObject division = d.getAsJsonObject();
            JsonArray subDivisions = new JsonArray();
            for (JsonElement s : division.getAsJsonArray("SubDivisions")) {
                JsonObject sub = s.getAsJsonObject();
                JsonArray vehicles = new JsonArray();
                Map<String, JsonArray> byGeofence = new LinkedHashMap<>();
                for (JsonElement v : sub.getAsJsonArray("Vehicles")) {
                    JsonObject vehicle = v.getAsJsonObject();
                    if (mode.equals("sos") && !(vehicle.has("Sos") && vehicle.get("Sos").getAsBoolean())) continue;
                    JsonObject shown = vehicleReply(user, vehicle);
                    vehicles.add(shown);
                    if (vehicle.has("Geofence"))
                        byGeofence.computeIfAbsent(str(vehicle, "Geofence"), k -> new JsonArray()).add(shown);
                }
                if (mode.equals("sos") && vehicles.size() == 0) continue;
                JsonObject subReply = obj("SubDivisionID", str(sub, "SubDivisionID"), "SubDivisionName", str(sub, "SubDivisionName"));
                if (mode.equals("geofence")) {
                    JsonArray geofences = new JsonArray();
                    for (Map.Entry<String, JsonArray> fence : byGeofence.entrySet())
                        geofences.add(obj("GeofenceName", fence.getKey(), "Vehicle", fence.getValue()));
                    subReply.add("Geofence", geofences);
                }
                subReply.add("Vehicle", vehicles);
                subDivisions.add(subReply);
            }
            if (mode.equals("sos") && subDivisions.size() == 0) continue;
            // The activities read "DivisionID"; model/Response.java (Gson) reads "DivisioId". Both are sent.
            divisions.add(obj("DivisionID", str(division, "DivisionID"), "DivisioId", str(division, "DivisionID"),
                    "DivisionName", str(division, "DivisionName"), "SubDivision", subDivisions));
        }
        return divisions;
    }

    private static JsonObject vehicleReply(JsonObject user, JsonObject vehicle) {
        JsonObject reply = new JsonObject();
        for (String key : VEHICLE_KEYS) reply.add(key, vehicle.get(key).deepCopy());
        reply.add("StEngine", vehicle.getAsJsonArray("StEngine").deepCopy());
        JsonArray commands = new JsonArray();
        for (JsonElement c : user.getAsJsonArray("Commands")) {
            JsonObject command = c.getAsJsonObject().deepCopy();
            command.addProperty("Header", str(command, "Header").replace("{VehicleID}", str(vehicle, "VehicleID")));
            commands.add(command);
        }
        reply.add("Command", commands);
        return reply;
    }

    private static JsonArray chart(String userName) {
        JsonArray charts = new JsonArray();
        JsonObject user = user(userName);
        if (user == null) return charts;
        int[] status = new int[STATUS_NAMES.length];
        int open = 0;
        int closed = 0;
        for (JsonObject vehicle : vehiclesOf(user)) {
            int color = vehicle.get("StColor").getAsInt();
            if (color >= 0 && color < status.length) status[color]++;
            for (JsonElement engine : vehicle.getAsJsonArray("StEngine")) {
                if (!str(engine.getAsJsonObject(), "Key").equals("Door")) continue;
                String door = str(engine.getAsJsonObject(), "Value");
                if (door.equals("Open")) open++;
                if (door.equals("Closed")) closed++;
            }
        }
        JsonArray statusSeries = new JsonArray();
        for (int i = 0; i < status.length; i++)
            statusSeries.add(obj("Name", STATUS_NAMES[i], "Value", status[i], "Color", STATUS_COLORS[i]));
        JsonArray doorSeries = new JsonArray();
        doorSeries.add(obj("Name", "Open", "Value", open, "Color", "#FF9800"));
        doorSeries.add(obj("Name", "Closed", "Value", closed, "Color", "#2196F3"));
        charts.add(obj("Title", str(user, "Type").equals("1") ? "Asset Status" : "Vehicle Status", "Series", statusSeries));
        charts.add(obj("Title", "Door Status", "Series", doorSeries));
        return charts;
    }

    private static JsonArray poisOf(String userName) {
        JsonArray reply = new JsonArray();
        for (Map<String, String> poi : pois) {
            if (!poi.get("UserID").equals(userName)) continue;
            JsonObject shown = GSON.toJsonTree(poi).getAsJsonObject();
            shown.remove("UserID");
            shown.addProperty("PoiType", poiTypeName(poi.get("PoiType")));
            reply.add(shown);
        }
        return reply;
    }

    /** The app sends the spinner's value, a PoiId; a PoiName is taken too. Returns the PoiId, or null. */
    private static String poiTypeId(String idOrName) {
        for (JsonElement t : data.getAsJsonArray("PoiTypes")) {
            JsonObject type = t.getAsJsonObject();
            if (str(type, "PoiId").equals(idOrName) || str(type, "PoiName").equalsIgnoreCase(idOrName))
                return str(type, "PoiId");
        }
        return null;
    }

    private static String poiTypeName(String id) {
        for (JsonElement t : data.getAsJsonArray("PoiTypes"))
            if (str(t.getAsJsonObject(), "PoiId").equals(id)) return str(t.getAsJsonObject(), "PoiName");
        return "";
    }

    private static JsonObject postPoi(JsonObject body) {
        String userName = str(body, "UserID");
        String name = str(body, "PoiName").trim();
        String typeId = poiTypeId(str(body, "PoiType"));
        if (user(userName) == null) return result("INSERT_FAILED", "Unknown user " + userName);
        if (name.isEmpty()) return result("INSERT_FAILED", "POI name is empty");
        if (typeId == null) return result("INSERT_FAILED", "Unknown POI type " + str(body, "PoiType"));
        String longitude = body.has("GeoLong") ? str(body, "GeoLong") : "0";
        pois.add(flat(obj("UserID", userName, "PoiName", name, "PoiType", typeId, "PoiAddress", str(body, "PoiAddress"),
                "PoiPhone", str(body, "PoiPhone"), "PoiDesc", str(body, "PoiDesc"),
                "Latitude", body.has("GeoLat") ? str(body, "GeoLat") : "0", "Longitude", longitude)));
        return result("INSERT_OK", "POI " + name + " saved as " + poiTypeName(typeId));
    }

    /** The user's alerts that this IMEI has not had yet, grouped by type; they then count as delivered to it. An unknown user gets null. */
    private static JsonElement notifs(String userName, String imei) {
        JsonArray reply = new JsonArray();
        JsonObject user = user(userName);
        if (user == null) return JsonNull.INSTANCE;
        Set<String> seen = delivered.computeIfAbsent(userName + "/" + imei, k -> new HashSet<>());
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        for (JsonElement a : user.getAsJsonArray("Alerts")) {
            JsonObject alert = a.getAsJsonObject();
            if (!seen.add(str(alert, "ALERT_SID"))) continue;
            JsonObject vehicle = vehicleOf(user, str(alert, "VehicleID"));
            JsonObject notif = new JsonObject();
            for (String key : ALERT_KEYS) notif.addProperty(key, str(alert, key));
            notif.addProperty("VEHICLE_SID", vehicle == null ? str(alert, "VehicleID") : str(vehicle, "Nopol"));
            byType.computeIfAbsent(str(alert, "ALERT_TYPE"), k -> new JsonArray()).add(notif);
        }
        for (Map.Entry<String, JsonArray> group : byType.entrySet())
            reply.add(obj("NotifName", group.getKey(), "Notif", group.getValue()));
        return reply;
    }

    private static JsonArray pictures(String userName, String vehicleId) {
        JsonArray reply = new JsonArray();
        JsonObject user = user(userName);
        if (user == null) return reply;
        for (JsonElement d : user.getAsJsonArray("Divisions"))
            for (JsonElement s : d.getAsJsonObject().getAsJsonArray("SubDivisions"))
                for (JsonElement v : s.getAsJsonObject().getAsJsonArray("Vehicles")) {
                    JsonObject vehicle = v.getAsJsonObject();
                    if (!str(vehicle, "VehicleID").equals(vehicleId) || !vehicle.has("Pictures")) continue;
                    for (JsonElement p : vehicle.getAsJsonArray("Pictures")) {
                        JsonObject picture = p.getAsJsonObject();
                        reply.add(obj("Nopol", str(vehicle, "Nopol"), "DivisionName", str(d.getAsJsonObject(), "DivisionName"),
                                "Location", str(picture, "Location"), "Kecamatan", str(picture, "Kecamatan"),
                                "Kabupaten", str(picture, "Kabupaten"), "LastUpdate", str(picture, "LastUpdate"),
                                "WP_IMAGE", solidJpeg(str(picture, "Color"))));
                    }
                }
        return reply;
    }

    /** A 64x48 JPEG of one colour ("#RRGGBB"), Base64-encoded. */
    private static String solidJpeg(String color) {
        int rgb = Integer.parseInt(color.substring(1), 16);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(jpeg.toByteArray());
    }

    private static JsonObject postCommand(JsonObject body) {
        JsonObject user = user(str(body, "UserName"));
        if (user == null) return result("FAILED", "Unknown user " + str(body, "UserName"));
        if (!str(user, "Password").equals(str(body, "Password"))) return result("FAILED", "Wrong password");
        if (!body.has("Command") || !body.get("Command").isJsonObject()) return result("FAILED", "No command given");
        JsonObject command = body.getAsJsonObject("Command");
        String type = str(command, "Type");
        JsonObject vehicle = vehicleOf(user, str(command, "VehicleID"));
        if (vehicle == null) return result("FAILED", "Unknown vehicle " + str(command, "VehicleID"));
        boolean offered = false;
        for (JsonElement c : user.getAsJsonArray("Commands")) offered |= str(c.getAsJsonObject(), "Type").equals(type);
        if (!offered) return result("FAILED", "Command " + type + " is not available for " + str(vehicle, "Nopol"));
        Map<String, String> record = flat(obj("UserName", str(body, "UserName"), "VehicleID", str(vehicle, "VehicleID"),
                "Nopol", str(vehicle, "Nopol")));
        for (String key : new String[] {"Type", "Header", "Param"}) record.put(key, str(command, key));
        commands.add(record);
        return result("INSERT_OK", "Command " + type + " sent to " + str(vehicle, "Nopol"));
    }

    private static JsonObject postHistory(JsonObject body, String scheme) {
        if (str(body, "VehicleId").isEmpty()) return result("INSERT_FAILED", "No VehicleId in history record");
        Map<String, String> record = flat(body);
        record.put("Scheme", scheme);
        historyPosts.add(record);
        return result("INSERT_OK", "History of vehicle " + str(body, "VehicleId") + " saved");
    }

    private static JsonObject postMessage(JsonObject body) {
        if (str(body, "MessageContent").isEmpty()) return obj("Exception", result("INSERT_FAILED", "Message is empty"));
        int id = nextMessageId++;
        Map<String, String> record = flat(body);
        record.put("MessageID", String.valueOf(id));
        messages.add(record);
        return obj("Exception", result("INSERT_OK", "Message saved"), "MessageID", id);
    }

    // ---- data helpers --------------------------------------------------------------------------

    private static JsonObject user(String name) {
        for (JsonElement u : data.getAsJsonArray("Users"))
            if (str(u.getAsJsonObject(), "UserName").equals(name)) return u.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> vehiclesOf(JsonObject user) {
        List<JsonObject> vehicles = new ArrayList<>();
        for (JsonElement d : user.getAsJsonArray("Divisions"))
            for (JsonElement s : d.getAsJsonObject().getAsJsonArray("SubDivisions"))
                for (JsonElement v : s.getAsJsonObject().getAsJsonArray("Vehicles")) vehicles.add(v.getAsJsonObject());
        return vehicles;
    }

    private static JsonObject vehicleOf(JsonObject user, String vehicleId) {
        for (JsonObject vehicle : vehiclesOf(user))
            if (str(vehicle, "VehicleID").equals(vehicleId)) return vehicle;
        return null;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) return "";
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static Map<String, String> flat(JsonObject object) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : object.keySet()) map.put(key, str(object, key));
        return map;
    }

    private static JsonObject result(String result, String message) {
        return obj("Result", result, "Message", message);
    }

    /** An object from key, value, key, value...; values are JSON elements, strings or numbers. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return object;
    }
}
