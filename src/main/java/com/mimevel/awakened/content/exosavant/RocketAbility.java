package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Rocket</b> — the gauntlet's hand cannon loads a rocket; after a brief wind-up it leaves the
 * muzzle and explodes on impact.
 *
 * <h3>Targeting</h3>
 * With a locked target the rocket <b>homes</b> on it with high accuracy. With no lock it's a
 * dumbfire round with a wider spread. The wind-up before launch is a tell you can dodge.
 */
public final class RocketAbility extends Ability {

    private static final int UNLOCK_LEVEL = 0;
    private static final float STAMINA_COST = 12f;
    private static final float IMPACT_DAMAGE = 7f;
    private static final float AOE_DAMAGE = 4f;
    private static final float AOE_RADIUS = 2.6f;
    private static final float KNOCKBACK = 1.7f;
    private static final double VELOCITY = 2.6;
    private static final double GRAVITY = 0.03;
    private static final double CONTACT_RADIUS = 0.5;
    /** Locked rockets track hard; unlocked ones wobble. */
    private static final double HOMING_STRENGTH = 0.18;
    private static final float HOMING_INACCURACY = 0.25f;
    /** Muzzle wind-up before the round leaves the barrel. */
    private static final int LAUNCH_WINDUP_TICKS = 5;
    /** ~1.1s after firing before another rocket can be fired. */
    private static final int REFIRE_LOCK_TICKS = 22;

    /** Queued launches: gameTime at which the round actually leaves the barrel. */
    private final Map<UUID, Long> pendingShotAt = playerState();
    /** Reload: gameTime until which firing is blocked after the last launch. */
    private final Map<UUID, Long> refireLockUntil = playerState();

    public RocketAbility() {
        super("rocket", STAMINA_COST, UNLOCK_LEVEL);
    }

    @Override
    public AbilityScaling scalingInfo() {
        // Only impact damage is reported here; the blast damage is scaled separately at launch.
        return AbilityScaling.of().damage(IMPACT_DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (!ExoLoadout.usable(player, ExoPiece.GAUNTLETS)) {
            return false;
        }
        // Only one launch may be queued per player. A press during the wind-up fails rather than
        // overwriting the queued fire time.
        if (pendingShotAt.containsKey(player.getUUID())) {
            return fail(player, "awakened.exosavant.reloading"); // already winding up
        }
        long now = player.serverLevel().getGameTime();
        Long lockUntil = refireLockUntil.get(player.getUUID());
        // The lock counts from the press, not the launch. Pressed at tick 100, the round leaves at
        // 105 and the next press is accepted from tick 122.
        if (lockUntil != null && now < lockUntil) {
            return fail(player, "awakened.exosavant.reloading"); // mashing it doesn't reload faster
        }
        ExoDeploy.deployHandCannon(player); // same gun comes out — rocket is its load, not a new part
        // While jetting, the jet pose stays put rather than playing a grounded anim.
        if (!ExoFlight.isJet(player)) {
            PowerService.playAnimation(player, "rocket_fire");
        }
        player.swing(InteractionHand.MAIN_HAND);
        // Stamina is paid; the round comes out after a short, visible wind-up.
        pendingShotAt.put(player.getUUID(), now + LAUNCH_WINDUP_TICKS);
        refireLockUntil.put(player.getUUID(), now + REFIRE_LOCK_TICKS);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Long fireAt = pendingShotAt.get(player.getUUID());
        if (fireAt == null) {
            return;
        }
        // The gauntlet check repeats on every wind-up tick. A launch cancelled here keeps its
        // refire lock.
        if (!ExoLoadout.usable(player, ExoPiece.GAUNTLETS)) {
            pendingShotAt.remove(player.getUUID()); // fitting slipped — the launch is cancelled
            return;
        }
        // Fires on the first tick at or after the queued time.
        if (player.serverLevel().getGameTime() < fireAt) {
            return;
        }
        // The entry is removed before launching so each press produces exactly one rocket.
        pendingShotAt.remove(player.getUUID());
        launchRocket(player);
    }

    private void launchRocket(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 origin = AimUtil.handPosition(player);
        Vec3 dir = player.getLookAngle();
        LivingEntity locked = ExoTags.primaryTarget(player); // designate → the rocket tracks it

        // Both damages go through mastery scaling with this ability's balance key.
        float impact = MasteryScaling.scaledDamage(IMPACT_DAMAGE, player, balanceKey());
        float aoe = MasteryScaling.scaledDamage(AOE_DAMAGE, player, balanceKey());

        // Spread is 0.25 with a lock and 1.0 without. The target may be null, which gives the
        // dumbfire round.
        ExoProjectiles.spawnShell(AwakenedEntities.EXO_MISSILE.get(), player, level, Items.FIRE_CHARGE, origin, dir,
                VELOCITY, locked != null ? HOMING_INACCURACY : 1.0f,
                impact, aoe, AOE_RADIUS, KNOCKBACK, GRAVITY, CONTACT_RADIUS, locked, HOMING_STRENGTH,
                p -> ExoFx.rocketBlast(level, p, AOE_RADIUS));
        Fx.sound(level, origin, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 1.2f);
        Fx.sound(level, origin, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.35f, 1.9f);
        Fx.burst(level, ParticleTypes.SMOKE, origin, 6, 0.1, 0.02);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Clearing this ability also resets the suit-wide Exosavant state held by the helper
        // classes, before the base cleanup runs.
        ExoSuit.clear(player);
        ExoFlight.clear(player);
        ExoDeploy.clear(player);
        ExoVisor.clear(player);
        ExoTags.clear(player);
        ScanReveal.clear(player);
        ExoAnalysis.clear(player);
        super.clearPlayer(player);
    }
}
