// Stand-in for the app's server: a small HTTP server on 127.0.0.1 that keeps the JSON it is sent and serves it back.
package com.qualadex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's server, as far as the app needs it. Under {@link #API_PATH}:
 * <ul>
 * <li>{@code POST /users} {email, password, ...}: opens an account, 201 with the user record and its
 * authentication_token; 422 when the e-mail has one already.</li>
 * <li>{@code POST /users/sign_in} {email, password}: 200 with the user record and its token; 401 for a
 * wrong e-mail or password.</li>
 * <li>Any other path is a collection of JSON records, e.g. {@code /topics} or {@code /discussions}:
 * {@code GET /<path>} lists them (query parameters keep the records whose fields equal them, and
 * {@code updated_since} those changed after that time), {@code POST /<path>} keeps a new one under a new
 * id (201), {@code PUT /<path>?<field>=<value>...} sets the fields of the record the parameters find
 * (creating it when missing; the sync's upload of a user's state), {@code GET}, {@code PUT} (sets
 * fields, creating the record when missing) and {@code DELETE} (204) on {@code /<path>/<id>}; 404 for
 * no such record. Each record carries the time of its last change in {@code updated_at}.</li>
 * </ul>
 * It grants nothing on its own: no trial, purchase or other entitlement.
 */
public class ServerStandIn {

    /** The path of the API on the server. */
    public static final String API_PATH = "/api/v3";

    private static final int DEFAULT_PORT = 8080;

    private final Gson mGson = new Gson();
    private final Store mStore = new Store();
    private final HttpServer mHttpServer;

    /**
     * A server on 127.0.0.1; port 0 takes a free one.
     */
    public ServerStandIn(int port) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttpServer.createContext(API_PATH + "/", this::handle);
    }

    /**
     * Starts the server on the port given as the first argument (8080 without one) and prints
     * its API address.
     */
    public static void main(String[] args) throws IOException {
        ServerStandIn server = new ServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("Server stand-in at " + server.getBaseUrl());
    }

    public void start() {
        mHttpServer.start();
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    /**
     * The API address, e.g. "http://127.0.0.1:8080/api/v3".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort() + API_PATH;
    }

    public Store getStore() {
        return mStore;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(API_PATH.length() + 1);
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("POST") && (path.equals("users") || path.equals("users/sign_in"))) {
                account(exchange, path, JsonParser.parseString(body).getAsJsonObject());
                return;
            }
            int slash = path.lastIndexOf('/');
            String last = path.substring(slash + 1);
            if (last.matches("\\d+")) {
                record(exchange, method, path.substring(0, Math.max(slash, 0)), Integer.parseInt(last), body);
            } else if (method.equals("GET")) {
                send(exchange, 200, mStore.list(path, query(exchange.getRequestURI().getRawQuery())));
            } else if (method.equals("POST")) {
                send(exchange, 201, mStore.create(path, JsonParser.parseString(body).getAsJsonObject()));
            } else if (method.equals("PUT")) {
                send(exchange, 200, mStore.upsert(path, query(exchange.getRequestURI().getRawQuery()), JsonParser.parseString(body).getAsJsonObject()));
            } else {
                send(exchange, 405, error("method not allowed"));
            }
        } catch (JsonParseException | IllegalStateException e) {
            send(exchange, 400, error("not a JSON object"));
        }
    }

    private void account(HttpExchange exchange, String path, JsonObject request) throws IOException {
        String email = request.has("email") ? request.get("email").getAsString() : null;
        String password = request.has("password") ? request.get("password").getAsString() : null;
        if (path.equals("users")) {
            JsonObject user = mStore.signUp(email, password, request);
            send(exchange, user != null ? 201 : 422, user != null ? user : error("e-mail taken or missing"));
        } else {
            JsonObject user = mStore.signIn(email, password);
            send(exchange, user != null ? 200 : 401, user != null ? user : error("wrong e-mail or password"));
        }
    }

    private void record(HttpExchange exchange, String method, String path, int id, String body) throws IOException {
        switch (method) {
            case "GET":
                JsonObject record = mStore.get(path, id);
                send(exchange, record != null ? 200 : 404, record != null ? record : error("not found"));
                break;
            case "PUT":
                send(exchange, 200, mStore.put(path, id, JsonParser.parseString(body).getAsJsonObject()));
                break;
            case "DELETE":
                boolean deleted = mStore.delete(path, id);
                send(exchange, deleted ? 204 : 404, deleted ? null : error("not found"));
                break;
            default:
                send(exchange, 405, error("method not allowed"));
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
