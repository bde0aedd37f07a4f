/*
 * Changes how tracked players appear in the tab list drawn by class_355. For a tracked entry,
 * getPlayerName is answered early with a name restyled by the bold, underlined and italic
 * settings, and the row background is filled with the configured color. A player matches by UUID
 * once CommandRegistration has resolved one, and by case-insensitive name before that. For each
 * row, beforeFill runs just ahead of the redirected fill call and leaves its verdict in
 * highlightCurrent, which redirectFill then reads, so both hooks must target the same call.
 */
package net.prilelor.highlighted_friends.mixin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_5250;
import net.minecraft.class_640;
import net.prilelor.highlighted_friends.CommandRegistration;
import net.prilelor.highlighted_friends.ModMenuIntegration;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(class_355.class)
public class PlayerListHudMixin {

    @Shadow @Final
    private class_310 field_2155;

    /**
     * Cancellable at HEAD: setting a return value skips the vanilla name building, while unmatched
     * entries return without touching cir and keep the vanilla name.
     */
    @Inject(method = "getPlayerName", at = @At("HEAD"), cancellable = true)
    private void modifyPlayerName(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        HashMap<String, UUID> players;
        synchronized (CommandRegistration.class) {
            // Copying under the class lock keeps the refresh thread from changing the map
            // mid-iteration; the null check covers loadConfig assigning a null result.
            players = CommandRegistration.players == null ? null : new HashMap<>(CommandRegistration.players);
        }

        if (players == null)
            return;

        UUID entryUUID = entry.method_2966().id();
        String entryName = entry.method_2966().name();

        for (Map.Entry<String, UUID> player : players.entrySet()) {
            String storedName = player.getKey();
            UUID storedUUID = player.getValue();

            // Example: a stored foo with no UUID yet matches an entry named Foo. Once the UUID is
            // resolved only it counts, so the match survives a rename.
            boolean match = storedUUID != null
                    ? storedUUID.equals(entryUUID)
                    : storedName.equalsIgnoreCase(entryName);

            if (match) {
                final class_5250 baseName;

                // When method_2971 is non-null, a copy of that text keeps its own style and only
                // the three flags are overridden. Otherwise a text is built from the profile name
                // through class_268.method_1142 with method_2955, and it gets a blank style plus
                // the flags.
                if (entry.method_2971() != null) {
                    baseName = entry.method_2971().method_27661().method_10862(
                            entry.method_2971().method_10866()
                                    .method_10982(ModMenuIntegration.get().bold)
                                    .method_30938(ModMenuIntegration.get().underlined)
                                    .method_10978(ModMenuIntegration.get().italic)
                    );
                } else {
                    baseName = class_268.method_1142(
                            entry.method_2955(),
                            class_2561.method_43470(entry.method_2966().name())
                    ).method_10862(
                            class_2583.field_24360
                                    .method_10982(ModMenuIntegration.get().bold)
                                    .method_30938(ModMenuIntegration.get().underlined)
                                    .method_10978(ModMenuIntegration.get().italic)
                    );
                }

                cir.setReturnValue(applyGameModeFormatting(entry, baseName));
                return;
            }
        }

    }

    @Unique
    private class_2561 applyGameModeFormatting(class_640 entry, class_5250 name) {
        // Entries whose method_2958 is class_1934.field_9219 get class_124.field_1056 on top of
        // the custom style; all others are returned unchanged.
        return entry.method_2958() == class_1934.field_9219
                ? name.method_27692(class_124.field_1056)
                : name;
    }

    /**
     * Instance state that links the two render hooks for one row at a time; it relies on render
     * drawing rows one after another on a single thread.
     */
    @Unique
    private boolean highlightCurrent = false;

    /**
     * ordinal 2 selects the third fill call in render, the same one the redirect below replaces.
     * The captured locals must match render's in order and type; with CAPTURE_FAILSOFT, Mixin
     * skips this injection with a warning instead of failing when they do not.
     */
    @Inject(method = "render(Lnet/minecraft/client/gui/DrawContext;ILnet/minecraft/scoreboard/Scoreboard;Lnet/minecraft/scoreboard/ScoreboardObjective;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/DrawContext;fill(IIIII)V",
                    ordinal = 2,
                    shift = At.Shift.BEFORE),
            locals = LocalCapture.CAPTURE_FAILSOFT)
    private void beforeFill(class_332 context,
                            int scaledWindowWidth,
                            class_269 scoreboard,
                            class_266 objective,
                            CallbackInfo ci,
                            // These locals are captured from the method's local variables:
                            List entries,
                            List headers,
                            int minX, int minY, int maxX, int maxY,
                            int fillLeft, int fillTop,
                            boolean hasScore,
                            int fillRight, int sideWidth,
                            int rowTop, int rowBottom,
                            int textWidth,
                            List otherList,
                            int rowHeight,
                            int index,          // <-- Loop index
                            int columnX,
                            int slotX, int slotY, int slotZ) {

        // Entry of the row about to be filled
        @SuppressWarnings("unchecked")
        List<class_640> playerList = (List<class_640>) entries;
        // index is the loop counter captured from render, so it picks the entry of the row about
        // to be filled.
        class_640 entry = playerList.get(index);

        // Remember whether this row belongs to a tracked player for the fill redirect
        synchronized (CommandRegistration.class) {
            // Uses the same matching rule as modifyPlayerName, applied to the live map while the
            // lock is held.
            highlightCurrent = (CommandRegistration.players != null) && CommandRegistration.players.entrySet().stream()
                    .anyMatch(e -> {
                        UUID trackedUUID = e.getValue();
                        return trackedUUID != null
                                ? trackedUUID.equals(entry.method_2966().id())
                                : e.getKey().equalsIgnoreCase(entry.method_2966().name());
                    });
        }
    }

    // Intercept the single fill call that draws the background for each row
    @Redirect(method = "render(Lnet/minecraft/client/gui/DrawContext;ILnet/minecraft/scoreboard/Scoreboard;Lnet/minecraft/scoreboard/ScoreboardObjective;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/DrawContext;fill(IIIII)V",
                    ordinal = 2))
    private void redirectFill(class_332 context, int x1, int y1, int x2, int y2, int color) {
        // getRGB packs alpha into the top byte, so an alpha chosen in the color option passes
        // straight into the fill.
        if (this.highlightCurrent) {
            // Use the custom color
            int customColor = ModMenuIntegration.get().backgroundColor.getRGB();
            context.method_25294(x1, y1, x2, y2, customColor);
        } else {
            // Use original vanilla color (passed in)
            context.method_25294(x1, y1, x2, y2, color);
        }
    }
}
