// Stand-in for Minecraft's AbstractSliderButton: a click sets the value to where it lands.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Clicks take the fraction of the width directly, not a mouse position.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super("slider", x, y, width, height, message);
        this.value = value;
    }

    @Override
    public void onClick(double fraction) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, fraction));
        if (value != old) {
            applyValue();
        }
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
