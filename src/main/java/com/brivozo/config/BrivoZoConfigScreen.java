/*
 * Builds a Cloth Config screen with four categories whose toggles and sliders are seeded from the
 * static fields of BrivoZoConfig and write back to them through save consumers. Boolean fields
 * become toggles, and volume floats become integer percent sliders through volume. Each
 * per-channel pair goes through addChannel, so every channel gets the same default-true toggle and
 * a slider from 0 to 1.50. The saving runnable then persists the fields through
 * BrivoZoConfig.save.
 */
package com.brivozo.config;

import java.util.Locale;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Builds the Cloth Config screen that edits the static fields of BrivoZoConfig. The fields change
 * only when the user saves, not while sliders move.
 */
public final class BrivoZoConfigScreen {
    /**
     * No instances are made; the class only offers a static builder.
     */
    private BrivoZoConfigScreen() {
    }

    /**
     * Every entry is seeded from the current BrivoZoConfig values. A screen built earlier will
     * save whatever values it was opened with.
     */
    public static Screen create(Screen parent) {
        // The parent is the screen Cloth returns to when this one closes, and the title is a
        // translation key looked up in the language files.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable("config.brivozo.title"));
        // One entry builder serves every category and is passed into the helpers below.
        ConfigEntryBuilder entries = builder.entryBuilder();

        // Each category key becomes a tab, and an entry appears in whichever category variable its
        // addEntry call uses.
        ConfigCategory general = builder.getOrCreateCategory(Component.translatable("config.brivozo.general"));
        ConfigCategory environment = builder.getOrCreateCategory(Component.translatable("config.brivozo.environment"));
        ConfigCategory weather = builder.getOrCreateCategory(Component.translatable("config.brivozo.weather"));
        ConfigCategory world = builder.getOrCreateCategory(Component.translatable("config.brivozo.world"));

        // Toggles default to true, so resetting one in the screen enables it whatever value the
        // screen opened with.
        general.addEntry(entries.startBooleanToggle(Component.translatable("config.brivozo.master_enabled"), BrivoZoConfig.masterEnabled)
                .setDefaultValue(true).setSaveConsumer(value -> BrivoZoConfig.masterEnabled = value).build());
        // Master volume goes up to 200, shown as 2.00, while indoorMultiplier below stops at 100,
        // or 1.00; a stored multiplier of 0.6 opens as 60.
        general.addEntry(volume(entries, "master_volume", BrivoZoConfig.masterVolume, 200, value -> BrivoZoConfig.masterVolume = value));
        general.addEntry(volume(entries, "indoor_multiplier", BrivoZoConfig.indoorMultiplier, 100, value -> BrivoZoConfig.indoorMultiplier = value));
        general.addEntry(entries.startBooleanToggle(Component.translatable("config.brivozo.cave_silences_music"), BrivoZoConfig.caveSilencesMusic)
                .setDefaultValue(true).setSaveConsumer(value -> BrivoZoConfig.caveSilencesMusic = value).build());
        general.addEntry(entries.startBooleanToggle(Component.translatable("config.brivozo.ocean_blend"), BrivoZoConfig.oceanBlend)
                .setDefaultValue(true).setSaveConsumer(value -> BrivoZoConfig.oceanBlend = value).build());

        // The value arguments are read now to seed the entries, but the two lambdas run only on
        // save and decide which fields receive the results, so both lambdas on a line must name
        // the same channel's fields.
        addChannel(entries, environment, "day", BrivoZoConfig.dayEnabled, BrivoZoConfig.dayVolume, value -> BrivoZoConfig.dayEnabled = value, value -> BrivoZoConfig.dayVolume = value);
        addChannel(entries, environment, "savanna_day", BrivoZoConfig.savannaDayEnabled, BrivoZoConfig.savannaDayVolume, value -> BrivoZoConfig.savannaDayEnabled = value, value -> BrivoZoConfig.savannaDayVolume = value);
        addChannel(entries, environment, "savanna_night", BrivoZoConfig.savannaNightEnabled, BrivoZoConfig.savannaNightVolume, value -> BrivoZoConfig.savannaNightEnabled = value, value -> BrivoZoConfig.savannaNightVolume = value);
        addChannel(entries, environment, "night", BrivoZoConfig.nightEnabled, BrivoZoConfig.nightVolume, value -> BrivoZoConfig.nightEnabled = value, value -> BrivoZoConfig.nightVolume = value);
        addChannel(entries, environment, "jungle", BrivoZoConfig.jungleEnabled, BrivoZoConfig.jungleVolume, value -> BrivoZoConfig.jungleEnabled = value, value -> BrivoZoConfig.jungleVolume = value);
        addChannel(entries, environment, "wind", BrivoZoConfig.windEnabled, BrivoZoConfig.windVolume, value -> BrivoZoConfig.windEnabled = value, value -> BrivoZoConfig.windVolume = value);
        addChannel(entries, environment, "cave", BrivoZoConfig.caveEnabled, BrivoZoConfig.caveVolume, value -> BrivoZoConfig.caveEnabled = value, value -> BrivoZoConfig.caveVolume = value);

        // Weather channels use the same helper and so share the 0 to 150 volume range.
        addChannel(entries, weather, "rain", BrivoZoConfig.rainEnabled, BrivoZoConfig.rainVolume, value -> BrivoZoConfig.rainEnabled = value, value -> BrivoZoConfig.rainVolume = value);
        addChannel(entries, weather, "thunder", BrivoZoConfig.thunderEnabled, BrivoZoConfig.thunderVolume, value -> BrivoZoConfig.thunderEnabled = value, value -> BrivoZoConfig.thunderVolume = value);
        addChannel(entries, weather, "desert_storm", BrivoZoConfig.desertStormEnabled, BrivoZoConfig.desertStormVolume, value -> BrivoZoConfig.desertStormEnabled = value, value -> BrivoZoConfig.desertStormVolume = value);

        // The two plain integer sliders after the world channels skip volume, so they store whole
        // numbers with no division by 100.
        addChannel(entries, world, "ocean", BrivoZoConfig.oceanEnabled, BrivoZoConfig.oceanVolume, value -> BrivoZoConfig.oceanEnabled = value, value -> BrivoZoConfig.oceanVolume = value);
        addChannel(entries, world, "village", BrivoZoConfig.villageEnabled, BrivoZoConfig.villageVolume, value -> BrivoZoConfig.villageEnabled = value, value -> BrivoZoConfig.villageVolume = value);
        // Scan radius is limited to 16 through 128 with 48 as the reset value; unlike the volume
        // sliders, these defaults are fixed constants rather than the opening value.
        world.addEntry(entries.startIntSlider(Component.translatable("config.brivozo.village_scan_radius"), BrivoZoConfig.villageScanRadius, 16, 128)
                .setDefaultValue(48).setSaveConsumer(value -> BrivoZoConfig.villageScanRadius = value).build());
        world.addEntry(entries.startIntSlider(Component.translatable("config.brivozo.min_villagers"), BrivoZoConfig.minVillagers, 2, 20)
                .setDefaultValue(2).setSaveConsumer(value -> BrivoZoConfig.minVillagers = value).build());

        builder.setSavingRunnable(BrivoZoConfig::save);
        return builder.build();
    }

    /**
     * Adds a toggle and a volume slider for one channel. The keys
     * "config.brivozo.<channel>_enabled" and "config.brivozo.<channel>_volume" must exist as
     * translations. Channel volumes are capped at 150, which is 1.50.
     */
    private static void addChannel(
            ConfigEntryBuilder entries,
            ConfigCategory category,
            String channel,
            boolean enabled,
            float volume,
            Consumer<Boolean> enabledConsumer,
            Consumer<Float> volumeConsumer
    ) {
        category.addEntry(entries.startBooleanToggle(Component.translatable("config.brivozo." + channel + "_enabled"), enabled)
                .setDefaultValue(true).setSaveConsumer(enabledConsumer).build());
        category.addEntry(volume(entries, channel + "_volume", volume, 150, volumeConsumer));
    }

    /**
     * Edits a float as hundredths: the stored float is scaled by 100 and rounded for the slider,
     * then divided by 100 on save. A value of 0.333 opens as 33 and saves back as 0.33, so saving
     * rounds every volume to two decimals.
     */
    private static AbstractConfigListEntry<Integer> volume(
            ConfigEntryBuilder entries,
            String key,
            float value,
            int maximum,
            Consumer<Float> consumer
    ) {
        // The default is the opening value, so resetting only undoes edits made in this screen;
        // Locale.ROOT keeps the label as 0.75 rather than 0,75 in locales with a decimal comma.
        return entries.startIntSlider(Component.translatable("config.brivozo." + key), Math.round(value * 100.0F), 0, maximum)
                .setDefaultValue(Math.round(value * 100.0F))
                .setTextGetter(number -> Component.literal(String.format(Locale.ROOT, "%.2f", number / 100.0F)))
                .setSaveConsumer(number -> consumer.accept(number / 100.0F))
                .build();
    }
}
