// Stand-in for Minecraft's Block: whether it collides and occludes, its tags, its fluid and the
// default values of its properties.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final boolean collides;
    private final boolean occludes;
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState;

    /**
     * Tags are fixed here at construction, while Minecraft loads block tags from data packs.
     */
    @SafeVarargs
    public Block(boolean collides, boolean occludes, TagKey<Block>... tags) {
        this.collides = collides;
        this.occludes = occludes;
        this.tags = Set.of(tags);
        this.defaultState = new BlockState(this, defaultValues());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean collides() {
        return collides;
    }

    public boolean occludes() {
        return occludes;
    }

    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public FluidState fluidState() {
        return FluidState.EMPTY;
    }

    protected Map<Property<?>, Object> defaultValues() {
        return Map.of();
    }
}
