/*
 * Estimates how much of the player's surroundings is ocean and turns it into smoothed ocean and
 * land weights that other code reads through the getters. tick must be called every client tick:
 * each call moves the current weights toward their targets by a fixed step, and every tenth call
 * rescans the world to set new targets, which WaterAudioPolicy then adjusts for swimming and
 * height. All state is static, so one scanner serves the whole client, and reset puts it back to
 * all land at once.
 */
package com.brivozo.client.world;

import com.brivozo.config.BrivoZoConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public final class OceanScanner {

    /**
     * Ticks between rescans; smoothing still runs on every tick in between.
     */
    private static final int SCAN_INTERVAL = 10;
    /**
     * Grid spacing in blocks: radius 8 samples 5x5 = 25 points, 16 samples 9x9 = 81, and 32
     * samples 17x17 = 289.
     */
    private static final int SAMPLE_STEP = 4;
    /**
     * Largest change per tick for each weight; going from 0 to 1 takes 15 ticks, since 14 steps
     * reach 0.98.
     */
    private static final float SMOOTHING_STEP = 0.07F;
    /**
     * Ocean weight below this is forced to 0, so a fade-out ends at exactly 0; land weight has no
     * such cutoff.
     */
    private static final float ZERO_THRESHOLD = 0.015F;

    private static int ticks;
    private static float oceanWeight;
    private static float landWeight = 1F;
    private static float targetOceanWeight;
    private static float targetLandWeight = 1F;
    private static boolean frozen;

    private OceanScanner() {
    }

    public static void tick(Level level, Player player, boolean cave) {
        // In caves, with oceans disabled, or outside the overworld, the targets jump to pure land,
        // but the current weights still ease toward them through smooth.
        if (cave || !BrivoZoConfig.oceanEnabled || !level.dimension().equals(Level.OVERWORLD)) {
            ticks = 0;
            targetOceanWeight = 0F;
            targetLandWeight = 1F;
            frozen = false;
            smooth();
            return;
        }
        // Smoothing comes before the interval check so the weights keep moving between scans.
        smooth();

        ticks++;
        if (ticks < SCAN_INTERVAL) {
            return;
        }
        ticks = 0;

        ScanResult result = scan(level, player);
        // Null means no sample chunk was loaded; the old targets stay, and the next attempt waits
        // a full interval because ticks was already reset.
        if (result == null) {
            return;
        }

        frozen = result.frozenOcean();
        // With blending off, standing in an ocean or beach biome forces full ocean whatever the
        // water ratio is; otherwise the graded scan values are used.
        if (!BrivoZoConfig.oceanBlend && result.centerOceanOrBeach()) {
            targetOceanWeight = 1F;
            targetLandWeight = 0F;
        } else {
            targetOceanWeight = result.oceanWeight();
            targetLandWeight = result.landWeight();
        }
        boolean submerged = player.isEyeInFluid(FluidTags.WATER);
        // WaterAudioPolicy has the final say on the targets, using whether the player is in water,
        // whether their eyes are underwater, and their height against sea level.
        WaterAudioPolicy.OceanWeights weights = WaterAudioPolicy.adjustOceanTargets(
                targetOceanWeight,
                targetLandWeight,
                player.isInWater(),
                submerged,
                player.getY(),
                level.getSeaLevel()
        );
        targetOceanWeight = weights.oceanWeight();
        targetLandWeight = weights.landWeight();
    }

    public static float oceanWeight() {
        return oceanWeight;
    }

    public static float targetOceanWeight() {
        return targetOceanWeight;
    }

    public static float landWeight() {
        return landWeight;
    }

    public static boolean frozen() {
        return frozen;
    }

    /**
     * Unlike the off branch of tick, reset also snaps the current weights, so nothing fades.
     */
    public static void reset() {
        ticks = 0;
        oceanWeight = 0F;
        landWeight = 1F;
        targetOceanWeight = 0F;
        targetLandWeight = 1F;
        frozen = false;
    }

    /**
     * Combines the biome at the player's block with water fractions at three radii into one ocean
     * target t, with land weight 1 - t.
     */
    private static ScanResult scan(Level level, Player player) {
        BlockPos pos = player.blockPosition();
        Holder<Biome> biome = level.getBiome(pos);
        boolean oceanBiome = biome.is(BiomeTags.IS_OCEAN);
        boolean beachBiome = biome.is(BiomeTags.IS_BEACH);
        // Rivers count as pure land before any sampling, so a river scan never returns null.
        if (biome.is(BiomeTags.IS_RIVER)) {
            return new ScanResult(0F, 1F, false, false);
        }

        Float waterRatio8 = waterFraction(level, pos, 8);
        Float waterRatio16 = waterFraction(level, pos, 16);
        Float waterRatio32 = waterFraction(level, pos, 32);
        if (waterRatio8 == null || waterRatio16 == null || waterRatio32 == null) {
            return null;
        }

        boolean submerged = player.isEyeInFluid(FluidTags.WATER);
        float target;
        if (oceanBiome || beachBiome) {
            // Beach curve: radius-32 water of 0.675 gives 0.50 + 0.30 * 0.5 = 0.65; below 0.55,
            // radius-16 water decides, so 0.5 gives 0.36.
            if (beachBiome && !oceanBiome) {
                if (waterRatio32 < 0.55F) {
                    target = 0.22F + 0.28F * waterRatio16;
                } else if (waterRatio32 < 0.80F) {
                    target = 0.50F + 0.30F * ((waterRatio32 - 0.55F) / 0.25F);
                } else {
                    target = 0.80F + 0.20F * ((waterRatio32 - 0.80F) / 0.20F);
                }
                if (submerged && waterRatio32 > 0.55F) {
                    target = Math.max(target, 0.88F);
                }
            } else {
                // Ocean curve sits higher: radius-32 water of 0.9 gives 0.88 + 0.12 * 0.5 = 0.94,
                // and a submerged player in open water gets at least 0.90.
                if (waterRatio32 < 0.55F) {
                    target = 0.22F + 0.28F * waterRatio16;
                } else if (waterRatio32 < 0.80F) {
                    target = 0.55F + 0.25F * ((waterRatio32 - 0.55F) / 0.25F);
                } else {
                    target = 0.88F + 0.12F * ((waterRatio32 - 0.80F) / 0.20F);
                }
                if (oceanBiome && submerged && waterRatio32 > 0.55F) {
                    target = Math.max(target, 0.90F);
                }
            }
        } else if (waterRatio32 < 0.45F) {
            target = 0F;
        } else if (waterRatio32 < 0.55F && !looksLikeOceanNeighbor(level, pos)) {
            target = 0F;
        } else if (waterRatio32 < 0.55F) {
            target = 0.22F + 0.28F * waterRatio16;
        } else if (!looksLikeOceanNeighbor(level, pos) && waterRatio16 <= 0.70F) {
            target = 0F;
        } else {
            // Maps radius-16 water from 0.45..1 onto 0..1: 0.78 gives 0.6, which becomes 0.42 at
            // the surface or 0.65 when submerged.
            float coastalOrOpenSea = clamp((waterRatio16 - 0.45F) / 0.55F, 0F, 1F);
            target = submerged ? Math.max(coastalOrOpenSea, 0.65F) : coastalOrOpenSea * 0.70F;
        }

        // Frozen only when an ocean biome has snow precipitation at sea level at the player's
        // position.
        boolean frozenOcean = oceanBiome
                && biome.value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.SNOW;
        float clampedOcean = clamp(target, 0F, 1F);
        float clampedLand = clamp(1F - target, 0F, 1F);
        boolean centerOceanOrBeach = oceanBiome || beachBiome;
        return new ScanResult(clampedOcean, clampedLand, frozenOcean, centerOceanOrBeach);
    }

    /**
     * Probes eight points at the player's height, 24 blocks along the axes and 18 on each diagonal
     * (about 25.5 blocks). Unloaded points are skipped, so with no loaded neighbours it returns
     * false.
     */
    private static boolean looksLikeOceanNeighbor(Level level, BlockPos pos) {
        int[][] offsets = {
                {24, 0}, {-24, 0}, {0, 24}, {0, -24},
                {18, 18}, {-18, 18}, {18, -18}, {-18, -18}
        };
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int[] offset : offsets) {
            cursor.set(pos.getX() + offset[0], pos.getY(), pos.getZ() + offset[1]);
            if (!level.hasChunkAt(cursor)) {
                continue;
            }
            Holder<Biome> neighbor = level.getBiome(cursor);
            if (neighbor.is(BiomeTags.IS_OCEAN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Samples a square grid every SAMPLE_STEP blocks at the origin's height, and a dry sample is
     * retried one block below the world-surface heightmap. Unloaded samples count toward neither
     * total; 12 water of 25 gives 0.48, and no loaded samples give null.
     */
    private static Float waterFraction(Level level, BlockPos origin, int radius) {
        int total = 0;
        int water = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = origin.getX() - radius; x <= origin.getX() + radius; x += SAMPLE_STEP) {
            for (int z = origin.getZ() - radius; z <= origin.getZ() + radius; z += SAMPLE_STEP) {
                cursor.set(x, origin.getY(), z);
                if (!level.hasChunkAt(cursor)) {
                    continue;
                }
                boolean isWater = level.getFluidState(cursor).is(FluidTags.WATER);
                if (!isWater) {
                    int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                    cursor.set(x, surfaceY - 1, z);
                    if (!level.hasChunkAt(cursor)) {
                        continue;
                    }
                    isWater = level.getFluidState(cursor).is(FluidTags.WATER);
                }
                if (isWater) {
                    water++;
                }
                total++;
            }
        }
        return total == 0 ? null : (float) water / total;
    }

    /**
     * Ocean and land weights move on their own, so they need not add up to 1 while fading.
     */
    private static void smooth() {
        oceanWeight = approach(oceanWeight, targetOceanWeight, SMOOTHING_STEP);
        landWeight = approach(landWeight, targetLandWeight, SMOOTHING_STEP);
        if (oceanWeight < ZERO_THRESHOLD) {
            oceanWeight = 0F;
        }
    }

    /**
     * Moves at most one step and never overshoots: 0.95 toward 1 with step 0.07 gives 1, not 1.02.
     */
    private static float approach(float current, float target, float step) {
        if (current < target) {
            return Math.min(target, current + step);
        }
        return Math.max(target, current - step);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private record ScanResult(
            float oceanWeight,
            float landWeight,
            boolean frozenOcean,
            boolean centerOceanOrBeach) {
    }
}
