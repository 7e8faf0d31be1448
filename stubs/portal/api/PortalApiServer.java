package portal.api;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game portal's REST API (a game's server is not rebuilt): an HTTP server on
 * 127.0.0.1 that keeps accounts in memory and answers the POST endpoints signUp, login,
 * social-login and forgotPassword with JSON. Started by itself it prints its base URL; the first
 * argument, if any, is the port.
 */
public class PortalApiServer {

    private interface Endpoint {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private final HttpServer server;
    private final List<JSONObject> accounts = new ArrayList<>();

    public PortalApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("signUp", this::signUp);
        route("login", this::login);
        route("social-login", this::socialLogin);
        route("forgotPassword", this::forgotPassword);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Endpoint endpoint) {
        server.createContext("/api/v1/" + path, exchange -> {
            JSONObject answer;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = endpoint.answer(new JSONObject(body));
            } catch (JSONException e) {
                answer = failure("Invalid request: " + e.getMessage());
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private synchronized JSONObject signUp(JSONObject request) throws JSONException {
        String username = request.getString("username");
        String email = request.getString("email");
        if (find("username", username) != null) return failure("Username already taken");
        if (find("email", email) != null) return failure("Email already registered");
        return signedIn(create(username, email, request.getString("password"), request.optString("accountType", "EMAIL")));
    }

    private synchronized JSONObject login(JSONObject request) throws JSONException {
        String username = request.getString("username");
        JSONObject account = find("username", username);
        if (account == null) account = find("email", username);
        if (account == null || !request.getString("password").equals(account.optString("password", null))) {
            return failure("Invalid username or password");
        }
        return signedIn(account);
    }

    private synchronized JSONObject socialLogin(JSONObject request) throws JSONException {
        String email = request.getString("email");
        JSONObject account = find("email", email);
        if (account == null) account = create(request.optString("name", email), email, null, request.getString("type"));
        return signedIn(account);
    }

    private synchronized JSONObject forgotPassword(JSONObject request) throws JSONException {
        String username = request.getString("username");
        JSONObject account = find("email", username);
        if (account == null) account = find("username", username);
        if (account == null) return failure("No account found for " + username);
        return new JSONObject().put("success", true)
                .put("msg", "A password reset link has been sent to " + account.getString("email"));
    }

    private JSONObject find(String key, String value) {
        for (JSONObject account : accounts) {
            if (value.equalsIgnoreCase(account.optString(key))) return account;
        }
        return null;
    }

    private JSONObject create(String username, String email, String password, String accountType) throws JSONException {
        JSONObject account = new JSONObject()
                .put("userId", accounts.size() + 1)
                .put("username", username)
                .put("userType", "USER")
                .put("email", email)
                .put("pictureUrl", "")
                .put("accountType", accountType)
                .putOpt("password", password);
        accounts.add(account);
        return account;
    }

    private static JSONObject signedIn(JSONObject account) throws JSONException {
        JSONObject user = new JSONObject(account.toString());
        user.remove("password");
        return new JSONObject().put("success", true)
                .put("data", new JSONObject().put("user", user).put("token", UUID.randomUUID().toString()))
                .put("cookieId", UUID.randomUUID().toString());
    }

    private static JSONObject failure(String msg) {
        try {
            return new JSONObject().put("success", false).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        PortalApiServer server = new PortalApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }
}
