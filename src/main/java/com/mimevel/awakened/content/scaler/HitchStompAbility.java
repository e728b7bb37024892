package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * One key, two size-bound modes: latch onto an aimed living creature when Small or smaller, or a ground
 * shockwave when Brute or larger. While latched, the key drops the ride.
 */
public final class HitchStompAbility extends Ability {

    private static final int    UNLOCK        = 6;
    private static final float  HITCH_COST    = 4f;
    private static final float  STOMP_COST    = 9f;

    // Hitch (Small)
    private static final double HITCH_RANGE   = 8.0;
    private static final double HITCH_CONE_DEG = 12.0;
    private static final double MOUNT_MIN_HEIGHT_RATIO = 1.5;

    // Stomp (Brute+)
    private static final int    STOMP_WINDUP_TICKS  = 8;        // the telegraphed slam
    private static final double STOMP_RADIUS_BRUTE = 4.0;
    private static final double STOMP_RADIUS_TITAN = 6.0;
    private static final double STOMP_RADIUS_COLOSSUS = 8.0;
    private static final float  STOMP_DAMAGE_BRUTE    = 5f;
    private static final float  STOMP_DAMAGE_TITAN    = 8f;
    private static final float  STOMP_DAMAGE_COLOSSUS = 12f;
    private static final double STOMP_KNOCKBACK = 0.7;
    private static final double STOMP_KNOCKUP_TITAN    = 0.5;
    private static final double STOMP_KNOCKUP_COLOSSUS = 0.8;

    /**
     * Fall distance amplifies the slam: the amplifier is 1 plus the fall distance (capped at 20) divided by 8.
     * Damage is multiplied by the full amplifier, the radius by {@link #HEIGHT_AMP_RADIUS_SHARE} of its excess.
     */
    private static final float  HEIGHT_AMP_CAP = 20f;
    private static final float  HEIGHT_AMP_DIVISOR = 8f;
    private static final float  HEIGHT_AMP_RADIUS_SHARE = 0.30f;
    /** Fraction of the fall distance kept after the slam. */
    private static final float  FALL_ABSORB = 0.30f;

    private static final class Stomp {
        private int ticksLeft;
        private final float heightAmp;
        Stomp(int ticksLeft, float heightAmp) { this.ticksLeft = ticksLeft; this.heightAmp = heightAmp; }
    }
    private final Map<UUID, Stomp> stomps = playerState();

    public HitchStompAbility() { super("hitch_stomp", STOMP_COST, UNLOCK); }

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override protected boolean cancelsOnDimensionChange() { return true; }

    @Override
    public float staminaCost(ServerPlayer player) {
        // Matches activate: while latched the key only drops the ride, so nothing is charged.
        if (HitchControl.isLatched(player)) return 0f;
        float scale = Scaling.stage(PowerService.data(player)).scale();
        if (scale <= SizeStage.SMALL.scale()) return HITCH_COST;
        if (scale >= SizeStage.BRUTE.scale()) return STOMP_COST;
        // Between Small and Brute activate only fails, so this charges nothing.
        return 0f;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // mid-ride the key drops the ride; dropping costs nothing
        if (HitchControl.isLatched(player)) {
            HitchControl.detach(player, true);
            return true;
        }
        float scale = Scaling.stage(PowerService.data(player)).scale();
        if (scale <= SizeStage.SMALL.scale()) return tryHitch(player);
        if (scale >= SizeStage.BRUTE.scale()) return startStomp(player);
        // between Small and Brute: too big to Hitch, not yet heavy enough to stomp
        return fail(player, "awakened.scaler.commit_utility");
    }

    private boolean tryHitch(ServerPlayer player) {
        // Only creatures taller than 1.5 times the player can be ridden. A rejected pick means one
        // was aimed at but failed this height test.
        AimUtil.SoftPick pick = AimUtil.aimedLivingSoftPick(player, HITCH_RANGE, HITCH_CONE_DEG,
                e -> e.getBbHeight() > player.getBbHeight() * MOUNT_MIN_HEIGHT_RATIO);
        if (!pick.found()) {
            return fail(player, pick.rejected() ? "awakened.scaler.too_big_to_hitch"
                                                : "awakened.scaler.hitch_no_target");
        }
        LivingEntity mount = pick.target();
        if (!HitchControl.begin(player, mount)) {
            return fail(player, "awakened.scaler.no_mount");
        }
        ServerLevel level = player.serverLevel();
        Vec3 top = mount.position().add(0, mount.getBbHeight(), 0);
        Fx.burst(level, ParticleTypes.CLOUD, top, 6, 0.25, 0.03);
        Fx.sound(level, mount.position(), SoundEvents.SLIME_ATTACK, SoundSource.PLAYERS, 0.7f, 1.4f);
        return true;
    }

    private boolean startStomp(ServerPlayer player) {
        // One windup per player; pressing again before it lands fails rather than restarting it.
        if (stomps.containsKey(player.getUUID())) return fail(player, "awakened.scaler.stomp_busy");
        // Read at the press, not at the slam, so falling during the windup adds nothing. A
        // 12-block fall gives 1 + 12/8 = 2.5, and the cap at 20 tops it at 3.5.
        float heightAmp = 1f + Math.min(player.fallDistance, HEIGHT_AMP_CAP) / HEIGHT_AMP_DIVISOR;
        stomps.put(player.getUUID(), new Stomp(STOMP_WINDUP_TICKS, heightAmp));
        PowerService.playAnimation(player, "scaler_stomp"); // telegraph animation
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8f, 0.5f);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        HitchControl.tick(player);
        Stomp stomp = stomps.get(player.getUUID());
        // Pre-decrement: with an 8-tick windup the slam lands on the eighth server tick after the
        // press.
        if (stomp != null && --stomp.ticksLeft <= 0) {
            // The entry is removed before slamming, so a slam never repeats and a new stomp can
            // start right after.
            stomps.remove(player.getUUID());
            slam(player, stomp.heightAmp);
        }
    }

    /** The payoff: a {@link ScalerFx#shockwave} around the player, scaled by stage and fall distance. */
    private void slam(ServerPlayer player, float heightAmp) {
        SizeStage stage = Scaling.stage(PowerService.data(player));
        // The stage is read again because the size can change during the windup.
        if (stage.scale() < SizeStage.BRUTE.scale()) {
            // shrank mid-windup: pop of dust, no wave
            Fx.burst(player.serverLevel(), ParticleTypes.CLOUD, player.position(), 6, 0.4, 0.04);
            return;
        }
        // A stage at or above Brute other than Titan or Colossus takes the Brute values, including
        // no knock-up.
        double radius = stage == SizeStage.COLOSSUS ? STOMP_RADIUS_COLOSSUS
                : stage == SizeStage.TITAN ? STOMP_RADIUS_TITAN : STOMP_RADIUS_BRUTE;
        float damage = stage == SizeStage.COLOSSUS ? STOMP_DAMAGE_COLOSSUS
                : stage == SizeStage.TITAN ? STOMP_DAMAGE_TITAN : STOMP_DAMAGE_BRUTE;
        double kup = stage == SizeStage.COLOSSUS ? STOMP_KNOCKUP_COLOSSUS
                : stage == SizeStage.TITAN ? STOMP_KNOCKUP_TITAN : 0.0;
        // Only 30% of the amplifier's excess widens the wave. At 2.5 the factor is 1 + 1.5 × 0.3 =
        // 1.45, so a Brute's 4.0 becomes 5.8, while damage takes the full 2.5 (5 becomes 12.5).
        radius *= (1f + (heightAmp - 1f) * HEIGHT_AMP_RADIUS_SHARE);
        damage *= heightAmp;
        int hit = ScalerFx.shockwave(player, player.position(), radius,
                MasteryScaling.scaledDamage(damage, player, balanceKey()), STOMP_KNOCKBACK, kup, stage.scale());
        // most of the stored fall distance is spent in the slam
        player.fallDistance *= FALL_ABSORB;
        if (hit > 0) MasterySystem.award(player, MasteryReason.HIT);
    }

    @Override
    public String activationAnimation(ServerPlayer player) {
        return null; // the windup plays its own scaler_stomp animation above
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        HitchControl.detach(player, false);
        stomps.remove(player.getUUID());
        super.clearPlayer(player);
    }
}
