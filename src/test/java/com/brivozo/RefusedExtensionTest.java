/*
 * Starts Fabric with AmbiCore's API level forced to 2. It checks that the mod logs that its audio
 * is disabled, that registration reports false, and that 120 ticks in a forest publish no rules
 * and log no publish errors.
 */
package com.brivozo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.core.api.AmbiAPI;
import com.brivozo.example.Example;

import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class RefusedExtensionTest {
    @Test
    void anOlderAmbiCoreRefusesTheExtensionAndNothingIsPublished() throws Exception {
        TestWorld.freshGameFolder();
        // The property is set before startFabric so that the start already sees the older level.
        System.setProperty("ambicore.api", "2");

        String startLog = TestWorld.stderrOf(() -> {
            try {
                Example.startFabric();
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        });
        assertTrue(startLog.contains("ERROR brivozo - BrivoZo audio is disabled"), startLog);
        assertFalse(AmbiCoreIntegration.register());

        String tickLog = TestWorld.stderrOf(() -> {
            Example.overworld(Biomes.FOREST, 6000L, "clear");
            Example.tick(120);
        });
        assertTrue(AmbiAPI.rules("brivozo").isEmpty());
        assertFalse(tickLog.contains("could not publish"), tickLog);
    }
}
