// Stand-in for Minecraft's PlayerInfo: one player listed by the server, with the tab-list display
// name the server may send for them. The stand-in server puts nobody in a team.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;

public class PlayerInfo {
    private final GameProfile profile;
    private final GameType gameMode;
    private final Component tabListDisplayName;

    public PlayerInfo(GameProfile profile, GameType gameMode, Component tabListDisplayName) {
        this.profile = profile;
        this.gameMode = gameMode;
        this.tabListDisplayName = tabListDisplayName;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    /**
     * Always null here; Minecraft looks the team up on the level's scoreboard.
     */
    public PlayerTeam getTeam() {
        return null;
    }

    public GameType getGameMode() {
        return gameMode;
    }
}
