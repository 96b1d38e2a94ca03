/*
 * Presents the mod's settings as four pages of rows, each row a set of buttons that read and write
 * static fields of BrivoZoConfig directly, so an edit takes effect in memory the moment it is
 * clicked. Each instance shows one fixed page, and moving between pages builds a new instance with
 * the same parent and the scroll reset to zero. Widgets are created only for rows inside the
 * window set by scrollOffset and visibleRows, and each render draws labels and values for that
 * same window. Saving happens only in func_231175_as__, which the Done button calls.
 */
package com.brivozo.client.gui;

import com.brivozo.config.BrivoZoConfig;
import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Self-contained configuration screen.
 *
 * The options are paged, and only the rows that fit on screen get widgets. Every control is a vanilla widget.
 */
public final class BrivoZoConfigScreen extends Screen {
    private static final Logger LOGGER = LogManager.getLogger("brivozo");

    /**
     * Page indices also give the order for the Previous and Next buttons; PAGE_COUNT must stay one
     * past the last page.
     */
    private static final int PAGE_GENERAL = 0;
    private static final int PAGE_ENVIRONMENT = 1;
    private static final int PAGE_WEATHER = 2;
    private static final int PAGE_WORLD = 3;
    private static final int PAGE_COUNT = 4;

    /**
     * Vertical layout in pixels: the first row's top is at 58 and rows are 25 apart.
     */
    private static final int CONTENT_TOP = 58;
    private static final int ROW_SPACING = 25;
    private static final int SIDE_MARGIN = 20;
    private static final int TOGGLE_BUTTON_WIDTH = 64;
    private static final int STEP_BUTTON_WIDTH = 24;
    private static final int VALUE_WIDTH = 48;
    private static final int CONTROL_GAP = 4;
    /**
     * Width of the widest row: toggle 64, gap 4, two step buttons 48, two gaps 8 and value slot
     * 48, giving 172; controlLeft uses it to right-align every row's controls.
     */
    private static final int CONTROL_CLUSTER_WIDTH = TOGGLE_BUTTON_WIDTH + CONTROL_GAP
            + (STEP_BUTTON_WIDTH * 2) + (CONTROL_GAP * 2) + VALUE_WIDTH;

    private final Screen parent;
    private final int page;
    /**
     * Index of the first row shown; whenever the widgets are rebuilt it is bounded by 0 and max(0,
     * rowCount() - visibleRows).
     */
    private int scrollOffset;
    /**
     * Number of rows that fit on screen; it stays 0 until the widget layout first runs, and both
     * the wheel handler and the renderer read it.
     */
    private int visibleRows;

    /**
     * Opens on the general page, scrolled to the top.
     */
    public BrivoZoConfigScreen(Screen parent) {
        this(parent, PAGE_GENERAL, 0);
    }

    /**
     * Used by changePage; page is final, so showing another page always needs a new instance, and
     * a negative offset becomes 0 here.
     */
    private BrivoZoConfigScreen(Screen parent, int page, int scrollOffset) {
        super(new TranslationTextComponent("config.brivozo.title"));
        this.parent = parent;
        this.page = MathHelper.func_76125_a(page, PAGE_GENERAL, PAGE_WORLD);
        this.scrollOffset = Math.max(0, scrollOffset);
    }

    @Override
    protected void func_231160_c_() {
        // Builds widgets only for the visible window; running it again after scrollOffset changes
        // is how scrolling moves the buttons. Example: height 240 gives footerY 216 and
        // visibleRows (216 - 58 - 4) / 25 = 6, so the seven-row environment page gets an upper
        // offset bound of 1 and shows rows 0-5 or 1-6.
        try {
            super.func_231160_c_();

            int total = rowCount();
            int footerY = this.field_230709_l_ - 24;
            visibleRows = Math.max(1, (footerY - CONTENT_TOP - 4) / ROW_SPACING);
            scrollOffset = MathHelper.func_76125_a(scrollOffset, 0, Math.max(0, total - visibleRows));

            int end = Math.min(total, scrollOffset + visibleRows);
            for (int row = scrollOffset; row < end; row++) {
                addRow(row, CONTENT_TOP + (row - scrollOffset) * ROW_SPACING);
            }

            addFooter(footerY);
        } catch (RuntimeException exception) {
            // The failure is logged under this mod's tag and then rethrown, so the caller still
            // sees it.
            LOGGER.error("[brivozo] Failed to initialize the configuration screen", exception);
            throw exception;
        }
    }

    /**
     * Row counts per page; each count must match the cases in the matching add*Row method, in
     * rowLabelKey and, for channel rows, in channelVolume, or those methods throw
     * IllegalStateException.
     */
    private int rowCount() {
        switch (page) {
            case PAGE_GENERAL:
                return 5;
            case PAGE_ENVIRONMENT:
                return 7;
            case PAGE_WEATHER:
                return 3;
            case PAGE_WORLD:
                return 4;
            default:
                throw new IllegalStateException("Unknown BrivoZo config page: " + page);
        }
    }

    /**
     * Any page other than the first three falls through to addWorldRow.
     */
    private void addRow(int row, int y) {
        if (page == PAGE_GENERAL) {
            addGeneralRow(row, y);
        } else if (page == PAGE_ENVIRONMENT) {
            addEnvironmentRow(row, y);
        } else if (page == PAGE_WEATHER) {
            addWeatherRow(row, y);
        } else {
            addWorldRow(row, y);
        }
    }

    /**
     * Rows 0, 3 and 4 are on/off toggles; rows 1 and 2 are stepped floats whose text
     * renderSettingValue draws. Master volume moves within 0.0..2.0 by 0.1, the indoor multiplier
     * within 0.0..1.0 by 0.05.
     */
    private void addGeneralRow(int row, int y) {
        switch (row) {
            case 0:
                addToggleRow(y, () -> BrivoZoConfig.masterEnabled, value -> BrivoZoConfig.masterEnabled = value);
                break;
            case 1:
                addFloatRow(y, () -> BrivoZoConfig.masterVolume, value -> BrivoZoConfig.masterVolume = value, 0.0F, 2.0F, 0.1F);
                break;
            case 2:
                addFloatRow(y, () -> BrivoZoConfig.indoorMultiplier, value -> BrivoZoConfig.indoorMultiplier = value, 0.0F, 1.0F, 0.05F);
                break;
            case 3:
                addToggleRow(y, () -> BrivoZoConfig.caveSilencesMusic, value -> BrivoZoConfig.caveSilencesMusic = value);
                break;
            case 4:
                addToggleRow(y, () -> BrivoZoConfig.oceanBlend, value -> BrivoZoConfig.oceanBlend = value);
                break;
            default:
                throw new IllegalStateException("Unknown BrivoZo general setting: " + row);
        }
    }

    /**
     * Every environment row pairs an enabled flag with a volume; the row order here must match
     * rowLabelKey and channelVolume for this page.
     */
    private void addEnvironmentRow(int row, int y) {
        switch (row) {
            case 0:
                addChannelRow(y, () -> BrivoZoConfig.birdsDayEnabled, value -> BrivoZoConfig.birdsDayEnabled = value,
                        () -> BrivoZoConfig.birdsDayVolume, value -> BrivoZoConfig.birdsDayVolume = value);
                break;
            case 1:
                addChannelRow(y, () -> BrivoZoConfig.birdsNightEnabled, value -> BrivoZoConfig.birdsNightEnabled = value,
                        () -> BrivoZoConfig.birdsNightVolume, value -> BrivoZoConfig.birdsNightVolume = value);
                break;
            case 2:
                addChannelRow(y, () -> BrivoZoConfig.savannaDayEnabled, value -> BrivoZoConfig.savannaDayEnabled = value,
                        () -> BrivoZoConfig.savannaDayVolume, value -> BrivoZoConfig.savannaDayVolume = value);
                break;
            case 3:
                addChannelRow(y, () -> BrivoZoConfig.savannaNightEnabled, value -> BrivoZoConfig.savannaNightEnabled = value,
                        () -> BrivoZoConfig.savannaNightVolume, value -> BrivoZoConfig.savannaNightVolume = value);
                break;
            case 4:
                addChannelRow(y, () -> BrivoZoConfig.junglesDayEnabled, value -> BrivoZoConfig.junglesDayEnabled = value,
                        () -> BrivoZoConfig.junglesDayVolume, value -> BrivoZoConfig.junglesDayVolume = value);
                break;
            case 5:
                addChannelRow(y, () -> BrivoZoConfig.windEnabled, value -> BrivoZoConfig.windEnabled = value,
                        () -> BrivoZoConfig.windVolume, value -> BrivoZoConfig.windVolume = value);
                break;
            case 6:
                addChannelRow(y, () -> BrivoZoConfig.caveEnabled, value -> BrivoZoConfig.caveEnabled = value,
                        () -> BrivoZoConfig.caveVolume, value -> BrivoZoConfig.caveVolume = value);
                break;
            default:
                throw new IllegalStateException("Unknown BrivoZo environment setting: " + row);
        }
    }

    /**
     * Same channel layout as the environment page, for three weather channels.
     */
    private void addWeatherRow(int row, int y) {
        switch (row) {
            case 0:
                addChannelRow(y, () -> BrivoZoConfig.rainEnabled, value -> BrivoZoConfig.rainEnabled = value,
                        () -> BrivoZoConfig.rainVolume, value -> BrivoZoConfig.rainVolume = value);
                break;
            case 1:
                addChannelRow(y, () -> BrivoZoConfig.thunderEnabled, value -> BrivoZoConfig.thunderEnabled = value,
                        () -> BrivoZoConfig.thunderVolume, value -> BrivoZoConfig.thunderVolume = value);
                break;
            case 2:
                addChannelRow(y, () -> BrivoZoConfig.desertStormEnabled, value -> BrivoZoConfig.desertStormEnabled = value,
                        () -> BrivoZoConfig.desertStormVolume, value -> BrivoZoConfig.desertStormVolume = value);
                break;
            default:
                throw new IllegalStateException("Unknown BrivoZo weather setting: " + row);
        }
    }

    /**
     * Rows 0 and 1 are channels; rows 2 and 3 are integers with their own bounds: scan radius
     * 16..128 by 4, minimum villagers 1..10 by 1.
     */
    private void addWorldRow(int row, int y) {
        if (row == 0) {
            addChannelRow(y, () -> BrivoZoConfig.oceanEnabled, value -> BrivoZoConfig.oceanEnabled = value,
                    () -> BrivoZoConfig.oceanVolume, value -> BrivoZoConfig.oceanVolume = value);
        } else if (row == 1) {
            addChannelRow(y, () -> BrivoZoConfig.villageEnabled, value -> BrivoZoConfig.villageEnabled = value,
                    () -> BrivoZoConfig.villageVolume, value -> BrivoZoConfig.villageVolume = value);
        } else if (row == 2) {
            addIntRow(y, () -> BrivoZoConfig.villageScanRadius, value -> BrivoZoConfig.villageScanRadius = value,
                    16, 128, 4);
        } else if (row == 3) {
            addIntRow(y, () -> BrivoZoConfig.minVillagers, value -> BrivoZoConfig.minVillagers = value,
                    1, 10, 1);
        } else {
            throw new IllegalStateException("Unknown BrivoZo world setting: " + row);
        }
    }

    /**
     * The one-element array lets the press handler reach its own button, because a lambda cannot
     * use a local variable inside that variable's own initializer. On each press the handler
     * rereads the field and inverts it, so the toggle stays correct if other code has changed the
     * field since the button was built.
     */
    private void addToggleRow(int y, Supplier<Boolean> getValue, Consumer<Boolean> setValue) {
        int left = controlLeft();
        Button[] control = new Button[1];
        control[0] = addButton(left, y, TOGGLE_BUTTON_WIDTH, 20, stateLabel(getValue.get()), button -> {
            boolean next = !getValue.get();
            setValue.accept(next);
            control[0].func_238482_a_(stateLabel(next));
        });
    }

    /**
     * A toggle plus minus and plus buttons around an empty slot where drawNumericValue prints the
     * volume. Every channel uses the same fixed volume range, 0.0..1.5 in steps of 0.1, whether or
     * not it is enabled.
     */
    private void addChannelRow(int y, Supplier<Boolean> getEnabled, Consumer<Boolean> setEnabled,
                               Supplier<Float> getVolume, Consumer<Float> setVolume) {
        int left = controlLeft();
        Button[] toggle = new Button[1];
        toggle[0] = addButton(left, y, TOGGLE_BUTTON_WIDTH, 20, stateLabel(getEnabled.get()), button -> {
            boolean next = !getEnabled.get();
            setEnabled.accept(next);
            toggle[0].func_238482_a_(stateLabel(next));
        });

        // At screen width 320, controlLeft is 128, so minus sits at x 196 and plus at 128 + 172 -
        // 24 = 276, ending at 300, which is the right margin.
        int minusX = left + TOGGLE_BUTTON_WIDTH + CONTROL_GAP;
        addButton(minusX, y, STEP_BUTTON_WIDTH, 20, new TranslationTextComponent("config.brivozo.decrease"), button ->
                setVolume.accept(adjust(getVolume.get(), -0.1F, 0.0F, 1.5F)));

        addButton(left + CONTROL_CLUSTER_WIDTH - STEP_BUTTON_WIDTH, y, STEP_BUTTON_WIDTH, 20,
                new TranslationTextComponent("config.brivozo.increase"), button ->
                        setVolume.accept(adjust(getVolume.get(), 0.1F, 0.0F, 1.5F)));
    }

    /**
     * These rows have no toggle, but their minus and plus buttons use the same x positions as
     * channel rows, so the value column lines up on every page.
     */
    private void addFloatRow(int y, Supplier<Float> getValue, Consumer<Float> setValue,
                             float min, float max, float step) {
        int left = controlLeft();
        int minusX = left + TOGGLE_BUTTON_WIDTH + CONTROL_GAP;
        addButton(minusX, y, STEP_BUTTON_WIDTH, 20, new TranslationTextComponent("config.brivozo.decrease"), button ->
                setValue.accept(adjust(getValue.get(), -step, min, max)));

        addButton(left + CONTROL_CLUSTER_WIDTH - STEP_BUTTON_WIDTH, y, STEP_BUTTON_WIDTH, 20,
                new TranslationTextComponent("config.brivozo.increase"), button ->
                        setValue.accept(adjust(getValue.get(), step, min, max)));
    }

    /**
     * Integer steps are only bounded with Math.max and Math.min, not snapped to the step: a scan
     * radius of 126 plus 4 becomes 128, and 18 minus 4 becomes 16 rather than 14.
     */
    private void addIntRow(int y, IntSupplier getValue, IntConsumer setValue,
                           int min, int max, int step) {
        int left = controlLeft();
        int minusX = left + TOGGLE_BUTTON_WIDTH + CONTROL_GAP;
        addButton(minusX, y, STEP_BUTTON_WIDTH, 20, new TranslationTextComponent("config.brivozo.decrease"), button ->
                setValue.accept(Math.max(min, getValue.getAsInt() - step)));

        addButton(left + CONTROL_CLUSTER_WIDTH - STEP_BUTTON_WIDTH, y, STEP_BUTTON_WIDTH, 20,
                new TranslationTextComponent("config.brivozo.increase"), button ->
                        setValue.accept(Math.min(max, getValue.getAsInt() + step)));
    }

    /**
     * Three equal buttons centred on the footer row. Each width is a third of the screen width
     * less 24, held within 52..72: at 320 wide, 296 / 3 = 98 becomes 72, the group spans 224 and
     * starts at x 48.
     */
    private void addFooter(int y) {
        int buttonWidth = Math.min(72, Math.max(52, (this.field_230708_k_ - 24) / 3));
        int gap = 4;
        int width = buttonWidth * 3 + gap * 2;
        int left = (this.field_230708_k_ - width) / 2;

        Button previous = addButton(left, y, buttonWidth, 20, new TranslationTextComponent("config.brivozo.previous"), button ->
                changePage(-1));
        // field_230693_o_ is set from whether a page exists before this one, and on the next
        // button from whether one exists after it.
        previous.field_230693_o_ = page > 0;

        Button next = addButton(left + buttonWidth + gap, y, buttonWidth, 20, new TranslationTextComponent("config.brivozo.next"), button ->
                changePage(1));
        next.field_230693_o_ = page < PAGE_COUNT - 1;

        addButton(left + (buttonWidth + gap) * 2, y, buttonWidth, 20, new TranslationTextComponent("config.brivozo.done"), button ->
                func_231175_as__());
    }

    private void changePage(int delta) {
        // Nothing is saved here. Edits already sit in BrivoZoConfig's fields, so they carry over
        // to the new page, and the original parent is passed on so Done still returns there.
        int nextPage = MathHelper.func_76125_a(page + delta, PAGE_GENERAL, PAGE_COUNT - 1);
        if (nextPage != page) {
            field_230706_i_.func_147108_a(new BrivoZoConfigScreen(parent, nextPage, 0));
        }
    }

    private Button addButton(int x, int y, int width, int height, ITextComponent label, Button.IPressable onPress) {
        // Builds a vanilla Button, passes it to func_230480_a_ and returns the result; the toggle
        // rows and the footer keep that reference.
        return func_230480_a_(new Button(x, y, width, height, label, onPress));
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        // Moves at most one row per event, whatever the size of delta: a negative delta moves
        // toward later rows, a positive one toward earlier rows. If nothing can scroll, delta is
        // zero or the offset is already at its limit, the superclass handles the event and its
        // result is returned.
        int total = rowCount();
        int maxScroll = Math.max(0, total - visibleRows);
        if (maxScroll == 0 || delta == 0.0D) {
            return super.func_231043_a_(mouseX, mouseY, delta);
        }

        int nextOffset = MathHelper.func_76125_a(scrollOffset + (delta < 0.0D ? 1 : -1), 0, maxScroll);
        if (nextOffset == scrollOffset) {
            return super.func_231043_a_(mouseX, mouseY, delta);
        }

        // scrollOffset must change before func_231158_b_ is called, because the widget layout
        // reads it.
        scrollOffset = nextOffset;
        func_231158_b_(field_230706_i_, this.field_230708_k_, this.field_230709_l_);
        return true;
    }

    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        try {
            // Drawing order: func_230446_a_, then the superclass pass, then the screen title at y
            // 14 and the page title at y 30 in white, then the grey scroll line at y 43, and the
            // row text last.
            func_230446_a_(matrixStack);
            super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);

            func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, this.field_230708_k_ / 2, 14, 0xFFFFFF);
            func_238472_a_(matrixStack, this.field_230712_o_, new TranslationTextComponent(pageTitleKey()),
                    this.field_230708_k_ / 2, 30, 0xFFFFFF);

            int maxScroll = Math.max(0, rowCount() - visibleRows);
            if (maxScroll > 0) {
                // Shows the position as two numbers: on the seven-row page with six visible rows,
                // offset 1 is passed as 2 and 2.
                func_238472_a_(matrixStack, this.field_230712_o_, new TranslationTextComponent(
                                "config.brivozo.scroll", scrollOffset + 1, maxScroll + 1),
                        this.field_230708_k_ / 2, 43, 0xA0A0A0);
            }

            renderRowLabels(matrixStack);
        } catch (RuntimeException exception) {
            LOGGER.error("[brivozo] Failed to render the configuration screen", exception);
            throw exception;
        }
    }

    /**
     * Translation key for the heading under the title; an unknown page throws, as it does in
     * rowCount.
     */
    private String pageTitleKey() {
        switch (page) {
            case PAGE_GENERAL:
                return "config.brivozo.category.general";
            case PAGE_ENVIRONMENT:
                return "config.brivozo.category.environment";
            case PAGE_WEATHER:
                return "config.brivozo.category.weather";
            case PAGE_WORLD:
                return "config.brivozo.category.world";
            default:
                throw new IllegalStateException("Unknown BrivoZo config page: " + page);
        }
    }

    /**
     * Walks the same window as the widget layout; text is drawn 6 pixels below each row's top so
     * it sits inside the 20-pixel button height.
     */
    private void renderRowLabels(MatrixStack matrixStack) {
        int total = rowCount();
        int end = Math.min(total, scrollOffset + visibleRows);
        for (int row = scrollOffset; row < end; row++) {
            int y = CONTENT_TOP + (row - scrollOffset) * ROW_SPACING + 6;
            drawSettingLabel(matrixStack, rowLabelKey(row), y);
            renderSettingValue(matrixStack, row, y);
        }
    }

    /**
     * Keys follow the same page and row order as the add*Row methods; a pair with no key falls
     * through every switch and reaches the exception.
     */
    private String rowLabelKey(int row) {
        if (page == PAGE_GENERAL) {
            switch (row) {
                case 0: return "config.brivozo.masterEnabled";
                case 1: return "config.brivozo.masterVolume";
                case 2: return "config.brivozo.indoorMultiplier";
                case 3: return "config.brivozo.caveSilencesMusic";
                case 4: return "config.brivozo.oceanBlend";
                default: break;
            }
        } else if (page == PAGE_ENVIRONMENT) {
            switch (row) {
                case 0: return "config.brivozo.birdsDay";
                case 1: return "config.brivozo.birdsNight";
                case 2: return "config.brivozo.savannaDay";
                case 3: return "config.brivozo.savannaNight";
                case 4: return "config.brivozo.junglesDay";
                case 5: return "config.brivozo.wind";
                case 6: return "config.brivozo.cave";
                default: break;
            }
        } else if (page == PAGE_WEATHER) {
            switch (row) {
                case 0: return "config.brivozo.rain";
                case 1: return "config.brivozo.thunder";
                case 2: return "config.brivozo.desertStorm";
                default: break;
            }
        } else if (page == PAGE_WORLD) {
            switch (row) {
                case 0: return "config.brivozo.ocean";
                case 1: return "config.brivozo.village";
                case 2: return "config.brivozo.villageScanRadius";
                case 3: return "config.brivozo.minVillagers";
                default: break;
            }
        }
        throw new IllegalStateException("Unknown BrivoZo setting label: " + page + '/' + row);
    }

    private void renderSettingValue(MatrixStack matrixStack, int row, int y) {
        // General toggle rows 0, 3 and 4 draw no value. World rows 2 and 3 print integers. Every
        // other row that reaches the last branch is a channel, whose volume comes from
        // channelVolume.
        if (page == PAGE_GENERAL) {
            if (row == 1) {
                drawNumericValue(matrixStack, format(BrivoZoConfig.masterVolume), y);
            } else if (row == 2) {
                drawNumericValue(matrixStack, format(BrivoZoConfig.indoorMultiplier), y);
            }
        } else if (page == PAGE_WORLD && row >= 2) {
            int value = row == 2 ? BrivoZoConfig.villageScanRadius : BrivoZoConfig.minVillagers;
            drawNumericValue(matrixStack, Integer.toString(value), y);
        } else {
            drawNumericValue(matrixStack, format(channelVolume(row)), y);
        }
    }

    private void drawSettingLabel(MatrixStack matrixStack, String labelKey, int y) {
        // At 320 wide the label may use 128 - 20 - 12 = 96 pixels; at widths of 224 or less this
        // limit is zero or below, and no label is drawn at all.
        int maxLabelWidth = controlLeft() - SIDE_MARGIN - 12;
        if (maxLabelWidth <= 0) {
            return;
        }

        String label = new TranslationTextComponent(labelKey).getString();
        // Too wide labels lose characters until they fit together with an ellipsis.
        boolean truncated = this.field_230712_o_.func_78256_a(label) > maxLabelWidth;
        // The ellipsis is counted in the width test, so the loop stops at the longest prefix that
        // fits together with it; an empty label also ends the loop, even when "..." alone is too
        // wide.
        while (truncated && !label.isEmpty() && this.field_230712_o_.func_78256_a(label + "...") > maxLabelWidth) {
            label = label.substring(0, label.length() - 1);
        }
        if (truncated) {
            label += "...";
        }

        // Labels are left-aligned at SIDE_MARGIN, while values are drawn centred.
        func_238476_c_(matrixStack, this.field_230712_o_, label, SIDE_MARGIN, y, 0xFFFFFF);
    }

    private void drawNumericValue(MatrixStack matrixStack, String value, int y) {
        // The value centre is controlLeft + 64 + 4 + 24 + 4 + 24; at 320 wide that is 248, midway
        // between the minus button ending at 220 and the plus button starting at 276.
        int valueX = controlLeft() + TOGGLE_BUTTON_WIDTH + CONTROL_GAP
                + STEP_BUTTON_WIDTH + CONTROL_GAP;
        func_238471_a_(matrixStack, this.field_230712_o_, value, valueX + VALUE_WIDTH / 2, y, 0xFFFFFF);
    }

    private int controlLeft() {
        // Right-aligns the 172-pixel cluster 20 pixels from the right edge, but never further left
        // than SIDE_MARGIN; at 320 wide this gives 128.
        return Math.max(SIDE_MARGIN, this.field_230708_k_ - SIDE_MARGIN - CONTROL_CLUSTER_WIDTH);
    }

    /**
     * Mirrors the volume fields that addChannelRow uses for the same page and row; rows that are
     * not channels throw.
     */
    private float channelVolume(int row) {
        if (page == PAGE_ENVIRONMENT) {
            switch (row) {
                case 0: return BrivoZoConfig.birdsDayVolume;
                case 1: return BrivoZoConfig.birdsNightVolume;
                case 2: return BrivoZoConfig.savannaDayVolume;
                case 3: return BrivoZoConfig.savannaNightVolume;
                case 4: return BrivoZoConfig.junglesDayVolume;
                case 5: return BrivoZoConfig.windVolume;
                case 6: return BrivoZoConfig.caveVolume;
                default: break;
            }
        } else if (page == PAGE_WEATHER) {
            switch (row) {
                case 0: return BrivoZoConfig.rainVolume;
                case 1: return BrivoZoConfig.thunderVolume;
                case 2: return BrivoZoConfig.desertStormVolume;
                default: break;
            }
        } else if (page == PAGE_WORLD) {
            if (row == 0) {
                return BrivoZoConfig.oceanVolume;
            }
            if (row == 1) {
                return BrivoZoConfig.villageVolume;
            }
        }
        throw new IllegalStateException("Unknown BrivoZo channel volume: " + page + '/' + row);
    }

    private ITextComponent stateLabel(boolean enabled) {
        return new TranslationTextComponent(enabled ? "config.brivozo.enabled" : "config.brivozo.disabled");
    }

    private static float adjust(float current, float delta, float min, float max) {
        // The value is bounded first and then rounded to hundredths, so repeated float steps do
        // not build up error in the stored value: 1.45 plus 0.1 is capped at 1.5, and 0.7 plus 0.1
        // is stored as 0.8 rather than a value just beside it.
        float adjusted = Math.max(min, Math.min(max, current + delta));
        return Math.round(adjusted * 100.0F) / 100.0F;
    }

    private static String format(float value) {
        // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    @Override
    public void func_231175_as__() {
        // Writes the in-memory settings through BrivoZoConfig.save() before handing the parent
        // screen back, so edits made on all pages are saved together, and this screen saves
        // nowhere else.
        BrivoZoConfig.save();
        Minecraft.func_71410_x().func_147108_a(parent);
    }
}
