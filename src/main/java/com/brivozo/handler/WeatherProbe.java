/*
 * Classifies the weather the player should hear as clear, rain, thunder or desert storm. probe
 * gathers facts from the level and passes them to choose, which applies a fixed priority. Those
 * facts are: overworld only, the world rain flags, snow at the feet, at the eyes or across most
 * loaded sample positions from ClientTickHandler.biomeSamples, and an arid or savanna biome at the
 * feet. The package-visible helpers work on plain strings and counts rather than a level.
 */
package com.brivozo.handler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class WeatherProbe {
    private WeatherProbe() {}

    public enum WeatherKind { CLEAR, RAIN, THUNDER, DESERT_STORM }

    /**
     * Order matters here: a dry world is CLEAR even when thundering is true, and snowy or arid
     * overrides thunder, so snowy=true with thundering=true gives DESERT_STORM.
     */
    public static WeatherKind choose(boolean worldWet, boolean thundering, boolean snowy, boolean aridOrSavanna) {
        if (!worldWet) return WeatherKind.CLEAR;
        if (snowy || aridOrSavanna) return WeatherKind.DESERT_STORM;
        return thundering ? WeatherKind.THUNDER : WeatherKind.RAIN;
    }

    public static WeatherKind probe(Level level, Player player) {
        // Any dimension other than the overworld counts as clear, whatever its rain flags say.
        if (!level.dimension().equals(Level.OVERWORLD)) return WeatherKind.CLEAR;
        boolean worldWet = level.isRaining() || level.isThundering();
        if (!worldWet) return WeatherKind.CLEAR;
        BlockPos feet = player.blockPosition();
        // Precipitation is checked at both the feet block and the eye block, and snow at either
        // one marks the player as snowy.
        BlockPos eyes = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        boolean playerSnowy = isSnowyPosition(level, feet) || isSnowyPosition(level, eyes);
        // Snow at most loaded sample positions also counts as snowy, even when the player's own
        // blocks report rain.
        boolean snowySamplesMajority = hasSnowySampleMajority(level, feet);
        boolean aridOrSavanna = isAridOrSavanna(level.getBiome(feet));
        return choose(worldWet, level.isThundering(), playerSnowy || snowySamplesMajority, aridOrSavanna);
    }

    /**
     * True only when the world is wet and the biome's precipitation at this exact position is
     * rain, not snow or none.
     */
    static boolean isActualRain(Level level, BlockPos pos) {
        return (level.isRaining() || level.isThundering())
                && level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.RAIN;
    }

    /**
     * Jungle paths are excluded first, so a path containing both "jungle" and "snow" is not
     * treated as snowy.
     */
    static boolean isSnowyBiomePath(String path) {
        return path != null && !path.contains("jungle") && (path.contains("snow") || path.contains("frozen")
                || path.contains("ice_spikes") || path.contains("grove") || path.contains("frost")
                || path.contains("tundra") || path.contains("jagged_peaks"));
    }

    static boolean hasSnowySampleMajority(int snowySamples, int validSamples) {
        // Ties count as a majority, so 2 snowy of 4 valid gives 4>=4 and returns true; with zero
        // valid samples the result is false.
        return validSamples > 0 && snowySamples * 2 >= validSamples;
    }

    static boolean isAridOrSavannaPath(String path) {
        return path != null && (path.contains("desert") || path.contains("badlands") || path.contains("savanna"));
    }

    private static boolean isSnowyPosition(Level level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        return biome.value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.SNOW;
    }

    private static boolean hasSnowySampleMajority(Level level, BlockPos origin) {
        int snowySamples = 0;
        int validSamples = 0;
        for (BlockPos sample : ClientTickHandler.biomeSamples(origin)) {
            // Positions in unloaded chunks are skipped and not counted as valid, so they cannot
            // dilute the majority.
            if (level.hasChunkAt(sample)) {
                if (level.getBiome(sample).value().getPrecipitationAt(sample, level.getSeaLevel()) == Biome.Precipitation.SNOW) {
                    snowySamples++;
                }
                validSamples++;
            }
        }
        return hasSnowySampleMajority(snowySamples, validSamples);
    }

    private static boolean isAridOrSavanna(Holder<Biome> biome) {
        // When the holder has no key, only the badlands and savanna tags can produce a match.
        String path = biome.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
        return biome.is(BiomeTags.IS_BADLANDS) || biome.is(BiomeTags.IS_SAVANNA)
                || isAridOrSavannaPath(path);
    }
}
