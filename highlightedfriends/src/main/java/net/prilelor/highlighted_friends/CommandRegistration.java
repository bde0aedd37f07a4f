/*
 * Keeps the shared name-to-UUID map of tracked players and the client command that edits it. The
 * add and remove subcommands change the map under the class lock, then start a background thread
 * that does three things: it resolves missing UUIDs through Mojang's username profile lookup,
 * rekeys entries when the session server reports a different current name, and saves the map as
 * JSON. The list subcommand runs the same refresh on its own thread and then prints the keys.
 * loadConfig replaces the map from disk, and every put or remove on the map takes the
 * CommandRegistration class lock.
 */
package net.prilelor.highlighted_friends;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class CommandRegistration {

    /**
     * Keyed by player name, either as typed or as last reported by the session server; a null
     * value means the UUID is not resolved yet. loadConfig reassigns this field, so readers fetch
     * it fresh rather than keep the reference.
     */
    public static HashMap<String, UUID> players = new HashMap<>();
    static class_310 client = class_310.method_1551();

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(
                        ClientCommandManager.literal("highlighted-friends")
                                .then(ClientCommandManager.literal("add")
                                        .then(ClientCommandManager.argument("name", StringArgumentType.string())
                                                .executes(context -> {
                                                    String name = StringArgumentType.getString(context, "name");
                                                    synchronized (CommandRegistration.class) {
                                                        // The null placeholder makes the next refresh look
                                                        // up the UUID; adding a name that is already present
                                                        // resets its UUID to null.
                                                        players.put(name, null); // Optional: null until looked up
                                                    }
                                                    if (client.field_1724 != null) {
                                                        client.field_1724.method_7353(class_2561.method_30163("Added " + name), false);
                                                    }
                                                    // Network lookups run off the command thread so the
                                                    // command returns at once; the refresh also saves
                                                    // the map.
                                                    new Thread(() -> updatePlayersUUIDsAndNames(false)).start();
                                                    return 1;
                                                })))

                                .then(ClientCommandManager.literal("remove")
                                        .then(ClientCommandManager.argument("name", StringArgumentType.string())
                                                .executes(context -> {
                                                    // Matching is case-insensitive, so remove foo
                                                    // deletes a key Foo. Only the first matching key is
                                                    // removed, and the feedback echoes the lowercased
                                                    // input, not the stored key.
                                                    String input = StringArgumentType.getString(context, "name").toLowerCase();
                                                    synchronized (CommandRegistration.class) {
                                                        players.keySet().stream()
                                                                .filter(k -> k.toLowerCase().equals(input))
                                                                .findFirst()
                                                                .ifPresent(players::remove);
                                                    }
                                                    if (client.field_1724 != null) {
                                                        client.field_1724.method_7353(class_2561.method_30163("Removed " + input), false);
                                                    }
                                                    // The refresh ends by writing the file, which is
                                                    // what persists the removal.
                                                    new Thread(() -> updatePlayersUUIDsAndNames(false)).start();
                                                    return 1;
                                                })))

                                .then(ClientCommandManager.literal("list")
                                        .executes(context -> {
                                            // Refreshing first makes the printed list show
                                            // resolved and renamed keys.
                                            new Thread(() -> {
                                                updatePlayersUUIDsAndNames(true); // Pass true to send the loading message
                                                sendPlayerListMessage();
                                            }).start();
                                            return 1;
                                        }))
                )
        );
    }

    /**
     * Walks each tracked name in two steps. An unresolved name first gets its UUID from the
     * username lookup. The resolved UUID is then checked against the session server for its
     * current name. The message flag only controls the Loading notice.
     */
    private static void updatePlayersUUIDsAndNames(boolean message) {
        HttpClient httpClient = HttpClient.newHttpClient();
        Gson gson = new Gson();

        if (message && client.field_1724 != null && !players.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_30163("Loading..."), false);
        }

        HashMap<String, UUID> updatedPlayers;
        synchronized (CommandRegistration.class) {
            // Iterates over a copy because the loop itself removes and inserts keys on rename, and
            // commands may edit the map meanwhile; results are written back to players under the
            // lock.
            updatedPlayers = new HashMap<>(players);
        }
        for (Map.Entry<String, UUID> entry : updatedPlayers.entrySet()) {
            String nameKey = entry.getKey();
            UUID uuid = entry.getValue();
            try {
                if (uuid == null) {
                    HttpRequest reqUuid = HttpRequest.newBuilder()
                            .uri(URI.create("https://api.mojang.com/users/profiles/minecraft/" + nameKey))
                            .build();
                    HttpResponse<String> respUuid = httpClient.send(reqUuid, HttpResponse.BodyHandlers.ofString());

                    // Any non-200 reply, such as for an unknown name, leaves the value null so the
                    // next refresh retries it.
                    if (respUuid.statusCode() != 200) {
                        System.out.println("UUID not found for username: " + nameKey);
                        continue;
                    }

                    JsonObject json = gson.fromJson(respUuid.body(), JsonObject.class);
                    String rawId = json.get("id").getAsString();
                    // The API returns the id without dashes, and the regex splits its 32
                    // characters into 8-4-4-4-12 groups. For example,
                    // 0123456789abcdef0123456789abcdef becomes
                    // 01234567-89ab-cdef-0123-456789abcdef, the form UUID.fromString accepts.
                    uuid = UUID.fromString(rawId.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
                    synchronized (CommandRegistration.class) {
                        players.put(nameKey, uuid); // Tie UUID to name
                    }
                }

                // The session server path takes the undashed form, so the dashes are stripped
                // again.
                String uuidStr = uuid.toString().replace("-", "");
                HttpRequest reqName = HttpRequest.newBuilder()
                        .uri(URI.create("https://sessionserver.mojang.com/session/minecraft/profile/" + uuidStr))
                        .build();
                HttpResponse<String> respName = httpClient.send(reqName, HttpResponse.BodyHandlers.ofString());

                if (respName.statusCode() == 200) {
                    JsonObject json = gson.fromJson(respName.body(), JsonObject.class);
                    String currentName = json.get("name").getAsString();

                    // The comparison is case-sensitive, so a key foo whose profile reports Foo is
                    // also rekeyed to Foo with the same UUID.
                    if (!nameKey.equals(currentName)) {
                        // Name changed: update mapping
                        synchronized (CommandRegistration.class) {
                            players.remove(nameKey);
                            players.put(currentName, uuid);
                        }
                        System.out.println("Renamed: " + nameKey + " -> " + currentName);
                    }
                } else {
                    System.out.println("Failed to get name for UUID: " + uuid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Saved once after the loop, even if some lookups failed.
        saveConfig();
    }

    /**
     * Static synchronized methods lock the CommandRegistration class object, the same monitor the
     * synchronized blocks use, so the key set cannot change while it is joined.
     */
    private static synchronized void sendPlayerListMessage() {
        if (client.field_1724 == null) return;

        // Keys are joined in HashMap iteration order; an empty map yields an empty string, which
        // selects the fallback text.
        String message = String.join(", ", players.keySet());
        if (!message.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_30163(message), false);
        } else {
            client.field_1724.method_7353(class_2561.method_30163("No players found"), false);
        }
    }

    public static synchronized void saveConfig() {
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // The relative path resolves against the working directory; mkdirs creates the config
            // folder on the first save.
            File file = new File("config/highlighted_friends.json");
            file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                gson.toJson(players, writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadConfig() {
        try {
            Gson gson = new Gson();
            File file = new File("config/highlighted_friends.json");
            if (!file.exists()) return;
            // The TypeToken keeps the generic value type, so Gson builds UUID values instead of
            // strings.
            Type type = new TypeToken<HashMap<String, UUID>>() {}.getType();
            try (FileReader reader = new FileReader(file)) {
                // The whole map is replaced, not merged; loaded keys carry their saved UUIDs, so
                // they need no lookup.
                players = gson.fromJson(reader, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
