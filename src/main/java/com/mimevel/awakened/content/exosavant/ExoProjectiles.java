package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Shared shell spawner for the Exosavant's weapons, so the spawn-and-configure code lives in one place.
 */
public final class ExoProjectiles {

	private ExoProjectiles() {
	}

	/** Spawn a matter shell: configure impact/AoE, gravity, contact radius, launch it, return it. */
	public static KineticProjectile spawnShell(ServerPlayer owner, ServerLevel level, Item visual,
			Vec3 origin, Vec3 dir, double speed, float inaccuracy,
			float impactDamage, float aoeDamage, float aoeRadius, float knockback,
			double gravity, double contactRadius, LivingEntity homingTarget, double homingStrength) {
		return spawnShell(owner, level, visual, origin, dir, speed, inaccuracy, impactDamage, aoeDamage,
			aoeRadius, knockback, gravity, contactRadius, homingTarget, homingStrength,
			pos -> ExoFx.blast(level, pos, aoeRadius));
	}

	/** As above, but the detonation plays {@code impactFx} instead of the default AoE blast. */
	public static KineticProjectile spawnShell(ServerPlayer owner, ServerLevel level, Item visual,
			Vec3 origin, Vec3 dir, double speed, float inaccuracy,
			float impactDamage, float aoeDamage, float aoeRadius, float knockback,
			double gravity, double contactRadius, LivingEntity homingTarget, double homingStrength,
			Consumer<Vec3> impactFx) {
		return spawnShell(AwakenedEntities.KINETIC_CHARGE.get(), owner, level, visual, origin, dir, speed,
			inaccuracy, impactDamage, aoeDamage, aoeRadius, knockback, gravity, contactRadius, homingTarget,
			homingStrength, impactFx);
	}

	/** As above with an explicit entity {@code type}. */
	public static KineticProjectile spawnShell(EntityType<? extends KineticProjectile> type, ServerPlayer owner,
			ServerLevel level, Item visual, Vec3 origin, Vec3 dir, double speed, float inaccuracy,
			float impactDamage, float aoeDamage, float aoeRadius, float knockback,
			double gravity, double contactRadius, LivingEntity homingTarget, double homingStrength,
			Consumer<Vec3> impactFx) {
		// The visual item is wrapped in a new stack on every spawn.
		KineticProjectile shell = new KineticProjectile(type, owner, level, new ItemStack(visual));
		shell.setPos(origin.x, origin.y, origin.z);
		shell.configure(impactDamage, aoeDamage, aoeRadius, knockback);
		shell.setGravity(gravity);
		shell.setContactRadius(contactRadius);
		// Detonation effects are supplied below instead of the projectile's own.
		shell.setCustomDetonation(true);
		shell.setOnTick(pos -> ExoFx.exhaustTrail(level, pos));
		shell.setOnDetonate(pos -> {
			// The impact effect plays before the tagged bonus is applied.
			impactFx.accept(pos);
			// Tagged-target bonus on a direct hit.
			Entity direct = shell.directHit();
			// Only a direct hit on a living entity earns the bonus. Targets caught only by the AoE
			// get none, and the bonus is based on impactDamage.
			if (direct instanceof LivingEntity hit) {
				ExoTags.applyTaggedBonus(owner, hit, level, impactDamage);
			}
		});
		// A null target leaves the shell unguided. The launch speed is passed along with the
		// target.
		if (homingTarget != null) {
			shell.setHoming(homingTarget, homingStrength, speed);
		}
		shell.shoot(dir.x, dir.y, dir.z, (float) speed, inaccuracy);
		// Added to the world last, so the shell is fully configured and launched before it can
		// tick or detonate.
		level.addFreshEntity(shell);
		return shell;
	}
}
