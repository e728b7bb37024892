package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Gamma's thunderous clap. After a short wind-up beat he unleashes a booming shockwave: a wide shock of force in
 * front of him that hits harder (more reach + damage + knockback) the higher his rage.
 */
public final class ThunderclapAbility extends Ability {
    /** Cheap cost — rage powers the clap. */
    private static final float COST = 15f;

    /** Base reach; scaled by (0.6 + rage). */
    private static final double BASE_RADIUS = 10.0;
    private static final float BASE_DAMAGE = 6f;

    /** The visual ring is drawn {@code reach × VFX_REACH} so it stays within the hit area. */
    private static final double VFX_REACH = 0.75;

    /** Minimum dot between the flat look and the direction to a target for it to count as in front. */
    private static final double FRONT_DOT = 0.12;
    /** The clap knocks enemies away from him, scaled by the rage factor (set in clap()). */
    private static final double KNOCKBACK = 0.9;
    private static final double KNOCKUP = 0.4;

    /** The wind-up beat, in ticks — before the clap fires. */
    private static final int CLAP_BEAT = 8;

    public ThunderclapAbility() {
        super("gamma_thunderclap", COST, 2);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(BASE_DAMAGE).boostsRange().build();
    }

    /** Schedule the clap: after the wind-up beat, draw the shockwave and strike. */
    @Override
    public boolean activate(ServerPlayer player) {
        float rage = Rage.rage(PowerService.data(player));
        // Rage 0 gives scale 0.6, reach 6 and a ring of 4.5. Rage 1 gives scale 1.6, reach 16 and
        // a ring of 12.
        float chargeScale = 0.6f + rage;                  // the scale that ramps with rage (0.6 + rage)
        double reach = BASE_RADIUS * chargeScale;         // the actual hit out-distance (how far it reaches)
        // the VISUAL ring is drawn SLIGHTLY under the hit reach (VFX_REACH) so it stays contained, never over-sells.
        double visualReach = reach * VFX_REACH;
        ServerLevel level = player.serverLevel();
        // The hit detection + damage is computed separately from the visual: it never depends on the size the
        // ring is drawn at.
        GammaBeats.schedule(player, CLAP_BEAT, () -> {
            GammaFx.thunderclap(level, player, visualReach, rage);
            clap(player, reach, chargeScale, rage);
        });
        return true;
    }

    /**
     * Strike in front — everything out to {@code reach} on his forward side, hurt + rage-scaled knockback
     * away from him. Ignores the visual ring size entirely.
     */
    private void clap(ServerPlayer player, double reach, float chargeScale, float rage) {
        if (!player.isAlive()) return; // never clap a corpse (died during the wind-up beat)
        ServerLevel level = player.serverLevel();
        Vec3 origin = player.position();
        Vec3 look = flatLook(player);
        // The bonus passed is chargeScale − 1, which is −0.4 at rage 0 and 0.6 at rage 1.
        float damage = MasteryScaling.scaledDamage(BASE_DAMAGE, player, balanceKey(), chargeScale - 1f);
        int hit = 0;
        // The search sphere is centred at mid-body height, but the facing test measures from the
        // feet.
        for (LivingEntity target : AimUtil.livingAround(player, origin.add(0, player.getBbHeight() * .5, 0), reach)) {
            Vec3 rel = target.position().subtract(origin);
            Vec3 relH = new Vec3(rel.x, 0, rel.z);
            // FRONT_DOT 0.12 allows about 83° either side of the facing. Targets with no
            // horizontal offset skip the test and are always hit.
            if (relH.lengthSqr() > 1.0e-4 && relH.normalize().dot(look) < FRONT_DOT) continue; // not in front
            Dmg.hurt(target, level, Dmg.by(player, DamageTypes.PLAYER_ATTACK), damage);
            // A target straight above or below is pushed along the facing.
            Vec3 dir = relH.lengthSqr() < 1.0e-4 ? look : relH.normalize();
            double k = KNOCKBACK * chargeScale;
            target.push(dir.x * k, KNOCKUP, dir.z * k);
            target.hurtMarked = true;
            hit++;
        }
        if (hit >= 2) MasterySystem.award(player, MasteryReason.HIT); // a real shockwave AoE (not an empty clap)
    }

    /** A horizontal (yaw-only) look vector. */
    private static Vec3 flatLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        return flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
    }
}
