// Stand-in for Minecraft's Button.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private Button(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {
        private final Component message;
        private int x;
        private int y;
        private int width;
        private int height;

        /**
         * The onPress handler is dropped, so nothing ever runs it, unlike Minecraft, whose button
         * calls it when clicked.
         */
        private Builder(Component message, OnPress onPress) {
            this.message = message;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message);
        }
    }
}
