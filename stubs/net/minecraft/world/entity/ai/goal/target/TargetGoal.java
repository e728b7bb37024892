// Stand-in for Minecraft's TargetGoal: keeps a mob's chosen target while it stays valid and in range.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    private final boolean mustReach;
    @Nullable
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this(mob, mustSee, false);
    }

    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) target = this.targetMob;
        if (target == null || !target.isAlive() || !mob.canAttack(target)) return false;
        if (target instanceof Player p && (p.isSpectator() || p.isCreative())) return false;
        if (mob.isAlliedTo(target)) return false;
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) return false;
        if (mustSee) {
            // Unseen time is checked against unseenMemoryTicks as given, unlike Minecraft, which
            // halves it with reducedTickDelay.
            if (mob.hasLineOfSight(target)) this.unseenTicks = 0;
            else if (++this.unseenTicks > unseenMemoryTicks) return false;
        }
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        var inst = mob.getAttribute(Attributes.FOLLOW_RANGE);
        return inst == null ? 16.0 : inst.getValue();
    }

    @Override
    public void start() { this.unseenTicks = 0; }

    @Override
    public void stop() {
        mob.setTarget(null);
        this.targetMob = null;
    }

    protected boolean canAttack(@Nullable LivingEntity target) {
        if (target == null || target == mob || !target.isAlive() || !mob.canAttack(target)) return false;
        if (target instanceof Player p && (p.isSpectator() || p.isCreative())) return false;
        if (mob.isAlliedTo(target)) return false;
        // mustReach is stored but never checked here, unlike Minecraft, which also needs a path to
        // the target when it is set.
        return !mustSee || mob.hasLineOfSight(target);
    }
}
