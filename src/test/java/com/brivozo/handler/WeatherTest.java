/*
 * Runs rain and thunder sessions in several biomes to check the storm volumes and the ducking of
 * the environment layer. It then calls WeatherProbe's static helpers directly to pin their choice
 * order and the snowy-majority tie rule.
 */
package com.brivozo.handler;

import static com.brivozo.TestWorld.volume;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivozo.FabricGame;
import com.brivozo.TestWorld;
import com.brivozo.example.Example;
import com.brivozo.handler.WeatherProbe.WeatherKind;

import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class WeatherTest extends FabricGame {
    private static final float DELTA = 1e-4f;

    @Test
    void rainAndThunderPlayTheStormAndDuckTheEnvironmentLayer() {
        Example.overworld(Biomes.FOREST, 6000L, "rain");
        Example.tick(250);
        assertEquals(0.48f, volume("rain_storm"), DELTA);
        // The environment layer is ducked to 0.38 of its 0.8, about 0.304.
        assertEquals(0.8f * 0.38f, volume("birds_day"), DELTA);
        assertEquals(0.0f, volume("desert_storm"));

        Example.overworld(Biomes.FOREST, 6000L, "thunder");
        Example.tick(250);
        assertEquals(0.66f, volume("rain_storm"), DELTA);
    }

    @Test
    void snowyAridAndSavannaBiomesGetTheDesertStorm() {
        Example.overworld(Biomes.DESERT, 6000L, "thunder");
        Example.tick(250);
        assertEquals(0.6f, volume("desert_storm"), DELTA);
        assertEquals(0.0f, volume("rain_storm"));
        // Wind is ducked by the same 0.38 factor: 0.35 × 0.38 = 0.133.
        assertEquals(0.35f * 0.38f, volume("wind"), DELTA);

        Example.overworld(Biomes.SNOWY_PLAINS, 6000L, "rain");
        Example.tick(250);
        assertEquals(0.6f, volume("desert_storm"), DELTA);
    }

    @Test
    void chooseLetsSnowAndAridWinOverThunder() {
        // A false first flag gives CLEAR whatever the rest hold. With the first flag true, a true
        // third or fourth flag gives DESERT_STORM even when the second is true; otherwise the
        // second flag picks THUNDER over RAIN.
        assertEquals(WeatherKind.CLEAR, WeatherProbe.choose(false, true, true, true));
        assertEquals(WeatherKind.DESERT_STORM, WeatherProbe.choose(true, true, true, false));
        assertEquals(WeatherKind.DESERT_STORM, WeatherProbe.choose(true, true, false, true));
        assertEquals(WeatherKind.THUNDER, WeatherProbe.choose(true, true, false, false));
        assertEquals(WeatherKind.RAIN, WeatherProbe.choose(true, false, false, false));
    }

    @Test
    void aTieOfSnowySamplesCountsAsSnowy() {
        assertTrue(WeatherProbe.hasSnowySampleMajority(2, 4));
        assertFalse(WeatherProbe.hasSnowySampleMajority(1, 4));
        // Zero samples out of zero does not count as a tie.
        assertFalse(WeatherProbe.hasSnowySampleMajority(0, 0));
    }
}
