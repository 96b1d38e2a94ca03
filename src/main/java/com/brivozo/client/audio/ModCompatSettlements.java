/*
 * Locates a nearby settlement from modded NPCs and returns it as a SettlementHint with a center
 * and a radius clamped to 24–80. find runs an Ancient Warfare lookup (town hall first, then NPC
 * clusters around the player) and an MCA villager lookup, each only when it is enabled in the
 * config and its mod is loaded, and keeps the valid hint whose center is nearer the player. Entity
 * types are recognised by class-name matching along the superclass chain, memoised per class in
 * two static maps. A lookup that finds nothing still reports, through the complete flag, whether
 * the chunks it searched were loaded.
 */
package com.brivozo.client.audio;

import com.brivozo.client.config.BrivoZoConfig;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;

public final class ModCompatSettlements {
    public static final int SCAN_RADIUS = 80;
    public static final int HALL_MAX_DIST = 80;
    public static final int PATROL_SPAN = 64;

    private static final int MAX_CLASS_CACHE = 256;
    /**
     * Per-class match results keyed by class identity. Each map is emptied once it holds more than
     * MAX_CLASS_CACHE entries.
     */
    private static final Map<Class<?>, Boolean> AW_CACHE = new IdentityHashMap<Class<?>, Boolean>();
    private static final Map<Class<?>, Boolean> MCA_CACHE = new IdentityHashMap<Class<?>, Boolean>();

    /**
     * Null until first queried, then fixed for the rest of the run.
     */
    private static Boolean awPresent;
    private static Boolean mcaPresent;

    private ModCompatSettlements() {}

    public static boolean ancientWarfareLoaded() {
        if (awPresent == null) {
            awPresent = Loader.isModLoaded("ancientwarfarenpc")
                    || Loader.isModLoaded("ancientwarfare")
                    || Loader.isModLoaded("ancientwarfarestructure");
        }
        return awPresent;
    }

    public static boolean mcaLoaded() {
        if (mcaPresent == null) mcaPresent = Loader.isModLoaded("mca");
        return mcaPresent;
    }

    /**
     * Returns an invalid, incomplete hint for a null world or player. A lookup that is disabled,
     * or whose mod is absent, keeps its initial none(), which counts as complete.
     */
    public static SettlementHint find(World world, EntityPlayer player) {
        if (world == null || player == null) return SettlementHint.none(false);

        BrivoZoConfig config = BrivoZoConfig.get();

        SettlementHint aw = SettlementHint.none();
        SettlementHint mca = SettlementHint.none();

        if (config.villageAncientWarfare && ancientWarfareLoaded()) {
            aw = findAncientWarfare(world, player);
        }

        if (config.villageComesAlive && mcaLoaded()) {
            mca = findMca(world, player);
        }

        if (aw.valid && mca.valid) {
            double awDistance = distanceSq(player, aw.center);
            double mcaDistance = distanceSq(player, mca.center);
            // Ties in squared distance go to the Ancient Warfare hint.
            return awDistance <= mcaDistance ? aw : mca;
        }

        if (aw.valid) return aw;
        if (mca.valid) return mca;

        // No match: complete only when both lookups were complete.
        return SettlementHint.none(aw.complete && mca.complete);
    }

    /**
     * Returns the first of four candidates that qualifies: the town hall with at least two NPCs
     * near it, then three cluster tests around the player.
     */
    private static SettlementHint findAncientWarfare(World world, EntityPlayer player) {
        BlockPos townHall = findTownHall(world, player);
        List<EntityLivingBase> broadAw = null;

        if (townHall != null) {
            broadAw = collectAncientWarfare(world, townHall, SCAN_RADIUS + 20);
            int aroundHall = 0;
            for (int i = 0; i < broadAw.size(); i++) {
                // Compares against 100 squared. The collection box reaches 100 blocks on each
                // horizontal axis from the hall but only 48 vertically.
                if (broadAw.get(i).func_174818_b(townHall) <= 100.0D * 100.0D) aroundHall++;
            }
            if (aroundHall >= 2) {
                // Eight or more NPCs around the hall widen the radius from 48 to 64. Both values
                // stay inside the clamp in SettlementHint.of.
                return SettlementHint.of(townHall, aroundHall >= 8 ? 64 : 48);
            }
        }

        if (broadAw == null) broadAw = collectAncientWarfare(world, player.func_180425_c(), SCAN_RADIUS + 16);

        // Without a hall, the list was gathered around the player and is reused here. With a hall,
        // the earlier list was centered on the hall, so a fresh one around the player is
        // collected.
        List<EntityLivingBase> broadCluster = townHall == null
                ? broadAw
                : collectAncientWarfare(world, player.func_180425_c(), SCAN_RADIUS + 16);
        // Narrows to 80 blocks on each horizontal axis and 48 vertically, which is a square rather
        // than a circle.
        List<EntityLivingBase> nearPlayer = withinHorizontalRadius(broadCluster, player, SCAN_RADIUS);

        int civilianLike = 0;
        for (int i = 0; i < nearPlayer.size(); i++) {
            if (isAwCivilianLike(nearPlayer.get(i))) civilianLike++;
        }

        // Try the broad cluster first, then civilian-backed and patrol-sized clusters near the player.
        SettlementHint broad = fromCluster(broadCluster, 8, SCAN_RADIUS + 16, 56);
        if (broad.valid) return broad;

        // The civilian test needs only three NPCs, but at least one NPC near the player must have
        // a civilian-like class name.
        if (civilianLike >= 1) {
            SettlementHint civilians = fromCluster(nearPlayer, 3, 72, 40);
            if (civilians.valid) return civilians;
        }

        SettlementHint local = fromCluster(nearPlayer, 4, PATROL_SPAN, 40);
        if (local.valid) return local;

        // complete is true only when every chunk within 96 blocks of the player is loaded.
        return SettlementHint.none(isAreaLoaded(world, player.func_180425_c(), SCAN_RADIUS + 16));
    }

    private static List<EntityLivingBase> withinHorizontalRadius(List<EntityLivingBase> npcs,
                                                                 EntityPlayer player,
                                                                 int radius) {
        List<EntityLivingBase> out = new ArrayList<EntityLivingBase>();
        for (int i = 0; i < npcs.size(); i++) {
            EntityLivingBase npc = npcs.get(i);
            if (Math.abs(npc.field_70165_t - player.field_70165_t) <= radius
                    && Math.abs(npc.field_70161_v - player.field_70161_v) <= radius
                    && Math.abs(npc.field_70163_u - player.field_70163_u) <= 48.0D) {
                out.add(npc);
            }
        }
        return out;
    }

    /**
     * Collects living Ancient Warfare NPCs in a box reaching radius blocks horizontally and 48
     * vertically around center. A runtime failure in the entity query yields an empty list instead
     * of propagating.
     */
    private static List<EntityLivingBase> collectAncientWarfare(World world, BlockPos center, int radius) {
        AxisAlignedBB box = new AxisAlignedBB(
                center.func_177958_n() - radius, center.func_177956_o() - 48.0D, center.func_177952_p() - radius,
                center.func_177958_n() + radius, center.func_177956_o() + 48.0D, center.func_177952_p() + radius);
        List<EntityLivingBase> raw;
        try {
            raw = world.func_72872_a(EntityLivingBase.class, box);
        } catch (RuntimeException exception) {
            return new ArrayList<EntityLivingBase>();
        }

        List<EntityLivingBase> out = new ArrayList<EntityLivingBase>();
        for (int i = 0; i < raw.size(); i++) {
            EntityLivingBase entity = raw.get(i);
            if (entity != null && entity.func_70089_S() && isAncientWarfareNpc(entity)) out.add(entity);
        }
        return out;
    }

    private static SettlementHint fromCluster(List<EntityLivingBase> npcs,
                                              int minCount,
                                              int maxSpan,
                                              int radius) {
        return fromCluster(npcs, minCount, maxSpan, radius, false);
    }

    /**
     * Accepts a cluster whose extent on both X and Z is under maxSpan (or at most maxSpan when
     * allowSpanBoundary is set), and centers the hint on the mean position, Y included.
     */
    private static SettlementHint fromCluster(List<EntityLivingBase> npcs,
                                              int minCount,
                                              int maxSpan,
                                              int radius,
                                              boolean allowSpanBoundary) {
        // A size shortfall returns none(), which is marked complete.
        if (npcs.size() < minCount) return SettlementHint.none();

        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        double x = 0.0D, y = 0.0D, z = 0.0D;
        int count = npcs.size();

        for (int i = 0; i < count; i++) {
            EntityLivingBase npc = npcs.get(i);
            x += npc.field_70165_t;
            y += npc.field_70163_u;
            z += npc.field_70161_v;
            minX = Math.min(minX, npc.field_70165_t);
            maxX = Math.max(maxX, npc.field_70165_t);
            minZ = Math.min(minZ, npc.field_70161_v);
            maxZ = Math.max(maxZ, npc.field_70161_v);
        }

        double spanX = maxX - minX;
        double spanZ = maxZ - minZ;
        if (allowSpanBoundary ? spanX > maxSpan || spanZ > maxSpan
                : spanX >= maxSpan || spanZ >= maxSpan) {
            return SettlementHint.none();
        }

        x /= count;
        y /= count;
        z /= count;

        // The radius is at least the given one, grown to half the wider span plus 12: span 70 with
        // radius 40 gives max(40, 35 + 12) = 47, before the clamp in of().
        int hintRadius = Math.max(radius, (int) (Math.max(spanX, spanZ) * 0.5D + 12.0D));
        return SettlementHint.of(new BlockPos(x, y, z), hintRadius);
    }

    /**
     * Searches a box reaching 48 blocks horizontally and 16 vertically around the player. A failed
     * entity query returns a complete none().
     */
    private static SettlementHint findMca(World world, EntityPlayer player) {
        AxisAlignedBB box = new AxisAlignedBB(
                player.field_70165_t - 48.0D, player.field_70163_u - 16.0D, player.field_70161_v - 48.0D,
                player.field_70165_t + 48.0D, player.field_70163_u + 16.0D, player.field_70161_v + 48.0D);
        List<EntityLivingBase> raw;
        try {
            raw = world.func_72872_a(EntityLivingBase.class, box);
        } catch (RuntimeException exception) {
            return SettlementHint.none();
        }

        List<EntityLivingBase> villagers = new ArrayList<EntityLivingBase>();
        for (int i = 0; i < raw.size(); i++) {
            EntityLivingBase entity = raw.get(i);
            if (entity != null && entity.func_70089_S() && isMcaVillagerEntity(entity)) {
                villagers.add(entity);
            }
        }

        SettlementHint cluster = closestMcaCluster(villagers);
        if (cluster.valid) return cluster;

        // Completeness here checks chunks within 48 blocks, matching the search box.
        return SettlementHint.none(isAreaLoaded(world, player.func_180425_c(), 48));
    }

    /**
     * Builds one candidate cluster per villager from all villagers within 32 blocks of it, the
     * anchor itself included, so the work grows with the square of the villager count.
     */
    private static SettlementHint closestMcaCluster(List<EntityLivingBase> villagers) {
        List<EntityLivingBase> best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int i = 0; i < villagers.size(); i++) {
            EntityLivingBase anchor = villagers.get(i);
            List<EntityLivingBase> cluster = new ArrayList<EntityLivingBase>();
            double x = 0.0D, y = 0.0D, z = 0.0D;

            for (int j = 0; j < villagers.size(); j++) {
                EntityLivingBase other = villagers.get(j);
                if (anchor.func_70068_e(other) <= 32.0D * 32.0D) {
                    cluster.add(other);
                    x += other.field_70165_t;
                    y += other.field_70163_u;
                    z += other.field_70161_v;
                }
            }

            // A lone villager is not a cluster.
            if (cluster.size() < 2) continue;
            x /= cluster.size();
            y /= cluster.size();
            z /= cluster.size();

            double dx = anchor.field_70165_t - x;
            double dy = anchor.field_70163_u - y;
            double dz = anchor.field_70161_v - z;
            double distance = dx * dx + dy * dy + dz * dz;
            // Larger clusters win, and equal sizes go to the one whose anchor sits closer to its
            // own centroid. While best is null, the size test is always true because size is at
            // least 2, so best.size() is never reached on null.
            if (cluster.size() > (best == null ? 0 : best.size())
                    || cluster.size() == best.size() && distance < bestDistance) {
                best = cluster;
                bestDistance = distance;
            }
        }

        // The winner is rechecked, because members within 32 of the anchor may still lie up to 64
        // apart. Spans up to 32 inclusive pass: two villagers 30 apart give radius max(28, 15 + 12
        // = 27) = 28.
        return best == null ? SettlementHint.none() : fromCluster(best, 2, 32, 28, true);
    }

    /**
     * Prefers a loaded town-hall tile entity within 80 blocks of the player. The nearest one wins,
     * and because of <= a later tile wins an exact tie. Falls back to a block scan when no tile
     * qualifies.
     */
    private static BlockPos findTownHall(World world, EntityPlayer player) {
        List<TileEntity> tiles = world.field_147482_g;
        if (tiles != null && !tiles.isEmpty()) {
            BlockPos best = null;
            double bestDistance = HALL_MAX_DIST * HALL_MAX_DIST;
            for (int i = 0; i < tiles.size(); i++) {
                TileEntity tile = tiles.get(i);
                if (tile == null || tile.func_145837_r() || !isTownHallTile(tile)) continue;
                BlockPos pos = tile.func_174877_v();
                if (pos == null || !world.func_175667_e(pos)) continue;
                double distance = distanceSq(player, pos);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = pos.func_185334_h();
                }
            }
            if (best != null) return best;
        }
        return findTownHallBlock(world, player.func_180425_c());
    }

    private static boolean isTownHallTile(TileEntity tile) {
        String name = tile.getClass().getName();
        return name.contains("ancientwarfare.npc.tile.TileTownHall")
                || name.endsWith("TileTownHall");
    }

    /**
     * Samples every second block across 49 by 49 horizontally, from 6 below to 8 above the origin,
     * giving 25 × 25 × 8 = 5000 positions. Returns the first match in loop order, not the nearest.
     */
    private static BlockPos findTownHallBlock(World world, BlockPos origin) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -24; dx <= 24; dx += 2) {
            for (int dz = -24; dz <= 24; dz += 2) {
                for (int dy = -6; dy <= 8; dy += 2) {
                    cursor.func_181079_c(origin.func_177958_n() + dx, origin.func_177956_o() + dy,
                            origin.func_177952_p() + dz);
                    if (!world.func_175667_e(cursor)) continue;
                    ResourceLocation name = world.func_180495_p(cursor).func_177230_c().getRegistryName();
                    if (name == null) continue;
                    String domain = name.func_110624_b();
                    String path = name.func_110623_a();
                    if (("town_hall".equals(path) || "headquarters".equals(path))
                            && domain != null
                            && domain.toLowerCase(Locale.ROOT).contains("ancientwarfare")) {
                        // The cursor is mutable and reused, so an immutable copy is returned.
                        return cursor.func_185334_h();
                    }
                }
            }
        }
        return null;
    }

    private static boolean isAncientWarfareNpc(Entity entity) {
        return isClassInModHierarchy(entity, AW_CACHE, true);
    }

    public static boolean isMcaVillagerEntity(Entity entity) {
        return isClassInModHierarchy(entity, MCA_CACHE, false);
    }

    /**
     * Walks from the entity's class up through its superclasses, checking at most 12 classes for
     * Ancient Warfare and 8 for MCA, and stops before Object.
     */
    private static boolean isClassInModHierarchy(Entity entity,
                                                 Map<Class<?>, Boolean> cache,
                                                 boolean ancientWarfare) {
        // Null or dead entities return false without touching the cache.
        if (entity == null || entity.field_70128_L) return false;
        Class<?> type = entity.getClass();
        Boolean cached = cache.get(type);
        if (cached != null) return cached.booleanValue();

        boolean match = false;
        Class<?> current = type;
        int depth = 0;
        int maxDepth = ancientWarfare ? 12 : 8;
        while (current != null && current != Object.class && depth++ < maxDepth) {
            String name = current.getName();
            if (ancientWarfare) {
                if (name.contains("ancientwarfare.npc.entity.NpcBase")
                        || name.contains("ancientwarfare.npc.entity.faction")
                        || name.endsWith(".NpcPlayerOwned")
                        || name.contains(".npc.entity.Npc")) {
                    match = true;
                    break;
                }
            } else if (name.contains("mca.entity.EntityVillagerMCA")
                    || name.endsWith("EntityVillagerMCA")) {
                match = true;
                break;
            }
            current = current.getSuperclass();
        }

        // Clearing the whole map before inserting keeps it at no more than MAX_CLASS_CACHE + 1
        // entries.
        if (cache.size() > MAX_CLASS_CACHE) cache.clear();
        cache.put(type, match);
        return match;
    }

    /**
     * Lower-cased substring match on the full class name, so package segments count too.
     */
    private static boolean isAwCivilianLike(Entity entity) {
        String name = entity.getClass().getName().toLowerCase(Locale.ROOT);
        return name.contains("civilian")
                || name.contains("bard")
                || name.contains("trader")
                || name.contains("priest")
                || name.contains("worker")
                || name.contains("courier")
                || name.contains("leader")
                || name.contains("npcworker")
                || name.contains("npcbard")
                || name.contains("npccourier")
                || name.contains("npctrader")
                || name.contains("npcpriest");
    }

    /**
     * Measures to the horizontal center of the block, at its base height.
     */
    private static double distanceSq(EntityPlayer player, BlockPos pos) {
        return player.func_70092_e(pos.func_177958_n() + 0.5D, pos.func_177956_o(), pos.func_177952_p() + 0.5D);
    }

    /**
     * Checks one block per chunk column overlapped by the square of radius around center, at
     * height 64. The shift floors negative coordinates, so x -20 with radius 0 maps to chunk -2.
     */
    private static boolean isAreaLoaded(World world, BlockPos center, int radius) {
        int minChunkX = (center.func_177958_n() - radius) >> 4;
        int maxChunkX = (center.func_177958_n() + radius) >> 4;
        int minChunkZ = (center.func_177952_p() - radius) >> 4;
        int maxChunkZ = (center.func_177952_p() + radius) >> 4;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                if (!world.func_175667_e(new BlockPos(cx << 4, 64, cz << 4))) return false;
            }
        }
        return true;
    }

    /**
     * Immutable result of a lookup. Valid hints carry a non-null immutable center and have
     * complete set to true. Invalid ones have a null center and radius 32.
     */
    public static final class SettlementHint {
        public final boolean valid;
        public final BlockPos center;
        public final int radius;
        /**
         * For an invalid hint, whether the searched area was fully loaded. The public none() sets
         * it to true.
         */
        public final boolean complete;

        private SettlementHint(boolean valid, BlockPos center, int radius, boolean complete) {
            this.valid = valid;
            this.center = center;
            this.radius = radius;
            this.complete = complete;
        }

        public static SettlementHint none() {
            return none(true);
        }

        private static SettlementHint none(boolean complete) {
            return new SettlementHint(false, null, 32, complete);
        }

        public static SettlementHint of(BlockPos center, int radius) {
            if (center == null) return none();
            // Clamps the radius into 24–80: 100 becomes 80 and 10 becomes 24.
            int bounded = Math.max(24, Math.min(SCAN_RADIUS, radius));
            return new SettlementHint(true, center.func_185334_h(), bounded, true);
        }
    }
}
