/*
 * Runs a held cone attack. activate flags the player in a per-player map and breathes once
 * straight away. serverTick then drains stamina and breathes again every tick while the flag stays
 * set. onRelease, running out of stamina or clearPlayer remove the flag. Each breath draws
 * particles, and on ticks where the player's tickCount is a multiple of DAMAGE_INTERVAL it also
 * hurts each living entity in the cone, adds one Frostbite stack and awards mastery at most once.
 */
package com.mimevel.awakened.content.cryokinetic;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * **Frost Breath**: a cone of cold air along the look direction, held to
 * sustain. Targets caught in it gain Frostbite and take a frost pulse every
 * few ticks. Stamina drains per tick while held; running out stops it.
 */
public final class FrostBreathAbility extends Ability {

    private static final double RANGE = 5.0;
    /** Cosine half-angle: ~57° cone. */
    private static final double CONE_DOT = 0.55;
    private static final float COST = 4.0f;
    private static final float BREATH_COST = 0.6f; // sustained per tick
    private static final int DAMAGE_INTERVAL = 8;   // frost pulse cadence (ticks)
    private static final float DAMAGE = 2.5f;

    /**
     * Holds true while a player is breathing; a missing entry means idle, so removing the entry is
     * how a breath ends.
     */
    private final Map<UUID, Boolean> breathing = playerState();

    public FrostBreathAbility() {
        super("frost_nova", COST, 0);
    }

    /** Scaling: one figure — the frost pulse tracks 'damage'. */
    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // A second press while already breathing fails as busy instead of restarting the breath.
        if (Boolean.TRUE.equals(breathing.get(player.getUUID()))) return fail(player, "awakened.fail.busy");
        breathing.put(player.getUUID(), true);
        breathe(player);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        if (!Boolean.TRUE.equals(breathing.get(player.getUUID()))) return;
        PowerData data = PowerService.data(player);
        long time = player.serverLevel().getGameTime();
        // Regen is suppressed on every held tick, even with infinite stamina.
        StaminaSystem.suppressRegen(data, time);
        if (!data.infiniteStamina()) {
            // Checked before draining: with 0.5 stamina left, 0.5 < 0.6, so stop runs, the flag is
            // gone and later ticks return at the first check.
            if (data.stamina() < BREATH_COST) { stop(player); return; }
            StaminaSystem.drainSustained(data, time, BREATH_COST);
        }
        breathe(player);
        // While held, stamina is synced to the client only every third tick; stop syncs at once.
        if (player.tickCount % 3 == 0) PowerService.sync(player);
    }

    @Override
    public void onRelease(ServerPlayer player) { stop(player); }

    @Override
    public void clearPlayer(ServerPlayer player) {
        breathing.remove(player.getUUID());
        super.clearPlayer(player);
    }

    private void stop(ServerPlayer player) {
        // remove returns non-null only for a player who is still breathing, so the end animation
        // and sync play once even if release and exhaustion both call stop.
        if (breathing.remove(player.getUUID()) != null) {
            PowerService.playAnimation(player, "frost_nova_end");
            PowerService.sync(player);
        }
    }

    private void breathe(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 origin = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        CryoFx.frostBreath(level, origin, look, RANGE);
        if (player.tickCount % 7 == 0) {
            Fx.sound(level, player.position(), SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 0.4f, 1.4f);
        }
        // Pulses follow the player's own tickCount, not the time since activation: at tickCount 16
        // the cone hits, and from 17 to 23 it only shows effects.
        boolean pulse = player.tickCount % DAMAGE_INTERVAL == 0;
        // Mastery-scaled pulse damage.
        float pulseDamage = MasteryScaling.scaledDamage(DAMAGE, player,
                balanceKey());
        boolean connected = false;
        // The box reaches RANGE past each face of the player's bounding box, and inCone checks
        // only the angle, so this box is the only distance limit.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(RANGE), e -> e != player && e.isAlive() && inCone(origin, look, e))) {
            if (pulse) {
                // Repeated breath contact builds Frostbite.
                Frostbite.apply(player, target, 1);
                Dmg.hurt(target, level, Dmg.by(player, DamageTypes.FREEZE), pulseDamage);
                target.hurtMarked = true;
                connected = true;
            }
        }
        // Award only once per pulse that actually connected, not per target —
        // otherwise mastery compounds with crowd size.
        if (pulse && connected) MasterySystem.award(player, MasteryReason.HIT);
    }

    private static boolean inCone(Vec3 origin, Vec3 look, LivingEntity target) {
        // Aims at the target's mid-height; a target within 0.01 of the eye counts as inside, since
        // a zero vector cannot be normalized.
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(origin);
        if (to.lengthSqr() < 1.0e-4) return true;
        // look is a unit vector, so the dot is the cosine of the angle: straight ahead gives 1.0
        // and passes, while 60 degrees off gives 0.5 and fails against 0.55.
        return to.normalize().dot(look) >= CONE_DOT;
    }
}
