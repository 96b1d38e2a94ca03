/*
 * Client-side Forge handler that, at the end of each tick for the local player, picks an ambient
 * sound mode and publishes per-track gains to AmbiCoreIntegration. onPlayerTick drives it:
 * OceanTracker and VillageTracker tick first, then getDesiredMode ranks dimension, cave depth,
 * water, weather, altitude and a sampled biome family. updateStableMode only switches activeMode
 * after a changed candidate holds steady. All state is static and shared by the event methods.
 * resetState clears it when the world object changes, when the master switch is off, or when
 * onClientTick finds no player or world. onClientTick separately republishes whether vanilla music
 * is suppressed, which holds only while activeMode is CAVE.
 */
package com.brivozo.handler;

import com.brivozo.AmbiCoreIntegration;
import com.brivozo.client.audio.OceanTracker;
import com.brivozo.client.audio.VillageTracker;
import com.brivozo.client.config.BrivoZoConfig;

import java.util.Locale;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLeaves;
import net.minecraft.block.BlockLog;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ChunkProviderClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Biomes;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.DimensionType;
import net.minecraft.world.EnumSkyBlock;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraftforge.common.BiomeDictionary;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid = "brivozo", value = Side.CLIENT)
public final class AmbientSoundHandler {
    /**
     * A position counts as deep cave only if it lies more than this many blocks below the
     * func_175645_m height at that spot.
     */
    private static final int CAVE_MARGIN = 16;
    /**
     * A new candidate mode must be requested on this many further consecutive player ticks before
     * it becomes active.
     */
    private static final int STABILITY_THRESHOLD = 100;
    /**
     * Inner ring radius of biomeSamples; with the outer ring this gives 17 sample points.
     */
    private static final int BIOME_SAMPLE_RADIUS_NEAR = 6;
    private static final int BIOME_SAMPLE_RADIUS_FAR = 12;
    /**
     * The biome family is resampled every this many calls, or on every call while the family is
     * still OTHER.
     */
    private static final int BIOME_SAMPLE_INTERVAL_TICKS = 10;
    /**
     * A rival family may take over only with at least 60% of loaded samples while the current one
     * has under 30%.
     */
    private static final float BIOME_ENTER_SHARE = 0.60F;
    private static final float BIOME_EXIT_SHARE = 0.30F;
    /**
     * Each qualifying sample adds 10, so eight qualifying samples in a row for the same rival are
     * needed to commit it.
     */
    private static final int BIOME_COMMIT_TICKS = 80;
    private static final int BIOME_EXIT_GRACE_TICKS = 5;
    private static final int HIGH_ALTITUDE_Y = 140;
    /**
     * The tree scan runs on every eleventh call, since the counter is compared before it is
     * incremented.
     */
    private static final int TREE_SCAN_INTERVAL_TICKS = 10;
    /**
     * Scan grid is 11 by 11 horizontally and 9 levels vertically (-2 to 14 in steps of 2), so 1089
     * block lookups per scan.
     */
    private static final int TREE_SCAN_RADIUS = 10;
    private static final int TREE_SCAN_VERTICAL_MIN = -2;
    private static final int TREE_SCAN_VERTICAL_MAX = 14;
    private static final int TREE_SCAN_STEP = 2;
    private static final int TREE_ENTER_THRESHOLD = 8;
    private static final int TREE_EXIT_THRESHOLD = 6;
    /**
     * Plains birds play at half the configured day volume.
     */
    private static final float PLAINS_BIRDS_GAIN = 0.5F;

    private enum AmbientMode { NONE, DAY, NIGHT, JUNGLE_DAY, RAIN, THUNDER, DESERT_STORM, WIND, OCEAN, CAVE }

    /**
     * Mode whose track is currently published; it changes only through transitionToMode.
     */
    private static AmbientMode activeMode = AmbientMode.NONE;
    /**
     * Candidate mode and how many consecutive ticks it has been requested; both are reset whenever
     * the request changes.
     */
    private static AmbientMode pendingMode = AmbientMode.NONE;
    private static int stabilityCounter = 0;
    /**
     * Compared by reference to detect a world change; resetState does not touch it, so callers
     * assign it themselves.
     */
    private static World lastWorld = null;
    private static boolean musicSuppressed = false;
    /**
     * treeScanTicks and treesNearby are not cleared by resetState, so they carry over across
     * worlds.
     */
    private static int treeScanTicks = 0;
    private static boolean treesNearby = false;
    /**
     * biomeSampleTicks counts calls to effectiveBiomeFamily, not ticks; on most overworld ticks it
     * is called twice.
     */
    private static int biomeSampleTicks = 0;
    private static BiomeFamily effectiveBiomeFamily = BiomeFamily.OTHER;
    private static BiomeFamily pendingBiomeFamily = BiomeFamily.OTHER;
    private static int biomeCommitTicks = 0;
    private static int biomeGraceTicks = 0;
    private static final VillageTracker VILLAGE = new VillageTracker();
    private static final OceanTracker OCEAN = new OceanTracker();

    private AmbientSoundHandler() {
    }

    /**
     * True only when master, cave and suppress-cave-music settings are all on and the stable mode
     * is CAVE.
     */
    public static boolean shouldSuppressVanillaMusic() {
        BrivoZoConfig cfg = BrivoZoConfig.get();
        return cfg.masterEnabled && cfg.caveEnabled && cfg.suppressCaveMusic && activeMode == AmbientMode.CAVE;
    }

    @SubscribeEvent
    public static void onConfigChanged(ConfigChangedEvent.OnConfigChangedEvent event) {
        // Config events for other mods are ignored.
        if ("brivozo".equals(event.getModID())) {
            BrivoZoConfig.reload();
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the client side is handled, and only for the local player
        // instance, matched by reference.
        if (event.phase != TickEvent.Phase.END || event.side != Side.CLIENT) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null || event.player != mc.field_71439_g) {
            return;
        }

        EntityPlayer player = event.player;
        World world = player.field_70170_p;
        if (world == null || !world.field_72995_K) {
            return;
        }

        // A new world object clears the debounced mode and biome family so nothing from the old
        // world leaks into the new one.
        if (lastWorld != world) {
            resetState();
            lastWorld = world;
        }

        BrivoZoConfig cfg = BrivoZoConfig.get();
        // With the master switch off, state is cleared on every tick, which also clears published
        // output.
        if (!cfg.masterEnabled) {
            resetState();
            return;
        }

        BlockPos playerPos = player.func_180425_c();
        // Both trackers see the previous tick's mode, because activeMode is updated only after
        // they run.
        float oceanCoverage = OCEAN.tick(world, player, playerPos, activeMode == AmbientMode.CAVE);
        boolean rainingHere = world.func_175727_C(playerPos);
        float villageIntensity = VILLAGE.tick(world, player, playerPos, rainingHere,
                activeMode == AmbientMode.CAVE);

        AmbientMode desiredMode = getDesiredMode(world, player, playerPos, oceanCoverage);
        updateStableMode(desiredMode);

        float indoorFactor = 1.0F;
        if (cfg.indoorAttenuation && activeMode != AmbientMode.CAVE) {
            if (isIndoors(world, playerPos)) {
                indoorFactor = cfg.indoorMultiplier;
            }
        }

        // Track volume is the configured volume for the mode times trackMultiplier; caves skip
        // indoor and ocean damping.
        float volume = selectTargetVolume(world, playerPos, activeMode) * trackMultiplier(activeMode);
        if (activeMode != AmbientMode.CAVE) {
            volume *= indoorFactor;
            // Ocean coverage ducks the mode track: coverage 1.0 leaves 8% (1 - 0.92), coverage 0.5
            // leaves 54%.
            volume *= (1.0F - oceanCoverage * 0.92F);
        }

        BiomeFamily family = effectiveBiomeFamily(world, playerPos);
        // The windswept variant applies when at least half of the loaded savanna samples are
        // mutated ones.
        String savannaVariant = family == BiomeFamily.SAVANNA
                ? (effectiveSavannaWindswept(world, playerPos) ? "mutated_savanna" : "savanna")
                : null;
        // Savanna layers replace the mode track only while the stable mode is DAY or NIGHT.
        boolean savanna = savannaVariant != null && (activeMode == AmbientMode.DAY || activeMode == AmbientMode.NIGHT);
        // Because of short-circuiting, hasNearbyTrees runs, and advances its scan counter, only
        // when every earlier plains condition holds.
        boolean plains = (world.func_180494_b(playerPos) == Biomes.field_76772_c
                || world.func_180494_b(playerPos) == Biomes.field_185441_Q)
                && activeMode == AmbientMode.DAY && !world.func_72896_J() && !world.func_72911_I()
                && world.func_175678_i(playerPos) && !hasNearbyTrees(world, playerPos);

        // Each branch publishes all four shared layers (wind, birds_day, savanna_day,
        // savanna_night), so a gain left from another branch is overwritten on every tick.
        if (savanna) {
            AmbiCoreIntegration.publishMode(soundPath(activeMode), 0.0F);
            boolean night = activeMode == AmbientMode.NIGHT;
            boolean windswept = savannaVariant.startsWith("mutated_");
            // Windswept savanna plays its savanna layer at 80% and adds the wind layer; savanna
            // gains use indoorFactor but no ocean damping.
            float savannaGain = cfg.effective(night ? cfg.savannaNightEnabled : cfg.savannaDayEnabled,
                    night ? cfg.savannaNightVolume : cfg.savannaDayVolume) * (windswept ? 0.80F : 1.0F)
                    * indoorFactor;
            AmbiCoreIntegration.publishMode(night ? "savanna_night" : "savanna_day", savannaGain);
            AmbiCoreIntegration.publishMode(night ? "savanna_day" : "savanna_night", 0.0F);
            AmbiCoreIntegration.publishMode("wind",
                    windswept ? cfg.effective(cfg.windEnabled, cfg.windVolume) * indoorFactor : 0.0F);
            AmbiCoreIntegration.publishMode("birds_day", 0.0F);
        } else if (plains) {
            AmbiCoreIntegration.publishMode("wind",
                    cfg.effective(cfg.windEnabled, cfg.windVolume) * indoorFactor);
            AmbiCoreIntegration.publishMode("birds_day",
                    cfg.effective(cfg.dayEnabled, cfg.dayVolume) * PLAINS_BIRDS_GAIN
                            * indoorFactor);
            AmbiCoreIntegration.publishMode("savanna_day", 0.0F);
            AmbiCoreIntegration.publishMode("savanna_night", 0.0F);
        } else {
            AmbiCoreIntegration.publishMode("wind", 0.0F);
            AmbiCoreIntegration.publishMode("birds_day", 0.0F);
            AmbiCoreIntegration.publishMode("savanna_day", 0.0F);
            AmbiCoreIntegration.publishMode("savanna_night", 0.0F);
            AmbiCoreIntegration.publishMode(soundPath(activeMode), volume);
        }
        // Worked example: coverage 0.8 and an effective ocean volume of 0.5 give 0.4, and rain at
        // the player cuts that to 0.18.
        float oceanGain = oceanCoverage * cfg.effective(cfg.oceanEnabled, cfg.oceanVolume) * indoorFactor;
        if (rainingHere) {
            oceanGain *= 0.45F;
        }
        AmbiCoreIntegration.publishLayer("ocean_waves", oceanGain);
        float villageGain = villageIntensity * cfg.effective(cfg.villageEnabled, cfg.villageVolume) * indoorFactor;
        AmbiCoreIntegration.publishLayer("village", villageGain);
    }

    /**
     * Returns the path only for the four listed savanna names under the "minecraft" namespace,
     * otherwise null; a "mutated_" prefix marks windswept variants.
     */
    private static String savannaPath(Biome biome) {
        if (biome == null || biome.getRegistryName() == null
                || !"minecraft".equals(biome.getRegistryName().func_110624_b())) {
            return null;
        }
        String path = biome.getRegistryName().func_110623_a();
        if ("savanna".equals(path) || "savanna_rock".equals(path)
                || "mutated_savanna".equals(path) || "mutated_savanna_rock".equals(path)) {
            return path;
        }
        return null;
    }

    /**
     * Declaration order matters: counts are indexed by ordinal, and ties for dominance go to the
     * earlier family.
     */
    private enum BiomeFamily { OTHER, JUNGLE, BIRDS, SAVANNA, OCEAN }

    /**
     * Checks run in precedence order, so a biome tagged both JUNGLE and FOREST is JUNGLE, and a
     * savanna is never OCEAN or BIRDS.
     */
    private static BiomeFamily biomeFamily(Biome biome) {
        if (isJungleBiome(biome)) {
            return BiomeFamily.JUNGLE;
        }
        if (savannaPath(biome) != null) {
            return BiomeFamily.SAVANNA;
        }
        if (BiomeDictionary.hasType(biome, BiomeDictionary.Type.OCEAN)
                || BiomeDictionary.hasType(biome, BiomeDictionary.Type.BEACH)) {
            return BiomeFamily.OCEAN;
        }
        if (isBirdBiome(biome)) {
            return BiomeFamily.BIRDS;
        }
        return BiomeFamily.OTHER;
    }

    /**
     * Counts families over loaded samples and keeps the current one if no sample is loaded.
     * Dominance needs a strictly higher count, so ties keep the earlier ordinal. A sample that
     * does not qualify leaves biomeCommitTicks untouched, so progress toward a rival survives it.
     * Example: current BIRDS with 17 loaded samples, 11 JUNGLE (0.65) and 4 BIRDS (0.24),
     * qualifies; 6 BIRDS (0.35) would not.
     */
    private static BiomeFamily effectiveBiomeFamily(World world, BlockPos center) {
        if (biomeSampleTicks++ % BIOME_SAMPLE_INTERVAL_TICKS != 0
                && effectiveBiomeFamily != BiomeFamily.OTHER) {
            return effectiveBiomeFamily;
        }
        BlockPos[] samples = biomeSamples(center);
        int[] counts = new int[BiomeFamily.values().length];
        int checked = 0;
        for (BlockPos sample : samples) {
            if (!isChunkLoaded(world, sample)) {
                continue;
            }
            counts[biomeFamily(world.func_180494_b(sample)).ordinal()]++;
            checked++;
        }
        if (checked == 0) {
            return effectiveBiomeFamily;
        }
        BiomeFamily dominant = BiomeFamily.OTHER;
        int dominantCount = 0;
        for (BiomeFamily family : BiomeFamily.values()) {
            if (counts[family.ordinal()] > dominantCount) {
                dominant = family;
                dominantCount = counts[family.ordinal()];
            }
        }
        float dominantShare = dominantCount / (float) checked;
        float currentShare = counts[effectiveBiomeFamily.ordinal()] / (float) checked;
        // Starting from OTHER, any dominant family qualifies, so the first family commits after
        // eight calls.
        if (effectiveBiomeFamily == BiomeFamily.OTHER
                || dominant == effectiveBiomeFamily
                || (dominantShare >= BIOME_ENTER_SHARE && currentShare < BIOME_EXIT_SHARE)) {
            if (dominant != effectiveBiomeFamily) {
                if (dominant != pendingBiomeFamily) {
                    pendingBiomeFamily = dominant;
                    biomeCommitTicks = 0;
                }
                biomeCommitTicks += BIOME_SAMPLE_INTERVAL_TICKS;
                if (biomeCommitTicks >= BIOME_COMMIT_TICKS) {
                    effectiveBiomeFamily = dominant;
                    biomeGraceTicks = BIOME_EXIT_GRACE_TICKS;
                    biomeCommitTicks = 0;
                }
            } else {
                pendingBiomeFamily = dominant;
                biomeCommitTicks = 0;
            }
        } else if (biomeGraceTicks > 0) {
            biomeGraceTicks--;
        }
        return effectiveBiomeFamily;
    }

    /**
     * Center plus eight compass and diagonal offsets at radius 6 and eight more at radius 12, all
     * at the player's height.
     */
    private static BlockPos[] biomeSamples(BlockPos center) {
        int r1 = BIOME_SAMPLE_RADIUS_NEAR;
        int r2 = BIOME_SAMPLE_RADIUS_FAR;
        return new BlockPos[] {
                center,
                center.func_177982_a(r1, 0, 0), center.func_177982_a(r1, 0, r1), center.func_177982_a(0, 0, r1),
                center.func_177982_a(-r1, 0, r1), center.func_177982_a(-r1, 0, 0), center.func_177982_a(-r1, 0, -r1),
                center.func_177982_a(0, 0, -r1), center.func_177982_a(r1, 0, -r1),
                center.func_177982_a(r2, 0, 0), center.func_177982_a(r2, 0, r2), center.func_177982_a(0, 0, r2),
                center.func_177982_a(-r2, 0, r2), center.func_177982_a(-r2, 0, 0), center.func_177982_a(-r2, 0, -r2),
                center.func_177982_a(0, 0, -r2), center.func_177982_a(r2, 0, -r2)
        };
    }

    /**
     * Unlike the family, this is recomputed over all 17 samples on every tick that reaches it.
     * Example: 5 savanna samples with 3 mutated gives 6 >= 5, true; with 2 mutated it is false.
     */
    private static boolean effectiveSavannaWindswept(World world, BlockPos center) {
        int savannaSamples = 0;
        int windswept = 0;
        for (BlockPos sample : biomeSamples(center)) {
            if (!isChunkLoaded(world, sample)) {
                continue;
            }
            String path = savannaPath(world.func_180494_b(sample));
            if (path != null) {
                savannaSamples++;
                if (path.startsWith("mutated_")) {
                    windswept++;
                }
            }
        }
        return savannaSamples > 0 && windswept * 2 >= savannaSamples;
    }

    private static boolean isChunkLoaded(World world, BlockPos pos) {
        // An arithmetic shift floors toward negative infinity, so block x = -1 maps to chunk -1,
        // not 0.
        int cx = pos.func_177958_n() >> 4;
        int cz = pos.func_177952_p() >> 4;
        // A client provider needs a non-null chunk; a server provider uses func_73149_a; any other
        // provider counts as unloaded.
        if (world.func_72863_F() instanceof ChunkProviderClient) {
            return ((ChunkProviderClient) world.func_72863_F())
                    .func_186026_b(cx, cz) != null;
        }
        return world.func_72863_F() instanceof ChunkProviderServer
                && ((ChunkProviderServer) world.func_72863_F())
                        .func_73149_a(cx, cz);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.func_71410_x();
        // With no player or world, state is reset once; the guard stops resetState from running on
        // every idle tick.
        if (mc.field_71439_g == null || mc.field_71439_g.field_70170_p == null) {
            if (lastWorld != null || activeMode != AmbientMode.NONE || musicSuppressed) {
                resetState();
                lastWorld = null;
            }
            return;
        }

        updateMusicSuppression();
    }

    private static void updateMusicSuppression() {
        musicSuppressed = shouldSuppressVanillaMusic();
        AmbiCoreIntegration.publishMusicSuppression(musicSuppressed);
    }

    /**
     * One call per player tick. Example: active DAY and RAIN requested; the first RAIN tick only
     * sets it as pending, then 100 more RAIN ticks switch the mode. Any other request in between
     * restarts the count, and requesting the active mode again drops the candidate.
     */
    private static void updateStableMode(AmbientMode desiredMode) {
        if (desiredMode == activeMode) {
            pendingMode = desiredMode;
            stabilityCounter = 0;
            return;
        }

        if (desiredMode != pendingMode) {
            pendingMode = desiredMode;
            stabilityCounter = 0;
            return;
        }

        stabilityCounter++;
        if (stabilityCounter >= STABILITY_THRESHOLD) {
            transitionToMode(desiredMode);
            pendingMode = desiredMode;
            stabilityCounter = 0;
        }
    }

    /**
     * Maps each mode to its enable flag through cfg.effective with a base of 1.0; NONE yields 0.
     */
    private static float trackMultiplier(AmbientMode mode) {
        BrivoZoConfig cfg = BrivoZoConfig.get();
        switch (mode) {
            case DAY:
                return cfg.effective(cfg.dayEnabled, 1.0F);
            case NIGHT:
                return cfg.effective(cfg.nightEnabled, 1.0F);
            case JUNGLE_DAY:
                return cfg.effective(cfg.jungleDayEnabled, 1.0F);
            case RAIN:
                return cfg.effective(cfg.rainEnabled, 1.0F);
            case THUNDER:
                return cfg.effective(cfg.thunderEnabled, 1.0F);
            case DESERT_STORM:
                return cfg.effective(cfg.desertStormEnabled, 1.0F);
            case WIND:
                return cfg.effective(cfg.windEnabled, 1.0F);
            case OCEAN:
                return cfg.effective(cfg.oceanEnabled, 1.0F);
            case CAVE:
                return cfg.effective(cfg.caveEnabled, 1.0F);
            default:
                return 0.0F;
        }
    }

    /**
     * Clears published output, mode debouncing, biome hysteresis and both trackers; lastWorld and
     * the tree-scan fields are left as they are.
     */
    private static void resetState() {
        AmbiCoreIntegration.clear();
        activeMode = AmbientMode.NONE;
        pendingMode = AmbientMode.NONE;
        stabilityCounter = 0;
        biomeSampleTicks = 0;
        effectiveBiomeFamily = BiomeFamily.OTHER;
        pendingBiomeFamily = BiomeFamily.OTHER;
        biomeCommitTicks = 0;
        biomeGraceTicks = 0;
        musicSuppressed = false;
        VILLAGE.reset();
        OCEAN.reset();
    }

    private static void transitionToMode(AmbientMode newMode) {
        activeMode = newMode;
    }

    /**
     * RAIN and THUNDER share one track; NONE and OCEAN map to null.
     */
    private static String soundPath(AmbientMode mode) {
        switch (mode) {
            case DAY:
                return "birds_day";
            case NIGHT:
                return "birds_night";
            case JUNGLE_DAY:
                return "jungles_day";
            case RAIN:
            case THUNDER:
                return "rain_storm";
            case DESERT_STORM:
                return "desert_storm";
            case WIND:
                return "wind";
            case CAVE:
                return "cave_ambience";
            default:
                return null;
        }
    }

    /**
     * Rules apply in strict precedence. Outside the overworld nothing plays. Deep cave below y 40
     * gives CAVE unless the camera is underwater. Underwater with ocean coverage at most 0.35, or
     * deep cave higher up, gives NONE. Then weather, altitude and biome family are tried, and
     * OCEAN or OTHER families fall through to WIND.
     */
    private static AmbientMode getDesiredMode(World world, EntityPlayer player, BlockPos pos, float oceanCoverage) {
        if (world.field_73011_w.func_186058_p() != DimensionType.OVERWORLD) {
            return AmbientMode.NONE;
        }

        if (pos.func_177956_o() < 40 && isDeepCave(world, pos)
                && !isCameraUnderwater(world, player)) {
            return AmbientMode.CAVE;
        }

        if (isCameraUnderwater(world, player) && oceanCoverage <= 0.35F) {
            return AmbientMode.NONE;
        }

        if (isDeepCave(world, pos)) {
            return AmbientMode.NONE;
        }

        Biome biome = world.func_180494_b(pos);
        // The family is sampled before the weather check, so the sampling counter advances even on
        // ticks decided by weather.
        BiomeFamily family = effectiveBiomeFamily(world, pos);

        if (world.func_72896_J() || world.func_72911_I()) {
            AmbientMode weatherMode = classifyWeather(world, pos, biome);
            if (weatherMode != null) {
                return weatherMode;
            }
        }

        // High altitude under open sky plays wind.
        if (pos.func_177956_o() >= HIGH_ALTITUDE_Y && world.func_175678_i(pos)) {
            return AmbientMode.WIND;
        }

        if (family == BiomeFamily.JUNGLE) {
            return isNight(world) ? AmbientMode.NIGHT : AmbientMode.JUNGLE_DAY;
        }

        if (family == BiomeFamily.SAVANNA) {
            return isNight(world) ? AmbientMode.NIGHT : AmbientMode.DAY;
        }

        if (family == BiomeFamily.BIRDS) {
            return isNight(world) ? AmbientMode.NIGHT : AmbientMode.DAY;
        }

        return AmbientMode.WIND;
    }

    private static boolean isCameraUnderwater(World world, EntityPlayer player) {
        // Tests the block at eye height, the feet position plus func_70047_e, against
        // Material.field_151586_h.
        BlockPos eyePos = new BlockPos(player.field_70165_t, player.field_70163_u + player.func_70047_e(),
                player.field_70161_v);
        return world.func_180495_p(eyePos).func_185904_a() == Material.field_151586_h;
    }

    /**
     * Snowy biomes and biomes where rain cannot fall both give DESERT_STORM. Otherwise rain at
     * this position gives THUNDER or RAIN. Null tells the caller to continue with the altitude and
     * biome rules.
     */
    private static AmbientMode classifyWeather(World world, BlockPos pos, Biome biome) {
        if (isSnowyBiome(biome)) {
            return AmbientMode.DESERT_STORM;
        }

        boolean canRain = !isAridBiome(biome) && biome.func_76738_d();

        if (!canRain) {
            return AmbientMode.DESERT_STORM;
        }

        if (world.func_175727_C(pos)) {
            return world.func_72911_I() ? AmbientMode.THUNDER : AmbientMode.RAIN;
        }

        return null;
    }

    /**
     * Matches dictionary types, a func_76727_i value of zero or below, or name substrings, so
     * modded biomes without dictionary tags can still match by name.
     */
    private static boolean isAridBiome(Biome biome) {
        return BiomeDictionary.hasType(biome, BiomeDictionary.Type.DRY)
                || BiomeDictionary.hasType(biome, BiomeDictionary.Type.SANDY)
                || BiomeDictionary.hasType(biome, BiomeDictionary.Type.SAVANNA)
                || BiomeDictionary.hasType(biome, BiomeDictionary.Type.MESA)
                || biome.func_76727_i() <= 0.0F
                || nameContains(biome, "desert")
                || nameContains(biome, "savanna")
                || nameContains(biome, "mesa");
    }

    /**
     * Name checks are plain substrings, so any biome name containing "ice" anywhere counts as
     * snowy.
     */
    private static boolean isSnowyBiome(Biome biome) {
        return biome.func_76746_c()
                || (BiomeDictionary.hasType(biome, BiomeDictionary.Type.COLD)
                        && BiomeDictionary.hasType(biome, BiomeDictionary.Type.CONIFEROUS))
                || nameContains(biome, "snow")
                || nameContains(biome, "frozen")
                || nameContains(biome, "ice")
                || nameContains(biome, "frost")
                || nameContains(biome, "tundra")
                || nameContains(biome, "glacier")
                || nameContains(biome, "cold taiga");
    }

    private static boolean isJungleBiome(Biome biome) {
        return BiomeDictionary.hasType(biome, BiomeDictionary.Type.JUNGLE)
                || nameContains(biome, "jungle")
                || nameContains(biome, "rainforest");
    }

    private static boolean isBirdBiome(Biome biome) {
        return BiomeDictionary.hasType(biome, BiomeDictionary.Type.FOREST)
                || BiomeDictionary.hasType(biome, BiomeDictionary.Type.PLAINS)
                || BiomeDictionary.hasType(biome, BiomeDictionary.Type.SWAMP);
    }

    /**
     * Case-insensitive, using Locale.ROOT so the result does not depend on the system language; a
     * null biome or name gives false.
     */
    private static boolean nameContains(Biome biome, String needle) {
        return biome != null && biome.func_185359_l() != null
                && biome.func_185359_l().toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * Example: func_72820_D of 37000 gives 13000, which counts as night; 23000 through 12999
     * counts as day.
     */
    private static boolean isNight(World world) {
        long dayTick = world.func_72820_D() % 24000L;
        return dayTick >= 13000L && dayTick < 23000L;
    }

    /**
     * Rejects unloaded positions, positions where func_175678_i holds, and any sky light. Example:
     * a func_175645_m height of 70 makes y 53 deep and y 54 not.
     */
    private static boolean isDeepCave(World world, BlockPos pos) {
        if (!world.func_175667_e(pos)) {
            return false;
        }
        if (world.func_175678_i(pos)) {
            return false;
        }
        if (world.func_175642_b(EnumSkyBlock.SKY, pos) > 0) {
            return false;
        }
        return pos.func_177956_o() < world.func_175645_m(pos).func_177956_o() - CAVE_MARGIN;
    }

    /**
     * Open positions, caves and leafy canopies are not indoors. Otherwise at least 3 of the
     * horizontal positions two blocks away must be loaded non-vegetation wall candidates.
     */
    private static boolean isIndoors(World world, BlockPos pos) {
        if (!world.func_175667_e(pos) || world.func_175678_i(pos) || isDeepCave(world, pos)) {
            return false;
        }
        // Leaf/vegetation canopy roof: trees block sky but are not solid blocks,
        // so they falsely read as a "roof". Require a real solid ceiling instead.
        if (hasVegetationRoof(world, pos)) {
            return false;
        }
        int walls = 0;
        for (EnumFacing facing : EnumFacing.field_176754_o) {
            BlockPos check = pos.func_177967_a(facing, 2);
            if (world.func_175667_e(check) && !isVegetation(world, check)
                    && (!world.func_175678_i(check) || world.func_180495_p(check).func_185913_b())) {
                walls++;
            }
        }
        return walls >= 3;
    }

    /**
     * Scans up to six blocks up. The first vegetation found gives true, but a func_185913_b block
     * below it means a real ceiling and gives false. An unloaded block also gives false.
     */
    private static boolean hasVegetationRoof(World world, BlockPos pos) {
        for (int dy = 1; dy <= 6; dy++) {
            BlockPos check = pos.func_177981_b(dy);
            if (!world.func_175667_e(check)) {
                return false;
            }
            if (isVegetation(world, check)) {
                return true;
            }
            if (world.func_180495_p(check).func_185913_b()) {
                return false;
            }
        }
        return false;
    }

    /**
     * Leaves and the two listed materials always count. A log counts only if a leaf block lies in
     * the 5x5x5 cube around it, which is 125 lookups per log.
     */
    private static boolean isVegetation(World world, BlockPos pos) {
        IBlockState state = world.func_180495_p(pos);
        Block block = state.func_177230_c();
        if (block instanceof BlockLeaves
                || state.func_185904_a() == Material.field_151584_j
                || state.func_185904_a() == Material.field_151582_l) {
            return true;
        }
        if (block instanceof BlockLog) {
            for (BlockPos adjacent : BlockPos.func_177975_b(pos.func_177982_a(-2, -2, -2), pos.func_177982_a(2, 2, 2))) {
                if (world.func_180495_p(adjacent).func_177230_c() instanceof BlockLeaves) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts logs and leaves at grid points and returns the cached result between scans; the first
     * ten calls after startup return the initial false.
     */
    private static boolean hasNearbyTrees(World world, BlockPos center) {
        if (treeScanTicks++ >= TREE_SCAN_INTERVAL_TICKS) {
            treeScanTicks = 0;
            int hits = 0;
            for (int dx = -TREE_SCAN_RADIUS; dx <= TREE_SCAN_RADIUS; dx += TREE_SCAN_STEP) {
                for (int dz = -TREE_SCAN_RADIUS; dz <= TREE_SCAN_RADIUS; dz += TREE_SCAN_STEP) {
                    for (int dy = TREE_SCAN_VERTICAL_MIN; dy <= TREE_SCAN_VERTICAL_MAX; dy += TREE_SCAN_STEP) {
                        BlockPos target = center.func_177982_a(dx, dy, dz);
                        if (world.func_180495_p(target).func_177230_c() instanceof BlockLog
                                || world.func_180495_p(target).func_177230_c() instanceof BlockLeaves) {
                            hits++;
                        }
                    }
                }
            }
            // Hysteresis: a lower count keeps the state than is needed to enter it,
            // so the result does not flutter along a forest edge.
            treesNearby = treesNearby ? hits >= TREE_EXIT_THRESHOLD : hits >= TREE_ENTER_THRESHOLD;
        }
        return treesNearby;
    }

    /**
     * Plain configured volume per mode, without enable flags; NONE gives 0.
     */
    private static float selectTargetVolume(World world, BlockPos pos, AmbientMode mode) {
        BrivoZoConfig cfg = BrivoZoConfig.get();

        if (mode == AmbientMode.CAVE) {
            return cfg.caveVolume;
        }

        switch (mode) {
            case DAY:
                return cfg.dayVolume;
            case NIGHT:
                return cfg.nightVolume;
            case JUNGLE_DAY:
                return cfg.jungleDayVolume;
            case RAIN:
                return cfg.rainVolume;
            case THUNDER:
                return cfg.thunderVolume;
            case DESERT_STORM:
                return cfg.desertStormVolume;
            case WIND:
                return cfg.windVolume;
            case OCEAN:
                return cfg.oceanVolume;
            default:
                return 0.0F;
        }
    }
}
