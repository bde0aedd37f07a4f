// Stand-in for Mojang's profile service: an HTTP server on 127.0.0.1 (any free port) answering
// GET /users/profiles/minecraft/NAME for the accounts made known to it, and 404 for any other name.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileService {
    private static final String PATH = "/users/profiles/minecraft/";
    private static final Map<String, JsonObject> ACCOUNTS = new ConcurrentHashMap<>();

    public static void addAccount(String name, UUID id) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id.toString().replace("-", ""));
        profile.addProperty("name", name);
        ACCOUNTS.put(name.toLowerCase(Locale.ROOT), profile);
    }

    /** Starts the server and points the mod at it through highlighted_friends.profile_api. */
    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            JsonObject profile = ACCOUNTS.get(name.toLowerCase(Locale.ROOT));
            if (profile == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = profile.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("highlighted_friends.profile_api",
                "http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }
}
