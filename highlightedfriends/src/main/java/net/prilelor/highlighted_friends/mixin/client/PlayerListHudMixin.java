/*
 * Recolors friends' rows in the tab player list and restyles their names using the FriendGroup
 * that FriendManager returns for each player's UUID. In extractRenderState, an injection just
 * before the third fill call reads the loop index, looks up that row's player and stores their
 * group in a field. The redirect of that same fill then draws with the group's background color
 * and clears the field. For grouped players, getNameForDisplay is cancelled at its head and
 * returns a name rebuilt with the group's bold, italic, underline and color, with spectators
 * italicized.
 */
package net.prilelor.highlighted_friends.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.prilelor.highlighted_friends.client.FriendManager;
import net.prilelor.highlighted_friends.client.config.FriendGroup;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerTabOverlay.class)
public class PlayerListHudMixin {

    @Shadow
    @Final
    private Minecraft minecraft;

    /**
     * Carries the group from the injection to the redirect for the same row; null means the fill
     * keeps its given color.
     */
    @Unique
    private FriendGroup highlightedFriends$currentGroup = null;

    @Inject(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V", ordinal = 2, shift = At.Shift.BEFORE))
    private void highlightedFriends$beforeFill(GuiGraphicsExtractor context, int scaledWindowWidth, Scoreboard scoreboard, Objective objective, CallbackInfo ci,
                                               @Local(ordinal = 0) List<PlayerInfo> playerInfos, @Local(name = "i") int loopIndex) {
        try {
            // Reset first so that a row with no group, an out-of-range index or a thrown exception
            // never reuses the previous row's group.
            highlightedFriends$currentGroup = null;

            // The index comes from the method's local "i"; when it falls outside the list, no
            // lookup happens and the field stays null.
            if (loopIndex >= 0 && loopIndex < playerInfos.size()) {
                PlayerInfo playerEntry = playerInfos.get(loopIndex);
                UUID uuid = playerEntry.getProfile().id();
                highlightedFriends$currentGroup = FriendManager.getGroupForPlayer(uuid);
            }
        } catch (Exception e) {
            highlightedFriends$currentGroup = null;
        }
    }

    @Redirect(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V", ordinal = 2))
    private void highlightedFriends$redirectFill(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int color) {
        if (highlightedFriends$currentGroup != null) {
            context.fill(x1, y1, x2, y2, highlightedFriends$currentGroup.backgroundColor);
            // Cleared after use so only this one fill gets the group's color.
            highlightedFriends$currentGroup = null;
        } else {
            context.fill(x1, y1, x2, y2, color);
        }
    }

    @Inject(method = "getNameForDisplay", at = @At("HEAD"), cancellable = true)
    private void highlightedFriends$modifyPlayerName(PlayerInfo entry, CallbackInfoReturnable<Component> cir) {
        UUID entryUUID = entry.getProfile().id();
        FriendGroup group = FriendManager.getGroupForPlayer(entryUUID);

        // Players without a group are left alone: the callback is not cancelled, so the method's
        // own result stands.
        if (group != null) {
            String playerName = entry.getProfile().name();
            MutableComponent baseName;

            // A tab display name set on the entry is restyled as is; otherwise the profile name
            // wrapped in its team formatting is restyled.
            if (entry.getTabListDisplayName() != null) {
                baseName = highlightedFriends$applyFormattingRecursively(entry.getTabListDisplayName(), group, playerName);
            } else {
                baseName = highlightedFriends$applyFormattingRecursively(
                        PlayerTeam.formatNameForTeam(entry.getTeam(), Component.literal(playerName)), group, playerName);
            }

            cir.setReturnValue(highlightedFriends$applyGameModeFormatting(entry, baseName));
        }
    }

    @Unique
    private MutableComponent highlightedFriends$applyFormattingRecursively(Component text, FriendGroup group,
            String playerName) {
        Style currentStyle = text.getStyle();

        // Each flag is set to true only when the group enables it. A null flag lets applyTo keep
        // the text's existing value, so group formatting adds styles but never removes them.
        Style newStyle = Style.EMPTY
                .withBold(group.bold ? true : null)
                .withItalic(group.italic ? true : null)
                .withUnderlined(group.underlined ? true : null).applyTo(currentStyle);

        if (group.nameColor != null) {
            String literalContent = highlightedFriends$getLiteralContent(text);
            // Color applies only to nodes whose own text contains the profile name. For example,
            // with "[VIP] " followed by a sibling "Steve", only the sibling takes nameColor and
            // the prefix keeps its color.
            if (literalContent.contains(playerName)) {
                newStyle = newStyle.withColor(TextColor.fromRgb(group.nameColor));
            }
        }

        // plainCopy keeps this node's content without its siblings; those are restyled one by one
        // and appended below, so every child gets the same treatment.
        MutableComponent result = text.plainCopy().setStyle(newStyle);

        for (Component sibling : text.getSiblings()) {
            result.append(highlightedFriends$applyFormattingRecursively(sibling, group, playerName));
        }

        return result;
    }

    @Unique
    private String highlightedFriends$getLiteralContent(Component text) {
        // Because plainCopy drops siblings, the string holds only this node's own text, not its
        // children's.
        return text.plainCopy().getString();
    }

    @Unique
    private Component highlightedFriends$applyGameModeFormatting(
            PlayerInfo entry, MutableComponent name
    ) {
        // Spectators get italic on top of the group styling.
        return entry.getGameMode() == GameType.SPECTATOR
                ? name.withStyle(ChatFormatting.ITALIC)
                : name;
    }
}
