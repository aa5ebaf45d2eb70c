// A stand-in for the app's server: a small in-memory HTTP/JSON server, seeded from /server/seed.json.
// Used by the tests and runnable by hand: java -cp <classes>:<gson.jar> server.StandInServer [port]
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {

    // --- data kept in memory (field names are the JSON names) ---
    static class Client { String id, secret; }
    static class DeviceType { int tempMin, tempMax, tempGeofencing; String textLabelMeasure; }
    static class Room { int id; String name; }
    static class Action { int state, tempO, pow; String ton, toff; }
    static class Geofence { int id; double latitude, longitude; int radiusMeters; String address; int temperature; }
    static class Device {
        String id, name; int tempA; String lastReport; Action action; DeviceType deviceType;
        Integer roomId; Room room; Geofence geofence;   // roomId only in the seed, resolved to room
    }
    static class User {
        String username, password, fullName, imageProfile, facebookToken;
        List<Room> rooms = new ArrayList<>(); List<Device> devices = new ArrayList<>();
    }
    static class Seed { Client client; DeviceType deviceType; List<Room> newUserRooms; List<User> users; }

    /** An HTTP error answered as {"error": message}. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter REPORT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final Map<String, Set<String>> ROUTES = Map.of(
            "/oauth/token", Set.of("POST"),
            "/api/users/register", Set.of("POST"),
            "/api/users/forgot-password", Set.of("POST"),
            "/api/users/mine", Set.of("GET"),
            "/api/rooms", Set.of("GET"),
            "/api/devices", Set.of("GET", "POST", "DELETE"),
            "/api/devices/action", Set.of("POST"),
            "/api/devices/edit", Set.of("POST"),
            "/api/geofences", Set.of("POST", "DELETE"));

    private final int port;
    private final Seed data;
    private final Map<String, User> tokens = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();
    private int nextGeofenceId = 1;
    private HttpServer http;

    public StandInServer(int port) {
        this.port = port;
        // Each instance reloads the seed and keeps later changes in memory only, so accounts,
        // devices and tokens made in one run are gone after a restart, unlike a server that stores
        // them.
        try (Reader in = new InputStreamReader(StandInServer.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Seed.class);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read /server/seed.json", e);
        }
        for (User u : data.users) {
            for (Device d : u.devices) {
                d.room = u.rooms.stream().filter(r -> r.id == d.roomId).findFirst().orElseThrow();
                d.roomId = null;
                d.deviceType = data.deviceType;
                d.lastReport = now();
                if (d.geofence != null) nextGeofenceId = Math.max(nextGeofenceId, d.geofence.id + 1);
            }
        }
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** E-mails posted to forgot-password, in order. */
    public synchronized List<String> passwordResets() { return List.copyOf(passwordResets); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new StandInServer(port).start();
        System.out.println("StandInServer listening on http://127.0.0.1:" + port);
    }

    // --- request handling ---

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getPath(), verb = ex.getRequestMethod();
            Set<String> verbs = ROUTES.get(path);
            if (verbs == null) throw new Fail(404, "not_found");
            if (!verbs.contains(verb)) {
                ex.getResponseHeaders().set("Allow", String.join(", ", verbs));
                throw new Fail(405, "method_not_allowed");
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (path.equals("/oauth/token") || path.equals("/api/users/register") || path.equals("/api/users/forgot-password")) {
                // A failed client check answers 401 with error "unauthorized", while an OAuth 2.0
                // token endpoint reports failed client authentication as "invalid_client".
                checkClient(auth);
                switch (path) {
                    case "/oauth/token" -> body = token(form);
                    case "/api/users/register" -> { body = register(form); status = 201; }
                    default -> body = forgotPassword(form);
                }
            } else {
                // The scheme must be exactly "Bearer " in that case, as "Basic " must be in
                // checkClient, while HTTP treats authentication scheme names case-insensitively,
                // so a header such as "bearer x" gets 401 here.
                User user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
                if (user == null) throw new Fail(401, "unauthorized");
                switch (verb + " " + path) {
                    case "GET /api/users/mine" -> body = userJson(user);
                    case "GET /api/rooms" -> body = user.rooms;
                    case "GET /api/devices" -> body = user.devices.stream().map(StandInServer::deviceJson).toList();
                    case "POST /api/devices" -> { body = addDevice(user, form); status = 201; }
                    case "DELETE /api/devices" -> { user.devices.remove(device(user, form.get("id"))); body = new JsonObject(); }
                    case "POST /api/devices/action" -> body = action(user, form);
                    case "POST /api/devices/edit" -> body = editDevice(user, form);
                    case "POST /api/geofences" -> { body = addGeofence(user, form); status = 201; }
                    default -> body = deleteGeofence(user, form);
                }
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = error("server_error");
        }
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private void checkClient(String auth) {
        String expected = data.client.id + ":" + data.client.secret;
        try {
            if (auth != null && auth.startsWith("Basic ")
                    && new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).equals(expected)) return;
        } catch (IllegalArgumentException badBase64) { /* falls through to 401 */ }
        throw new Fail(401, "unauthorized");
    }

    private Object token(Map<String, String> form) {
        User user = null;
        if ("password".equals(form.get("grant_type"))) {
            String name = form.get("username"), pass = form.get("password"), fb = form.get("facebookToken");
            for (User u : data.users) {
                if (name != null && name.equals(u.username) && u.password.equals(pass)) user = u;
                if (name == null && fb != null && fb.equals(u.facebookToken)) user = u;
            }
        }
        if (user == null) throw new Fail(400, "invalid_grant");
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token);
        json.addProperty("token_type", "bearer");
        return json;
    }

    private Object register(Map<String, String> form) {
        User user = new User();
        user.fullName = required(form, "fullName");
        user.username = required(form, "username");
        user.password = required(form, "password");
        if (data.users.stream().anyMatch(u -> u.username.equals(user.username))) throw new Fail(409, "username_taken");
        user.rooms.addAll(data.newUserRooms);   // the rooms every new account starts with
        data.users.add(user);
        return userJson(user);
    }

    private Object forgotPassword(Map<String, String> form) {
        String email = required(form, "email");
        passwordResets.add(email);
        if (data.users.stream().noneMatch(u -> u.username.equals(email))) throw new Fail(404, "unknown_email");
        JsonObject json = new JsonObject();
        json.addProperty("email", email);
        return json;
    }

    private Object addDevice(User user, Map<String, String> form) {
        Device d = new Device();
        d.id = required(form, "id");
        d.name = required(form, "name");
        int roomId = number(form, "roomId");
        d.room = user.rooms.stream().filter(r -> r.id == roomId).findFirst().orElseThrow(() -> new Fail(400, "unknown_room"));
        if (data.users.stream().flatMap(u -> u.devices.stream()).anyMatch(x -> x.id.equals(d.id))) throw new Fail(409, "device_taken");
        d.lastReport = now();
        d.action = new Action();
        d.action.tempO = 20;
        d.action.ton = d.action.toff = "0000";
        d.deviceType = data.deviceType;
        user.devices.add(d);
        return deviceJson(d);
    }

    private Object action(User user, Map<String, String> form) {
        Device d = device(user, form.get("id"));
        Action a = new Action();
        a.pow = zeroOrOne(form, "pow");
        a.state = zeroOrOne(form, "state");
        a.tempO = number(form, "tempO");
        a.ton = hhmm(form, "ton");
        a.toff = hhmm(form, "toff");
        d.action = a;
        return a;
    }

    private Object editDevice(User user, Map<String, String> form) {
        Device d = device(user, form.get("id"));
        d.name = required(form, "name");
        return deviceJson(d);
    }

    private Object addGeofence(User user, Map<String, String> form) {
        Device d = device(user, form.get("deviceId"));
        Geofence g = new Geofence();
        g.latitude = decimal(form, "latitude");
        g.longitude = decimal(form, "longitude");
        g.address = required(form, "address");
        g.temperature = number(form, "temperature");
        g.radiusMeters = 200;
        g.id = nextGeofenceId++;
        d.geofence = g;
        return g;
    }

    private Object deleteGeofence(User user, Map<String, String> form) {
        String id = form.get("id");
        Device d = user.devices.stream().filter(x -> x.geofence != null && String.valueOf(x.geofence.id).equals(id))
                .findFirst().orElseThrow(() -> new Fail(404, "unknown_geofence"));
        d.geofence = null;
        return new JsonObject();
    }

    // --- helpers ---

    private static Device device(User user, String id) {
        return user.devices.stream().filter(d -> d.id.equals(id)).findFirst().orElseThrow(() -> new Fail(404, "unknown_device"));
    }

    private static JsonObject userJson(User u) {
        JsonObject json = new JsonObject();
        json.addProperty("fullName", u.fullName);
        json.addProperty("username", u.username);
        json.addProperty("imageProfile", u.imageProfile);
        return json;
    }

    private static JsonObject deviceJson(Device d) {
        JsonObject json = GSON.toJsonTree(d).getAsJsonObject();
        json.remove("roomId");
        return json;
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    private static String now() { return ZonedDateTime.now(ZoneOffset.UTC).format(REPORT); }

    private static String required(Map<String, String> form, String key) {
        String value = form.get(key);
        if (value == null || value.isBlank()) throw new Fail(400, "missing_" + key);
        return value;
    }

    private static int number(Map<String, String> form, String key) {
        try { return Integer.parseInt(required(form, key).trim()); }
        catch (NumberFormatException e) { throw new Fail(400, "bad_" + key); }
    }

    private static int zeroOrOne(Map<String, String> form, String key) {
        int n = number(form, key);
        if (n != 0 && n != 1) throw new Fail(400, "bad_" + key);
        return n;
    }

    private static double decimal(Map<String, String> form, String key) {
        try {
            double n = Double.parseDouble(required(form, key).trim());
            if (Double.isFinite(n)) return n;
        } catch (NumberFormatException e) { /* falls through */ }
        throw new Fail(400, "bad_" + key);
    }

    private static String hhmm(Map<String, String> form, String key) {
        String value = required(form, key);
        if (!value.matches("([01]\\d|2[0-3])[0-5]\\d")) throw new Fail(400, "bad_" + key);
        return value;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) { throw new Fail(400, "bad_encoding"); }
        }
        return form;
    }
}
