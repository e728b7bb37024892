// Stand-in for Minecraft's Fireball: a hurting projectile drawn as an item.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Fireball extends AbstractHurtingProjectile implements ItemSupplier {
    /**
     * Kept in a plain field that is neither synced to clients nor saved, unlike Minecraft's
     * Fireball, which does both with its item.
     */
    private ItemStack item = ItemStack.EMPTY;

    public Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    public Fireball(EntityType<? extends Fireball> type, double x, double y, double z, Vec3 movement, Level level) {
        super(type, x, y, z, movement, level);
    }

    public Fireball(EntityType<? extends Fireball> type, LivingEntity owner, Vec3 movement, Level level) {
        super(type, owner, movement, level);
    }

    public void setItem(ItemStack stack) { this.item = stack.copyWithCount(1); }

    @Override
    public ItemStack getItem() { return item.isEmpty() ? new ItemStack(Items.FIRE_CHARGE) : item; }
}
