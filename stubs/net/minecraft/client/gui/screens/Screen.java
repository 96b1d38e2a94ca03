// Stand-in for Minecraft's Screen: a title and widgets; nothing is drawn.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        init();
    }

    /**
     * Returns the widget without keeping it, whereas Minecraft's Screen adds it to its renderables
     * and children.
     */
    protected <T> T addRenderableWidget(T widget) {
        return widget;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
