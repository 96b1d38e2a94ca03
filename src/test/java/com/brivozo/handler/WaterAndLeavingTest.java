/*
 * Brings the forest birds up first, then checks each way ambience is cut off: water at (0, 64, 0),
 * leaving the world, a switch to the nether, and the master config switch. Most checks read each
 * brivozo rule's enabled flag rather than its volume.
 */
package com.brivozo.handler;

import static com.brivozo.TestWorld.volume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brivozo.FabricGame;
import com.brivozo.TestWorld;
import com.brivozo.config.BrivoZoConfig;
import com.brivozo.core.api.AmbiAPI;
import com.brivozo.example.Example;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WaterAndLeavingTest extends FabricGame {
    private static Level forestWithBirds() {
        Level level = Example.overworld(Biomes.FOREST, 6000L, "clear");
        // At 101 ticks birds_day first plays, so each later check starts from an audible forest.
        Example.tick(101);
        assertEquals(0.8f, volume("birds_day"), 1e-4f);
        return level;
    }

    private static void assertAllSilent() {
        for (AmbiAPI.Rule rule : AmbiAPI.rules("brivozo")) {
            assertFalse(rule.enabled(), rule.id());
        }
    }

    @Test
    void theWaterGateDropsTheModeAtOnce() {
        Level level = forestWithBirds();
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.WATER.defaultBlockState());
        Example.tick(1);
        assertEquals(0.0f, volume("birds_day"));

        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState());
        Example.tick(100);
        // Removing the water does not bring the birds back within 100 ticks.
        assertEquals(0.0f, volume("birds_day"));
    }

    @Test
    void theWaterGateSilencesASavannaAtOnce() {
        Level level = Example.overworld(Biomes.SAVANNA, 6000L, "clear");
        Example.tick(101);
        assertEquals(0.8f, volume("savanna_day"), 1e-4f);
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.WATER.defaultBlockState());
        Example.tick(1);
        assertAllSilent();
    }

    @Test
    void leavingTheWorldSilencesEveryRule() {
        forestWithBirds();
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
        // One tick with no level or player disables every rule.
        Example.tick(1);
        assertAllSilent();
    }

    @Test
    void anotherDimensionSilencesEveryChannel() {
        forestWithBirds();
        // A fresh nether level with nether wastes, and a player placed in it, replace the client's
        // world.
        Level nether = new Level(Level.NETHER, Biomes.NETHER_WASTES, 8);
        Player player = new Player(nether);
        player.setPos(0.5, 64.0, 0.5);
        Minecraft.getInstance().level = nether;
        Minecraft.getInstance().player = player;
        // 150 ticks outlasts the 101 that the overworld birds needed, yet every rule stays off.
        Example.tick(150);
        assertAllSilent();
    }

    @Test
    void theMasterSwitchSilencesEveryRule() {
        forestWithBirds();
        BrivoZoConfig.masterEnabled = false;
        try {
            Example.tick(1);
            assertAllSilent();
        } finally {
            // Restored here because the config fields are static and shared by later tests.
            BrivoZoConfig.masterEnabled = true;
        }
    }
}
