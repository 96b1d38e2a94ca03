/*
 * Sets chosen biome-sample columns and leaf blocks around the origin and checks when the ambience
 * mode switches. It covers the sample share a biome family needs to take hold and to keep it, the
 * leaf count that turns the plains mix into full forest birds, and a drop to silence, which skips
 * the wait.
 */
package com.brivozo.handler;

import static com.brivozo.TestWorld.volume;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivozo.FabricGame;
import com.brivozo.TestWorld;
import com.brivozo.config.BrivoZoConfig;
import com.brivozo.example.Example;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ModeRulesTest extends FabricGame {
    private static final float DELTA = 1e-4f;
    /**
     * These are the same sample positions the tick handler uses around (0, 64, 0). Index 16 is
     * used below, so there are at least 17.
     */
    private static final BlockPos[] SAMPLES = ClientTickHandler.biomeSamples(new BlockPos(0, 64, 0));

    private static void biomes(Level level, int from, int to, ResourceKey<Biome> biome) {
        // Sets the biome of samples from through to − 1.
        for (int i = from; i < to; i++) {
            level.setBiome(SAMPLES[i].getX(), SAMPLES[i].getZ(), biome);
        }
    }

    @Test
    void aBiomeFamilyCommitsAtSixtyPercentAfterEightyTicksAndLeavesBelowThirty() {
        Level level = Example.overworld(Biomes.FOREST, 6000L, "clear");
        biomes(level, 0, 10, Biomes.JUNGLE);
        Example.tick(250);
        // Ten jungle samples are below the commit share, so the forest layer stays.
        assertEquals(0.8f, volume("birds_day"), DELTA);
        assertEquals(0.0f, volume("jungles_day"));

        level = Example.overworld(Biomes.FOREST, 6000L, "clear");
        biomes(level, 0, 11, Biomes.JUNGLE);
        // The family commits on the sample 80 ticks after the first, then the mode waits 100.
        Example.tick(180);
        assertEquals(0.0f, volume("jungles_day"));
        Example.tick(1);
        // The 181st tick: 80 ticks to commit plus the 100-tick mode delay.
        assertEquals(0.75f, volume("jungles_day"), DELTA);

        biomes(level, 0, 11, Biomes.SAVANNA);
        biomes(level, 11, 17, Biomes.JUNGLE);
        // Eleven savanna samples against six jungle: jungle keeps its hold because six is still at
        // or above the leave share.
        Example.tick(200);
        assertEquals(0.75f, volume("jungles_day"), DELTA);
        assertEquals(0.0f, volume("savanna_day"));
        // One more savanna sample leaves five jungle, which is below the leave share, so savanna
        // takes over within 100 ticks.
        biomes(level, 11, 12, Biomes.SAVANNA);
        Example.tick(100);
        assertEquals(0.8f, volume("savanna_day"), DELTA);
        assertEquals(0.0f, volume("jungles_day"));
    }

    @Test
    void treesNearPlainsCountFromEightAndStopBelowSix() {
        Level level = Example.overworld(Biomes.PLAINS, 6000L, "clear");
        for (int z = -10; z <= 2; z += 2) {
            // Places seven leaf blocks at z -10, -8, ..., 2.
            level.setBlockAndUpdate(new BlockPos(10, 70, z), Blocks.OAK_LEAVES.defaultBlockState());
        }
        Example.tick(130);
        assertEquals(0.35f, volume("wind"), DELTA);
        assertEquals(0.4f, volume("birds_day"), DELTA);

        level.setBlockAndUpdate(new BlockPos(10, 70, 4), Blocks.OAK_LEAVES.defaultBlockState());
        // An eighth leaf at z 4 gives full forest birds and no wind.
        Example.tick(11);
        assertEquals(0.0f, volume("wind"));
        assertEquals(0.8f, volume("birds_day"), DELTA);

        level.setBlockAndUpdate(new BlockPos(10, 70, 4), Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(10, 70, 2), Blocks.AIR.defaultBlockState());
        Example.tick(11);
        // Six leaves remain, which still holds the forest mode.
        assertEquals(0.8f, volume("birds_day"), DELTA);

        level.setBlockAndUpdate(new BlockPos(10, 70, 0), Blocks.AIR.defaultBlockState());
        Example.tick(11);
        // Five leaves is below six, so the plains mix of wind and half-volume birds returns.
        assertEquals(0.35f, volume("wind"), DELTA);
        assertEquals(0.4f, volume("birds_day"), DELTA);
    }

    @Test
    void fallingSilentIsNotDelayed() {
        Level level = Example.overworld(Biomes.FOREST, 6000L, "clear");
        Example.tick(101);
        assertEquals(0.8f, volume("birds_day"), DELTA);
        BrivoZoConfig.oceanBlend = false;
        try {
            level.setBiome(0, 0, Biomes.OCEAN);
            Example.tick(5);
            // Five ticks is far short of the 101 needed to start, so silence takes effect without
            // the wait.
            assertEquals(0.0f, volume("birds_day"));
        } finally {
            BrivoZoConfig.oceanBlend = true;
        }
    }
}
