// Stand-in for Minecraft's Player: its eyes are 1.62 above its feet; its water state is read from
// the level's blocks at its feet and eyes.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public class Player extends LivingEntity {
    private static final double EYE_HEIGHT = 1.62;

    public Player(Level level) {
        super(level, 0.6f, 1.8f);
    }

    public double getEyeY() {
        return getY() + EYE_HEIGHT;
    }

    public boolean isInWater() {
        return level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(fluid);
    }

    public boolean isUnderWater() {
        return isEyeInFluid(FluidTags.WATER);
    }

    /** How far the fluid column standing on the feet' block reaches above the feet. */
    public double getFluidHeight(TagKey<Fluid> fluid) {
        BlockPos pos = blockPosition();
        int top = pos.getY();
        while (level.getFluidState(new BlockPos(pos.getX(), top, pos.getZ())).is(fluid)) {
            top++;
        }
        return Math.max(0.0, top - getY());
    }
}
