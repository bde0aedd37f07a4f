/*
 * Client entry point: it loads the saved configuration, hooks command registration so the mod's
 * client commands join the dispatcher, then logs that startup finished.
 */
package net.prilelor.highlighted_friends.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.prilelor.highlighted_friends.HighlightedFriends;
import net.prilelor.highlighted_friends.client.config.HighlightedFriendsConfig;

public class HighlightedFriendsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        HighlightedFriendsConfig.load();
        registerCommands();
        HighlightedFriends.LOGGER.info("Highlighted Friends initialized!");
    }

    private void registerCommands() {
        // Registration is left to the event, which supplies the dispatcher; the registry access
        // argument is ignored.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            HighlightedFriendsCommand.register(dispatcher)
        );
    }
}
