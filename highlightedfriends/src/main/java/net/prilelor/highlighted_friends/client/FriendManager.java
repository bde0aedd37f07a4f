/*
 * Keeps friends as UUID-to-name entries inside the groups of the shared HighlightedFriendsConfig,
 * and offers reads and edits over them. Each successful change saves the config. Reads build fresh
 * collections from the groups. Removal matches stored names ignoring case. Adding resolves the
 * name through the profile API before it touches any group, so its result arrives later as a
 * future.
 */
package net.prilelor.highlighted_friends.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.prilelor.highlighted_friends.client.config.FriendGroup;
import net.prilelor.highlighted_friends.client.config.HighlightedFriendsConfig;

public class FriendManager {
    /**
     * Can be overridden with the highlighted_friends.profile_api system property. The player name
     * is appended as is, so the value must end where the name goes.
     */
    private static final String PROFILE_API = System.getProperty("highlighted_friends.profile_api",
            "https://api.mojang.com/users/profiles/minecraft/");
    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();
    private static final Gson GSON = new Gson();

    public static List<String> getGroupNames() {
        return HighlightedFriendsConfig.getInstance().getGroupNames();
    }

    public static List<String> getFriendNames() {
        return new ArrayList<>(getAllFriends().values());
    }

    /**
     * A UUID found in several groups keeps the name from the later group, because putAll
     * overwrites earlier entries.
     */
    public static Map<UUID, String> getAllFriends() {
        Map<UUID, String> friends = new HashMap<>();
        for (FriendGroup group : HighlightedFriendsConfig.getInstance().groups) {
            friends.putAll(group.members);
        }
        return friends;
    }

    public static FriendGroup getGroupForPlayer(UUID uuid) {
        return HighlightedFriendsConfig.getInstance().getGroupForPlayer(uuid);
    }

    public static boolean removeFriendByName(String playerName) {
        for (FriendGroup group : HighlightedFriendsConfig.getInstance().groups) {
            // removeIf drops every matching entry in this group, but the loop returns at the first
            // group that had one. With no match, nothing is saved.
            if (group.members.values().removeIf(name -> name.equalsIgnoreCase(playerName))) {
                HighlightedFriendsConfig.save();
                return true;
            }
        }
        return false;
    }

    // Looks the player up with Mojang's profile service, then moves them into the group on the client thread
    public static CompletableFuture<Boolean> addFriendToGroup(String playerName, String groupName) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(PROFILE_API + playerName))
                .build();
        // A non-200 status and any exception from sending, parsing or the update itself all
        // complete the future with false.
        return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApplyAsync(response -> {
            if (response.statusCode() != 200) {
                return false;
            }

            JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
            String rawId = json.get("id").getAsString();
            // The id comes as 32 hex digits with no dashes. The regex splits it 8-4-4-4-12 and
            // inserts dashes so that UUID.fromString accepts it.
            UUID uuid = UUID.fromString(rawId.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));

            HighlightedFriendsConfig config = HighlightedFriendsConfig.getInstance();
            // Clearing the UUID from every group first keeps each player in at most one group, so
            // adding again moves them.
            for (FriendGroup group : config.groups) {
                group.members.remove(uuid);
            }
            // Stores the name as the response spells it, so adding alice saves Alice.
            config.getGroupByName(groupName).members.put(uuid, json.get("name").getAsString());
            HighlightedFriendsConfig.save();
            return true;
        }, Minecraft.getInstance()).exceptionally(e -> false);
    }
}
