/*
 * Builds a scrollable options screen in which each BrivoZoConfig setting is one row: boolean
 * settings become on/off buttons and float settings become sliders over 0 to 1. Each row holds a
 * small getter/setter object that reads and writes the config instance taken from
 * BrivoZoConfig.get(). Toggles change on click, and sliders write through SliderSync while they
 * move. Rows sit at a fixed pitch below a title, and the mouse wheel scrolls them one row at a
 * time, hiding any row outside the band above the footer. Reset restores the defaults and rebuilds
 * the screen, while Done and the closing hook save the config.
 */
package com.brivozo.client.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.resources.I18n;
import net.minecraftforge.fml.client.config.GuiButtonExt;
import net.minecraftforge.fml.client.config.GuiSlider;

import org.lwjgl.input.Mouse;

/** Options screen for all BrivoZo controls. */
public class BrivoZoConfigGui extends GuiScreen
{
    /**
     * Footer ids stay below FIRST_ROW_ID, so they never collide with row ids, which run from 100 +
     * row index.
     */
    private static final int ID_DONE = 1;
    private static final int ID_RESET = 2;
    private static final int FIRST_ROW_ID = 100;
    /**
     * A 20-pixel widget plus a 2-pixel gap.
     */
    private static final int ROW_HEIGHT = 22;
    /**
     * LIST_TOP is the y of the first row at zero scroll, leaving room for the title drawn at y 12.
     */
    private static final int LIST_TOP = 34;
    /**
     * Height kept free at the bottom for the Reset and Done buttons.
     */
    private static final int FOOTER_HEIGHT = 32;

    private final GuiScreen parent;
    private final List<Row> rows = new ArrayList<Row>();
    /**
     * Scroll offset in pixels, kept within 0..maxScroll by layoutRows and the wheel handler.
     */
    private int scroll;
    private int maxScroll;

    public BrivoZoConfigGui(GuiScreen parent)
    {
        this.parent = parent;
    }

    /**
     * Rebuilds every widget from scratch. Both lists are cleared first because Reset calls this
     * again, and without the clears rows and buttons would be duplicated. The anonymous refs
     * capture the config instance returned at build time, and the order of the add calls fixes
     * each row's display position and id.
     */
    @Override
    public void func_73866_w_()
    {
        super.func_73866_w_();
        field_146292_n.clear();
        rows.clear();
        final BrivoZoConfig config = BrivoZoConfig.get();

        addToggle("gui.brivozo.master", new BoolRef()
        {
            @Override public boolean get() { return config.masterEnabled; }
            @Override public void set(boolean value) { config.masterEnabled = value; }
        });
        addSlider("gui.brivozo.master_volume", new FloatRef()
        {
            @Override public float get() { return config.masterVolume; }
            @Override public void set(float value) { config.masterVolume = value; }
        });
        addToggle("gui.brivozo.cave_music", new BoolRef()
        {
            @Override public boolean get() { return config.suppressCaveMusic; }
            @Override public void set(boolean value) { config.suppressCaveMusic = value; }
        });
        addToggle("gui.brivozo.indoor", new BoolRef()
        {
            @Override public boolean get() { return config.indoorAttenuation; }
            @Override public void set(boolean value) { config.indoorAttenuation = value; }
        });
        addSlider("gui.brivozo.indoor_mul", new FloatRef()
        {
            @Override public float get() { return config.indoorMultiplier; }
            @Override public void set(float value) { config.indoorMultiplier = value; }
        });
        addToggle("gui.brivozo.day", new BoolRef()
        {
            @Override public boolean get() { return config.dayEnabled; }
            @Override public void set(boolean value) { config.dayEnabled = value; }
        });
        addSlider("gui.brivozo.day_vol", new FloatRef()
        {
            @Override public float get() { return config.dayVolume; }
            @Override public void set(float value) { config.dayVolume = value; }
        });
        addToggle("gui.brivozo.night", new BoolRef()
        {
            @Override public boolean get() { return config.nightEnabled; }
            @Override public void set(boolean value) { config.nightEnabled = value; }
        });
        addSlider("gui.brivozo.night_vol", new FloatRef()
        {
            @Override public float get() { return config.nightVolume; }
            @Override public void set(float value) { config.nightVolume = value; }
        });
        addToggle("gui.brivozo.jungle", new BoolRef()
        {
            @Override public boolean get() { return config.jungleDayEnabled; }
            @Override public void set(boolean value) { config.jungleDayEnabled = value; }
        });
        addSlider("gui.brivozo.jungle_vol", new FloatRef()
        {
            @Override public float get() { return config.jungleDayVolume; }
            @Override public void set(float value) { config.jungleDayVolume = value; }
        });
        addToggle("gui.brivozo.rain", new BoolRef()
        {
            @Override public boolean get() { return config.rainEnabled; }
            @Override public void set(boolean value) { config.rainEnabled = value; }
        });
        addSlider("gui.brivozo.rain_vol", new FloatRef()
        {
            @Override public float get() { return config.rainVolume; }
            @Override public void set(float value) { config.rainVolume = value; }
        });
        addToggle("gui.brivozo.thunder", new BoolRef()
        {
            @Override public boolean get() { return config.thunderEnabled; }
            @Override public void set(boolean value) { config.thunderEnabled = value; }
        });
        addSlider("gui.brivozo.thunder_vol", new FloatRef()
        {
            @Override public float get() { return config.thunderVolume; }
            @Override public void set(float value) { config.thunderVolume = value; }
        });
        addToggle("gui.brivozo.desert", new BoolRef()
        {
            @Override public boolean get() { return config.desertStormEnabled; }
            @Override public void set(boolean value) { config.desertStormEnabled = value; }
        });
        addSlider("gui.brivozo.desert_vol", new FloatRef()
        {
            @Override public float get() { return config.desertStormVolume; }
            @Override public void set(float value) { config.desertStormVolume = value; }
        });
        addToggle("gui.brivozo.wind", new BoolRef()
        {
            @Override public boolean get() { return config.windEnabled; }
            @Override public void set(boolean value) { config.windEnabled = value; }
        });
        addSlider("gui.brivozo.wind_vol", new FloatRef()
        {
            @Override public float get() { return config.windVolume; }
            @Override public void set(float value) { config.windVolume = value; }
        });
        addToggle("gui.brivozo.ocean", new BoolRef()
        {
            @Override public boolean get() { return config.oceanEnabled; }
            @Override public void set(boolean value) { config.oceanEnabled = value; }
        });
        addSlider("gui.brivozo.ocean_vol", new FloatRef()
        {
            @Override public float get() { return config.oceanVolume; }
            @Override public void set(float value) { config.oceanVolume = value; }
        });
        addToggle("gui.brivozo.cave", new BoolRef()
        {
            @Override public boolean get() { return config.caveEnabled; }
            @Override public void set(boolean value) { config.caveEnabled = value; }
        });
        addSlider("gui.brivozo.cave_vol", new FloatRef()
        {
            @Override public float get() { return config.caveVolume; }
            @Override public void set(float value) { config.caveVolume = value; }
        });
        addToggle("gui.brivozo.village", new BoolRef()
        {
            @Override public boolean get() { return config.villageEnabled; }
            @Override public void set(boolean value) { config.villageEnabled = value; }
        });
        addSlider("gui.brivozo.village_vol", new FloatRef()
        {
            @Override public float get() { return config.villageVolume; }
            @Override public void set(float value) { config.villageVolume = value; }
        });
        // These two settings only get toggles, with no volume slider after them.
        addToggle("gui.brivozo.aw", new BoolRef()
        {
            @Override public boolean get() { return config.villageAncientWarfare; }
            @Override public void set(boolean value) { config.villageAncientWarfare = value; }
        });
        addToggle("gui.brivozo.mca", new BoolRef()
        {
            @Override public boolean get() { return config.villageComesAlive; }
            @Override public void set(boolean value) { config.villageComesAlive = value; }
        });

        // Rows are laid out first, then the footer buttons are added. With a height of 240,
        // footerY = 240 - 32 + 6 = 214. The two 150-wide buttons at width/2 - 155 and width/2 + 5
        // span the same 310 pixels as the rows.
        layoutRows();
        int footerY = field_146295_m - FOOTER_HEIGHT + 6;
        field_146292_n.add(new GuiButtonExt(ID_RESET, field_146294_l / 2 - 155, footerY, 150, 20,
                I18n.func_135052_a("gui.brivozo.reset")));
        field_146292_n.add(new GuiButtonExt(ID_DONE, field_146294_l / 2 + 5, footerY, 150, 20,
                I18n.func_135052_a("gui.done")));
    }

    /**
     * layoutRows picks the widget type from whether boolRef is null, so a row must carry exactly
     * one non-null ref.
     */
    private void addToggle(String translationKey, BoolRef ref)
    {
        rows.add(new Row(translationKey, ref, null));
    }

    private void addSlider(String translationKey, FloatRef ref)
    {
        rows.add(new Row(translationKey, null, ref));
    }

    /**
     * Computes the scroll limit and creates one widget per row. With 27 rows (594 px) and a height
     * of 240, viewport = 240 - 34 - 32 = 174 and maxScroll = 594 - 174 = 420.
     */
    private void layoutRows()
    {
        int viewport = Math.max(0, field_146295_m - LIST_TOP - FOOTER_HEIGHT);
        maxScroll = Math.max(0, rows.size() * ROW_HEIGHT - viewport);
        // scroll is not reset by a rebuild, so after a resize it may exceed the new limit and is
        // clamped here.
        scroll = Math.min(scroll, maxScroll);
        int x = field_146294_l / 2 - 155;
        for (int i = 0; i < rows.size(); i++)
        {
            Row row = rows.get(i);
            int y = LIST_TOP + i * ROW_HEIGHT - scroll;
            int id = FIRST_ROW_ID + i;
            if (row.boolRef != null)
            {
                row.widget = new GuiButtonExt(id, x, y, 310, 20, toggleText(row));
            }
            else
            {
                // The slider's range is fixed at 0..1 and it starts from the stored value;
                // SliderSync receives its changes.
                GuiSlider slider = new GuiSlider(id, x, y, 310, 20,
                        I18n.func_135052_a(row.translationKey) + ": ", "",
                        0.0D, 1.0D, row.floatRef.get(), true, true, new SliderSync(row));
                // precision is set after construction, so updateSlider is called to refresh the
                // label with two decimals.
                slider.precision = 2;
                slider.updateSlider();
                row.widget = slider;
            }
            field_146292_n.add(row.widget);
        }
        // Rows were placed at their raw positions, so those outside the visible band must be
        // hidden now.
        updateWidgetVisibility();
    }

    /**
     * The label is built from the row's translated name plus the translated on or off state, read
     * from the ref on each call.
     */
    private String toggleText(Row row)
    {
        String state = row.boolRef.get() ? I18n.func_135052_a("options.on") :
                I18n.func_135052_a("options.off");
        return I18n.func_135052_a(row.translationKey) + ": " + state;
    }

    /**
     * Recomputes each row's y from the current scroll and shows a row only if it fits wholly
     * between LIST_TOP and the footer; partly clipped rows are hidden. With height 240 and scroll
     * 0, bottom is 208, and row i sits at 34 + 22i, so rows 0 to 7 are shown (row 7 ends at
     * exactly 208).
     */
    private void updateWidgetVisibility()
    {
        int bottom = field_146295_m - FOOTER_HEIGHT;
        for (int i = 0; i < rows.size(); i++)
        {
            GuiButton button = rows.get(i).widget;
            button.field_146129_i = LIST_TOP + i * ROW_HEIGHT - scroll;
            button.field_146125_m = button.field_146129_i >= LIST_TOP
                    && button.field_146129_i + button.field_146121_g <= bottom;
            // The second flag copies the visibility result, so hidden rows also stop taking
            // clicks.
            button.field_146124_l = button.field_146125_m;
        }
    }

    /**
     * Each wheel event moves exactly one row whatever its magnitude, because only the sign is
     * used. A positive value scrolls up; from scroll 0 it gives -22, which is clamped back to 0.
     */
    @Override
    public void func_146274_d() throws IOException
    {
        super.func_146274_d();
        int wheel = Mouse.getEventDWheel();
        if (wheel != 0)
        {
            scroll -= Integer.signum(wheel) * ROW_HEIGHT;
            scroll = Math.max(0, Math.min(maxScroll, scroll));
            updateWidgetVisibility();
        }
    }

    /**
     * Done saves and returns to the parent screen. Reset restores the defaults, zeroes the scroll
     * and rebuilds so every widget shows the new values. Any other button is matched by identity
     * against the toggle rows; sliders never match because their boolRef is null.
     */
    @Override
    protected void func_146284_a(GuiButton button) throws IOException
    {
        if (button.field_146127_k == ID_DONE)
        {
            BrivoZoConfig.save();
            field_146297_k.func_147108_a(parent);
            return;
        }
        if (button.field_146127_k == ID_RESET)
        {
            BrivoZoConfig.resetToDefaults();
            scroll = 0;
            func_73866_w_();
            return;
        }
        for (int i = 0; i < rows.size(); i++)
        {
            Row row = rows.get(i);
            if (row.widget == button && row.boolRef != null)
            {
                row.boolRef.set(!row.boolRef.get());
                // Only this button's label is updated in place; a full rebuild is not needed for a
                // toggle.
                button.field_146126_j = toggleText(row);
                return;
            }
        }
    }

    /**
     * Background and title are drawn before super, which draws the widgets on top.
     */
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks)
    {
        func_146276_q_();
        func_73732_a(field_146289_q, I18n.func_135052_a("gui.brivozo.title"),
                field_146294_l / 2, 12, 0xE4E4DC);
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    /**
     * Saves whenever this hook runs, separately from the save done by the Done button.
     */
    @Override
    public void func_146281_b()
    {
        BrivoZoConfig.save();
    }

    /**
     * Pairs a translation key with exactly one value ref. widget is assigned by layoutRows and
     * replaced on every rebuild.
     */
    private static final class Row
    {
        final String translationKey;
        final BoolRef boolRef;
        final FloatRef floatRef;
        GuiButton widget;

        Row(String translationKey, BoolRef boolRef, FloatRef floatRef)
        {
            this.translationKey = translationKey;
            this.boolRef = boolRef;
            this.floatRef = floatRef;
        }
    }

    /**
     * Getter/setter pair that lets a row read and write one boolean field of the config without
     * knowing which field it is.
     */
    private interface BoolRef
    {
        boolean get();
        void set(boolean value);
    }

    /**
     * The float counterpart of BoolRef, used by the slider rows.
     */
    private interface FloatRef
    {
        float get();
        void set(float value);
    }

    /**
     * Keeps a slider row and its config field in step while the slider is dragged.
     */
    private static final class SliderSync implements GuiSlider.ISlider
    {
        private final Row row;

        SliderSync(Row row)
        {
            this.row = row;
        }

        @Override
        public void onChangeSliderValue(GuiSlider slider)
        {
            // The value is clamped with BrivoZoConfig.clamp01 before it reaches the config.
            float value = BrivoZoConfig.clamp01((float) slider.getValue());
            row.floatRef.set(value);
            slider.dispString = I18n.func_135052_a(row.translationKey) + ": ";
            // Locale.ROOT keeps the decimal separator a dot whatever the user's locale, so 0.5 is
            // shown as "0.50".
            slider.suffix = String.format(Locale.ROOT, "%.2f", Float.valueOf(value));
            slider.field_146126_j = slider.dispString + slider.suffix;
        }
    }
}
