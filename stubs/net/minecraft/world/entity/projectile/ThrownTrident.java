// Stand-in for Minecraft's ThrownTrident: a thrown trident that hits like a heavy arrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
        this.setBaseDamage(8.0);
    }

    public ThrownTrident(Level level, LivingEntity owner, ItemStack pickupItemStack) {
        super(ProjectileTypes.TRIDENT, owner, level, pickupItemStack, null);
        this.setBaseDamage(8.0);
    }
}
