// Stand-in for Minecraft's client level: an in-memory world. The host sets blocks, a biome per
// column, weather, time and entities; every query answers from that state.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = dimension("overworld");
    public static final ResourceKey<Level> NETHER = dimension("the_nether");
    /**
     * This bottom is the same in every dimension, while in Minecraft it depends on the dimension
     * (0 in the Nether).
     */
    private static final int MIN_Y = -64;
    private static final int SEA_LEVEL = 63;

    private final ResourceKey<Level> dimension;
    private final ResourceKey<Biome> defaultBiome;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The highest non-air block of each column that has one. */
    private final Map<Long, Integer> topBlocks = new HashMap<>();
    private final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    /** Chunks within this many chunks of the origin are loaded. */
    private final int loadedChunkRadius;
    private boolean raining;
    private boolean thundering;
    private long gameTime;
    private long dayTime;

    public Level(ResourceKey<Level> dimension, ResourceKey<Biome> defaultBiome, int loadedChunkRadius) {
        this.dimension = dimension;
        this.defaultBiome = defaultBiome;
        this.loadedChunkRadius = loadedChunkRadius;
    }

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", name));
    }

    private static long column(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Always 63, even for NETHER, whose sea level in Minecraft is 32.
     */
    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Only stores the state; Minecraft also updates neighbours and light.
     */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        long column = column(pos.getX(), pos.getZ());
        if (!state.isAir()) {
            blocks.put(pos.immutable(), state);
            topBlocks.merge(column, pos.getY(), Math::max);
            return;
        }
        blocks.remove(pos);
        if (topBlocks.getOrDefault(column, MIN_Y - 1) == pos.getY()) {
            topBlocks.remove(column);
            for (int y = pos.getY() - 1; y >= MIN_Y; y--) {
                if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) {
                    topBlocks.put(column, y);
                    break;
                }
            }
        }
    }

    /** WORLD_SURFACE: one above the highest non-air block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return topBlocks.getOrDefault(column(x, z), MIN_Y - 1) + 1;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /**
     * Sky light comes straight down the column: an occluding block stops it, every other non-air
     * block dims it by one. There is no block light.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // There is no block light, and sky light only runs straight down, not sideways as in
        // Minecraft.
        if (layer != LightLayer.SKY) {
            return 0;
        }
        int light = 15;
        int top = getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        for (int y = pos.getY(); y < top && light > 0; y++) {
            BlockState state = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (state.canOcclude()) {
                return 0;
            }
            if (!state.isAir()) {
                light--;
            }
        }
        return light;
    }

    public void setBiome(int x, int z, ResourceKey<Biome> biome) {
        biomes.put(column(x, z), biome);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return Biomes.holder(biomes.getOrDefault(column(pos.getX(), pos.getZ()), defaultBiome));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs(pos.getX() >> 4) <= loadedChunkRadius && Math.abs(pos.getZ() >> 4) <= loadedChunkRadius;
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    /**
     * Thundering is independent of rain here, while in Minecraft thundering needs rain too.
     */
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getOverworldClockTime() {
        return dayTime;
    }

    /** One game tick: the game time and the clock move on by one. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * Discarded entities stay in the list and are still returned, while Minecraft drops removed
     * entities from its lookup.
     */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
