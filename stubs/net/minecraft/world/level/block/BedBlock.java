// Stand-in for Minecraft's BedBlock: a bed has a head and a foot part.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final EnumProperty<BedPart> PART = new EnumProperty<>("part");

    public BedBlock() {
        super(true, false, BlockTags.BEDS);
    }

    @Override
    protected Map<Property<?>, Object> defaultValues() {
        return Map.of(PART, BedPart.FOOT);
    }
}
