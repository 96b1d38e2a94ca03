/*
 * Decides once per client tick which ambient sound layers should play and how loud, then hands the
 * volumes to AmbiCoreIntegration. onClientTick first eases the smoothed indoor, underground and
 * cave values toward their targets. On every fifth dry tick it resamples the surroundings through
 * observeEnvironment, which yields indoor, exposure and cave scores plus a biome-and-clock mode.
 * updateStability debounces that mode into activeMode, and pushLayers turns mode, weather, ocean,
 * village and savanna weights into published volumes. All detector state sits in static fields
 * that persist across ticks, and reset clears them when the world is left, the level changes or
 * the master switch turns off.
 */
package com.brivozo.handler;

import com.brivozo.AmbiCoreIntegration;
import com.brivozo.client.world.OceanScanner;
import com.brivozo.client.world.VillageScanner;
import com.brivozo.config.BrivoZoConfig;
import com.brivozo.core.api.AmbiAPI;
import com.brivozo.debug.BrivoZoDebugLog;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Per-tick ambient decider with confidence-weighted indoor and cave logic.
 */
public final class ClientTickHandler {

    /**
     * Consecutive ticks a newly detected non-cave mode must persist before it becomes active. The
     * detected mode only changes on sample ticks but is re-fed every tick, so this counts ticks
     * rather than samples.
     */
    private static final int    STABILITY_THRESHOLD = 100;
    /**
     * The near ring (6 blocks) and far ring (12 blocks) used by biomeSamples give 17 sample
     * columns including the centre.
     */
    private static final int    BIOME_SAMPLE_RADIUS_NEAR = 6;
    private static final int    BIOME_SAMPLE_RADIUS_FAR = 12;
    /**
     * Minimum game-time gap between two biome family samples; calls in between return the cached
     * family.
     */
    private static final int    BIOME_SAMPLE_INTERVAL_TICKS = 10;
    /**
     * The dominant family needs at least this share of loaded samples to replace the current one.
     * With 17 samples, 11 (0.647) qualifies and 10 (0.588) does not.
     */
    private static final float  BIOME_ENTER_SHARE = 0.60f;
    /**
     * The current family must also fall below this share before a switch, unless the current
     * family is OTHER.
     */
    private static final float  BIOME_EXIT_SHARE = 0.30f;
    /**
     * Game ticks a pending family must stay qualified. Because each sample adds at most 10, this
     * takes eight further qualifying samples after the one that made it pending.
     */
    private static final int    BIOME_COMMIT_TICKS = 80;
    /**
     * Cave entry needs far fewer stable ticks than ordinary mode changes, and leaving CAVE for
     * another mode needs a slightly longer run.
     */
    private static final int    CAVE_ENTER_STABILITY_TICKS = 15;
    private static final int    CAVE_EXIT_STABILITY_TICKS = 20;
    /**
     * environmentCheckTicks wraps at this value, so observeEnvironment runs on one tick in five.
     */
    private static final int    ENVIRONMENT_CHECK_INTERVAL = 5;
    /**
     * At or above this Y with a direct sky view, determineMode chooses WIND.
     */
    private static final int    HIGH_ALTITUDE_Y = 140;
    /**
     * Depth below the surface heightmap that isDeepCave requires. detectIndoorState also uses it
     * to decide whether the eye counts as near the surface.
     */
    private static final int    CAVE_MARGIN = 16;
    /**
     * Half-width of the 3 x 3 sky grid sampled at offsets -2, 0 and 2. It is also subtracted from
     * the depth numerator in the exposure and cave math.
     */
    private static final int    SAMPLE_RADIUS = 2;
    /**
     * The exposure and cave depth ratios divide by WALL_CHECK_DISTANCE * ROOF_CHECK_HEIGHT = 18
     * blocks.
     */
    private static final int    WALL_CHECK_DISTANCE = 3;
    private static final int    ROOF_CHECK_HEIGHT = 6;
    /**
     * The tree scan reads 11 x 11 columns at 9 heights, 1089 block states per scan, so it runs
     * only after this many calls.
     */
    private static final int    TREE_SCAN_INTERVAL_TICKS = 10;
    private static final int    TREE_SCAN_RADIUS = 10;
    private static final int    TREE_SCAN_VERTICAL_MIN = -2;
    private static final int    TREE_SCAN_VERTICAL_MAX = 14;
    private static final int    TREE_SCAN_STEP = 2;
    private static final int    TREE_EXIT_THRESHOLD = 6;
    private static final int    TREE_ENTER_THRESHOLD = 8;
    /**
     * Birds under plains wind play at half the normal DAY volume.
     */
    private static final float  PLAINS_BIRDS_GAIN = 0.50f;

    /**
     * Base volumes returned by volumeFor, before config multipliers, master volume and the indoor
     * and underground multipliers.
     */
    private static final float VOLUME_DAY          = 0.80f;
    private static final float VOLUME_NIGHT        = 0.80f;
    private static final float VOLUME_JUNGLE       = 0.75f;
    private static final float VOLUME_RAIN         = 0.48f;
    private static final float VOLUME_THUNDER      = 0.66f;
    private static final float VOLUME_DESERT_STORM = 0.60f;
    private static final float VOLUME_OCEAN        = 0.65f;
    private static final float VOLUME_WIND         = 0.35f;
    private static final float VOLUME_CAVE         = 0.55f;
    private static final float VOLUME_VILLAGE      = 0.72f;
    /**
     * Fraction of the remaining gap closed each tick. Going from 0 toward 1 gives 0.18 after one
     * tick and 0.33 after two.
     */
    private static final float CONFIDENCE_SMOOTHING    = 0.18f;
    /**
     * Exposure rises faster than it falls, so shelter registers quickly and fades slowly. Falling
     * from 1 to 0 leaves 0.88 after one tick.
     */
    private static final float EXPOSURE_RISE_SMOOTHING = 0.35f;
    private static final float EXPOSURE_FALL_SMOOTHING = 0.12f;
    /**
     * Hysteresis for cave: a fresh sample must reach 0.70 to enter, and an active cave holds while
     * confidence stays at or above 0.30.
     */
    private static final float CAVE_ENTER_THRESHOLD      = 0.70f;
    private static final float CAVE_EXIT_THRESHOLD       = 0.30f;
    /**
     * Exposure at or above this keeps an active cave even when cave confidence has dropped below
     * its exit threshold.
     */
    private static final float CAVE_EXIT_EXPOSURE_LIMIT  = 0.35f;

    /**
     * activeMode is the debounced mode that pushLayers plays. pendingMode is the candidate being
     * counted, and stabilityCounter is its run length.
     */
    private static AmbientMode activeMode      = AmbientMode.NONE;
    private static AmbientMode pendingMode     = AmbientMode.NONE;
    private static int         stabilityCounter = 0;
    /**
     * Compared by identity each tick to detect a world exit or a level switch.
     */
    private static Level       lastLevel       = null;
    /**
     * Lets a disabled master switch reset the state once, rather than on every disabled tick,
     * unless the level also changes.
     */
    private static boolean masterWasEnabled = true;

    /**
     * Results of the last environment sample, held unchanged between sample ticks.
     */
    private static AmbientMode              detectedMode            = AmbientMode.NONE;
    private static IndoorState              detectedIndoorState     = IndoorState.OUTDOOR;
    /**
     * Each current value eases toward its target every tick, and targets change only on sample
     * ticks.
     */
    private static float                    currentIndoorConfidence = 0.0f;
    private static float                    targetIndoorConfidence  = 0.0f;
    private static float                    currentUndergroundExposure = 0.0f;
    private static float                    targetUndergroundExposure  = 0.0f;
    private static float                    currentCaveConfidence   = 0.0f;
    private static float                    targetCaveConfidence    = 0.0f;
    private static int                      environmentCheckTicks   = 0;
    /**
     * Reason tag written into debug transitions and samples.
     */
    private static String                   lastReasonCode          = "INITIAL";
    private static int                      treeScanTicks           = 0;
    private static int                      nearbyTreeCount         = 0;
    private static boolean                  treesNearby             = false;
    /**
     * effectiveBiomeFamily is the smoothed family in use, and pendingBiomeFamily is a candidate
     * accumulating biomeCommitTicks.
     */
    private static BiomeFamily effectiveBiomeFamily = BiomeFamily.OTHER;
    private static BiomeFamily pendingBiomeFamily = BiomeFamily.OTHER;
    private static int biomeCommitTicks = 0;
    /**
     * Long.MIN_VALUE marks that no biome sample has been taken since the last reset.
     */
    private static long lastBiomeSampleGameTime = Long.MIN_VALUE;

    private ClientTickHandler() {}

    /**
     * Drives the whole detector. Missing player or level and a disabled master switch both return
     * early before any layer is published. Otherwise it runs smoothing, sampling, cave presence,
     * the scanners, stability, weather and pushLayers in that order.
     */
    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        Level level = mc.level;

        // Resets only once on leaving a world, with null so the debug log closes; later null ticks
        // do nothing.
        if (player == null || level == null) {
            if (lastLevel != null) {
                BrivoZoDebugLog.event("ClientTickHandler.tick:world-exit");
                reset(null);
            }
            return;
        }
        // While disabled, nothing is published after reset, which clears AmbiCoreIntegration.
        if (!BrivoZoConfig.masterEnabled) {
            if (masterWasEnabled || lastLevel != level) reset(level);
            masterWasEnabled = false;
            return;
        }
        masterWasEnabled = true;
        if (BrivoZoDebugLog.enabled()) BrivoZoDebugLog.open(mc.gameDirectory.toPath());
        BrivoZoDebugLog.event("ClientTickHandler.tick:start");

        // reset sets the reason to RESET, so the level-change reason is written after it.
        if (lastLevel != level) {
            reset(level);
            lastReasonCode = "DIMENSION_RESET";
        }

        // Captured before updateStability so a mode transition can be logged with its before and
        // after values.
        AmbientMode previousActiveMode = activeMode;

        // ── Smooth ramp toward detected targets ───────────────────────
        currentIndoorConfidence    += (targetIndoorConfidence    - currentIndoorConfidence)    * CONFIDENCE_SMOOTHING;
        // Cave confidence always moves at the rise rate in both directions. For example, from 0.2
        // toward 1.0 one tick adds 0.8 * 0.35 = 0.28.
        float exposureRate = targetUndergroundExposure > currentUndergroundExposure
            ? EXPOSURE_RISE_SMOOTHING : EXPOSURE_FALL_SMOOTHING;
        currentUndergroundExposure += (targetUndergroundExposure - currentUndergroundExposure) * exposureRate;
        currentCaveConfidence      += (targetCaveConfidence      - currentCaveConfidence)      * EXPOSURE_RISE_SMOOTHING;

        // ── Hard gate ────────────────────────────────────────────
        if (player.isInWater()) {
            // Zeroes every detector value on each wet tick, and the counter reset makes the first
            // dry tick sample immediately.
            applyHardWaterGate();
        } else {
            // Post-increment means a sample is taken when the counter was 0. The counter then runs
            // 1 to 5 and wraps, and the debug sample below fires when it reads 1, which is the
            // sampling tick.
            if (environmentCheckTicks++ == 0) {
                AmbientObservation observation = observeEnvironment(level, player);
                detectedMode           = observation.mode();
                detectedIndoorState    = observation.indoorState();
                targetIndoorConfidence = detectedIndoorState.confidence();
                targetUndergroundExposure = observation.undergroundExposure();
                targetCaveConfidence   = observation.caveConfidence();
                lastReasonCode         = observation.mode() == AmbientMode.NONE
                    ? "NONE_OBSERVED" : "ENVIRONMENT_SAMPLE";
            }
            if (environmentCheckTicks >= ENVIRONMENT_CHECK_INTERVAL) environmentCheckTicks = 0;
        }

        // ── Cave presence ────────────────────────────────────────
        boolean deepCaveDetected = level.dimension().equals(Level.OVERWORLD) && isDeepCave(level, player.blockPosition());
        // The last clause keeps cave presence while an active cave's smoothed confidence decays
        // toward the exit threshold.
        boolean cavePresent =
            deepCaveDetected || detectedMode == AmbientMode.CAVE
                || (activeMode == AmbientMode.CAVE && currentCaveConfidence >= CAVE_EXIT_THRESHOLD);

        // The scanners update before pushLayers reads their weights on this same tick.
        VillageScanner.tick(level, player);
        OceanScanner.tick(level, player, cavePresent);

        // Fed every tick with the held detected mode, so stability thresholds count ticks.
        updateStability(detectedMode);
        if (BrivoZoDebugLog.enabled() && previousActiveMode != activeMode) {
            BrivoZoDebugLog.writeTransition(level.getGameTime(), previousActiveMode.name(), activeMode.name(), lastReasonCode);
        }
        WeatherProbe.WeatherKind weather = WeatherProbe.probe(level, player);
        pushLayers(player, level, weather, cavePresent);
        // Fires only on ticks that took a fresh sample. In water the counter stays 0, so nothing
        // is logged.
        if (BrivoZoDebugLog.enabled() && environmentCheckTicks == 1) {
            logDebugSample(level, player, cavePresent);
        }
        BrivoZoDebugLog.event("ClientTickHandler.tick:end");
    }

    /**
     * Forces silence while the player is in water. Clearing the counters and targets means nothing
     * carries over to the first dry sample.
     */
    private static void applyHardWaterGate() {
        detectedMode=activeMode=pendingMode=AmbientMode.NONE;
        stabilityCounter=0; environmentCheckTicks=0;
        detectedIndoorState=IndoorState.OUTDOOR;
        currentIndoorConfidence=targetIndoorConfidence=0f;
        currentUndergroundExposure=targetUndergroundExposure=0f;
        currentCaveConfidence=targetCaveConfidence=0f;
        lastReasonCode="WATER_GATE";
    }
    /**
     * NONE takes effect immediately. Any other mode must be requested on consecutive ticks: the
     * first request only sets pendingMode, and later ticks count up to 15 for entering CAVE, 20
     * for leaving CAVE, or 100 otherwise. For example, with DAY active and NIGHT detected, the
     * switch happens on the 101st NIGHT tick. A different request restarts the count.
     */
    private static void updateStability(AmbientMode desired) {
        if (desired == activeMode) { stabilityCounter=0; pendingMode=desired; return; }
        if (desired == AmbientMode.NONE) {
            transitionToMode(desired);
            stabilityCounter=0; pendingMode=desired; return;
        }
        if (desired == pendingMode) {
            stabilityCounter++;
            int stability = desired == AmbientMode.CAVE ? CAVE_ENTER_STABILITY_TICKS
                : activeMode == AmbientMode.CAVE ? CAVE_EXIT_STABILITY_TICKS : STABILITY_THRESHOLD;
            if (stabilityCounter >= stability) { transitionToMode(desired); stabilityCounter=0; }
        } else { pendingMode=desired; stabilityCounter=0; }
    }
    // ── Environment detection ─────────────────────────────────────────
    private static AmbientObservation observeEnvironment(Level level, Player player) {
        // Outside the overworld there is no ambient mode and the player counts as outdoors.
        if (!level.dimension().equals(Level.OVERWORLD))
            return new AmbientObservation(AmbientMode.NONE, IndoorState.OUTDOOR, 0f, 0f);

        BlockPos   pos        = player.blockPosition();
        // Indoor, exposure and cave scores use the eye block, while mode and biome use the feet
        // block.
        BlockPos   eyePos     = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        int        surfaceY   = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        // The median surface keeps a single tall column or pit from distorting depth.
        int        localSurf  = estimateLocalSurface(level, pos, surfaceY);
        IndoorState indoor    = detectIndoorState(level, eyePos, surfaceY);
        float      underExp   = calculateUndergroundExposure(level, eyePos, localSurf, indoor);
        float      caveConf   = calculateCaveConfidence(level, eyePos, localSurf, indoor);

        AmbientMode mode = determineMode(level, pos, caveConf, underExp);
        return new AmbientObservation(mode, indoor, underExp, caveConf);
    }

    /**
     * Precedence: cave below Y 40, then silence for any other deep position, then WIND for arid or
     * open frozen land or high altitude, then silence over ocean without blending, then the clock.
     * The night window runs from 13000 through 22999 of each 24000-tick day. Jungle sounds are
     * chosen only by day, and a night jungle gets NIGHT.
     */
    private static AmbientMode determineMode(Level level, BlockPos pos,
                                              float caveConf, float underExp) {
        Holder<Biome> biome = level.getBiome(pos);
        BiomeEnvironment environment = classifyBiomeEnvironment(level, biome, pos);

        boolean deepUnderground = isDeepCave(level, pos);
        if (pos.getY() < 40 && deepUnderground) {
            // Taking the larger of the fresh sample and the smoothed value keeps one low sample
            // from dropping an active cave.
            float effectiveCaveConfidence = Math.max(caveConf, currentCaveConfidence);
            boolean persistingCave = activeMode == AmbientMode.CAVE
                && (effectiveCaveConfidence >= CAVE_EXIT_THRESHOLD || underExp >= CAVE_EXIT_EXPOSURE_LIMIT);
            if (caveConf >= CAVE_ENTER_THRESHOLD || persistingCave) return AmbientMode.CAVE;
        }
        if (deepUnderground) return AmbientMode.NONE;
        if (environment.arid() || environment.frozenOpen()) return AmbientMode.WIND;

        boolean highAltitude = pos.getY() >= HIGH_ALTITUDE_Y && level.canSeeSky(pos);
        if (highAltitude) return AmbientMode.WIND;
        if (!BrivoZoConfig.oceanBlend && environment.ocean()) return AmbientMode.NONE;

        long timeOfDay = level.getOverworldClockTime() % 24000L;
        boolean isNight = timeOfDay >= 13000L && timeOfDay < 23000L;

        // Jungle: check only when day
        if (!isNight && environment.jungle()) return AmbientMode.JUNGLE_DAY;
        return isNight ? AmbientMode.NIGHT : AmbientMode.DAY;
    }

    /**
     * Requires no sky view, zero sky light, and a position more than CAVE_MARGIN below the
     * heightmap top. With the surface at Y 70, only Y 53 and lower qualify.
     */
    private static boolean isDeepCave(Level level, BlockPos pos) {
        return !level.canSeeSky(pos)
            && level.getBrightness(LightLayer.SKY, pos) == 0
            && pos.getY() < level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) - CAVE_MARGIN;
    }

    /**
     * Flags that determineMode reads. Jungle and arid come from the smoothed family, while frozen
     * and ocean come from the biome at the exact position.
     */
    record BiomeEnvironment(boolean jungle, boolean arid, boolean frozenOpen, boolean ocean) {}

    /**
     * Snowy wooded families keep their normal sounds instead of wind. Snowy beaches and frozen
     * oceans are excluded from woodedFrozen, so they always count as frozenOpen and never as
     * ocean.
     */
    private static BiomeEnvironment classifyBiomeEnvironment(Level level, Holder<Biome> biome, BlockPos pos) {
        boolean ocean = biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_BEACH);
        boolean snowyBeach = biome.is(Biomes.SNOWY_BEACH);
        boolean frozenOcean = biome.is(Biomes.FROZEN_OCEAN) || biome.is(Biomes.DEEP_FROZEN_OCEAN);
        boolean snowy = isFrozenBiome(level, biome, pos) || snowyBeach || frozenOcean;
        // This call may also advance the shared biome smoothing timer.
        BiomeFamily family = effectiveBiomeFamily(level, pos);
        boolean jungle = family == BiomeFamily.JUNGLE;
        boolean savanna = family == BiomeFamily.SAVANNA;
        boolean woodedFrozen = snowy && (family == BiomeFamily.NATURAL || jungle || savanna)
            && !frozenOcean && !snowyBeach;
        return new BiomeEnvironment(jungle, family == BiomeFamily.ARID, snowy && !woodedFrozen,
            ocean && !snowy && !snowyBeach && !frozenOcean);
    }

    /**
     * Named cold biomes match directly. Any other biome needs a low base temperature,
     * precipitation and actual snow at this position.
     */
    private static boolean isFrozenBiome(Level level, Holder<Biome> h, BlockPos pos) {
        return h.is(Biomes.SNOWY_PLAINS) || h.is(Biomes.ICE_SPIKES)
            || h.is(Biomes.FROZEN_PEAKS) || h.is(Biomes.JAGGED_PEAKS)
            || h.is(Biomes.SNOWY_SLOPES) || h.is(Biomes.GROVE)
            || h.is(Biomes.SNOWY_TAIGA) || h.is(Biomes.FROZEN_RIVER)
            || (h.value().getBaseTemperature() <= 0.15f
                && h.value().hasPrecipitation()
                && h.value().shouldSnow(level, pos));
    }

    /**
     * Used only by biomeFamily, which tests the jungle and savanna tags earlier, so those two tags
     * never yield NATURAL.
     */
    private static boolean isNaturalBiome(Holder<Biome> h) {
        return h.is(BiomeTags.IS_JUNGLE) || h.is(BiomeTags.IS_FOREST)
            || h.is(BiomeTags.IS_TAIGA) || h.is(BiomeTags.IS_SAVANNA)
            || h.is(Biomes.PLAINS) || h.is(Biomes.SUNFLOWER_PLAINS)
            || h.is(Biomes.MEADOW) || h.is(Biomes.SWAMP)
            || h.is(Biomes.MANGROVE_SWAMP) || h.is(Biomes.CHERRY_GROVE)
            || h.is(Biomes.GROVE);
    }

    // ── Indoor detection ──────────────────────────────────────────────
    private static IndoorState detectIndoorState(Level level, BlockPos eye, int surfaceY) {
        // Standing under leaves, climbables or a tree trunk reports fully outdoor.
        if (hasVegetationRoof(level, eye)) return IndoorState.OUTDOOR;
        // Samples a 3 x 3 grid at the eye height, matching the 9 samples assumed by skyClosure and
        // IndoorState.OUTDOOR.
        int visibleSky=0, checked=0;
        for (int dx=-SAMPLE_RADIUS; dx<=SAMPLE_RADIUS; dx+=2)
            for (int dz=-SAMPLE_RADIUS; dz<=SAMPLE_RADIUS; dz+=2) {
                if (AmbiAPI.isOpenToSky(level, eye.offset(dx, 0, dz))) visibleSky++;
                checked++;
            }
        float openSky  = (float) visibleSky / checked;
        float closedXZ = 1.0f - openSky;
        int   closedDirs = countClosedDirections(level, eye);
        boolean roof   = hasNearbyRoof(level, eye);
        // True when the eye is within CAVE_MARGIN of the surface or above it.
        boolean nearSurface = eye.getY() + CAVE_MARGIN >= surfaceY;
        // Weights are 45% closed sky, 35% walls and 20% roof. For example, 2 of 9 open, 2 walls, a
        // roof and near the surface gives (0.35 + 0.175 + 0.20) * 0.72 = 0.522.
        float confidence = closedXZ * 0.45f;
        confidence += (closedDirs / 4.0f) * 0.35f;
        confidence += roof ? 0.20f : 0.0f;
        if (nearSurface) confidence *= 0.72f;
        // With at most one closed direction, confidence is cut further, so a roof alone rarely
        // reads as indoors.
        if (closedDirs <= 1) confidence *= 0.55f;
        return new IndoorState(clamp(confidence), visibleSky, closedDirs, roof);
    }

    /**
     * Scans up to six blocks above the eye. Leaves, climbables or a log with leaves in the 5 x 5 x
     * 5 cube around it mean vegetation. The first opaque, view-blocking block ends the scan as a
     * real roof, and non-occluding blocks are skipped.
     */
    private static boolean hasVegetationRoof(Level level, BlockPos eye) {
        for (int y = 1; y <= ROOF_CHECK_HEIGHT; y++) {
            BlockPos above = eye.above(y);
            BlockState state = level.getBlockState(above);
            if (state.is(BlockTags.LEAVES) || state.is(BlockTags.CLIMBABLE)) return true;
            if (state.is(BlockTags.LOGS)) {
                for (BlockPos other : BlockPos.betweenClosed(above.offset(-2, -2, -2), above.offset(2, 2, 2))) {
                    if (level.getBlockState(other).is(BlockTags.LEAVES)) return true;
                }
            }
            if (state.canOcclude() && (state.isSolidRender() || state.isViewBlocking(level, above, new AABB(above)))) {
                return false;
            }
        }
        return false;
    }

    /**
     * A direction counts as closed only if all three blocks along it block the view, so the result
     * is 0 to 4.
     */
    private static int countClosedDirections(Level level, BlockPos eye) {
        int count = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            boolean closed = true;
            for (int d=1; d<=WALL_CHECK_DISTANCE; d++) {
                BlockPos p = eye.relative(dir, d);
                BlockState state = level.getBlockState(p);
                if (!blocksHorizontalView(level, p, state)) { closed=false; break; }
            }
            if (closed) count++;
        }
        return count;
    }

    /**
     * Leaves, climbables and logs with leaves nearby never count as walls, so standing among trees
     * reads as open. Other blocks need a collision shape, occlusion, and either solid rendering or
     * view blocking.
     */
    private static boolean blocksHorizontalView(Level level, BlockPos pos, BlockState state) {
        if (state.is(BlockTags.LEAVES) || state.is(BlockTags.CLIMBABLE)) return false;
        if (state.is(BlockTags.LOGS)) {
            for (BlockPos other : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
                if (level.getBlockState(other).is(BlockTags.LEAVES)) return false;
            }
        }
        return !state.getCollisionShape(level, pos).isEmpty() && state.canOcclude()
            && (state.isSolidRender() || state.isViewBlocking(level, pos, new AABB(pos)));
    }

    /**
     * Same upward scan as hasVegetationRoof, but vegetation is skipped rather than ending the
     * scan. It reports true at the first opaque block within six blocks.
     */
    private static boolean hasNearbyRoof(Level level, BlockPos eye) {
        for (int y=1; y<=ROOF_CHECK_HEIGHT; y++) {
            BlockPos above = eye.above(y);
            BlockState state = level.getBlockState(above);
            if (state.is(BlockTags.LEAVES) || state.is(BlockTags.CLIMBABLE)) continue;
            if (state.is(BlockTags.LOGS)) {
                boolean nearbyLeaves=false;
                for (BlockPos other : BlockPos.betweenClosed(above.offset(-2, -2, -2), above.offset(2, 2, 2)))
                    if (level.getBlockState(other).is(BlockTags.LEAVES)) { nearbyLeaves=true; break; }
                if (nearbyLeaves) continue;
            }
            if (!state.canOcclude()) continue;
            if (state.isSolidRender() || state.isViewBlocking(level, above,
                    new AABB(above))) return true;
        }
        return false;
    }

    // ── Underground ───────────────────────────────────────────────────
    /**
     * Return an exposure in {@code [0, 1]}: 0 means open to the surface, 1 means fully sheltered underground.
     *
     * @param level          current client level
     * @param eyePos         player eye position
     * @param estimatedSurface neighbourhood surface estimate
     * @param indoorState    indoor/underground state object
     */
    private static float calculateUndergroundExposure(Level level, BlockPos eyePos,
                                                      int estimatedSurface, IndoorState indoorState) {
        // Depth is (surface - eyeY - 2) / 18, clamped. With the surface at 64, an eye at 56 gives
        // 0.33, and an eye at 40 or lower gives 1.
        float depth = clamp((estimatedSurface - eyePos.getY() - SAMPLE_RADIUS)
            / (float) (WALL_CHECK_DISTANCE * ROOF_CHECK_HEIGHT));
        float closure = skyClosure(level, eyePos, indoorState);
        float horizontal = indoorState.closedDirections() / 4f;
        // Darkness is zero when the eye sees the sky; otherwise it is the missing fraction of the
        // 0 to 15 sky light.
        float darkness = AmbiAPI.isOpenToSky(level, eyePos) ? 0f
            : 1f - (level.getBrightness(LightLayer.SKY, eyePos) / 15f);
        // Shelter grows with whichever of depth or wall closure is larger. A fully enclosed deep
        // spot sums to 0.45 + 0.30 + 0.35 + 0.15 = 1.25, which clamps to 1.
        float shelter = 0.35f + (0.65f * Math.max(depth, horizontal));
        return clamp((depth * 0.45f) + (shelter * closure * 0.30f)
            + (darkness * (0.15f + 0.20f * Math.max(depth, horizontal))) + (horizontal * 0.15f));
    }

    /**
     * Builds the same depth, closure and darkness inputs as the exposure calculation and delegates
     * the weighting to CaveConfidenceMath.
     */
    private static float calculateCaveConfidence(Level level, BlockPos eyePos,
                                                 int estimatedSurface, IndoorState indoorState) {
        float depth = clamp((estimatedSurface - eyePos.getY() - SAMPLE_RADIUS)
            / (float) (WALL_CHECK_DISTANCE * ROOF_CHECK_HEIGHT));
        float closure = skyClosure(level, eyePos, indoorState);
        float darkness = AmbiAPI.isOpenToSky(level, eyePos) ? 0f
            : 1f - (level.getBrightness(LightLayer.SKY, eyePos) / 15f);
        return CaveConfidenceMath.calculate(depth, closure, darkness, indoorState.closedDirections() / 4f);
    }

    private static float skyClosure(Level level, BlockPos origin, IndoorState indoorState) {
        // The fraction of the nine grid samples that lack sky. For example, 3 visible with an open
        // eye gives (1 - 3/9) * 0.35 = 0.233.
        float closure = 1.0f - indoorState.visibleSkySamples() / 9.0f;
        if (AmbiAPI.isOpenToSky(level, origin)) closure *= 0.35f;
        return closure;
    }

    /**
     * Return the median surface height from a 3 x 3 neighbourhood around the player.
     *
     * @param level            current client level
     * @param playerPos        player block position
     * @param fallbackSurface  center surface sample used as fallback
     */
    private static int estimateLocalSurface(Level level, BlockPos playerPos, int fallbackSurface) {
        // Samples a 3 x 3 grid at 4-block spacing and sorts it; index 4 is the median of nine.
        int[] samples = new int[9];
        int index = 0;
        for (int dx=-4; dx<=4; dx+=4) for (int dz=-4; dz<=4; dz+=4)
            samples[index++] = level.getHeight(Heightmap.Types.WORLD_SURFACE,
                playerPos.getX()+dx, playerPos.getZ()+dz);
        Arrays.sort(samples);
        // A median of 0 or below falls back to the centre column's height.
        return samples[4] > 0 ? samples[4] : fallbackSurface;
    }

    // ── Utilities ─────────────────────────────────────────────────────
    private static void transitionToMode(AmbientMode mode) {
        // Only this method writes activeMode outside the water gate and reset.
        if (mode == activeMode) return;
        activeMode = mode;
    }

    /**
     * Return the registered rule identifier for one ambient mode.
     *
     * @param mode ambient mode
     * @return registered rule identifier, or {@code null} when the mode has no rule
     */
    private static String ruleFor(AmbientMode mode) {
        // OCEAN has no environment rule here because ocean waves go out on their own channel.
        return switch (mode) {
            case DAY -> "birds_day";
            case SAVANNA_DAY -> "savanna_day";
            case SAVANNA_NIGHT -> "savanna_night";
            case NIGHT -> "birds_night";
            case JUNGLE_DAY -> "jungles_day";
            case WIND -> "wind";
            case CAVE -> "cave_ambience";
            case RAIN, THUNDER -> "rain_storm";
            case DESERT_STORM -> "desert_storm";
            case OCEAN, NONE -> null;
        };
    }

    /**
     * Return a mode's base player volume before runtime modifiers.
     *
     * @param mode ambient mode
     * @return mode volume in {@code [0, 1]}
     */
    private static float volumeFor(AmbientMode mode) {
        // SAVANNA_NIGHT uses a literal 1.0, and SAVANNA_DAY reuses the DAY volume.
        return switch (mode) {
            case DAY          -> VOLUME_DAY;
            case SAVANNA_DAY  -> VOLUME_DAY;
            case SAVANNA_NIGHT -> 1.0f;
            case NIGHT        -> VOLUME_NIGHT;
            case JUNGLE_DAY   -> VOLUME_JUNGLE;
            case WIND         -> VOLUME_WIND;
            case CAVE         -> VOLUME_CAVE;
            case RAIN         -> VOLUME_RAIN;
            case THUNDER      -> VOLUME_THUNDER;
            case DESERT_STORM -> VOLUME_DESERT_STORM;
            case OCEAN        -> VOLUME_OCEAN;
            case NONE         -> 0f;
        };
    }

    /**
     * Blends linearly from 1 when outdoors down to the configured indoor multiplier at full
     * confidence. With a config of 0.4 and confidence 0.5, the result is 1 - 0.6 * 0.5 = 0.7.
     */
    private static float indoorMultiplier(float confidence) {
        return 1.0f - ((1.0f - BrivoZoConfig.indoorMultiplier) * confidence);
    }

    /** @param exposure 0 = open sky, 1 = deep shelter */
    private static float undergroundMultiplier(float exposure) {
        // A piecewise-linear fade: exposure 0.45 sits halfway between 0.70 and 0.50, giving 0.60.
        // Exposure up to 0.10 has no effect.
        float value = clamp(exposure);
        if (value <= 0.10f) return 1.0f;
        if (value <= 0.20f) return interpolate(value, 0.1f, 1.0f, 0.2f, 0.95f);
        if (value <= 0.30f) return interpolate(value, 0.2f, 0.95f, 0.3f, 0.85f);
        if (value <= 0.40f) return interpolate(value, 0.3f, 0.85f, 0.4f, 0.70f);
        if (value <= 0.50f) return interpolate(value, 0.4f, 0.70f, 0.5f, 0.50f);
        if (value <= 0.60f) return interpolate(value, 0.5f, 0.50f, 0.6f, 0.30f);
        if (value <= 0.70f) return interpolate(value, 0.6f, 0.30f, 0.7f, 0.15f);
        if (value <= 0.80f) return interpolate(value, 0.7f, 0.15f, 0.8f, 0.05f);
        // Past 0.8 the curve extrapolates toward 0 at 0.9 and is clamped, so 0.85 gives 0.025 and
        // anything from 0.9 up gives 0.
        return clamp(interpolate(value, 0.8f, 0.05f, 0.9f, 0f));
    }

    /**
     * Linearly interpolate a single point between two curve stops.
     *
     * @param value            current input value
     * @param leftValue        left interpolation input bound
     * @param leftResult       output at the left bound
     * @param rightValue       right interpolation input bound
     * @param rightResult      output at the right bound
     */
    private static float interpolate(float value, float leftValue, float leftResult,
                                     float rightValue, float rightResult) {
        // Does not clamp, so values outside the bounds extrapolate along the same line.
        float ratio=(value-leftValue)/(rightValue-leftValue);
        return leftResult + (rightResult-leftResult)*ratio;
    }

    private static float clamp(float value) { return Math.max(0f, Math.min(1f, value)); }

    /**
     * Reset detector state and close diagnostics when leaving a world.
     *
     * @param newLevel target level, or {@code null} when no world is active
     */
    private static void reset(Level newLevel) {
        // Clears published layers, both scanners and every detector field. The debug log is closed
        // only when leaving a world, not on a level switch.
        AmbiCoreIntegration.clear();
        if (newLevel == null) BrivoZoDebugLog.close();
        VillageScanner.reset();
        OceanScanner.reset();
        activeMode = pendingMode = detectedMode = AmbientMode.NONE;
        lastBiomeSampleGameTime = Long.MIN_VALUE;
        effectiveBiomeFamily = pendingBiomeFamily = BiomeFamily.OTHER;
        biomeCommitTicks = 0;
        detectedIndoorState = IndoorState.OUTDOOR;
        currentIndoorConfidence = targetIndoorConfidence = 0f;
        currentUndergroundExposure = targetUndergroundExposure = 0f;
        currentCaveConfidence = targetCaveConfidence = 0f;
        stabilityCounter = environmentCheckTicks = 0;
        treeScanTicks = nearbyTreeCount = 0;
        treesNearby = false;
        // Reason codes distinguish a world exit from a level or master-switch reset.
        lastReasonCode = newLevel == null ? "PLAYER_NULL" : "RESET";
        lastLevel=newLevel;
    }

    /**
     * Emit a compact diagnostic snapshot for one ambient evaluation tick.
     *
     * @param level        current client level
     * @param player       local player
     * @param cavePresent  whether cave state is active or observed
     */
    private static void logDebugSample(Level level, Player player, boolean cavePresent) {
        // Recomputes the surface, indoor state and depth from this tick's position so the logged
        // inputs match the logged outputs.
        BlockPos pos = player.blockPosition();
        BlockPos eye = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        int localSurface = estimateLocalSurface(level, pos, surface);
        IndoorState indoor = detectIndoorState(level, eye, surface);
        float depth = clamp((localSurface - pos.getY() - SAMPLE_RADIUS)
            / (float) (WALL_CHECK_DISTANCE * ROOF_CHECK_HEIGHT));
        float closure = skyClosure(level, eye, indoor);
        float darkness = 1f - (level.getBrightness(LightLayer.SKY, pos) / 15f);
        // Logs the smoothed exposure that pushLayers uses, not a fresh sample.
        float exposure = currentUndergroundExposure;
        String proposedRule = ruleFor(activeMode);
        // Weather is forced to clear in caves, the same way pushLayers does it.
        WeatherProbe.WeatherKind logicalWeather = cavePresent ? WeatherProbe.WeatherKind.CLEAR
            : WeatherProbe.probe(level, player);
        String proposedWildWeather = ruleFor(logicalWeather);
        // Mirrors the base ocean volume from pushLayers, without its cave, rain, frozen and
        // submerged adjustments.
        float proposedOceanVolume = OceanScanner.oceanWeight() * VOLUME_OCEAN
            * BrivoZoConfig.volumeMul(AmbientMode.OCEAN) * BrivoZoConfig.masterVolume
            * currentIndoorMultiplier() * undergroundMultiplier(exposure);
        // Recreates determineMode's cave-persistence test from the current values for comparison
        // in the log.
        boolean caveActive = activeMode == AmbientMode.CAVE
            && (Math.max(targetCaveConfidence, currentCaveConfidence) >= CAVE_EXIT_THRESHOLD
            || exposure >= CAVE_EXIT_EXPOSURE_LIMIT);
        BrivoZoDebugLog.write(level.getGameTime(), level.dimension().identifier().toString(),
            level.getBiome(pos).toString(), pos.getY(), player.getEyeY(), localSurface,depth,
            indoor.visibleSkySamples(), closure, level.getBrightness(LightLayer.SKY, pos),darkness,
            indoor.closedDirections(), indoor.nearbyRoof(), indoor.confidence(),
            targetCaveConfidence, currentCaveConfidence,
            exposure, detectedMode.name(), activeMode.name(), pendingMode.name(), stabilityCounter,
            caveActive, cavePresent, lastReasonCode,
            player.isInWater(), player.isUnderWater(), player.getFluidHeight(FluidTags.WATER),
            player.isInWater(), player.isEyeInFluid(FluidTags.WATER),
            OceanScanner.oceanWeight(), OceanScanner.targetOceanWeight(), OceanScanner.landWeight(),
            proposedOceanVolume, proposedRule, proposedWildWeather, "NOT_EXPOSED", "NOT_EXPOSED",
            "NOT_EXPOSED");
    }

    private static float currentIndoorMultiplier() {
        return indoorMultiplier(currentIndoorConfidence);
    }

    /**
     * CLEAR maps to null, so publishing it switches the weather layer off.
     */
    private static String ruleFor(WeatherProbe.WeatherKind weather) {
        return switch (weather) {
            case RAIN, THUNDER -> "rain_storm";
            case DESERT_STORM -> "desert_storm";
            case CLEAR -> null;
        };
    }

    /**
     * Map one weather kind to its corresponding ambient mode.
     *
     * @param weather     weather classification
     */
    static AmbientMode modeForWeather(WeatherProbe.WeatherKind weather) {
        // Package-private, so other classes in this package can use it.
        return switch (weather) {
            case RAIN -> AmbientMode.RAIN;
            case THUNDER -> AmbientMode.THUNDER;
            case DESERT_STORM -> AmbientMode.DESERT_STORM;
            case CLEAR -> AmbientMode.NONE;
        };
    }

    /**
     * Publish all weighted ambient layers to AmbiCore.
     *
     * @param player      local player
     * @param level       current client level
     * @param weather     weather classification
     * @param cavePresent whether cave state is active or observed
     */
    private static void pushLayers(Player player, Level level,WeatherProbe.WeatherKind weather, boolean cavePresent) {
        // Outside the overworld, every channel is zeroed and music suppression is released.
        if (!level.dimension().equals(Level.OVERWORLD)) {
            AmbiCoreIntegration.publishAmbientLayers(null, 0f, null, 0f);
            AmbiCoreIntegration.publishWeather(null, 0f);
            AmbiCoreIntegration.publish("ocean_waves", 0f);
            AmbiCoreIntegration.publish("village", 0f);
            AmbiCoreIntegration.publishMusicSuppression(false);
            return;
        }
        // The indoor and underground multipliers are computed once from smoothed values and shared
        // by every layer below except cave and village.
        float master=BrivoZoConfig.masterVolume, indoor=indoorMultiplier(currentIndoorConfidence), underground=undergroundMultiplier(currentUndergroundExposure);
        // In a cave the weather is treated as clear.
        WeatherProbe.WeatherKind logicalWeather = cavePresent ? WeatherProbe.WeatherKind.CLEAR : weather;
        // Plains mode replaces DAY birds with wind plus quieter birds. It requires DAY, clear
        // weather, an eye open to sky and no nearby trees.
        boolean exactPlains = isExactPlains(level, player.blockPosition());
        boolean plains = exactPlains && activeMode == AmbientMode.DAY
            && logicalWeather == WeatherProbe.WeatherKind.CLEAR
            && AmbiAPI.isOpenToSky(level, BlockPos.containing(player.getX(), player.getEyeY(), player.getZ()))
            && !hasNearbyTrees(level, player.blockPosition());
        BiomeFamily weightedFamily = effectiveBiomeFamily(level, player.blockPosition());
        SavannaProfile savanna = weightedFamily == BiomeFamily.SAVANNA
            ? new SavannaProfile(effectiveSavannaWindswept(level, player.blockPosition()))
            : null;
        AmbientMode environmentMode = activeMode;
        // Plains during rain or storms gets wind only, without the bird layer.
        if (exactPlains && activeMode == AmbientMode.DAY && logicalWeather != WeatherProbe.WeatherKind.CLEAR)
            environmentMode = AmbientMode.WIND;
        else if (plains)
            environmentMode = AmbientMode.WIND;
        // A mode switched off in config plays silence, because volumeFor(NONE) is 0.
        if (!BrivoZoConfig.enabled(environmentMode)) environmentMode = AmbientMode.NONE;
        float envVol=volumeFor(environmentMode)*BrivoZoConfig.volumeMul(environmentMode)*master;
        // Cave volume is not reduced by indoor or underground multipliers. Other modes are, and
        // they duck to 38% under the raw probed weather: a DAY of 0.8 in rain becomes 0.304.
        if (environmentMode != AmbientMode.NONE && environmentMode != AmbientMode.CAVE) {
            envVol*=indoor*underground;
            if (weather == WeatherProbe.WeatherKind.RAIN || weather == WeatherProbe.WeatherKind.THUNDER
                    || weather == WeatherProbe.WeatherKind.DESERT_STORM)
                envVol*=0.38f;
            // When ocean weight exceeds 0.20, the environment layer scales by land weight, floored
            // at 5%.
            if (OceanScanner.oceanWeight()>0.20f)
                envVol*=Math.max(OceanScanner.landWeight(), 0.05f);
        }
        AmbientMode weatherMode = modeForWeather(logicalWeather);
        if (!BrivoZoConfig.enabled(weatherMode)) weatherMode = AmbientMode.NONE;
        float weatherVol=volumeFor(weatherMode)*BrivoZoConfig.volumeMul(weatherMode)*master*indoor*underground;
        // Ocean volume starts from the scanner weight and is then cut by cave presence, actual
        // rain, frozen water and deep submersion in turn.
        float oceanVol =OceanScanner.oceanWeight() * VOLUME_OCEAN * BrivoZoConfig.volumeMul(AmbientMode.OCEAN) * master * indoor * underground;
        if (cavePresent) oceanVol = 0f;
        if (WeatherProbe.isActualRain(level, player.blockPosition())) oceanVol *= 0.45f;
        if (OceanScanner.frozen()) oceanVol *= 0.7f;
        // Applies only when the eye is in water and the player is more than six blocks below sea
        // level.
        if (player.isEyeInFluid(FluidTags.WATER)&&player.getY()<level.getSeaLevel()-6) oceanVol *= 0.62f;
        float villageWeight = VillageScanner.villageWeight(player, logicalWeather, cavePresent);
        // Village volume skips the indoor and underground multipliers and is silenced in caves or
        // when disabled.
        float villageVol = cavePresent ? 0f : villageWeight * VOLUME_VILLAGE * BrivoZoConfig.villageVolumeMul() * master;
        if (!BrivoZoConfig.villageEnabled) villageVol = 0f;
        // While the smoothed family is SAVANNA and a surface mode is active (not CAVE or NONE),
        // the savanna layer replaces the environment layer, each layer only while its switch is
        // on. Every surface mode other than NIGHT uses the day variant.
        if (savanna != null && activeMode != AmbientMode.CAVE && activeMode != AmbientMode.NONE) {
            // A windswept savanna plays its savanna layer at 80% and adds a WIND layer, which
            // stays silent if WIND is disabled.
            boolean night = activeMode == AmbientMode.NIGHT;
            AmbientMode savannaMode = night ? AmbientMode.SAVANNA_NIGHT : AmbientMode.SAVANNA_DAY;
            float savannaVol = BrivoZoConfig.enabled(savannaMode) ? volumeFor(savannaMode) * BrivoZoConfig.volumeMul(savannaMode)
                * master * indoor * underground * (savanna.windswept ? 0.80f : 1.0f) : 0f;
            float windVol = savanna.windswept && BrivoZoConfig.enabled(AmbientMode.WIND) ? volumeFor(AmbientMode.WIND)
                * BrivoZoConfig.volumeMul(AmbientMode.WIND) * master * indoor * underground : 0f;
            AmbiCoreIntegration.publishAmbientLayers(night ? "savanna_night" : "savanna_day", savannaVol,
                savanna.windswept ? "wind" : null, windVol);
        } else if (plains) {
            // In plains, envVol already holds the WIND volume, and birds play at PLAINS_BIRDS_GAIN
            // of DAY.
            float birdVol = BrivoZoConfig.enabled(AmbientMode.DAY)
                ? volumeFor(AmbientMode.DAY)*BrivoZoConfig.volumeMul(AmbientMode.DAY)*PLAINS_BIRDS_GAIN*master*indoor*underground
                : 0f;
            AmbiCoreIntegration.publishAmbientLayers("wind", envVol, "birds_day", birdVol);
        } else AmbiCoreIntegration.publishAmbient(ruleFor(environmentMode),envVol);
        AmbiCoreIntegration.publishWeather(ruleFor(weatherMode),weatherVol);
        // Ocean stays silent when its switch is off, independent of the computed volume.
        AmbiCoreIntegration.publish("ocean_waves",cavePresent || !BrivoZoConfig.oceanEnabled ? 0f : oceanVol);
        AmbiCoreIntegration.publish("village", villageVol);
        // Music is held back only while CAVE is the active mode and both cave switches are on.
        AmbiCoreIntegration.publishMusicSuppression(activeMode == AmbientMode.CAVE
            && BrivoZoConfig.caveEnabled && BrivoZoConfig.caveSilencesMusic);
    }

    /**
     * Only the two exact plains biomes qualify, unlike the broader NATURAL family.
     */
    private static boolean isExactPlains(Level level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        return biome.is(Biomes.PLAINS) || biome.is(Biomes.SUNFLOWER_PLAINS);
    }

    /**
     * Ordinals index the per-sample counts. Because dominant selection uses a strict greater-than,
     * a tie keeps the family declared first.
     */
    private enum BiomeFamily { OTHER, JUNGLE, NATURAL, SAVANNA, ARID, OCEAN }

    /**
     * Classify a biome holder into one ambient biome family.
     *
     * @param biome biome holder
     * @return normalized biome family
     */
    private static BiomeFamily biomeFamily(Holder<Biome> biome) {
        // Order decides biomes carrying several tags: jungle wins over savanna, which wins over
        // ocean and beach.
        if (biome.is(BiomeTags.IS_JUNGLE)) return BiomeFamily.JUNGLE;
        if (biome.is(BiomeTags.IS_SAVANNA)) return BiomeFamily.SAVANNA;
        if (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_BEACH)) return BiomeFamily.OCEAN;
        if (biome.is(Biomes.DESERT) || biome.is(Biomes.BADLANDS) || biome.is(Biomes.ERODED_BADLANDS)
                || biome.is(Biomes.WOODED_BADLANDS)) return BiomeFamily.ARID;
        if (isNaturalBiome(biome)) return BiomeFamily.NATURAL;
        return BiomeFamily.OTHER;
    }

    /**
     * Samples at most every 10 game ticks and counts families over loaded sample columns. A new
     * dominant family becomes pending, then commits after 80 accumulated ticks of qualifying
     * samples. For example, with 17 samples and NATURAL current, 11 JUNGLE leaves NATURAL at
     * 0.353, above the exit share, so nothing changes. At 12 JUNGLE, NATURAL drops to 0.294 and
     * JUNGLE becomes pending.
     */
    private static BiomeFamily effectiveBiomeFamily(Level level, BlockPos center) {
        long now = level.getGameTime();
        if (lastBiomeSampleGameTime != Long.MIN_VALUE
                && now - lastBiomeSampleGameTime < BIOME_SAMPLE_INTERVAL_TICKS) return effectiveBiomeFamily;
        // The first sample after a reset adds nothing, and long gaps count as one interval.
        int elapsed = lastBiomeSampleGameTime == Long.MIN_VALUE ? 0
            : (int) Math.min(now - lastBiomeSampleGameTime, BIOME_SAMPLE_INTERVAL_TICKS);
        lastBiomeSampleGameTime = now;
        BlockPos[] samples = biomeSamples(center);
        int[] counts = new int[BiomeFamily.values().length]; int valid = 0;
        for (BlockPos sample : samples) if (level.hasChunkAt(sample)) { counts[biomeFamily(level.getBiome(sample)).ordinal()]++; valid++; }
        // With no loaded chunks the family is kept, but the sample time is still advanced.
        if (valid == 0) return effectiveBiomeFamily;
        BiomeFamily dominant = BiomeFamily.OTHER; int dominantCount = 0;
        for (BiomeFamily family : BiomeFamily.values()) if (counts[family.ordinal()] > dominantCount) { dominant = family; dominantCount = counts[family.ordinal()]; }
        float share = (float) dominantCount / valid;
        float currentShare = (float) counts[effectiveBiomeFamily.ordinal()] / valid;
        boolean qualifies = dominant == effectiveBiomeFamily
            || share >= BIOME_ENTER_SHARE && (effectiveBiomeFamily == BiomeFamily.OTHER || currentShare < BIOME_EXIT_SHARE);
        if (qualifies && dominant != effectiveBiomeFamily) {
            if (dominant != pendingBiomeFamily) { pendingBiomeFamily = dominant; biomeCommitTicks = 0; }
            else if ((biomeCommitTicks += elapsed) >= BIOME_COMMIT_TICKS) { effectiveBiomeFamily = dominant; biomeCommitTicks = 0; }
        } else { pendingBiomeFamily = effectiveBiomeFamily; biomeCommitTicks = 0; }
        return effectiveBiomeFamily;
    }

    /**
     * Returns the centre plus eight points each at 6 and 12 blocks, all at the centre's Y.
     */
    static BlockPos[] biomeSamples(BlockPos c) {
        int s = BIOME_SAMPLE_RADIUS_NEAR, f = BIOME_SAMPLE_RADIUS_FAR;
        return new BlockPos[] {c, c.offset(s,0,0), c.offset(s,0,s), c.offset(0,0,s), c.offset(-s,0,s),
            c.offset(-s,0,0), c.offset(-s,0,-s), c.offset(0,0,-s), c.offset(s,0,-s),
            c.offset(f,0,0), c.offset(f,0,f), c.offset(0,0,f), c.offset(-f,0,f),
            c.offset(-f,0,0), c.offset(-f,0,-f), c.offset(0,0,-f), c.offset(f,0,-f)};
    }

    private record SavannaProfile(boolean windswept) {}

    /**
     * Counts only loaded savanna-type samples, and a tie counts as windswept: 3 of 6 gives true.
     * It is recomputed on every call, with no smoothing.
     */
    private static boolean effectiveSavannaWindswept(Level level, BlockPos center) {
        int total = 0, windswept = 0;
        for (BlockPos sample : biomeSamples(center)) {
            if (!level.hasChunkAt(sample)) continue;
            SavannaProfile profile = savannaProfile(level, sample);
            if (profile == null) continue;
            total++;
            if (profile.windswept()) windswept++;
        }
        return total > 0 && windswept * 2 >= total;
    }

    /**
     * Returns null for every biome outside the three savanna biomes, and the caller skips nulls.
     */
    private static SavannaProfile savannaProfile(Level level, BlockPos pos) {
        Holder<Biome> biome = level.getBiome(pos);
        if (biome.is(Biomes.WINDSWEPT_SAVANNA)) return new SavannaProfile(true);
        if (biome.is(Biomes.SAVANNA) || biome.is(Biomes.SAVANNA_PLATEAU)) return new SavannaProfile(false);
        return null;
    }

    /**
     * Returns the cached answer for ten calls and scans on the eleventh, counting any log or
     * leaves block.
     */
    private static boolean hasNearbyTrees(Level level, BlockPos center) {
        if (treeScanTicks++ < TREE_SCAN_INTERVAL_TICKS) return treesNearby;
        treeScanTicks = 0; int count = 0;
        for (int dx=-TREE_SCAN_RADIUS; dx<=TREE_SCAN_RADIUS; dx+=TREE_SCAN_STEP)
            for (int dz=-TREE_SCAN_RADIUS; dz<=TREE_SCAN_RADIUS; dz+=TREE_SCAN_STEP)
                for (int dy=TREE_SCAN_VERTICAL_MIN; dy<=TREE_SCAN_VERTICAL_MAX; dy+=TREE_SCAN_STEP) {
                    BlockPos pos = center.offset(dx, dy, dz); BlockState state = level.getBlockState(pos);
                    if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) count++;
                }
        nearbyTreeCount = count;
        // Hysteresis: trees count as nearby from 8 blocks on and stop below 6.
        if (treesNearby ? count < TREE_EXIT_THRESHOLD : count >= TREE_ENTER_THRESHOLD) treesNearby = count >= TREE_ENTER_THRESHOLD;
        return treesNearby;
    }

    private record IndoorState(float confidence, int visibleSkySamples, int closedDirections, boolean nearbyRoof) {
        /**
         * All nine grid samples see sky, with no walls and no roof.
         */
        private static final IndoorState OUTDOOR = new IndoorState(0f, 9, 0, false);
    }

    /**
     * Carries one environment sample from observeEnvironment to the fields in onClientTick.
     */
    private record AmbientObservation(AmbientMode mode, IndoorState indoorState, float undergroundExposure, float caveConfidence) {}
}
