// Stand-in for Minecraft's FloatGoal: a mob in water or lava keeps swimming upward.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.JUMP));
        mob.getNavigation().setCanFloat(true);
    }

    @Override
    public boolean canUse() { return mob.isInWater() || mob.isInLava(); }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        if (mob.getRandom().nextFloat() < 0.8F) {
            // Adds upward velocity, where Minecraft's FloatGoal makes the mob jump.
            mob.setDeltaMovement(mob.getDeltaMovement().add(0.0, 0.04, 0.0));
        }
    }
}
