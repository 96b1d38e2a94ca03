/*
 * Sorts the weather at a position into one of five kinds, checked in a fixed order. Unless one of
 * the two level conditions holds, the result is CLEAR. Arid biomes come next, then the biome's
 * precipitation at the position, with a name-based snow fallback for biomes that report none.
 * isArid and looksSnowy match biome tags and substrings of the biome key's path, using an empty
 * path when the holder has no key.
 */
package com.brivozo.client.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class WeatherProbe {

    public enum WeatherKind { CLEAR, RAIN, THUNDER, DESERT_STORM, SNOW }

    private WeatherProbe() {}

    public static WeatherKind probe(Level level, BlockPos pos, Holder<Biome> biome) {
        if (!level.m_46471_() && !level.m_46470_()) return WeatherKind.CLEAR;
        // This check runs before precipitation is read, so an arid biome yields DESERT_STORM even
        // where its precipitation would be SNOW.
        if (isArid(biome)) return WeatherKind.DESERT_STORM;
        Biome.Precipitation precipitation = biome.m_203334_().m_264600_(pos);
        if (precipitation == Biome.Precipitation.SNOW || (precipitation == Biome.Precipitation.NONE && looksSnowy(biome))) {
            return WeatherKind.SNOW;
        }
        if (precipitation == Biome.Precipitation.NONE) return WeatherKind.CLEAR;
        return level.m_46470_() ? WeatherKind.THUNDER : WeatherKind.RAIN;
    }

    public static boolean isArid(Holder<Biome> biome) {
        if (biome.m_203656_(BiomeTags.f_215816_) || biome.m_203656_(BiomeTags.f_207607_)) return true;
        String path = biome.m_203543_()
                .map(key -> key.m_135782_().m_135815_())
                .orElse("");
        return path.contains("desert")
                || path.contains("badlands")
                || path.contains("eroded_badlands")
                || path.contains("wooded_badlands");
    }

    private static boolean looksSnowy(Holder<Biome> biome) {
        String path = biome.m_203543_()
                .map(key -> key.m_135782_().m_135815_())
                .orElse("");
        return path.contains("snow")
                || path.contains("frozen")
                || path.contains("ice")
                || path.contains("frost")
                || path.contains("tundra")
                || (path.contains("grove") && !path.contains("jungle"))
                || path.contains("jagged_peaks");
    }
}
