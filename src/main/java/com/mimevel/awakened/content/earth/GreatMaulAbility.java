/*
 * Conjures a maul of block-display boxes above an aimed living target, slams it down onto the
 * target, pins the target under it, then breaks the maul apart. activate finds the foe, turns each
 * MaulBox into a world offset from the caster's flat facing, spawns one tracked box per entry and
 * stores a per-caster Maul. serverTick then moves that Maul's step forward once per tick through
 * five stages: raise, smash, a single crush tick, hold, and teardown. The Maul carries the boxes,
 * their offsets, the anchor point and whether the foe was tick-frozen. Both exits, teardown and
 * clearPlayer, go through releaseAndDiscard.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.content.vfx.BlockFxEntity;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GreatMaulAbility extends Ability {
	private static final double RANGE = 14.0, SPLASH_RADIUS = 3.5, RAISE_HEIGHT = 10.0, MAUL_REST = 1.7, HEAD_HALF = 1.6;
	private static final float CRUSH_BASE = 22f, SPLASH_DAMAGE = 10f, GRIND_DAMAGE = 7f;
	/**
	 * Step timeline: 0–13 raise, 14–22 smash, 23 (CONNECT) crush, 24–40 hold, 41 (END) teardown.
	 * BOX_LIFE is 56, so the box lifetime passed to Vfx runs 15 ticks past END.
	 */
	private static final int RAISE_TICKS = 14, SMASH_TICKS = 9, CONNECT = RAISE_TICKS + SMASH_TICKS, HOLD_TICKS = 18,
			END = CONNECT + HOLD_TICKS, BOX_LIFE = END + 15, ROOT_TICKS = 24;

	/**
	 * Offsets r, u and f run along the caster's right, up and forward axes from the maul head's
	 * center. sx, sy and sz are the box size, and yawOff is added to the caster's yaw.
	 */
	private record MaulBox(
					double r,
					double u,
					double f,
					float sx,
					float sy,
					float sz,
					float yawOff,
					Block block) {
	}

	/**
	 * Layout of the maul. An entry with a null block is drawn with echoBlock of the target's
	 * ground material instead.
	 */
	private static final MaulBox[] MAUL = {
			new MaulBox(0.0, -1.35, 0.0, 6.4f, 0.5f, 4.2f, 0.0f, Blocks.POLISHED_DEEPSLATE),
			new MaulBox(0.0, 0.15, 0.0, 3.2f, 2.5f, 4.0f, 0.0f, Blocks.COBBLED_DEEPSLATE),
			new MaulBox(2.0, 0.0, 0.0, 1.4f, 2.2f, 3.6f, 0.0f, Blocks.COBBLED_DEEPSLATE),
			new MaulBox(-2.0, 0.0, 0.0, 1.4f, 2.2f, 3.6f, 0.0f, Blocks.COBBLED_DEEPSLATE),
			new MaulBox(2.95, 0.0, 0.0, 0.9f, 2.6f, 4.0f, 0.0f, Blocks.CRACKED_DEEPSLATE_BRICKS),
			new MaulBox(2.8, 1.35, 0.0, 1.4f, 0.5f, 4.2f, 0.0f, Blocks.POLISHED_DEEPSLATE),
			new MaulBox(-2.95, 0.0, 0.0, 1.2f, 2.0f, 3.0f, 0.0f, Blocks.BLACKSTONE),
			new MaulBox(-3.65, 0.05, 0.0, 0.9f, 1.4f, 1.8f, 0.0f, Blocks.BLACKSTONE),
			new MaulBox(-4.2, 0.1, 0.0, 0.9f, 1.0f, 1.0f, 22.0f, Blocks.POLISHED_BLACKSTONE),
			new MaulBox(0.0, 1.7, 0.0, 2.4f, 0.6f, 2.4f, 0.0f, Blocks.RAW_IRON_BLOCK),
			new MaulBox(0.0, 3.0, 0.0, 1.6f, 3.2f, 1.6f, 0.0f, Blocks.STONE),
			new MaulBox(0.0, 6.0, 0.0, 1.2f, 2.8f, 1.2f, 0.0f, Blocks.STONE),
			new MaulBox(0.0, 2.6, 0.0, 1.8f, 0.45f, 1.8f, 0.0f, Blocks.RAW_IRON_BLOCK),
			new MaulBox(0.0, 4.6, 0.0, 1.7f, 0.5f, 1.7f, 0.0f, Blocks.RAW_IRON_BLOCK),
			new MaulBox(0.0, 6.6, 0.0, 1.35f, 0.45f, 1.35f, 0.0f, Blocks.RAW_IRON_BLOCK),
			new MaulBox(0.0, 7.9, 0.0, 1.9f, 1.0f, 1.9f, 0.0f, Blocks.RAW_IRON_BLOCK),
			new MaulBox(0.0, 8.7, 0.0, 1.1f, 0.6f, 1.1f, 45.0f, Blocks.IRON_BLOCK),
			new MaulBox(2.45, 1.05, -1.55, 1.1f, 1.0f, 1.1f, 45.0f, Blocks.DEEPSLATE),
			new MaulBox(-2.45, 1.05, -1.55, 1.1f, 1.0f, 1.1f, 45.0f, Blocks.DEEPSLATE),
			new MaulBox(0.6, -0.55, -2.05, 1.7f, 1.1f, 0.7f, 22.0f, null),
			new MaulBox(-1.3, 1.5, -0.7, 1.4f, 0.9f, 1.3f, 22.0f, null)
	};

	/**
	 * Per-cast state. t is the anchor at the foe's feet; it tracks the foe during raise and stays
	 * fixed from the first smash tick. frozen records that TickFreeze was applied, so release
	 * happens only then.
	 */
	private static final class Maul {
		private final BlockFxEntity[]     boxes;
		private final Vec3[]              worldOff;
		private       Vec3                t;
		private final LivingEntity        foe;
		private final EarthMaterial       mat;
		private       int                 step;
		private       boolean             frozen;

		private Maul(BlockFxEntity[] boxes, Vec3[] worldOff, Vec3 t, LivingEntity foe, EarthMaterial mat) {
			this.boxes = boxes;
			this.worldOff = worldOff;
			this.t = t;
			this.foe = foe;
			this.mat = mat;
		}
	}

	/**
	 * One active maul per caster, keyed by the caster's UUID.
	 */
	private final Map<UUID, Maul> mauls = playerState();

	public GreatMaulAbility() {
		super("great_maul", 40f, 7);
	}

	@Override
	protected boolean cancelsOnDimensionChange() {
		return true;
	}

	@Override
	public AbilityScaling scalingInfo() {
		return AbilityScaling.of()
		                     .boostsDamage()
		                     .range(RANGE)
		                     .build();
	}

	@Override
	public boolean activate(ServerPlayer player) {
		// Returns false and spawns nothing when no living entity other than the caster is aimed at
		// within the mastery-scaled range.
		ServerLevel   level = player.serverLevel();
		final double  range = MasteryScaling.scaled((float) RANGE, player);
		LivingEntity  foe   = AimUtil.aimedLivingSoft(player, range, 10.0, e -> e != player);
		if (foe == null) return false;

		EarthMaterial mat       = EarthMaterial.under(foe);
		Vec3          fwd       = flatLook(player);
		// Rotates fwd a quarter turn in the horizontal plane. For example, fwd (0,0,1) gives right
		// (-1,0,0) and a yaw of atan2(0,1) = 0 degrees.
		Vec3          right     = new Vec3(- fwd.z, 0.0, fwd.x);
		float         yaw       = (float) Math.toDegrees(Math.atan2(fwd.x, fwd.z));
		Vec3          t         = new Vec3(foe.getX(), foe.getY(), foe.getZ());
		Vec3          headCenter = t.add(0.0, RAISE_HEIGHT, 0.0);
		BlockFxEntity[] boxes   = new BlockFxEntity[MAUL.length];
		Vec3[]        worldOff  = new Vec3[MAUL.length];
		for (int i = 0; i < MAUL.length; i++) {
			MaulBox mb = MAUL[i];
			// With fwd (0,0,1), an entry with r = 2.0 lands at offset (-2,0,0), so every box keeps
			// its place in the shape whichever way the caster faces.
			worldOff[i] = right.scale(mb.r())
			                   .add(0.0, mb.u(), 0.0)
			                   .add(fwd.scale(mb.f()));
			Block boxBlock = mb.block() != null ? mb.block() : echoBlock(mat);
			boxes[i] = Vfx.blockTracked(level, headCenter.add(worldOff[i]), boxBlock, mb.sx(), mb.sy(), mb.sz(), BOX_LIFE, yaw + mb.yawOff());
		}
		EarthFx.maulForge(level, t, headCenter, mat);

		// Roots the foe at once, before the first tick runs.
		refreshRoot(foe);
		mauls.put(player.getUUID(), new Maul(boxes, worldOff, t, foe, mat));
		return true;
	}

	@Override
	public void serverTick(ServerPlayer player) {
		Maul maul = mauls.get(player.getUUID());
		if (maul == null) return;

		ServerLevel level = player.serverLevel();
		if (maul.foe == null || !maul.foe.isAlive() || maul.foe.isRemoved()) {
			teardown(maul, player, false);
			return;
		}

		// During raise the head stays RAISE_HEIGHT above the foe wherever it moves, and the root
		// is renewed each tick. The tell effect plays only on the last raise tick, step 13.
		if (maul.step < RAISE_TICKS) {
			maul.t = new Vec3(maul.foe.getX(), maul.foe.getY(), maul.foe.getZ());
			reposition(maul, maul.t.add(0.0, RAISE_HEIGHT, 0.0));
			refreshRoot(maul.foe);
			EarthFx.maulLoom(level, new Vec3(maul.t.x, maul.t.y + RAISE_HEIGHT - HEAD_HALF, maul.t.z), maul.mat);
			if (maul.step == RAISE_TICKS - 1)
				EarthFx.maulTell(level, new Vec3(maul.t.x, maul.t.y + RAISE_HEIGHT - HEAD_HALF, maul.t.z), maul.mat);
		} else if (maul.step < CONNECT) {
			// Snapshots the foe's position on the first smash tick, so the fall lands on a fixed
			// point.
			if (maul.step == RAISE_TICKS) maul.t = new Vec3(maul.foe.getX(), maul.foe.getY(), maul.foe.getZ());
			// progress runs from 1/9 at step 14 to 1 at step 22. Raising it to the power 1.7 makes
			// the fall speed up: step 14 gives 0.111^1.7 ≈ 0.024, a drop of only about 0.2 of the
			// 8.3 span. Step 22 gives y = t.y + MAUL_REST exactly.
			double progress = (maul.step - RAISE_TICKS + 1) / (double) SMASH_TICKS;
			double y = maul.t.y + RAISE_HEIGHT - (RAISE_HEIGHT - MAUL_REST) * Math.pow(progress, 1.7);
			reposition(maul, new Vec3(maul.t.x, y, maul.t.z));
			refreshRoot(maul.foe);
			EarthFx.maulFall(level, new Vec3(maul.t.x, y - HEAD_HALF, maul.t.z), maul.mat);
		} else if (maul.step == CONNECT) {
			snapAndCrush(player, maul);
		} else if (maul.step >= END) {
			teardown(maul, player, true);
			return;
		} else {
			// Each hold tick pins the foe back to t and keeps the maul resting on it.
			clampFoe(maul);
			reposition(maul, new Vec3(maul.t.x, maul.t.y + MAUL_REST, maul.t.z));
			// Settle effects play only on steps 24 and 25.
			if (maul.step <= CONNECT + 2) EarthFx.maulSettle(level, maul.t, maul.mat);
			// The single grind hit lands at step 32, halfway through the hold.
			if (maul.step == CONNECT + HOLD_TICKS / 2) {
				if (maul.foe.isAlive()) {
					boolean dealt = Dmg.hurt(maul.foe, level, Dmg.by(player, DamageTypes.FALLING_BLOCK),
					                         MasteryScaling.scaledDamage(GRIND_DAMAGE, player, balanceKey()));
					if (dealt) MasterySystem.award(player, MasteryReason.HIT);
				}
				EarthFx.maulPress(level, maul.t, maul.mat);
			}
		}
		maul.step++;
	}

	/**
	 * Crush damage is CRUSH_BASE plus the material's bonus. Only a non-player foe is tick-frozen,
	 * so players are held by clampFoe's effects instead. Splash hits do not award mastery.
	 */
	private void snapAndCrush(ServerPlayer player, Maul maul) {
		ServerLevel level = player.serverLevel();
		EarthFx.maulSlam(level, maul.t, maul.mat);
		EarthFx.maulMaterial(level, maul.t, maul.mat);
		if (maul.foe.isAlive()) {
			clampFoe(maul);
			if (! (maul.foe instanceof Player)) {
				TickFreeze.freeze(maul.foe);
				maul.frozen = true;
			}
			boolean dealt = Dmg.hurt(maul.foe, level, Dmg.by(player, DamageTypes.FALLING_BLOCK),
			                         MasteryScaling.scaledDamage(CRUSH_BASE + maul.mat.damage(), player, balanceKey()));
			if (dealt) MasterySystem.award(player, MasteryReason.HIT);
			maul.mat.stagger(maul.foe);
		}
		// The inflated AABB is a cube of half-width SPLASH_RADIUS around t, not a sphere. It
		// excludes the caster, the main foe and dead entities.
		for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, new AABB(maul.t, maul.t).inflate(SPLASH_RADIUS),
		                                                             other -> other != player && other != maul.foe && other.isAlive())) {
			Dmg.hurt(victim, level, Dmg.by(player, DamageTypes.FALLING_BLOCK),
			         MasteryScaling.scaledDamage(SPLASH_DAMAGE, player, balanceKey()));
			maul.mat.stagger(victim);
		}
	}

	/**
	 * Sets hurtMarked so the zeroed velocity is sent to the client. Players get 8-tick slow,
	 * weakness and mining fatigue, with slowness amplifier 250. These are reapplied every hold
	 * tick, so they last only while the maul holds.
	 */
	private static void clampFoe(Maul maul) {
		LivingEntity foe = maul.foe;
		foe.setPos(maul.t.x, maul.t.y, maul.t.z);
		foe.setDeltaMovement(Vec3.ZERO);
		foe.hurtMarked = true;
		foe.resetFallDistance();
		foe.setSprinting(false);
		if (foe instanceof Player) {
			foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 250, false, false));
			foe.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 8, 4, false, false));
			foe.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 8, 4, false, false));
		}
	}

	/**
	 * Renewed on every raise and smash tick, so the 24-tick root never runs out before the crush.
	 */
	private static void refreshRoot(LivingEntity foe) {
		foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ROOT_TICKS, 5));
		foe.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ROOT_TICKS, 2));
	}

	private static void reposition(Maul maul, Vec3 center) {
		for (int i = 0; i < maul.boxes.length; i++) {
			BlockFxEntity box = maul.boxes[i];
			// Skips boxes that are missing or already removed, for example ones whose own lifetime
			// ended.
			if (box == null || box.isRemoved()) continue;
			Vec3 p = center.add(maul.worldOff[i]);
			box.setPos(p.x, p.y, p.z);
		}
	}

	private void teardown(Maul maul, ServerPlayer player, boolean crumble) {
		// Removes the state before discarding, so a later tick finds no Maul and returns early.
		mauls.remove(player.getUUID());
		releaseAndDiscard(maul);
		if (crumble)
			EarthFx.maulCrumble(player.serverLevel(), maul.t.add(0.0, MAUL_REST, 0.0), maul.mat);
	}

	private static void releaseAndDiscard(Maul maul) {
		if (maul.frozen && ! (maul.foe instanceof Player)) TickFreeze.release(maul.foe);
		for (BlockFxEntity box : maul.boxes)
			if (box != null && ! box.isRemoved()) box.discard();
	}

	@Override
	public void clearPlayer(ServerPlayer player) {
		Maul maul = mauls.remove(player.getUUID());
		if (maul != null) releaseAndDiscard(maul);
		super.clearPlayer(player);
	}

	private static Vec3 flatLook(ServerPlayer player) {
		Vec3 look = player.getLookAngle();
		Vec3 fwd  = new Vec3(look.x, 0.0, look.z);
		// When the caster looks almost straight up or down, the horizontal length squared falls
		// under 1e-4, so the code falls back to +Z instead of normalizing a near-zero vector.
		return fwd.lengthSqr() < 1.0e-4 ? new Vec3(0.0, 0.0, 1.0) : fwd.normalize();
	}

	private static Block echoBlock(EarthMaterial mat) {
		// A switch expression with no default, so it must list every EarthMaterial constant to
		// compile.
		return switch (mat) {
			case SAND -> Blocks.SMOOTH_SANDSTONE;
			case DIRT -> Blocks.COARSE_DIRT;
			case GRAVEL -> Blocks.TUFF;
			case STONE -> Blocks.MOSSY_COBBLESTONE;
		};
	}
}
