/*
 * Publishes rule volumes through AmbiCoreIntegration, with the mod started by FabricGame, and
 * reads them back from AmbiCore's rule list. The cases cover clamping, NaN and tiny volumes, a
 * rule that cannot be published logging only once, and the two-layer ambient calls.
 */
package com.brivozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AmbiCoreIntegrationTest extends FabricGame {
    @Test
    void publishClampsToThreeAndSilencesNonFiniteVolumes() {
        // 4.2 comes back as 3.0 and enabled. NaN comes back as 0 and disabled, and a volume as
        // small as 0.00005 also leaves the rule disabled.
        AmbiCoreIntegration.publish("wind", 4.2f);
        assertEquals(3.0f, TestWorld.volume("wind"));
        assertTrue(TestWorld.rule("wind").enabled());

        AmbiCoreIntegration.publish("wind", Float.NaN);
        assertEquals(0.0f, TestWorld.volume("wind"));
        assertFalse(TestWorld.rule("wind").enabled());

        AmbiCoreIntegration.publish("wind", 0.00005f);
        assertFalse(TestWorld.rule("wind").enabled());
    }

    @Test
    void aRuleThatCannotBePublishedLogsOneErrorOnly() {
        String log = TestWorld.stderrOf(() -> {
            AmbiCoreIntegration.publish("thunder_roll", 1.0f);
            AmbiCoreIntegration.publish("thunder_roll", 1.0f);
        });
        // With limit -1, split keeps the trailing pieces, so the number of pieces minus one counts
        // every occurrence of the message.
        assertEquals(1, log.split("could not publish rule 'thunder_roll'", -1).length - 1, log);
    }

    @Test
    void layersGiveOnlyTheSelectedRulesTheirVolumes() {
        // When both layers name wind, wind keeps the first layer's volume, 0.35.
        AmbiCoreIntegration.publishAmbientLayers("wind", 0.35f, "wind", 0.2f);
        assertEquals(0.35f, TestWorld.volume("wind"));
        AmbiCoreIntegration.publishAmbientLayers("wind", 0.35f, "birds_day", 0.4f);
        assertEquals(0.4f, TestWorld.volume("birds_day"));
        AmbiCoreIntegration.publishAmbient(null, 1.0f);
        assertEquals(0.0f, TestWorld.volume("wind"));
        assertEquals(0.0f, TestWorld.volume("birds_day"));
    }
}
