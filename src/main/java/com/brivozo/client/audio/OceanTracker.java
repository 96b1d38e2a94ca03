/*
 * Produces a smoothed 0 to 1 ocean ambience level for the player, rescanning the surroundings
 * every ten ticks and easing toward the scanned target on every tick. A scan reads the biome tags
 * at the player, samples water coverage on three square grids of radius 8, 16 and 32 blocks, and
 * picks a target from piecewise ramps for inland, beach and ocean cases. Being submerged raises
 * the ocean and beach target to a floor, and snowy oceans are damped. reset clears the state so
 * that the next tick scans at once, and current reads the value without advancing it.
 */
package com.brivozo.client.audio;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/** Blends ocean ambience by nearby ocean biome and water coverage. */
public final class OceanTracker {
    // Ticks between water/biome scans.
    private static final int SCAN_PERIOD = 10;
    /**
     * Grid spacing in blocks for waterFraction: radius 8 gives 5 by 5, or 25 columns, and radius
     * 32 gives 17 by 17, or 289.
     */
    private static final int SAMPLE_STEP = 4;

    /**
     * Smoothed output; it moves toward target by at most 0.07 per tick.
     */
    private float proximity;
    /**
     * Target from the last scan; it is kept when a scan returns null because no sampled chunk was
     * loaded.
     */
    private float target;
    private int tickCounter;

    public float tick(Level level, BlockPos playerPos, boolean submerged, boolean disabled) {
        // When disabled or outside the overworld, the target is zeroed on every tick without
        // advancing the scan timer, so a level of 1.0 fades out in about 15 ticks.
        if (disabled || level.dimension() != Level.OVERWORLD) {
            target = 0.0F;
        } else if (++tickCounter >= SCAN_PERIOD) {
            tickCounter = 0;
            // A null result leaves the previous target in place.
            Float next = computeTarget(level, playerPos, submerged);
            if (next != null) target = next;
        }

        proximity = approach(proximity, target, 0.07F);
        // Small values snap to zero so the ambience stops completely instead of lingering near
        // silence.
        if (proximity < 0.015F) proximity = 0.0F;
        return proximity;
    }

    public void reset() {
        proximity = 0.0F;
        target = 0.0F;
        // Because tick pre-increments the counter, it reaches SCAN_PERIOD + 1 and the first tick
        // after reset scans immediately.
        tickCounter = SCAN_PERIOD;
    }

    public float current() {
        return proximity;
    }

    /**
     * Returns null when any of the three radii had no loaded sample.
     */
    private static Float computeTarget(Level level, BlockPos playerPos, boolean submerged) {
        Holder<Biome> biome = level.getBiome(playerPos);
        boolean ocean = biome.is(BiomeTags.IS_OCEAN);
        boolean beach = biome.is(BiomeTags.IS_BEACH);
        boolean river = biome.is(BiomeTags.IS_RIVER);
        // River biomes return 0 before any water sampling, even if another tag also matches.
        if (river) return 0.0F;

        Float near = waterFraction(level, playerPos, 8);
        Float medium = waterFraction(level, playerPos, 16);
        Float far = waterFraction(level, playerPos, 32);
        if (near == null || medium == null || far == null) return null;

        // Inland area: ignore tiny sampled puddles or oceans in neighboring chunks,
        // but allow larger inland seas and registered ocean neighbors to contribute.
        if (!ocean && !beach) {
            // Inland example with an ocean neighbour: far 0.5 and medium 0.4 give 0.22 + 0.28 *
            // 0.4 = 0.332.
            if (far < 0.45F) return 0.0F;
            if (far < 0.55F && !looksLikeOceanNeighbor(level, playerPos)) return 0.0F;
            if (far < 0.55F) return 0.22F + 0.28F * medium;
            // With far at least 0.55 and no ocean neighbour, medium must exceed 0.7. For medium
            // 0.8, sea = 0.35 / 0.55, which is about 0.64, giving 0.45 on dry land or 0.65 when
            // submerged.
            if (!looksLikeOceanNeighbor(level, playerPos) && medium <= 0.7F) return 0.0F;
            float sea = clamp((medium - 0.45F) / 0.55F);
            return submerged ? Math.max(sea, 0.65F) : sea * 0.7F;
        }

        float value;
        if (beach && !ocean) {
            // Beach: ramp up with the wide-area water coverage.
            if (far < 0.55F) {
                value = 0.22F + 0.28F * medium;
            } else if (far < 0.8F) {
                // For far 0.675 the beach middle ramp gives 0.5 + 0.3 * 0.5 = 0.65.
                value = 0.5F + 0.3F * ((far - 0.55F) / 0.25F);
            } else {
                value = 0.8F + 0.2F * ((far - 0.8F) / 0.2F);
            }
            if (submerged && far > 0.55F) value = Math.max(value, 0.88F);
        } else {
            // Registered ocean biome: feels open-sea as water coverage grows.
            if (far < 0.55F) {
                value = 0.22F + 0.28F * medium;
            } else if (far < 0.8F) {
                value = 0.55F + 0.25F * ((far - 0.55F) / 0.25F);
            } else {
                // For far 0.9 the ocean upper ramp gives 0.88 + 0.12 * 0.5 = 0.94.
                value = 0.88F + 0.12F * ((far - 0.8F) / 0.2F);
            }
        }
        // This applies to both beach and ocean, so it lifts the beach floor of 0.88 to 0.90.
        if (submerged && far > 0.55F) value = Math.max(value, 0.90F);

        // Frozen temperature oceans read calmer than mild/warm ocean biomes
        boolean cold = ocean
                && biome.value().getPrecipitationAt(playerPos, level.getSeaLevel()) == Biome.Precipitation.SNOW;
        // The damping applies after the submerged floor, so a snowy ocean tops out at 0.35.
        if (cold) value *= 0.35F;
        return clamp(value);
    }

    /**
     * True when a registered ocean biome is loaded a short walk away from the position.
     */
    private static boolean looksLikeOceanNeighbor(Level level, BlockPos playerPos) {
        // Eight probes, four at 24 blocks along the axes and four diagonal at about 25.5 blocks,
        // all at the player's height.
        int[][] steps = {
                {24, 0}, {-24, 0}, {0, 24}, {0, -24},
                {18, 18}, {-18, 18}, {18, -18}, {-18, -18}
        };
        BlockPos.MutableBlockPos sample = new BlockPos.MutableBlockPos();
        for (int[] step : steps) {
            sample.set(playerPos.getX() + step[0], playerPos.getY(), playerPos.getZ() + step[1]);
            // Only query biomes in loaded chunks.
            if (level.hasChunkAt(sample) && level.getBiome(sample).is(BiomeTags.IS_OCEAN)) return true;
        }
        // Also false when none of the probed chunks is loaded.
        return false;
    }

    /**
     * Returns the share of loaded grid columns that hold water, or null when no column was loaded.
     */
    private static Float waterFraction(Level level, BlockPos center, int radius) {
        int water = 0;
        int samples = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx += SAMPLE_STEP) {
            for (int dz = -radius; dz <= radius; dz += SAMPLE_STEP) {
                cursor.set(center.getX() + dx, center.getY(), center.getZ() + dz);
                if (!level.hasChunkAt(cursor)) {
                    continue;
                }
                boolean waterAtPlayer = level.getFluidState(cursor).is(FluidTags.WATER);
                // When there is no water at player height, the block just below the WORLD_SURFACE
                // heightmap top of the column is checked instead.
                if (!waterAtPlayer) {
                    // Sample water at surface if the player-height probe is in a cave air pocket nearby
                    int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, center.getX() + dx, center.getZ() + dz);
                    cursor.set(center.getX() + dx, surfaceY - 1, center.getZ() + dz);
                    // Unloaded columns are not counted in samples, so they do not dilute the
                    // fraction.
                    if (!level.hasChunkAt(cursor)) continue;
                    waterAtPlayer = level.getFluidState(cursor).is(FluidTags.WATER);
                }
                if (waterAtPlayer) water++;
                samples++;
            }
        }
        // For example, 10 watery columns out of 25 loaded ones give 0.4.
        return samples == 0 ? null : (float) water / samples;
    }

    private static float approach(float value, float targetValue, float speed) {
        // Steps by at most speed and never overshoots targetValue in either direction.
        if (value < targetValue) return Math.min(targetValue, value + speed);
        return Math.max(targetValue, value - speed);
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
