package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.net.GammaRagePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side visual and audio effects for Gamma's passive and abilities.
 * Each method composes a few particle types, VFX entities, sounds and screen
 * shake, so the abilities only decide when an effect fires. Rage is synced to
 * the owner and tracking players via {@link #broadcastRage(ServerPlayer, float)}.
 */
public final class GammaFx {

	private GammaFx() {}

	/** Gamma's green tint, used by every effect. */
	public static final int GREEN = 0x76E03A;

	/** Ticks between rage broadcasts. */
	public static final int RAGE_BROADCAST_INTERVAL = 8;

	/** Broadcast the power's rage to the owner + tracking neighbours. */
	public static void broadcastRage(ServerPlayer player, float rage) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(
				player, new GammaRagePayload(player.getId(), rage));
	}

	/** Every-tick ambient FX driven by current rage level. */
	public static void ambientTick(ServerLevel level, ServerPlayer player, float rage) {
		// Below 45% rage there is no ambient effect at all, so neither the heartbeat nor the floor
		// particles can fire.
		if (rage < 0.45f) return;
		long time = level.getGameTime();

		// Heart beat that speeds up as rage climbs; volume and cadence scale
		// with rage, pitch stays fixed.
		int beatEvery = Math.max(10, 34 - (int) (rage * 22));
		// The beat is keyed to absolute game time, not to when rage rose. A change in beatEvery
		// can therefore shift the next beat earlier or later.
		if (time % beatEvery == 0) {
			// Volume runs from about 0.55 at the 0.45 threshold to 0.8 at full rage.
			Fx.sound(level, player.position(),
					SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS,
					0.35f + 0.45f * rage, 0.75f);
		}

		// Above 70 % rage kick up a few block particles from the floor near
		// the player while standing on the ground.
		if (rage >= 0.7f && time % 10L == 0 && player.onGround()) {
			// Picks a random point on a ring 0.4 to 1.0 blocks from the player, so the particles
			// spread around the feet.
			double ang = level.random.nextDouble() * Math.PI * 2.0;
			double dist = 0.4 + level.random.nextDouble() * 0.6;
			double fx2 = player.getX() + Math.cos(ang) * dist;
			double fz2 = player.getZ() + Math.sin(ang) * dist;
			Fx.Floor floor = Fx.floorState(level, fx2, player.getY(), fz2);
			// floorState may find no floor at the sampled column; that tick then spawns nothing.
			if (floor != null) {
				level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor.state()),
						fx2, floor.topY() + 0.05, fz2, 3, 0.12, 0.05, 0.12, 0.08);
			}
		}
	}

	/*
	 * === Rage growth (Attributes.SCALE) ==================================
	 * Rage physically swells Gamma. Implemented via a transient add-modifier on
	 * the vanilla SCALE attribute; the modifier is replaced on every call.
	 */
	private static final ResourceLocation GROWTH_ID = AwId.of("gamma_growth");
	/** Max +fraction at rage 1.0 (0.5 = up to +50 % size). */
	public static final float GROWTH_MAX = 0.5f;

	/** Replaces the growth modifier with one scaled by the given rage (none when near zero). */
	public static void applyGrowth(ServerPlayer player, float rage) {
		AttributeInstance inst = player.getAttribute(Attributes.SCALE);
		if (inst == null) return;
		// Removing first keeps at most one growth modifier on the attribute, and the add below
		// never meets an id that is already present.
		inst.removeModifier(GROWTH_ID);
		// Rage 0.5 gives +0.25 on top of the scale value; rage 1.0 gives the full +0.5.
		double amount = GROWTH_MAX * rage;
		// Near-zero or negative rage leaves the modifier removed instead of adding a negligible or
		// shrinking one.
		if (amount > 0.001)
			inst.addTransientModifier(new AttributeModifier(GROWTH_ID, amount, AttributeModifier.Operation.ADD_VALUE));
	}

	/**
	 * Rage 0 makes applyGrowth only remove the modifier.
	 */
	public static void clearGrowth(ServerPlayer player) {
		applyGrowth(player, 0f);
	}

	/*
	 * === Provoke ================================================================
	 * While Provoke channels, each beat pounds the chest with green rings, anger
	 * particles and roars that ramp with the fill fraction. When the channel ends,
	 * {@link #provoke(ServerLevel, Player, float)} plays the finishing roar.
	 */

	/** One chest-pound beat while Provoke channels, scaled by the fill fraction (0..1). */
	public static void provokePound(ServerLevel level, Player player, float frac) {
		Vec3 head = player.position().add(0, player.getBbHeight() + 0.15, 0);
		Vec3 core = player.position().add(0, player.getBbHeight() * 0.6, 0);
		Vec3 feet = player.position().add(0, 0.1, 0);
		// The ring grows from 0.6 at an empty meter to 1.3 when full.
		Vfx.ring(level, core, 0.6 + 0.7 * frac, GREEN, 7); // expanding pound ring
		// Vapour that surges as the meter fills.
		Fx.burst(level, ParticleTypes.CLOUD, head, 2 + (int) (frac * 4), 0.30, 0.02);
		Fx.burst(level, ParticleTypes.ANGRY_VILLAGER, core, 2 + (int) (frac * 3), 0.4, 0.0);
		Fx.burst(level, Fx.dust(GREEN, 1.0f + frac), core, 4 + (int) (frac * 4), 0.4, 0.04);
		Fx.burst(level, ParticleTypes.POOF, feet, 3, 0.3, 0.02); // boot-scuff at the feet
		// A heavy thump plus a roar that rises in volume and pitch.
		Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS,
				0.5f + 0.3f * frac, 0.7f);
		// The roar's pitch climbs from 0.75 to 1.25 as frac goes from 0 to 1.
		Fx.sound(level, player.position(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS,
				0.35f + 0.4f * frac, 0.75f + 0.5f * frac);
		Fx.shake(level, player.position(), 8.0, 0.050f + 0.10f * frac, 2, 4);
	}

	/**
	 * Finishing roar at channel end. The dome, the ground ring and the particle count grow with
	 * rage, and the roar's pitch drops from 1.15 to 0.90, so a fuller meter sounds deeper.
	 */
	public static void provoke(ServerLevel level, Player player, float rage) {
		Vec3 at = player.position().add(0, player.getBbHeight() * 0.6, 0);
		Vfx.dome(level, at, 1.1 + 0.5 * rage, GREEN, 8);
		// Detached ground ring so the surge is clearly visible.
		Vfx.ring(level, player.position().add(0, 0.1, 0), 2.5 + 2.0 * rage, GREEN, 10);
		Fx.burst(level, ParticleTypes.ANGRY_VILLAGER, at, 3 + (int) (rage * 4), 0.5, 0.02);
		Fx.burst(level, Fx.dust(GREEN, 1.3f), at, 14, 0.5, 0.06);
		Fx.sound(level, player.position(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS,
				1.0f, 1.15f - 0.25f * rage);
		Fx.shake(level, player.position(), 14.0, 0.12f + 0.10f * rage, 2, 6);
	}

	/*
	 * === Thunderclap ===========================================================
	 * Frontal shockwave: a burst ahead of the chest, a horizontal crescent and
	 * upright rings rolling forward, a ground shockwave and a thunder +
	 * explosion crack. Visual + audio only.
	 */
	public static void thunderclap(ServerLevel level, Player player, double range, float rage) {
		Vec3 look = player.getLookAngle();
		// Y is flattened so the effects stay level. Looking straight up or down makes this the
		// zero vector, and every effect then sits on the chest.
		Vec3 forward = new Vec3(look.x, 0, look.z).normalize();
		Vec3 chest = player.position().add(0, player.getBbHeight() * 0.55, 0);
		// The flash sits 22% of range ahead; range 8 puts it 1.76 blocks in front of the chest.
		Vec3 front = chest.add(forward.scale(range * 0.22));

		// Core flash just ahead of the chest.
		Vfx.sphere(level, front, 0.35 + 0.06 * range, GREEN, 6);

		// Horizontal crescent rolling forward at chest height.
		Vfx.crescent(level, front.add(forward.scale(range * 0.08)), range * 0.55,
				GREEN, 9, -player.getYRot(), 0f);

		// Two upright rings facing along the look direction.
		float yaw = -player.getYRot();
		Vfx.ring(level, front.add(forward.scale(range * 0.16)), range * 0.35, GREEN, 7,
				yaw, 90f);
		// Placed further out (44% of range) and larger than the first ring, with a 3-tick delay,
		// so it reads as a second wave.
		Vfx.effect(VfxEntity.Kind.RING, front.add(forward.scale(range * 0.44)))
				.scale(range * 0.50).color(GREEN).lifetime(8)
				.orient(yaw, 90f).delay(3) // second ring sweeps in just behind the first
				.spawn(level);

		// Ground wave travelling forward from the feet, plus a blast at the front.
		Fx.groundShockwave(level, player.position().add(forward.scale(range * 0.20)),
				0.6, range, 8, false, GREEN);
		Fx.burst(level, ParticleTypes.EXPLOSION, front, 1, 0, 0);

		// Thunder crack plus explosion thump.
		Fx.sound(level, front, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.8f, 1.5f);
		Fx.sound(level, front, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7f, 1.3f);
		Fx.shake(level, player.position(), 20.0, 0.18f + 0.14f * rage, 2, 10);
	}

	/*
	 * === Smash Leap ============================================================
	 * Charging: cloud puffs at the feet, with green dust once fully charged.
	 * Launch: ring, pillar and ground impact with heavy sounds. Landing: a
	 * crater-sized impact and shockwave scaled by rage and launch power.
	 */
	public static void leapChargeTick(ServerLevel level, Player player, float chargeFrac) {
		// Runs only on every third game tick, whatever the charge.
		if (level.getGameTime() % 3 != 0) return;
		// Vapour + dust pooling at the feet.
		Fx.burst(level, ParticleTypes.CLOUD,
				player.position().add(0, 0.1, 0), 1 + (int) (chargeFrac * 3), 0.4, 0.01);
		// Multiples of 6 are also multiples of 3, so this passes the gate above. Full charge adds
		// dust every sixth tick.
		if (chargeFrac >= 1f && level.getGameTime() % 6 == 0) {
			Fx.burst(level, Fx.dust(GREEN, 1.2f),
					player.position().add(0, 0.3, 0), 4, 0.4, 0.03);
		}
	}

	/** The launch moment of the leap. */
	public static void leapLaunch(ServerLevel level, Player player, float rage) {
		Vec3 pos = player.position().add(0, 0.1, 0);
		// Shockwave ring + pillar + ground impact.
		Vfx.ring(level, pos, 1.8 + 1.0 * rage, GREEN, 8);
		Vfx.pillar(level, pos, 0.6 + 0.3 * rage, 1.4 + 0.6 * rage, GREEN, 8);
		Fx.groundImpact(level, pos, 1.4 + 0.8 * rage, false);
		Fx.burst(level, ParticleTypes.CLOUD, pos, 22, 0.8, 0.06);
		Fx.sound(level, pos, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.3f, 0.55f);
		Fx.sound(level, pos, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.55f);
		Fx.sound(level, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5f, 1.4f);
	}

	/**
	 * The landing. Radius scales with rage and the launch power, so a stronger
	 * leap leaves a bigger impact.
	 */
	public static void leapLand(ServerLevel level, Vec3 at, float rage, double power) {
		// Rage 0.5 and power 1.0 give radius 3.2; the shockwave then reaches 4.8 and the ring
		// 3.84.
		double radius = (2.2 + 2.0 * rage) * power;
		Fx.groundImpact(level, at, radius, true);
		Fx.groundShockwave(level, at, 0.6, radius * 1.5, 9, false, GREEN);
		Vfx.ring(level, at.add(0, 0.15, 0), radius * 1.2, GREEN, 10);
		Vfx.dome(level, at, radius * 0.5, GREEN, 8);
		Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9f, 0.65f);
		// The int casts truncate: power 0.5 gives 11 and 6.
		Fx.shake(level, at, (int) (22 * power), 0.24f + 0.16f * rage, 3, (int) (12 * power));
	}

	/*
	 * === Boulder: material sampling ===========================================
	 * Scans downward from one block above the ground position for the first
	 * solid, fluid-free full block; falls back to cobblestone if none is found
	 * within seven blocks.
	 */
	public static net.minecraft.world.level.block.Block boulderMaterial(ServerLevel level, Vec3 groundPos) {
		// Starts one block above groundPos and scans down to five blocks below it, seven blocks in
		// all.
		BlockPos.MutableBlockPos pos = BlockPos.containing(groundPos.x, groundPos.y + 1, groundPos.z).mutable();
		for (int i = 0; i < 7; i++) {
			var state = level.getBlockState(pos);
			if (!state.isAir() && state.getFluidState().isEmpty()
					&& state.isCollisionShapeFullBlock(level, pos))
				return state.getBlock();
			pos.move(0, -1, 0);
		}
		// Fallback when the whole column is air, fluid or non-full blocks.
		return Blocks.COBBLESTONE;
	}

	/*
	 * === Boulder throw ========================================================
	 * Rip: the rock torn free of the ground. Hurl: a whoosh + roar. Then a
	 * flight trail and a shatter on impact.
	 */
	public static void boulderRip(ServerLevel level, Vec3 groundPos, net.minecraft.world.level.block.Block material) {
		Fx.groundImpact(level, groundPos, 1.6, false);
		Fx.burst(level, new BlockParticleOption(ParticleTypes.BLOCK, material.defaultBlockState()),
				groundPos.add(0, 0.3, 0), 18, 0.6, 0.12);
		Fx.sound(level, groundPos, SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.3f, 0.55f);
		Fx.sound(level, groundPos, SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.3f, 0.60f);
		Fx.sound(level, groundPos, SoundEvents.GRAVEL_BREAK, SoundSource.PLAYERS, 1.0f, 0.60f);
	}

	/** Crumbling block particles falling from the held boulder. */
	public static void boulderShedTick(ServerLevel level, Vec3 chunkPos, net.minecraft.world.level.block.Block material) {
		// Spawns 0.3 below the given position, so the crumbs appear to fall from the underside.
		level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, material.defaultBlockState()),
				chunkPos.x, chunkPos.y - 0.3, chunkPos.z, 2, 0.35, 0.10, 0.35, 0.02);
	}

	public static void boulderHurl(ServerLevel level, Vec3 at) {
		Fx.sound(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.3f, 0.5f);
		Fx.sound(level, at, SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.5f, 1.4f);
	}

	/** In-flight trail. */
	public static void boulderFlightTick(ServerLevel level, Vec3 at, net.minecraft.world.level.block.Block material) {
		Fx.burst(level, new BlockParticleOption(ParticleTypes.BLOCK, material.defaultBlockState()), at, 2, 0.2, 0.02);
		Fx.burst(level, ParticleTypes.CLOUD, at, 1, 0.1, 0.01);
	}

	/** Impact: the rock erupts in a radial spall of block chunks. */
	public static void boulderShatter(ServerLevel level, Vec3 at, net.minecraft.world.level.block.Block material, float rage) {
		var spall = new BlockParticleOption(ParticleTypes.BLOCK, material.defaultBlockState());
		// Chunk count grows from 32 at zero rage to 48 at full rage.
		Fx.debrisFan(level, spall, at.add(0, 0.2, 0), 32 + (int) (rage * 16), 12.0, 65.0, 0.25, 0.6);
		Fx.burst(level, ParticleTypes.LARGE_SMOKE, at, 10, 0.6, 0.03);
		Vfx.ring(level, at, 2.0 + 1.2 * rage, GREEN, 7);
		Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0f, 0.75f);
		Fx.sound(level, at, SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.5f, 0.55f);
		Fx.shake(level, at, 20.0, 0.20f + 0.12f * rage, 3, 10);
	}

	/*
	 * === Ragdoll Slam ==========================================================
	 * A burst + roar on the grab, a crack + ring on each ground impact, and a
	 * crater + shockwave on the finish.
	 */
	/** The instant of the grab - pickup burst over the seized target. */
	public static void slamGrab(ServerLevel level, LivingEntity victim) {
		Vec3 at = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
		Fx.burst(level, ParticleTypes.CLOUD, at, 10, victim.getBbWidth() * 0.6, 0.05);
		Fx.burst(level, Fx.dust(GREEN, 1.2f), at, 8, 0.4, 0.04);
		Fx.sound(level, at, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0f, 0.7f);
		Fx.sound(level, at, SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 0.6f, 1.3f);
	}

	/** The body hits the ground - one impact. */
	public static void slamImpact(ServerLevel level, Vec3 at, float rage) {
		Fx.groundImpact(level, at, 1.6 + 1.2 * rage, false);
		Vfx.ring(level, at.add(0, 0.1, 0), 1.8 + 1.2 * rage, GREEN, 6);
		Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7f, 0.7f);
		Fx.shake(level, at, 18.0, 0.20f + 0.15f * rage, 2, 8);
	}

	/** The slam finish - crater + shockwave. */
	public static void slamFinish(ServerLevel level, Vec3 at, float rage) {
		// Radius runs 2.5 to 4.5. The shockwave reaches 1.6x that, up to 7.2 at full rage.
		double radius = 2.5 + 2.0 * rage;
		Fx.groundImpact(level, at, radius, true);
		Fx.groundShockwave(level, at, 0.8, radius * 1.6, 10, false, GREEN);
		Vfx.dome(level, at, radius * 0.7, GREEN, 10);
		Fx.shake(level, at, 26.0, 0.30f + 0.15f * rage, 4, 14);
	}

}
