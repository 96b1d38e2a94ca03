// Stand-in for Minecraft's Mth.
package net.minecraft.util;

/**
 * Only clamp, of the game's many helpers.
 */
public final class Mth {
    private Mth() {
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
