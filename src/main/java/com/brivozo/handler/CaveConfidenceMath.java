/*
 * Blends depth and three closure scores into one cave confidence, clamped to 0..1.
 */
package com.brivozo.handler;

final class CaveConfidenceMath {
    private CaveConfidenceMath() {}

    /**
     * The weights sum to 1, and a depth factor from 0.35 to 1 damps shallow readings; depth 0 with
     * other inputs at 1 gives 0.55*0.35=0.1925.
     */
    static float calculate(float depthScore, float skyClosure, float lightClosure, float horizontalClosure) {
        float confidence = depthScore * 0.45f + skyClosure * 0.25f
                + lightClosure * 0.15f + horizontalClosure * 0.15f;
        float depthFactor = 0.35f + 0.65f * depthScore;
        return clamp(confidence * depthFactor);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
