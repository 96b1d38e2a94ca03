// Stand-in for Minecraft's LivingEntity: an entity that can sleep.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private BlockPos sleepingPos;

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    /**
     * Only records the bed; Minecraft also changes pose.
     */
    public void startSleeping(BlockPos bed) {
        sleepingPos = bed;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }
}
