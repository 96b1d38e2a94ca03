/*
 * Builds one AmbiCore extension holding eleven sound rules plus a music-suppression rule, then
 * lets tick code steer those rules only through their volume and enabled flags. register has to
 * run first, and a successful registration ends with clear, so every rule starts disabled at
 * volume 0. The publish helpers take bare rule paths and loop over fixed path arrays, giving the
 * chosen path its volume and 0 to the rest. A shared set records which paths have already logged a
 * failure.
 */
package com.brivozo;

import com.brivozo.client.world.VillageScanner;
import com.brivozo.config.BrivoZoConfigScreen;
import com.brivozo.core.api.AmbiAPI;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers BrivoZo's sound rules as an AmbiCore extension and publishes each rule's volume and enabled
 * state at runtime. Publish failures are logged once per rule.
 */
public final class AmbiCoreIntegration {

    private static final Logger LOGGER = LoggerFactory.getLogger(BrivoZo.MOD_ID);
    /**
     * Paths that have already logged a publish failure; add returns false for a repeat, and
     * nothing here removes entries, so each path logs at most once per run.
     */
    private static final Set<String> REPORTED_PUBLISH_FAILURES = new HashSet<>();
    /**
     * Mutually exclusive ambient paths: publishAmbient and publishAmbientLayers zero every entry
     * that is not selected. They must match the paths given to addSoundRule, or publish fails for
     * them.
     */
    private static final String[] AMBIENT_RULES = {
            "birds_day", "birds_night", "savanna_day", "savanna_night",
            "jungles_day", "wind", "cave_ambience"
    };
    private static final String[] WEATHER_RULES = {"rain_storm", "desert_storm"};
    /**
     * Overlay paths have no category helper; callers set them with publish directly, and clear
     * zeroes them.
     */
    private static final String[] OVERLAY_RULES = {"ocean_waves", "village"};

    private AmbiCoreIntegration() {
    }

    /**
     * Returns false when the extension cannot be registered, and the caller then never wires the
     * tick handler.
     */
    public static boolean register() {
        AmbiAPI.ExtensionBuilder extension = AmbiAPI
                .extension(BrivoZo.MOD_ID)
                .displayName("BrivoZo")
                .requiresApi(3)
                .configScreen(AmbiCoreIntegration::createConfigScreen);

        // birds_day, wind, ocean_waves and village get no group; the other sound rules go into the
        // environment or weather group.
        addSoundRule(extension, "birds_day", "brivozo:birds_day", null);
        addSoundRule(extension, "birds_night", "brivozo:birds_night", "brivozo:environment");
        addSoundRule(extension, "savanna_day", "brivozo:savanna_day", "brivozo:environment");
        addSoundRule(extension, "savanna_night", "brivozo:savanna_night", "brivozo:environment");
        addSoundRule(extension, "jungles_day", "brivozo:jungles_day", "brivozo:environment");
        addSoundRule(extension, "wind", "brivozo:wind", null);
        addSoundRule(extension, "cave_ambience", "brivozo:cave_ambience", "brivozo:environment");

        addSoundRule(extension, "rain_storm", "brivozo:rain_storm", "brivozo:weather");
        addSoundRule(extension, "desert_storm", "brivozo:desert_storm", "brivozo:weather");

        addSoundRule(extension, "ocean_waves", "brivozo:ocean_waves", null);
        addSoundRule(extension, "village", "brivozo:village", null);

        // Suppression has no sound and only mutes music while enabled; clear disables it right
        // after registration, so publishMusicSuppression is its only switch.
        extension.rule(AmbiAPI
                .rule("brivozo:music_suppression")
                .stabilityTicks(1)
                .muteMusic()
                .when(context -> true)
                .build());

        if (!extension.register()) {
            LOGGER.error("BrivoZo audio is disabled because the installed AmbiEngine API is incompatible");
            return false;
        }

        LOGGER.info("Registered BrivoZo audio rules with AmbiCore");
        // Runs only after a successful registration, because publishing to an unregistered
        // extension lands in the failure branch of publish.
        clear();
        return true;
    }

    public static Screen createConfigScreen(Screen parent) {
        return BrivoZoConfigScreen.create(parent);
    }

    public static void publishAmbient(String selected, float volume) {
        for (String path : AMBIENT_RULES) {
            publish(path, path.equals(selected) ? volume : 0.0F);
        }
    }

    public static void publishAmbientLayers(String primary, float primaryVolume, String secondary, float secondaryVolume) {
        for (String path : AMBIENT_RULES) {
            // Primary wins when both names match: primary "wind" 0.6 and secondary "wind" 0.3 give
            // wind 0.6 and every other ambient rule 0.
            float volume = path.equals(primary) ? primaryVolume : (path.equals(secondary) ? secondaryVolume : 0.0F);
            publish(path, volume);
        }
    }

    public static void publishWeather(String selected, float volume) {
        for (String path : WEATHER_RULES) {
            publish(path, path.equals(selected) ? volume : 0.0F);
        }
    }

    /**
     * Takes the bare path without the "brivozo:" prefix. The volume is clamped first, and the rule
     * is enabled only above 0.0001, so 0.00005 disables it while 0.5 enables it at 0.5.
     */
    public static void publish(String path, float volume) {
        float target = clamp(volume);
        try {
            AmbiAPI.setExtensionRuleVolume(BrivoZo.MOD_ID, path, target);
            AmbiAPI.setExtensionRuleEnabled(BrivoZo.MOD_ID, path, target > 0.0001F);
        } catch (IllegalArgumentException | IllegalStateException ex) {
            if (REPORTED_PUBLISH_FAILURES.add(path)) {
                LOGGER.error("BrivoZo could not publish rule '{}': {} (check AmbiEngine version and registration)", path, ex.getMessage());
            }
        }
    }

    public static void publishMusicSuppression(boolean enabled) {
        try {
            AmbiAPI.setExtensionRuleEnabled(BrivoZo.MOD_ID, "music_suppression", enabled);
        } catch (IllegalArgumentException | IllegalStateException ex) {
            if (REPORTED_PUBLISH_FAILURES.add("music_suppression")) {
                LOGGER.error("BrivoZo could not toggle music suppression: {}", ex.getMessage());
            }
        }
    }

    public static void clear() {
        for (String path : AMBIENT_RULES) {
            publish(path, 0.0F);
        }
        for (String path : WEATHER_RULES) {
            publish(path, 0.0F);
        }
        for (String path : OVERLAY_RULES) {
            publish(path, 0.0F);
        }
        // Suppression is also turned off, so a clear that fully succeeds leaves every rule of the
        // extension disabled.
        publishMusicSuppression(false);
    }

    private static void addSoundRule(AmbiAPI.ExtensionBuilder extension,
                                    String path,
                                    String sound,
                                    String group) {
        // Each sound rule is built at full volume with an always-true condition, so its loudness
        // and on/off state come only from publish. Rule ids carry the "brivozo:" prefix, while
        // publish takes the bare path.
        AmbiAPI.RuleBuilder rule = AmbiAPI
                .rule("brivozo:" + path)
                .sound(sound)
                .stabilityTicks(1)
                .volume(1.0F)
                .fadePerTick(fadeInSpeed(path), fadeOutSpeed(path))
                .when(context -> true);

        if (group != null) {
            rule.group(group);
        }
        extension.rule(rule.build());
    }

    /**
     * NaN and infinities become 0, which disables the rule. Other values are held to 0..3, so 4.2
     * becomes 3 and -1 becomes 0.
     */
    private static float clamp(float value) {
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(3.0F, value));
    }

    /**
     * Fade-in rate per tick: village takes it from VillageScanner, the storms and waves use 0.01,
     * and everything else uses 0.008.
     */
    private static float fadeInSpeed(String path) {
        if ("village".equals(path)) {
            return VillageScanner.fadeInSpeed();
        }
        if ("rain_storm".equals(path) || "desert_storm".equals(path) || "ocean_waves".equals(path)) {
            return 0.01F;
        }
        return 0.008F;
    }

    private static float fadeOutSpeed(String path) {
        if ("village".equals(path)) {
            return VillageScanner.fadeOutSpeed();
        }
        // Waves fade out at 0.008 but fade in at 0.01, so they rise faster than they fall; the
        // storms use 0.01 both ways.
        if ("ocean_waves".equals(path)) {
            return 0.008F;
        }
        if ("rain_storm".equals(path) || "desert_storm".equals(path)) {
            return 0.01F;
        }
        return 0.008F;
    }
}
