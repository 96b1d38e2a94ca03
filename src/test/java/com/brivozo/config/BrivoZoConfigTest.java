/*
 * Loads the static BrivoZoConfig from a brivozo.json written by each test. It checks clamping,
 * defaults for missing keys, how broken or empty files are logged while the values stay, and
 * volume multipliers relative to the defaults. The fields are static, so the tests share and
 * change one set of values.
 */
package com.brivozo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.TestWorld;
import com.brivozo.handler.AmbientMode;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BrivoZoConfigTest {
    private static final Path FILE = Platform.getConfigFolder().resolve("brivozo.json");

    @BeforeAll
    static void freshFolder() throws IOException {
        TestWorld.freshGameFolder();
    }

    /**
     * Creates the config folder, writes the JSON and returns what load printed on stderr.
     */
    private static String loadFrom(String json) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        return TestWorld.stderrOf(BrivoZoConfig::load);
    }

    @Test
    void loadClampsEveryValueAndMapsNaNToTheMinimum() throws IOException {
        loadFrom("{\"masterVolume\": 5, \"dayVolume\": 3, \"indoorMultiplier\": -1, \"villageScanRadius\": 500,"
                + " \"minVillagers\": 0, \"rainVolume\": NaN, \"windEnabled\": false}");
        // The ranges shown are: master up to 2.0, day volume up to 1.5, indoor multiplier at least
        // 0, scan radius 16 to 128, and minimum villagers 2 to 20. A NaN rain volume is set to its
        // minimum, 0.
        assertEquals(2.0f, BrivoZoConfig.masterVolume);
        assertEquals(1.5f, BrivoZoConfig.dayVolume);
        assertEquals(0.0f, BrivoZoConfig.indoorMultiplier);
        assertEquals(128, BrivoZoConfig.villageScanRadius);
        assertEquals(2, BrivoZoConfig.minVillagers);
        assertEquals(0.0f, BrivoZoConfig.rainVolume);
        assertEquals(false, BrivoZoConfig.windEnabled);
        // Keys left out keep their defaults.
        assertEquals(0.65f, BrivoZoConfig.oceanVolume);

        loadFrom("{\"villageScanRadius\": 1, \"minVillagers\": 99}");
        assertEquals(16, BrivoZoConfig.villageScanRadius);
        assertEquals(20, BrivoZoConfig.minVillagers);
    }

    @Test
    void brokenOrEmptyJsonIsLoggedAndTheValuesStay() throws IOException {
        // masterVolume is set first so the test can see that neither a cut-off file nor an empty
        // file changes it.
        BrivoZoConfig.masterVolume = 1.7f;
        assertTrue(loadFrom("{\"masterVolume\": ").contains("ERROR BrivoZo - Unable to load BrivoZo configuration"));
        assertEquals(1.7f, BrivoZoConfig.masterVolume);
        assertTrue(loadFrom("").contains("contained no JSON object"));
        assertEquals(1.7f, BrivoZoConfig.masterVolume);
    }

    @Test
    void volumesActRelativeToTheirDefaults() {
        BrivoZoConfig.rainVolume = 0.96f;
        BrivoZoConfig.villageVolume = 0.36f;
        // A rain volume of 0.96 is twice its 0.48 default, and a village volume of 0.36 is half
        // its 0.72 default. Thunder, not changed by these tests, gives 1.0, and NONE gives 0.
        assertEquals(2.0f, BrivoZoConfig.volumeMul(AmbientMode.RAIN), 1e-6f);
        assertEquals(0.5f, BrivoZoConfig.villageVolumeMul(), 1e-6f);
        assertEquals(1.0f, BrivoZoConfig.volumeMul(AmbientMode.THUNDER), 1e-6f);
        assertEquals(0.0f, BrivoZoConfig.volumeMul(AmbientMode.NONE));
    }
}
