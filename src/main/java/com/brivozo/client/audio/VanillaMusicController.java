/*
 * Silences the game's background music and later lets it come back quickly. It reaches the music
 * ticker's private current-track and countdown fields by reflection. suppress stops the music,
 * drops the ticker's current track and sets the countdown high, and resumeSoon lowers that
 * countdown. Both share fields that are looked up once on first use, and any lookup or access
 * failure is logged as a warning instead of thrown.
 */
package com.brivozo.client.audio;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.MusicTicker;
import net.minecraft.util.SoundCategory;
import net.minecraftforge.fml.relauncher.ReflectionHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SideOnly(Side.CLIENT)
public final class VanillaMusicController {
    private static final Logger LOGGER = LogManager.getLogger("BrivoZo");

    private static Field currentMusicField;
    private static Field delayField;
    private static boolean resolved;

    private VanillaMusicController() {
    }

    /**
     * Stops music in two layers: first the whole MUSIC category, then the sound the ticker itself
     * holds, whose field is also cleared so the ticker no longer keeps it.
     */
    public static void suppress() {
        Minecraft mc = Minecraft.func_71410_x();
        // A failure here is only logged, so the ticker steps below still run.
        try {
            mc.func_147118_V().func_189520_a((String) null, SoundCategory.MUSIC);
        } catch (RuntimeException e) {
            LOGGER.warn("Could not stop the vanilla music category", e);
        }

        resolveFields();
        MusicTicker ticker = mc.func_181535_r();
        // Without a ticker there is nothing to adjust, but the category stop above has already
        // been applied.
        if (ticker == null)
            return;
        try {
            if (currentMusicField != null) {
                ISound current = (ISound) currentMusicField.get(ticker);
                if (current != null) {
                    mc.func_147118_V().func_147683_b(current);
                    currentMusicField.set(ticker, null);
                }
            }
            // Push the next vanilla track far into the future.
            if (delayField != null)
                delayField.setInt(ticker, 6000);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            LOGGER.warn("Could not suppress the vanilla music ticker", e);
        }
    }

    /**
     * Only ever shortens the countdown, never lengthens it: 6000 becomes 40, while 10 stays 10.
     */
    public static void resumeSoon() {
        resolveFields();
        Minecraft mc = Minecraft.func_71410_x();
        MusicTicker ticker = mc.func_181535_r();
        if (ticker == null || delayField == null)
            return;
        try {
            int delay = delayField.getInt(ticker);
            delayField.setInt(ticker, Math.min(delay, 40));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            LOGGER.warn("Could not resume the vanilla music ticker", e);
        }
    }

    /**
     * resolved is set before the lookups, so a failed lookup is never retried and its field stays
     * null; callers then skip that step. Each lookup tries both names given.
     */
    private static void resolveFields() {
        if (resolved)
            return;
        resolved = true;
        try {
            currentMusicField = ReflectionHelper.findField(MusicTicker.class, "currentMusic", "field_147678_c");
        } catch (RuntimeException e) {
            LOGGER.warn("Could not resolve MusicTicker.currentMusic", e);
        }
        try {
            delayField = ReflectionHelper.findField(MusicTicker.class, "timeUntilNextMusic", "field_147676_d");
        } catch (RuntimeException e) {
            LOGGER.warn("Could not resolve MusicTicker.timeUntilNextMusic", e);
        }
    }
}
