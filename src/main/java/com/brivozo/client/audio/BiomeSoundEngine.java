/*
 * Keeps at most one playing and one fading-out looping ambient sound per AmbientLayer, in static
 * maps shared by every method. play switches a layer's sound: a matching live sound is retuned,
 * the old one is moved to FADING, a matching fading one is revived, and otherwise a new
 * AmbientLoopSound is handed to the sound manager. A start that the sound manager reports as
 * NOT_STARTED is parked in the RETRY maps and tried again by retryPending. tickCleanup drops
 * finished entries and keeps fading ones heading to silence, stopLayer fades one layer out, and
 * stopAll cancels everything at once.
 */
package com.brivozo.client.audio;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

public final class BiomeSoundEngine {

    /**
     * The sound currently wanted on each layer; a layer with nothing playing has no entry.
     */
    private static final Map<AmbientLayer, AmbientLoopSound> ACTIVE = new EnumMap<>(AmbientLayer.class);
    /**
     * At most one fading sound per layer, because replaceFading cancels whichever one it
     * displaces.
     */
    private static final Map<AmbientLayer, AmbientLoopSound> FADING = new EnumMap<>(AmbientLayer.class);

    // Requests that failed to start; retried from retryPending.
    private static final Map<AmbientLayer, Boolean> RETRY = new EnumMap<>(AmbientLayer.class);
    /**
     * These three maps hold the newest pending request for a layer; they are filled together and
     * removed together by clearRetry.
     */
    private static final Map<AmbientLayer, SoundEvent> RETRY_SOUND = new EnumMap<>(AmbientLayer.class);
    private static final Map<AmbientLayer, Float> RETRY_VOL = new EnumMap<>(AmbientLayer.class);
    private static final Map<AmbientLayer, Float> RETRY_FADE = new EnumMap<>(AmbientLayer.class);

    /**
     * RETRY_TICKS counts retryPending calls since the last attempt, and RETRY_ATTEMPTS counts
     * attempts made so far.
     */
    private static final Map<AmbientLayer, Integer> RETRY_TICKS = new EnumMap<>(AmbientLayer.class);
    private static final Map<AmbientLayer, Integer> RETRY_ATTEMPTS = new EnumMap<>(AmbientLayer.class);

    private BiomeSoundEngine() {}

    public static void tickCleanup() {
        // remove finished sounds so we don't keep dead entries
        for (AmbientLayer layer : AmbientLayer.values()) {
            AmbientLoopSound active = ACTIVE.get(layer);
            if (active != null && active.isFinished()) ACTIVE.remove(layer);

            AmbientLoopSound fading = FADING.get(layer);
            if (fading != null) {
                // keep fade-out going until silent, then remove
                fading.setShouldPlay(false);
                fading.setTargetVolume(0f);
                if (fading.isFinished()) FADING.remove(layer);
            }
        }
    }

    public static void play(AmbientLayer layer, SoundEvent sound, Player player,
                            float targetVolume, float fadeSpeed) {
        if (player == null) return;
        // A volume at or below 0.001 counts as silence, so the layer fades out and any pending
        // retry is dropped.
        if (sound == null || targetVolume <= 0.001f) {
            stopLayer(layer);
            clearRetry(layer);
            return;
        }

        AmbientLoopSound active = ACTIVE.get(layer);
        // Only the sound's identifier is compared, so the same event at a new volume or fade speed
        // is retuned in place rather than restarted.
        if (active != null && !active.isFinished() && sameSound(active, sound)) {
            active.setShouldPlay(true);
            active.setTargetVolume(targetVolume);
            configureFade(active, layer, fadeSpeed);
            clearRetry(layer);
            return;
        }

        // Fade out current and attempt start target.
        if (active != null) {
            active.setShouldPlay(false);
            active.setTargetVolume(0f);
            replaceFading(layer, active);
            ACTIVE.remove(layer);
        }

        AmbientLoopSound fading = FADING.get(layer);
        // The sound must already be out of FADING before it goes back into ACTIVE, or tickCleanup
        // would keep pushing it down to zero.
        if (fading != null && !fading.isFinished() && sameSound(fading, sound)) {
            // Re-use an in-flight fade-out instead of stopping/restarting it.
            FADING.remove(layer);
            fading.setShouldPlay(true);
            fading.setTargetVolume(targetVolume);
            configureFade(fading, layer, fadeSpeed);
            ACTIVE.put(layer, fading);
            clearRetry(layer);
            return;
        }

        // While a failed start is pending, further calls only replace the stored request, so
        // retryPending keeps its own timing.
        if (Boolean.TRUE.equals(RETRY.get(layer))) {
            // Keep newest pending request; do not reset wait/attempt timers.
            RETRY_SOUND.put(layer, sound);
            RETRY_VOL.put(layer, targetVolume);
            RETRY_FADE.put(layer, fadeSpeed);
            return;
        }

        start(layer, sound, player, targetVolume, fadeSpeed);
    }

    public static void retryPending(Player player) {
        if (player == null) return;
        // Cleared layers keep a false entry in RETRY, so this check skips the loop when no layer
        // is actually pending.
        if (!RETRY.containsValue(true)) return;

        for (AmbientLayer layer : AmbientLayer.values()) {
            if (!Boolean.TRUE.equals(RETRY.get(layer))) continue;

            // An attempt happens on every second call. For example, the first call stores 1 and
            // skips, and the second reaches 2, resets the count to 0 and tries again.
            int waited = RETRY_TICKS.getOrDefault(layer, 0) + 1;
            if (waited < 2) {
                RETRY_TICKS.put(layer, waited);
                continue;
            }
            RETRY_TICKS.put(layer, 0);

            int attempts = RETRY_ATTEMPTS.getOrDefault(layer, 0) + 1;
            RETRY_ATTEMPTS.put(layer, attempts);
            // Stop retrying after ~10 seconds at 2-tick intervals
            if (attempts > 100) {
                // Give up: leaves existing ACTIVE/FADING as-is
                clearRetry(layer);
                continue;
            }

            // Something is already playing on this layer; skip this attempt.
            if (ACTIVE.get(layer) != null) {
                continue;
            }

            SoundEvent pendingSound = RETRY_SOUND.get(layer);
            Float pendingVolume = RETRY_VOL.get(layer);
            Float pendingFade = RETRY_FADE.get(layer);
            if (pendingSound != null && pendingVolume != null && pendingFade != null) {
                start(layer, pendingSound, player, pendingVolume, pendingFade);
            }
        }
    }

    public static void stopLayer(AmbientLayer layer) {
        AmbientLoopSound active = ACTIVE.remove(layer);
        if (active != null) {
            active.setShouldPlay(false);
            active.setTargetVolume(0f);
            replaceFading(layer, active);
        }
        clearRetry(layer);
    }

    public static void stopAll() {
        // Cancel all active and fading sounds immediately
        for (AmbientLayer layer : AmbientLayer.values()) {
            AmbientLoopSound active = ACTIVE.remove(layer);
            if (active != null) active.cancel();

            AmbientLoopSound fading = FADING.remove(layer);
            if (fading != null) fading.cancel();

            clearRetry(layer);
        }
        RETRY_TICKS.clear();
        RETRY_ATTEMPTS.clear();
    }

    // --- internals -----------------------------------------------------------

    private static void start(AmbientLayer layer, SoundEvent sound, Player player, float targetVolume, float fadeSpeed) {
        AmbientLoopSound next = new AmbientLoopSound(sound, player, targetVolume, fadeSpeed);
        configureFade(next, layer, fadeSpeed);

        // Any result other than NOT_STARTED counts as success and makes the sound the layer's
        // active one.
        SoundEngine.PlayResult result = Minecraft.getInstance().getSoundManager().play(next);
        if (result == SoundEngine.PlayResult.NOT_STARTED) {
            // The unstarted sound is cancelled and dropped, and a fresh instance is built from the
            // stored request on the next attempt.
            next.cancel();
            RETRY.put(layer, true);
            RETRY_SOUND.put(layer, sound);
            RETRY_VOL.put(layer, targetVolume);
            RETRY_FADE.put(layer, fadeSpeed);
            return;
        }

        ACTIVE.put(layer, next);
        clearRetry(layer);
    }

    private static void replaceFading(AmbientLayer layer, AmbientLoopSound newFade) {
        AmbientLoopSound old = FADING.put(layer, newFade);
        // The identity check stops a sound from cancelling itself if it is already the layer's
        // fading entry.
        if (old != null && old != newFade) {
            old.cancel();
        }
    }

    private static void clearRetry(AmbientLayer layer) {
        // The layer's RETRY entry is set to false rather than removed, which retryPending treats
        // the same as not pending.
        RETRY.put(layer, false);
        RETRY_SOUND.remove(layer);
        RETRY_VOL.remove(layer);
        RETRY_FADE.remove(layer);
        RETRY_TICKS.remove(layer);
        RETRY_ATTEMPTS.remove(layer);
    }

    private static void configureFade(AmbientLoopSound sound, AmbientLayer layer, float fadeSpeed) {
        // VILLAGE always uses one fixed pair of speeds and ignores fadeSpeed. Any other layer
        // passing exactly 0.012f gets the pair (0.012f, 0.025f), and every other value is applied
        // as a single speed.
        if (layer == AmbientLayer.VILLAGE) {
            sound.setFadeSpeeds(0.028f, 0.014f);
        } else if (fadeSpeed == 0.012f) {
            sound.setFadeSpeeds(0.012f, 0.025f);
        } else {
            sound.setFadeSpeed(fadeSpeed);
        }
    }

    private static boolean sameSound(AmbientLoopSound current, SoundEvent target) {
        Identifier currentId = current.getIdentifier();
        Identifier targetId = target.location();
        // A sound whose identifier is null never matches, so it is always replaced rather than
        // reused.
        return currentId != null && currentId.equals(targetId);
    }
}
