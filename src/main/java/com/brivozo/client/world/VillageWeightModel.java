/*
 * Computes a 0-to-1 weight for a nearby village from horizontal and vertical distance, villager
 * counts and weather, and debounces a presence flag over ticks. The calculation rejects malformed
 * input, returns zero in rain or with too few villagers, then multiplies a horizontal falloff by
 * vertical, lone-awake-villager and desert-storm factors. Each nested latch instance keeps its own
 * counters.
 */
package com.brivozo.client.world;

public final class VillageWeightModel {
    private static final float INNER_RADIUS = 14.0f;
    private static final float VERTICAL_FREE_DISTANCE = 28.0f;
    private static final float VERTICAL_FADE_DISTANCE = 24.0f;

    private VillageWeightModel() {
    }

    public static float calculate(
            double horizontalDistance,
            double verticalDistance,
            int awakeVillagers,
            int totalVillagers,
            int minVillagers,
            int scanRadius,
            boolean rainyWeather,
            boolean desertStorm
    ) {
        // Throws on NaN, infinite or negative distances and on more awake than total villagers;
        // scanRadius and minVillagers are not checked.
        if (!Double.isFinite(horizontalDistance)
                || !Double.isFinite(verticalDistance)
                || horizontalDistance < 0.0
                || verticalDistance < 0.0
                || awakeVillagers < 0
                || totalVillagers < 0
                || awakeVillagers > totalVillagers) {
            throw new IllegalArgumentException("Invalid village weight inputs");
        }

        if (rainyWeather || awakeVillagers == 0 || totalVillagers < minVillagers) {
            return 0.0f;
        }

        // Clamping to 16..128 keeps the radius above INNER_RADIUS, so the falloff divisor below
        // stays positive.
        int safeScanRadius = clamp(scanRadius, 16, 128);
        // Full weight inside the inner radius, quadratic falloff to zero at the scan radius.
        float spatial;
        if (horizontalDistance <= INNER_RADIUS) {
            spatial = 1.0f;
        } else if (horizontalDistance >= safeScanRadius) {
            spatial = 0.0f;
        } else {
            // Example: radius 64 and distance 39 give linear (25 / 50) = 0.5, so spatial is 0.75.
            float linear = (float) ((horizontalDistance - INNER_RADIUS) / (safeScanRadius - INNER_RADIUS));
            spatial = 1.0f - linear * linear;
        }

        if (verticalDistance > VERTICAL_FREE_DISTANCE) {
            // Example: a vertical distance of 40 gives 1 - 12 / 24 = 0.5; from 52 up the fade
            // clamps to zero.
            float verticalFade = 1.0f - (float) ((verticalDistance - VERTICAL_FREE_DISTANCE) / VERTICAL_FADE_DISTANCE);
            spatial *= clamp(verticalFade, 0.0f, 1.0f);
        }

        // Applies only when exactly one villager is awake among two or more.
        if (awakeVillagers == 1 && totalVillagers >= 2) {
            spatial *= 0.55f;
        }

        if (desertStorm) {
            spatial *= 0.4f;
        }

        return clamp(spatial, 0.0f, 1.0f);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Debounces presence: turns on after two consecutive live observations and
     * off after eight consecutive misses or once the data is stale for 16 ticks.
     */
    public static final class PresenceLatch {
        private boolean present;
        private int onTicks;
        private int offTicks;

        /**
         * A live call clears the miss count and a miss clears the live count. staleTicks is read
         * only on a miss, so it cannot clear presence while observations stay live.
         */
        public boolean observe(boolean live, int staleTicks) {
            if (live) {
                onTicks++;
                offTicks = 0;
                if (onTicks >= 2) {
                    present = true;
                }
            } else {
                offTicks++;
                onTicks = 0;
                if (offTicks >= 8 || staleTicks >= 16) {
                    present = false;
                }
            }
            return present;
        }

        public boolean isPresent() {
            return present;
        }

        public void reset() {
            present = false;
            onTicks = 0;
            offTicks = 0;
        }
    }
}
