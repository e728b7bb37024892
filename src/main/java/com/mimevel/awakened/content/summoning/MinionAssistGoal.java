package com.mimevel.awakened.content.summoning;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

/**
 * Targets whatever {@link MinionSupport#commandedOrAssistTarget} picks for a
 * minion with a present owner.
 */
public final class MinionAssistGoal extends TargetGoal {

    private LivingEntity wanted;

    public MinionAssistGoal(Mob mob) {
        // mustSee is false, so this goal does not need line of sight.
        super(mob, false);
    }

    @Override
    public boolean canUse() {
        LivingEntity owner = MinionSupport.owner(mob);
        if (owner == null) return false;
        // Stored for start(), and picked again on every canUse poll.
        wanted = MinionSupport.commandedOrAssistTarget(mob, owner);
        return wanted != null;
    }

    @Override
    public void start() {
        mob.setTarget(wanted);
        super.start();
    }

    @Override
    public boolean canContinueToUse() {
        // Keep going while the target lives and is neither the owner nor one of the owner's minions.
        var target = mob.getTarget();
        if (target == null || !target.isAlive()) return false;
        var owner = MinionSupport.owner(mob);
        // The goal ends once the owner is gone, or if the target became the owner or one of its
        // minions.
        return owner != null && target != owner
                && !SummonAttachments.minion(target).isOwnedBy(owner.getUUID());
    }
}
