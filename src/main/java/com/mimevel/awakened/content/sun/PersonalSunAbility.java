/*
 * Summons a personal sun above the player. It registers the sun with the solar helper and spawns
 * an orb entity 13 blocks up. It also fills air cells around the player with light blocks, and
 * keeps one Sun record per player to track the orb and the lights. Each server tick asks the solar
 * helper whether the sun is still active; while it is, motes are thrown from the orb's surface,
 * and once it is not, extinguish removes the blocks and the orb. Reactivation, dimension change
 * and clearPlayer all go through the same extinguish path.
 */
package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Summons a personal sun above the player for 600 ticks, with a sun orb and temporary light blocks. */
public final class PersonalSunAbility extends Ability {
	private static final float COST = 100f;
	private static final int DURATION = 600;
	private static final int SUN_HEIGHT = 13;
	/**
	 * Sun radius, used for the orb size and for the spread of the summon burst.
	 */
	private static final float R = 4.5f;

	/**
	 * Everything needed to undo a sun later: its level, only the cells this ability filled, and
	 * the orb's entity id.
	 */
	private record Sun(ServerLevel level, java.util.List<BlockPos> lights, int orbId) {
	}

	private final Map<UUID, Sun> suns = playerState();

	public PersonalSunAbility() {
		super("personal_sun", COST, 10);
	}

	@Override
	public boolean activate(ServerPlayer player) {
		// Clearing first means a second activation removes the previous lights and orb before new
		// ones are recorded, so no record is overwritten and lost.
		extinguish(player); // re-activate replaces the old one
		PowerData data = PowerService.data(player);
		Vec3 sun = player.position().add(0, SUN_HEIGHT, 0);
		Solar.lightPersonalSun(player, data, DURATION, sun);

		ServerLevel level = player.serverLevel();
		int orbId = spawnOrb(level, sun);
		java.util.List<BlockPos> lights = placeLights(level, player.blockPosition().above(2));
		this.suns.put(player.getUUID(), new Sun(level, lights, orbId));

		Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), sun, 120, R, 0.05);
		Fx.sound(level, player.position(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.4f, 0.7f);
		Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.5f);
		player.displayClientMessage(Component.translatable("awakened.sun.psun_summon"), true);
		return true;
	}

	@Override
	public void serverTick(ServerPlayer player) {
		Sun lit = this.suns.get(player.getUUID());
		if (lit == null) {
			return;
		}
		PowerData data = PowerService.data(player);
		// Once the solar helper reports the sun is no longer active, the next tick tears
		// everything down.
		boolean tracking = Solar.personalSun(player, data);
		if (tracking) { // sun motes flung outward from the sun's surface
			Vec3 sun = Solar.personalSunPos(data);
			ServerLevel level = lit.level;
			net.minecraft.util.RandomSource rnd = level.getRandom();
			for (int i = 0; i < 7; i++) {
				Vec3 dir = randomDir(rnd);
				// Spawning at 4.59, just past the 4.5 radius, puts motes on the outside of the
				// orb; with count 0, sendParticles uses the offsets as a direction scaled by the
				// speed of 0.12–0.30.
				Vec3 p = sun.add(dir.scale(4.59));
				double sp = 0.12 + rnd.nextDouble() * 0.18;
				level.sendParticles(AwakenedParticles.SUN_MOTE.get(), p.x, p.y, p.z,
						0, dir.x * sp, dir.y * sp, dir.z * sp, 1);
			}
		} else {
			extinguish(player);
		}
	}

	private int spawnOrb(ServerLevel level, Vec3 sun) {
		SunOrbEntity e = new SunOrbEntity(AwakenedEntities.SUN_ORB.get(), level);
		e.setPos(sun.x, sun.y, sun.z);
		e.configure(R, DURATION + 5);
		level.addFreshEntity(e);
		return e.getId();
	}

	private static Vec3 randomDir(net.minecraft.util.RandomSource rnd) {
		// u is the height on the unit sphere drawn evenly in [-1,1], and r is the matching
		// horizontal radius; for example, u 0 gives a unit vector on the equator at angle th.
		double u = rnd.nextDouble() * 2 - 1, th = rnd.nextDouble() * Math.PI * 2;
		double r = Math.sqrt(Math.max(0, 1 - u * u));
		return new Vec3(Math.cos(th) * r, u, Math.sin(th) * r);
	}

	/** Offsets from two blocks above the player's feet: centre, rings around it, and a few above and below. */
	private static final int[][] LIGHT_PATTERN = {
			{ 0, 0, 0 },
			{ 6, 0, 0 }, { -6, 0, 0 }, { 0, 0, 6 }, { 0, 0, -6 },
			{ 4, 0, 4 }, { 4, 0, -4 }, { -4, 0, 4 }, { -4, 0, -4 },
			{ 12, 0, 0 }, { -12, 0, 0 }, { 0, 0, 12 }, { 0, 0, -12 },
			{ 9, 0, 9 }, { 9, 0, -9 }, { -9, 0, 9 }, { -9, 0, -9 },
			{ 0, 5, 0 }, { 0, 9, 0 }, { 0, -4, 0 } };

	/** Places real light blocks around the player; returns the ones we placed. */
	private java.util.List<BlockPos> placeLights(ServerLevel level, BlockPos center) {
		java.util.List<BlockPos> placed = new java.util.ArrayList<>();
		for (int[] o : LIGHT_PATTERN) {
			BlockPos p = center.offset(o[0], o[1], o[2]);
			// Only air cells are filled and recorded, so teardown touches nothing the world
			// already had there.
			if (level.getBlockState(p).isAir()) { // never clobber real blocks
				level.setBlockAndUpdate(p, Blocks.LIGHT.defaultBlockState());
				placed.add(p);
			}
		}
		return placed;
	}

	private void extinguish(ServerPlayer player) {
		Sun sun = this.suns.remove(player.getUUID());
		// The solar state is cleared even when no record exists, so a stale sun without lights
		// still ends.
		Solar.extinguishPersonalSun(PowerService.data(player));
		if (sun == null) {
			return;
		}
		for (BlockPos p : sun.lights) {
			// A cell is reverted only if it still holds a light block, so blocks placed there
			// since are kept.
			if (sun.level.getBlockState(p).is(Blocks.LIGHT)) {
				sun.level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
			}
		}
		// The orb is found by id in the recorded level; if it has already gone, the lookup gives
		// null and nothing is discarded.
		net.minecraft.world.entity.Entity e = sun.level.getEntity(sun.orbId);
		if (e != null) {
			e.discard();
		}
	}

	@Override
	protected boolean cancelsOnDimensionChange() {
		return true;
	}

	@Override
	public void clearPlayer(ServerPlayer player) {
		// Local teardown runs before the base class clears its own player state.
		extinguish(player);
		super.clearPlayer(player);
	}
}
