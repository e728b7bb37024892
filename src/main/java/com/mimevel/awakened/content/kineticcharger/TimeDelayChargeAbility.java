/*
 * Lays kinetic charges and later detonates them together in one shockwave. Shift-use adds a charge
 * to the player's list, either stuck to an aimed living entity or fixed at an aimed point, and
 * trims the oldest beyond a cap set by ability power. Plain use removes the whole list, plays
 * effects at each charge's current position and hands all positions to KineticBlast.shockwave at
 * once. serverTick only draws markers around each laid charge.
 */
package com.mimevel.awakened.content.kineticcharger;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.skill.Stat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * <b>Time Delay Charge</b> — <i>shift-use</i> lays a charge: stuck to the living
 * entity you aim at, otherwise at the point you look at. <i>Use</i> detonates
 * <b>all</b> laid charges at once. A charge stuck to a target follows it while it
 * lives. Max charges scale with ability power.
 */
public final class TimeDelayChargeAbility extends Ability {

    private static final int UNLOCK = 9;
    private static final float COST = 16.0F;
    private static final int BASE_CHARGES = 1, MAX_CHARGES_CAP = 10;
    /**
     * Entities are stuck to only within 24 blocks; past that, or with no entity aimed at, the
     * charge is placed at the aimed position within 32.
     */
    private static final double SET_RANGE = 32.0, STICK_RANGE = 24.0;
    private static final double RADIUS = 3.6;
    private static final float DAMAGE = 7.0F;
    private static final double KNOCK_OUT = 0.95, KNOCK_UP = 0.7;
    private static final Vec3 RING_U = new Vec3(1, 0, 0), RING_V = new Vec3(0, 0, 1);

    private static final class Charge {
        private final Vec3 pos;
        private final @Nullable LivingEntity host;
        private double phase;
        private Charge(Vec3 pos, @Nullable LivingEntity host) { this.pos = pos; this.host = host; }
        /**
         * Follows a living host at mid-height; once the host is no longer alive the charge falls
         * back to where the host was when the charge was laid, not where it died.
         */
        private Vec3 currentPos() {
            return (host != null && host.isAlive())
                    ? host.position().add(0, host.getBbHeight() * 0.5, 0) : pos;
        }
    }

    private final Map<java.util.UUID, List<Charge>> charges = playerState();

    public TimeDelayChargeAbility() {
        super("time_delay_charge", COST, UNLOCK);
    }

    @Override protected boolean cancelsOnDimensionChange() { return true; }

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().charges(BASE_CHARGES, MAX_CHARGES_CAP).build();
    }

    @Override public boolean activate(ServerPlayer player) {
        return player.isShiftKeyDown() ? set(player) : detonateAll(player);
    }

    /** Max laid charges scale with ability power (mastery). */
    private static int maxCharges(ServerPlayer player) {
        // The bonus counts whole stat points of ability power, rounded, so power worth 3.4 points
        // gives 3 extra charges, 4 in total, never above 10 and never below 1.
        int bonus = Math.round(MasteryScaling.abilityPower(player) / Stat.ABILITY_POWER.perPoint());
        return Math.min(MAX_CHARGES_CAP, BASE_CHARGES + Math.max(0, bonus));
    }

    private boolean set(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        @Nullable LivingEntity locked = AimUtil.aimedLivingEntity(player, STICK_RANGE);
        // The position is taken at the host's mid-height at lay time and serves as the fallback if
        // the host dies.
        Charge charge = locked != null
                ? new Charge(locked.position().add(0, locked.getBbHeight() * 0.5, 0), locked)
                : new Charge(AimUtil.aimedPosition(player, SET_RANGE), null);

        List<Charge> list = charges.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        // The new charge is appended, then the oldest are dropped from the front until the list
        // fits the current cap, which may have fallen since earlier charges were laid.
        list.add(charge);
        while (list.size() > maxCharges(player)) list.remove(0); // cap to current mastery

        // Laying effects play at the lay-time position.
        Fx.burst(level, KineticChargerPower.KINETIC_DUST, charge.pos, 18, 0.3, 0.05);
        Fx.sound(level, charge.pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 0.7F);
        Fx.sound(level, player.position(), SoundEvents.EVOKER_PREPARE_ATTACK, SoundSource.PLAYERS, 0.6F, 1.2F);
        PowerService.playAnimation(player, "kinetic_set");
        return true;
    }

    private boolean detonateAll(ServerPlayer player) {
        // Removing the list up front spends the charges before the blast, so a second use with
        // none laid takes the no_charges fail path.
        List<Charge> list = charges.remove(player.getUUID());
        if (list == null || list.isEmpty()) return fail(player, "awakened.kinetic_charger.no_charges");

        PowerService.playAnimation(player, "kinetic_detonate");
        ServerLevel level = player.serverLevel();
        List<Vec3> centers = new ArrayList<>(list.size());
        for (Charge charge : list) {
            Vec3 c = charge.currentPos();
            centers.add(c);
            Fx.burst(level, ParticleTypes.EXPLOSION, c, 1, 0, 0);
            Fx.burst(level, KineticChargerPower.KINETIC_DUST, c, 36, RADIUS * 0.4, 0.25);
            Fx.ring(level, ParticleTypes.ELECTRIC_SPARK, c, RING_U, RING_V, RADIUS, 36, 0.0);
            Fx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        // A single shockwave receives every center, with damage empowered once through
        // KineticBank; mastery is awarded only when shockwave returns true.
        if (KineticBlast.shockwave(player, level, centers, RADIUS,
                KineticBank.empoweredDamage(player, DAMAGE, balanceKey()), KNOCK_OUT, KNOCK_UP)) MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override public void serverTick(ServerPlayer player) {
        List<Charge> list = charges.get(player.getUUID());
        if (list == null || list.isEmpty()) return;
        ServerLevel level = player.serverLevel();
        for (Charge charge : list) {
            // Each charge keeps its own phase, so its marker ring turns independently.
            charge.phase += 0.35;
            Vec3 c = charge.currentPos();
            Fx.sphereShell(level, ParticleTypes.WITCH, c, 0.3, 8);
            Fx.ring(level, KineticChargerPower.KINETIC_DUST, c, RING_U, RING_V, 0.55, 10, charge.phase);
        }
    }
}
