/*
 * Builds a scrolling options screen whose rows edit the shared BrivoZoConfig instance in place
 * through getter and setter lambdas. init adds the list and fills it with the master, cave music
 * and indoor settings, followed by one toggle plus slider pair per track. It then adds Reset and
 * Done buttons. Changes apply to the live object at once but reach disk only when Reset is pressed
 * or the screen closes. Closing returns to the screen that opened this one.
 */
package com.brivozo.client.config;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Vanilla-styled audio configuration screen that saves immediately on close. */
public final class BrivoZoConfigScreen extends Screen {
    private final Screen parent;
    private ConfigList list;

    public static Screen create(Screen parent) {
        return new BrivoZoConfigScreen(parent);
    }

    private BrivoZoConfigScreen(Screen parent) {
        super(Component.translatable("brivozo.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // The list runs from y 32 to 32 px above the bottom, leaving the top band for the title
        // and the bottom strip for the buttons; rows are 25 px tall to hold 20 px widgets.
        list = addRenderableWidget(new ConfigList(minecraft, width, height - 64, 32, 25));
        list.populate();

        int buttonY = height - 26;
        addRenderableWidget(Button.builder(Component.translatable("brivozo.config.reset"), button -> {
            // populate's lambdas capture the config object current at that time, and
            // resetToDefaults swaps in a new one, so rebuildWidgets must run init again to rebind
            // every row to the new instance and show its values.
            BrivoZoConfig.resetToDefaults();
            rebuildWidgets();
        }).bounds(width / 2 - 155, buttonY, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 + 5, buttonY, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after the widgets so the title sits on top, centred at y 12 within the 32 px band
        // above the list.
        graphics.drawCenteredString(font, title, width / 2, 12, 0xE6E4DC);
    }

    @Override
    public void onClose() {
        // Edits made by the rows reach disk only here or through Reset.
        BrivoZoConfig.save();
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    private static Component volumeLabel(String key, double value) {
        // Locale.ROOT fixes the decimal point, so 0.8 shows as the translated name followed by ":
        // 0.80" in every locale.
        return Component.translatable(key).append(Component.literal(": " + String.format(Locale.ROOT, "%.2f", value)));
    }

    private final class ConfigList extends ContainerObjectSelectionList<ConfigList.Entry> {
        private ConfigList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
        }

        private void populate() {
            // Read once: every row's lambdas close over this object, which is why Reset has to
            // rebuild the screen.
            BrivoZoConfig config = BrivoZoConfig.get();
            addToggle("brivozo.option.master", () -> config.masterEnabled, value -> config.masterEnabled = value);
            addSlider("brivozo.option.master_volume", () -> config.masterVolume, value -> config.masterVolume = value);
            addToggle("brivozo.option.cave_music", () -> config.suppressCaveMusic, value -> config.suppressCaveMusic = value);
            addToggle("brivozo.option.indoor", () -> config.indoorAttenuation, value -> config.indoorAttenuation = value);
            addSlider("brivozo.option.indoor_mul", () -> config.indoorMultiplier, value -> config.indoorMultiplier = value);

            // Each track adds a toggle row then a slider row, so rows appear in exactly the order
            // of these calls.
            addTrack("day", () -> config.dayEnabled, value -> config.dayEnabled = value,
                    "day_vol", () -> config.dayVolume, value -> config.dayVolume = value);
            addTrack("savanna_day", () -> config.savannaDayEnabled, value -> config.savannaDayEnabled = value,
                    "savanna_day_vol", () -> config.savannaDayVolume, value -> config.savannaDayVolume = value);
            addTrack("savanna_night", () -> config.savannaNightEnabled, value -> config.savannaNightEnabled = value,
                    "savanna_night_vol", () -> config.savannaNightVolume, value -> config.savannaNightVolume = value);
            addTrack("night", () -> config.nightEnabled, value -> config.nightEnabled = value,
                    "night_vol", () -> config.nightVolume, value -> config.nightVolume = value);
            addTrack("jungle", () -> config.jungleDayEnabled, value -> config.jungleDayEnabled = value,
                    "jungle_vol", () -> config.jungleDayVolume, value -> config.jungleDayVolume = value);
            addTrack("rain", () -> config.rainEnabled, value -> config.rainEnabled = value,
                    "rain_vol", () -> config.rainVolume, value -> config.rainVolume = value);
            addTrack("thunder", () -> config.thunderEnabled, value -> config.thunderEnabled = value,
                    "thunder_vol", () -> config.thunderVolume, value -> config.thunderVolume = value);
            addTrack("desert", () -> config.desertStormEnabled, value -> config.desertStormEnabled = value,
                    "desert_vol", () -> config.desertStormVolume, value -> config.desertStormVolume = value);
            addTrack("wind", () -> config.windEnabled, value -> config.windEnabled = value,
                    "wind_vol", () -> config.windVolume, value -> config.windVolume = value);
            addTrack("ocean", () -> config.oceanEnabled, value -> config.oceanEnabled = value,
                    "ocean_vol", () -> config.oceanVolume, value -> config.oceanVolume = value);
            addTrack("cave", () -> config.caveEnabled, value -> config.caveEnabled = value,
                    "cave_vol", () -> config.caveVolume, value -> config.caveVolume = value);
            addTrack("village", () -> config.villageEnabled, value -> config.villageEnabled = value,
                    "village_vol", () -> config.villageVolume, value -> config.villageVolume = value);
        }

        /**
         * Both keys get the "brivozo.option." prefix, so "day" becomes "brivozo.option.day".
         */
        private void addTrack(String toggleKey, Supplier<Boolean> getter, Consumer<Boolean> setter,
                String volumeKey, Supplier<Float> volumeGetter, Consumer<Float> volumeSetter) {
            addToggle("brivozo.option." + toggleKey, getter, setter);
            addSlider("brivozo.option." + volumeKey, volumeGetter, volumeSetter);
        }

        private void addToggle(String key, Supplier<Boolean> getter, Consumer<Boolean> setter) {
            addEntry(new ToggleEntry(key, getter, setter));
        }

        private void addSlider(String key, Supplier<Float> getter, Consumer<Float> setter) {
            addEntry(new SliderEntry(key, getter, setter));
        }

        @Override
        public int getRowWidth() {
            // Matches the 310 px width the row widgets are created with.
            return 310;
        }

        /**
         * Declaring narratables here lets both row kinds expose their single widget to narration
         * the same way.
         */
        private abstract class Entry extends ContainerObjectSelectionList.Entry<Entry> {
            public abstract List<? extends NarratableEntry> narratables();
        }

        private final class ToggleEntry extends Entry {
            private final CycleButton<Boolean> button;

            private ToggleEntry(String key, Supplier<Boolean> getter, Consumer<Boolean> setter) {
                // The on/off state is read once when the row is built; the callback writes each
                // new value straight into the config field.
                button = CycleButton.onOffBuilder(getter.get())
                        .create(0, 0, 310, 20, Component.translatable(key), (widget, value) -> setter.accept(value));
            }

            @Override
            public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                button.setX(left);
                button.setY(top);
                // Widgets are repositioned every frame because the list scrolls; the width never
                // drops below 200 px even if the list offers a narrower row.
                button.setWidth(Math.max(200, width));
                button.render(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return List.of(button);
            }

            @Override
            public List<? extends GuiEventListener> children() {
                // The one button is both the only narration target and the only input child, so
                // clicks and keyboard focus reach it.
                return List.of(button);
            }
        }

        private final class SliderEntry extends Entry {
            private final AbstractSliderButton slider;

            private SliderEntry(String key, Supplier<Float> getter, Consumer<Float> setter) {
                // Clamping keeps the slider, whose value must lie in 0 to 1, clear of out-of-range
                // or non-finite config values; a NaN, for example, starts the slider at 0.
                double initial = BrivoZoConfig.clamp01(getter.get());
                slider = new AbstractSliderButton(0, 0, 310, 20,
                        volumeLabel(key, initial), initial) {
                    @Override
                    protected void updateMessage() {
                        // Runs when the slider value changes, keeping the number in the label in
                        // step with the handle.
                        setMessage(volumeLabel(key, value));
                    }

                    @Override
                    protected void applyValue() {
                        // value is a double in 0 to 1; the clamp and float cast store, for
                        // example, 0.7 as 0.7F in the config field.
                        setter.accept((float) Mth.clamp(value, 0.0, 1.0));
                    }
                };
            }

            @Override
            public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                    int mouseX, int mouseY, boolean hovering, float partialTick) {
                slider.setX(left);
                slider.setY(top);
                slider.setWidth(Math.max(200, width));
                slider.render(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return List.of(slider);
            }

            @Override
            public List<? extends GuiEventListener> children() {
                return List.of(slider);
            }
        }
    }
}
