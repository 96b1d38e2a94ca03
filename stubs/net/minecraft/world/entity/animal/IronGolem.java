// Stand-in for Minecraft's IronGolem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Built from a level alone, with no entity type.
 */
public class IronGolem extends LivingEntity {
    public IronGolem(Level level) {
        super(level, 1.4f, 2.7f);
    }
}
