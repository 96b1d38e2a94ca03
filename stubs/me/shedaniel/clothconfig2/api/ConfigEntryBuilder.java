// Stand-in for Cloth Config's ConfigEntryBuilder: boolean toggles and int sliders.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;

import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public FieldBuilder<Boolean> startBooleanToggle(Component fieldName, boolean value) {
        return new FieldBuilder<>(fieldName, value, toggled -> toggled);
    }

    /** The slider keeps its value within min..max. */
    public FieldBuilder<Integer> startIntSlider(Component fieldName, int value, int min, int max) {
        return new FieldBuilder<>(fieldName, value, number -> Math.max(min, Math.min(max, number)));
    }
}
