package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Wailing Souls: haunts the aimed living target through {@link HauntControl}. */
public final class WailingSoulsAbility extends Ability {
    private static final float COST = 18f;
    private static final int UNLOCK = 7;
    private static final double ACQUIRE_RANGE = 16;

    public WailingSoulsAbility() {
        super("wailing_souls", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        LivingEntity target = AimUtil.aimedLivingSoft(player, ACQUIRE_RANGE, 12, e -> e != player);
        // No target means the activation fails with a message and the cast effect and mastery are
        // skipped.
        if (target == null) return fail(player, "awakened.reaper.haunt_no_target");
        HauntControl.haunt(player, target, balanceKey());
        // The cast effect sits at 0.6 of the target's height, slightly above its middle.
        ReaperFx.hauntCast(player.serverLevel(), target.position().add(0, target.getBbHeight() * 0.6, 0));
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override
    public String activationAnimation(ServerPlayer player) { return "death_mark"; }
}
