package com.mimevel.awakened.content.cryokinetic;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * **Frozen Solid**: encase the aimed target in ice for 4 seconds. Mobs are
 * tick-frozen; players get heavy slowness and weakness instead. The target
 * is held in place, takes a freeze hit and receives full Frostbite stacks.
 */
public final class FrozenSolidAbility extends Ability {

    private static final int UNLOCK = 5;
    private static final double RANGE = 18.0;
    private static final int FREEZE_SECONDS = 4;
    /** Balance knob — the hit when the freeze takes hold. */
    private static final float DAMAGE = 4.0f;

    private final Map<UUID, List<Frozen>> frozen = playerState();

    public FrozenSolidAbility() {
        super("frozen_solid", 18.0f, UNLOCK);
    }

    /** Scaling: one figure — the freeze hit. */
    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        LivingEntity target = AimUtil.aimedLivingEntity(player, RANGE);
        if (target == null) return fail(player, "awakened.cryokinetic.no_target");
        ServerLevel level = player.serverLevel();
        // 4 seconds at 20 ticks per second gives 80 ticks.
        int ticks = FREEZE_SECONDS * 20;

        if (target instanceof Player) {
            // Players get timed effects only. These run out by themselves, which is why release()
            // leaves players alone.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 250, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 4, false, false));
        } else {
            // Mobs stop ticking entirely while frozen.
            TickFreeze.freeze(target);
        }
        // Adds the full 80 ticks on top of any frozen ticks the target already has.
        target.setTicksFrozen(target.getTicksFrozen() + ticks);
        target.setDeltaMovement(Vec3.ZERO);
        target.hurtMarked = true;
        // Mastery-scaled freeze hit.
        Dmg.hurt(target, level, Dmg.by(player, DamageTypes.FREEZE),
                MasteryScaling.scaledDamage(DAMAGE, player, balanceKey()));

        CryoFx.encase(level, target.position(), target.getBbWidth(), target.getBbHeight(), ticks);
        // Frostbite's own chill runs here too, adding 4 × 5 = 20 more frozen ticks and a 30-tick
        // Slowness V.
        Frostbite.apply(player, target, Frostbite.MAX_STACKS); // full stacks
        frozen.computeIfAbsent(player.getUUID(), k -> new ArrayList<>())
                .add(new Frozen(target, target.position(), ticks));
        PowerService.playAnimation(player, "frozen_solid");
        // Awarded once at the freeze.
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        List<Frozen> list = frozen.get(player.getUUID());
        if (list == null || list.isEmpty()) return;
        Iterator<Frozen> it = list.iterator();
        while (it.hasNext()) {
            Frozen f = it.next();
            // Pre-decrement: an 80-tick freeze is held for 79 ticks and released on the 80th. Dead
            // or removed targets are released the same way.
            if (!f.target.isAlive() || f.target.isRemoved() || --f.ticksLeft <= 0) {
                release(f);
                it.remove();
                continue;
            }
            // Hold the target at its locked position.
            f.target.setDeltaMovement(Vec3.ZERO);
            // Resetting to the cast position every tick undoes knockback from the freeze hit or
            // any later hit.
            f.target.setPos(f.lockPos.x, f.lockPos.y, f.lockPos.z);
            // Cleared each tick so a target held in midair doesn't carry built-up fall distance
            // when released.
            f.target.resetFallDistance();
            f.target.hurtMarked = true;
            // Keep the freeze accrual from dropping below 60 while held.
            if (f.target.getTicksFrozen() < 60) f.target.setTicksFrozen(60);
        }
        // Dropping the empty list lets the next tick return at the null check.
        if (list.isEmpty()) frozen.remove(player.getUUID());
    }

    /** Unfreezes mobs; players only carry timed effects. */
    private static void release(Frozen f) {
        if (!(f.target instanceof Player)) TickFreeze.release(f.target);
    }

    /** A dimension change cancels the held freezes. */
    @Override
    protected boolean cancelsOnDimensionChange() { return true; }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Releases every mob this caster holds, so none stays tick-frozen after the caster is
        // cleared.
        List<Frozen> list = frozen.remove(player.getUUID());
        if (list != null) list.forEach(FrozenSolidAbility::release);
        super.clearPlayer(player);
    }

    private static final class Frozen {
        private final LivingEntity target;
        private final Vec3 lockPos;
        private int ticksLeft;

        private Frozen(LivingEntity target, Vec3 lockPos, int ticksLeft) {
            this.target = target;
            this.lockPos = lockPos;
            this.ticksLeft = ticksLeft;
        }
    }
}
