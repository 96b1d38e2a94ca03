// Stand-in for Minecraft's Blocks: the blocks that the mod names and that the host builds with.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.FluidState;

/**
 * Blocks carry only the tags given here. In Minecraft, for example, oak doors are also in #doors
 * and oak planks in #planks.
 */
public final class Blocks {
    public static final Block AIR = new Block(false, false);
    public static final Block STONE = new Block(true, true);
    public static final Block GRASS_BLOCK = new Block(true, true);
    public static final Block OAK_PLANKS = new Block(true, true);
    public static final Block OAK_LEAVES = new Block(true, false, BlockTags.LEAVES);
    public static final Block WATER = new Block(false, false) {
        @Override
        public FluidState fluidState() {
            return FluidState.WATER;
        }
    };
    public static final Block OAK_DOOR = new DoorBlock();
    public static final Block RED_BED = new BedBlock();
    public static final Block BELL = new Block(true, false);
    public static final Block COMPOSTER = new Block(true, false);
    public static final Block BLAST_FURNACE = new Block(true, true);
    public static final Block SMOKER = new Block(true, true);
    public static final Block CARTOGRAPHY_TABLE = new Block(true, true);
    public static final Block FLETCHING_TABLE = new Block(true, true);
    public static final Block SMITHING_TABLE = new Block(true, true);
    public static final Block STONECUTTER = new Block(true, false);
    public static final Block LECTERN = new Block(true, false);
    public static final Block LOOM = new Block(true, true);
    public static final Block GRINDSTONE = new Block(true, false);
    public static final Block BREWING_STAND = new Block(true, false);
    public static final Block BARREL = new Block(true, true);
    public static final Block CAULDRON = new AbstractCauldronBlock();
    public static final Block WATER_CAULDRON = new AbstractCauldronBlock();
    public static final Block LAVA_CAULDRON = new AbstractCauldronBlock();
    public static final Block POWDER_SNOW_CAULDRON = new AbstractCauldronBlock();

    private Blocks() {
    }
}
