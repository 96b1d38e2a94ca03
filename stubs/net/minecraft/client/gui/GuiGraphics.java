// Stand-in for Minecraft's GuiGraphics; nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
    }
}
