/*
 * Runs three web deployables on the server: razor and impact hurt and debuff targets at once,
 * while wall records a timed Wall in a shared static list and raises cobweb block entities for it.
 * Razor hits also add a per-entity Bleed record, which lasts after the call returns. Once per
 * server tick, tickAll pulses bleed damage and particles, then slows and repels creatures inside
 * live walls. Expired records are dropped and their block entities discarded. clear drops one
 * player's bleeds and walls, and server stop drops everything.
 */
package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.content.vfx.BlockFxEntity;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The web deployables, tracked as server-side data:
 *
 * <ul>
 *   <li><b>Razor-Net</b> — instant pop: a cut, a brief slow, and bleed.</li>
 *   <li><b>Impact-Web Bomb</b> — an area hit with falloff that glues foes to
 *       the floor with heavy slowness and weakness.</li>
 *   <li><b>Web wall</b> — a timed cobweb wall. Its owner passes freely, while
 *       other creatures inside it are slowed and stopped, and non-players are
 *       pushed out to the nearer side.</li>
 * </ul>
 *
 * Expiry and bleed are ticked from {@code ServerTickEvent}. Cobweb visuals are
 * represented by small duration-based block entities.
 */
@EventBusSubscriber(modid = "awakened")
public final class SpiderDeployables {

    // Bleed (Razor-Net).
    private static final int BLEED_TICKS = 80;
    /**
     * Bleed damage lands only when the server tick count is a multiple of 15, so an 80-tick bleed
     * deals five or six pulses depending on phase.
     */
    private static final int BLEED_INTERVAL = 15;
    private static final float BLEED_PER_TICK = 1.5f;
    /**
     * The balance keys select the scaling that MasteryScaling.scaledDamage applies for the caster.
     */
    private static final String BLEED_BALANCE_KEY = "SpiderWebBleed";

    private static final float RAZOR_HIT_DAMAGE = 6f;
    private static final String RAZOR_BALANCE_KEY = "SpiderRazorMine";

    // Impact bomb.
    private static final double IMPACT_RADIUS = 3.5;
    private static final float IMPACT_DAMAGE = 7f;
    private static final String IMPACT_BALANCE_KEY = "SpiderWebImpact";
    private static final int IMPACT_WEB_TICKS = 80;
    /**
     * Amplifiers are zero-based, so 5 gives Slowness VI.
     */
    private static final int IMPACT_WEB_SLOW_AMP = 5;

    // Web wall deployable.
    private static final int WALL_TICKS = 400;
    /**
     * Half-width, so the wall spans 5 blocks along its right axis.
     */
    private static final double WALL_HALF_WIDTH = 2.5;
    private static final double WALL_HEIGHT = 3.5;
    /**
     * Half-depth on each side of the wall plane within which a creature counts as inside.
     */
    private static final double WALL_THICKNESS = 1.0;
    /**
     * Placing a fifth wall removes that player's oldest one first.
     */
    private static final int MAX_WALLS_PER_PLAYER = 4;
    /**
     * Five columns by four rows gives 20 panes, each cell 1.0 wide and 0.875 tall.
     */
    private static final int WALL_COLS = 5;
    private static final int WALL_ROWS = 4;
    private static final double WALL_PANE_THICK = 0.35;

    /**
     * Keyed by entity instance, so a second razor hit on the same target refreshes one record
     * instead of stacking bleeds.
     */
    private static final Map<LivingEntity, Bleed> BLEEDING = new ConcurrentHashMap<>();
    /**
     * Kept in placement order, which capPerPlayer relies on to find a player's oldest wall.
     */
    private static final List<Wall> WALLS = new ArrayList<>();

    /**
     * Server tick count of the last housekeeping pass, so tickAll runs at most once per tick even
     * if called again in the same tick.
     */
    private static int lastTick = -1;

    private SpiderDeployables() {
    }

    // ---- Razor-Net (instant) --------------------------------------------

    public static void razor(ServerPlayer source, ServerLevel level,
                             @Nullable LivingEntity hit, Vec3 pos) {
        // The slice effect plays at pos even when nothing valid was hit.
        SpiderFx.razorSlice(level, pos);
        if (hit == null || hit == source || !hit.isAlive() || hit.isRemoved()) return;
        Dmg.hurt(hit, level, Dmg.by(source, DamageTypes.PLAYER_ATTACK),
                MasteryScaling.scaledDamage(RAZOR_HIT_DAMAGE, source, RAZOR_BALANCE_KEY));
        hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 0, false, false));
        // A re-hit reuses the existing record and only resets owner and expiry, restarting the
        // 80-tick bleed.
        Bleed b = BLEEDING.computeIfAbsent(hit, t -> new Bleed());
        b.source = source.getUUID();
        b.expiry = level.getGameTime() + BLEED_TICKS;
    }

    // ---- Impact-Web Bomb (instant) --------------------------------------

    public static void impact(ServerPlayer source, ServerLevel level,
                              @Nullable LivingEntity hit, Vec3 pos) {
        boolean hitFoe = hit != null && hit != source && hit.isAlive() && !hit.isRemoved();
        // A direct hit centres the blast on the target's bounding-box centre, otherwise on the
        // impact point.
        Vec3 center = hitFoe ? hit.getBoundingBox().getCenter() : pos;
        SpiderFx.impactBomb(level, center);

        // The box is only a cube prefilter; the squared-distance check below trims it to a sphere.
        AABB blast = new AABB(center, center).inflate(IMPACT_RADIUS);
        double r2 = IMPACT_RADIUS * IMPACT_RADIUS;
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, blast)) {
            if (t == source || t.getUUID().equals(source.getUUID()) || !t.isAlive() || t.isRemoved()) {
                continue;
            }
            double d2 = t.getBoundingBox().getCenter().distanceToSqr(center);
            if (d2 > r2) continue;
            // Damage falls linearly from 1.0 at the centre to 0.5 at the edge, e.g. 1.75 blocks
            // away gives 0.75, so 5.25 base damage before scaling.
            double falloff = 1.0 - (Math.sqrt(d2) / IMPACT_RADIUS) * 0.5;
            float impactDamage = MasteryScaling.scaledDamage((float) (IMPACT_DAMAGE * falloff), source, IMPACT_BALANCE_KEY);
            Dmg.hurt(t, level, Dmg.by(source, DamageTypes.PLAYER_ATTACK), impactDamage);
            // Done after the damage call, so horizontal motion is zeroed and any upward motion
            // removed, pinning the target in place.
            t.setDeltaMovement(0, Math.min(0, t.getDeltaMovement().y), 0);
            // Marks the velocity change for sending to the client.
            t.hurtMarked = true;
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                    IMPACT_WEB_TICKS, IMPACT_WEB_SLOW_AMP, false, false));
            t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,
                    IMPACT_WEB_TICKS, 2, false, false));
        }
    }

    // ---- Web wall deployable (timed) ------------------------------------

    public static void wall(ServerPlayer source, ServerLevel level,
                            @Nullable LivingEntity hit, Vec3 pos) {
        Vec3 look = source.getLookAngle();
        // The wall plane faces along the caster's horizontal look; looking straight up or down
        // leaves a near-zero vector, so it falls back to +Z.
        Vec3 normal = new Vec3(look.x, 0, look.z);
        normal = normal.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : normal.normalize();
        Vec3 right = new Vec3(-normal.z, 0, normal.x).normalize();
        Vec3 center = groundedCenter(level, pos, source);

        // Capping before the add leaves at most four walls per player afterwards.
        capPerPlayer(WALLS, source.getUUID());
        Wall w = new Wall();
        w.source = source.getUUID();
        w.level = level;
        w.center = center;
        w.right = right;
        w.normal = normal;
        w.expiry = level.getGameTime() + WALL_TICKS;
        w.blocks = raiseWebWall(level, center, right, normal);
        WALLS.add(w);
        SpiderFx.wallWeave(level, center, right, WALL_HALF_WIDTH, WALL_HEIGHT);
    }

    /**
     * Casts 3.5 blocks down from just above pos; on a block hit the centre is raised half the wall
     * height above that surface so the wall's base meets the floor, otherwise pos is used
     * unchanged.
     */
    private static Vec3 groundedCenter(ServerLevel level, Vec3 pos, ServerPlayer source) {
        Vec3 from = pos.add(0, 0.1, 0);
        ClipContext ctx = new ClipContext(
                from, pos.subtract(0, 3.5, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, source);
        HitResult hr = level.clip(ctx);
        if (hr.getType() == HitResult.Type.BLOCK) {
            return new Vec3(pos.x, hr.getLocation().y + WALL_HEIGHT * 0.5, pos.z);
        }
        return pos;
    }

    private static List<BlockFxEntity> raiseWebWall(ServerLevel level, Vec3 center,
                                                     Vec3 right, Vec3 normal) {
        List<BlockFxEntity> blocks = new ArrayList<>();
        // Yaw derived from the normal so each pane faces the same way as the wall.
        float yaw = (float) Math.toDegrees(Math.atan2(normal.x, normal.z));
        double colStep = (WALL_HALF_WIDTH * 2.0) / WALL_COLS;
        double rowStep = WALL_HEIGHT / WALL_ROWS;
        // Each pane is 0.12 larger than its grid cell, so neighbouring panes overlap.
        double sx = colStep + 0.12;
        double sy = rowStep + 0.12;
        // The panes live five ticks past the wall's expiry; tickWalls discards them when the wall
        // ends.
        int life = WALL_TICKS + 5;
        for (int c = 0; c < WALL_COLS; c++) {
            // Cell centres run from -2.0 to 2.0 along right; rows likewise from -1.3125 to 1.3125
            // vertically.
            double along = -WALL_HALF_WIDTH + colStep * (c + 0.5);
            for (int r = 0; r < WALL_ROWS; r++) {
                double up = -WALL_HEIGHT / 2.0 + rowStep * (r + 0.5);
                Vec3 cell = center.add(right.scale(along)).add(0, up, 0);
                blocks.add(Vfx.blockTracked(level, cell, Blocks.COBWEB,
                        sx, sy, WALL_PANE_THICK, life, yaw));
            }
        }
        return blocks;
    }

    // ---- Per-tick housekeeping ------------------------------------------

    public static void tickAll(MinecraftServer server) {
        int now = server.getTickCount();
        if (now == lastTick) return;
        lastTick = now;
        tickBleed(now);
        tickWalls();
    }

    @SubscribeEvent
    static void onServerTick(ServerTickEvent.Post e) {
        tickAll(e.getServer());
    }

    @SubscribeEvent
    static void onServerStopped(ServerStoppedEvent e) {
        // Block entities are discarded before the list is emptied, since clearing WALLS alone
        // would lose track of them.
        for (Wall w : WALLS) discardBlocks(w);
        BLEEDING.clear();
        WALLS.clear();
        lastTick = -1;
    }

    private static void tickBleed(int now) {
        var it = BLEEDING.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            LivingEntity t = e.getKey();
            Bleed b = e.getValue();
            // A bleed ends when the target dies, is removed, leaves a server level, or the target
            // level's game time reaches the expiry.
            if (!t.isAlive() || t.isRemoved() || !(t.level() instanceof ServerLevel level)
                    || level.getGameTime() >= b.expiry) {
                it.remove();
                continue;
            }
            Vec3 c = t.position().add(0, t.getBbHeight() * 0.5, 0);
            // Blood particles appear every tick; damage only on interval ticks.
            Fx.burst(level, SpiderFx.BLOOD, c, 2, t.getBbWidth() * 0.4 + 0.1, 0.02);
            if (now % BLEED_INTERVAL == 0) {
                float bleedDamage = BLEED_PER_TICK;
                // The owner is looked up on each pulse; if they are offline the damage stays
                // unscaled and bleedFrom falls back to a generic source.
                ServerPlayer src = b.source == null ? null
                        : level.getServer().getPlayerList().getPlayer(b.source);
                if (src != null) {
                    bleedDamage = MasteryScaling.scaledDamage(bleedDamage, src, BLEED_BALANCE_KEY);
                }
                Dmg.hurt(t, level, bleedFrom(level, b.source), bleedDamage);
            }
        }
    }

    private static void tickWalls() {
        var it = WALLS.iterator();
        while (it.hasNext()) {
            Wall w = it.next();
            ServerLevel level = w.level;
            if (level.getGameTime() >= w.expiry) {
                discardBlocks(w);
                it.remove();
                continue;
            }
            // Cheap axis-aligned prefilter, 3.0 blocks each way horizontally whatever the wall's
            // facing; the exact test below uses wall-local coordinates.
            for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(w.center, w.center).inflate(WALL_HALF_WIDTH + 0.5,
                            WALL_HEIGHT, WALL_HALF_WIDTH + 0.5))) {
                if (t.getUUID().equals(w.source)) continue;
                if (!t.isAlive()) continue;
                Vec3 rel = t.position().subtract(w.center);
                // sd is the signed distance along the normal, alongRight the distance along the
                // wall, and dy the height of the feet relative to the centre.
                double sd = rel.dot(w.normal);
                double alongRight = Math.abs(rel.dot(w.right));
                double dy = rel.y;
                // Inside means |sd| ≤ 1.0, within 2.5 along the wall, and feet between 2.25 below
                // and 1.75 above the centre; the extra 0.5 below catches creatures at the base.
                if (Math.abs(sd) > WALL_THICKNESS
                        || alongRight > WALL_HALF_WIDTH
                        || dy < -WALL_HEIGHT * 0.5 - 0.5
                        || dy > WALL_HEIGHT * 0.5) {
                    continue;
                }

                // The short strong slowness is reapplied every tick a creature stays inside, so it
                // lapses a few ticks after it leaves.
                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 8, false, false));
                Vec3 v = t.getDeltaMovement();
                t.setDeltaMovement(0, v.y, 0);
                double side = sd >= 0 ? 1.0 : -1.0;
                // Moves the creature to signed distance ±1.15, just outside the thickness, on its
                // current side; e.g. sd = 0.4 shifts it 0.75 along the normal, and sd = 0 goes to
                // the positive side.
                Vec3 out = t.position().add(w.normal.scale(side * (WALL_THICKNESS + 0.15) - sd));
                // Players are stopped and slowed but never teleported.
                if (!(t instanceof Player)) t.setPos(out.x, out.y, out.z);
                t.hurtMarked = true;
                // Silk particles only every sixth server tick.
                if (level.getServer().getTickCount() % 6 == 0) {
                    Fx.burst(level, SpiderFx.SILK, t.position().add(0, t.getBbHeight() * 0.5, 0),
                            2, 0.3, 0.01);
                }
            }
        }
    }

    private static void discardBlocks(Wall w) {
        for (BlockFxEntity b : w.blocks) b.discard();
        w.blocks.clear();
    }

    /** Clears every deployable owned by {@code player}. */
    public static void clear(ServerPlayer player) {
        UUID id = player.getUUID();
        // Removes bleeds this player caused, not bleeds on the player.
        BLEEDING.entrySet().removeIf(e -> id.equals(e.getValue().source));
        WALLS.removeIf(w -> {
            boolean mine = id.equals(w.source);
            if (mine) discardBlocks(w);
            return mine;
        });
    }

    private static DamageSource bleedFrom(ServerLevel level, UUID source) {
        ServerPlayer src = source == null ? null
                : level.getServer().getPlayerList().getPlayer(source);
        return src != null ? Dmg.by(src, DamageTypes.PLAYER_ATTACK) : level.damageSources().generic();
    }

    // ---- helpers --------------------------------------------------------

    private static void capPerPlayer(List<Wall> list, UUID owner) {
        // Owned walls are counted first; each loop pass removes the earliest owned wall in list
        // order. The removed flag ends the loop if none is found, which keeps it from spinning
        // forever.
        int count = 0;
        for (Wall w : list) if (owner.equals(w.source)) count++;
        while (count >= MAX_WALLS_PER_PLAYER) {
            var it = list.iterator();
            boolean removed = false;
            while (it.hasNext()) {
                Wall oldest = it.next();
                if (owner.equals(oldest.source)) {
                    discardBlocks(oldest);
                    it.remove();
                    count--;
                    removed = true;
                    break;
                }
            }
            if (!removed) return;
        }
    }

    private static final class Bleed {
        private UUID source;
        private long expiry;
    }

    private static final class Wall {
        private UUID source;
        /**
         * The wall's own level is kept so expiry and entity checks use that dimension's time and
         * entities.
         */
        private ServerLevel level;
        private Vec3 center = Vec3.ZERO;
        private Vec3 right = Vec3.ZERO;
        private Vec3 normal = Vec3.ZERO;
        private long expiry;
        private List<BlockFxEntity> blocks = new ArrayList<>();
    }
}
