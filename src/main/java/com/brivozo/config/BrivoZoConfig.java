/*
 * Holds the mod's settings as public static fields that other code reads directly, and stores them
 * as pretty-printed JSON in brivozo.json under the platform config folder. load parses the file
 * with Gson into a ConfigData snapshot, then apply copies it into the statics and clamps the
 * numbers. save goes the other way: capture copies the statics into a fresh snapshot, which is
 * then written to the file. enabled and volumeMul map an ambient mode to its switch and to a
 * volume factor relative to that mode's default.
 */
package com.brivozo.config;

import com.brivozo.handler.AmbientMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BrivoZoConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("BrivoZo");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = Platform.getConfigFolder().resolve("brivozo.json");

    /**
     * Last snapshot read from or written to disk; load and save replace it, and apply and capture
     * convert between it and the statics.
     */
    private static ConfigData data = new ConfigData();

    private BrivoZoConfig() {
    }

    /**
     * Live values, starting at the same defaults as ConfigData. On load, apply limits master
     * volume to 0..2, indoorMultiplier to 0..1, the scan radius to 16..128 and minVillagers to
     * 2..20.
     */
    public static boolean masterEnabled = true;
    public static float masterVolume = 1.0f;
    public static float indoorMultiplier = 0.30f;
    public static boolean caveSilencesMusic = true;
    public static boolean oceanBlend = true;
    public static int villageScanRadius = 48;
    public static int minVillagers = 2;

    /**
     * Each per-mode volume is limited to 0..1.5 when loaded.
     */
    public static boolean dayEnabled = true;
    public static float dayVolume = 0.80f;

    public static boolean savannaDayEnabled = true;
    public static float savannaDayVolume = 0.80f;

    public static boolean savannaNightEnabled = true;
    public static float savannaNightVolume = 1.00f;

    public static boolean nightEnabled = true;
    public static float nightVolume = 0.80f;

    public static boolean jungleEnabled = true;
    public static float jungleVolume = 0.75f;

    public static boolean rainEnabled = true;
    public static float rainVolume = 0.48f;

    public static boolean thunderEnabled = true;
    public static float thunderVolume = 0.66f;

    public static boolean desertStormEnabled = true;
    public static float desertStormVolume = 0.60f;

    public static boolean oceanEnabled = true;
    public static float oceanVolume = 0.65f;

    public static boolean windEnabled = true;
    public static float windVolume = 0.35f;

    public static boolean caveEnabled = true;
    public static float caveVolume = 0.55f;

    public static boolean villageEnabled = true;
    public static float villageVolume = 0.72f;

    public static void load() {
        // With no file yet, load writes the current values, normally the defaults, to a new file
        // and reads nothing.
        if (!Files.exists(CONFIG_PATH)) {
            save();
            return;
        }
        try {
            // Fields missing from the JSON keep ConfigData's declared defaults, because Gson
            // builds the object through its no-argument constructor. An empty file parses to null
            // and is turned into a parse error.
            ConfigData loaded = GSON.fromJson(Files.readString(CONFIG_PATH), ConfigData.class);
            if (loaded == null) {
                throw new JsonParseException("Configuration file contained no JSON object");
            }
            data = loaded;
            apply(data);
        } catch (IOException | JsonParseException | IllegalStateException exception) {
            LOGGER.error("Unable to load BrivoZo configuration from {}", CONFIG_PATH, exception);
        }
    }

    public static void save() {
        // Captured first, so the file reflects the live statics even if they changed after load.
        data = capture();
        try {
            // Creates the config folder if needed. On a write failure the error is logged, but
            // data already holds the new capture.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(data));
        } catch (IOException exception) {
            LOGGER.error("Unable to save BrivoZo configuration to {}", CONFIG_PATH, exception);
        }
    }

    public static boolean enabled(AmbientMode mode) {
        // The village layer is not a mode here; its switch and volume are read through
        // villageEnabled and villageVolumeMul. NONE always reports off.
        return switch (mode) {
            case DAY -> dayEnabled;
            case SAVANNA_DAY -> savannaDayEnabled;
            case SAVANNA_NIGHT -> savannaNightEnabled;
            case NIGHT -> nightEnabled;
            case JUNGLE_DAY -> jungleEnabled;
            case RAIN -> rainEnabled;
            case THUNDER -> thunderEnabled;
            case DESERT_STORM -> desertStormEnabled;
            case WIND -> windEnabled;
            case OCEAN -> oceanEnabled;
            case CAVE -> caveEnabled;
            case NONE -> false;
        };
    }

    public static float volumeMul(AmbientMode mode) {
        // Each factor divides the configured volume by that mode's default, so a default setting
        // yields 1.0. For example, rainVolume 0.96 gives 2.0 and 0 gives silence.
        return switch (mode) {
            case DAY -> ratio(dayVolume, 0.80f);
            case SAVANNA_DAY -> ratio(savannaDayVolume, 0.80f);
            case SAVANNA_NIGHT -> ratio(savannaNightVolume, 1.00f);
            case NIGHT -> ratio(nightVolume, 0.80f);
            case JUNGLE_DAY -> ratio(jungleVolume, 0.75f);
            case RAIN -> ratio(rainVolume, 0.48f);
            case THUNDER -> ratio(thunderVolume, 0.66f);
            case DESERT_STORM -> ratio(desertStormVolume, 0.60f);
            case WIND -> ratio(windVolume, 0.35f);
            case OCEAN -> ratio(oceanVolume, 0.65f);
            case CAVE -> ratio(caveVolume, 0.55f);
            case NONE -> 0.0f;
        };
    }

    public static float villageVolumeMul() {
        return ratio(villageVolume, 0.72f);
    }

    /**
     * The default divisors repeat the field initialisers, so a changed default has to change in
     * both places for the factor to stay at 1.0.
     */
    private static float ratio(float configured, float defaultVolume) {
        return configured / defaultVolume;
    }

    private static ConfigData capture() {
        // Copies every stored static into a new snapshot, without clamping.
        ConfigData current = new ConfigData();
        current.masterEnabled = masterEnabled;
        current.masterVolume = masterVolume;
        current.indoorMultiplier = indoorMultiplier;
        current.caveSilencesMusic = caveSilencesMusic;
        current.oceanBlend = oceanBlend;
        current.villageScanRadius = villageScanRadius;
        current.minVillagers = minVillagers;
        current.dayEnabled = dayEnabled;
        current.savannaDayEnabled = savannaDayEnabled;
        current.savannaDayVolume = savannaDayVolume;
        current.savannaNightEnabled = savannaNightEnabled;
        current.savannaNightVolume = savannaNightVolume;
        current.dayVolume = dayVolume;
        current.nightEnabled = nightEnabled;
        current.nightVolume = nightVolume;
        current.jungleEnabled = jungleEnabled;
        current.jungleVolume = jungleVolume;
        current.rainEnabled = rainEnabled;
        current.rainVolume = rainVolume;
        current.thunderEnabled = thunderEnabled;
        current.thunderVolume = thunderVolume;
        current.desertStormEnabled = desertStormEnabled;
        current.desertStormVolume = desertStormVolume;
        current.oceanEnabled = oceanEnabled;
        current.oceanVolume = oceanVolume;
        current.windEnabled = windEnabled;
        current.windVolume = windVolume;
        current.caveEnabled = caveEnabled;
        current.caveVolume = caveVolume;
        current.villageEnabled = villageEnabled;
        current.villageVolume = villageVolume;
        return current;
    }

    private static void apply(ConfigData current) {
        masterEnabled = current.masterEnabled;
        // Numbers are clamped here and only here, so out-of-range file values are corrected as
        // they load.
        masterVolume = clamp(current.masterVolume, 0.0f, 2.0f);
        indoorMultiplier = clamp(current.indoorMultiplier, 0.0f, 1.0f);
        caveSilencesMusic = current.caveSilencesMusic;
        oceanBlend = current.oceanBlend;
        villageScanRadius = clamp(current.villageScanRadius, 16, 128);
        minVillagers = clamp(current.minVillagers, 2, 20);
        dayEnabled = current.dayEnabled;
        savannaDayEnabled = current.savannaDayEnabled;
        savannaDayVolume = clamp(current.savannaDayVolume, 0.0f, 1.5f);
        savannaNightEnabled = current.savannaNightEnabled;
        savannaNightVolume = clamp(current.savannaNightVolume, 0.0f, 1.5f);
        dayVolume = clamp(current.dayVolume, 0.0f, 1.5f);
        nightEnabled = current.nightEnabled;
        nightVolume = clamp(current.nightVolume, 0.0f, 1.5f);
        jungleEnabled = current.jungleEnabled;
        jungleVolume = clamp(current.jungleVolume, 0.0f, 1.5f);
        rainEnabled = current.rainEnabled;
        rainVolume = clamp(current.rainVolume, 0.0f, 1.5f);
        thunderEnabled = current.thunderEnabled;
        thunderVolume = clamp(current.thunderVolume, 0.0f, 1.5f);
        desertStormEnabled = current.desertStormEnabled;
        desertStormVolume = clamp(current.desertStormVolume, 0.0f, 1.5f);
        oceanEnabled = current.oceanEnabled;
        oceanVolume = clamp(current.oceanVolume, 0.0f, 1.5f);
        windEnabled = current.windEnabled;
        windVolume = clamp(current.windVolume, 0.0f, 1.5f);
        caveEnabled = current.caveEnabled;
        caveVolume = clamp(current.caveVolume, 0.0f, 1.5f);
        villageEnabled = current.villageEnabled;
        villageVolume = clamp(current.villageVolume, 0.0f, 1.5f);
    }

    private static float clamp(float value, float min, float max) {
        // Non-finite values fall to the minimum here, because Math.max and Math.min would pass a
        // NaN straight through.
        if (!Float.isFinite(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * For example, minVillagers 1 becomes 2 and villageScanRadius 500 becomes 128.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Gson-mapped mirror of the statics. Its field names are the JSON keys, and its initialisers
     * supply the values for keys missing from the file.
     */
    private static final class ConfigData {
        private boolean masterEnabled = true;
        private float masterVolume = 1.0f;
        private float indoorMultiplier = 0.30f;
        private boolean caveSilencesMusic = true;
        private boolean oceanBlend = true;
        private int villageScanRadius = 48;
        private int minVillagers = 2;

        private boolean dayEnabled = true;
        private boolean savannaDayEnabled = true;
        private float savannaDayVolume = 0.80f;
        private boolean savannaNightEnabled = true;
        private float savannaNightVolume = 1.00f;
        private float dayVolume = 0.80f;
        private boolean nightEnabled = true;
        private float nightVolume = 0.80f;
        private boolean jungleEnabled = true;
        private float jungleVolume = 0.75f;
        private boolean rainEnabled = true;
        private float rainVolume = 0.48f;
        private boolean thunderEnabled = true;
        private float thunderVolume = 0.66f;
        private boolean desertStormEnabled = true;
        private float desertStormVolume = 0.60f;
        private boolean oceanEnabled = true;
        private float oceanVolume = 0.65f;
        private boolean windEnabled = true;
        private float windVolume = 0.35f;
        private boolean caveEnabled = true;
        private float caveVolume = 0.55f;
        private boolean villageEnabled = true;
        private float villageVolume = 0.72f;
    }
}
