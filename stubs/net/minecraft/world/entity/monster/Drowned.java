// Stand-in for Minecraft's Drowned: a zombie that can throw a trident.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Drowned extends Zombie implements RangedAttackMob {
    public Drowned(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        ThrownTrident trident = new ThrownTrident(level(), this, ItemStack.EMPTY);
        double dx = target.getX() - this.getX();
        double dy = target.getY(0.3333) - trident.getY();
        double dz = target.getZ() - this.getZ();
        double lift = Math.sqrt(dx * dx + dz * dz) * 0.2;
        // Inaccuracy is fixed at 14 here; Minecraft lowers it by 4 per difficulty level.
        trident.shoot(dx, dy + lift, dz, 1.6F, 14.0F);
        level().addFreshEntity(trident);
    }
}
