/*
 * Decides how strongly a village ambience should play, using the villagers and village blocks near
 * the player. tick runs once per client tick. Every 10 ticks it counts villagers and averages
 * their position, every 20 ticks it looks for settlement evidence, and on every tick it moves a
 * hysteresis counter that sets settlementPresent. villageWeight then combines the player's
 * distance to the villager centre, the awake count and the weather into a target, and eases the
 * shared presence value toward it. All state is static, so reset clears it whenever the village
 * layer is switched off.
 */
package com.brivozo.client.world;

import com.brivozo.config.BrivoZoConfig;
import com.brivozo.handler.WeatherProbe;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

public final class VillageScanner {
    /**
     * Both intervals divide the shared ticks counter, and 20 is a multiple of 10. So every
     * evidence scan lands on a tick where the villager scan has just run first, and it reads fresh
     * counts.
     */
    private static final int ENTITY_SCAN_INTERVAL = 10;
    private static final int EVIDENCE_SCAN_INTERVAL = 20;
    /**
     * EVIDENCE_RADIUS gives a 7 by 7 by 7 cube (343 positions) around each villager.
     * BELL_SCAN_RADIUS gives a 17 by 17 by 17 cube (4913 positions) around the player.
     */
    private static final int EVIDENCE_RADIUS = 3;
    private static final int BELL_SCAN_RADIUS = 8;
    /**
     * Caps one evidence scan at 12 villager cubes of 343 reads each, plus the bell cube.
     */
    private static final int MAX_EVIDENCE_VILLAGERS = 12;
    /**
     * After the last villager disappears, the centre is kept for 80 ticks, which is eight empty
     * scans 10 ticks apart, before hasCenter is cleared.
     */
    private static final int CENTER_RETENTION_TICKS = 80;
    /**
     * Bounds for settlementTicks, which climbs to +20 while evidence holds and falls to -40
     * otherwise. Turning on takes 20 ticks after a reset but 60 from fully off, and turning off
     * from fully on also takes 60 ticks.
     */
    private static final int SETTLEMENT_ON_TICKS = 20;
    private static final int SETTLEMENT_OFF_TICKS = 40;
    /**
     * These rates are only handed out through fadeInSpeed and fadeOutSpeed; smoothPresence uses
     * its own step sizes.
     */
    private static final float VILLAGE_FAST_FADE_IN = 0.028f;
    private static final float VILLAGE_FADE_OUT = 0.014f;
    // The village layer scales with the number of awake villagers: a single awake villager
    // yields MIN_DENSITY_GAIN, and full gain is reached at FULL_DENSITY_AWAKE_VILLAGERS.
    private static final int MIN_AWAKE_VILLAGERS = 2;
    private static final int FULL_DENSITY_AWAKE_VILLAGERS = 15;
    private static final float MIN_DENSITY_GAIN = 0.55f;

    /**
     * Counts tick calls since the last reset and drives the scan schedule through the modulo
     * checks.
     */
    private static int ticks;
    private static int settlementTicks;
    private static int lostVillagerTicks;
    /**
     * Results of the latest villager scan, kept between scans and read every tick by villageWeight
     * and updateSettlement.
     */
    private static int villagerCount;
    private static int awakeCount;
    /**
     * Eased village weight, carried from one villageWeight call to the next.
     */
    private static float presence;
    private static boolean evidenceFound;
    private static boolean settlementPresent;
    /**
     * Mean villager position from the last non-empty scan, meaningful only while hasCenter is
     * true.
     */
    private static double centerX;
    private static double centerY;
    private static double centerZ;
    private static boolean hasCenter;

    private VillageScanner() {
    }

    /**
     * Must run every client tick for the timing constants to hold. While the layer is disabled it
     * resets all state on each call, so scans restart from tick zero once it is enabled again.
     */
    public static void tick(Level level, Player player) {
        if (!BrivoZoConfig.villageEnabled) {
            reset();
            return;
        }
        ticks++;
        if (ticks % ENTITY_SCAN_INTERVAL == 0) {
            scanVillagers(level, player);
        }
        if (ticks % EVIDENCE_SCAN_INTERVAL == 0) {
            evidenceFound = scanEvidence(level, player);
        }
        // Runs on every tick, not only on scan ticks, so the hysteresis counter advances once per
        // tick using the cached evidence.
        updateSettlement();
    }

    public static float villageWeight(Player player, WeatherProbe.WeatherKind weather, boolean cave) {
        float target = 0.0f;
        // Every condition must hold for a non-zero target; otherwise target stays 0 and presence
        // eases down toward it.
        if (BrivoZoConfig.villageEnabled
                && BrivoZoConfig.masterEnabled
                && !cave
                && player != null
                && villagerCount >= BrivoZoConfig.minVillagers
                && settlementPresent
                && awakeCount > 0
                && weather != WeatherProbe.WeatherKind.RAIN
                && weather != WeatherProbe.WeatherKind.THUNDER
                && hasCenter) {
            double dx = player.getX() - centerX;
            double dz = player.getZ() - centerZ;
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            float radius = BrivoZoConfig.villageScanRadius;
            float spatial;
            // Full strength within 14 blocks horizontally, zero at the scan radius, with a
            // quadratic fall-off between them. At radius 48 and distance 31, t = 17/34 = 0.5 and
            // spatial = 0.75. apply keeps a loaded radius between 16 and 128, so radius - 14 is at
            // least 2.
            if (horizontalDistance <= 14.0) {
                spatial = 1.0f;
            } else if (horizontalDistance >= radius) {
                spatial = 0.0f;
            } else {
                float t = (float) ((horizontalDistance - 14.0) / (radius - 14.0));
                spatial = 1.0f - t * t;
            }
            float verticalDistance = (float) Math.abs(player.getY() - centerY);
            // Vertical separation beyond 28 blocks fades linearly to zero at 52. A 40-block gap
            // multiplies by 1 - 12/24 = 0.5.
            if (verticalDistance > 28.0f) {
                spatial *= Math.max(0.0f, 1.0f - (verticalDistance - 28.0f) / 24.0f);
            }
            // Then scaled by density, e.g. 8 awake villagers give 0.55 + 0.45 * 6/13 ≈ 0.76, and
            // clamped to 0..1.
            spatial *= densityScale(awakeCount);
            target = Math.max(0.0f, Math.min(1.0f, spatial));
        }
        // Presence is eased even when the return below is forced to zero. In rain, thunder or
        // caves the target is 0, so the stored value decays and later resumes from wherever it
        // reached.
        presence = smoothPresence(presence, target);
        if (cave || weather == WeatherProbe.WeatherKind.RAIN || weather == WeatherProbe.WeatherKind.THUNDER) {
            return 0.0f;
        }
        if (weather == WeatherProbe.WeatherKind.DESERT_STORM) {
            // During a desert storm the village stays audible at 40 percent of presence.
            return presence * 0.4f;
        }
        return presence;
    }

    /**
     * Zero awake gives 0. From 2 awake the gain rises linearly from 0.55 to 1.0 at 15 awake, and
     * the progress clamp holds it at 1.0 above that.
     */
    static float densityScale(int awakeCount) {
        if (awakeCount <= 0) {
            return 0.0f;
        }
        if (awakeCount < MIN_AWAKE_VILLAGERS) {
            return MIN_DENSITY_GAIN;
        }
        float progress = (awakeCount - MIN_AWAKE_VILLAGERS)
                / (float) (FULL_DENSITY_AWAKE_VILLAGERS - MIN_AWAKE_VILLAGERS);
        return MIN_DENSITY_GAIN + (1.0f - MIN_DENSITY_GAIN)
                * Math.max(0.0f, Math.min(1.0f, progress));
    }

    /**
     * Moves current toward target by at most 0.12 per call when rising and 0.06 when falling,
     * never overshooting; from 0.5 toward 0 it goes 0.44, 0.38 and so on. Results below 0.01 snap
     * to 0, so the layer ends fully silent.
     */
    static float smoothPresence(float current, float target) {
        float speed = target > current ? 0.12f : 0.06f;
        if (current < target) {
            current = Math.min(target, current + speed);
        } else if (current > target) {
            current = Math.max(target, current - speed);
        }
        return current < 0.01f ? 0.0f : current;
    }

    public static float fadeInSpeed() {
        return VILLAGE_FAST_FADE_IN;
    }

    public static float fadeOutSpeed() {
        return VILLAGE_FADE_OUT;
    }

    /**
     * Returns every field to its initial value; tick calls this on each tick while the village
     * layer is off.
     */
    public static void reset() {
        ticks = 0;
        settlementTicks = 0;
        lostVillagerTicks = 0;
        villagerCount = 0;
        awakeCount = 0;
        presence = 0.0f;
        evidenceFound = false;
        settlementPresent = false;
        centerX = 0.0;
        centerY = 0.0;
        centerZ = 0.0;
        hasCenter = false;
    }

    private static void scanVillagers(Level level, Player player) {
        // Outside the overworld the counts drop to zero, but the stored centre, hasCenter and
        // lostVillagerTicks keep their values.
        if (!level.dimension().equals(Level.OVERWORLD)) {
            villagerCount = 0;
            awakeCount = 0;
            return;
        }
        int radius = BrivoZoConfig.villageScanRadius;
        // The search box is the player's bounding box grown by the configured radius horizontally
        // and by 24 blocks up and down.
        AABB bounds = player.getBoundingBox().inflate(radius, 24.0, radius);
        List<Villager> villagers = level.getEntitiesOfClass(Villager.class, bounds,
                entity -> entity.isAlive() && !entity.isRemoved());
        villagerCount = villagers.size();
        awakeCount = 0;
        if (villagers.isEmpty()) {
            // Each empty scan adds the 10-tick interval, so the centre survives short gaps and is
            // dropped on the eighth empty scan in a row.
            lostVillagerTicks += ENTITY_SCAN_INTERVAL;
            if (lostVillagerTicks >= CENTER_RETENTION_TICKS) {
                hasCenter = false;
            }
            return;
        }
        lostVillagerTicks = 0;
        double sumX = 0.0;
        double sumY = 0.0;
        double sumZ = 0.0;
        for (Villager villager : villagers) {
            sumX += villager.getX();
            sumY += villager.getY();
            sumZ += villager.getZ();
            // Sleeping villagers count toward villagerCount and the centre, but not toward
            // awakeCount.
            if (!villager.isSleeping()) {
                awakeCount++;
            }
        }
        // The centre is the plain mean of all villager positions; the list is non-empty here, so
        // the divisor is at least 1.
        centerX = sumX / villagers.size();
        centerY = sumY / villagers.size();
        centerZ = sumZ / villagers.size();
        hasCenter = true;
    }

    /**
     * Returns true early on a bell or a second bed foot. After the loop it returns true for one
     * bed, one of the listed station blocks or three distinct doors. tick stores the result in
     * evidenceFound until the next scan.
     */
    private static boolean scanEvidence(Level level, Player player) {
        // Skips every block read when the last villager scan found too few villagers.
        if (villagerCount < BrivoZoConfig.minVillagers) {
            return false;
        }
        // With stopAt set to 1, countBlock returns at the first bell within 8 blocks of the
        // player, skipping the per-villager search.
        int bells = countBlock(level, player.blockPosition(), BELL_SCAN_RADIUS, Blocks.BELL, 1);
        if (bells >= 1) {
            return true;
        }
        int beds = 0;
        int stations = 0;
        Set<BlockPos> doors = new HashSet<>();
        int examined = 0;
        AABB bounds = player.getBoundingBox()
                .inflate(BrivoZoConfig.villageScanRadius, 24.0, BrivoZoConfig.villageScanRadius);
        for (Villager villager : level.getEntitiesOfClass(Villager.class, bounds,
                entity -> entity.isAlive() && !entity.isRemoved())) {
            // The post-increment compares the old value, so villagers 1 to 12 are searched and the
            // 13th breaks the loop.
            if (examined++ >= MAX_EVIDENCE_VILLAGERS) {
                break;
            }
            BlockPos origin = villager.blockPosition();
            BlockPos min = origin.offset(-EVIDENCE_RADIUS, -EVIDENCE_RADIUS, -EVIDENCE_RADIUS);
            BlockPos max = origin.offset(EVIDENCE_RADIUS, EVIDENCE_RADIUS, EVIDENCE_RADIUS);
            // betweenClosed reuses one mutable position while iterating, which is why a door
            // position is copied with immutable before it goes into the set.
            for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
                // Positions in unloaded chunks are skipped instead of being read.
                if (!level.hasChunkAt(pos)) {
                    continue;
                }
                BlockState state = level.getBlockState(pos);
                if (state.is(Blocks.BELL)) {
                    return true;
                }
                // Only the foot half is counted, so both blocks of one bed add a single count.
                if (state.getBlock() instanceof BedBlock && state.getValue(BedBlock.PART) == BedPart.FOOT) {
                    if (++beds >= 2) {
                        return true;
                    }
                } else if (state.getBlock() instanceof DoorBlock
                        && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER) {
                    // Only the lower half is counted, and by position, so each door counts once.
                    doors.add(pos.immutable());
                } else if (isWorkstation(state)) {
                    stations++;
                }
            }
        }
        // Reached without an early return: any one bed foot, any station block, or three separate
        // lower door halves still count as evidence.
        return beds >= 1 || stations >= 1 || doors.size() >= 3;
    }

    /**
     * Counts blocks matching target in the cube of the given radius around center. It stops as
     * soon as stopAt matches are found and returns the count reached.
     */
    private static int countBlock(Level level, BlockPos center, int radius, Block target, int stopAt) {
        int found = 0;
        BlockPos min = center.offset(-radius, -radius, -radius);
        BlockPos max = center.offset(radius, radius, radius);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (level.hasChunkAt(pos) && level.getBlockState(pos).is(target) && ++found >= stopAt) {
                return found;
            }
        }
        return found;
    }

    /**
     * Matches the listed blocks plus any block whose class extends AbstractCauldronBlock.
     */
    private static boolean isWorkstation(BlockState state) {
        return state.is(Blocks.COMPOSTER)
                || state.is(Blocks.BLAST_FURNACE)
                || state.is(Blocks.SMOKER)
                || state.is(Blocks.CARTOGRAPHY_TABLE)
                || state.is(Blocks.FLETCHING_TABLE)
                || state.is(Blocks.SMITHING_TABLE)
                || state.is(Blocks.STONECUTTER)
                || state.is(Blocks.LECTERN)
                || state.is(Blocks.LOOM)
                || state.is(Blocks.GRINDSTONE)
                || state.is(Blocks.BREWING_STAND)
                || state.is(Blocks.BARREL)
                || state.getBlock() instanceof AbstractCauldronBlock;
    }

    private static void updateSettlement() {
        // A settlement needs both enough villagers in the last scan and positive evidence from the
        // last evidence scan.
        boolean present = villagerCount >= BrivoZoConfig.minVillagers && evidenceFound;
        if (present) {
            settlementTicks = Math.min(SETTLEMENT_ON_TICKS, settlementTicks + 1);
            if (settlementTicks >= SETTLEMENT_ON_TICKS) {
                settlementPresent = true;
            }
        } else {
            settlementTicks = Math.max(-SETTLEMENT_OFF_TICKS, settlementTicks - 1);
            if (settlementTicks <= -SETTLEMENT_OFF_TICKS) {
                settlementPresent = false;
            }
        }
    }
}
