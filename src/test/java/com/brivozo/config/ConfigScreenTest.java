/*
 * Starts Fabric and builds the config screen both as Mod Menu does and through AmbiCore. It checks
 * the title, the four categories and the 31 entries, that values are seeded from BrivoZoConfig,
 * and that saving clamps them into the static config and writes brivozo.json.
 */
package com.brivozo.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.TestWorld;
import com.brivozo.core.api.AmbiAPI;
import com.brivozo.example.Example;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    @SuppressWarnings("unchecked")
    private static <T> AbstractConfigListEntry<T> entry(Map<String, AbstractConfigListEntry<?>> entries, String name) {
        return (AbstractConfigListEntry<T>) entries.get(name);
    }

    @Test
    void theScreenFromModMenuAndAmbiCoreIsSeededFromTheConfigAndSaves() throws Exception {
        TestWorld.freshGameFolder();
        Example.startFabric();
        BrivoZoConfig.masterVolume = 1.5f;

        ClothConfigScreen screen = (ClothConfigScreen) Example.modMenuScreen();
        assertEquals("BrivoZo", screen.getTitle().getString());
        assertEquals(List.of("General", "Environment", "Weather", "World"),
                screen.getCategories().stream().map(category -> category.getCategoryKey().getString()).toList());
        assertEquals(4, ((ClothConfigScreen) AmbiAPI.openConfigScreen("brivozo", null)).getCategories().size());

        // Entries are keyed by display name, and Collectors.toMap throws on a duplicate key, so
        // the names must be unique across categories.
        Map<String, AbstractConfigListEntry<?>> entries = screen.getCategories().stream()
                .map(ConfigCategory::getEntries).flatMap(List::stream)
                .collect(Collectors.toMap(entry -> entry.getFieldName().getString(), Function.identity()));
        assertEquals(31, entries.size());
        // Every name is translated; none is still a raw config.brivozo. key.
        assertTrue(entries.keySet().stream().noneMatch(name -> name.startsWith("config.brivozo.")), entries.keySet().toString());
        // A master volume of 1.5 shows as the integer 150 with the text 1.50.
        assertEquals(150, entry(entries, "Master volume").getValue());
        assertEquals("1.50", entry(entries, "Master volume").getText().getString());

        entry(entries, "Ambient sounds").setValue(false);
        entry(entries, "Village scan radius").setValue(500);
        entry(entries, "Rain volume").setValue(96);
        // Saving maps Ambient sounds to masterEnabled, clamps the radius of 500 to 128 and turns
        // 96 into 0.96. The untouched master volume stays at 1.5, and the file is written.
        screen.saveAll();

        assertFalse(BrivoZoConfig.masterEnabled);
        assertEquals(128, BrivoZoConfig.villageScanRadius);
        assertEquals(0.96f, BrivoZoConfig.rainVolume);
        assertEquals(1.5f, BrivoZoConfig.masterVolume);
        String saved = Files.readString(Platform.getConfigFolder().resolve("brivozo.json"));
        assertTrue(saved.contains("\"masterEnabled\": false"), saved);
        assertTrue(saved.contains("\"villageScanRadius\": 128"), saved);
    }
}
