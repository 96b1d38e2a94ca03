// Stand-in for Minecraft's Villager.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Built from a level alone, with no entity type.
 */
public class Villager extends LivingEntity {
    public Villager(Level level) {
        super(level, 0.6f, 1.95f);
    }
}
