/*
 * Checks VillageWeightModel's weight on hand-picked inputs and the on and off rules of its
 * PresenceLatch, with no level involved.
 */
package com.brivozo.client.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VillageWeightModelTest {
    @Test
    void weightFallsOffWithDistanceAndHeightAndIsSilencedByRainOrTooFewVillagers() {
        // A distance of 10 with radius 48 gives full weight, and 39 with radius 64 gives 0.75. A
        // height of 40 halves the weight, the last flag scales it by 0.4, and the seventh flag
        // silences it.
        assertEquals(1.0f, VillageWeightModel.calculate(10, 0, 5, 5, 2, 48, false, false));
        assertEquals(0.75f, VillageWeightModel.calculate(39, 0, 5, 5, 2, 64, false, false), 1e-6f);
        assertEquals(0.5f, VillageWeightModel.calculate(10, 40, 5, 5, 2, 48, false, false), 1e-6f);
        assertEquals(0.55f * 0.4f, VillageWeightModel.calculate(10, 0, 1, 2, 2, 48, false, true), 1e-6f);
        // The radius is clamped to 16 at least.
        assertEquals(0.0f, VillageWeightModel.calculate(16, 0, 5, 5, 2, 4, false, false));
        assertEquals(0.0f, VillageWeightModel.calculate(10, 0, 5, 5, 2, 48, true, false));
        // A fourth count below the minimum of 2 gives 0. NaN, or a third count above the fourth,
        // throws.
        assertEquals(0.0f, VillageWeightModel.calculate(10, 0, 1, 1, 2, 48, false, false));
        assertThrows(IllegalArgumentException.class, () -> VillageWeightModel.calculate(Double.NaN, 0, 1, 1, 2, 48, false, false));
        assertThrows(IllegalArgumentException.class, () -> VillageWeightModel.calculate(1, 0, 3, 2, 2, 48, false, false));
    }

    @Test
    void latchNeedsTwoLiveObservationsAndDropsAfterEightMissesOrStaleData() {
        VillageWeightModel.PresenceLatch latch = new VillageWeightModel.PresenceLatch();
        // The first live observation returns false and the second returns true. Seven misses keep
        // the latch on and the eighth turns it off. A second argument of 16 turns it off at once.
        assertFalse(latch.observe(true, 0));
        assertTrue(latch.observe(true, 0));
        for (int miss = 0; miss < 7; miss++) {
            assertTrue(latch.observe(false, 0));
        }
        assertFalse(latch.observe(false, 0));

        latch.observe(true, 0);
        latch.observe(true, 0);
        assertFalse(latch.observe(false, 16));
    }
}
