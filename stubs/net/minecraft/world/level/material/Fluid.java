// Stand-in for Minecraft's Fluid type; only its name is used, as the type of fluid tags.
package net.minecraft.world.level.material;

public abstract class Fluid {
}
