/*
 * Summons a column of sunfire at the aimed ground point that lasts for DURATION ticks, burning
 * living things inside it. activate refuses while the player still has a zone, then builds a Zone
 * from the player's solar scale and axe, stores it, and plays a one-off eruption. serverTick then
 * ages each of the player's zones every tick: it redraws the pillar and scorches on PULSE
 * boundaries. When a zone expires it is dropped, and the player's map entry goes with it, which
 * lets activate fire again.
 */
package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class SunPillarAbility extends Ability {

    private static final float COST = 28F;
    private static final int UNLOCK = 5;
    private static final int DURATION = 200;
    /**
     * Damage interval: with ticks running 199 down to 0, the values 0, 6, …, 198 give 34 scorches
     * per zone.
     */
    private static final int PULSE = 6;
    private static final int PILLAR_REFRESH = 4;
    /**
     * Each refresh pillar outlives the 4-tick refresh gap, so several copies always overlap and
     * the column looks continuous.
     */
    private static final int PILLAR_LIFE = 26;
    private static final double RANGE = 30;
    private static final float DENSITY = 1.7F;

    /**
     * Holds one cast's values, fixed at activation; only the countdown in ticks changes
     * afterwards.
     */
    private static final class Zone {
        final Vec3 base;
        final double radius;
        final double height;
        final float dmg;
        final int burnTicks;
        int ticks;

        Zone(Vec3 base, double radius, double height, float dmg, int burnTicks) {
            this.base = base;
            this.radius = radius;
            this.height = height;
            this.dmg = dmg;
            this.burnTicks = burnTicks;
            this.ticks = DURATION;
        }
    }

    /**
     * Zones of each caster, keyed by UUID; activate only adds to an empty or absent list, so each
     * list holds at most one zone.
     */
    private final Map<UUID, List<Zone>> zones = playerState();

    public SunPillarAbility() {
        super("sun_pillar", COST, UNLOCK);
    }

    @Override
    public com.mimevel.awakened.core.progression.AbilityScaling scalingInfo() {
        // reads solar exposure (Solar.scale(data, 0.5F, 1.5F)) - amplifies damage with solar level
        return com.mimevel.awakened.core.progression.AbilityScaling.of().boostsDamage().build();
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // The map entry is removed once its list empties, so the null check and the empty check
        // both mean "no pillar running".
        List<Zone> active = zones.get(player.getUUID());
        if (active != null && !active.isEmpty()) {
            return fail(player, "awakened.feedback.sun_pillar_active");
        }
        ServerLevel level = player.serverLevel();
        Vec3 aim = AimUtil.aimedPosition(player, RANGE);
        Vec3 base = snapToGround(level, aim);

        PowerData data = PowerService.data(player);
        // Example without the axe at m = 1: radius 4.2 × 1.05 = 4.41, height 26 × 1.2 = 31.2, burn
        // round(3) × 20 = 60 ticks. With the axe at m = 1.5: radius 5.5 × 1.35 = 7.425, height 36
        // × 1.45 = 52.2, burn 120 ticks.
        float m = Solar.scale(data, 0.5F, 1.5F);
        boolean axe = Solar.hasAxe(player);
        double radius = (axe ? 5.5 : 4.2) * (0.45 + 0.6 * m);
        double height = (axe ? 36 : 26) * (0.7 + 0.5 * m);
        // m − 1 is passed as the mastery bonus, so m = 1 adds nothing and m below 1 gives a
        // negative bonus.
        float dmg = MasteryScaling.scaledDamage(axe ? 3.5F : 2.2F, player, balanceKey(), m - 1.0F);
        int burnTicks = Math.round((axe ? 4 : 3) * m) * 20;

        zones.computeIfAbsent(player.getUUID(), k -> new ArrayList<>())
                .add(new Zone(base, radius, height, dmg, burnTicks));
        erupt(level, player, base, radius, height, axe);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        List<Zone> list = zones.get(player.getUUID());
        if (list == null) return;
        ServerLevel level = player.serverLevel();
        Iterator<Zone> it = list.iterator();
        while (it.hasNext()) {
            Zone z = it.next();
            // Post-decrement: a fresh zone renders with ticks 199 through 0, which is 200 ticks.
            // It is removed on the next tick, when the check reads 0.
            if (z.ticks-- <= 0) {
                it.remove();
                continue;
            }
            renderPillar(level, z);
            if (z.ticks % PULSE == 0) scorch(player, level, z);
        }
        // Dropping the empty list is what clears the "already active" state that activate checks.
        if (list.isEmpty()) zones.remove(player.getUUID());
    }

    private void scorch(ServerPlayer player, ServerLevel level, Zone z) {
        // The search centre sits 1.5 blocks above the base, and the caster is skipped so the
        // pillar never hurts its owner.
        for (LivingEntity e : AimUtil.livingAround(player, z.base.add(0, 1.5, 0), z.radius)) {
            if (e == player) continue;
            Dmg.hurt(e, level, Dmg.by(player, DamageTypes.MAGIC), z.dmg);
            // Fire time is set, not added, so repeated pulses keep it topped up to burnTicks
            // rather than stacking it.
            if (z.burnTicks > 0) e.setRemainingFireTicks(z.burnTicks);
        }
    }

    private void renderPillar(ServerLevel level, Zone z) {
        RandomSource rnd = level.getRandom();
        // elapsed starts at 1 on the first tick and reaches 200 on the last, driving the refresh
        // every 4 ticks, the ring every 16 ticks and the sound every 20 ticks.
        int elapsed = DURATION - z.ticks;
        if (elapsed % PILLAR_REFRESH == 0) {
            pillar(level, z.base, z.radius * 0.90, z.height, 0xFFC22E, PILLAR_LIFE);
            pillar(level, z.base, z.radius * 0.70, z.height * 1.04, 0xFF2410, PILLAR_LIFE);
            pillar(level, z.base, z.radius * 0.45, z.height * 1.05, 0xFF2410, PILLAR_LIFE);
            pillar(level, z.base, z.radius * 0.16, z.height * 1.08, 0xFFE680, PILLAR_LIFE);
        }
        if (elapsed % 16 == 0) {
            Vfx.ring(level, z.base.add(0, 0.1, 0), z.radius * 1.3, 0xFFC22E, 18);
        }
        // Example: radius 4.41 gives 6 + 17 = 23 motes per tick.
        int motes = 6 + (int) (z.radius * 4);
        for (int i = 0; i < motes; i++) {
            double ang = rnd.nextDouble() * Math.PI * 2;
            // The square root spreads motes evenly by area across the disc of radius 0.85 ×
            // radius, instead of crowding them near the centre.
            double rr = z.radius * 0.85 * Math.sqrt(rnd.nextDouble());
            double px = z.base.x + Math.cos(ang) * rr;
            double pz = z.base.z + Math.sin(ang) * rr;
            double py = z.base.y + rnd.nextDouble() * z.height * 0.6;
            double up = 0.25 + rnd.nextDouble() * 0.5;
            // With a count of 0, vanilla treats the offsets as a direction scaled by speed 1.0, so
            // each mote rises at the rolled speed up.
            level.sendParticles(AwakenedParticles.SUN_MOTE.get(), px, py, pz, 0, 0.0, up, 0.0, 1.0);
        }
        if (elapsed % 20 == 0) {
            Fx.sound(level, z.base, SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.8F, 0.7F);
        }
    }

    private void erupt(ServerLevel level, ServerPlayer player, Vec3 base, double radius, double height, boolean axe) {
        pillar(level, base, radius, height, 0xFFC22E, PILLAR_LIFE + 4);
        pillar(level, base, radius * 0.7, height * 1.06, 0xFF2410, PILLAR_LIFE + 6);
        pillar(level, base, radius * 0.45, height * 1.08, 0xFF2410, PILLAR_LIFE + 6);
        pillar(level, base, radius * 0.18, height * 1.10, 0xFFE680, PILLAR_LIFE + 6);
        Vfx.sphere(level, base.add(0, 0.6, 0), radius * 1.2, 0xFF2410, 14, 1.4F);
        Vfx.ring(level, base.add(0, 0.1, 0), radius * 2.0, 0xFFC22E, 18);
        Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), base.add(0, 0.5, 0), 50, radius * 0.8, 0.35);
        if (axe) {
            Fx.burst(level, AwakenedParticles.SUN_MOTE.get(), AimUtil.handPosition(player), 12, 0.3, 0.06);
        }
        Fx.sound(level, base, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.3F, 0.6F);
        Fx.sound(level, base, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.9F, 0.7F);
        Fx.sound(level, player.position(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 0.5F);
    }

    private static void pillar(ServerLevel level, Vec3 base, double radius, double height, int color, int lifetime) {
        Vfx.effect(VfxEntity.Kind.PILLAR, base).scale(radius).secondary(new Vec3(0, height, 0))
                .color(color).lifetime(lifetime).intensity(DENSITY).spawn(level);
    }

    /**
     * Keeps x and z exactly and returns an integer y standing on a surface, searching only a
     * limited distance.
     */
    private static Vec3 snapToGround(ServerLevel level, Vec3 p) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.floor(p.x), Mth.floor(p.y), Mth.floor(p.z));
        int guard = 0;
        while (guard++ < 6 && !level.getBlockState(pos).isAir()) pos.move(0, 1, 0);
        guard = 0;
        while (guard++ < 16 && level.getBlockState(pos.below()).isAir()) pos.move(0, -1, 0);
        return new Vec3(p.x, pos.getY(), p.z);
    }

    @Override
    public String activationAnimation(ServerPlayer player) {
        return "sun_pillar";
    }
}
