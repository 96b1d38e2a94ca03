/*
 * Builds enclosed stone caves in a test world and checks how the cave layer takes over. It checks
 * which rules drop the moment the player enters, how many ticks pass before cave_ambience plays at
 * 0.55 and music mutes, and how long the layer lasts after the player walks out. A last test pins
 * two values of CaveConfidenceMath.calculate.
 */
package com.brivozo.handler;

import static com.brivozo.TestWorld.volume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.FabricGame;
import com.brivozo.TestWorld;
import com.brivozo.core.api.AmbiAPI;
import com.brivozo.example.Example;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class CaveTest extends FabricGame {
    @Test
    void aDeepEnclosedDarkCaveTakesOverAfterFifteenTicksAndLetsGoTwentyTicksAfterLeaving() {
        Level level = Example.overworld(Biomes.OCEAN, 6000L, "rain");
        // Fills a 17 × 17 stone block from y 10 to 61 around the origin, then cuts a one-block air
        // shaft at y 30 to 32 for the player to stand in.
        TestWorld.fill(level, -8, 10, -8, 8, 61, 8, Blocks.STONE);
        TestWorld.fill(level, 0, 30, 0, 0, 32, 0, Blocks.AIR);
        Example.tick(30);
        assertTrue(volume("ocean_waves") > 0.0f);
        assertTrue(volume("rain_storm") > 0.0f);

        Minecraft.getInstance().player.setPos(0.5, 30.0, 0.5);
        Example.tick(1);
        // Present at once: waves and weather stop, while the mode change waits.
        assertEquals(0.0f, volume("ocean_waves"));
        assertEquals(0.0f, volume("rain_storm"));
        Example.tick(14);
        assertEquals(0.0f, volume("cave_ambience"));
        Example.tick(1);
        // The 16th tick after entering (1 + 14 + 1) is the first one with the cave layer on.
        assertEquals(0.55f, volume("cave_ambience"), 1e-4f);
        for (String rule : new String[] {"birds_day", "birds_night", "wind", "rain_storm", "desert_storm", "ocean_waves", "village"}) {
            assertEquals(0.0f, volume(rule), rule);
        }
        assertTrue(AmbiAPI.isMusicMuted());

        // x 20.5 lies outside the stone, which spans -8 to 8.
        Minecraft.getInstance().player.setPos(20.5, 64.0, 20.5);
        Example.tick(24);
        assertEquals(0.55f, volume("cave_ambience"), 1e-4f);
        Example.tick(1);
        // The 25th tick outside turns the layer off and unmutes music.
        assertEquals(0.0f, volume("cave_ambience"));
        assertFalse(AmbiAPI.isMusicMuted());
    }

    @Test
    void aSavannaCaveKeepsTheCaveAmbience() {
        Level level = Example.overworld(Biomes.SAVANNA, 6000L, "clear");
        TestWorld.fill(level, -8, 0, -8, 8, 63, 8, Blocks.STONE);
        TestWorld.fill(level, -2, 20, -2, 2, 24, 2, Blocks.AIR);
        Example.tick(101);
        assertEquals(0.8f, volume("savanna_day"), 1e-4f);
        Minecraft.getInstance().player.setPos(0.5, 20.0, 0.5);
        Example.tick(60);
        assertEquals(0.55f, volume("cave_ambience"), 1e-4f);
        assertEquals(0.0f, volume("savanna_day"));
        assertTrue(AmbiAPI.isMusicMuted());
    }

    @Test
    void caveConfidenceWeighsDepthTwice() {
        assertEquals(1.0f, CaveConfidenceMath.calculate(1f, 1f, 1f, 1f), 1e-6f);
        // Zeroing only the first input gives 0.55 × 0.35 = 0.1925, not 0. It lowers confidence
        // without vetoing it.
        assertEquals(0.55f * 0.35f, CaveConfidenceMath.calculate(0f, 1f, 1f, 1f), 1e-6f);
    }
}
