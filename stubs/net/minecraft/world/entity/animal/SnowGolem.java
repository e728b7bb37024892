// Stand-in for Minecraft's SnowGolem: a golem that throws snowballs.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

public class SnowGolem extends PathfinderMob implements RangedAttackMob {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) {
        super(type, level);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        Snowball ball = new Snowball(level(), this);
        double dx = target.getX() - this.getX();
        double dy = target.getEyeY() - 1.1 - ball.getY();
        double dz = target.getZ() - this.getZ();
        double lift = Math.sqrt(dx * dx + dz * dz) * 0.2;
        ball.shoot(dx, dy + lift, dz, 1.6F, 12.0F);
        // No throw sound is played here, unlike Minecraft's snow golem.
        level().addFreshEntity(ball);
    }
}
