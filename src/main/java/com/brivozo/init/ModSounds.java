/*
 * Declares the mod's sound events in a deferred registry under the "brivozo" namespace. Each
 * static field queues its entry while the class initializes, in declaration order. register() must
 * then be called so the platform actually registers the queued entries.
 */
package com.brivozo.init;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    /**
     * This field must stay above the sound fields, because their static initializers call
     * SOUNDS.register and would find it null if it came later.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create("brivozo", Registries.SOUND_EVENT);

    private ModSounds() {}

    public static final RegistrySupplier<SoundEvent> BIRDS_DAY = register("birds_day");
    public static final RegistrySupplier<SoundEvent> SAVANNA_DAY = register("savanna_day");
    public static final RegistrySupplier<SoundEvent> SAVANNA_NIGHT = register("savanna_night");
    public static final RegistrySupplier<SoundEvent> BIRDS_NIGHT = register("birds_night");
    public static final RegistrySupplier<SoundEvent> WIND = register("wind");
    public static final RegistrySupplier<SoundEvent> RAIN_STORM = register("rain_storm");
    public static final RegistrySupplier<SoundEvent> OCEAN_WAVES = register("ocean_waves");
    public static final RegistrySupplier<SoundEvent> CAVE_AMBIENCE = register("cave_ambience");
    public static final RegistrySupplier<SoundEvent> JUNGLES_DAY = register("jungles_day");
    public static final RegistrySupplier<SoundEvent> DESERT_STORM = register("desert_storm");
    public static final RegistrySupplier<SoundEvent> VILLAGE = register("village");

    /**
     * Each sound gets a variable-range event whose identifier reuses the registry name, so WIND
     * becomes brivozo:wind.
     */
    private static RegistrySupplier<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                Identifier.fromNamespaceAndPath("brivozo", name)));
    }

    /**
     * This no-argument overload submits every queued sound. Class initialization has already
     * created the fields before this body runs.
     */
    public static void register() {
        SOUNDS.register();
    }
}
