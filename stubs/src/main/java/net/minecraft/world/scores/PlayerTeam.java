// Stand-in for Minecraft's PlayerTeam: the stand-in server puts nobody in a team, so a name is shown as it is.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    /**
     * Ignores the team here; Minecraft adds the team's prefix, suffix and colour.
     */
    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        MutableComponent copy = name.plainCopy().setStyle(name.getStyle());
        name.getSiblings().forEach(copy::append);
        return copy;
    }
}
