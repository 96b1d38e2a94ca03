// Stand-in for Minecraft's AbstractCauldronBlock: every cauldron, empty or filled.
package net.minecraft.world.level.block;

public class AbstractCauldronBlock extends Block {
    public AbstractCauldronBlock() {
        super(true, false);
    }
}
