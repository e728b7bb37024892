// Stand-in for Minecraft's Ravager: a plain monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Ravager, a Raider, this is a plain Monster.
 */
public class Ravager extends Monster {
    public Ravager(EntityType<? extends Ravager> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        registerHostileGoals(new MeleeAttackGoal(this, 1.0, false));
    }
}
