package com.mimevel.awakened.content.stormcaller;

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

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Lightning Strike. Channels a short telegraph on the aimed target (a charging orb),
 * then strikes: a visual lightning bolt plus its own damage to everything near the
 * point. Targeting-based rather than projectile-based — it cannot wildly miss. The
 * tell follows a locked target while it is alive.
 */
public final class LightningStrikeAbility extends Ability {

    private static final float COST = 30f;
    private static final int TELL_TICKS = 12; // 0.6s of charge before impact — reaction window.
    private static final double AIM_RANGE = 48;
    private static final float DAMAGE = 10f; // base value, scaled by mastery.
    private static final double HIT_RADIUS = 2.5;

    /**
     * Holds at most one pending strike per player, keyed by UUID. The entry lives from activate
     * until the strike fires.
     */
    private final Map<UUID, Tell> tells = activeState();

    public LightningStrikeAbility() {
        super("lightning_strike", COST, 0);
    }

    @Override
    public com.mimevel.awakened.core.progression.AbilityScaling scalingInfo() {
        return com.mimevel.awakened.core.progression.AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // A second cast while charging is refused; it does not restart the charge or move the
        // mark.
        if (tells.containsKey(player.getUUID())) {
            return fail(player, "awakened.fail.busy");
        }
        LivingEntity locked = AimUtil.aimedLivingEntity(player, AIM_RANGE);
        // If no living entity is aimed at, the tell is fixed to the aimed position and never
        // follows anything.
        Vec3 target = locked != null ? locked.position() : AimUtil.aimedPosition(player, AIM_RANGE);
        tells.put(player.getUUID(), new Tell(TELL_TICKS, target, locked));
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 0.5F, 1.6F);
        PowerService.playAnimation(player, "lightning_strike");
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Tell tell = tells.get(player.getUUID());
        if (tell == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        Vec3 aimPoint = tell.resolveTarget();
        // The telegraph — an orb gathering above the mark, growing as it charges.
        StormFx.chargeOrb(level, aimPoint.add(0, 1.0, 0), 1f - tell.ticksLeft / (float) TELL_TICKS);
        // The orb is drawn before the decrement, so its progress runs 0, 1/12 … 11/12. The strike
        // lands on the 12th tick call, and the orb never reaches full size.
        if (--tell.ticksLeft > 0) {
            return;
        }
        // The entry is removed before striking, so a new cast is accepted from the next activation
        // onward.
        tells.remove(player.getUUID());
        // Re-resolved at impact, so the bolt lands on the locked target's current spot.
        int hits = StormSupport.strike(level, player, tell.resolveTarget(),
                MasteryScaling.scaledDamage(DAMAGE, player, balanceKey()), HIT_RADIUS);
        if (hits > 0) {
            MasterySystem.award(player, MasteryReason.HIT);
        }
    }

    private static final class Tell {
        private int ticksLeft;
        private Vec3 target;
        private final LivingEntity locked;

        private Tell(int ticksLeft, Vec3 target, LivingEntity locked) {
            this.ticksLeft = ticksLeft;
            this.target = target;
            this.locked = locked;
        }

        /**
         * Caches each living position, so a target that dies mid-charge is struck where it was
         * last seen.
         */
        private Vec3 resolveTarget() {
            if (locked != null && locked.isAlive()) {
                target = locked.position();
            }
            return target;
        }
    }
}
