// Stand-in for Cloth Config's field builders (toggle and slider).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public final class FieldBuilder<T> {
    private final Component fieldName;
    private final T value;
    private final UnaryOperator<T> bounds;
    private T defaultValue;
    private Function<T, Component> textGetter = current -> Component.literal(String.valueOf(current));
    private Consumer<T> saveConsumer = current -> { };

    public FieldBuilder(Component fieldName, T value, UnaryOperator<T> bounds) {
        this.fieldName = fieldName;
        this.value = value;
        this.bounds = bounds;
        this.defaultValue = value;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setTextGetter(Function<T, Component> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(fieldName, value, bounds, defaultValue, textGetter, saveConsumer) { };
    }
}
