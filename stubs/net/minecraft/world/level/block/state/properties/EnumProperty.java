// Stand-in for Minecraft's EnumProperty.
package net.minecraft.world.level.block.state.properties;

/**
 * Keeps only a name, not the enum's allowed values.
 */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    public EnumProperty(String name) {
        super(name);
    }
}
