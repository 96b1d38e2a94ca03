/*
 * Debounces a per-scan detection flag: presence turns on at the first detected scan and turns off
 * only after EXIT_GRACE_SCANS consecutive misses.
 */
package com.brivozo.client.world;

final class VillagePresenceTracker {
    static final int EXIT_GRACE_SCANS = 12;

    private boolean present;
    private int missedScans;

    boolean update(boolean detected) {
        if (detected) {
            present = true;
            missedScans = 0;
        } else if (present) {
            // Any detected scan zeroes this count, so 11 misses followed by a hit keep presence
            // on.
            missedScans++;
            if (missedScans >= EXIT_GRACE_SCANS) {
                present = false;
                missedScans = 0;
            }
        }
        return present;
    }

    boolean isPresent() {
        return present;
    }

    void reset() {
        present = false;
        missedScans = 0;
    }
}
