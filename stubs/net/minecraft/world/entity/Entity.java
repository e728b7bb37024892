// Stand-in for Minecraft's Entity: plain fields and behaviour (position, motion, rotation, box, tags, data, riding, removal) so the mod runs without the game.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.payload.SyncAttachmentPayload;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;

    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean noPhysics;
    public boolean hurtMarked;
    public float fallDistance;
    public float moveDist;
    public float walkDist;
    public int tickCount;
    public int invulnerableTime;
    protected boolean wasTouchingWater;
    protected boolean firstTick = true;
    /**
     * The game keeps frozen ticks, air, no-gravity, silence, pose, custom name and the sneaking,
     * sprinting and invisibility flags in SynchedEntityData. Here they are plain fields, and
     * nothing sends them to clients.
     */
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowingTag;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private Pose pose = Pose.STANDING;
    @Nullable private Component customName;

    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;

    @Nullable private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = Mth.createInsecureUUID(this.random);
        this.dimensions = type.getDimensions();
        this.eyeHeight = this.dimensions.eyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    @Nullable public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }
    protected Component getTypeName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    // ---- position ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public BlockPos blockPosition() { return blockPosition; }
    public double getEyeY() { return position.y + eyeHeight; }
    public float getEyeHeight() { return eyeHeight; }
    public float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, xo, getX());
        double y = Mth.lerp(partialTick, yo, getY()) + eyeHeight;
        double z = Mth.lerp(partialTick, zo, getZ());
        return new Vec3(x, y, z);
    }
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }
    /**
     * This looks 0.2 below the feet, the same as getOnPosLegacy. The game's getOnPos looks only
     * 1.0E-5 below and prefers the block the entity actually stands on.
     */
    public BlockPos getOnPos() { return getOnPos(0.2F); }
    protected BlockPos getOnPos(float below) { return BlockPos.containing(getX(), getY() - below, getZ()); }
    public BlockPos getOnPosLegacy() { return getOnPos(0.2F); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = makeBoundingBox();
    }
    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setOldPosAndRot() {
        this.xo = this.xOld = getX();
        this.yo = this.yOld = getY();
        this.zo = this.zOld = getZ();
        this.yRotO = yRot;
        this.xRotO = xRot;
    }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot % 360.0F);
        setXRot(Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F);
        setOldPosAndRot();
    }
    public void absMoveTo(double x, double y, double z) { setPos(x, y, z); setOldPosAndRot(); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setRot(yRot, xRot);
    }
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
        for (Entity passenger : passengers) positionRider(passenger);
    }
    @Nullable
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        // The game makes a new copy of the entity in the target level, takes riders along and
        // removes this one. Here the same instance is moved, its vehicle and riders are dropped,
        // and it is returned.
        Level target = transition.newLevel();
        boolean moved = target != null && target != level;
        if (moved) {
            stopRiding();
            ejectPassengers();
            this.level = target;
        }
        Vec3 pos = transition.pos();
        moveTo(pos.x, pos.y, pos.z, transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        if (moved) target.addFreshEntity(this);
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public void push(double x, double y, double z) {
        this.deltaMovement = deltaMovement.add(x, y, z);
        this.hasImpulse = true;
    }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || this.noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
        dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }
    public boolean hasImpulse;
    public Vec3 getKnownMovement() { return deltaMovement; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    /** Moves by {@code delta}, stopping on non-air blocks below/above/beside, and updates on-ground and fall distance. */
    public void move(MoverType moverType, Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            horizontalCollision = verticalCollision = verticalCollisionBelow = false;
            return;
        }
        // The game collides with each block's real shape, steps up ledges and applies block
        // effects and friction. Here any block that blocks motion counts as a full cube, and none
        // of the rest is done.
        Vec3 allowed = collide(delta);
        setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean xHit = !Mth.equal(delta.x, allowed.x);
        boolean zHit = !Mth.equal(delta.z, allowed.z);
        horizontalCollision = xHit || zHit;
        verticalCollision = delta.y != allowed.y;
        verticalCollisionBelow = verticalCollision && delta.y < 0.0;
        setOnGround(verticalCollisionBelow);
        BlockPos on = getOnPosLegacy();
        checkFallDamage(allowed.y, onGround(), level.getBlockState(on), on);
        if (xHit || zHit || verticalCollision) {
            setDeltaMovement(xHit ? 0.0 : deltaMovement.x, verticalCollision ? 0.0 : deltaMovement.y, zHit ? 0.0 : deltaMovement.z);
        }
        double dist = allowed.horizontalDistance();
        this.walkDist += (float) dist * 0.6F;
        this.moveDist += (float) Math.sqrt(allowed.lengthSqr()) * 0.6F;
    }

    private Vec3 collide(Vec3 delta) {
        double dx = delta.x, dy = delta.y, dz = delta.z;
        AABB box = getBoundingBox();
        if (dy != 0.0) {
            dy = clip(box, 1, dy);
            box = box.move(0.0, dy, 0.0);
        }
        // Here x is always resolved before z. After y, the game resolves whichever horizontal axis
        // moves farther first, so sliding past a corner can end elsewhere.
        if (dx != 0.0) {
            dx = clip(box, 0, dx);
            box = box.move(dx, 0.0, 0.0);
        }
        if (dz != 0.0) {
            dz = clip(box, 2, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    /** How far {@code box} can travel along one axis (0=x,1=y,2=z) before it enters a non-air block. */
    private double clip(AABB box, int axis, double d) {
        AABB swept = axis == 0 ? box.expandTowards(d, 0, 0) : axis == 1 ? box.expandTowards(0, d, 0) : box.expandTowards(0, 0, d);
        int x0 = Mth.floor(swept.minX + 1.0E-7), x1 = Mth.floor(swept.maxX - 1.0E-7);
        int y0 = Mth.floor(swept.minY + 1.0E-7), y1 = Mth.floor(swept.maxY - 1.0E-7);
        int z0 = Mth.floor(swept.minZ + 1.0E-7), z1 = Mth.floor(swept.maxZ - 1.0E-7);
        double result = d;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockState state = level.getBlockState(new BlockPos(x, y, z));
                    if (state.isAir() || !state.blocksMotion()) continue;
                    if (axis == 1) {
                        if (d < 0 && y + 1.0 <= box.minY + 1.0E-7) result = Math.max(result, (y + 1.0) - box.minY);
                        else if (d > 0 && y >= box.maxY - 1.0E-7) result = Math.min(result, y - box.maxY);
                    } else if (axis == 0) {
                        if (d < 0 && x + 1.0 <= box.minX + 1.0E-7) result = Math.max(result, (x + 1.0) - box.minX);
                        else if (d > 0 && x >= box.maxX - 1.0E-7) result = Math.min(result, x - box.maxX);
                    } else {
                        if (d < 0 && z + 1.0 <= box.minZ + 1.0E-7) result = Math.max(result, (z + 1.0) - box.minZ);
                        else if (d > 0 && z >= box.maxZ - 1.0E-7) result = Math.min(result, z - box.maxZ);
                    }
                }
            }
        }
        return result;
    }

    protected void checkFallDamage(double dy, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0F) {
                // This calls causeFallDamage directly. The game goes through the landed-on block's
                // fallOn, so blocks that soften or cancel a fall have no effect here.
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            resetFallDistance();
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
    }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    public void resetFallDistance() { this.fallDistance = 0.0F; }
    /** True where this instance is moved: on the server, or the client's own player (its copies of others follow the server). */
    public boolean isControlledByLocalInstance() { return !level().isClientSide(); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    // ---- rotation ----
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    protected void setRot(float yRot, float xRot) { setYRot(yRot % 360.0F); setXRot(xRot % 360.0F); }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? getYRot() : Mth.lerp(partialTick, yRotO, getYRot()); }
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot()); }
    public void turn(double yRot, double xRot) {
        float dx = (float) xRot * 0.15F;
        float dy = (float) yRot * 0.15F;
        setXRot(Mth.clamp(getXRot() + dx, -90.0F, 90.0F));
        setYRot(getYRot() + dy);
        this.xRotO = Mth.clamp(xRotO + dx, -90.0F, 90.0F);
        this.yRotO += dy;
        if (vehicle != null) vehicle.onPassengerTurned(this);
    }
    public void onPassengerTurned(Entity passenger) {}
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cy = Mth.cos(yaw), sy = Mth.sin(yaw), cp = Mth.cos(pitch), sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getUpVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick) - 90.0F, getViewYRot(partialTick)); }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }
    /** Where the game would raycast from the eyes: blocks only here (entity picking is done by callers). */
    public net.minecraft.world.phys.HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(range));
        return level.clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    // ---- size ----
    public AABB getBoundingBox() { return bb; }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(position); }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    /** The size of the pose, or the one NeoForge's EntityEvent.Size handlers set, and the box from it. */
    public void refreshDimensions() {
        Pose pose = getPose();
        this.dimensions = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityEvent.Size(this, pose, dimensions, getDimensions(pose))).getNewSize();
        this.eyeHeight = dimensions.eyeHeight();
        this.bb = makeBoundingBox();
    }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) {
        if (this.pose == pose) return;
        this.pose = pose;
        if (dimensions != null) refreshDimensions();
    }
    public boolean hasPose(Pose pose) { return this.pose == pose; }

    // ---- distances ----
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- tick ----
    public void tick() { baseTick(); }
    public void baseTick() {
        this.walkDistO = walkDist;
        this.xRotO = getXRot();
        this.yRotO = getYRot();
        this.xo = this.xOld = getX();
        this.yo = this.yOld = getY();
        this.zo = this.zOld = getZ();
        this.wasTouchingWater = isInWater();
        if (canSpawnSprintParticle()) spawnSprintParticle();
        if (remainingFireTicks > 0) {
            if (isInWaterOrRain() || fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0 && !level.isClientSide()) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (isInLava() && !fireImmune()) {
            if (!level.isClientSide()) hurt(damageSources().lava(), 4.0F);
            igniteForSeconds(15);
        }
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
        this.firstTick = false;
        this.tickCount++;
    }
    public float walkDistO;
    protected void onBelowWorld() { discard(); }
    public boolean canSpawnSprintParticle() { return isSprinting() && !isInWater() && !isSpectator() && !isCrouching() && !isInLava() && isAlive(); }
    protected void spawnSprintParticle() {
        BlockPos on = getOnPosLegacy();
        BlockState state = level.getBlockState(on);
        if (state.addRunningEffects(level, on, this)) return;
        if (state.getRenderShape() == RenderShape.INVISIBLE) return;
        Vec3 v = getDeltaMovement();
        double x = getX() + (random.nextDouble() - 0.5) * getBbWidth();
        double z = getZ() + (random.nextDouble() - 0.5) * getBbWidth();
        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), x, getY() + 0.1, z, v.x * -4.0, 1.5, v.z * -4.0);
    }
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    // ---- fluids / fire / air ----
    public boolean isInWater() { return isEyeInOrFeetIn(false); }
    public boolean isUnderWater() { return isEyeInFluid(net.minecraft.tags.FluidTags.WATER); }
    /**
     * Water and lava are tested only in the block at the feet. The game measures fluid overlap
     * over the whole bounding box.
     */
    public boolean isInLava() { return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.LAVA); }
    public boolean isInWaterOrRain() { return isInWater() || level.isRainingAt(blockPosition()); }
    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        BlockPos eye = BlockPos.containing(getX(), getEyeY(), getZ());
        return level.getFluidState(eye).is(fluid);
    }
    private boolean isEyeInOrFeetIn(boolean unused) {
        return level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
    }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20.0F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }
    public void clearFire() { setRemainingFireTicks(0); }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    /** A status byte from the server's {@code broadcastEntityEvent}; the plain entity has none of its own. */
    public void handleEntityEvent(byte id) {}
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }
    public int getMaxAirSupply() { return 300; }

    // ---- flags ----
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isCrouching() { return hasPose(Pose.CROUCHING); }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    /**
     * Nothing here sets this field, so it stays false. In the game, setInvisible and the
     * invisibility effect set it.
     */
    public boolean isInvisible() { return invisible; }
    public void setGlowingTag(boolean glowing) { this.glowingTag = glowing; }
    public boolean isCurrentlyGlowing() { return glowingTag; }
    /**
     * Only load sets this field here. The game also has setSilent.
     */
    public boolean isSilent() { return silent; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isSpectator() { return false; }
    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isAttackable() { return true; }
    /** A player's right-click on this entity; nothing happens unless a subclass answers. */
    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }
    /**
     * The game also refuses to save a passenger, or a vehicle carrying exactly one player. Here
     * only the removal reason counts.
     */
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }
    public boolean isMultipartEntity() { return false; }
    @Nullable public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() { return null; }
    /**
     * Teams are not modelled, so this is true only for the same entity. The game compares
     * scoreboard teams and gives false when there is no team.
     */
    public boolean isAlliedTo(Entity other) { return other == this; }
    public int getTeamColor() { return 0xFFFFFF; }
    public boolean shouldRiderSit() { return true; }
    /**
     * This is fixed at full brightness. The game reads the light level at the entity's eyes.
     */
    public float getLightLevelDependentMagicValue() { return 1.0F; }
    public boolean is(Entity other) { return this == other; }

    // ---- damage ----
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }
    protected void markHurt() { this.hurtMarked = true; }
    public boolean isInvulnerableTo(DamageSource source) {
        // The game also counts fire immunity against fire damage, creative players against the
        // invulnerable flag, and fall-immune types against falls. Only removal and the flag count
        // here.
        return isRemoved() || (invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY));
    }
    public void kill() { remove(RemovalReason.KILLED); }
    public void thunderHit(net.minecraft.server.level.ServerLevel level, LightningBolt bolt) {
        setRemainingFireTicks(remainingFireTicks + 1);
        if (remainingFireTicks == 0) igniteForSeconds(8.0F);
        hurt(damageSources().lightningBolt(), 5.0F);
    }

    // ---- removal ----
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.shouldDestroy()) stopRiding();
        ejectPassengers();
        onRemovedFromLevel();
    }
    public void onRemovedFromLevel() {}
    public void checkDespawn() {}

    // ---- tags and data ----
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> t.createDefault(this));
    }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    /** A synced attachment set on a server player also goes to that player's client. */
    @Nullable @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) {
        T old = (T) attachments.put(type, value);
        if (type.syncCodec() != null && this instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new SyncAttachmentPayload(type, value));
        }
        return old;
    }
    @Nullable
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) { return setData(type.get(), value); }
    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
    public <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }
    /** NeoForge's hand-over of the saved attachments to the entity that replaces this one: after a death only the copyOnDeath kinds. */
    public void copyAttachmentsTo(Entity to, boolean isDeath) {
        attachments.forEach((type, value) -> { if (type.codec() != null && (!isDeath || type.copyOnDeath())) to.attachments.put(type, value); });
    }

    // ---- riding ----
    @Nullable public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }
    public boolean startRiding(Entity vehicle, boolean force) {
        // The force argument is ignored. Unlike in the game, no canRide, canAddPassenger or
        // mount-event check can refuse the ride.
        if (vehicle == this.vehicle) return false;
        for (Entity e = vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }
    protected void addPassenger(Entity passenger) { passengers.add(passenger); }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }
    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }
    public void stopRiding() { removeVehicle(); }
    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }
    protected void positionRider(Entity passenger) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        passenger.setPos(at.x, at.y, at.z);
    }
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(0.0, getBbHeight(), 0.0);
    }

    // ---- misc world interaction ----
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public void playSound(SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {}
    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {}

    // ---- saving ----
    /** The entity's state as NBT, its saved attachments under "neoforge:attachments" as NeoForge keeps them. */
    @SuppressWarnings("unchecked")
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position, motion and rotation go under X/Y/Z, MotionX/Y/Z and YRot/XRot, and Tags go in
        // a compound keyed by index. The game writes Pos, Motion and Rotation lists and a Tags
        // string list, so NBT the game wrote does not load here as intended.
        tag.putDouble("X", getX());
        tag.putDouble("Y", getY());
        tag.putDouble("Z", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("YRot", getYRot());
        tag.putFloat("XRot", getXRot());
        tag.putFloat("FallDistance", fallDistance);
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("Air", airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Glowing", glowingTag);
        tag.putBoolean("Silent", silent);
        tag.putUUID("UUID", uuid);
        CompoundTag tagList = new CompoundTag();
        int i = 0;
        for (String t : tags) tagList.putString(Integer.toString(i++), t);
        tag.put("Tags", tagList);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        CompoundTag attached = new CompoundTag();
        attachments.forEach((type, value) -> {
            if (type.codec() != null) ((Codec<Object>) type.codec()).encodeStart(NbtOps.INSTANCE, value).result()
                    .ifPresent(t -> attached.put(String.valueOf(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type)), t));
        });
        if (!attached.isEmpty()) tag.put("neoforge:attachments", attached);
        addAdditionalSaveData(tag);
        return tag;
    }
    public boolean save(CompoundTag tag) {
        if (isRemoved() && !removalReason.shouldSave()) return false;
        if (!saveAsPassenger(tag)) return false;
        return true;
    }
    public boolean saveAsPassenger(CompoundTag tag) {
        // In the game, saveAsPassenger is how a rider is written into its vehicle's Passengers
        // list, and only save refuses passengers. Here a passenger gives false, and saveWithoutId
        // writes no riders.
        if (isPassenger()) return false;
        tag.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(tag);
        return true;
    }
    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("YRot"));
        setXRot(tag.getFloat("XRot"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("Air")) airSupply = tag.getInt("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        noGravity = tag.getBoolean("NoGravity");
        glowingTag = tag.getBoolean("Glowing");
        silent = tag.getBoolean("Silent");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        tags.clear();
        CompoundTag tagList = tag.getCompound("Tags");
        for (String k : tagList.getAllKeys()) tags.add(tagList.getString(k));
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        CompoundTag attached = tag.getCompound("neoforge:attachments");
        for (String key : attached.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) type.codec().parse(NbtOps.INSTANCE, attached.get(key)).result().ifPresent(v -> attachments.put(type, v));
        }
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }
}
