/*
 * Drives VillageTracker directly, without starting the mod, on a plains level with three villagers
 * and a composter near the player. It checks how the presence value rises and how a storm lowers
 * it.
 */
package com.brivozo.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivozo.example.Example;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class VillageTrackerTest {
    /**
     * Reads the player that Example.overworld installed and passes its current block position. The
     * value from the last tick is returned, and the tracker's state carries over between calls.
     */
    private static float after(VillageTracker tracker, Level level, int ticks, boolean storm) {
        Player player = Minecraft.getInstance().player;
        float value = 0.0f;
        for (int tick = 0; tick < ticks; tick++) {
            value = tracker.tick(level, player, player.blockPosition(), storm, false);
        }
        return value;
    }

    @Test
    void presenceFollowsAnEvidencedVillageAndAStormSilencesIt() {
        Level level = Example.overworld(Biomes.PLAINS, 6000L, "clear");
        for (int x = 4; x <= 6; x++) {
            Villager villager = new Villager(level);
            villager.setPos(x + 0.5, 64.0, 4.5);
            level.addEntity(villager);
        }
        // The composter stands one block above the grass at Y 63, next to the villagers.
        level.setBlockAndUpdate(new BlockPos(7, 64, 6), Blocks.COMPOSTER.defaultBlockState());
        VillageTracker tracker = new VillageTracker();
        tracker.reset();
        assertEquals(0.12f, after(tracker, level, 1, false), 1e-6f);
        // Within 26 blocks, three awake villagers: 0.55 + 0.45 x 1/13.
        assertEquals(0.55f + 0.45f / 13f, after(tracker, level, 20, false), 1e-6f);
        // Ten storm ticks leave the value only one 0.06 step lower.
        assertEquals(0.55f + 0.45f / 13f - 0.06f, after(tracker, level, 10, true), 1e-6f);
    }
}
