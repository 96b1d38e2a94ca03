/*
 * Exercises the instance-based client BrivoZoConfig through its JSON file. The cases are writing
 * defaults into an empty folder, clamping loaded values, replacing a broken file with defaults,
 * and installing a new instance on reset.
 */
package com.brivozo.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.TestWorld;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class BrivoZoConfigTest {
    private static final Path FILE = Platform.getConfigFolder().resolve("brivozo.json");

    @Test
    void loadClampsSaveWritesAndABrokenFileRestoresTheDefaults() throws IOException {
        TestWorld.freshGameFolder();
        BrivoZoConfig.load();
        assertTrue(Files.readString(FILE).contains("\"indoorMultiplier\": 0.5"));

        // masterVolume 3 loads as 1.0 and NaN windVolume loads as 0. A disabled layer's effective
        // volume is 0.
        Files.writeString(FILE, "{\"masterVolume\": 3, \"windVolume\": NaN, \"dayEnabled\": false}");
        BrivoZoConfig.load();
        BrivoZoConfig config = BrivoZoConfig.get();
        assertEquals(1.0f, config.masterVolume);
        assertEquals(0.0f, config.windVolume);
        assertEquals(0.0f, config.effective(config.dayEnabled, config.dayVolume));
        config.masterVolume = 0.5f;
        // With master at 0.5, the rain default of 0.48 is halved.
        assertEquals(0.48f * 0.5f, config.effective(true, config.rainVolume), 1e-6f);

        Files.writeString(FILE, "{ broken");
        BrivoZoConfig.load();
        assertEquals(0.8f, BrivoZoConfig.get().dayVolume);
        assertTrue(Files.readString(FILE).contains("\"dayEnabled\": true"));

        BrivoZoConfig before = BrivoZoConfig.get();
        before.villageVolume = 0.1f;
        // The edit of 0.1 made on the old instance is not carried over; the new instance has the
        // 0.70 default.
        BrivoZoConfig.resetToDefaults();
        assertNotSame(before, BrivoZoConfig.get());
        assertEquals(0.70f, BrivoZoConfig.get().villageVolume);
    }
}
