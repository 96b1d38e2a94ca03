// Stand-in for Minecraft's BlockState: a block with the values of its properties. Shape, occlusion
// and fluid answers come from the block.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.hasTag(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " of a block without it");
        }
        return (T) values.get(property);
    }

    /**
     * An absent property is added silently, while Minecraft throws.
     */
    public <T> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Object> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public boolean canOcclude() {
        return block.occludes();
    }

    public boolean isSolidRender() {
        return block.occludes();
    }

    public boolean isViewBlocking(Level level, BlockPos pos, AABB box) {
        return block.occludes();
    }

    /**
     * Only emptiness is modelled: every colliding block gives a non-empty shape, while Minecraft
     * returns its real shape, such as a bed's low one.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return new VoxelShape(!block.collides());
    }

    public FluidState getFluidState() {
        return block.fluidState();
    }
}
