// Stand-in for Minecraft's Llama: an animal that spits at its target.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.level.Level;

/**
 * Extends Animal directly, whereas Minecraft's Llama extends AbstractChestedHorse.
 */
public class Llama extends Animal implements RangedAttackMob {
    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        LlamaSpit spit = new LlamaSpit(level(), this);
        double dx = target.getX() - this.getX();
        double dy = target.getY(0.3333) - spit.getY();
        double dz = target.getZ() - this.getZ();
        double lift = Math.sqrt(dx * dx + dz * dz) * 0.2;
        spit.shoot(dx, dy + lift, dz, 1.5F, 10.0F);
        // No spit sound is played here, unlike Minecraft.
        level().addFreshEntity(spit);
    }
}
