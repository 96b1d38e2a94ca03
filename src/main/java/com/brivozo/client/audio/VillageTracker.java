/*
 * Publishes a smoothed 0 to 1 village presence value. Every ten ticks, computeTarget gathers
 * living villagers within 48 blocks, averages their positions into a centre, and confirms a
 * settlement by settlement blocks near that centre or by a live iron golem with clustered
 * villagers. It then scales a distance falloff by the awake-villager density. tick reads the
 * negative sentinel results with consecutive-miss counters, so brief losses of evidence keep the
 * old target, and eases presence toward the target, rising faster than it falls. reset zeroes
 * everything and forces a scan on the next tick.
 */
package com.brivozo.client.audio;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Publishes proximity to a nearby village's living center.
 */
public final class VillageTracker {
    private static final int SCAN_PERIOD = 10;

    // Villager evidence must be nearby, but broad enough to infer a settlement
    // district rather than treating every alley or farm block as the town center.
    private static final double SCAN_RADIUS = 48.0D;
    /**
     * At this distance or closer, distanceNear is 1; it falls linearly to 0 at OUTER_DISTANCE.
     */
    private static final float INNER_DISTANCE = 26.0F;
    private static final float OUTER_DISTANCE = 54.0F;
    private static final int EVIDENCE_RADIUS = 16;
    /**
     * Four consecutive NO_DATA scans are tolerated, and the fifth zeroes the target.
     */
    private static final int EVIDENCE_MISSES_BEFORE_FADE = 4;
    private static final int SLEEPING_SCANS_BEFORE_FADE = 3;
    /**
     * Both sentinels are negative, so tick can tell them apart from real targets, which are never
     * below 0.
     */
    private static final float NO_DATA = -1.0F;
    private static final float EVERYONE_ASLEEP = -2.0F;
    private static final int MIN_AWAKE_VILLAGERS = 2;
    private static final int FULL_DENSITY_AWAKE_VILLAGERS = 15;
    private static final float MIN_DENSITY_GAIN = 0.55F;

    private float presence;
    private float targetPresence;
    private int tickCounter;
    private int missedEvidenceScans;
    private int allSleepingScans;

    public float tick(Level level, Player player, BlockPos playerPos, boolean stormHere, boolean disabled) {
        if (++tickCounter >= SCAN_PERIOD) {
            tickCounter = 0;
            float scanned = computeTarget(level, player, playerPos, stormHere, disabled);
            // Exact float comparison works because computeTarget returns the constant itself.
            if (scanned == EVERYONE_ASLEEP) {
                // Fade out only after several consecutive all-asleep scans.
                missedEvidenceScans = 0;
                // The third consecutive all-asleep scan zeroes the target; until then the old
                // target holds.
                if (++allSleepingScans >= SLEEPING_SCANS_BEFORE_FADE) {
                    targetPresence = 0.0F;
                }
            } else if (scanned >= 0.0F) {
                targetPresence = scanned;
                missedEvidenceScans = 0;
                allSleepingScans = 0;
            } else {
                // Any other negative result is NO_DATA, and it also breaks an all-asleep streak.
                allSleepingScans = 0;
                if (++missedEvidenceScans > EVIDENCE_MISSES_BEFORE_FADE) targetPresence = 0.0F;
            }
        }

        // Presence rises by 0.12 per tick but falls by 0.06, so dropping from 1.0 to 0 takes about
        // 17 ticks.
        float rate = targetPresence > presence ? 0.12F : 0.06F;
        if (presence < targetPresence) presence = Math.min(targetPresence, presence + rate);
        else if (presence > targetPresence) presence = Math.max(targetPresence, presence - rate);
        if (presence < 0.01F) presence = 0.0F;
        return presence;
    }

    public void reset() {
        presence = 0.0F;
        targetPresence = 0.0F;
        // As in OceanTracker, this makes the next tick scan immediately.
        tickCounter = SCAN_PERIOD;
        missedEvidenceScans = 0;
        allSleepingScans = 0;
    }

    private float computeTarget(Level level, Player player, BlockPos playerPos, boolean stormHere, boolean disabled) {
        // These cases return a real 0 rather than NO_DATA, so the target drops on the very next
        // scan.
        if (disabled || stormHere || level.dimension() != Level.OVERWORLD) {
            return 0.0F;
        }

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();
        AABB area = new AABB(
                px - SCAN_RADIUS, py - SCAN_RADIUS, pz - SCAN_RADIUS,
                px + SCAN_RADIUS, py + SCAN_RADIUS, pz + SCAN_RADIUS);
        double maxDistSq = SCAN_RADIUS * SCAN_RADIUS;
        // The box is a cube, and the filter trims it to a 48-block sphere around the player.
        List<Villager> villagers = level.getEntitiesOfClass(Villager.class, area,
                v -> v.isAlive() && !v.isRemoved() && v.distanceToSqr(player) <= maxDistSq);
        // Sleeping villagers count toward this minimum of two.
        if (villagers.size() < MIN_AWAKE_VILLAGERS) {
            return NO_DATA;
        }

        double sumX = 0.0D;
        double sumY = 0.0D;
        double sumZ = 0.0D;
        double nearestVillagerDistSq = Double.MAX_VALUE;
        int awake = 0;
        for (Villager villager : villagers) {
            sumX += villager.getX();
            sumY += villager.getY();
            sumZ += villager.getZ();
            nearestVillagerDistSq = Math.min(nearestVillagerDistSq, villager.distanceToSqr(player));
            if (!villager.isSleeping()) awake++;
        }

        double cx = sumX / villagers.size();
        double cy = sumY / villagers.size();
        double cz = sumZ / villagers.size();
        // The centroid can sit between buildings, which is why evidence is searched in a box
        // around it.
        BlockPos centerPos = BlockPos.containing(cx, cy, cz);
        if (!hasSettlementEvidence(level, centerPos, villagers)) {
            return NO_DATA;
        }

        double centroidDistSq = player.distanceToSqr(cx, cy, cz);
        // The nearer of the centroid and the closest villager is used, so standing beside an
        // outlying villager counts as near. At 40 blocks, distanceNear is 1 - 14 / 28 = 0.5.
        float distance = (float) Math.sqrt(Math.min(centroidDistSq, nearestVillagerDistSq));
        float distanceNear;
        if (distance <= INNER_DISTANCE) {
            distanceNear = 1.0F;
        } else if (distance >= OUTER_DISTANCE) {
            distanceNear = 0.0F;
        } else {
            distanceNear = 1.0F - (distance - INNER_DISTANCE) / (OUTER_DISTANCE - INNER_DISTANCE);
        }

        // This check comes after the evidence check, so a sleeping village still needs settlement
        // evidence to report EVERYONE_ASLEEP.
        if (awake == 0) {
            // Everyone at this center is actively asleep. Signal a timed conclusion,
            // but distinctly from the transient "no data" loss path above.
            return EVERYONE_ASLEEP;
        }

        if (distanceNear <= 0.0F) return 0.0F;

        // Example: 40 blocks away with 8 awake villagers gives 0.5 * (0.55 + 0.45 * 6 / 13), which
        // is about 0.38.
        return distanceNear * densityScale(awake);
    }

    /**
     * Awake villagers add a measured amount of settlement foreground above the
     * two-villager evidence floor, then plateau after fifteen awake villagers.
     */
    static float densityScale(int awakeVillagers) {
        if (awakeVillagers <= 0) return 0.0F;
        // Exactly one awake villager still gets the minimum gain of 0.55, and 15 or more awake
        // villagers give 1.0.
        if (awakeVillagers < MIN_AWAKE_VILLAGERS) return MIN_DENSITY_GAIN;

        float progress = (awakeVillagers - MIN_AWAKE_VILLAGERS)
                / (float) (FULL_DENSITY_AWAKE_VILLAGERS - MIN_AWAKE_VILLAGERS);
        progress = Math.max(0.0F, Math.min(1.0F, progress));
        return MIN_DENSITY_GAIN + (1.0F - MIN_DENSITY_GAIN) * progress;
    }

    /**
     * Probes every second block in a 17 by 17 by 5 grid, 1445 positions, around the centre and
     * returns on the first settlement block found.
     */
    private static boolean hasSettlementEvidence(Level level, BlockPos centerPos, List<Villager> villagers) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -EVIDENCE_RADIUS; dx <= EVIDENCE_RADIUS; dx += 2) {
            for (int dz = -EVIDENCE_RADIUS; dz <= EVIDENCE_RADIUS; dz += 2) {
                for (int dy = -4; dy <= 4; dy += 2) {
                    cursor.set(centerPos.getX() + dx, centerPos.getY() + dy, centerPos.getZ() + dz);
                    if (!level.hasChunkAt(cursor)) continue;
                    BlockState state = level.getBlockState(cursor);
                    if (isSettlementBlock(state)) return true;
                }
            }
        }

        // Iron golems and clustered village-home villagers are modded-block
        // independent signs of an actual settlement.
        AABB clusterBox = new AABB(centerPos).inflate(EVIDENCE_RADIUS);
        // Counts villagers within 16 blocks of the middle of the centre block.
        long nearby = villagers.stream()
                .filter(v -> v.distanceToSqr(centerPos.getX() + 0.5D, centerPos.getY() + 0.5D, centerPos.getZ() + 0.5D) <= 16.0D * 16.0D)
                .count();
        // Without a settlement block, this needs both two clustered villagers and a living iron
        // golem within 16 blocks of the centre block.
        return nearby >= 2L
                && !level.getEntitiesOfClass(IronGolem.class, clusterBox, LivingEntity::isAlive).isEmpty();
    }

    /**
     * Matches a bell, any bed or wooden door, or one of the listed work blocks, including every
     * cauldron variant.
     */
    private static boolean isSettlementBlock(BlockState state) {
        return state.is(Blocks.BELL)
                || state.is(BlockTags.BEDS)
                || state.is(BlockTags.WOODEN_DOORS)
                || state.is(Blocks.COMPOSTER)
                || state.is(Blocks.LECTERN)
                || state.is(Blocks.BLAST_FURNACE)
                || state.is(Blocks.SMOKER)
                || state.is(Blocks.CARTOGRAPHY_TABLE)
                || state.is(Blocks.FLETCHING_TABLE)
                || state.is(Blocks.GRINDSTONE)
                || state.is(Blocks.SMITHING_TABLE)
                || state.is(Blocks.STONECUTTER)
                || state.is(Blocks.BARREL)
                || state.is(Blocks.CAULDRON)
                || state.is(Blocks.WATER_CAULDRON)
                || state.is(Blocks.LAVA_CAULDRON)
                || state.is(Blocks.POWDER_SNOW_CAULDRON)
                || state.is(Blocks.LOOM)
                || state.is(Blocks.BREWING_STAND);
    }
}
