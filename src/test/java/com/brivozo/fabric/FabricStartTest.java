/*
 * Starts the Fabric entrypoint in a fresh game folder and checks its first effects: a brivozo.json
 * holding villageScanRadius 48, eleven sound ids under brivozo, and twelve brivozo rules that all
 * start disabled. A forest session then shows the tick hook enabling a rule.
 */
package com.brivozo.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.TestWorld;
import com.brivozo.core.api.AmbiAPI;
import com.brivozo.example.Example;
import com.brivozo.init.ModSounds;

import dev.architectury.platform.Platform;
import dev.architectury.registry.registries.RegistrySupplier;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class FabricStartTest {
    @Test
    void fabricEntrypointLoadsConfigRegistersSoundsAndRulesAndHooksTheTick() throws Exception {
        TestWorld.freshGameFolder();
        Example.startFabric();

        assertTrue(Files.readString(Platform.getConfigFolder().resolve("brivozo.json")).contains("\"villageScanRadius\": 48"));
        List<String> sounds = new ArrayList<>();
        for (RegistrySupplier<SoundEvent> sound : ModSounds.SOUNDS) {
            sounds.add(sound.get().location().toString());
        }
        assertEquals(11, sounds.size());
        assertTrue(sounds.stream().allMatch(id -> id.startsWith("brivozo:")));
        List<AmbiAPI.Rule> rules = AmbiAPI.rules("brivozo");
        assertEquals(12, rules.size());
        assertTrue(rules.stream().anyMatch(rule -> rule.id().equals("brivozo:music_suppression")));
        // Before any world loads, each rule is off. Each rule that names a sound sits at volume 0,
        // and rules with no sound skip the volume check.
        for (AmbiAPI.Rule rule : rules) {
            assertFalse(rule.enabled(), rule.id());
            if (rule.sound() != null) {
                assertEquals(0.0f, rule.volume(), rule.id());
            }
        }

        Example.overworld(Biomes.FOREST, 6000L, "clear");
        // 120 ticks is past the 101 ticks that forest birds need before they play.
        Example.tick(120);
        assertTrue(TestWorld.rule("birds_day").enabled());
    }
}
