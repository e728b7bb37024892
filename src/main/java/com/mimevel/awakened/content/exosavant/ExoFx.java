package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Shared particle builders for the Exosavant abilities, composed from {@link Fx} and {@link Vfx} so
 * the effects read the same anywhere they are used: the dash kick, the sonic boom, the exhaust trail
 * and the shell blasts.
 */
public final class ExoFx {

	/**
	 * Colors are packed 24-bit RGB ints, six hex digits with no alpha byte.
	 */
	public static final int STEEL = 0x9FD8FF;
	public static final int CORE = 0xF0FAFF;
	public static final int LOCK = 0xFFAA33;
	public static final int SCAN_WAVE = 0x40D0FF;
	public static final int SCAN_RED = 0xE0322D;
	public static final int FIRE_BODY = 0xFFA828;
	public static final int FIRE_CORE = 0xFFE060;
	public static final int FIRE_COOL = 0xE0500C;
	public static final int FLASH_BODY = 0xFFE9A0;
	public static final int EMBER = 0xFF8810;

	private ExoFx() {
	}

	public static DustParticleOptions dust() {
		return Fx.dust(STEEL, 1.0f);
	}

	/** A small smoke wisp and dust puff, used as a trail. */
	public static void exhaustTrail(ServerLevel level, Vec3 pos) {
		Fx.burst(level, ParticleTypes.SMOKE, pos, 2, 0.04, 0.0);
		Fx.burst(level, dust(), pos, 1, 0.02, 0.0);
	}

	/**
	 * Dash release burst: a pulse at the start point, a beam streaming backward, a flame and smoke
	 * plume behind, dust, and lava debris flung rearward.
	 */
	public static void dashKick(ServerLevel level, Vec3 at, Vec3 dashDir) {
		// With a unit dashDir the plume sits 0.6 blocks behind the start and the beam ends 3.2
		// blocks behind it. A longer vector stretches both by the same factor.
		Vec3 back = dashDir.scale(-1.0);
		Vec3 plume = at.add(back.scale(0.6));
		Vfx.sphere(level, at, 0.85, STEEL, 6, 1.4f);
		Vfx.beam(level, at, at.add(back.scale(3.2)), 0.32, STEEL, 7);
		Fx.burst(level, ParticleTypes.FLAME, plume, 18, 0.30, 0.05);
		Fx.burst(level, ParticleTypes.LARGE_SMOKE, plume, 12, 0.40, 0.04);
		Fx.burst(level, dust(), at, 10, 0.30, 0.08);
		// Debris blown rearward in a cone.
		Fx.debrisFan(level, ParticleTypes.LAVA, plume, 6, -8.0, 20.0, 0.30, 0.60);
	}

	/**
	 * A sonic boom: the vanilla boom sound and particle layered with an explosion, a ring oriented by
	 * {@code yaw}, a core flash, a cloud burst and a camera shake.
	 */
	public static void sonicBoom(ServerLevel level, Vec3 at, float yaw) {
		Fx.sound(level, at, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.9f, 1.0f);
		Fx.sound(level, at, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5f, 0.6f);
		Fx.burst(level, ParticleTypes.SONIC_BOOM, at, 1, 0.0, 0.0);
		Vfx.ring(level, at, 1.0, STEEL, 8, yaw, 90.0f);
		Vfx.sphere(level, at, 0.5, CORE, 5, 1.4f);
		Fx.burst(level, ParticleTypes.CLOUD, at, 24, 0.6, 0.05);
		Fx.shake(level, at, 30.0, 0.35f, 3, 10);
	}

	/** A rising column with cloud and dust thinning upward. */
	public static void dissipateUp(ServerLevel level, Vec3 base) {
		// The column rises 3.2 blocks, and the cloud and dust bursts sit 1.2 and 1.6 above the
		// base, so the loose particles fill only its lower half.
		Vfx.pillar(level, base, 0.55, 3.2, STEEL, 12);
		Fx.burst(level, ParticleTypes.CLOUD, base.add(0.0, 1.2, 0.0), 18, 0.50, 0.05);
		Fx.burst(level, dust(), base.add(0.0, 1.6, 0.0), 10, 0.40, 0.08);
	}

	/**
	 * AoE explosion presentation: a shockwave sphere, an expanding ring and the vanilla blast effect,
	 * sized to {@code radius}.
	 */
	public static void blast(ServerLevel level, Vec3 pos, double radius) {
		Vfx.sphere(level, pos, radius, STEEL, 8, 1.4f);
		// The ring is 20% wider than the sphere and raised 0.1 above pos; a radius of 3.0 gives a
		// 3.6 ring.
		Vfx.ring(level, pos.add(0.0, 0.1, 0.0), radius * 1.2, STEEL, 12);
		Fx.burst(level, ParticleTypes.EXPLOSION, pos, 1, 0.0, 0.0);
		Fx.burst(level, ParticleTypes.LARGE_SMOKE, pos, 10, 0.4, 0.03);
		Fx.sound(level, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9f, 1.4f);
	}

	/**
	 * The rocket's detonation: fire, smoke and flung debris with a flash core, a fire sphere, a dome,
	 * embers, a cooling tail and layered booms. Distinct from {@link #blast}.
	 */
	public static void rocketBlast(ServerLevel level, Vec3 pos, double radius) {
		// Flash core + vanilla blast emitters.
		Vfx.effect(VfxEntity.Kind.SPHERE, pos)
			.scale(1.0).color(FLASH_BODY, 0xFFFFFF).lifetime(2).intensity(1.9f).spawn(level);
		Fx.burst(level, ParticleTypes.EXPLOSION, pos, 4, 0.5, 0.0);
		// Fire sphere.
		Vfx.effect(VfxEntity.Kind.SPHERE, pos)
			.scale(1.4).color(FIRE_BODY, FIRE_CORE).lifetime(7).intensity(1.2f).spawn(level);
		// Delayed dome + ground impact.
		Vfx.effect(VfxEntity.Kind.DOME, pos)
			.scale(1.6).color(0xFF7A18).lifetime(8).intensity(0.9f).delay(1).spawn(level);
		Fx.groundImpact(level, pos, 1.4, false);
		// Debris flung up and out: lava bursts and crit sparks.
		Fx.debrisFan(level, ParticleTypes.LAVA, pos, 11, -10.0, 25.0, 0.35, 0.70);
		Fx.debrisFan(level, ParticleTypes.CRIT, pos, 11, 20.0, 50.0, 0.50, 0.90);
		Fx.burst(level, ParticleTypes.POOF, pos, 6, 0.30, 0.05);
		// Embers scattered around the impact point.
		for (int i = 0; i < 3; i++) {
			// Each offset falls in [-0.4, 0.4), so the three embers land inside a 0.8 by 0.8
			// square centered on pos, 0.1 above it.
			double ox = (level.getRandom().nextDouble() - 0.5) * 0.8;
			double oz = (level.getRandom().nextDouble() - 0.5) * 0.8;
			Vfx.sphere(level, pos.add(ox, 0.1, oz), 0.18, EMBER, 7, 1.0f);
		}
		// Cooling tail.
		Vfx.effect(VfxEntity.Kind.SPHERE, pos)
			.scale(1.1).color(FIRE_COOL, 0xCC4400).lifetime(4).intensity(0.5f).delay(3).spawn(level);
		// The smoke is raised 0.2 so it starts above the impact point rather than at it.
		Fx.burst(level, ParticleTypes.LARGE_SMOKE, pos.add(0, 0.2, 0), 8, 0.25, 0.05);
		// Layered booms: a hard crack, the blast, a low tail.
		Fx.sound(level, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.7f, 1.55f);
		// Pitches fall 1.55, 0.70, 0.50 and volumes fall 1.7, 1.5, 1.1, so the three booms read as
		// crack, body and tail.
		Fx.sound(level, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.5f, 0.70f);
		Fx.sound(level, pos, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.1f, 0.50f);
		// This shake is stronger than the sonic boom's (0.45 against 0.35), and its last argument
		// is longer (13 against 10).
		Fx.shake(level, pos, 30.0, 0.45f, 3, 13);
	}
}
