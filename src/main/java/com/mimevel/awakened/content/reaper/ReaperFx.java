package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The Reaper's visuals: the tiered ember aura, the awaken/harvest spectacles and the spell effects
 * (bolt, tether, haunt, mark, drift, barrage, target marking). Pure look, no gameplay.
 */
public final class ReaperFx {

    public static final int SOUL_BLUE = 0x5FC8E0;
    public static final int VOID_BLACK = 0x080A10;

    /** Dim factor applied to the soul-blue glow effects. */
    private static final float DIM = 0.28f;

    private ReaperFx() {}

    /** Chest-layer ember intensity: constant and quiet. */
    public static float flameIntensityChest() {
        // 0.28 · 0.85 = 0.238, independent of tier.
        return DIM * 0.85f;
    }

    /** Body-layer ember intensity: dim, scaling up gently with the 0..1 tier amount. */
    public static float flameIntensityBody(float tierF) {
        // Ranges from 0.196 at tier amount 0 to 0.35 at tier amount 1.
        return DIM * (0.7f + tierF * 0.55f);
    }

    /** The body-haze palette, tier-blended: dark ember red -> brighter red. */
    private static final int AURA_BODY_LOW = 0x7A2418;
    private static final int AURA_BODY_HIGH = 0xCC1414;
    private static final int AURA_CORE_LOW = 0xC25030;
    private static final int AURA_CORE_HIGH = 0xFF4030;

    /** Tier from which the aura adds ground crackle. */
    private static final int GROUND_CRACKLE_TIER = 5;

    private static final int HOVER_RENDER_LIFE = 4;

    /** Green accent used by the target select/mark rings. */
    private static final int MARK_GREEN = 0x46E04A;

    /** Body-haze color for a 0..1 tier amount. */
    public static int auraBody(float amount) { return lerpColor(AURA_BODY_LOW, AURA_BODY_HIGH, amount); }

    /** Core color for a 0..1 tier amount. */
    public static int auraCore(float amount) { return lerpColor(AURA_CORE_LOW, AURA_CORE_HIGH, amount); }

    /** Per-channel RGB lerp, clamped. */
    private static int lerpColor(int from, int to, float amount) {
        // Clamping keeps out-of-range tiers (above 8 or below 0) on the palette ends. Example:
        // body red at amount 0.5 is 122 + (204 − 122) · 0.5 = 163.
        amount = amount < 0f ? 0f : amount > 1f ? 1f : amount;
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * amount);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * amount);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * amount);
        return (r << 16) | (g << 8) | b;
    }

    // ---- shared vanilla ambience ----

    /** Murk: squid ink, large smoke and a puff of smoke. */
    public static void murk(ServerLevel level, Vec3 pos, int count, double spread) {
        Fx.burst(level, ParticleTypes.SQUID_INK, pos, count, spread, 0.02);
        // Halved counts never drop below 1, so even count 0 or 1 still sends one large smoke and
        // one smoke.
        Fx.burst(level, ParticleTypes.LARGE_SMOKE, pos, Math.max(1, count / 2), spread * 0.8, 0.01);
        Fx.burst(level, ParticleTypes.SMOKE, pos, Math.max(1, count / 2), spread, 0.01);
    }

    /** Wisps: soul motes + sculk souls. */
    public static void wisps(ServerLevel level, Vec3 pos, int count, double spread) {
        Fx.burst(level, ParticleTypes.SOUL, pos, count, spread, 0.0);
        // Sculk souls get half the count, with at least one.
        Fx.burst(level, ParticleTypes.SCULK_SOUL, pos, Math.max(1, count / 2), spread, 0.0);
    }

    /** A brief dimmed soul-blue glow effect. */
    private static void glow(ServerLevel level, VfxEntity.Kind kind, Vec3 pos, double scale, Vec3 secondary, int lifetime) {
        // Every glow uses soul blue at the shared DIM factor; only kind, size, secondary and
        // lifetime vary.
        Vfx.spawn(level, kind, pos, scale, secondary, lifetime, SOUL_BLUE, DIM);
    }

    // ================= ambient aura =================

    /** Server-side ember aura around the player: embers rising inside the {@link ReaperAuraShape}
     * silhouette plus a smoke curl, scaled by the tier and the shown ramp {@code shown}. Tier 1 and 2
     * only emit a few embers; tier 5+ adds ground crackle arcs and sparks. hideFromOwner keeps the
     * particles from being sent to the owner; the crackle arcs are spawned for everyone. */
    public static void aura(ServerLevel level, ServerPlayer player, int tier, float shown, boolean hideFromOwner) {
        // Nothing is sent while the ramp is effectively off or the tier is not positive.
        if (shown <= 0.001f || tier <= 0) return;
        // Seeds derive from the tick count, so the scatter changes every tick but is identical for
        // all viewers in that tick.
        long phase = player.tickCount;
        // Tier 8 maps to 1.0. Higher tiers go past 1.0 here, and only the colour lerps clamp that.
        float t01 = tier / 8.0f;
        int bodyColor = auraBody(t01);
        int coreColor = auraCore(t01);
        DustParticleOptions core = Fx.dust(bodyColor, 0.5f);
        double feetY = player.getY(), cx = player.getX(), cz = player.getZ();

        // Tiers 1 and 2 use fixed counts and ignore the shown ramp.
        if (tier == 1) {
            // L1: embers only, every 4 ticks, plus a rare sculk soul.
            if (phase % 4 != 0) return;
            for (int i = 0; i < 2; i++) {
                double ang = rand(phase + i * 13L) * Math.PI * 2;
                double rr = 0.3 + rand(phase + i * 7L) * 0.3;
                double hh = feetY + 0.3 + rand(phase + i * 5L) * 1.3;
                emit(level, player, hideFromOwner, core, cx + Math.cos(ang) * rr, hh, cz + Math.sin(ang) * rr, 1, 0.03, 0.08, 0.03, 0.02);
            }
            // This check is nested inside the every-4-ticks gate, so the sculk soul fires every 16
            // ticks.
            if (phase % 16 == 0)
                emit(level, player, hideFromOwner, ParticleTypes.SCULK_SOUL, cx, feetY + 0.8, cz, 1, 0.3, 0.5, 0.3, 0.0);
            return;
        }
        if (tier == 2) {
            // L2: a single ember around the chest every other tick.
            if (phase % 2 != 0) return;
            // Chest height is 55% of the hitbox height above the feet.
            double cy = feetY + player.getBbHeight() * 0.55f;
            double ang = rand(phase) * Math.PI * 2;
            double rr = 0.2 + rand(phase + 9L) * 0.3;
            emit(level, player, hideFromOwner, core, cx + Math.cos(ang) * rr, cy - 0.1 + rand(phase + 3L) * 0.7, cz + Math.sin(ang) * rr, 1, 0.03, 0.1, 0.03, 0.03);
            return;
        }

        float tStrength = t01 * shown;
        // From tier 4 each ember gets a second, higher one.
        boolean heavy = tier >= 4;
        double rr = ReaperAuraShape.bodyRadius(tier);
        double colH = ReaperAuraShape.bodyHeight(tier, player.getBbHeight(), shown);
        // Ember count grows with tier and ramp. Tier 4 at full ramp gives 1 + (int)(0.5 · 8) = 5
        // embers, and tier 8 gives 9. There is always at least one.
        int emb = 1 + (int) (tStrength * 8);
        for (int i = 0; i < emb; i++) {
            // Each coordinate uses a different seed mix, so angle, radius and height vary
            // independently per ember.
            double ang = rand(phase * 7 + i * 17L) * Math.PI * 2;
            // sqrt spreads the embers evenly over the disc
            double rad = rr * Math.sqrt(rand(phase * 13 + i * 31L));
            double px = cx + Math.cos(ang) * rad;
            double pz = cz + Math.sin(ang) * rad;
            double py = feetY + 0.1 + rand(phase * 5 + i * 11L) * colH * 0.85;
            emit(level, player, hideFromOwner, core, px, py + 0.2, pz, 1, 0.05, 0.16, 0.05, 0.02);
            if (heavy) emit(level, player, hideFromOwner, core, px, py + 0.4, pz, 1, 0.03, 0.14, 0.03, 0.03);
        }
        // Smoke goes out every other tick, spread over half the body radius.
        if (phase % 2 == 0) emit(level, player, hideFromOwner, ParticleTypes.SMOKE, cx, feetY + 0.1, cz, 1, rr * 0.5, 0.05, rr * 0.5, 0.01);

        // Ground crackle: tier 5+, reaching further with tier and with a strong shown ramp.
        if (tier >= GROUND_CRACKLE_TIER && phase % 3 == 0) {
            Vec3 anchor = new Vec3(cx, feetY + 0.06, cz);
            double base = 1.0 + (tier - GROUND_CRACKLE_TIER) * 0.6; // 5:1.0 6:1.6 7:2.2 8:2.8 blocks
            // Reach runs from 60% of base at ramp 0 to 100% at ramp 1. Tier 6 at ramp 0.5 gives
            // 1.6 · 0.8 = 1.28 blocks.
            double reach = base * (0.6 + 0.4 * shown);
            // Tier 5 gives 1 arc and 2 sparks, and each further tier adds one arc and two sparks.
            int arcs = 1 + (tier - GROUND_CRACKLE_TIER), sparks = arcs * 2;
            for (int i = 0; i < arcs; i++) {
                double ang = rand(phase + i * 19L) * Math.PI * 2;
                double rad = reach * (0.5 + 0.5 * rand(phase + i * 7L));
                Vec3 tip = anchor.add(Math.cos(ang) * rad, 0.05, Math.sin(ang) * rad);
                // The arc's secondary is the tip offset from the anchor, not an absolute position.
                // Arcs go through Vfx, not emit, so hideFromOwner does not apply to them.
                Vfx.effect(VfxEntity.Kind.ARC, anchor).scale(0.08).secondary(tip.subtract(anchor))
                        .color(bodyColor, coreColor).lifetime(4).owner(player.getId()).spawn(level);
            }
            for (int i = 0; i < sparks; i++) {
                double ang = rand(phase + i * 11L) * Math.PI * 2;
                double rad = reach * (0.4 + 0.6 * rand(phase + i * 5L));
                emit(level, player, hideFromOwner, core, cx + Math.cos(ang) * rad, feetY + 0.05, cz + Math.sin(ang) * rad, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
    }

    /** Particle send honoring {@code hideFromOwner}: plain broadcasts include the owner; otherwise every
     * viewer except the owner, within 32 blocks. */
    private static void emit(ServerLevel level, ServerPlayer owner, boolean hideFromOwner, ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // The broadcast path is a single call. The hidden path sends one packet per nearby viewer.
        if (!hideFromOwner) {
            level.sendParticles(type, x, y, z, count, dx, dy, dz, speed);
            return;
        }
        for (ServerPlayer viewer : level.players()) {
            // Squared distance is compared against 32² so no square root is needed.
            if (viewer == owner || viewer.distanceToSqr(x, y, z) > 1024.0D) continue; // 32 blocks
            level.sendParticles(viewer, type, false, x, y, z, count, dx, dy, dz, speed);
        }
    }

    /** Cheap deterministic 0..1 noise per seed for particle scatter. */
    private static double rand(long seed) {
        // Sine-fract hash: the fractional part of a large scaled sine, so the result is always in
        // [0, 1). The same seed always gives the same value, so every viewer gets the same scatter
        // for a given tick.
        double v = Math.sin(seed * 12.9898) * 43758.5453;
        return v - Math.floor(v);
    }

    // ================= awaken =================

    public static void awaken(ServerLevel level, Vec3 center, Vec3 ground) {
        glow(level, VfxEntity.Kind.DOME, ground, 3.2, Vec3.ZERO, 18);
        Vfx.sphere(level, center, 2.0, SOUL_BLUE, 12, DIM);
        glow(level, VfxEntity.Kind.RING, ground, 4.0, Vec3.ZERO, 16);
        murk(level, center, 70, 1.6);
        wisps(level, center, 26, 1.3);
        Fx.sound(level, center, SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.1f, 0.5f);
        Fx.sound(level, center, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.9f, 0.6f);
    }

    // ================= harvest: soul contrail to the wielder =================

    /** A harvested soul rushing into the killer's chest: a contrail corpse -> chest with a flare at both
     * ends, scaled logarithmically by the amount. */
    public static void harvest(ServerLevel level, Vec3 corpse, Vec3 killerChest, long amount) {
        // Logarithmic so small harvests still show while huge ones flatten out. Amount 0 gives
        // 0.0, amount 15 gives ln 16 / ln 251 ≈ 0.50, and amount 250 gives 1.0.
        double t01 = Math.min(1.0, Math.log1p(amount) / Math.log1p(250)); // 250 and up -> 1.0
        Vec3 soul = corpse.add(0, 0.6, 0);
        wisps(level, soul, (int) (6 + t01 * 18), 0.4 + t01 * 0.5);
        glow(level, VfxEntity.Kind.SPHERE, soul, 0.6 + t01 * 1.0, Vec3.ZERO, 8);
        level.sendParticles(ParticleTypes.SCULK_SOUL, soul.x, soul.y, soul.z,
                (int) (4 + t01 * 12), 0.2, 0.3, 0.2, 0.02);
        // the travel: a quadratic curve bending up between corpse and chest
        Vec3 mid = soul.add(killerChest.subtract(soul).scale(0.5)).add(0, 0.7, 0);
        // Steps is at least 8, so the division below never hits zero. The loop is inclusive and
        // also draws both endpoints, which is steps + 1 motes.
        int steps = (int) (8 + t01 * 14);
        for (int i = 0; i <= steps; i++) {
            double q = i / (double) steps;
            Vec3 p = quadBezier(soul, mid, killerChest, q);
            level.sendParticles(ParticleTypes.SOUL, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.0);
            if (i % 2 == 0)
                level.sendParticles(ParticleTypes.SCULK_SOUL, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        // the landing: a glow and soul burst at the chest
        glow(level, VfxEntity.Kind.SPHERE, killerChest, 0.5 + t01 * 0.6, Vec3.ZERO, 8);
        level.sendParticles(ParticleTypes.SOUL, killerChest.x, killerChest.y, killerChest.z,
                (int) (5 + t01 * 10), 0.18, 0.25, 0.18, 0.01);
        Fx.sound(level, corpse, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS,
                (float) (0.5 + t01 * 0.4), (float) (1.2 - t01 * 0.4));
        // The threshold 0.4 works out to ln(1 + amount) > 0.4 · ln 251 ≈ 2.21, so whole amounts of
        // 9 and up shriek and 8 does not.
        if (t01 > 0.4) { // only larger harvests get the shriek
            Fx.sound(level, killerChest, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS,
                    (float) (0.3 + t01 * 0.4), 1.4f);
        }
    }

    /**
     * Standard quadratic Bezier: t = 0 returns a, t = 1 returns c, and b only pulls the curve
     * toward it.
     */
    private static Vec3 quadBezier(Vec3 a, Vec3 b, Vec3 c, double t) {
        double u = 1.0 - t;
        return a.scale(u * u).add(b.scale(2.0 * u * t)).add(c.scale(t * t));
    }

    // ================= barrage =================

    /** A pellet in flight: a lone soul-fire spark with a soft sound. */
    public static void barrageSpark(ServerLevel level, Vec3 p) {
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
        level.sendParticles(ParticleTypes.SOUL, p.x, p.y, p.z, 1, 0.06, 0.06, 0.06, 0.0);
        Fx.sound(level, p, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.28f, 1.5f);
    }

    /** A hovering pellet: a small faint soul sphere plus one soul mote. */
    public static void barrageHover(ServerLevel level, Vec3 p) {
        Vfx.sphere(level, p, 0.16, SOUL_BLUE, 4, DIM * 0.85f);
        level.sendParticles(ParticleTypes.SOUL, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
    }

    /** Barrage impact: a soul bloom with sound. */
    public static void barrageVolley(ServerLevel level, Vec3 at) {
        Vfx.sphere(level, at, 0.7, SOUL_BLUE, 6, DIM);
        Fx.sound(level, at, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.9f, 0.85f);
        Fx.sound(level, at, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.5f, 1.2f);
    }

    // ================= target marking =================

    /** Target select: a green ring around the mob's center, a happy_villager sparkle and a chime. */
    public static void targetSelect(ServerLevel level, LivingEntity victim) {
        Vec3 c = victim.getBoundingBox().getCenter();
        // Ring radius tracks the mob's width: 0.9 · width + 0.3, so a 0.6-wide mob gets 0.84.
        Vfx.ring(level, c, victim.getBbWidth() * 0.9 + 0.3, MARK_GREEN, 8, victim.getYRot(), 0f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, c.x, c.y, c.z, 10,
                victim.getBbWidth() * 0.5, victim.getBbHeight() * 0.5, victim.getBbWidth() * 0.5, 0.0);
        Fx.sound(level, c, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.4f);
    }

    /** Target mark: one small green pulse, a tiny ring and a single sparkle. */
    public static void targetMark(ServerLevel level, LivingEntity victim) {
        Vec3 c = victim.getBoundingBox().getCenter();
        // Slightly tighter than the select ring, with half its lifetime, so the repeated mark
        // stays subtle.
        Vfx.ring(level, c, victim.getBbWidth() * 0.85 + 0.25, MARK_GREEN, 4, victim.getYRot(), 0f);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, c.x, c.y, c.z, 1,
                victim.getBbWidth() * 0.5, victim.getBbHeight() * 0.5, victim.getBbWidth() * 0.5, 0.0);
    }

    // ================= drift: dissolve -> trail -> reform =================

    public static void driftDissolve(ServerLevel level, Vec3 pos) {
        murk(level, pos, 40, 0.7);
        wisps(level, pos, 14, 0.6);
        glow(level, VfxEntity.Kind.SPHERE, pos, 1.0, Vec3.ZERO, 6);
        Fx.sound(level, pos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.7f, 0.7f);
    }

    public static void driftTrail(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.SQUID_INK, pos.x, pos.y + 0.4, pos.z, 2, 0.25, 0.4, 0.25, 0.0);
        level.sendParticles(ParticleTypes.SOUL, pos.x, pos.y + 0.4, pos.z, 1, 0.2, 0.3, 0.2, 0.0);
    }

    public static void driftReform(ServerLevel level, Vec3 pos) {
        murk(level, pos, 30, 0.6);
        wisps(level, pos, 16, 0.5);
        glow(level, VfxEntity.Kind.SPHERE, pos, 1.1, Vec3.ZERO, 7);
        Fx.sound(level, pos, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.7f, 1.1f);
    }

    // ================= milestone ignition =======================

    public static void milestoneIgnite(ServerLevel level, Vec3 center, Vec3 ground) {
        glow(level, VfxEntity.Kind.DOME, ground, 4.2, Vec3.ZERO, 22);
        Vfx.sphere(level, center, 2.4, SOUL_BLUE, 14, DIM);
        glow(level, VfxEntity.Kind.RING, ground, 5.0, Vec3.ZERO, 20);
        murk(level, center, 90, 1.9);
        wisps(level, center, 34, 1.6);
        Fx.sound(level, center, SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 0.8f, 0.6f);
        Fx.sound(level, center, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 0.7f, 0.7f);
    }

    // ================= bolt =================

    public static void boltCast(ServerLevel level, Vec3 hand) {
        wisps(level, hand, 5, 0.25);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, hand.x, hand.y, hand.z, 2, 0.1, 0.1, 0.1, 0.0);
        Fx.sound(level, hand, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.6f, 1.4f);
    }

    /** The flying bolt: a faint soul-blue sphere with soul and sculk-soul motes. */
    public static void boltTrail(ServerLevel level, Vec3 at, double scale) {
        Vfx.sphere(level, at, scale, SOUL_BLUE, 3, DIM * 0.9f);
        level.sendParticles(ParticleTypes.SOUL, at.x, at.y, at.z, 2, scale * 0.4, scale * 0.4, scale * 0.4, 0.0);
        level.sendParticles(ParticleTypes.SCULK_SOUL, at.x, at.y, at.z, 1, scale * 0.3, scale * 0.3, scale * 0.3, 0.0);
    }

    public static void boltImpact(ServerLevel level, Vec3 at, double scale) {
        Vfx.sphere(level, at, scale, SOUL_BLUE, 8, DIM);
        wisps(level, at, (int) (6 + scale * 4), scale * 0.6);
        murk(level, at, (int) (8 + scale * 6), scale * 0.5);
        Fx.sound(level, at, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.7f, 0.8f);
    }

    // ================= tether =================

    public static void tetherBeam(ServerLevel level, Vec3 from, Vec3 to) {
        Vfx.beam(level, from, to, 0.06, SOUL_BLUE, 3);
        Vfx.arc(level, from, to, 0.14, SOUL_BLUE, 3);
    }

    /** Soul motes crawling target -> caster each tick: the live "they're being drained" read. */
    public static void tetherDrain(ServerLevel level, Vec3 start, Vec3 end, float t01) {
        int n = 6;
        for (int i = 0; i <= n; i++) {
            // Each mote's position is offset by t01 and wrapped by modulo 1. As t01 advances, the
            // motes slide from start toward end and reappear at start, spaced 1/6 of the way
            // apart.
            double q = ((i / (double) n) + t01) % 1.0;
            Vec3 p = start.add(end.subtract(start).scale(q));
            level.sendParticles(ParticleTypes.SOUL, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        level.sendParticles(ParticleTypes.SCULK_SOUL, start.x, start.y, start.z, 2, 0.12, 0.12, 0.12, 0.0);
    }

    /** Tether broken: a soul burst at the target; the pitch depends on {@code releasedToCaster}. */
    public static void tetherSnap(ServerLevel level, Vec3 target, boolean releasedToCaster) {
        Vfx.sphere(level, target, 0.7, SOUL_BLUE, 6, DIM);
        wisps(level, target, 8, 0.4);
        // A lower pitch when released to the caster, a higher one otherwise.
        Fx.sound(level, target, SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.7f,
                releasedToCaster ? 0.8f : 1.2f);
    }

    // ================= haunt: cast -> cling -> wail =================

    public static void hauntCast(ServerLevel level, Vec3 center) {
        Vfx.sphere(level, center, 0.9, SOUL_BLUE, 8, DIM);
        wisps(level, center, 16, 0.7);
        level.sendParticles(ParticleTypes.WITCH, center.x, center.y, center.z, 10, 0.4, 0.5, 0.4, 0.02);
        Fx.sound(level, center, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 0.8f, 1.0f);
        Fx.sound(level, center, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 0.9f, 0.7f);
    }

    /** Per-tick cling: three orbiting soul motes, sculk souls and occasional witch sparks. */
    public static void hauntCling(ServerLevel level, Vec3 feet, double boxWidth, long t) {
        // The orbit widens with the hitbox. A 0.6-wide mob gets 0.35 + 0.42 = 0.77.
        double r = 0.35 + boxWidth * 0.7;
        for (int i = 0; i < 3; i++) {
            // Three motes 120° apart. The angle advances 0.4 rad per tick, so one orbit takes
            // about 16 ticks, and each mote bobs up to 0.35 on a phase offset by its index.
            double ang = (t * 0.4) + i * (Math.PI * 2 / 3);
            Vec3 p = feet.add(Math.cos(ang) * r, Math.sin(t * 0.25 + i) * 0.35, Math.sin(ang) * r);
            level.sendParticles(ParticleTypes.SOUL, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        level.sendParticles(ParticleTypes.SCULK_SOUL, feet.x, feet.y, feet.z, 1,
                boxWidth * 0.5, 0.3, boxWidth * 0.5, 0.0);
        // Witch sparks fire only on ticks that are a multiple of 6.
        if (t % 6 == 0) {
            level.sendParticles(ParticleTypes.WITCH, feet.x, feet.y, feet.z, 2,
                    boxWidth * 0.4, 0.3, boxWidth * 0.4, 0.0);
        }
    }

    /** The haunt's closing wail sound. */
    public static void hauntWail(ServerLevel level, Vec3 at) {
        Fx.sound(level, at, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 0.4f, 1.3f);
    }

    // ================= death mark: cast -> brand -> leap =====

    public static void deathMarkCast(ServerLevel level, Vec3 at, float yaw) {
        // a wide soul-blue ring + sphere, wisps, heartbeat and shriek
        Vfx.ring(level, at, 1.0, SOUL_BLUE, 10, yaw, 90f);
        Vfx.sphere(level, at, 0.6, SOUL_BLUE, 7, DIM);
        wisps(level, at, 10, 0.4);
        Fx.sound(level, at, SoundEvents.WARDEN_HEARTBEAT, SoundSource.HOSTILE, 0.9f, 0.7f);
        Fx.sound(level, at, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 0.7f, 0.8f);
    }

    /** The re-brand: a small soul-blue ring + mote puff at the target. */
    public static void deathMarkBrand(ServerLevel level, Vec3 at, float yaw) {
        Vfx.ring(level, at, 0.85, SOUL_BLUE, 4, yaw, 90f);
        level.sendParticles(ParticleTypes.SOUL, at.x, at.y, at.z, 1, 0.15, 0.2, 0.15, 0.0);
        level.sendParticles(ParticleTypes.SCULK_SOUL, at.x, at.y, at.z, 1, 0.12, 0.15, 0.12, 0.0);
    }

    /** The leap: a beam from wielder to the marked mob + a soul trail along it. */
    public static void deathMarkLeap(ServerLevel level, Vec3 from, Vec3 to) {
        Vfx.beam(level, from, to, 0.1, SOUL_BLUE, 6);
        int n = 8;
        for (int i = 0; i <= n; i++) {
            double q = i / (double) n;
            Vec3 p = from.add(to.subtract(from).scale(q));
            level.sendParticles(ParticleTypes.SOUL, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.0);
        }
        Fx.sound(level, to, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 0.8f, 0.9f);
    }
}
