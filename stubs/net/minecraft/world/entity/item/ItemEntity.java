// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, ages, despawns and is picked up by nearby players.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity implements TraceableEntity {
    private static final int LIFETIME = 6000;
    private static final int INFINITE_PICKUP_DELAY = Short.MAX_VALUE;
    private static final int INFINITE_LIFETIME = Short.MIN_VALUE;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private float health = 5.0F;
    @Nullable private UUID thrower;
    @Nullable private Entity cachedThrower;
    @Nullable private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public void setNoPickUpDelay() { this.pickupDelay = 0; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setExtendedLifetime() { this.age = -6000; }
    public void setThrower(Entity entity) { this.thrower = entity.getUUID(); this.cachedThrower = entity; }
    public void setTarget(@Nullable UUID target) { this.target = target; }

    @Override
    @Nullable
    public Entity getOwner() {
        if (cachedThrower != null && !cachedThrower.isRemoved()) return cachedThrower;
        return thrower == null ? null : level().getPlayerByUUID(thrower);
    }

    @Override protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        // Nearby stacks are never merged here, unlike Minecraft, where item entities combine.
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        // A fixed ground slipperiness of 0.6 is used here; Minecraft reads the friction of the
        // block below.
        float friction = onGround() ? 0.98F * 0.6F : 0.98F;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * friction, v.y * 0.98, v.z * friction);
        if (onGround() && getDeltaMovement().y < 0.0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        if (age != INFINITE_LIFETIME) age++;
        if (!level().isClientSide()) {
            if (age >= LIFETIME) {
                discard();
                return;
            }
            // Pickup is driven from the item's own tick here; in Minecraft the player's tick
            // touches nearby items.
            if (pickupDelay == 0) {
                for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), Player::isAlive)) {
                    playerTouch(p);
                    if (isRemoved()) break;
                }
            }
        }
    }

    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay != 0 || (target != null && !target.equals(player.getUUID()))) return;
        // No pickup animation or stat is recorded here, unlike Minecraft.
        if (player.getInventory().add(item)) {
            if (item.isEmpty()) discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide()) return false;
        health -= amount;
        if (health <= 0.0F) discard();
        return true;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Health, item stack and target are not saved here, unlike Minecraft.
        tag.putShort("Age", (short) age);
        tag.putShort("PickupDelay", (short) pickupDelay);
        if (thrower != null) tag.putUUID("Thrower", thrower);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.age = tag.getShort("Age");
        if (tag.contains("PickupDelay")) this.pickupDelay = tag.getShort("PickupDelay");
        if (tag.hasUUID("Thrower")) this.thrower = tag.getUUID("Thrower");
    }
}
