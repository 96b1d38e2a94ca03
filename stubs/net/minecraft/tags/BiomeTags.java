// Stand-in for Minecraft's biome tags that the mod reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;

/**
 * Declares only eight of the game's biome tags, all in the minecraft namespace.
 */
public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = TagKey.vanilla(Registries.BIOME, "is_ocean");
    public static final TagKey<Biome> IS_BEACH = TagKey.vanilla(Registries.BIOME, "is_beach");
    public static final TagKey<Biome> IS_RIVER = TagKey.vanilla(Registries.BIOME, "is_river");
    public static final TagKey<Biome> IS_JUNGLE = TagKey.vanilla(Registries.BIOME, "is_jungle");
    public static final TagKey<Biome> IS_SAVANNA = TagKey.vanilla(Registries.BIOME, "is_savanna");
    public static final TagKey<Biome> IS_FOREST = TagKey.vanilla(Registries.BIOME, "is_forest");
    public static final TagKey<Biome> IS_TAIGA = TagKey.vanilla(Registries.BIOME, "is_taiga");
    public static final TagKey<Biome> IS_BADLANDS = TagKey.vanilla(Registries.BIOME, "is_badlands");

    private BiomeTags() {
    }
}
