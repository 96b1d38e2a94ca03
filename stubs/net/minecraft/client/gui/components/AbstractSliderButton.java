// Stand-in for Minecraft's AbstractSliderButton: holds its value.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Ignores mouse input, unlike Minecraft's draggable slider.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
