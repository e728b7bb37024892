package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * SUN ORB - hold to charge a growing sun above the head, release to throw it toward where the
 * caster is looking. Charging drains stamina and charges faster with more sun exposure; a
 * fuller charge gives a bigger, faster orb with more damage and area.
 *
 * <p>The throw is two entities: a visible {@link SunOrbEntity} that follows a
 * {@link KineticProjectile} each tick, and the projectile itself, which owns the damage and
 * triggers the shared sun detonation.
 */
public final class SunOrbAbility extends Ability {
    private static final float COST = 14f;
    private static final float CHARGE_COST = 0.6f;
    private static final int UNLOCK = 3;

    private static final int BASE_CHARGE_TICKS = 55;
    private static final double ORB_MIN_R = 0.35, ORB_MAX_R = 1.5;
    private static final double MIN_VELOCITY = 0.95, MAX_VELOCITY = 1.7;

    private static final float MIN_DMG = 6f, MAX_DMG = 18f;
    private static final float MIN_AOE = 3f, MAX_AOE = 11f;

    private static final class Charge {
        private float progress;
        private SunOrbEntity sun;
    }

    private final Map<UUID, Charge> charges = playerState();
    /** Live projectile per caster, so clearing the player can remove the shot. */
    private final Map<UUID, Integer> liveOrb = playerState();
    /** Visible ball per caster, removed together with the projectile. */
    private final Map<UUID, Integer> liveSun = playerState();

    public SunOrbAbility() {
        super("sun_orb", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (charges.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        charges.put(player.getUUID(), new Charge());
        // Charging pose held until release.
        PowerService.playAnimation(player, "sun_orb_charge");
        return true;
    }

    @Override
    public String activationAnimation(ServerPlayer player) { return null; }

    @Override
    public void serverTick(ServerPlayer player) {
        Charge charge = charges.get(player.getUUID());
        if (charge == null) return;
        PowerData data = PowerService.data(player);
        long gameTime = player.serverLevel().getGameTime();
        // Regen is suppressed every charging tick, even with infinite stamina.
        StaminaSystem.suppressRegen(data, gameTime);
        if (!data.infiniteStamina()) {
            if (data.stamina() < CHARGE_COST) {
                charges.remove(player.getUUID());
                // Running out of stamina throws the orb at its current charge instead of
                // cancelling it. The entry is removed first, so a later release does not fire
                // again.
                fire(player, charge);
                return;
            }
            StaminaSystem.drainSustained(data, gameTime, CHARGE_COST);
        }
        float exposure = Solar.exposure(player, data);
        // Example: exposure 0 gives 0.45/55 per tick, about 123 ticks to full; exposure 1 gives
        // 1.35/55, about 41 ticks.
        float rate = (1f / BASE_CHARGE_TICKS) * (0.45f + 0.9f * exposure);
        charge.progress = Math.min(1f, charge.progress + rate);
        double r = Mth.lerp(charge.progress, ORB_MIN_R, ORB_MAX_R);
        Vec3 c = orbCenter(player, r);
        ServerLevel level = player.serverLevel();
        // The charging ball is recreated if it has died, for example after its 205-tick lifetime.
        if (charge.sun == null || !charge.sun.isAlive()) {
            charge.sun = new SunOrbEntity(AwakenedEntities.SUN_ORB.get(), level);
            charge.sun.configure((float) r, 205);
            charge.sun.setPos(c.x, c.y, c.z);
            level.addFreshEntity(charge.sun);
        }
        charge.sun.setPos(c.x, c.y, c.z);
        charge.sun.setRadius((float) r);
        if (player.tickCount % 3 == 0) {
            Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), c, 2, r * 0.7, 0.04);
        }
        // Syncs every 4 ticks, not every tick.
        if (player.tickCount % 4 == 0) {
            PowerService.sync(player);
        }
        // A full charge fires on its own; a later release then finds no charge and does nothing.
        if (charge.progress >= 1f) {
            charges.remove(player.getUUID());
            fire(player, charge);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        Charge charge = charges.remove(player.getUUID());
        if (charge != null) fire(player, charge);
    }

    private void fire(ServerPlayer player, Charge charge) {
        ServerLevel level = player.serverLevel();
        PowerData data = PowerService.data(player);
        float f = charge.progress;
        // The charging ball is discarded; the flight uses a fresh one.
        if (charge.sun != null) {
            charge.sun.discard();
            charge.sun = null;
        }

        float m = Solar.scale(data, 0.6f, 1.6f);
        boolean axe = Solar.hasAxe(player);
        if (axe) m *= 1.5f;
        float ballRadius = (float) Mth.lerp(f, ORB_MIN_R, ORB_MAX_R);
        // Example: full charge, m = 1, no axe gives 1.5 × 3.0 × 1.2 = 5.4.
        double blast = ballRadius * (axe ? 3.6 : 3.0) * (0.7 + 0.5 * m);
        // Example: half charge gives a base damage of 12 before mastery scaling.
        float dmg = MasteryScaling.scaledDamage(Mth.lerp(f, MIN_DMG, MAX_DMG), player, balanceKey(), m - 1f);
        float aoe = Mth.lerp(f, MIN_AOE, MAX_AOE) * m;
        float velocity = (float) Mth.lerp(f, MIN_VELOCITY, MAX_VELOCITY);

        Vec3 origin = orbCenter(player, ballRadius);
        SunOrbEntity sun = new SunOrbEntity(AwakenedEntities.SUN_ORB.get(), level);
        sun.setPos(origin.x, origin.y, origin.z);
        sun.configure(ballRadius, 200);

        KineticProjectile orb = new KineticProjectile(AwakenedEntities.KINETIC_CHARGE.get(), player, level, ItemStack.EMPTY);
        orb.setPos(origin.x, origin.y, origin.z);
        orb.configure(dmg, aoe, (float) blast, 1f);
        // At least 1. Example: m = 1 gives 4.
        orb.setIgnite(Math.max(1, Math.round(4f * m)));
        orb.setFlameAura(ballRadius);
        orb.setAuraParticle(AwakenedParticles.SUN_MOTE.get());
        orb.setContactRadius(ballRadius);
        orb.setCustomDetonation(true); // the sun detonation below replaces the default one
        // The visible ball follows the projectile each tick and is removed when it detonates.
        orb.setOnTick(pos -> sun.setPos(pos.x, pos.y, pos.z));
        // Clears this shot's entries from the tracking maps, so clearing the player later does not look up spent ids.
        orb.setOnDetonate(pos -> {
            sun.discard();
            liveSun.remove(player.getUUID(), sun.getId());
            liveOrb.remove(player.getUUID(), orb.getId());
            SunFx.detonation(level, pos, blast);
        });
        level.addFreshEntity(sun);
        // Aims from the orb's origin above the head toward the point 64 blocks along the look ray,
        // so the shot converges on what the eye targets.
        Vec3 target = player.pick(64, 1f, false).getLocation();
        Vec3 dir = target.subtract(origin);
        orb.shoot(dir.x, dir.y, dir.z, velocity, 0.3f);
        level.addFreshEntity(orb);
        // One entry per caster: a new throw overwrites the previous ids, so only the latest shot
        // is discarded on clear.
        liveOrb.put(player.getUUID(), orb.getId());
        liveSun.put(player.getUUID(), sun.getId());

        Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), origin, 20, ballRadius * 0.6, 0.12);
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1f, 1f);
        PowerService.stopAnimation(player);
        PowerService.playAnimation(player, "sun_orb_throw");
    }

    /** Above the head, raised by the radius so the growing ball keeps clear of the caster. */
    private static Vec3 orbCenter(ServerPlayer player, double radius) {
        // Example: radius 1.5 puts the centre 2.1 above the eyes.
        return player.getEyePosition().add(0, 0.6 + radius, 0);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        Charge charge = charges.remove(player.getUUID());
        if (charge != null) {
            if (charge.sun != null) charge.sun.discard();
            PowerService.stopAnimation(player);
        }
        discardTracked(player, liveOrb);
        discardTracked(player, liveSun);
        super.clearPlayer(player);
    }

    private static void discardTracked(ServerPlayer player, Map<UUID, Integer> map) {
        Integer id = map.remove(player.getUUID());
        // The entity may already be gone; then nothing is discarded.
        if (id != null && player.serverLevel().getEntity(id) instanceof Entity e) {
            e.discard();
        }
    }
}
