/*
 * Checks the published ocean_waves volume, whose full value here is 0.65, as the mod ticks over
 * levels from Example. The cases cover the rise in an ocean, rivers, inland water, beaches, rain,
 * frozen water, a submerged player and WaterAudioPolicy's floors. Each case builds a new level in
 * the same started game.
 */
package com.brivozo.client.world;

import static com.brivozo.TestWorld.volume;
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

class OceanScannerTest extends FabricGame {
    private static final float DELTA = 1e-4f;

    /**
     * Floods the whole Y 63 layer if asked, then reads the volume after 40 ticks.
     */
    private static float waves(ResourceKey<Biome> biome, String weather, boolean water) {
        Level level = Example.overworld(biome, 6000L, weather);
        if (water) {
            TestWorld.fill(level, -64, 63, -64, 64, 63, 64, Blocks.WATER);
        }
        Example.tick(40);
        return volume("ocean_waves");
    }

    @Test
    void anOceanRisesSmoothlyAndARiverStaysSilent() {
        Example.overworld(Biomes.OCEAN, 6000L, "clear");
        Example.tick(10);
        // Nothing is published through the first ten ticks. The eleventh tick gives the first 0.07
        // step, and after 101 ticks the volume is the full 0.65.
        assertEquals(0.0f, volume("ocean_waves"));
        Example.tick(1);
        assertEquals(0.07f * 0.65f, volume("ocean_waves"), DELTA);
        Example.tick(90);
        assertEquals(0.65f, volume("ocean_waves"), DELTA);
        // Near open water the environment layer follows the land weight, at least 5 %.
        assertEquals(0.8f * 0.05f, volume("birds_day"), DELTA);

        assertEquals(0.0f, waves(Biomes.RIVER, "clear", true));
        // Inland, wide water counts as coast: (ratio16 - 0.45) / 0.55 x 0.70.
        assertEquals(0.70f * 0.65f, waves(Biomes.FOREST, "clear", true), DELTA);
    }

    @Test
    void aDryBeachSitsOnTheLowestBandUnlessBlendingIsOff() {
        assertEquals(0.22f * 0.65f, waves(Biomes.BEACH, "clear", false), DELTA);
        // Blending is a static setting shared by this class's tests, so the finally block puts it
        // back.
        BrivoZoConfig.oceanBlend = false;
        try {
            assertEquals(0.65f, waves(Biomes.BEACH, "clear", false), DELTA);
            assertEquals(0.0f, volume("birds_day"));
        } finally {
            BrivoZoConfig.oceanBlend = true;
        }
    }

    @Test
    void rainAndFrozenWaterCalmTheWaves() {
        // Rain scales the waves by 0.45, and frozen ocean scales them by 0.7.
        assertEquals(0.65f * 0.45f, waves(Biomes.OCEAN, "rain", false), DELTA);
        assertEquals(0.65f * 0.7f, waves(Biomes.FROZEN_OCEAN, "clear", false), DELTA);
    }

    @Test
    void deepUnderWaterTheOceanLayerIsFlooredAndMuffled() {
        Level level = Example.overworld(Biomes.FOREST, 6000L, "clear");
        // A one-block water column runs from Y 50 to 63 with the player at its bottom. The
        // expected volume is a 0.88 floor, times 0.65, times a 0.62 muffling.
        TestWorld.fill(level, 0, 50, 0, 0, 63, 0, Blocks.WATER);
        Minecraft.getInstance().player.setPos(0.5, 50.0, 0.5);
        Example.tick(40);
        assertEquals(0.88f * 0.65f * 0.62f, volume("ocean_waves"), DELTA);
    }

    @Test
    void waterPolicyFloorsOnlyWhenSubmerged() {
        // With the fourth argument false, the weights pass through unchanged. With it true, a
        // position 3 blocks below 63 lifts the first weight to 0.12. At 6.1 blocks below, the
        // first weight rises to 0.88 and the second is cut to a quarter.
        assertEquals(new WaterAudioPolicy.OceanWeights(0.05f, 0.95f),
                WaterAudioPolicy.adjustOceanTargets(0.05f, 0.95f, true, false, 50.0, 63));
        assertEquals(new WaterAudioPolicy.OceanWeights(0.12f, 0.95f),
                WaterAudioPolicy.adjustOceanTargets(0.05f, 0.95f, true, true, 60.0, 63));
        assertEquals(new WaterAudioPolicy.OceanWeights(0.88f, 0.95f * 0.25f),
                WaterAudioPolicy.adjustOceanTargets(0.05f, 0.95f, true, true, 56.9, 63));
    }
}
