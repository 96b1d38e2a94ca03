// Stand-in for Minecraft's ContainerObjectSelectionList: a list of entries; nothing is drawn.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> {
    private final List<E> entries = new ArrayList<>();

    /**
     * All arguments are ignored here, while Minecraft's list uses them for its size, position and
     * row height.
     */
    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public int getRowWidth() {
        return 220;
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract List<? extends GuiEventListener> children();
    }
}
