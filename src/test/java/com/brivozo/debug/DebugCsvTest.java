/*
 * Runs a short overworld session with the debug property on, then reads the two CSV files written
 * under the game folder's logs directory. The first test checks the debug file's shape and the
 * event log's row count and last row. The second builds an air pocket deep in stone under an ocean
 * and checks every sample's column 33. Each test ends by clearing the client's level and player
 * and ticking once before it reads the files.
 */
package com.brivozo.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.TestWorld;
import com.brivozo.example.Example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DebugCsvTest {
    static {
        // Set in a static block so the property is already true when startFabric runs in
        // @BeforeAll, ahead of every test.
        System.setProperty("brivozo.debug", "true");
    }

    @BeforeAll
    static void startFabric() throws Exception {
        TestWorld.freshGameFolder();
        Example.startFabric();
    }

    /** Splits on the commas outside quotes. */
    private static String[] fields(String row) {
        // The lookahead accepts a comma only when an even number of quotes follows it to the end
        // of the row. Limit -1 keeps trailing empty fields, so blank last columns still count
        // toward 39. Fields keep their quotes, which is why the expectations below are quoted.
        return row.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
    }

    @Test
    void samplesAndTransitionsFillTheThirtyNineColumnsAndLeavingTheWorldClosesTheFiles() throws Exception {
        Example.overworld(Biomes.FOREST, 6000L, "clear");
        Example.tick(105);
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
        // This tick runs with no level or player, and the events log records it as its final
        // world-exit row.
        Example.tick(1);

        Path logs = Minecraft.getInstance().gameDirectory.toPath().resolve("logs");
        List<String> rows = Files.readAllLines(logs.resolve("brivozo-debug.csv"));
        assertEquals(39, fields(rows.get(0)).length);
        assertEquals("eventType", fields(rows.get(0))[0]);
        List<String> samples = rows.stream().filter(row -> row.startsWith("\"SAMPLE\"")).toList();
        // One sample per observation: ticks 1, 6, ..., 101.
        assertEquals(21, samples.size());
        samples.forEach(row -> assertEquals(39, fields(row).length, row));
        List<String> transitions = rows.stream().filter(row -> row.startsWith("\"TRANSITION\"")).toList();
        assertEquals(1, transitions.size());
        String[] transition = fields(transitions.get(0));
        assertEquals(39, transition.length);
        assertEquals("\"101\"", transition[1]);
        assertEquals("\"NONE->DAY\"", transition[18]);
        assertEquals("\"ENVIRONMENT_SAMPLE\"", transition[24]);

        List<String> events = Files.readAllLines(logs.resolve("brivozo-events.csv"));
        assertEquals("sequence,relativeNanos,loader,event", events.get(0));
        // The header, two rows for each of the 105 ticks in the world, and the exit row: 1 + 210 +
        // 1 = 212 lines.
        assertEquals(1 + 2 * 105 + 1, events.size());
        assertTrue(events.get(events.size() - 1).endsWith("\"fabric\",\"ClientTickHandler.tick:world-exit\""));
    }

    @Test
    void aSampleNeverProposesANegativeOceanVolumeDeepUnderground() throws Exception {
        Level level = Example.overworld(Biomes.OCEAN, 6000L, "clear");
        TestWorld.fill(level, -8, 10, -8, 8, 61, 8, Blocks.STONE);
        TestWorld.fill(level, 0, 30, 0, 0, 32, 0, Blocks.AIR);
        Example.tick(30);
        // Puts the player in the air pocket at x 0, z 0, y 30 to 32, deep inside stone whose top
        // is at y 61.
        Minecraft.getInstance().player.setPos(0.5, 30.0, 0.5);
        // Exposure passes 0.9 while the waves still fade out.
        Example.tick(15);
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
        Example.tick(1);

        Path debug = Minecraft.getInstance().gameDirectory.toPath().resolve("logs").resolve("brivozo-debug.csv");
        for (String row : Files.readAllLines(debug)) {
            if (row.startsWith("\"SAMPLE\"")) {
                // Column 33 is read with parseFloat, so in sample rows it must hold an unquoted
                // number. A quoted value would throw instead of failing the assertion.
                assertTrue(Float.parseFloat(fields(row)[33]) >= 0.0f, row);
            }
        }
    }
}
