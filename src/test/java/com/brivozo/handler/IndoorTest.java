/*
 * Builds a small house with chosen walls and roof in a forest and checks how indoor confidence
 * scales birds_day through the indoorMultiplier config value.
 */
package com.brivozo.handler;

import static com.brivozo.TestWorld.volume;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivozo.FabricGame;
import com.brivozo.TestWorld;
import com.brivozo.config.BrivoZoConfig;
import com.brivozo.example.Example;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class IndoorTest extends FabricGame {
    /**
     * The walls form a 7 × 7 ring four blocks high around a hollow 5 × 5 room, under a one-block
     * roof at y 68. AIR walls leave a bare roof.
     */
    private static void house(Block walls, Block roof) {
        Level level = Example.overworld(Biomes.FOREST, 6000L, "clear");
        TestWorld.fill(level, -3, 64, -3, 3, 67, 3, walls);
        TestWorld.fill(level, -2, 64, -2, 2, 67, 2, Blocks.AIR);
        TestWorld.fill(level, -3, 68, -3, 3, 68, 3, roof);
        Example.tick(250);
    }

    @Test
    void aRoofAndWallsBlendTheVolumeTowardTheIndoorMultiplier() {
        // No sky around the eyes and a roof, near the surface, no direction closed for 3 blocks:
        // confidence (0.45 + 0.20) x 0.72 x 0.55. Exposure 0.35 x 0.30 + 0.15 fades to 0.895.
        float confidence = 0.65f * 0.72f * 0.55f;
        house(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS);
        // 0.7 is 1 minus the 0.30 multiplier restored below. The confidence is about 0.257, giving
        // about 0.8 × 0.820 × 0.895 ≈ 0.587.
        assertEquals(0.8f * (1.0f - 0.7f * confidence) * 0.895f, volume("birds_day"), 1e-3f);

        BrivoZoConfig.indoorMultiplier = 1.0f;
        try {
            house(Blocks.OAK_PLANKS, Blocks.OAK_PLANKS);
            // A multiplier of 1.0 cancels the indoor blend, leaving 0.8 × 0.895 = 0.716.
            assertEquals(0.8f * 0.895f, volume("birds_day"), 1e-3f);
        } finally {
            // The config field is static, so it is restored here for later tests.
            BrivoZoConfig.indoorMultiplier = 0.30f;
        }
    }

    @Test
    void aLeafCanopyIsOutdoors() {
        house(Blocks.AIR, Blocks.OAK_LEAVES);
        assertEquals(0.8f, volume("birds_day"), 1e-4f);
    }
}
