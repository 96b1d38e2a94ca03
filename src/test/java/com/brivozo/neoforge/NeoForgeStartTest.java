/*
 * Runs the NeoForge mod constructor in a fresh game folder with debug on. It then checks the
 * config file, the sounds, twelve disabled rules, a forest session that enables birds_day, the
 * loader column of the event log, and the config screen the mod list receives.
 */
package com.brivozo.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.TestWorld;
import com.brivozo.core.api.AmbiAPI;
import com.brivozo.example.Example;
import com.brivozo.init.ModSounds;

import dev.architectury.platform.Platform;

import java.nio.file.Files;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.world.level.biome.Biomes;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class NeoForgeStartTest {
    static {
        // Set before the test runs so that the events CSV read below gets written.
        System.setProperty("brivozo.debug", "true");
    }

    @Test
    void modConstructorStartsTheModAndGivesTheModListAConfigScreen() throws Exception {
        TestWorld.freshGameFolder();
        ModContainer container = Example.startNeoForge();

        assertTrue(Files.exists(Platform.getConfigFolder().resolve("brivozo.json")));
        assertTrue(ModSounds.VILLAGE.isPresent());
        assertEquals(12, AmbiAPI.rules("brivozo").size());
        assertTrue(AmbiAPI.rules("brivozo").stream().noneMatch(AmbiAPI.Rule::enabled));

        Example.overworld(Biomes.FOREST, 6000L, "clear");
        Example.tick(120);
        assertTrue(TestWorld.rule("birds_day").enabled());
        // Index 1 is the first data row after the header, and its loader column reads neoforge.
        assertTrue(Files.readAllLines(Platform.getGameFolder().resolve("logs/brivozo-events.csv")).get(1).contains(",\"neoforge\","));

        // The screen is built with a null parent and must carry four categories.
        ClothConfigScreen screen = (ClothConfigScreen) container.getCustomExtension(IConfigScreenFactory.class)
                .orElseThrow().createScreen(container, null);
        assertEquals(4, screen.getCategories().size());
    }
}
