// Stand-in for Minecraft's AbstractWidget: a widget that prints itself when drawn and takes console clicks.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final String kind;
    private final int x, y, width, height;
    private Component message;
    public boolean active = true;

    protected AbstractWidget(String kind, int x, int y, int width, int height, Component message) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** A click at the given fraction of the widget's width. */
    public void onClick(double fraction) {
    }

    protected String shownText() {
        return message.getString();
    }

    /**
     * Prints one console line here; Minecraft draws the widget instead.
     */
    public void extractRenderState() {
        System.out.println(kind + " " + x + " " + y + " " + width + "x" + height + " \"" + shownText() + "\" "
                + (active ? "active" : "inactive"));
    }
}
