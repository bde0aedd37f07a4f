// Stand-in for Minecraft's GuiGraphicsExtractor: a renderer that prints each call instead of drawing it.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class GuiGraphicsExtractor {
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        System.out.printf("fill %d %d %d %d #%08X%n", x1, y1, x2, y2, argb);
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        System.out.println("text " + x + " " + y + " " + pieces(text, Style.EMPTY, argb));
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        text(font, text, x - font.width(text.getString()) / 2, y, argb);
    }

    /** Each piece of text with the style it is drawn in: its own, filled in from its parent's. */
    private static String pieces(Component text, Style parent, int argb) {
        Style style = text.getStyle().applyTo(parent);
        String own = text.plainCopy().getString();
        StringBuilder out = new StringBuilder();
        if (!own.isEmpty()) {
            out.append("[\"").append(own).append('"').append(style.isBold() ? " bold" : "")
                    .append(style.isItalic() ? " italic" : "").append(style.isUnderlined() ? " underlined" : "")
                    .append(String.format(" #%06X]", style.color() != null ? style.color().value() : argb & 0xFFFFFF));
        }
        text.getSiblings().forEach(sibling -> out.append(pieces(sibling, style, argb)));
        return out.toString();
    }
}
