// Stand-in for Minecraft's PlayerInfo: one player listed by the server. The stand-in server
// sends no tab-list display names and no teams.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;

public class PlayerInfo {
    private final GameProfile profile;
    private final GameType gameMode;

    public PlayerInfo(GameProfile profile, GameType gameMode) {
        this.profile = profile;
        this.gameMode = gameMode;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public Component getTabListDisplayName() {
        return null;
    }

    public PlayerTeam getTeam() {
        return null;
    }

    public GameType getGameMode() {
        return gameMode;
    }
}
