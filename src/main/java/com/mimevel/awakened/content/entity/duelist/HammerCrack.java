package com.mimevel.awakened.content.entity.duelist;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hammer-slam floor cracks: a seam races out across the floor, paints cracked-stone-brick
 * debris as it passes, and hits each player on the line once.
 */
public final class HammerCrack {

	/** Debris block painted along the crack. */
	private static final Block SLAB_BLOCK = Blocks.CRACKED_STONE_BRICKS;

	private HammerCrack() {}

	/** One crack travelling across the floor. */
	public static final class Crack {
		private final Vec3 origin;
		private final Vec3 dir;
		private final double length;
		private final double speed;
		private final double halfWidth;
		private final float damage;

		private double front;
		private double lastPaintedTo;
		private final Set<UUID> hitPlayers;

		public Crack(Vec3 origin, Vec3 dir, double length, double speed, double width, float damage) {
			this(origin, dir, length, speed, width, damage, new HashSet<>());
		}

		/**
		 * @param sharedHits hit-set shared with twin cracks, so a player already hit by
		 *     one is not hit again by another.
		 */
		public Crack(Vec3 origin, Vec3 dir, double length, double speed, double width, float damage,
				Set<UUID> sharedHits) {
			Vec3 flat = new Vec3(dir.x, 0.0, dir.z);
			// Only the horizontal part is used. A vertical or zero direction falls back to +Z.
			this.dir = flat.lengthSqr() < 1.0e-6 ? new Vec3(0.0, 0.0, 1.0) : flat.normalize();
			this.origin = new Vec3(origin.x, origin.y, origin.z);
			this.length = length;
			this.speed = speed;
			this.halfWidth = width * 0.5;
			this.damage = damage;
			this.hitPlayers = sharedHits;
		}

		private boolean done() {
			return front >= length;
		}

		/** Whether this crack uses the given hit-set. */
		boolean sharesHits(Set<UUID> set) {
			return hitPlayers == set;
		}
	}

	/**
	 * Advance every live crack by one tick: paint the newly covered span, damage players
	 * on the swept line, and notify the boss when a crack finishes.
	 */
	public static void tick(ServerLevel level, VarkosEntity self, List<Crack> cracks) {
		Iterator<Crack> it = cracks.iterator();
		while (it.hasNext()) {
			Crack c = it.next();
			double prevFront = c.front;
			// The front is clamped so that the final step lands exactly on length and done()
			// becomes true.
			c.front = Math.min(c.length, c.front + c.speed);

			paint(level, c, prevFront);
			damageSwept(level, self, c);

			if (c.done()) {
				it.remove();
				// The crack is removed before notifying. The hit-set passed on may still be in use
				// by twin cracks.
				self.onHammerCrackFinished(c.hitPlayers);
			}
		}
	}

	/** Particles at the leading edge, debris blocks along the newly covered line. */
	private static void paint(ServerLevel level, Crack c, double prevFront) {
		Vec3 frontPos = grounded(level, at(c, c.front));
		Fx.burst(level, ParticleTypes.CRIT, frontPos.add(0.0, 0.1, 0.0), 4, c.halfWidth, 0.04);
		Fx.burst(level, VarkosMoves.VIOLET, frontPos.add(0.0, 0.15, 0.0), 3, c.halfWidth, 0.02);

		// Debris: a block every 0.8 blocks of newly covered line, turned along the crack direction.
		for (double d = c.lastPaintedTo > 0.0 ? (Math.floor(c.lastPaintedTo / 0.8) + 1.0) * 0.8 : 0.0;
				d <= c.front; d += 0.8) {
			Vec3 p = grounded(level, at(c, d));
			// atan2(x, z) yields yaw with 0 along +Z, matching the crack direction.
			float yaw = (float) Math.toDegrees(Math.atan2(c.dir.x, c.dir.z));
			Vfx.block(level, p.add(0.0, 0.2, 0.0), SLAB_BLOCK,
					0.55, 0.35, 0.55, 14, yaw);
		}
		c.lastPaintedTo = c.front;
		Fx.shake(level, frontPos, 6.0, 0.12F, 0, 6);
	}

	/** The swept strip is the damage zone: once per player, flat distance, and height-checked
	 *  against the floor under the line. */
	private static void damageSwept(ServerLevel level, VarkosEntity self, Crack c) {
		Vec3 from = c.origin;
		Vec3 to = at(c, c.front);
		// The box spans the whole line from the origin, not just the new span, so players stepping
		// onto an older part are still hit.
		AABB box = new AABB(from, to).inflate(c.halfWidth + 1.0, 4.0, c.halfWidth + 1.0);
		Vec3 seg = to.subtract(from);
		double len2 = seg.lengthSqr();

		for (Player victim : level.getEntitiesOfClass(Player.class, box, VarkosEntity::isHostileTarget)) {
			if (c.hitPlayers.contains(victim.getUUID())) continue;

			// The victim is projected to the origin's height so the distance test is horizontal
			// only.
			Vec3 p = new Vec3(victim.getX(), from.y, victim.getZ());
			// t is clamped to the segment. A zero-length segment measures from the origin.
			double t = len2 < 1.0e-6 ? 0.0 : Mth.clamp(p.subtract(from).dot(seg) / len2, 0.0, 1.0);
			Vec3 closest = from.add(seg.scale(t));
			if (closest.distanceToSqr(p) > c.halfWidth * c.halfWidth) continue;
			// Players more than 2.5 blocks above or below the floor at the line are not hit.
			if (Math.abs(victim.getY() - floorY(level, closest)) > 2.5) continue;

			// The hit is recorded only when the hurt succeeds, so a rejected hit can land on a
			// later tick.
			if (self.hurtChallenger(level, victim, c.damage)) {
				c.hitPlayers.add(victim.getUUID());
				Fx.burst(level, ParticleTypes.CRIT, victim.position().add(0.0, victim.getBbHeight() * 0.5, 0.0), 8, 0.3, 0.08);
			}
		}
	}

	/** Point at {@code dist} along the crack. */
	private static Vec3 at(Crack c, double dist) {
		return c.origin.add(c.dir.scale(dist));
	}

	/** Project {@code pos} onto the floor beneath it. */
	private static Vec3 grounded(ServerLevel level, Vec3 pos) {
		return new Vec3(pos.x, floorY(level, pos), pos.z);
	}

	/** Floor top beneath {@code pos}: scans down from two blocks above it, nine blocks at
	 *  most, for the first non-air block with a collision shape; falls back to
	 *  {@code pos.y}. */
	static double floorY(ServerLevel level, Vec3 pos) {
		BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(
				Mth.floor(pos.x), Mth.floor(pos.y) + 2, Mth.floor(pos.z));
		for (int i = 0; i < 9; i++) {
			BlockState state = level.getBlockState(m);
			if (!state.isAir() && !state.getCollisionShape(level, m).isEmpty()) {
				return m.getY() + 1.0;
			}
			m.move(0, -1, 0);
		}
		return pos.y;
	}
}
