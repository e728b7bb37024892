// Stand-in for Minecraft's RangedAttackGoal: close in on a target and fire at it on a fixed rhythm.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob rangedAttackMob;
    private LivingEntity target;
    private int attackTime = -1;
    private final double speedModifier;
    private int seeTime;
    private final int attackIntervalMin;
    private final int attackIntervalMax;
    private final float attackRadius;
    private final float attackRadiusSqr;

    public RangedAttackGoal(RangedAttackMob rangedAttackMob, double speedModifier, int attackInterval, float attackRadius) {
        this(rangedAttackMob, speedModifier, attackInterval, attackInterval, attackRadius);
    }

    public RangedAttackGoal(RangedAttackMob rangedAttackMob, double speedModifier, int attackIntervalMin,
                            int attackIntervalMax, float attackRadius) {
        if (!(rangedAttackMob instanceof Mob m)) {
            throw new IllegalArgumentException("RangedAttackGoal requires Mob implements RangedAttackMob");
        }
        this.rangedAttackMob = rangedAttackMob;
        this.mob = m;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackIntervalMax = attackIntervalMax;
        this.attackRadius = attackRadius;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity t = mob.getTarget();
        if (t != null && t.isAlive()) {
            this.target = t;
            return true;
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        return this.canUse() || (this.target != null && this.target.isAlive() && !mob.getNavigation().isDone());
    }

    @Override
    public void stop() {
        this.target = null;
        this.seeTime = 0;
        this.attackTime = -1;
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        if (target == null) return;
        double distSqr = mob.distanceToSqr(target.getX(), target.getY(), target.getZ());
        // Asks the mob each tick; Minecraft asks the mob's Sensing, which caches the answer for
        // the tick.
        boolean canSee = mob.hasLineOfSight(target);
        if (canSee) ++this.seeTime; else this.seeTime = 0;

        if (distSqr <= (double) attackRadiusSqr && this.seeTime >= 5) {
            mob.getNavigation().stop();
        } else {
            mob.getNavigation().moveTo(target, speedModifier);
        }
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);

        if (--this.attackTime == 0) {
            if (!canSee) return;
            float dist = (float) Math.sqrt(distSqr) / attackRadius;
            float power = Mth.clamp(dist, 0.1F, 1.0F);
            rangedAttackMob.performRangedAttack(target, power);
            this.attackTime = Mth.floor(dist * (float) (attackIntervalMax - attackIntervalMin) + (float) attackIntervalMin);
        } else if (this.attackTime < 0) {
            float dist = (float) Math.sqrt(distSqr) / attackRadius;
            this.attackTime = Mth.floor(dist * (float) (attackIntervalMax - attackIntervalMin) + (float) attackIntervalMin);
        }
    }
}
