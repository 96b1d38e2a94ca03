package com.brivozo.client.audio;

/**
 * Shared flag telling whether vanilla music should be silenced.
 */
public final class VanillaMusicGuard {
    /**
     * Starts false, so vanilla music plays until setSilence(true) is called.
     */
    private static boolean silence;

    private VanillaMusicGuard() {}

    public static void setSilence(boolean value) {
        silence = value;
    }

    public static boolean shouldSilence() {
        return silence;
    }
}
