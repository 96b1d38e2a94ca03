/*
 * Starts clear overworld sessions in chosen biomes and times of day and checks which of seven
 * surface and cave layers play, and at what volume, once the stability delay has passed.
 * assertAmbience builds and ticks a fresh world, and assertLayers does the comparison, so both
 * also serve the config-switch cases.
 */
package com.brivozo.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivozo.FabricGame;
import com.brivozo.TestWorld;
import com.brivozo.config.BrivoZoConfig;
import com.brivozo.example.Example;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SurfaceAmbienceTest extends FabricGame {
    private static final float DELTA = 1e-4f;

    private static void assertAmbience(ResourceKey<Biome> biome, long time, String... pathsAndVolumes) {
        Example.overworld(biome, time, "clear");
        Example.tick(250);
        assertLayers(pathsAndVolumes);
    }

    /**
     * Each of the seven rules is checked, and a rule not named in the name/volume pairs must be 0.
     * The pairs must come in even length, and a later pair for the same rule wins.
     */
    private static void assertLayers(String... pathsAndVolumes) {
        for (String rule : new String[] {"birds_day", "birds_night", "savanna_day", "savanna_night", "jungles_day", "wind", "cave_ambience"}) {
            float expected = 0.0f;
            for (int i = 0; i < pathsAndVolumes.length; i += 2) {
                if (pathsAndVolumes[i].equals(rule)) {
                    expected = Float.parseFloat(pathsAndVolumes[i + 1]);
                }
            }
            assertEquals(expected, TestWorld.volume(rule), DELTA, rule);
        }
    }

    @Test
    void forestBirdsByDayAndNightAfterTheStabilityDelay() {
        Example.overworld(Biomes.FOREST, 6000L, "clear");
        Example.tick(100);
        // After 100 ticks nothing plays yet. The 101st tick brings birds_day.
        assertLayers();
        Example.tick(1);
        assertLayers("birds_day", "0.8");

        assertAmbience(Biomes.FOREST, 18000L, "birds_night", "0.8");
    }

    @Test
    void jungleByDay() {
        assertAmbience(Biomes.JUNGLE, 6000L, "jungles_day", "0.75");
    }

    @Test
    void windInDesertOnOpenSnowAndHighUp() {
        assertAmbience(Biomes.DESERT, 18000L, "wind", "0.35");
        assertAmbience(Biomes.SNOWY_PLAINS, 6000L, "wind", "0.35");

        Level level = Example.overworld(Biomes.FOREST, 6000L, "clear");
        TestWorld.fill(level, -1, 64, -1, 1, 139, 1, Blocks.STONE);
        // Stands the player on top of a 3 × 3 stone pillar that reaches y 139, so height alone
        // gives wind and silences the forest birds.
        Minecraft.getInstance().player.setPos(0.5, 140.0, 0.5);
        Example.tick(250);
        assertLayers("wind", "0.35");
    }

    @Test
    void openPlainsOnAClearDayGiveWindWithBirdsAtHalfGain() {
        // 0.4 is half the forest birds_day volume of 0.8.
        assertAmbience(Biomes.PLAINS, 6000L, "wind", "0.35", "birds_day", "0.4");
    }

    @Test
    void savannaReplacesTheEnvironmentLayerAndWindsweptAddsWind() {
        assertAmbience(Biomes.SAVANNA, 6000L, "savanna_day", "0.8");
        assertAmbience(Biomes.SAVANNA, 18000L, "savanna_night", "1.0");
        // Windswept savanna by day plays at 0.64 = 0.8 × 0.8 alongside wind.
        assertAmbience(Biomes.WINDSWEPT_SAVANNA, 6000L, "savanna_day", "0.64", "wind", "0.35");
    }

    @Test
    void savannaLayersPlayOnlyWhileTheirSwitchesAreOn() {
        // With all three switches off, a call with no pairs expects every checked layer at 0.
        BrivoZoConfig.savannaDayEnabled = BrivoZoConfig.savannaNightEnabled = BrivoZoConfig.windEnabled = false;
        try {
            assertAmbience(Biomes.WINDSWEPT_SAVANNA, 6000L);
            assertAmbience(Biomes.SAVANNA, 18000L);
        } finally {
            BrivoZoConfig.savannaDayEnabled = BrivoZoConfig.savannaNightEnabled = BrivoZoConfig.windEnabled = true;
        }
    }
}
