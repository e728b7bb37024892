package com.mimevel.awakened.content.cryokinetic;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * **Frostbite** — stacking chill built by cryokinetic abilities.
 * <ul>
 *   <li>Sparse map (only marked living entities); a per-server-tick guard
 *       makes {@link #tickAll} idempotent.</li>
 *   <li>{@code isAlive}/{@code isRemoved} validity check each sweep; expired
 *       or invalid marks are dropped.</li>
 *   <li>{@link #MAX_STACKS} caps the stacks per mark.</li>
 * </ul>
 */
public final class Frostbite {

    public static final int MAX_STACKS = 5;
    private static final int LIFETIME = 100; // ticks a mark lasts without refresh
    /** Balance knob — freeze-chip cadence + per-stack magnitude. */
    private static final int CHIP_INTERVAL = 20;
    private static final float CHIP_PER_STACK = 0.5f;
    /** Mastery key for the chip. */
    private static final String BALANCE_KEY = "CryokineticFrostbite";
    /** How long each chill refresh holds the slow amplifier. */
    private static final int SLOW_TICKS = 30;

    /**
     * Keys are entity instances, not UUIDs. The map's iterator lets tickAll remove entries while
     * apply adds them.
     */
    private static final Map<LivingEntity, Mark> MARKED = new ConcurrentHashMap<>();
    /**
     * Server tick of the last sweep; -1 means no sweep yet.
     */
    private static int lastTick = -1;

    private static final class Mark {
        private int stacks;
        private long expiry;
        private UUID source; // the cryokinetic who marked — tiers the chip
    }

    private Frostbite() {}

    /** Add {@code add} stacks (capped) and refresh the window. */
    public static void apply(ServerPlayer source, LivingEntity target, int add) {
        // Self-marks and dead or removed targets are ignored.
        if (target == source || !target.isAlive() || target.isRemoved()) return;
        Mark m = MARKED.computeIfAbsent(target, t -> new Mark());
        // Example: 4 stacks plus 2 gives 5, not 6.
        m.stacks = Math.min(MAX_STACKS, m.stacks + add);
        // Every apply resets expiry to now + 100 ticks, so a mark that keeps getting hit never
        // expires.
        m.expiry = target.level().getGameTime() + LIFETIME;
        // Each apply replaces the source, so chip damage and attribution follow whoever marked
        // last.
        m.source = source.getUUID(); // last marker drives the chip scaling
        chill(target, m.stacks);
    }

    /** Apply to living entities within {@code radius} of {@code center}. */
    public static void applyNear(ServerPlayer source, ServerLevel level, Vec3 center, double radius, int add) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                e -> e != source && e.isAlive() && e.distanceToSqr(center) <= radius * radius)) {
            apply(source, e, add);
        }
    }

    public static int stacks(LivingEntity target) {
        Mark m = MARKED.get(target);
        return m == null ? 0 : m.stacks;
    }

    /**
     * Amplifier is stacks - 1, capped at 4: 1 stack gives Slowness I, 5 give Slowness V. tickAll
     * calls this every tick, so frozen ticks grow by 4 × stacks per tick, e.g. 20 per tick at 5
     * stacks, up to the entity's full-freeze threshold.
     */
    private static void chill(LivingEntity t, int stacks) {
        // Slowness scales with stacks; freeze ticks accrue per stack.
        t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SLOW_TICKS,
                Math.min(4, stacks - 1), false, false));
        t.setTicksFrozen(Math.min(t.getTicksRequiredToFreeze(), t.getTicksFrozen() + 4 * stacks));
    }

    /**
     * One sweep per server tick (idempotent). Expired, dead or removed
     * entries are dropped from the map.
     */
    public static void tickAll(MinecraftServer server) {
        int now = server.getTickCount();
        // Extra calls within the same server tick return here, so several callers may each invoke
        // tickAll.
        if (now == lastTick) return;
        lastTick = now;
        var it = MARKED.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            LivingEntity t = e.getKey();
            Mark m = e.getValue();
            // Expiry is compared with the entity's own level time, the clock apply stamped it
            // with. Entities not in a ServerLevel are dropped.
            if (!t.isAlive() || t.isRemoved() || !(t.level() instanceof ServerLevel lvl)
                    || lvl.getGameTime() >= m.expiry) {
                it.remove();
                continue;
            }
            Vec3 c = t.position().add(0, t.getBbHeight() * 0.5, 0);
            Fx.burst(lvl, ParticleTypes.SNOWFLAKE, c, m.stacks, t.getBbWidth() * 0.6 + 0.1, 0.01);
            chill(t, m.stacks);
            // Mastery-scaled chip: the marker rides tiers via the stamped source.
            if (now % CHIP_INTERVAL == 0) {
                float chip = CHIP_PER_STACK * m.stacks;
                ServerPlayer src = m.source == null
                        ? null : lvl.getServer().getPlayerList().getPlayer(m.source);
                // With the marker offline, the chip stays unscaled and freezeFrom falls back to an
                // unattributed freeze source.
                if (src != null) chip = MasteryScaling.scaledDamage(chip, src, BALANCE_KEY);
                Dmg.hurt(t, lvl, freezeFrom(lvl, m.source), chip);
            }
        }
    }

    /** Source-attributed freeze source when the marker is still online. */
    private static DamageSource freezeFrom(
            ServerLevel lvl, UUID source) {
        ServerPlayer src = source == null
                ? null : lvl.getServer().getPlayerList().getPlayer(source);
        return src != null
                ? Dmg.by(src, DamageTypes.FREEZE)
                : lvl.damageSources().freeze();
    }
}
