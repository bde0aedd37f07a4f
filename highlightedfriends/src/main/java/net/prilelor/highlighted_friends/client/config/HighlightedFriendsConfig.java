/*
 * Keeps the mod's friend groups in one shared instance and persists them as pretty-printed JSON in
 * the loader's config directory, using Gson with an adapter that writes UUID keys as strings. load
 * replaces the shared instance from disk, falling back to one default "Friends" group when the
 * file is absent, empty, groupless or unreadable. createGroup and deleteGroup change the list and
 * then call save, which writes whatever getInstance returns. Calling load later discards unsaved
 * in-memory changes.
 */
package net.prilelor.highlighted_friends.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.prilelor.highlighted_friends.HighlightedFriends;

public class HighlightedFriendsConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("highlighted_friends.json");
    /**
     * Set by load or lazily by getInstance.
     */
    private static HighlightedFriendsConfig INSTANCE;

    public List<FriendGroup> groups = new ArrayList<>();

    // Initialize with default group
    public HighlightedFriendsConfig() {
        this.groups.add(new FriendGroup("Friends"));
    }

    /**
     * If save runs before load, this default instance is what gets written over the file.
     */
    public static HighlightedFriendsConfig getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HighlightedFriendsConfig();
        }
        return INSTANCE;
    }

    // Helper methods
    public FriendGroup getGroupByName(String name) {
        for (FriendGroup group : groups) {
            if (group.name.equalsIgnoreCase(name)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns the first group in list order that holds the UUID, so a player in several groups
     * gets the earliest one.
     */
    public FriendGroup getGroupForPlayer(UUID uuid) {
        for (FriendGroup group : groups) {
            if (group.members.containsKey(uuid)) {
                return group;
            }
        }
        return null;
    }

    public List<String> getGroupNames() {
        List<String> names = new ArrayList<>();
        for (FriendGroup group : groups) {
            names.add(group.name);
        }
        return names;
    }

    public boolean createGroup(String name) {
        if (getGroupByName(name) != null) {
            return false; // Group already exists
        }
        groups.add(new FriendGroup(name));
        save();
        return true;
    }

    /**
     * Deleting every group is allowed; the saved empty list is replaced by a new default group on
     * the next load.
     */
    public boolean deleteGroup(String name) {
        FriendGroup group = getGroupByName(name);
        if (group != null) {
            groups.remove(group);
            save();
            return true;
        }
        return false;
    }

    public static void load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                Gson gson = createGson();
                // Gson returns null for blank content, which the check below catches.
                INSTANCE = gson.fromJson(json, HighlightedFriendsConfig.class);

                // Ensure at least one group exists
                if (INSTANCE == null || INSTANCE.groups == null || INSTANCE.groups.isEmpty()) {
                    // Gson builds the object with the no-argument constructor, so a file with no
                    // groups key keeps the constructor's default group. An explicit empty list
                    // still reaches this reset.
                    INSTANCE = new HighlightedFriendsConfig();
                }
                HighlightedFriends.LOGGER.info("Loaded config with {} groups", INSTANCE.groups.size());
            } else {
                INSTANCE = new HighlightedFriendsConfig();
                save();
                HighlightedFriends.LOGGER.info("Created new config file");
            }
        } catch (Exception e) {
            HighlightedFriends.LOGGER.error("Failed to load config", e);
            // No save follows, so the bad file stays on disk until a later change saves the
            // config.
            INSTANCE = new HighlightedFriendsConfig();
            // Keep the unreadable file, since the next save writes over it
            try {
                // REPLACE_EXISTING means only the most recent unreadable file is kept as a backup.
                Files.copy(CONFIG_PATH, CONFIG_PATH.resolveSibling("highlighted_friends.json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception copyError) {
                HighlightedFriends.LOGGER.error("Failed to back up config", copyError);
            }
        }
    }

    public static void save() {
        try {
            // Failures are only logged, so createGroup and deleteGroup still return true when the
            // write fails.
            Files.createDirectories(CONFIG_PATH.getParent());
            Gson gson = createGson();
            String json = gson.toJson(getInstance());
            Files.writeString(CONFIG_PATH, json);
        } catch (Exception e) {
            HighlightedFriends.LOGGER.error("Failed to save config", e);
        }
    }

    private static Gson createGson() {
        return new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapter(UUID.class, new UUIDTypeAdapter())
                .create();
    }

    // Custom UUID type adapter for Gson
    private static class UUIDTypeAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {
        @Override
        public JsonElement serialize(UUID src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }

        @Override
        public UUID deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A malformed UUID string throws here, which sends load to its fallback and backup
            // path.
            return UUID.fromString(json.getAsString());
        }
    }
}
