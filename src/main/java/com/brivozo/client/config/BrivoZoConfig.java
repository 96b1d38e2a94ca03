/*
 * Holds the audio options as one shared instance that Gson reads from and writes to a JSON file in
 * the platform config folder. load replaces the instance from disk, falling back to defaults and
 * rewriting the file when it is missing or unreadable, while save and resetToDefaults write the
 * current instance back. Volumes are sanitized after every load and before every write, so they
 * stay within 0 to 1. effective combines a track's switch and volume with the master settings into
 * one gain.
 */
package com.brivozo.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;

/** Persistent audio options stored in the platform config directory. */
public final class BrivoZoConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps the file indented and multi-line; Gson skips static fields by default,
     * so only the instance fields below are written.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String FILE_NAME = "brivozo.json";

    /**
     * load and resetToDefaults replace this object rather than change it, so a reference taken
     * earlier from get keeps pointing at the old settings.
     */
    private static BrivoZoConfig instance = new BrivoZoConfig();

    /**
     * Field names are the JSON keys; a key missing from the file keeps its initial value here
     * because Gson builds the object through the no-argument constructor.
     */
    public boolean masterEnabled = true;
    public float masterVolume = 1.0F;

    public boolean dayEnabled = true;
    public float dayVolume = 0.80F;

    public boolean savannaDayEnabled = true;
    public float savannaDayVolume = 0.80F;

    public boolean savannaNightEnabled = true;
    public float savannaNightVolume = 1.0F;

    public boolean nightEnabled = true;
    public float nightVolume = 0.80F;

    public boolean jungleDayEnabled = true;
    public float jungleDayVolume = 0.75F;

    public boolean rainEnabled = true;
    public float rainVolume = 0.48F;

    public boolean thunderEnabled = true;
    public float thunderVolume = 0.66F;

    public boolean desertStormEnabled = true;
    public float desertStormVolume = 0.60F;

    public boolean windEnabled = true;
    public float windVolume = 0.35F;

    public boolean oceanEnabled = true;
    public float oceanVolume = 0.65F;

    public boolean caveEnabled = true;
    public float caveVolume = 0.55F;

    public boolean villageEnabled = true;
    public float villageVolume = 0.70F;

    public boolean suppressCaveMusic = true;
    public boolean indoorAttenuation = true;
    public float indoorMultiplier = 0.50F;

    private BrivoZoConfig() {}

    public static BrivoZoConfig get() {
        return instance;
    }

    public static void load() {
        Path path = configPath();
        if (!Files.exists(path)) {
            instance = new BrivoZoConfig();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // An empty file makes fromJson return null, which falls back to defaults, though that
            // empty file is not rewritten.
            BrivoZoConfig loaded = GSON.fromJson(reader, BrivoZoConfig.class);
            instance = loaded != null ? loaded : new BrivoZoConfig();
            // Hand-edited values such as 1.5 or -1 are clamped here, before any caller reads them.
            instance.sanitize();
            LOGGER.info("Loaded BrivoZo configuration from {}", path);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            LOGGER.error("Could not read BrivoZo configuration at {}; restoring defaults", path, e);
            instance = new BrivoZoConfig();
            save();
        }
    }

    public static void save() {
        // Sanitizing before writing keeps out-of-range values assigned through the public fields
        // out of the file.
        instance.sanitize();
        Path path = configPath();
        try {
            // Creates the config folder if needed; a failure here or while writing is only logged
            // and leaves the in-memory settings as they are.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(instance, writer);
            }
        } catch (IOException e) {
            LOGGER.error("Could not save BrivoZo configuration to {}", path, e);
        }
    }

    public static void resetToDefaults() {
        instance = new BrivoZoConfig();
        save();
    }

    /** Final track gain after the global kill switch and master volume are applied. */
    public float effective(boolean trackEnabled, float trackVolume) {
        // Example: an enabled track at 0.8 with master at 0.5 gives 0.8 × 0.5 = 0.4; either switch
        // off gives 0 whatever the volumes are.
        if (!masterEnabled || !trackEnabled) {
            return 0.0F;
        }
        return clamp01(trackVolume) * clamp01(masterVolume);
    }

    public static float clamp01(float value) {
        // NaN and both infinities map to 0, so even +Infinity silences the track rather than
        // maxing it; finite values are clamped, e.g. 1.3 to 1 and -0.2 to 0.
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * indoorMultiplier shares the 0 to 1 range; the boolean fields need no checking.
     */
    private void sanitize() {
        masterVolume = clamp01(masterVolume);
        dayVolume = clamp01(dayVolume);
        savannaDayVolume = clamp01(savannaDayVolume);
        savannaNightVolume = clamp01(savannaNightVolume);
        nightVolume = clamp01(nightVolume);
        jungleDayVolume = clamp01(jungleDayVolume);
        rainVolume = clamp01(rainVolume);
        thunderVolume = clamp01(thunderVolume);
        desertStormVolume = clamp01(desertStormVolume);
        windVolume = clamp01(windVolume);
        oceanVolume = clamp01(oceanVolume);
        caveVolume = clamp01(caveVolume);
        villageVolume = clamp01(villageVolume);
        indoorMultiplier = clamp01(indoorMultiplier);
    }

    private static Path configPath() {
        return Platform.getConfigFolder().resolve(FILE_NAME);
    }
}
