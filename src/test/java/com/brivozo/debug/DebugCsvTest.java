package com.brivozo.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.TestWorld;
import com.brivozo.example.Example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class DebugCsvTest {
    static {
        System.setProperty("brivozo.debug", "true");
    }

    /** Splits on the commas outside quotes. */
    private static String[] fields(String row) {
        return row.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
    }

    @Test
    void samplesAndTransitionsFillTheThirtyNineColumnsAndLeavingTheWorldClosesTheFiles() throws Exception {
        TestWorld.freshGameFolder();
        Example.startFabric();
        Example.overworld(Biomes.FOREST, 6000L, "clear");
        Example.tick(105);
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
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
        assertEquals(1 + 2 * 105 + 1, events.size());
        assertTrue(events.get(events.size() - 1).endsWith("\"fabric\",\"ClientTickHandler.tick:world-exit\""));
    }
}
