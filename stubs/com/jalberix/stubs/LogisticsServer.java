// Stand-in for the logistics server the app talks to: the "wialon/ajax.html?svc=..." calls, avl_evts,
// the message and order files and plain map tiles. A small HTTP server on loopback, with its own
// state (units with phone, password, token and tracker credentials, resources, drivers, routes,
// orders, messages and files) loaded from stubs/server-data.json and changed by the calls.
// Run by tests, or on its own: java com.jalberix.stubs.LogisticsServer [port] [data file]
package com.jalberix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class LogisticsServer {

    // Error codes the app maps (login screen, UpdateService, ReloginRequest)
    static final int INVALID_SESSION = 1;
    static final int UNKNOWN_SERVICE = 2;
    static final int INVALID_INPUT = 4;
    static final int NO_DRIVER = 4;
    static final int NO_ACCESS = 7;
    static final int BAD_CREDENTIALS = 8;
    static final int NO_UNIT = -5;

    private final HttpServer http;
    private final JsonObject server;
    private final JsonArray units;
    private final JsonArray resources;
    private final JsonArray drivers;
    private final JsonArray routes;
    private final JsonArray orders;
    private final JsonArray messages;
    private final JsonArray attachments;
    /** file id -> content */
    private final Map<String, byte[]> files = new HashMap<>();
    /** sid -> unit id */
    private final Map<String, Long> sessions = new HashMap<>();

    public LogisticsServer(File dataFile, int port) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = data.getAsJsonObject("server");
        units = data.getAsJsonArray("units");
        resources = data.getAsJsonArray("resources");
        drivers = data.getAsJsonArray("drivers");
        routes = data.getAsJsonArray("routes");
        orders = data.getAsJsonArray("orders");
        messages = data.getAsJsonArray("messages");
        attachments = data.getAsJsonArray("attachments");
        for (JsonElement file : data.getAsJsonArray("files")) {
            JsonObject f = file.getAsJsonObject();
            files.put(f.get("id").getAsString(), f.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port with the data file in stubs/. */
    public static LogisticsServer start() throws IOException {
        LogisticsServer s = new LogisticsServer(new File("stubs/server-data.json"), 0);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8580;
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data.json");
        LogisticsServer s = new LogisticsServer(data, port);
        s.http.start();
        System.out.println("Logistics server stand-in at " + s.getBaseUrl());
    }

    /** The host to type at login, ending in "/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The dispatcher adds an order (an object as in the data file's "orders"). */
    public synchronized void addOrder(String orderJson) {
        orders.add(JsonParser.parseString(orderJson));
    }

    /** The unit with this phone number is deleted. */
    public synchronized void removeUnit(String phone) {
        units.remove(findBy(units, "phone", phone));
    }

    /** What the dispatcher sees of an order now (a copy), or null. */
    public synchronized JsonObject getOrder(long id) {
        JsonObject order = findById(orders, id);
        return order == null ? null : order.deepCopy();
    }

    /** The names of the files attached to an order. */
    public synchronized List<String> getAttachmentNames(long orderId) {
        List<String> names = new ArrayList<>();
        for (JsonElement a : attachments) {
            if (num(a.getAsJsonObject(), "order") == orderId) {
                names.add(str(a, "n"));
            }
        }
        return names;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            List<Part> parts = new ArrayList<>();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (contentType != null && contentType.startsWith("multipart/")) {
                parts = parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
            }
            String path = exchange.getRequestURI().getPath();
            Object reply;
            synchronized (this) {
                if (path.endsWith("/avl_evts")) {
                    // Any known session gets only the server time back, with no list of events,
                    // unlike the real event poll, which also reports the events that came in since
                    // the last poll.
                    reply = sessions.containsKey(query.get("sid")) ? time() : error(INVALID_SESSION);
                } else if (path.contains("/gis_render/")) {
                    reply = sessions.containsKey(query.get("sid")) ? tile(path) : error(INVALID_SESSION);
                } else if (path.endsWith("/ajax.html")) {
                    JsonElement params = query.containsKey("params")
                            ? JsonParser.parseString(query.get("params")) : new JsonObject();
                    reply = call(query.get("svc"), params, query.get("sid"), parts);
                } else {
                    reply = null;
                }
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof byte[]) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", (byte[]) reply);
            } else {
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json", error(INVALID_INPUT).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static class Part {
        String filename;
        byte[] content;
    }

    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                break;
            }
            String section = text.substring(start + 2, next);
            int headerEnd = section.indexOf("\r\n\r\n");
            String headers = section.substring(0, headerEnd);
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                Part part = new Part();
                part.filename = new String(headers.substring(fn + 10, headers.indexOf('"', fn + 10))
                        .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                part.content = section.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                parts.add(part);
            }
            pos = next + 2;
        }
        return parts;
    }

    // ---- API ----

    private Object call(String svc, JsonElement params, String sid, List<Part> parts) {
        if ("token/login".equals(svc)) {
            return login(params.getAsJsonObject());
        }
        if ("resource/driver_operate".equals(svc) && "status".equals(str(params, "callMode"))) {
            return status(params.getAsJsonObject());
        }
        if (svc == null) {
            return error(UNKNOWN_SERVICE);
        }
        JsonObject unit = sid == null ? null : findById(units, sessions.get(sid));
        if (unit == null) {
            return error(INVALID_SESSION);
        }
        switch (svc) {
            case "resource/driver_operate":
                return driverOperate(unit, params.getAsJsonObject(), parts);
            case "core/batch":
                JsonArray results = new JsonArray();
                for (JsonElement entry : params.getAsJsonArray()) {
                    JsonObject e = entry.getAsJsonObject();
                    results.add((JsonElement) call(str(e, "svc"), e.get("params"), sid, parts));
                }
                return results;
            case "order/update":
                return updateOrder(unit, params.getAsJsonObject());
            case "order/attach":
                return attach(unit, params.getAsJsonObject(), parts);
            case "order/list_attachments":
                return listAttachments(unit, params.getAsJsonObject());
            case "order/get_attachment":
                return getAttachment(unit, params.getAsJsonObject());
            case "messages/get_message_file":
                return getMessageFile(unit, params.getAsJsonObject());
            case "core/search_item":
                return searchItem(unit, params.getAsJsonObject());
            case "resource/update_driver":
                return updateDriver(unit, params.getAsJsonObject());
            case "token/update":
                return updateToken(unit, sid, params.getAsJsonObject());
            default:
                return error(UNKNOWN_SERVICE);
        }
    }

    /** driver_operate "status": the unit for a phone number and password, with a token. */
    private JsonObject status(JsonObject params) {
        JsonObject unit = findBy(units, "phone", str(params, "phoneNumber"));
        if (unit == null) {
            return error(NO_UNIT);
        }
        if (!unit.get("password").getAsString().equals(str(params, "password"))) {
            return error(BAD_CREDENTIALS);
        }
        JsonObject driver = findById(drivers, num(unit, "driverId"));
        if (driver == null) {
            return error(NO_DRIVER);
        }
        if (unit.get("token").isJsonNull()) {
            unit.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject drv = new JsonObject();
        drv.addProperty("id", num(driver, "id"));
        drv.addProperty("rid", num(driver, "rid"));
        drv.addProperty("nm", str(driver, "nm"));
        JsonObject un = new JsonObject();
        for (String key : new String[]{"id", "nm", "uid", "unitPassword", "pos", "prp"}) {
            un.add(key, unit.get(key));
        }
        JsonObject reply = new JsonObject();
        reply.add("h", unit.get("token"));
        reply.add("drv", drv);
        reply.add("un", un);
        JsonObject resource = findById(resources, num(driver, "rid"));
        if (resource != null) {
            reply.add("appSettings", resource.get("appSettings"));
        }
        return reply;
    }

    /** token/login: a new session for the unit that holds the token. */
    private JsonObject login(JsonObject params) {
        JsonObject unit = findBy(units, "token", str(params, "token"));
        if (unit == null) {
            return error(BAD_CREDENTIALS);
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, num(unit, "id"));
        JsonObject user = new JsonObject();
        user.addProperty("id", num(unit, "userId"));
        user.add("mu", unit.get("mu"));
        JsonObject reply = new JsonObject();
        reply.addProperty("eid", sid);
        reply.add("local_version", server.get("local_version"));
        reply.add("wsdk_version", server.get("wsdk_version"));
        reply.add("hw_gw_ip", server.get("hw_gw_ip"));
        reply.add("gis_render", server.get("gis_render"));
        reply.add("user", user);
        return reply;
    }

    private Object driverOperate(JsonObject unit, JsonObject params, List<Part> parts) {
        if (!unit.get("phone").getAsString().equals(str(params, "phoneNumber"))
                || !unit.get("password").getAsString().equals(str(params, "password"))) {
            return error(BAD_CREDENTIALS);
        }
        String mode = str(params, "callMode");
        if ("orders_list".equals(mode)) {
            JsonArray list = new JsonArray();
            for (JsonObject order : unitOrders(unit)) {
                list.add(order);
            }
            return list;
        }
        if ("order_routes_list".equals(mode)) {
            return routesList(unit);
        }
        if ("read".equals(mode)) {
            return read(unit, params);
        }
        if ("say".equals(mode)) {
            return say(unit, params, parts);
        }
        return error(INVALID_INPUT);
    }

    private JsonArray routesList(JsonObject unit) {
        JsonArray list = new JsonArray();
        for (JsonElement r : routes) {
            JsonObject route = r.getAsJsonObject();
            JsonArray routeOrders = new JsonArray();
            for (JsonObject order : unitOrders(unit)) {
                if (num(order.getAsJsonObject("p").getAsJsonObject("r"), "id") == num(route, "id")) {
                    JsonObject item = new JsonObject();
                    item.add("data", order);
                    JsonObject orderFiles = new JsonObject();
                    for (JsonElement a : attachments) {
                        if (num(a.getAsJsonObject(), "order") == num(order, "id")) {
                            orderFiles.add(str(a, "n"), a.getAsJsonObject().get("file"));
                        }
                    }
                    item.add("files", orderFiles);
                    routeOrders.add(item);
                }
            }
            if (routeOrders.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.add("route", route);
                entry.add("orders", routeOrders);
                list.add(entry);
            }
        }
        return list;
    }

    /** "read": the unit's messages from timeFrom to timeTo, or the last loadCount up to timeTo. */
    private JsonArray read(JsonObject unit, JsonObject params) {
        long to = num(params, "timeTo");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : messages) {
            JsonObject message = m.getAsJsonObject();
            long t = num(message, "t");
            if (num(message, "unit") == num(unit, "id") && t <= to
                    && (!params.has("timeFrom") || t >= num(params, "timeFrom"))) {
                found.add(message);
            }
        }
        found.sort((a, b) -> Long.compare(num(a, "t"), num(b, "t")));
        if (params.has("loadCount")) {
            found = found.subList(Math.max(0, found.size() - (int) num(params, "loadCount")), found.size());
        }
        JsonArray list = new JsonArray();
        for (JsonObject message : found) {
            JsonObject copy = new JsonObject();
            copy.add("t", message.get("t"));
            copy.add("p", message.get("p"));
            list.add(copy);
        }
        return list;
    }

    /** "say": stores the driver's message and its files. */
    private JsonObject say(JsonObject unit, JsonObject params, List<Part> parts) {
        JsonObject p = new JsonObject();
        p.add("text", params.get("message"));
        p.addProperty("flags", 1);
        p.add("ej", params.has("ej") ? params.get("ej") : new JsonPrimitive(""));
        if (parts.isEmpty()) {
            p.addProperty("files", "");
        } else {
            JsonObject fileIds = new JsonObject();
            for (Part part : parts) {
                String id = UUID.randomUUID().toString();
                files.put(id, part.content);
                fileIds.addProperty(part.filename, id);
            }
            p.add("files", fileIds);
        }
        JsonObject message = new JsonObject();
        message.addProperty("unit", num(unit, "id"));
        // The time the driver sent it (messages written offline keep theirs), else now.
        message.addProperty("t", params.has("timeSend") ? num(params, "timeSend") : now());
        message.add("p", p);
        messages.add(message);
        return time();
    }

    /** order/update: confirm and reject set the status flags, update rewrites the order's fields. */
    private JsonObject updateOrder(JsonObject unit, JsonObject params) {
        JsonObject order = ownOrder(unit, params);
        if (order == null) {
            return error(NO_ACCESS);
        }
        String mode = str(params, "callMode");
        if ("confirm".equals(mode)) {
            order.addProperty("sf", num(order, "sf") | 512);
        } else if ("reject".equals(mode)) {
            order.addProperty("sf", num(order, "sf") | 256);
        } else if ("update".equals(mode)) {
            for (Map.Entry<String, JsonElement> field : params.entrySet()) {
                if (!field.getKey().equals("itemId") && !field.getKey().equals("callMode")) {
                    order.add(field.getKey(), field.getValue());
                }
            }
            return new JsonObject();
        } else {
            return error(INVALID_INPUT);
        }
        if (params.has("ej")) {
            order.add("ej", params.get("ej"));
        }
        return new JsonObject();
    }

    private JsonObject attach(JsonObject unit, JsonObject params, List<Part> parts) {
        JsonObject order = ownOrder(unit, params);
        if (order == null) {
            return error(NO_ACCESS);
        }
        if (parts.isEmpty()) {
            return error(INVALID_INPUT);
        }
        for (Part part : parts) {
            String id = UUID.randomUUID().toString();
            files.put(id, part.content);
            JsonObject attachment = new JsonObject();
            attachment.addProperty("order", num(order, "id"));
            attachment.addProperty("n", part.filename);
            attachment.addProperty("file", id);
            attachments.add(attachment);
        }
        return new JsonObject();
    }

    private Object listAttachments(JsonObject unit, JsonObject params) {
        JsonObject order = ownOrder(unit, params);
        if (order == null) {
            return error(NO_ACCESS);
        }
        JsonArray list = new JsonArray();
        for (JsonElement a : attachments) {
            if (num(a.getAsJsonObject(), "order") == num(order, "id")) {
                JsonObject item = new JsonObject();
                item.add("n", a.getAsJsonObject().get("n"));
                list.add(item);
            }
        }
        return list;
    }

    private Object getAttachment(JsonObject unit, JsonObject params) {
        JsonObject order = ownOrder(unit, params);
        if (order == null) {
            return error(NO_ACCESS);
        }
        for (JsonElement a : attachments) {
            if (num(a.getAsJsonObject(), "order") == num(order, "id") && str(a, "n").equals(str(params, "path"))) {
                return files.get(str(a, "file"));
            }
        }
        return error(INVALID_INPUT);
    }

    private Object getMessageFile(JsonObject unit, JsonObject params) {
        if (num(params, "itemId") != resourceOf(unit)) {
            return error(NO_ACCESS);
        }
        for (JsonElement m : messages) {
            JsonObject message = m.getAsJsonObject();
            JsonElement messageFiles = message.getAsJsonObject("p").get("files");
            if (num(message, "unit") == num(unit, "id") && messageFiles.isJsonObject()) {
                for (Map.Entry<String, JsonElement> file : messageFiles.getAsJsonObject().entrySet()) {
                    if (file.getValue().getAsString().equals(str(params, "fileId"))) {
                        return files.get(file.getValue().getAsString());
                    }
                }
            }
        }
        return error(NO_ACCESS);
    }

    /** core/search_item: the unit's resource with its drivers. */
    private JsonObject searchItem(JsonObject unit, JsonObject params) {
        JsonObject resource = findById(resources, num(params, "id"));
        if (resource == null || num(resource, "id") != resourceOf(unit)) {
            return error(NO_ACCESS);
        }
        JsonObject drvrs = new JsonObject();
        for (JsonElement d : drivers) {
            if (num(d.getAsJsonObject(), "rid") == num(resource, "id")) {
                drvrs.add(String.valueOf(num(d.getAsJsonObject(), "id")), d);
            }
        }
        JsonObject item = new JsonObject();
        item.add("id", resource.get("id"));
        item.add("nm", resource.get("nm"));
        item.add("drvrs", drvrs);
        JsonObject reply = new JsonObject();
        reply.add("item", item);
        return reply;
    }

    /** resource/update_driver: stores the driver object sent back (its ej.apps push entries). */
    private JsonObject updateDriver(JsonObject unit, JsonObject params) {
        JsonObject driver = findById(drivers, num(params, "id"));
        if (driver == null || num(params, "itemId") != resourceOf(unit) || num(driver, "rid") != resourceOf(unit)) {
            return error(NO_ACCESS);
        }
        for (Map.Entry<String, JsonElement> field : params.entrySet()) {
            if (!field.getKey().equals("itemId") && !field.getKey().equals("callMode")) {
                driver.add(field.getKey(), field.getValue());
            }
        }
        return new JsonObject();
    }

    /** token/update with callMode "delete": drops the unit's token and ends the session. */
    private JsonObject updateToken(JsonObject unit, String sid, JsonObject params) {
        if (!"delete".equals(str(params, "callMode"))) {
            return error(INVALID_INPUT);
        }
        if (!unit.get("token").isJsonNull() && !unit.get("token").getAsString().equals(str(params, "h"))) {
            return error(NO_ACCESS);
        }
        unit.add("token", JsonNull.INSTANCE);
        sessions.values().removeIf(id -> id == num(unit, "id"));
        return new JsonObject();
    }

    /** gis_render/{x}_{y}_{z}/{server}/tile.png: a plain tile, shaded by its coordinates. */
    private static byte[] tile(String path) {
        String[] xyz = path.substring(path.indexOf("/gis_render/") + 12).split("/")[0].split("_");
        // Each tile is drawn here as a flat square in one of two shades picked by the parity of x
        // + y (x=3, y=5 gives 8, even, so the first shade), with a thin border and none of the map
        // itself, unlike a real map render; the zoom and the part of the path after it are
        // ignored.
        int shade = (Integer.parseInt(xyz[0]) + Integer.parseInt(xyz[1])) % 2 == 0 ? 0xEEEEE4 : 0xE4E4DA;
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(shade));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(0xB0B0A8));
        g.drawRect(0, 0, 255, 255);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- state helpers ----

    private List<JsonObject> unitOrders(JsonObject unit) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement o : orders) {
            if (num(o.getAsJsonObject(), "u") == num(unit, "id")) {
                list.add(o.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject ownOrder(JsonObject unit, JsonObject params) {
        if (num(params, "itemId") != resourceOf(unit)) {
            return null;
        }
        JsonObject order = findById(orders, num(params, "id"));
        return order != null && num(order, "u") == num(unit, "id") ? order : null;
    }

    private long resourceOf(JsonObject unit) {
        JsonObject driver = findById(drivers, num(unit, "driverId"));
        return driver == null ? -1 : num(driver, "rid");
    }

    private static JsonObject findById(JsonArray array, Long id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : array) {
            if (num(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findBy(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonElement field = e.getAsJsonObject().get(key);
            if (value != null && field != null && !field.isJsonNull() && value.equals(field.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long num(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? -1 : value.getAsLong();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject time() {
        JsonObject reply = new JsonObject();
        reply.addProperty("tm", now());
        return reply;
    }

    private static JsonObject error(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", code);
        return reply;
    }
}
