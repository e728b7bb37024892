/*
 * Charge-and-release shadow bolt. activate only registers a Charge; each server tick then drains
 * stamina, advances progress at a rate set by darkness, holds the player still and keeps a growing
 * ShadowShapeEntity sphere above their head. fire runs when the key is released, when stamina runs
 * out or when the charge is full. Every path removes the Charge from the map before calling fire,
 * so one charge fires at most once. fire picks a tier by progress: a piercing bolt, a blast, or a
 * blast that also opens a lingering zone.
 */
package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/** Hold the key to charge the orb, release to fire it. */
public final class ShadowOrbAbility extends Ability {

    /**
     * Passed to the Ability base; serverTick draws its own separate CHARGE_COST per tick while
     * charging.
     */
    private static final float COST = 14f;
    /** Sustained stamina drained while charging. */
    private static final float CHARGE_COST = 0.6f;
    private static final int UNLOCK = 7;
    /** Base ticks to fully charge the orb. */
    private static final int BASE_CHARGE_TICKS = 60;
    /** Visual radius range for the orb. */
    private static final double ORB_MIN_R = 0.3, ORB_MAX_R = 2.5;
    /**
     * Progress below this fires a piercing bolt with no blast.
     */
    private static final float SMALL = 0.34f;
    /**
     * Progress at or above this also opens a zone when the bolt detonates.
     */
    private static final float MEDIUM = 0.70f;
    /** Damage range based on charge progress. */
    private static final float MIN_DMG = 5f, MAX_DMG = 16f;
    /**
     * Blast damage range used from SMALL upward, lerped by progress like MIN_DMG to MAX_DMG.
     */
    private static final float MIN_AOE_DMG = 3f, MAX_AOE_DMG = 10f;
    /** Bolt speed range. */
    private static final double MIN_VELOCITY = 1.6, MAX_VELOCITY = 2.6;

    /**
     * An entry exists only while the player is charging, so its presence is the charging flag.
     */
    private final Map<UUID, Charge> charges = playerState();

    public ShadowOrbAbility() {
        super("shadow_orb", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        // Declares that this ability's scaling boosts damage.
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // A second activation while charging is rejected and does not restart the charge.
        if (charges.containsKey(player.getUUID())) {
            return fail(player, "awakened.fail.busy");
        }
        charges.put(player.getUUID(), new Charge());
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Charge charge = charges.get(player.getUUID());
        if (charge == null) return;
        PowerData data = PowerService.data(player);
        long gameTime = player.serverLevel().getGameTime();
        // charging blocks regen and drains stamina continuously; an empty
        // pool fires whatever is formed
        StaminaSystem.suppressRegen(data, gameTime);
        // Infinite stamina skips both the check and the drain, but regen is still suppressed
        // above.
        if (!data.infiniteStamina()) {
            if (data.stamina() < CHARGE_COST) {
                // The entry is removed before fire so a later onRelease finds nothing and cannot
                // fire again.
                charges.remove(player.getUUID());
                fire(player, charge);
                return;
            }
            StaminaSystem.drainSustained(data, gameTime, CHARGE_COST);
        }
        // charge speed scales with darkness
        float rate = 1f / BASE_CHARGE_TICKS * (0.6f + 0.8f * ShadowDark.darkness(player));
        // Progress per tick is (0.6 + 0.8 × darkness) / 60: darkness 0 gives 0.01 (100 ticks to
        // full) and darkness 1 gives about 0.0233 (about 43 ticks). It is clamped at 1.
        charge.progress = Math.min(1f, charge.progress + rate);

        // while charging the player is held nearly still
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 6, 250, false, false));
        // Horizontal velocity is zeroed every tick. Setting hurtMarked makes vanilla send the
        // changed motion to the client, so the player really stops.
        player.setDeltaMovement(0, player.getDeltaMovement().y, 0);
        player.hurtMarked = true;

        // Progress 0.5 gives a radius of 0.3 + 0.5 × 2.2 = 1.4.
        double orbRadius = Mth.lerp(charge.progress, ORB_MIN_R, ORB_MAX_R);
        Vec3 center = orbCenter(player, orbRadius);
        ServerLevel level = player.serverLevel();

        // spawn the visible sphere for the charge
        if (charge.orb == null || !charge.orb.isAlive()) {
            // A new sphere is spawned on the first tick or if the previous one died, so a charge
            // always has one visible.
            charge.orb = new ShadowShapeEntity(AwakenedEntities.SHADOW_SHAPE.get(), level);
            charge.orb.configure(ShadowShapeEntity.Shape.SPHERE,
                    (float) orbRadius, ShadowFx.SHADOW_BLACK, 205, 0);
            charge.orb.setPos(center.x, center.y, center.z);
            level.addFreshEntity(charge.orb);
        }
        // The sphere is moved and resized every tick because its centre rises as the radius grows.
        charge.orb.setPos(center.x, center.y, center.z);
        charge.orb.setRadius((float) orbRadius);

        // sparse ink on the growing orb
        if (player.tickCount % 3 == 0) {
            level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y, center.z,
                    1, orbRadius * 0.4, orbRadius * 0.4, orbRadius * 0.4, 0);
        }

        // a full charge fires on its own
        if (player.tickCount % 4 == 0) PowerService.sync(player);
        // Checked after the tick's visuals so the full-size orb is shown before it launches.
        if (charge.progress >= 1f) {
            charges.remove(player.getUUID());
            fire(player, charge);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) {
        // Returns null if a full charge or an empty pool already fired this charge, so release
        // does nothing then.
        Charge charge = charges.remove(player.getUUID());
        if (charge != null) fire(player, charge);
    }

    /** Launches the bolt, sized and tiered by charge progress. */
    private void fire(ServerPlayer player, Charge charge) {
        ServerLevel level = player.serverLevel();
        float progress = charge.progress;
        // The charging sphere is discarded and replaced by the flying ShadowBolt.
        if (charge.orb != null) {
            charge.orb.discard();
            charge.orb = null;
        }

        double orbRadius = Mth.lerp(progress, ORB_MIN_R, ORB_MAX_R);
        Vec3 origin = orbCenter(player, orbRadius);
        // Aims at what the player's view hits within 64 blocks, ignoring fluids, measured from the
        // orb centre rather than the eyes.
        Vec3 target = player.pick(64, 1f, false).getLocation();
        Vec3 dir = target.subtract(origin);
        float darkMul = ShadowDark.scale(player, 0.75f, 1.3f); // darkness -> up to 1.3x, light -> 0.75x

        // mastery bonuses scale each tier's damage
        float dmg = MasteryScaling.scaledDamage(Mth.lerp(progress, MIN_DMG, MAX_DMG) * darkMul,
                player, balanceKey());
        ShadowBolt orb = new ShadowBolt(AwakenedEntities.SHADOW_BOLT.get(), player, level);
        orb.setPos(origin.x, origin.y, origin.z);

        // small charge: no blast, pierces instead
        if (progress < SMALL) {
            // The piercing tier has no blast damage or radius, and its hit size is at least 0.4
            // even for a tiny orb.
            orb.configure(dmg, 0, 0, Math.max(0.4, orbRadius));
            orb.setPierce(4);
        } else {
            float aoeDmg = MasteryScaling.scaledDamage(Mth.lerp(progress, MIN_AOE_DMG, MAX_AOE_DMG) * darkMul,
                    player, balanceKey());
            // Progress 0.5 gives an orb radius of 1.4 and a blast radius of 2.24.
            double blastRadius = orbRadius * 1.6;
            orb.configure(dmg, aoeDmg, (float) blastRadius, orbRadius);
            orb.setPierce(0);

            // a medium or larger charge also leaves a lingering field on impact
            if (progress >= MEDIUM) {
                // Progress 0.7 gives an orb radius of 1.84, a zone radius of about 2.58 and (int)
                // lerp(0.7, 60, 120) = 102 zone ticks.
                double zoneRadius = orbRadius * 1.4;
                int zoneTicks = (int) Mth.lerp(progress, 60f, 120f);
                float zoneDps = 2f * darkMul;
                orb.setOnDetonate(pos -> ShadowZones.open(player, level, pos, zoneRadius, zoneTicks, zoneDps, false, false, false, balanceKey()));
            }
        }
        // The bolt's lifetime is capped at 80, even if it has hit nothing.
        orb.setMaxLife(80); // 4s fuse
        // Speed rises from 1.6 to 2.6 with progress; 0.4 is the spread passed to shoot.
        orb.shoot(dir.x, dir.y, dir.z, (float) Mth.lerp(progress, MIN_VELOCITY, MAX_VELOCITY), 0.4f);
        level.addFreshEntity(orb);

        // visual feedback for the throw
        ShadowFx.orbBurst(level, origin, Math.max(0.6, orbRadius * 0.5));
        // The arm swing and throw animation play even for a barely charged orb.
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "shadow_orb_throw");
    }

    private static Vec3 orbCenter(ServerPlayer player, double radius) {
        // The sphere's lowest point stays 0.6 above the eyes however large it grows.
        return player.getEyePosition().add(0, 0.6 + radius, 0);
    }

    /** Cancel an in-progress charge if the player changes dimension. */
    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        Charge charge = charges.remove(player.getUUID());
        // Discards a sphere still in the world when the player's state is cleared mid-charge.
        if (charge != null && charge.orb != null) {
            charge.orb.discard();
        }
        super.clearPlayer(player);
    }

    /**
     * Mutable per-player charge: progress starts at 0 and orb stays null until the first
     * serverTick spawns it.
     */
    private static final class Charge {
        private float progress;
        private ShadowShapeEntity orb;
    }
}
