package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side registry of living shadow <em>zones</em> — areas where the dark acts directly on
 * things within it (sinking, trapping, damaging) for a duration. Ticked from
 * {@link ShadowPower#passiveTick}.
 */
public final class ShadowZones {

    /**
     * The copy-on-write list lets tickAll remove finished zones mid-loop. The loop runs over a
     * snapshot, so zones opened during a tick start on the next one.
     */
    private static final List<Zone> ZONES = new CopyOnWriteArrayList<>();
    /**
     * MIN_VALUE never equals a real game time, so the first call always ticks.
     */
    private static long lastTick = Long.MIN_VALUE;

    private ShadowZones() {
    }

    /** Open a zone. {@code pull} sinks non-player entities into the ground; {@code trap} slows and weakens them. */
    public static void open(ServerPlayer owner, ServerLevel level, Vec3 center, double radius,
            int durationTicks, float dmgPerSecond, boolean pull, boolean trap, boolean devourStyle,
            String abilityKey) {
        ZONES.add(new Zone(owner, level, center, radius, durationTicks, dmgPerSecond, pull, trap, abilityKey));
        if (devourStyle) {
            ShadowFx.devourOpen(level, center, radius);
            // A dark disc on the ground that lives as long as the zone.
            ShadowShapeEntity lake = new ShadowShapeEntity(AwakenedEntities.SHADOW_SHAPE.get(), level);
            lake.configure(ShadowShapeEntity.Shape.DISC, (float) radius,
                    0x0C0814, 0xFC, durationTicks);
            lake.setPos(center.x, center.y + 0.05, center.z);
            level.addFreshEntity(lake);
        } else {
            // Example: radius 3 gives 34 particles spread over 1.8.
            ShadowFx.murk(level, center, (int) (16 + radius * 6), radius * 0.6);
        }
    }

    /** Ticks every zone at most once per game tick, however many callers there are. */
    public static void tickAll(MinecraftServer server) {
        // Overworld time is one clock for the whole server; zones in every dimension tick on it.
        long now = server.overworld().getGameTime();
        if (now == lastTick) return;
        lastTick = now;
        for (Zone zone : ZONES) {
            if (!zone.tick()) ZONES.remove(zone);
        }
    }

    /** Ticks between damage passes. */
    private static final int DOT_INTERVAL = 10;
    /** Darkness multiplier with no darkness. */
    private static final float DMG_DIM = 0.6f;
    /** Darkness multiplier at full darkness. */
    private static final float DMG_DARK = 1.0f;
    /** How far below the centre plane sinkable mobs are pulled. */
    private static final double SINK_DEPTH = 1.35;

    /** One live zone. */
    private static final class Zone {
        private final ServerPlayer owner;
        private final ServerLevel level;
        private final Vec3 center;
        private final double radius;
        private final float dmgPerSecond;
        private final boolean pull;
        private final boolean trap;
        private final String abilityKey;
        private int ticksLeft;
        /** Monotonic age, passed to the zone's tick effects. */
        private long age;
        /** Ticks since the last damage pass. */
        private int dotTimer;
        /** Entities currently held submerged. */
        private final Set<LivingEntity> sunk = new HashSet<>();

        private Zone(ServerPlayer owner, ServerLevel level, Vec3 center, double radius, int ticks,
                float dmgPerSecond, boolean pull, boolean trap, String abilityKey) {
            this.owner = owner;
            this.level = level;
            this.center = center;
            this.radius = radius;
            this.ticksLeft = ticks;
            this.dmgPerSecond = dmgPerSecond;
            this.pull = pull;
            this.trap = trap;
            this.abilityKey = abilityKey;
        }

        /** @return true while the zone is still active. */
        private boolean tick() {
            // Post-decrement: a zone of N ticks runs N times and ends on the next call. A duration
            // of 0 or less ends on the first call.
            if (ticksLeft-- <= 0) {
                // Release any sunk entities, then end with a puff of murk.
                for (LivingEntity e : sunk) release(e);
                sunk.clear();
                ShadowFx.murk(level, center, 30, radius * 0.6);
                return false;
            }
            age++;
            ShadowFx.devourTick(level, center, radius, age);

            // Sinking and trapping run every tick; damage lands once per DOT_INTERVAL ticks.
            boolean dealDot = ++dotTimer >= DOT_INTERVAL;
            if (dealDot) dotTimer = 0;
            // Damage grows with the darkness at the zone's centre.
            float darkMul = ShadowDark.scaleAt(level, center, DMG_DIM, DMG_DARK);
            // Example: 4 damage per second gives 4 × 0.6 × 0.5 = 1.2 per pass with no darkness and
            // 2.0 at full darkness.
            float perHit = dmgPerSecond * darkMul * (DOT_INTERVAL / 20f);
            // If the owner is dead or gone, damage is unattributed magic with no mastery scaling
            // and no kill award.
            boolean ownerValid = owner != null && owner.isAlive() && !owner.isRemoved();
            if (ownerValid) perHit = MasteryScaling.scaledDamage(perHit, owner, abilityKey);

            // Cylindrical area test: a box for the query, then the XZ circle.
            double rSq = radius * radius;
            // The box reaches SINK_DEPTH + 1 below the centre, so entities already sunk stay in
            // the query and keep being held. At centre y 64 it spans 61.65 to 66.
            AABB box = new AABB(center.x - radius, center.y - SINK_DEPTH - 1.0, center.z - radius,
                    center.x + radius, center.y + 2.0, center.z + radius);
            // Starts as every sunk entity. Each one still being pulled is struck off, and the rest
            // are released below.
            Set<LivingEntity> toRelease = new HashSet<>(sunk);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                    le -> le != owner && le.isAlive()
                            && (le.getX() - center.x) * (le.getX() - center.x)
                                    + (le.getZ() - center.z) * (le.getZ() - center.z) <= rSq)) {
                // Non-player entities sink into the ground without collision until released.
                boolean sinkable = !(e instanceof Player);
                // Players are never sunk, but they are still trapped and damaged.
                if (pull && sinkable) {
                    // With no physics the entity passes through blocks; release() must turn
                    // physics back on.
                    e.noPhysics = true;
                    sunk.add(e);
                    toRelease.remove(e);
                    Vec3 cur = e.getDeltaMovement();
                    // Sinks at half the gap to the target depth, clamped between -0.5 and 0.15. At
                    // the centre plane the gap gives -0.675, clamped to -0.5; at the target depth
                    // it gives 0.
                    double vy = Math.max(-0.5, Math.min(0.15, (center.y - SINK_DEPTH - e.getY()) * 0.5));
                    e.setDeltaMovement(cur.x * 0.5, vy, cur.z * 0.5);
                    e.hurtMarked = true;
                    e.resetFallDistance();
                    if (e instanceof Mob mob) mob.getNavigation().stop();
                    ShadowFx.devourDrag(level, e.position(), e.getBbWidth());
                }
                if (trap) {
                    // Short effects, re-applied while inside the zone.
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 250, false, false));
                    e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 10, 4, false, false));
                    e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 10, 9, false, false));
                }
                if (dealDot) {
                    if (ownerValid) {
                        // Damage attributed to the owner; a kill awards mastery.
                        boolean aliveBefore = e.isAlive();
                        Dmg.hurt(e, level, Dmg.by(owner, DamageTypes.MAGIC), perHit);
                        // Mastery is awarded only when this hit does the killing.
                        if (aliveBefore && !e.isAlive()) MasterySystem.award(owner, MasteryReason.KILL);
                    } else {
                        Dmg.hurt(e, level, level.damageSources().magic(), perHit);
                    }
                }
            }
            // Entities no longer sinking in the zone are released.
            for (LivingEntity e : toRelease) { release(e); sunk.remove(e); }
            return true;
        }

        /** Return a sunken entity to normal physics. */
        private void release(LivingEntity e) {
            // Dead or removed entities are left as they are.
            if (e.isAlive() && !e.isRemoved()) {
                e.noPhysics = false;
                // Don't leave a released mob below the centre plane.
                if (e.getY() < center.y) e.setPos(e.getX(), center.y, e.getZ());
                e.setDeltaMovement(0, 0, 0);
                e.resetFallDistance();
                e.hurtMarked = true;
            }
        }
    }
}
