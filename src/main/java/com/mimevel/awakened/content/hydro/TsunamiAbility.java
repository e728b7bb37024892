package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * TSUNAMI — hold to charge (up to 2.5s), release to unleash. It builds into a WALL of water that rolls
 * and rams forward: the more you charged, the wider it launches, the farther it travels, and the harder
 * it hits. A full charge fires on its own.
 */
public final class TsunamiAbility extends Ability {

    private static final int MAX_CHARGE_TICKS = 50;     // hold → full charge (~2.5s)

    private static final double WAVE_SPEED = 1.3;       // how fast the wave front marches
    private static final double WAVE_HEIGHT = 3.5;      // tall enough to engulf a player

    // charge scaling (fraction 0..1 of a full hold)
    private static final float WATER_MIN = 3f,   WATER_MAX = 12f;     // tank drained
    private static final float STAMINA_MIN = 8f, STAMINA_MAX = 30f;   // physical cost scales too
    private static final float DAMAGE_PER_CHARGE = 2.2f;
    private static final double BASE_DIST = 12.0, DIST_PER_CHARGE = 1.2;        // launch distance
    private static final double BASE_HALF_WIDTH = 2.5, WIDTH_PER_CHARGE = 0.25; // launch width

    private final Map<UUID, int[]> charging = playerState();    // [ticks] while held
    private final Map<UUID, Wave> waves = playerState();        // the live rolling wall

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build(); }

        @Override protected boolean cancelsOnDimensionChange() { return true; }

    public TsunamiAbility() { super("tsunami", 30f, 9); }

    /**
     * Returning zero keeps the base cost of 30 from being charged on activation. The real stamina
     * is charged in fire, scaled by charge.
     */
    @Override public float staminaCost(ServerPlayer player) { return 0f; } // real cost is charge-scaled below

    @Override
    public boolean activate(ServerPlayer player) {
        // Only charging blocks a restart. A new cast may begin while a previous wave still rolls,
        // and fire replaces that wave.
        if (charging.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        Hydro.Source src = Hydro.resolve(player);
        if (src == Hydro.Source.NETHER) {                 // it BOILS away — no charge
            Hydro.evaporate(player.serverLevel(), player.getEyePosition().add(player.getLookAngle().scale(2)));
            HydroFeedback.nether(player);
            return false;
        }
        if (!src.usable()) { HydroFeedback.dry(player); return false; }
        charging.put(player.getUUID(), new int[]{0});
        Hydro.showDraw(player, player.position().add(horizontal(player).scale(3)).add(0, 1, 0));
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS, 0.8f, 0.6f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        tickCharge(player);
        tickWave(player);
    }

    private void tickCharge(ServerPlayer player) {
        int[] st = charging.get(player.getUUID());
        if (st == null) return;
        // Charge is capped at 50 ticks; f runs from 0.02 to 1.
        st[0] = Math.min(MAX_CHARGE_TICKS, st[0] + 1);
        float f = st[0] / (float) MAX_CHARGE_TICKS;
        ServerLevel level = player.serverLevel();

        // swirl the forming wall, growing with the charge
        Vec3 fwd = horizontal(player);
        Vec3 base = player.position().add(fwd.scale(2));
        // Preview half-width grows from 1.0 to 3.5 blocks; its height grows from 1 to 3.
        double half = 1.0 + f * BASE_HALF_WIDTH;
        // Side is fwd rotated 90° in the horizontal plane.
        Vec3 side = new Vec3(-fwd.z, 0, fwd.x);
        for (double w = -half; w <= half; w += 0.6) {
            Vec3 c = base.add(side.scale(w));
            for (double h = 0; h <= 1.0 + f * 2.0; h += 0.6)
                Fx.burst(level, ParticleTypes.FALLING_WATER, c.add(0, h, 0), 1, 0.04, 0.0);
        }

        // Removing before fire means a later release finds no entry and cannot fire a second time.
        if (st[0] >= MAX_CHARGE_TICKS) { charging.remove(player.getUUID()); fire(player, 1f); }   // auto-cap
    }

    private void tickWave(ServerPlayer player) {
        Wave wave = waves.get(player.getUUID());
        if (wave == null) return;
        if (!wave.advance(player, player.serverLevel())) waves.remove(player.getUUID());
    }

    @Override
    public void onRelease(ServerPlayer player) {
        int[] st = charging.remove(player.getUUID());
        // Releasing at tick 25 fires at f = 0.5.
        if (st != null) fire(player, st[0] / (float) MAX_CHARGE_TICKS);
    }

    /** Drain the tank + stamina by charge and conjure the wave. */
    private void fire(ServerPlayer player, float f) {
        // At f = 0.5, stamina is 8 + 22 × 0.5 = 19.
        float stamina = lerp(STAMINA_MIN, STAMINA_MAX, f);
        // Stamina is checked before water is spent, but charged only after the water draw
        // succeeds. A failed draw therefore costs no stamina.
        if (!Hydro.canAffordStamina(player, stamina)) { HydroFeedback.tired(player); return; }
        Vec3 fwd = horizontal(player);
        Vec3 origin = player.position();

        // At f = 0.5, water is 3 + 9 × 0.5 = 7.5.
        Hydro.Draw draw = Hydro.spendWater(player, lerp(WATER_MIN, WATER_MAX, f));
        // A nether failure gives no cue here.
        if (!draw.ok()) { if (draw.source() != Hydro.Source.NETHER) HydroFeedback.dry(player); return; }
        Hydro.spendStamina(player, stamina);
        // Wave size comes from the draw's charges, not directly from f. With 10 charges: distance
        // 24, half-width 5, knock 1.5, damage 22 before mastery scaling.
        float quality = draw.charges();
        double maxDist = BASE_DIST + quality * DIST_PER_CHARGE;
        double halfWidth = BASE_HALF_WIDTH + quality * WIDTH_PER_CHARGE;
        float damage = MasteryScaling.scaledDamage(DAMAGE_PER_CHARGE * quality, player, balanceKey());
        double knock = 0.7 + quality * 0.08;

        // This overwrites any wave still rolling for this player.
        waves.put(player.getUUID(), new Wave(origin, fwd, maxDist, halfWidth, damage, knock));

        ServerLevel level = player.serverLevel();
        Fx.sound(level, origin, SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 1.5f, 0.4f);
        Fx.sound(level, origin, SoundEvents.CONDUIT_DEACTIVATE, SoundSource.PLAYERS, 1f, 0.6f);
        PowerService.sync(player);
    }

    // ---- math ---------------------------------------------------------------

    private static Vec3 horizontal(ServerPlayer player) {
        Vec3 l = player.getLookAngle();
        Vec3 h = new Vec3(l.x, 0, l.z);
        // When looking straight up or down there is no horizontal heading, so +Z is used.
        return h.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : h.normalize();
    }

    private static float lerp(float a, float b, float f) { return a + (b - a) * f; }

    /** A single rolling wall of water: its cross-section follows the terrain, advancing each tick and
     *  carrying/knocking everything downstream. */
    private static final class Wave {
        private final Vec3 origin, fwd, side;
        private final double maxDist, halfWidth;
        private final float damage;
        private final double knock;
        /**
         * Entity ids are stored so each entity is hit at most once per wave.
         */
        private final Set<Integer> hit = new HashSet<>();   // each entity once per wave
        private double front;                               // distance traveled
        private int tick;

        private Wave(Vec3 origin, Vec3 fwd, double maxDist, double halfWidth, float damage, double knock) {
            this.origin = origin; this.fwd = fwd; this.side = new Vec3(-fwd.z, 0, fwd.x);
            this.maxDist = maxDist; this.halfWidth = halfWidth; this.damage = damage; this.knock = knock;
        }

        /** Advance one tick. Returns false once the wave has spent itself. */
        private boolean advance(ServerPlayer player, ServerLevel level) {
            // The front moves 1.3 blocks per tick, so a 24-block wave lasts about 19 ticks.
            front += WAVE_SPEED;
            // damage + carry everything within the current slice — engulfed players included (taller than them)
            AABB band = new AABB(
                    origin.add(fwd.scale(front - 2)), origin.add(fwd.scale(front)))
                    .inflate(halfWidth + 1, 4, halfWidth + 1);
            // The box is a coarse filter; the exact slice checks follow.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, band,
                    c -> c != player && c.isAlive() && !hit.contains(c.getId()))) {
                Vec3 rel = e.position().subtract(origin);
                double along = rel.x * fwd.x + rel.z * fwd.z;
                // Only entities from 2.5 behind to 0.5 ahead of the front are struck.
                if (along < front - 2.5 || along > front + 0.5) continue;
                double off = Math.abs(rel.x * side.x + rel.z * side.z);
                // Height is measured against the cast origin, not the terrain under the wall.
                if (off > halfWidth || Math.abs(rel.y) > 4) continue;
                Dmg.hurt(e, level, Dmg.by(player, DamageTypes.DROWN), damage);
                // SWEPT AWAY: drive along the flow, plus an upward push
                e.knockback(knock, -fwd.x, -fwd.z);
                e.setDeltaMovement(e.getDeltaMovement().add(0, 0.4, 0));
                e.hurtMarked = true;
                hit.add(e.getId());
            }
            renderFront(level);
            // The roar plays on the first tick and every fifth tick after.
            if (tick++ % 5 == 0)                                   // low roar as the wall rolls on
                Fx.sound(level, origin.add(fwd.scale(front)), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 1.1f, 0.5f);
            // The tick that carries the front past maxDist still deals damage before the wave
            // ends.
            return front <= maxDist;
        }

        /** Render the wall: a column of water per cross-section position, stepped up the real terrain height. */
        private void renderFront(ServerLevel level) {
            Vec3 head = origin.add(fwd.scale(front));
            for (double w = -halfWidth; w <= halfWidth; w += 0.7) {
                double x = head.x + side.x * w, z = head.z + side.z * w;
                // Math.floor keeps negative coordinates in the correct column, where an int cast
                // would round toward zero.
                double baseY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(x), (int) Math.floor(z));
                // a towering column of the shared water dust — the engulf wall
                for (double h = 0; h <= WAVE_HEIGHT; h += 0.4)
                    Hydro.water(level, new Vec3(x, baseY + h, z), 1, 0.06);
                // crashing spray over the top and along the base
                Fx.burst(level, ParticleTypes.SPLASH, new Vec3(x, baseY + WAVE_HEIGHT, z).add(fwd.scale(0.4)), 1, 0.06, 0.02);
                Fx.burst(level, ParticleTypes.SPLASH, new Vec3(x, baseY + 0.1, z), 2, 0.12, 0.05);
            }
        }
    }

}
