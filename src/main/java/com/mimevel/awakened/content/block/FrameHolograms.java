package com.mimevel.awakened.content.block;

import com.mimevel.awakened.content.vfx.BlockFxEntity;
import com.mimevel.awakened.content.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Ghost-block holograms on unbuilt summoning frames.
 *
 * <p>Watches pedestals of registered {@link SummonFrame} types. A pedestal becomes
 * live when it is placed, when a player interacts with it ({@link #activate}), or
 * when a block is placed or broken within 1 of it. While a live pedestal has missing
 * slots and a living player within {@link #WAKE_RADIUS}, marker entities
 * ({@link Vfx#ghostBlock} for empty slots, {@link Vfx#wrongBlockShell} for slots
 * taken by a wrong solid block) are spawned, and they are torn down when the slot
 * fills, the pedestal breaks, or no player is near. Markers expire on their own
 * after {@link #GHOST_LIFETIME} ticks; each rescan respawns any live marker within
 * 20 ticks of expiry.
 *
 * <p>Rescans run every {@value #RESCAN_TICKS} ticks from {@link ServerTickEvent.Post},
 * so any way of filling a slot is seen on the next scan. The break/place hooks
 * below only make the reaction faster.
 */
@EventBusSubscriber(modid = "awakened")
public final class FrameHolograms {

    /**
     * Alpha passed to ghost markers for empty slots. Shell markers take no alpha.
     */
    private static final float GHOST_ALPHA = 0.35f;
    /** Scan cadence in server ticks. */
    private static final int RESCAN_TICKS = 10;
    /** Per-marker lifetime (60s); markers near expiry are respawned during a rescan. */
    private static final int GHOST_LIFETIME = 1200;
    /** Markers are only shown while a living player is within this radius of the pedestal. */
    private static final double WAKE_RADIUS = 24.0;

    /** Registered pedestal blocks ↔ their frame type (filled by the pedestal blocks' constructors). */
    private static final Map<Block, SummonFrame.Spec> PEDESTAL_TYPES = new IdentityHashMap<>();

    /** Live pedestals across all levels. */
    private static final List<Entry> ACTIVE = new ArrayList<>();

    /**
     * One entry per pedestal and level. activate() never adds a second entry for the same
     * position.
     */
    private static final class Entry {
        final ServerLevel level;
        final BlockPos pedestal;
        final Block pedestalBlock;
        final SummonFrame.Spec spec;
        /** Live markers keyed by slot position. */
        final Map<BlockPos, Marker> markers = new HashMap<>();
        /**
         * Starts at 0, so a new entry is scanned on the very next server tick.
         */
        int cooldown;

        Entry(ServerLevel level, BlockPos pedestal, Block pedestalBlock, SummonFrame.Spec spec) {
            this.level = level;
            this.pedestal = pedestal;
            this.pedestalBlock = pedestalBlock;
            this.spec = spec;
        }
    }

    /**
     * The shown block and kind are kept so a rescan can tell when a slot's occupant has changed
     * and the marker must be replaced.
     */
    private record Marker(BlockFxEntity fx, Block shown, boolean shell) {
        boolean alive() { return !fx.isRemoved(); }
        void discard() { if (alive()) fx.discard(); }
    }

    private FrameHolograms() {}

    /**
     * Keyed by block identity. Registering the same block again replaces its spec.
     */
    static void trackPedestalType(Block pedestal, SummonFrame.Spec spec) {
        PEDESTAL_TYPES.put(pedestal, spec);
    }

    /**
     * Mark a pedestal as live. Cheap and idempotent — safe to call from
     * interaction paths and block hooks alike. No-op for non-pedestal blocks;
     * an already tracked pedestal is just rescanned on the next tick.
     */
    public static void activate(ServerLevel level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        SummonFrame.Spec spec = PEDESTAL_TYPES.get(block);
        if (spec == null) return;
        for (Entry entry : ACTIVE) {
            if (entry.level == level && entry.pedestal.equals(pos)) {
                entry.cooldown = 0; // rescan soon — something just happened here
                return;
            }
        }
        // Stored immutably because the entry outlives the caller's position object.
        ACTIVE.add(new Entry(level, pos.immutable(), block, spec));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Drop all references to the stopped server's levels.
        ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        wakeAround(event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        wakeAround(event.getLevel(), event.getPos());
    }

    private static void wakeAround(LevelAccessor levelAccessor, BlockPos changed) {
        // Only server levels are tracked. With no pedestal types registered, the 27-cell probe is
        // skipped.
        if (!(levelAccessor instanceof ServerLevel level) || PEDESTAL_TYPES.isEmpty()) return;
        // Checks the 3×3×3 cube around the change, including the changed cell itself.
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = changed.offset(dx, dy, dz);
                    if (PEDESTAL_TYPES.containsKey(level.getBlockState(p).getBlock())) {
                        activate(level, p);
                    }
                }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        Iterator<Entry> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            // ACTIVE is static, so entries whose level belongs to a different server are dropped
            // here.
            if (entry.level.getServer() != event.getServer()) { // left over from another server
                it.remove();
                continue;
            }
            // After a scan the cooldown is 10. Pre-decrementing brings it to 0 ten ticks later,
            // which triggers the next scan.
            if (--entry.cooldown > 0) continue;
            entry.cooldown = RESCAN_TICKS;
            // Removal goes through the iterator because rescan may drop the entry mid-loop.
            if (!rescan(entry)) it.remove();
        }
    }

    /** @return false when this pedestal is no longer worth watching. */
    private static boolean rescan(Entry entry) {
        ServerLevel level = entry.level;
        BlockPos pos = entry.pedestal;
        // Markers in an unloaded chunk cannot be discarded, so they are only forgotten. The entry
        // stays tracked.
        if (!level.isLoaded(pos)) {
            entry.markers.clear(); // chunk unloaded — orphaned markers expire on their own
            return true;
        }
        // Runs before the pedestal check, so a pedestal broken while nobody is near stays tracked
        // until a player approaches.
        if (!level.hasNearbyAlivePlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, WAKE_RADIUS)) {
            despawnMarkers(entry); // nobody near to see the ghosts
            return true;
        }
        if (!level.getBlockState(pos).is(entry.pedestalBlock)) {
            despawnMarkers(entry); // pedestal broke; forget it (re-activates on re-place)
            return false;
        }
        List<SummonFrame.Slot> missing = SummonFrame.missing(level, pos, entry.spec);
        if (missing.isEmpty()) {
            despawnMarkers(entry); // frame complete
            return false;
        }
        // Reconcile markers against the missing list: drop filled slots, keep the
        // rest (respawning any within 20 ticks of expiry so ghosts never
        // lapse for a watching player).
        Map<BlockPos, Marker> markers = entry.markers;
        // Discards before removing the key so a filled slot never leaves its marker behind.
        markers.keySet().removeIf(markerPos -> {
            boolean stillMissing = missing.stream().anyMatch(s -> s.pos().equals(markerPos));
            if (!stillMissing) markers.get(markerPos).discard();
            return !stillMissing;
        });
        for (SummonFrame.Slot slot : missing) {
            BlockState occupier = level.getBlockState(slot.pos());
            // Replaceable occupants get a ghost of the required block; a wrong
            // non-replaceable block gets a shell marker around itself.
            boolean shell = !occupier.canBeReplaced();
            Block shown = shell ? occupier.getBlock() : slot.required();
            Marker marker = markers.get(slot.pos());
            boolean alive = marker != null && marker.alive();
            // With a 1200-tick lifetime, a marker is replaced once its tickCount reaches 1180.
            // Scans every 10 ticks always catch it before it expires.
            boolean expiringSoon = alive && marker.fx().lifetime() - marker.fx().tickCount <= 20;
            if (alive && marker.shell() == shell && marker.shown() == shown && !expiringSoon) continue;
            // The old marker goes first, so a slot never holds two markers.
            if (alive) marker.discard();
            Vec3 center = Vec3.atCenterOf(slot.pos());
            BlockFxEntity fx = shell
                    ? Vfx.wrongBlockShell(level, center, shown, GHOST_LIFETIME)
                    : Vfx.ghostBlock(level, center, shown, GHOST_ALPHA, GHOST_LIFETIME);
            markers.put(slot.pos(), new Marker(fx, shown, shell));
        }
        return true;
    }

    private static void despawnMarkers(Entry entry) {
        for (Marker marker : entry.markers.values()) marker.discard();
        entry.markers.clear();
    }
}
