/*
 * Runs a timed strike sequence in three steps: activate records a per-player FlurryState in the
 * flurries map, serverTick counts it down each tick and fires strikeAtTarget on an interval, and
 * the state is dropped when the countdown ends or clearPlayer runs. The map entry is the only link
 * between these steps, so its presence is what marks a flurry as running. With the constants here,
 * the first tick strikes (strikeCooldown starts at 1) and later strikes fall every 4 ticks. That
 * gives 11 strikes, on ticks 1, 5, …, 41 of the 44.
 */
package com.mimevel.awakened.content.teleporter;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Timed combat state: for {@link #DURATION_TICKS} the caster blinks next to a
 * random living entity within {@link #RANGE} every {@link #STRIKE_INTERVAL}
 * ticks and strikes it with melee damage and knockback. Casting again while a
 * flurry is running fails as busy.
 */
public final class PhantomFlurryAbility extends Ability {

    private static final float COST = 55f;
    private static final int UNLOCK = 10;
    private static final int DURATION_TICKS = 44;
    private static final int STRIKE_INTERVAL = 4;
    private static final double RANGE = 8;
    private static final double STRIKE_OFFSET = 1.1;
    private static final float DAMAGE = 4f;
    private static final double KNOCKBACK = 0.2;

    /**
     * Keyed by player UUID, so each player has at most one running flurry.
     */
    private final Map<UUID, FlurryState> flurries = activeState();

    public PhantomFlurryAbility() {
        super("phantom_flurry", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // A second cast would replace the running state and restart its countdown. Rejecting it
        // keeps one flurry per player.
        if (flurries.containsKey(player.getUUID())) {
            return fail(player, "awakened.fail.busy");
        }
        flurries.put(player.getUUID(), new FlurryState(DURATION_TICKS));
        ServerLevel level = player.serverLevel();
        PowerService.playAnimation(player, "phantom_flurry");
        TeleportSupport.puff(level, player.getEyePosition());
        Fx.sound(level, player.position(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1f, 1.4f);
        // Cover the cast; serverTick keeps a short grant up while the flurry runs.
        player.invulnerableTime = Math.max(player.invulnerableTime, 49);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        // There is no entry when no flurry is running, so the tick does nothing then.
        FlurryState flurry = flurries.get(player.getUUID());
        if (flurry == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // Never shorten a longer invulnerability already in place.
        player.invulnerableTime = Math.max(player.invulnerableTime, 11);
        Fx.burst(level, ParticleTypes.WITCH, player.position().add(0, 1.0, 0), 3, 0.3, 0.02);

        // The strike check runs before the end check. On tick 44 the cooldown has only fallen to
        // 1, so the last strike is the one on tick 41.
        if (--flurry.strikeCooldown <= 0) {
            strikeAtTarget(player, level);
            flurry.strikeCooldown = STRIKE_INTERVAL;
        }

        if (--flurry.ticksLeft <= 0) {
            // Removing the entry here is what lets activate accept a new cast.
            flurries.remove(player.getUUID());
            PowerService.stopAnimation(player);
            TeleportSupport.puff(level, player.getEyePosition());
        }
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Stops the animation only when a flurry was actually running, so clearing an idle player
        // leaves other animations alone.
        if (flurries.remove(player.getUUID()) != null) {
            PowerService.stopAnimation(player);
        }
        super.clearPlayer(player);
    }

    /** Blinks beside a random nearby living entity (when a free spot is found)
     *  and strikes it. */
    private static void strikeAtTarget(ServerPlayer player, ServerLevel level) {
        // inflate grows the caster's box by 8 blocks on each side, so the search area is a box,
        // not a sphere. The caster and dead entities are filtered out.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RANGE), e -> e != player && e.isAlive());
        if (targets.isEmpty()) {
            return;
        }
        LivingEntity target = targets.get(player.getRandom().nextInt(targets.size()));
        Vec3 spot = null;
        // Tries up to 6 random points 1.1 blocks around the target's feet. For example, angle π/2
        // gives an offset of (0, 0, 1.1). The first point where the caster fits is used.
        for (int i = 0; i < 6; i++) {
            double angle = player.getRandom().nextDouble() * Math.PI * 2.0;
            Vec3 candidate = target.position().add(Math.cos(angle) * STRIKE_OFFSET, 0, Math.sin(angle) * STRIKE_OFFSET);
            if (TeleportSupport.fits(player, candidate)) {
                spot = candidate;
                break;
            }
        }
        // If no free spot was found the strike still lands from where the caster stands.
        if (spot != null) {
            TeleFx.ghost(level, player);
            player.teleportTo(spot.x, spot.y, spot.z);
            player.resetFallDistance();
        }
        Dmg.hurt(target, level, player.damageSources().playerAttack(player),
                MasteryScaling.scaledDamage(DAMAGE, player, "PhantomFlurryAbility"));
        // The direction comes from the caster's position after any blink, so it matches the spot
        // the strike lands from.
        target.knockback(KNOCKBACK, player.getX() - target.getX(), player.getZ() - target.getZ());
        target.hurtMarked = true;
        player.swing(InteractionHand.MAIN_HAND);
        TeleFx.rift(level, target.position().add(0, 1.0, 0));
        Fx.sound(level, target.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5f, 1.6f);
        MasterySystem.award(player, MasteryReason.HIT);
    }

    private static final class FlurryState {
        private int ticksLeft;
        private int strikeCooldown = 1;

        private FlurryState(int ticks) {
            this.ticksLeft = ticks;
        }
    }
}
