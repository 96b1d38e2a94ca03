// Stand-in for Minecraft's block tags that the mod reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

/**
 * Declares only five of the game's block tags.
 */
public final class BlockTags {
    public static final TagKey<Block> LEAVES = TagKey.vanilla(Registries.BLOCK, "leaves");
    public static final TagKey<Block> LOGS = TagKey.vanilla(Registries.BLOCK, "logs");
    public static final TagKey<Block> CLIMBABLE = TagKey.vanilla(Registries.BLOCK, "climbable");
    public static final TagKey<Block> BEDS = TagKey.vanilla(Registries.BLOCK, "beds");
    public static final TagKey<Block> WOODEN_DOORS = TagKey.vanilla(Registries.BLOCK, "wooden_doors");

    private BlockTags() {
    }
}
