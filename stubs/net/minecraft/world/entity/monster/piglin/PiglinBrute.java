// Stand-in for Minecraft's PiglinBrute: a plain monster.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Minecraft's PiglinBrute is an AbstractPiglin driven by a brain, not goals.
 */
public class PiglinBrute extends Monster {
    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        registerHostileGoals(new MeleeAttackGoal(this, 1.0, false));
    }
}
