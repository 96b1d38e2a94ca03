// Stand-in for Minecraft's FluidState: the fluid a block holds, known by its tags.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public record FluidState(Set<TagKey<Fluid>> tags) {
    public static final FluidState EMPTY = new FluidState(Set.of());
    public static final FluidState WATER = new FluidState(Set.of(FluidTags.WATER));

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
