/*
 * Gives Mod Menu a factory for the configuration screen. When invoked, the constructor reference
 * receives the parent screen Mod Menu passes in.
 */
package net.prilelor.highlighted_friends.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.prilelor.highlighted_friends.client.config.HighlightedFriendsConfigScreen;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return HighlightedFriendsConfigScreen::new;
    }
}
