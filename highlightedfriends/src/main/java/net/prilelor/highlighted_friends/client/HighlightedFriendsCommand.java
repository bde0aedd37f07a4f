/*
 * Builds the client-side /highlighted-friends command tree and the handlers behind each branch.
 * Every handler reads its word arguments, hands the work to FriendManager or the shared
 * HighlightedFriendsConfig instance, and reports the outcome as coloured chat feedback. Three
 * suggestion providers feed tab completion from group names, stored friend names and the server's
 * listed players. Adding a friend is asynchronous: the handler returns before the player lookup
 * finishes, and feedback arrives when the future completes. Every handler returns 1 whatever
 * happens, so failures surface only as chat messages.
 */
package net.prilelor.highlighted_friends.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.prilelor.highlighted_friends.client.config.FriendGroup;
import net.prilelor.highlighted_friends.client.config.HighlightedFriendsConfig;
import net.prilelor.highlighted_friends.client.config.HighlightedFriendsConfigScreen;

public class HighlightedFriendsCommand {

    /**
     * Completion is a case-insensitive prefix match, but the suggestion uses the stored spelling:
     * with "te" typed, a group named "Team" is offered as "Team". An empty remainder matches every
     * group.
     */
    private static final SuggestionProvider<FabricClientCommandSource> GROUP_SUGGESTIONS = (context, builder) -> {
        // getRemaining is the text typed so far for this argument. Lowering both sides here and
        // below is what makes the match ignore case.
        String input = builder.getRemaining().toLowerCase();
        for (String groupName : FriendManager.getGroupNames()) {
            if (groupName.toLowerCase().startsWith(input)) {
                builder.suggest(groupName);
            }
        }
        return builder.buildFuture();
    };

    /**
     * Works like the group provider, but draws from FriendManager's friend names. This lets remove
     * complete only names that are already stored.
     */
    private static final SuggestionProvider<FabricClientCommandSource> FRIEND_SUGGESTIONS = (context, builder) -> {
        String input = builder.getRemaining().toLowerCase();
        for (String friendName : FriendManager.getFriendNames()) {
            if (friendName.toLowerCase().startsWith(input)) {
                builder.suggest(friendName);
            }
        }
        return builder.buildFuture();
    };

    private static final SuggestionProvider<FabricClientCommandSource> ONLINE_PLAYER_SUGGESTIONS = (context, builder) -> {
        Minecraft client = Minecraft.getInstance();
        // The connection is null when no server is joined, for example at the title screen. In
        // that case no names are offered, instead of the provider failing.
        if (client.getConnection() != null) {
            String input = builder.getRemaining().toLowerCase();
            // Only players the server lists are offered. The argument is still a free word, so an
            // unlisted or offline name can be typed by hand.
            Collection<PlayerInfo> players = client.getConnection().getListedOnlinePlayers();
            for (PlayerInfo entry : players) {
                String playerName = entry.getProfile().name();
                if (playerName.toLowerCase().startsWith(input)) {
                    builder.suggest(playerName);
                }
            }
        }
        return builder.buildFuture();
    };

    /**
     * StringArgumentType.word() takes a single unquoted token, so player, group and new group
     * names with spaces cannot be entered through any branch here.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        // The bare root prints help. "group" with nothing after it opens the config screen exactly
        // as "config" does. "list" runs with or without a group argument and picks a different
        // handler for each.
        dispatcher.register(
            ClientCommands.literal("highlighted-friends")
                .then(ClientCommands.literal("add")
                    .then(ClientCommands.argument("player", StringArgumentType.word())
                        .suggests(ONLINE_PLAYER_SUGGESTIONS)
                        .then(ClientCommands.argument("group", StringArgumentType.word())
                            .suggests(GROUP_SUGGESTIONS)
                            .executes(HighlightedFriendsCommand::addFriend)
                        )
                    )
                )
                .then(ClientCommands.literal("remove")
                    .then(ClientCommands.argument("player", StringArgumentType.word())
                        .suggests(FRIEND_SUGGESTIONS)
                        .executes(HighlightedFriendsCommand::removeFriend)
                    )
                )
                .then(ClientCommands.literal("list")
                    .executes(HighlightedFriendsCommand::listAllFriends)
                    .then(ClientCommands.argument("group", StringArgumentType.word())
                        .suggests(GROUP_SUGGESTIONS)
                        .executes(HighlightedFriendsCommand::listGroupFriends)
                    )
                )
                .then(ClientCommands.literal("config")
                    .executes(HighlightedFriendsCommand::openConfig)
                )
                .then(ClientCommands.literal("group")
                    .executes(HighlightedFriendsCommand::openConfig)
                    .then(ClientCommands.literal("create")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                            .executes(HighlightedFriendsCommand::createGroup)
                        )
                    )
                    .then(ClientCommands.literal("delete")
                        .then(ClientCommands.argument("name", StringArgumentType.word())
                            .suggests(GROUP_SUGGESTIONS)
                            .executes(HighlightedFriendsCommand::deleteGroup)
                        )
                    )
                    .then(ClientCommands.literal("list")
                        .executes(HighlightedFriendsCommand::listGroups)
                    )
                )
                .executes(context -> {
                    // The help text is fixed and is not generated from the tree. Keep it in step
                    // with the branches above when subcommands change.
                    context.getSource().sendFeedback(Component.literal("Highlighted Friends Commands:").withStyle(ChatFormatting.GOLD));
                    context.getSource().sendFeedback(Component.literal("/highlighted-friends config").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(" - Open config screen").withStyle(ChatFormatting.GRAY)));
                    context.getSource().sendFeedback(Component.literal("/highlighted-friends add <player> <group>").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(" - Add a player to a group").withStyle(ChatFormatting.GRAY)));
                    context.getSource().sendFeedback(Component.literal("/highlighted-friends remove <player>").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(" - Remove a friend").withStyle(ChatFormatting.GRAY)));
                    context.getSource().sendFeedback(Component.literal("/highlighted-friends list [group]").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(" - List friends").withStyle(ChatFormatting.GRAY)));
                    context.getSource().sendFeedback(Component.literal("/highlighted-friends group").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(" - Open config screen").withStyle(ChatFormatting.GRAY)));
                    context.getSource().sendFeedback(Component.literal("/highlighted-friends group create <name>").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(" - Create a group").withStyle(ChatFormatting.GRAY)));
                    context.getSource().sendFeedback(Component.literal("/highlighted-friends group delete <name>").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(" - Delete a group").withStyle(ChatFormatting.GRAY)));
                    context.getSource().sendFeedback(Component.literal("/highlighted-friends group list").withStyle(ChatFormatting.YELLOW)
                        .append(Component.literal(" - List all groups").withStyle(ChatFormatting.GRAY)));
                    return 1;
                })
        );
    }

    /**
     * The group check runs first and synchronously. An unknown group therefore fails at once,
     * without starting a player lookup. Both the check and FriendManager receive the group name as
     * typed.
     */
    private static int addFriend(CommandContext<FabricClientCommandSource> context) {
        String playerName = StringArgumentType.getString(context, "player");
        String groupName = StringArgumentType.getString(context, "group");

        FriendGroup group = HighlightedFriendsConfig.getInstance().getGroupByName(groupName);
        if (group == null) {
            context.getSource().sendFeedback(Component.literal("Group ").withStyle(ChatFormatting.RED)
                .append(Component.literal(groupName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" does not exist.").withStyle(ChatFormatting.RED)));
            // Returns 1 even on failure, so Brigadier treats the command as successful. The only
            // error signal is the red message.
            return 1;
        }

        // The callback runs on whichever thread completes the future, or at once if the future is
        // already done. By then this method has already returned 1. Any false result is reported
        // as an unknown player. If the future completes exceptionally, this callback is skipped
        // and no message is sent.
        FriendManager.addFriendToGroup(playerName, groupName).thenAccept(success -> {
            if (success) {
                context.getSource().sendFeedback(Component.literal("Added ").withStyle(ChatFormatting.GREEN)
                    .append(Component.literal(playerName).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(" to group ").withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(groupName).withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal("!").withStyle(ChatFormatting.GREEN)));
            } else {
                context.getSource().sendFeedback(Component.literal("Could not find player ").withStyle(ChatFormatting.RED)
                    .append(Component.literal(playerName).withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(". Make sure the name is correct.").withStyle(ChatFormatting.RED)));
            }
        });

        return 1;
    }

    /**
     * Removal is synchronous and goes by name. A false result is always reported as the player not
     * being in any group.
     */
    private static int removeFriend(CommandContext<FabricClientCommandSource> context) {
        String playerName = StringArgumentType.getString(context, "player");

        boolean removed = FriendManager.removeFriendByName(playerName);

        if (removed) {
            context.getSource().sendFeedback(Component.literal("Removed ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(playerName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" from friends!").withStyle(ChatFormatting.GREEN)));
        } else {
            context.getSource().sendFeedback(Component.literal("Player ").withStyle(ChatFormatting.RED)
                .append(Component.literal(playerName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" is not in any group.").withStyle(ChatFormatting.RED)));
        }

        return 1;
    }

    /**
     * Groups with no members are skipped. Each other group prints a header with its member count,
     * such as "Team (2):" for two members, and then one line per stored name taken from the
     * members map values.
     */
    private static int listAllFriends(CommandContext<FabricClientCommandSource> context) {
        for (FriendGroup group : HighlightedFriendsConfig.getInstance().groups) {
            if (!group.members.isEmpty()) {
                context.getSource().sendFeedback(Component.literal(group.name + " (" + group.members.size() + "):").withStyle(ChatFormatting.GOLD));
                for (String name : group.members.values()) {
                    context.getSource().sendFeedback(Component.literal(" - ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(name).withStyle(ChatFormatting.AQUA)));
                }
            }
        }

        // The "no friends" notice is decided by FriendManager's combined map, not by the loop
        // above. It appears only when that map is empty, so the two outputs come from different
        // sources.
        Map<UUID, String> allFriends = FriendManager.getAllFriends();
        if (allFriends.isEmpty()) {
            context.getSource().sendFeedback(Component.literal("You have no friends added.").withStyle(ChatFormatting.YELLOW));
        }

        return 1;
    }

    /**
     * Uses the same header format as listing all friends. An empty group here gets its own message
     * instead of being skipped silently.
     */
    private static int listGroupFriends(CommandContext<FabricClientCommandSource> context) {
        String groupName = StringArgumentType.getString(context, "group");

        FriendGroup group = HighlightedFriendsConfig.getInstance().getGroupByName(groupName);
        if (group == null) {
            context.getSource().sendFeedback(Component.literal("Group ").withStyle(ChatFormatting.RED)
                .append(Component.literal(groupName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" does not exist.").withStyle(ChatFormatting.RED)));
            return 1;
        }

        if (group.members.isEmpty()) {
            context.getSource().sendFeedback(Component.literal("Group ").withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(groupName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" has no members.").withStyle(ChatFormatting.YELLOW)));
        } else {
            // The header shows the group's stored name, while the error and empty messages above
            // repeat the name as the user typed it.
            context.getSource().sendFeedback(Component.literal(group.name + " (" + group.members.size() + "):").withStyle(ChatFormatting.GOLD));
            for (String name : group.members.values()) {
                context.getSource().sendFeedback(Component.literal(" - ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(name).withStyle(ChatFormatting.AQUA)));
            }
        }

        return 1;
    }

    /**
     * Any false result from createGroup is reported as a name that already exists.
     */
    private static int createGroup(CommandContext<FabricClientCommandSource> context) {
        String groupName = StringArgumentType.getString(context, "name");

        boolean created = HighlightedFriendsConfig.getInstance().createGroup(groupName);
        if (created) {
            context.getSource().sendFeedback(Component.literal("Created group ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(groupName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal("!").withStyle(ChatFormatting.GREEN)));
        } else {
            context.getSource().sendFeedback(Component.literal("Group ").withStyle(ChatFormatting.RED)
                .append(Component.literal(groupName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" already exists.").withStyle(ChatFormatting.RED)));
        }

        return 1;
    }

    private static int deleteGroup(CommandContext<FabricClientCommandSource> context) {
        String groupName = StringArgumentType.getString(context, "name");

        // The guard runs before the name is looked up. With only one group left, deletion is
        // refused even for a name that matches nothing. The user then sees "Cannot delete the last
        // group." instead of "does not exist."
        if (HighlightedFriendsConfig.getInstance().groups.size() <= 1) {
            context.getSource().sendFeedback(Component.literal("Cannot delete the last group.").withStyle(ChatFormatting.RED));
            return 1;
        }

        // A false result is reported as a missing group. What happens to the members of a deleted
        // group is decided inside deleteGroup.
        boolean deleted = HighlightedFriendsConfig.getInstance().deleteGroup(groupName);
        if (deleted) {
            context.getSource().sendFeedback(Component.literal("Deleted group ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(groupName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal("!").withStyle(ChatFormatting.GREEN)));
        } else {
            context.getSource().sendFeedback(Component.literal("Group ").withStyle(ChatFormatting.RED)
                .append(Component.literal(groupName).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" does not exist.").withStyle(ChatFormatting.RED)));
        }

        return 1;
    }

    /**
     * Every group is listed, empty ones included, each with its size, for example " - Team (0
     * members)". This differs from list, which hides empty groups.
     */
    private static int listGroups(CommandContext<FabricClientCommandSource> context) {
        context.getSource().sendFeedback(Component.literal("Groups:").withStyle(ChatFormatting.GOLD));
        for (FriendGroup group : HighlightedFriendsConfig.getInstance().groups) {
            context.getSource().sendFeedback(Component.literal(" - ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(group.name).withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" (" + group.members.size() + " members)").withStyle(ChatFormatting.GRAY)));
        }
        return 1;
    }

    /**
     * Shared by both "config" and bare "group". The command returns 1 straight away, before the
     * screen is shown.
     */
    private static int openConfig(CommandContext<FabricClientCommandSource> context) {
        Minecraft client = Minecraft.getInstance();
        // delayedExecutor with no executor argument runs the task on the common ForkJoinPool after
        // 100 ms, off the client thread.
        CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS).execute(() -> {
            // client.execute queues the screen change back onto the client's main thread, where
            // setScreen has to run.
            client.execute(() -> {
                client.setScreen(new HighlightedFriendsConfigScreen(null));
            });
        });
        return 1;
    }
}
