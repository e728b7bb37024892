// Stand-in for Minecraft's LivingEntity: health via attributes, effects, equipment, damage with invulnerability frames, hurt and death sounds, NeoForge damage/death and visibility events.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

/**
 * Health, absorption, effects, equipment, item use, swinging, damage, death and movement for
 * living entities. hurt runs actuallyHurt and then die, and tick applies equipment modifiers, item
 * use and aiStep. This stub keeps health and effects in plain fields, not synched data, so nothing
 * of them reaches a client. Unlike the game, it posts no NeoForge effect or heal events.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorptionAmount;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** The stack in each slot whose attribute modifiers are applied now. */
    private final Map<EquipmentSlot, ItemStack> wornModifiersFrom = new EnumMap<>(EquipmentSlot.class);

    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public int hurtTime, hurtDuration;
    public int deathTime;
    protected float lastHurt;
    protected boolean dead;
    protected boolean jumping;
    public float xxa, yya, zza;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float attackAnim, oAttackAnim;
    private float walkSpeed, walkPosition;
    protected int noActionTime;
    private float speed;
    private int noJumpDelay;

    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    @Nullable private DamageSource lastDamageSource;
    private long lastDamageStamp;

    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private float lastScale = 1.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.hasSupplier(type) ? DefaultAttributes.getSupplier(type)
                : type == EntityType.PLAYER ? Player.createAttributes().build() : createLivingAttributes().build();
        this.attributes = new AttributeMap(supplier);
        this.health = getMaxHealth();
        this.yBodyRot = this.yHeadRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // ---- attributes and health ----
    public AttributeMap getAttributes() { return attributes; }
    @Nullable public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) {
        if (getHealth() > 0.0F && amount > 0.0F) setHealth(getHealth() + amount);
    }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /**
     * Clamps only at zero; Minecraft also caps absorption at the MAX_ABSORPTION attribute.
     */
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public float getScale() {
        return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F;
    }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    @Override public boolean isInvisible() { return super.isInvisible() || hasEffect(MobEffects.INVISIBILITY); }
    @Override public boolean isCurrentlyGlowing() { return super.isCurrentlyGlowing() || hasEffect(MobEffects.GLOWING); }
    @Override public boolean isPushable() { return isAlive() && !isSpectator() && !onClimbable(); }
    @Override public boolean isPickable() { return !isRemoved(); }
    /**
     * Always false here; Minecraft checks whether the block at the entity's feet is climbable,
     * such as a ladder.
     */
    public boolean onClimbable() { return false; }
    public boolean canBreatheUnderwater() { return false; }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }
    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    // ---- rotations ----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { this.yBodyRot = rot; }
    /**
     * Fixed to RIGHT here; in Minecraft each subclass supplies its own main arm.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
            activeEffects.put(instance.getEffect(), instance);
            onEffectAdded(instance, source);
            return true;
        }
        if (current.update(instance)) {
            onEffectUpdated(current, source);
            return true;
        }
        return false;
    }
    public boolean canBeAffected(MobEffectInstance instance) { return true; }
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }
    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!level().isClientSide()) instance.onEffectStarted(this);
    }
    protected void onEffectUpdated(MobEffectInstance instance, @Nullable Entity source) {}
    protected void onEffectRemoved(MobEffectInstance instance) {}
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance inst = it.next();
            if (!inst.tick(this, () -> {})) {
                if (!level().isClientSide()) {
                    it.remove();
                    onEffectRemoved(inst);
                }
            }
        }
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public boolean isHolding(net.minecraft.world.item.Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    // ---- using items ----
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        this.useItem = stack;
        this.useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }
    public void stopUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().onStopUsing(useItem, this, useItemRemaining);
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }
    public boolean isBlocking() {
        return isUsingItem() && useItem.getItem().getUseAnimation(useItem) == UseAnim.BLOCK;
    }
    private void updateUsingItem() {
        if (!isUsingItem()) return;
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide()) {
            ItemStack used = useItem;
            ItemStack result = used.getItem().finishUsingItem(used, level(), this);
            this.useItem = ItemStack.EMPTY;
            this.useItemRemaining = 0;
            if (result != used) {
                if (getMainHandItem() == used) setItemInHand(InteractionHand.MAIN_HAND, result);
                else if (getOffhandItem() == used) setItemInHand(InteractionHand.OFF_HAND, result);
            }
        }
    }

    // ---- swinging ----
    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * updateSelf is ignored and nothing is sent here; in Minecraft a server-side swing sends the
     * animation to tracking players, and to this entity too when updateSelf is true.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && stack.getItem().onEntitySwing(stack, this)) return;
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            this.swingTime = -1;
            this.swinging = true;
            this.swingingArm = hand;
        }
    }
    protected void updateSwingTime() {
        if (swinging) {
            // Swing length is fixed at 6 ticks here; Minecraft shortens it with Haste and
            // lengthens it with Mining Fatigue.
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        this.attackAnim = swingTime / 6.0F;
    }
    public float getAttackAnim(float partialTick) {
        float d = attackAnim - oAttackAnim;
        if (d < 0.0F) d++;
        return oAttackAnim + d * partialTick;
    }
    public void calculateEntityAnimation(boolean includeHeight) {
        float dist = (float) Mth.length(getX() - xo, includeHeight ? getY() - yo : 0.0, getZ() - zo);
        this.walkSpeed += (Math.min(dist * 4.0F, 1.0F) - walkSpeed) * 0.4F;
        this.walkPosition += walkSpeed;
    }

    // ---- combat bookkeeping ----
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity target) {
        if (target instanceof LivingEntity living) this.lastHurtMob = living;
    }
    @Nullable public DamageSource getLastDamageSource() {
        if (level().getGameTime() - lastDamageStamp > 40L) lastDamageSource = null;
        return lastDamageSource;
    }
    @Nullable public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }
    public boolean canAttack(LivingEntity target) {
        if (target instanceof Player p && level().getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return false;
        return target.canBeSeenAsEnemy();
    }
    public boolean attackable() { return true; }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive() && !isSpectator(); }
    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }
    /** How visible this entity is to the looker (1 unless NeoForge's LivingVisibilityEvent handlers change it); a mob's targeting scales its range by it. */
    public double getVisibilityPercent(@Nullable Entity looker) {
        // Starts from 1.0 for every entity; Minecraft first lowers it for sneaking, invisibility
        // and a worn matching mob head before posting the event.
        return NeoForge.EVENT_BUS.post(new LivingEvent.LivingVisibilityEvent(this, looker, 1.0)).getVisibilityModifier();
    }
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        x = event.getRatioX();
        z = event.getRatioZ();
        if (strength <= 0.0) return;
        this.hasImpulse = true;
        Vec3 v = getDeltaMovement();
        while (x * x + z * z < 1.0E-5) {
            x = (Math.random() - Math.random()) * 0.01;
            z = (Math.random() - Math.random()) * 0.01;
        }
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    // ---- damage ----
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, a raised shield blocks nothing here, since shield blocking is never
        // checked before damage is applied.
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide() || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;

        LivingIncomingDamageEvent incoming = new LivingIncomingDamageEvent(this, source, amount);
        NeoForge.EVENT_BUS.post(incoming);
        if (incoming.isCanceled()) return false;
        amount = Math.max(0.0F, incoming.getAmount());
        this.noActionTime = 0;

        boolean fullHit = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            this.lastHurt = amount;
            fullHit = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            actuallyHurt(source, amount);
            this.hurtDuration = 10;
            this.hurtTime = hurtDuration;
        }

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && !(attacker == this)) {
            setLastHurtByMob(living);
            if (attacker instanceof Player player) {
                this.lastHurtByPlayer = player;
                this.lastHurtByPlayerTime = 100;
            }
        }
        if (fullHit) {
            markHurt();
            Vec3 from = source.getSourcePosition();
            if (from != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
                knockback(0.4, from.x - getX(), from.z - getZ());
            }
        }
        this.lastDamageSource = source;
        this.lastDamageStamp = level().getGameTime();
        if (isDeadOrDying()) {
            playVoice(getDeathSound());
            die(source);
        } else if (fullHit) {
            playVoice(getHurtSound(source));
        }
        return true;
    }

    /** Applies armor, resistance and absorption, lowers health and posts {@link LivingDamageEvent.Post}. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        float original = amount;
        // Enchantment protection is not applied and worn armor loses no durability here, unlike
        // Minecraft.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue();
            float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float effective = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
            amount *= 1.0F - effective / 25.0F;
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        float absorbed = Math.min(getAbsorptionAmount(), amount);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float toHealth = amount - absorbed;
        if (toHealth > 0.0F) setHealth(getHealth() - toHealth);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, amount));
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Unlike Minecraft, no LivingFallEvent is posted, Jump Boost does not lower the damage and
        // no fall sound plays.
        double safe = attributes.hasAttribute(Attributes.SAFE_FALL_DISTANCE) ? getAttributeValue(Attributes.SAFE_FALL_DISTANCE) : 3.0;
        double mult = attributes.hasAttribute(Attributes.FALL_DAMAGE_MULTIPLIER) ? getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER) : 1.0;
        int damage = Mth.ceil((distance - safe) * multiplier * mult);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    @Override
    protected void checkFallDamage(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (!isInWater() && onGround && fallDistance > 0.0F && !state.isAir() && level() instanceof ServerLevel server) {
            double spread = Math.min(0.2F + fallDistance / 15.0F, 2.5);
            int count = (int) (150.0D * spread);
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), getX(), getY(), getZ(), count, 0.0, 0.0, 0.0, 0.15);
        }
        super.checkFallDamage(dy, onGround, state, pos);
    }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    /** Posts {@link LivingDeathEvent}; unless cancelled, marks the entity dead and drops its loot. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        this.dead = true;
        LivingEntity killer = getKillCredit();
        if (killer != null) killer.awardKillScore(this, 0, source);
        if (level() instanceof ServerLevel server) dropAllDeathLoot(server, source);
        setPose(Pose.DYING);
    }
    public void awardKillScore(Entity killed, int score, DamageSource source) {}
    /**
     * Only equipment drops, and dropEquipment is empty here; Minecraft also rolls the loot table
     * and drops experience.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropEquipment();
    }
    protected void dropEquipment() {}
    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Nullable protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable protected SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }
    private void playVoice(@Nullable SoundEvent sound) {
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F; }

    // ---- tick ----
    @Override
    public void baseTick() {
        this.oAttackAnim = attackAnim;
        super.baseTick();
        if (isAlive() && isEyeInFluid(net.minecraft.tags.FluidTags.WATER) && !canBreatheUnderwater()) {
            setAirSupply(getAirSupply() - 1);
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else if (getAirSupply() < getMaxAirSupply()) {
            setAirSupply(Math.min(getMaxAirSupply(), getAirSupply() + 4));
        }
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        tickEffects();
        this.yBodyRotO = yBodyRot;
        this.yHeadRotO = yHeadRot;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) applyEquipmentChanges();
        updateUsingItem();
        float scale = getScale();
        if (scale != lastScale) {
            lastScale = scale;
            refreshDimensions();
        }
        if (!isRemoved()) aiStep();
        updateSwingTime();
        if (!isPassenger()) yBodyRot = getYRot();
    }

    /** As the game does each server tick: a slot whose item changed loses the old item's modifiers and gains the new one's. */
    private void applyEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = wornModifiersFrom.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(before, now)) continue;
            before.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
            wornModifiersFrom.put(slot, now.copy());
        }
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 v = getDeltaMovement();
        double vx = Math.abs(v.x) < 0.003 ? 0.0 : v.x;
        double vy = Math.abs(v.y) < 0.003 ? 0.0 : v.y;
        double vz = Math.abs(v.z) < 0.003 ? 0.0 : v.z;
        setDeltaMovement(vx, vy, vz);
        if (isImmobile()) {
            this.jumping = false;
            this.xxa = this.zza = 0.0F;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (jumping && onGround() && noJumpDelay == 0) {
            jumpFromGround();
            noJumpDelay = 10;
        }
        if (isControlledByLocalInstance()) travel(new Vec3(xxa, yya, zza));
        if (isPushable()) pushEntities();
    }
    protected boolean isImmobile() { return isDeadOrDying(); }
    protected void serverAiStep() {}
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    protected float getJumpPower() {
        return (float) (attributes.hasAttribute(Attributes.JUMP_STRENGTH) ? getAttributeValue(Attributes.JUMP_STRENGTH) : 0.42);
    }
    public void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, Math.max(getJumpPower(), v.y), v.z);
        this.hasImpulse = true;
    }

    public void travel(Vec3 input) {
        if (isInWater() || isInLava()) {
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            // Water and lava share one drag of 0.8 here; Minecraft slows movement in lava with a
            // drag of 0.5.
            setDeltaMovement(getDeltaMovement().scale(0.8));
            applyGravity();
            return;
        }
        // Ground friction treats every block as slipperiness 0.6 (0.6 × 0.91 = 0.546); Minecraft
        // reads the block below the feet.
        float friction = onGround() ? 0.546F : 0.91F;
        float moveSpeed = onGround() ? getSpeed() * 0.21600002F / (0.6F * 0.6F * 0.6F) : 0.02F;
        moveRelative(moveSpeed, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double vy = v.y;
        double gravity = getGravity();
        if (v.y <= 0.0 && hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING)) {
            // Slow falling: a falling body sinks gently and gathers no fall distance.
            gravity = Math.min(gravity, 0.01);
            resetFallDistance();
        }
        vy -= gravity;
        setDeltaMovement(v.x * friction, vy * 0.98F, v.z * friction);
    }
    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 in = (len > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(getYRot() * ((float) Math.PI / 180F));
        float cos = Mth.cos(getYRot() * ((float) Math.PI / 180F));
        setDeltaMovement(getDeltaMovement().add(in.x * cos - in.z * sin, in.y, in.z * cos + in.x * sin));
    }
    @Override protected double getDefaultGravity() { return 0.08; }

    protected void pushEntities() {
        for (Entity other : level().getEntitiesOfClass(Entity.class, getBoundingBox(), e -> e != this && e.isPushable())) {
            doPush(other);
        }
    }
    protected void doPush(Entity other) { other.push(this); }

    // ---- saving ----
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Active effects are neither saved nor loaded here, unlike Minecraft, which stores them
        // with the entity.
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.put("attributes", attributes.save());
    }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("Health")) this.health = tag.getFloat("Health");
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
    }
}
