/*
 * Runs the mod over villages built by Example and reads the published village volume, whose full
 * value here is 0.72. The cases follow a settlement's rise and delayed fall, door evidence,
 * distance, rain, a desert, sleeping villagers, and the scanner's presence and density steps.
 */
package com.brivozo.client.world;

import static com.brivozo.TestWorld.volume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.FabricGame;
import com.brivozo.TestWorld;
import com.brivozo.example.Example;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class VillageScannerTest extends FabricGame {
    private static final float DELTA = 1e-4f;
    /** Three awake villagers: 0.55 + 0.45 x 1/13. */
    private static final float DENSITY = 0.55f + 0.45f / 13f;

    /** Three villagers 7 blocks apart around 7.8, 64, 7.8, with a bed or none. */
    private static Level village(ResourceKey<Biome> biome, String weather, boolean bed) {
        Level level = Example.overworld(biome, 6000L, weather);
        for (double[] at : new double[][] {{5.5, 5.5}, {12.5, 5.5}, {5.5, 12.5}}) {
            Villager villager = new Villager(level);
            villager.setPos(at[0], 64.0, at[1]);
            level.addEntity(villager);
        }
        // Without the bed, a village needs other evidence, such as the doors in the door test.
        if (bed) {
            level.setBlockAndUpdate(new BlockPos(5, 64, 8), Blocks.RED_BED.defaultBlockState());
        }
        return level;
    }

    @Test
    void aSettledVillageRisesAndFallsWithHysteresis() {
        Level level = village(Biomes.FOREST, "clear", true);
        // No evidence before the first scan at tick 20: the counter sinks to -19, then climbs to 20.
        Example.tick(57);
        assertEquals(0.0f, volume("village"));
        Example.tick(1);
        // The 58th tick gives the first 0.12 presence step, and ten ticks later the volume is at
        // full density.
        assertEquals(0.12f * 0.72f, volume("village"), DELTA);
        Example.tick(10);
        assertEquals(DENSITY * 0.72f, volume("village"), DELTA);

        // Removing the bed takes away the only evidence.
        level.setBlockAndUpdate(new BlockPos(5, 64, 8), Blocks.AIR.defaultBlockState());
        // The next evidence scan (tick 80) misses; 60 ticks later the settlement is gone.
        Example.tick(70);
        // The volume holds through 70 ticks. The 71st tick lowers it by one 0.06 step, and ten
        // more ticks clear it.
        assertEquals(DENSITY * 0.72f, volume("village"), DELTA);
        Example.tick(1);
        assertEquals((DENSITY - 0.06f) * 0.72f, volume("village"), DELTA);
        Example.tick(10);
        assertEquals(0.0f, volume("village"));
    }

    /**
     * Places a whole door at x 2, with the lower half at Y 64 and the upper half at Y 65.
     */
    private static void door(Level level, int z) {
        level.setBlockAndUpdate(new BlockPos(2, 64, z), Blocks.OAK_DOOR.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(2, 65, z), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
    }

    @Test
    void threeDoorsAreEvidenceAndTwoAreNot() {
        Level level = village(Biomes.FOREST, "clear", false);
        // Only the first villager's 7 x 7 x 7 cube holds them; an upper half does not count.
        door(level, 4);
        door(level, 6);
        // Two doors give no village after 100 ticks; a third door at z 8 does.
        Example.tick(100);
        assertEquals(0.0f, volume("village"));
        door(level, 8);
        Example.tick(100);
        assertTrue(volume("village") > 0.0f);
    }

    @Test
    void distanceRainDesertStormsAndSleepShapeTheWeight() {
        village(Biomes.FOREST, "clear", true);
        // 31 blocks from the center with radius 48: 1 - 0.5^2.
        Minecraft.getInstance().player.setPos(7.8333 + 31.0, 64.0, 7.8333);
        Example.tick(100);
        // The looser tolerance allows for the center being given to four decimals.
        assertEquals(0.75f * DENSITY * 0.72f, volume("village"), 1e-3f);

        // Rain silences a forest village, while in a desert the same rain leaves 0.4 of the
        // volume.
        village(Biomes.FOREST, "rain", true);
        Example.tick(100);
        assertEquals(0.0f, volume("village"));

        village(Biomes.DESERT, "rain", true);
        Example.tick(100);
        assertEquals(DENSITY * 0.72f * 0.4f, volume("village"), DELTA);

        Level level = village(Biomes.FOREST, "clear", true);
        // The box around 8, 64, 8 grown by 8 holds all three villagers, and each is put to sleep
        // on the bed. Sleeping villagers leave the volume at 0.
        level.getEntitiesOfClass(Villager.class, new AABB(new BlockPos(8, 64, 8)).inflate(8), villager -> true)
                .forEach(villager -> villager.startSleeping(new BlockPos(5, 64, 8)));
        Example.tick(100);
        assertEquals(0.0f, volume("village"));
    }

    @Test
    void presenceRisesByTwelveHundredthsAndFallsBySixAndDensityPlateausAtFifteen() {
        // Eight calls of 0.12 from 0 give 0.96, and the ninth is capped at 1.0. Falling steps are
        // 0.06 and stop at 0, as the 0.065 case shows.
        float presence = 0.0f;
        for (int call = 0; call < 8; call++) {
            presence = VillageScanner.smoothPresence(presence, 1.0f);
        }
        assertEquals(0.96f, presence, 1e-5f);
        assertEquals(1.0f, VillageScanner.smoothPresence(presence, 1.0f));
        assertEquals(0.0f, VillageScanner.smoothPresence(0.065f, 0.0f));
        assertEquals(0.94f, VillageScanner.smoothPresence(1.0f, 0.0f), 1e-6f);

        // Counts of 1, 3 and 8 fit 0.55 + 0.45 × (n − 2) / 13, which reaches 1.0 at 15. A count of
        // 0 gives 0, and 40 stays at 1.0.
        assertEquals(0.0f, VillageScanner.densityScale(0));
        assertEquals(0.55f, VillageScanner.densityScale(1));
        assertEquals(0.55f + 0.45f * 6f / 13f, VillageScanner.densityScale(8), 1e-6f);
        assertEquals(1.0f, VillageScanner.densityScale(40));
    }
}
