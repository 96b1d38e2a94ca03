// Stand-in for Minecraft's DoorBlock: a door has a lower and an upper half.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = new EnumProperty<>("half");

    public DoorBlock() {
        super(true, false, BlockTags.WOODEN_DOORS);
    }

    /**
     * Only HALF exists here; Minecraft doors also have facing, open, hinge and powered.
     */
    @Override
    protected Map<Property<?>, Object> defaultValues() {
        return Map.of(HALF, DoubleBlockHalf.LOWER);
    }
}
