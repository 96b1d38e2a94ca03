// Stand-in for Cloth Config's AbstractConfigListEntry: one field's value, within its bounds, with
// its default, text and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final UnaryOperator<T> bounds;
    private final T defaultValue;
    private final Function<T, Component> textGetter;
    private final Consumer<T> saveConsumer;
    private T value;

    protected AbstractConfigListEntry(Component fieldName, T value, UnaryOperator<T> bounds, T defaultValue,
                                      Function<T, Component> textGetter, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.bounds = bounds;
        this.defaultValue = defaultValue;
        this.textGetter = textGetter;
        this.saveConsumer = saveConsumer;
        this.value = bounds.apply(value);
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = bounds.apply(value);
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public Component getText() {
        return textGetter.apply(value);
    }

    public void save() {
        saveConsumer.accept(value);
    }
}
