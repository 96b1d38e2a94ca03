// Stand-in for Minecraft's Registry type; only its name is used, as the type of registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
