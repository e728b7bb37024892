// Stand-in for Minecraft's HurtByTargetGoal: a mob turns on whatever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private LivingEntity handledAttacker;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        // Repeat hits are told apart by attacker and current target, unlike Minecraft, which
        // compares the last-hurt timestamp.
        if (attacker == null || (attacker == handledAttacker && mob.getTarget() == attacker)) return false;
        for (Class<?> c : toIgnoreDamage) if (c.isInstance(attacker)) return false;
        return attacker.isAlive() && attacker != mob && mob.canAttack(attacker) && !mob.isAlliedTo(attacker);
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        mob.setTarget(attacker);
        this.targetMob = attacker;
        this.handledAttacker = attacker;
        super.start();
    }
}
