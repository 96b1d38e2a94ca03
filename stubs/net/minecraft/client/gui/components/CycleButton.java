// Stand-in for Minecraft's CycleButton: holds its value.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final T value;

    private CycleButton(int x, int y, int width, int height, Component message, T value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<>(initial);
    }

    public T getValue() {
        return value;
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final T initial;

        private Builder(T initial) {
            this.initial = initial;
        }

        /**
         * onValueChange is dropped and the value stays at initial, unlike Minecraft, where
         * clicking cycles the value and calls the handler.
         */
        public CycleButton<T> create(int x, int y, int width, int height, Component message, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, message, initial);
        }
    }
}
