// Stand-in for Minecraft's PlayerTabOverlay, the tab list, drawn as the game draws it: a header
// background, the list's background, then one background fill and one name a listed player.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Draws one fixed 120-pixel column centred on the screen under a literal Players header, with no
 * heads, ping or server header and footer, unlike the game's columns sized to the names.
 */
public class PlayerTabOverlay {
    private final Minecraft minecraft;

    public PlayerTabOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Component getNameForDisplay(PlayerInfo info) {
        Component shown = info.getTabListDisplayName() != null ? info.getTabListDisplayName() : Component.literal(info.getProfile().name());
        MutableComponent name = PlayerTeam.formatNameForTeam(info.getTeam(), shown);
        return info.getGameMode() == GameType.SPECTATOR ? name.withStyle(ChatFormatting.ITALIC) : name;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int screenWidth, Scoreboard scoreboard, Objective objective) {
        List<PlayerInfo> players = new ArrayList<>(minecraft.getConnection().getListedOnlinePlayers());
        int left = screenWidth / 2 - 60;
        int right = screenWidth / 2 + 60;
        int top = 20;
        graphics.fill(left - 1, top - 11, right + 1, top - 1, Integer.MIN_VALUE);
        graphics.centeredText(minecraft.font, Component.literal("Players"), screenWidth / 2, top - 10, -1);
        graphics.fill(left - 1, top - 1, right + 1, top + players.size() * 9, Integer.MIN_VALUE);
        for (int i = 0; i < players.size(); i++) {
            int y = top + i * 9;
            graphics.fill(left, y, right, y + 8, 0x20FFFFFF);
            graphics.text(minecraft.font, getNameForDisplay(players.get(i)), left, y, -1);
        }
    }
}
