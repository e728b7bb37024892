package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * <b>Death Mark</b>: acquires a single live target with forgiving aim
 * ({@link AimUtil#aimedLivingSoft}) and marks it. No target means the cast fails.
 *
 * <p>On a hit the victim and caster are recorded in {@link DeathMarkControl}, a cast
 * effect plays at the victim ({@link ReaperFx#deathMarkCast}) and HIT mastery is awarded.
 */
public final class DeathMarkAbility extends Ability {

    private static final float COST = 22f;
    private static final int UNLOCK = 10;
    private static final double ACQUIRE_RANGE = 16;

    public DeathMarkAbility() {
        super("death_mark", COST, UNLOCK);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Forgiving acquire so small or thin targets can still be marked; never the caster.
        LivingEntity target = AimUtil.aimedLivingSoft(player, ACQUIRE_RANGE, 12, e -> e != player);
        // With nothing in range the cast ends here, so no mark, cast effect or mastery is applied.
        if (target == null) {
            return fail(player, "awakened.reaper.mark_no_target");
        }

        // Recording the mark first means the cast effect and the HIT award only follow a landed
        // mark.
        DeathMarkControl.mark(player, target);
        // Cast burst at the victim's chest height.
        ReaperFx.deathMarkCast(player.serverLevel(),
                target.position().add(0, target.getBbHeight() * 0.6, 0), target.getYRot());
        // Mastery is awarded once per successful cast, whether this is a new mark or a refresh.
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }
}
