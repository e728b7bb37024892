package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Ember Stride (unlock 7): an arcing leap that leaves a scorching path, burning anything it
 * carries you through, once per stride. Fall damage is cancelled while the stride lasts.
 */
public final class EmberStrideAbility extends PyroAbility {

    private static final int UNLOCK = 7;
    private static final float COST = 18.0f;
    private static final double SPEED = 1.25;   // launch momentum along the look direction
    private static final double LIFT = 0.45;    // the leap's upward kick
    private static final int STRIDE_TICKS = 8;  // how long the arc deals on-contact burns
    private static final double HIT_RADIUS = 1.8;
    private static final float DAMAGE = 3.0f;

    private static final int SCORCH = 2;

    private final Map<UUID, StrideState> strides = activeState();

    public EmberStrideAbility() {
        super("ember_stride", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).boostsRange().build();
    }

    @Override
    protected boolean perform(ServerPlayer player) {
        // LAUNCH along the look direction (horizontal) with an upward kick - a flame leap.
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves almost no horizontal part; falling back to +Z avoids
        // normalizing a near-zero vector.
        if (horizontal.lengthSqr() < 1.0e-4) horizontal = new Vec3(0.0, 0.0, 1.0);
        horizontal = horizontal.normalize();
        double speed = MasteryScaling.scaled(SPEED, player); // mastery scales the leap's reach
        // Mastery scales only the horizontal speed; the upward kick is fixed.
        player.setDeltaMovement(horizontal.x * speed, LIFT, horizontal.z * speed);
        // Player motion is client-driven, so the velocity is flagged to be sent to the client.
        player.hurtMarked = true;
        player.resetFallDistance();

        // The state must exist before scorchPath, which does nothing without it. Recasting
        // replaces the state and clears its hit set, so earlier victims can be burned again.
        strides.put(player.getUUID(), new StrideState(STRIDE_TICKS));
        ServerLevel level = player.serverLevel();
        PyroFx.strideLaunch(level, player.position());
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0f, 0.9f);
        Fx.sound(level, player.position(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.9f, 0.7f);
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "ember_stride");
        scorchPath(player); // sear anything right at the launch point
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        StrideState stride = strides.get(player.getUUID());
        if (stride == null) return;
        ServerLevel level = player.serverLevel();
        // Fall distance is reset only while the stride lasts; falling that continues after its 8
        // ticks is counted from then.
        player.resetFallDistance(); // don't take the landing
        PyroFx.strideTrail(level, player.position());
        scorchPath(player);
        // Decremented after scorching, so contact burns run for STRIDE_TICKS ticks after the
        // launch tick.
        if (--stride.ticksLeft <= 0) strides.remove(player.getUUID());
    }

    /** Sear each living entity the leap carries you through, once per stride. */
    private void scorchPath(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        StrideState stride = strides.get(player.getUUID());
        if (stride == null) return;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(HIT_RADIUS), e -> e != player && e.isAlive())) {
            // Keyed by entity id; a repeated add returns false, limiting each target to one hit
            // per stride.
            if (!stride.hit.add(target.getId())) continue; // scorch each victim once
            Dmg.hurt(target, level, Dmg.by(player, DamageTypes.ON_FIRE),
                    MasteryScaling.scaledDamage(DAMAGE, player, balanceKey()));
            target.hurtMarked = true;
            PyroHeat.scorch(player, target, SCORCH);
            MasterySystem.award(player, MasteryReason.HIT);
        }
    }

    private static final class StrideState {
        private int ticksLeft;
        private final Set<Integer> hit = new HashSet<>();
        private StrideState(int ticksLeft) { this.ticksLeft = ticksLeft; }
    }
}
