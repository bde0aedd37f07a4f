// Stand-in for Minecraft's Component: text with a style and sibling components.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The whole text, siblings included. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** A copy of this component's own text, without style or siblings. */
    MutableComponent plainCopy();
}
