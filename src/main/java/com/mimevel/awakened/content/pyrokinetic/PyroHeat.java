package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Heat state shared by the pyrokinetic moves.
 *
 * Fire here has two persistent effects:
 * - <b>Scorch</b>: heat stacks on a body. Scorched targets burn and take chip damage
 *   per stack; {@link #consume} removes the stacks.
 * - <b>Backfire</b>: every fire technique heats the wielder and burns back. Mastery
 *   at or above {@link #CONTROL_LEVEL} removes the backfire.
 */
public final class PyroHeat {
    public static final int MAX_STACKS = 6;
    private static final int SCORCH_LIFETIME = 100; // 5s
    private static final int CHIP_INTERVAL = 20;
    private static final float CHIP_PER_STACK = 0.4f;

    private static final int ZONE_PULSE_INTERVAL = 10; // 0.5s
    /** Masteries at or above this are immune to backfire and get fire resistance. */
    public static final int CONTROL_LEVEL = 5;
    private static final float SELF_BURN_MAX = 2.5f;

    /**
     * Keyed by entity instance. An entry is dropped when its target dies, is removed or expires,
     * or when consume takes it.
     */
    private static final Map<LivingEntity, Scorch> SCORCHED = new ConcurrentHashMap<>();
    private static final List<Zone> ZONES = new ArrayList<>();

    /**
     * Each pyrokinetic player's tick calls tickAll. This marker makes every call after the first
     * in the same server tick a no-op.
     */
    private static int lastTick = -1;

    private PyroHeat() {}

    public static void scorch(ServerPlayer source, LivingEntity target, int add) {
        // A caster never scorches themselves through this entry point.
        if (target == source) return;
        scorch(source.getUUID(), target, add);
    }

    /** UUID-based scorch: works for pulses that outlive a disconnected caster. */
    private static void scorch(java.util.UUID source, LivingEntity target, int add) {
        // Dead or removed targets never gain an entry.
        if (!target.isAlive() || target.isRemoved()) return;
        Scorch s = SCORCHED.computeIfAbsent(target, t -> new Scorch());
        // Stacks cap at 6, so 5 + 4 gives 6. Every application resets the 100-tick lifetime and
        // overwrites the source with the latest applier.
        s.stacks = Math.min(MAX_STACKS, s.stacks + add);
        s.expiry = target.level().getGameTime() + SCORCH_LIFETIME;
        s.source = source;
        target.igniteForSeconds(2); // scorched things visibly burn
    }

    public static int stacks(LivingEntity target) {
        Scorch s = SCORCHED.get(target);
        return s == null ? 0 : s.stacks;
    }

    /** Consumes all stacks on {@code target}, returning how many there were. */
    public static int consume(LivingEntity target) {
        Scorch s = SCORCHED.remove(target);
        return s == null ? 0 : s.stacks;
    }

    /**
     * Casts fire on the wielder: at {@link #CONTROL_LEVEL}+ mastery the heat is
     * always controlled; below it, the caster takes fire damage that shrinks as
     * mastery rises, and is set alight at low mastery.
     */
    public static void backfire(ServerPlayer player) {
        int mastery = PowerService.data(player).masteryLevel();
        // Mastery 0 gives 1.0 (2.5 damage and ignition), 2 gives 0.6 (1.5 damage and ignition), 3
        // gives 0.4 (1.0 damage, no ignition), and 5 or more gives 0.
        float fraction = Math.max(0f, 1f - mastery / (float) CONTROL_LEVEL);
        if (fraction <= 0f) return;
        ServerLevel world = player.serverLevel();
        Dmg.hurt(player, world, world.damageSources().onFire(), SELF_BURN_MAX * fraction);
        if (fraction > 0.5f) player.igniteForSeconds(2);
        Fx.burst(world, ParticleTypes.FLAME, player.position().add(0, 1, 0), 8, 0.3, 0.04);
        Fx.sound(world, player.position(), SoundEvents.PLAYER_HURT_ON_FIRE, SoundSource.PLAYERS, 0.5f, 1.1f);
    }

    /**
     * Registers a lingering fiery pulse that damages everyone but the source in
     * {@code radius} around {@code center} every half second — Meteor's burning crater.
     */
    public static void addZone(ServerPlayer source, ServerLevel level, Vec3 center,
                               double radius, int durationTicks,
                               float damagePerPulse, int scorchPerPulse) {
        Zone z = new Zone();
        z.level = level;
        z.center = center;
        z.radius = radius;
        z.expiry = level.getGameTime() + durationTicks;
        z.damagePerPulse = damagePerPulse;
        z.scorchPerPulse = scorchPerPulse;
        z.source = source.getUUID();
        ZONES.add(z);
    }

    /** Advances scorches and zones; fires at most once per server tick. */
    public static void tickAll(MinecraftServer server) {
        int now = server.getTickCount();
        // Timing uses the server tick count, while expiries use each level's game time.
        if (now == lastTick) return;
        lastTick = now;
        // Zones left behind by a level that this server no longer runs are dropped.
        ZONES.removeIf(z -> server.getLevel(z.level.dimension()) != z.level);
        tickScorches(now);
        tickZones(now);
    }

    private static void tickScorches(int now) {
        Iterator<Map.Entry<LivingEntity, Scorch>> it = SCORCHED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Scorch> e = it.next();
            LivingEntity target = e.getKey();
            Scorch s = e.getValue();
            if (!target.isAlive() || target.isRemoved()
                    || !(target.level() instanceof ServerLevel level)
                    || level.getGameTime() >= s.expiry) {
                it.remove();
                continue;
            }
            Vec3 c = target.position().add(0, target.getBbHeight() * 0.5, 0);
            // Particle count equals the stack count, so heavier scorch looks denser.
            Fx.burst(level, ParticleTypes.SMALL_FLAME, c, s.stacks,
                    target.getBbWidth() * 0.6 + 0.1, 0.01);
            // Chip damage lands every 20 server ticks, for example 3 stacks deal 1.2 once per
            // second.
            if (now % CHIP_INTERVAL == 0) {
                Dmg.hurt(target, level, fireFrom(level, s.source), CHIP_PER_STACK * s.stacks);
            }
        }
    }

    private static void tickZones(int now) {
        Iterator<Zone> it = ZONES.iterator();
        while (it.hasNext()) {
            Zone z = it.next();
            if (z.level.getGameTime() >= z.expiry) {
                it.remove();
                continue;
            }
            // rising flame pillars around the crater
            for (int i = 0; i < 6; i++) {
                // Adding now*0.15 rotates the pillars over time. Even indexes sit at the full
                // radius and odd ones at 0.76·radius, so radius 4 gives 4.0 and 3.04.
                double ang = (i / 6.0) * Math.PI * 2 + now * 0.15;
                double rr = z.radius * (0.4 + 0.6 * (i % 2 == 0 ? 1.0 : 0.6));
                Vec3 p = z.center.add(Math.cos(ang) * rr, 0.1, Math.sin(ang) * rr);
                Fx.burst(z.level, ParticleTypes.FLAME, p, 1, 0.15, 0.02);
            }
            Fx.burst(z.level, ParticleTypes.LARGE_SMOKE, z.center.add(0, 0.3, 0), 1,
                    z.radius * 0.4, 0.01);
            // Visuals run every tick, damage only every 10. A 120-tick crater pulses about 12
            // times.
            if (now % ZONE_PULSE_INTERVAL != 0) continue;
            // The box reaches 1.5 vertically, but the filter also applies the full 3D radius.
            AABB box = new AABB(z.center, z.center).inflate(z.radius, 1.5, z.radius);
            for (LivingEntity victim : z.level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e.isAlive() && e.distanceToSqr(z.center) <= z.radius * z.radius)) {
                // The source is excluded by UUID, so it is still spared after disconnecting and
                // rejoining.
                if (victim.getUUID().equals(z.source)) continue;
                Dmg.hurt(victim, z.level, fireFrom(z.level, z.source), z.damagePerPulse);
                scorch(z.source, victim, z.scorchPerPulse);
            }
        }
    }

    /** Fire attribution for an offline-safe source UUID (generic fire if they left). */
    private static DamageSource fireFrom(ServerLevel level, java.util.UUID source) {
        // An offline source yields generic fire damage with no attacker.
        ServerPlayer src = source == null ? null
                : level.getServer().getPlayerList().getPlayer(source);
        return src != null ? Dmg.by(src, DamageTypes.ON_FIRE)
                : level.damageSources().onFire();
    }

    private static final class Scorch {
        private int stacks;
        private long expiry;
        private java.util.UUID source;
    }

    private static final class Zone {
        private ServerLevel level;
        private Vec3 center;
        private double radius;
        private long expiry;
        private float damagePerPulse;
        private int scorchPerPulse;
        private java.util.UUID source;
    }
}
