/*
 * Adjusts ocean and land ambience weights for the player's depth. Out of the water they pass
 * through unchanged. Under water, ocean is raised to at least 0.12. More than six blocks below sea
 * level, ocean is raised to at least 0.88 and land drops to a quarter.
 */
package com.brivozo.client.world;

public final class WaterAudioPolicy {
    private WaterAudioPolicy() {
    }

    public static OceanWeights adjustOceanTargets(float oceanWeight, float landWeight, boolean inWater,
                                                  boolean underwater, double playerY, int seaLevel) {
        if (!underwater) {
            return new OceanWeights(oceanWeight, landWeight);
        }
        float adjustedOcean = Math.max(oceanWeight, 0.12f);
        float adjustedLand = landWeight;
        // With sea level 63, a player at y 56.5 is below 57 and gets the deep adjustment, while
        // one at y 57 does not.
        if (underwater && playerY < seaLevel - 6) {
            adjustedOcean = Math.max(adjustedOcean, 0.88f);
            adjustedLand *= 0.25f;
        }
        return new OceanWeights(adjustedOcean, adjustedLand);
    }

    public record OceanWeights(float oceanWeight, float landWeight) {}
}
