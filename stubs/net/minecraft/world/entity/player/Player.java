// Stand-in for Minecraft's Player: a named living entity with an inventory, abilities, experience, cooldowns and an open menu.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    private final String name;
    @Nullable public AbstractContainerMenu containerMenu;
    private int containerCounter;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;
    protected boolean spectator;
    @Nullable private Pose forcedPose;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.name = gameProfile.getName();
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.SUBMERGED_MINING_SPEED)
                .add(Attributes.ATTACK_KNOCKBACK)
                .add(Attributes.FLYING_SPEED, 0.02);
    }

    @Override public Component getName() { return Component.literal(name); }
    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return spectator; }
    public void onUpdateAbilities() {}

    public double blockInteractionRange() {
        return getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE);
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    /** How fast the player mines the block: the held item's speed, slowed under water and off the ground; NeoForge's BreakSpeed may change it (cancelled: -1). */
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, @Nullable BlockPos pos) {
        // Leaves out the efficiency, haste and mining-fatigue factors and the block break speed
        // attribute that Minecraft's Player applies.
        float speed = getMainHandItem().getDestroySpeed(state);
        if (isEyeInFluid(net.minecraft.tags.FluidTags.WATER)) speed *= (float) getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
        if (!onGround()) speed /= 5.0F;
        net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    /** A block that needs the right tool drops only when the held item is that tool. */
    public boolean hasCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }
    @Override public HumanoidArm getMainArm() { return mainArm; }
    public void setMainArm(HumanoidArm arm) { this.mainArm = arm; }

    // ---- pushing (mixin targets) ----
    @Override
    public boolean isPushable() { return !abilities.flying && super.isPushable(); }

    @Override
    protected void pushEntities() { super.pushEntities(); }

    // ---- poses ----
    public void setForcedPose(@Nullable Pose pose) {
        this.forcedPose = pose;
        if (pose != null) setPose(pose);
        else setPose(Pose.STANDING);
    }
    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return switch (pose) {
            // A dying player gets an eye height of 0.2 here; Minecraft's Player keeps 1.62 for
            // DYING.
            case SLEEPING, DYING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
            default -> super.getDefaultDimensions(pose);
        };
    }

    // ---- equipment maps onto the inventory ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> { }
        }
    }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrower) { return drop(stack, false, includeThrower); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty()) return null;
        ItemEntity item = thrown(stack, throwRandomly, retainOwnership);
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    /** The drop key: throws the selected stack (or one of it); a cancelled NeoForge ItemTossEvent takes the throw back. */
    public boolean drop(boolean fullStack) {
        ItemStack selected = inventory.getSelected();
        if (selected.isEmpty()) return false;
        if (getUseItem() == selected && (fullStack || selected.getCount() == 1)) stopUsingItem();
        ItemEntity item = thrown(inventory.removeItem(inventory.selected, fullStack ? selected.getCount() : 1), false, true);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.item.ItemTossEvent(item, this)).isCanceled()) return false;
        level().addFreshEntity(item);
        return true;
    }

    private ItemEntity thrown(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (retainOwnership) item.setThrower(this);
        if (throwRandomly) {
            float speed = random.nextFloat() * 0.5F;
            float angle = random.nextFloat() * ((float) Math.PI * 2F);
            item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2, Mth.cos(angle) * speed);
        } else {
            // Aims straight along the look vector; Minecraft's Player adds a small random spread
            // to a forward throw.
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        }
        return item;
    }

    /** A right-click on an entity: the entity answers first, then the held item's interactLivingEntity on a living one. */
    public net.minecraft.world.InteractionResult interactOn(Entity entity, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        ItemStack copy = stack.copy();
        // Posts no NeoForge EntityInteract event and has no spectator case, both of which
        // Minecraft's Player checks before this.
        net.minecraft.world.InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            if (abilities.instabuild && stack == getItemInHand(hand) && stack.getCount() < copy.getCount()) stack.setCount(copy.getCount());
            return result;
        }
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            if (abilities.instabuild) stack = copy;
            result = stack.interactLivingEntity(this, living, hand);
            if (result.consumesAction()) {
                if (stack.isEmpty() && !abilities.instabuild) setItemInHand(hand, ItemStack.EMPTY);
                return result;
            }
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    // ---- menus ----
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        // Replaces any open menu without closing it; Minecraft's ServerPlayer closes the old menu
        // first.
        this.containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }
    /**
     * Leaves no menu; Minecraft's Player falls back to its inventory menu, so containerMenu there
     * is never null.
     */
    public void closeContainer() { this.containerMenu = null; }

    // ---- experience ----
    public void giveExperiencePoints(int points) {
        // Skips the score increase and NeoForge's XpChange event that Minecraft's Player applies
        // first.
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Mth.clamp(totalExperience + points, 0, Integer.MAX_VALUE);
        while (experienceProgress < 0.0F) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + f / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // ---- attacking ----
    public float getCurrentItemAttackStrengthDelay() { return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED)); }
    public float getAttackStrengthScale(float partialTick) {
        return Mth.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }
    public void resetAttackStrengthTicker() { this.attackStrengthTicker = 0; }
    public void attack(Entity target) {
        // NeoForge lets the held item see the swing first; true cancels the attack.
        ItemStack weapon = getMainHandItem();
        if (!weapon.isEmpty() && weapon.getItem().onLeftClickEntity(weapon, this, target)) return;
        if (!target.isAttackable()) return;
        // Posts no NeoForge AttackEntityEvent and has no crits, sweeps, knockback or enchantment
        // bonus, all of which Minecraft's Player adds.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + getAttackStrengthScale(0.5F) * getAttackStrengthScale(0.5F) * 0.8F);
        resetAttackStrengthTicker();
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
            if (target instanceof LivingEntity living) getMainHandItem().hurtEnemy(living, this);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // No difficulty scaling here; Minecraft's Player zeroes difficulty-scaled damage on
        // Peaceful, uses the lesser of half plus one and the full amount on Easy, and multiplies
        // by 1.5 on Hard.
        return super.hurt(source, amount);
    }

    // ---- messages (no client here: printed) ----
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + name + (actionBar ? " actionbar] " : " chat] ") + message.getString());
    }
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    // ---- tick ----
    @Override
    public void tick() {
        // Only PlayerTickEvent.Post is posted; NeoForge's Player also posts PlayerTickEvent.Pre
        // before its tick.
        super.tick();
        attackStrengthTicker++;
        cooldowns.tick();
        inventory.tick();
        if (forcedPose != null) setPose(forcedPose);
        if (isSpectator()) setOnGround(false);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    /** A player walks at its movement speed attribute. */
    @Override
    public float getSpeed() {
        return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
    }

    @Override
    public void travel(net.minecraft.world.phys.Vec3 input) {
        if (abilities.flying && !isPassenger()) {
            moveRelative(abilities.getFlyingSpeed(), input);
            move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
            // Damps every axis by 0.6; Minecraft's Player damps only vertical motion this way and
            // leaves horizontal drag to normal travel.
            setDeltaMovement(getDeltaMovement().scale(0.6));
            resetFallDistance();
            return;
        }
        super.travel(input);
    }

    @Override
    protected boolean isImmobile() { return super.isImmobile() || getPose() == Pose.SLEEPING; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saves only experience and the selected slot; Minecraft's Player also writes the
        // inventory, abilities, score and ender chest.
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        experienceProgress = tag.getFloat("XpP");
        inventory.selected = tag.getInt("SelectedItemSlot");
    }
}
