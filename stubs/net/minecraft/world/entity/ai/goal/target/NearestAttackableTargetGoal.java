// Stand-in for Minecraft's NearestAttackableTargetGoal: picks the nearest attackable entity of a kind as target, within the follow range scaled by how visible it is.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected final Predicate<LivingEntity> selector;
    @Nullable
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        // The interval is used as given, unlike Minecraft, whose constructor halves it, rounding
        // up, with reducedTickDelay.
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return this.target != null;
    }

    protected void findTarget() {
        double range = getFollowDistance();
        LivingEntity best = null;
        double bestSqr = range * range;
        for (T e : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range),
                e -> e != mob)) {
            if (!canAttack(e) || (selector != null && !selector.test(e))) continue;
            double d = mob.distanceToSqr(e);
            double seen = Math.max(range * e.getVisibilityPercent(mob), 2.0);
            if (d > seen * seen) continue;
            if (d < bestSqr) { bestSqr = d; best = e; }
        }
        this.target = best;
    }

    @Override
    public void start() {
        mob.setTarget(this.target);
        this.targetMob = this.target;
        super.start();
    }

    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
}
