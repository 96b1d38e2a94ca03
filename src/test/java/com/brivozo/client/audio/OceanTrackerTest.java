/*
 * Drives OceanTracker directly on levels built by Example, without starting the mod, and checks
 * its proximity value tick by tick.
 */
package com.brivozo.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivozo.example.Example;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class OceanTrackerTest {
    private static final BlockPos PLAYER = new BlockPos(0, 64, 0);

    /**
     * Ticks the tracker with the player's block fixed at 0, 64, 0 and returns only the last value.
     * The tracker keeps its state from one call to the next until reset.
     */
    private static float after(OceanTracker tracker, Level level, int ticks, boolean disabled) {
        float value = 0.0f;
        for (int tick = 0; tick < ticks; tick++) {
            value = tracker.tick(level, PLAYER, false, disabled);
        }
        return value;
    }

    @Test
    void proximityRisesInAnOceanIsCalmerWhenFrozenAndDropsWhenDisabled() {
        OceanTracker tracker = new OceanTracker();
        tracker.reset();
        Level ocean = Example.overworld(Biomes.OCEAN, 6000L, "clear");
        // From 0, one tick gives 0.07 and 21 ticks reach 1.0. One disabled tick then takes 0.07
        // back off.
        assertEquals(0.07f, after(tracker, ocean, 1, false), 1e-6f);
        assertEquals(1.0f, after(tracker, ocean, 20, false), 1e-6f);
        assertEquals(1.0f - 0.07f, after(tracker, ocean, 1, true), 1e-6f);

        tracker.reset();
        assertEquals(0.35f, after(tracker, Example.overworld(Biomes.FROZEN_OCEAN, 6000L, "clear"), 20, false), 1e-6f);
        tracker.reset();
        assertEquals(0.0f, after(tracker, Example.overworld(Biomes.RIVER, 6000L, "clear"), 20, false));
    }
}
