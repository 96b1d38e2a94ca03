// Stand-in for Minecraft's biome keys, with the holders of the stand-in world: each biome's
// temperature, precipitation and vanilla tags.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;

/**
 * Holders carry only the tags listed here, while Minecraft's lists are longer. For example,
 * nether_wastes is in #is_nether, and meadow and the peaks are in #is_mountain.
 */
public final class Biomes {
    private static final Map<ResourceKey<Biome>, Holder<Biome>> HOLDERS = new HashMap<>();

    public static final ResourceKey<Biome> PLAINS = biome("plains", 0.8f, true);
    public static final ResourceKey<Biome> SUNFLOWER_PLAINS = biome("sunflower_plains", 0.8f, true);
    public static final ResourceKey<Biome> MEADOW = biome("meadow", 0.5f, true);
    public static final ResourceKey<Biome> CHERRY_GROVE = biome("cherry_grove", 0.5f, true);
    public static final ResourceKey<Biome> SWAMP = biome("swamp", 0.8f, true);
    public static final ResourceKey<Biome> MANGROVE_SWAMP = biome("mangrove_swamp", 0.8f, true);
    public static final ResourceKey<Biome> FOREST = biome("forest", 0.7f, true, BiomeTags.IS_FOREST);
    public static final ResourceKey<Biome> SNOWY_TAIGA = biome("snowy_taiga", -0.5f, true, BiomeTags.IS_TAIGA);
    public static final ResourceKey<Biome> JUNGLE = biome("jungle", 0.95f, true, BiomeTags.IS_JUNGLE);
    public static final ResourceKey<Biome> SAVANNA = biome("savanna", 2.0f, false, BiomeTags.IS_SAVANNA);
    public static final ResourceKey<Biome> SAVANNA_PLATEAU = biome("savanna_plateau", 2.0f, false, BiomeTags.IS_SAVANNA);
    public static final ResourceKey<Biome> WINDSWEPT_SAVANNA = biome("windswept_savanna", 2.0f, false, BiomeTags.IS_SAVANNA);
    public static final ResourceKey<Biome> DESERT = biome("desert", 2.0f, false);
    public static final ResourceKey<Biome> BADLANDS = biome("badlands", 2.0f, false, BiomeTags.IS_BADLANDS);
    public static final ResourceKey<Biome> ERODED_BADLANDS = biome("eroded_badlands", 2.0f, false, BiomeTags.IS_BADLANDS);
    public static final ResourceKey<Biome> WOODED_BADLANDS = biome("wooded_badlands", 2.0f, false, BiomeTags.IS_BADLANDS);
    public static final ResourceKey<Biome> SNOWY_PLAINS = biome("snowy_plains", 0.0f, true);
    public static final ResourceKey<Biome> ICE_SPIKES = biome("ice_spikes", 0.0f, true);
    public static final ResourceKey<Biome> GROVE = biome("grove", -0.2f, true);
    public static final ResourceKey<Biome> SNOWY_SLOPES = biome("snowy_slopes", -0.3f, true);
    public static final ResourceKey<Biome> FROZEN_PEAKS = biome("frozen_peaks", -0.7f, true);
    public static final ResourceKey<Biome> JAGGED_PEAKS = biome("jagged_peaks", -0.7f, true);
    public static final ResourceKey<Biome> RIVER = biome("river", 0.5f, true, BiomeTags.IS_RIVER);
    public static final ResourceKey<Biome> FROZEN_RIVER = biome("frozen_river", 0.0f, true, BiomeTags.IS_RIVER);
    public static final ResourceKey<Biome> BEACH = biome("beach", 0.8f, true, BiomeTags.IS_BEACH);
    public static final ResourceKey<Biome> SNOWY_BEACH = biome("snowy_beach", 0.05f, true, BiomeTags.IS_BEACH);
    public static final ResourceKey<Biome> OCEAN = biome("ocean", 0.5f, true, BiomeTags.IS_OCEAN);
    public static final ResourceKey<Biome> FROZEN_OCEAN = biome("frozen_ocean", 0.0f, true, BiomeTags.IS_OCEAN);
    public static final ResourceKey<Biome> DEEP_FROZEN_OCEAN = biome("deep_frozen_ocean", 0.0f, true, BiomeTags.IS_OCEAN);
    public static final ResourceKey<Biome> NETHER_WASTES = biome("nether_wastes", 2.0f, false);

    private Biomes() {
    }

    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        return HOLDERS.get(key);
    }

    @SafeVarargs
    private static ResourceKey<Biome> biome(String name, float temperature, boolean precipitation, TagKey<Biome>... tags) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("minecraft", name));
        HOLDERS.put(key, new Holder.Reference<>(key, new Biome(temperature, precipitation), Set.of(tags)));
        return key;
    }
}
