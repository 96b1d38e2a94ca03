// Stand-in for Minecraft's Biome: a base temperature and whether it has precipitation. It is colder
// higher up, and where it is cold enough precipitation falls as snow.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class Biome {
    private static final float SNOW_TEMPERATURE = 0.15f;

    private final float baseTemperature;
    private final boolean precipitation;

    public Biome(float baseTemperature, boolean precipitation) {
        this.baseTemperature = baseTemperature;
        this.precipitation = precipitation;
    }

    public float getBaseTemperature() {
        return baseTemperature;
    }

    public boolean hasPrecipitation() {
        return precipitation;
    }

    /** From 20 blocks above sea level on, the temperature drops by 0.1 every 60 blocks. */
    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!precipitation) {
            return Precipitation.NONE;
        }
        float temperature = baseTemperature - Math.max(0, pos.getY() - seaLevel - 20) / 600.0f;
        return temperature < SNOW_TEMPERATURE ? Precipitation.SNOW : Precipitation.RAIN;
    }

    /** Snow could settle here: it snows at the position and the block there is empty. */
    public boolean shouldSnow(Level level, BlockPos pos) {
        return getPrecipitationAt(pos, level.getSeaLevel()) == Precipitation.SNOW && level.getBlockState(pos).isAir();
    }

    public enum Precipitation { NONE, RAIN, SNOW }
}
