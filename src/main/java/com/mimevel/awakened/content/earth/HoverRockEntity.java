/*
 * A rock entity that rises from a spawn height to a hover point, hovers, and then either drops and
 * crumbles or, once launch is called, flies under gravity and detonates. tick runs on both sides.
 * The spin is advanced everywhere so renderSpin can interpolate it, but phase logic runs only on
 * the server. spawn calls configure before adding the entity, so the block id, size and owner are
 * set when writeExtraSpawnData sends them to clients. detonate damages the entity hit directly,
 * then the area around it, then discards the rock.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.vfx.AbstractFxEntity;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HoverRockEntity extends AbstractFxEntity {
	private static final int PHASE_RISE = 0, PHASE_HOVER = 1, PHASE_FALL = 2, PHASE_LAUNCH = 3;

	/**
	 * Durations are in ticks. SAFETY_LIFETIME is stored into the inherited lifetime field by
	 * configure.
	 */
	private static final int RISE_TICKS = 10, HOVER_HOLD = 50, FALL_MAX = 40, SAFETY_LIFETIME = 600;
	/**
	 * Added to the vertical velocity each tick before drag is applied, in both the fall and launch
	 * phases.
	 */
	private static final double GRAVITY = - 0.045;

	private int               blockId;
	private float             size = 1f;
	private UUID              ownerId;
	private EarthMaterial     mat  = EarthMaterial.STONE;
	private int               phase = PHASE_RISE;
	private int               phaseTimer;

	/**
	 * Target point for rise and hover. startY is the height the rise eases up from.
	 */
	private double  hoverX;
	private double  hoverY;
	private double  hoverZ;
	private double  startY;
	private float   launchDamage;
	private String  abilityKey;

	/**
	 * Spin state. lx, ly and lz hold last tick's position, and spinInit skips the first tick, when
	 * there is no previous position yet.
	 */
	private float   spin;
	private float   prevSpin;
	private double  lx;
	private double  ly;
	private double  lz;
	private boolean spinInit;

	public HoverRockEntity(EntityType<? extends HoverRockEntity> type, Level level) {
		super(type, level);
	}

	public void configure(EarthMaterial mat, float size, UUID owner, Vec3 hover, double startY) {
		this.mat = mat;
		// Stores the block's numeric registry id, the form sent to clients in the spawn data.
		this.blockId = BuiltInRegistries.BLOCK.getId(mat.state()
														 .getBlock());
		this.size = size;
		this.ownerId = owner;
		this.hoverX = hover.x;
		this.hoverY = hover.y;
		this.hoverZ = hover.z;
		this.startY = startY;
		this.lifetime = SAFETY_LIFETIME;
	}

	public static HoverRockEntity spawn(ServerLevel level, Vec3 spawnPos, Vec3 hover, EarthMaterial mat, float size, UUID owner) {
		HoverRockEntity e = new HoverRockEntity(AwakenedEntities.HOVER_ROCK.get(), level);
		e.configure(mat, size, owner, hover, spawnPos.y);
		e.setPos(spawnPos.x, spawnPos.y, spawnPos.z);
		level.addFreshEntity(e);
		return e;
	}

	public UUID ownerId() {
		return ownerId;
	}

	public EarthMaterial material() {
		return mat;
	}

	public boolean launched() {
		return phase == PHASE_LAUNCH;
	}

	public int blockId() {
		return blockId;
	}

	public float size() {
		return size;
	}

	public void launch(Vec3 dir, float damage, String abilityKey) {
		launch(dir, damage, 1.9, abilityKey);
	}

	/**
	 * Clearing noPhysics makes move collide with blocks. The velocity is dir rescaled to speed,
	 * which is 1.9 through the shorter overload.
	 */
	public void launch(Vec3 dir, float damage, double speed, String abilityKey) {
		this.phase = PHASE_LAUNCH;
		this.phaseTimer = 0;
		this.launchDamage = damage;
		this.abilityKey = abilityKey;
		this.noPhysics = false;
		this.lifetime = tickCount + 100;
		setDeltaMovement(dir.normalize()
		                   .scale(speed));
		if (level() instanceof ServerLevel serverLevel) EarthFx.rockFling(serverLevel, position(), mat);
	}

	private void advanceSpin() {
		this.prevSpin = this.spin;
		if (this.spinInit) {
			double dx    = getX() - lx;
			double dy    = getY() - ly;
			double dz    = getZ() - lz;
			double speed = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// Spin grows by 3 plus 260 times the distance moved since last tick. A rock moving 0.1
			// blocks per tick gains 3 + 26 = 29.
			this.spin += (float) (3.0 + speed * 260.0);
		}
		this.lx = getX();
		this.ly = getY();
		this.lz = getZ();
		this.spinInit = true;
	}

	public float renderSpin(float partialTick) {
		return this.prevSpin + (this.spin - this.prevSpin) * partialTick;
	}

	@Override
	public void tick() {
		super.tick();
		advanceSpin();
		// Clients stop here, after the spin has been updated.
		if (! (level() instanceof ServerLevel level)) return;
		switch (phase) {
			case PHASE_RISE -> tickRise();
			case PHASE_HOVER -> tickHover();
			case PHASE_FALL -> tickFall(level);
			case PHASE_LAUNCH -> tickLaunch(level);
			default -> {
			}
		}
	}

	private void tickRise() {
		phaseTimer++;
		// Quadratic ease-out over RISE_TICKS. At tick 5, t = 0.5 and eased = 0.75, so the rock has
		// covered three quarters of the climb. X and Z snap to the hover point from the first
		// tick.
		double t     = Math.min(1.0, phaseTimer / (double) RISE_TICKS);
		double eased = 1 - (1 - t) * (1 - t);
		setPos(hoverX, startY + (hoverY - startY) * eased, hoverZ);
		setDeltaMovement(Vec3.ZERO);
		hurtMarked = true;
		// Snaps exactly to the hover point so the hover starts from the precise target.
		if (phaseTimer >= RISE_TICKS) {
			setPos(hoverX, hoverY, hoverZ);
			phase = PHASE_HOVER;
			phaseTimer = 0;
		}
	}

	private void tickHover() {
		setPos(hoverX, hoverY, hoverZ);
		setDeltaMovement(Vec3.ZERO);
		// After 50 held ticks the rock drops. noPhysics is cleared so the fall collides with the
		// ground.
		if (++ phaseTimer >= HOVER_HOLD) {
			phase = PHASE_FALL;
			phaseTimer = 0;
			noPhysics = false;
		}
	}

	private void tickFall(ServerLevel level) {
		phaseTimer++;
		// Starts from the zero velocity hover left behind. The first tick gives vy = -0.045 × 0.98
		// ≈ -0.044, then it keeps accelerating. The rock crumbles on landing or after FALL_MAX
		// ticks.
		setDeltaMovement(getDeltaMovement().add(0, GRAVITY, 0)
		                                   .scale(0.98));
		move(MoverType.SELF, getDeltaMovement());
		if (verticalCollision || onGround() || phaseTimer >= FALL_MAX) {
			EarthFx.rockCrumble(level, position(), mat);
			discard();
		}
	}

	private void tickLaunch(ServerLevel level) {
		setDeltaMovement(getDeltaMovement().add(0, GRAVITY, 0)
		                                   .scale(0.99));
		move(MoverType.SELF, getDeltaMovement());
		// Any block collision detonates with no direct target. Otherwise the first living,
		// non-owner entity within 0.35 of the bounding box is hit directly.
		if (horizontalCollision || verticalCollision) {
			detonate(level, null);
			return;
		}
		for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.35),
		                                                   e -> e.isAlive() && (ownerId == null || ! e.getUUID()
		                                                                                              .equals(ownerId)))) {
			detonate(level, other);
			return;
		}
	}

	private void detonate(ServerLevel level, LivingEntity direct) {
		Vec3 center = position();
		Vec3 v      = getDeltaMovement();
		// The knockback direction follows the flight direction, with +Z as the fallback when the
		// rock is nearly still.
		Vec3 punch  = v.lengthSqr() > 1.0e-4 ? v.normalize() : new Vec3(0, 0, 1);

		// If the owner is offline or unset, damage uses a generic source, no mastery is awarded
		// and the area damage is not mastery-scaled.
		ServerPlayer  owner = ownerId == null ? null : level.getServer()
		                                                    .getPlayerList()
		                                                    .getPlayer(ownerId);
		DamageSource src   = owner != null ? Dmg.by(owner, DamageTypes.FALLING_BLOCK) : damageSources().generic();

		if (direct != null) {
			// launchDamage is applied as given. Any scaling is up to whoever calls launch.
			boolean dealt = Dmg.hurt(direct, level, src, launchDamage);
			if (dealt && owner != null) MasterySystem.award(owner, MasteryReason.HIT);
			// The direct target takes 1.25 times the material's knockback, with a fixed 0.28
			// upward push.
			double kb = mat.knockback() * 1.25;
			direct.push(punch.x * kb, 0.28, punch.z * kb);
			direct.hurtMarked = true;
			stagger(direct, mat.staggerTicks());
			if (mat.blinds()) direct.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, mat.blindTicks(), 0));
		}
		float aoeDamage = owner != null ? MasteryScaling.scaledDamage(mat.aoeDamage(), owner, abilityKey) : mat.aoeDamage();
		// The area hit excludes the direct target and the owner. Each victim is pushed away from
		// the impact point. A victim at the exact center falls back to the flight direction.
		for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(mat.aoeRadius()),
		                                                   e -> e.isAlive() && e != direct && (ownerId == null || ! e.getUUID()
		                                                                                                              .equals(ownerId)))) {
			Dmg.hurt(other, level, src, aoeDamage);
			Vec3 push = other.position()
			                 .subtract(center);
			push = push.lengthSqr() > 1.0e-4 ? push.normalize() : punch;
			other.push(push.x * mat.knockback(), 0.2, push.z * mat.knockback());
			other.hurtMarked = true;
			if (mat.blinds()) other.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, mat.blindTicks(), 0));
		}

		EarthFx.rockImpact(level, center, mat);
		EarthFx.materialImpact(level, center, mat);
		Fx.shake(level, center, 18.0, 0.3f, 2, 10);
		discard();
	}

	private static void stagger(LivingEntity e, int ticks) {
		// Does nothing for zero or negative tick counts. Otherwise it applies slowness with
		// amplifier 3.
		if (ticks > 0) e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 3, false, true));
	}

	@Override
	protected void writeExtraSpawnData(RegistryFriendlyByteBuf buf) {
		// The write order must match readExtraSpawnData: varint block id, float size, then a
		// presence flag and an optional owner UUID.
		buf.writeVarInt(blockId);
		buf.writeFloat(size);
		buf.writeBoolean(ownerId != null);
		if (ownerId != null) buf.writeUUID(ownerId);
	}

	@Override
	protected void readExtraSpawnData(RegistryFriendlyByteBuf buf) {
		blockId = buf.readVarInt();
		size = buf.readFloat();
		ownerId = buf.readBoolean() ? buf.readUUID() : null;
	}
}
