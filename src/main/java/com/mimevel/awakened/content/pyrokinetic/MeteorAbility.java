package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Meteor (Lv10) — calls a burning star from the sky at the aimed point after
 * a short delay; the fall is telegraphed by a descending head. It lands for fire
 * damage in a wide radius and leaves a burning crater.
 */
public final class MeteorAbility extends PyroAbility {
    private static final int UNLOCK = 10;
    private static final float COST = 55f;
    private static final double AIM_RANGE = 40;
    private static final int FALL_TICKS = 30; // ~1.5s telegraph before impact

    private static final double SPAWN_HEIGHT = 30; // height above the impact point where the fall starts
    private static final double HEAD_HIT_RADIUS = 2.0; // contact radius vs mobs
    private static final double GROUND_SNAP_DEPTH = 320; // max drop to find ground/cave floor

    private static final float DIRECT_DAMAGE = 14f;
    private static final double IMPACT_RADIUS = 5;
    private static final int IMPACT_SCORCH = 4;
    private static final double KNOCKBACK = 1.2;

    private static final double CRATER_RADIUS = 4;
    private static final int CRATER_TICKS = 120; // ~6s burning ground
    private static final float CRATER_DAMAGE_PER_PULSE = 3f;
    private static final int CRATER_SCORCH_PER_PULSE = 1;

    /**
     * Holds at most one pending Meteor per caster. The entry stays until the head detonates, and
     * while it exists a new cast is refused.
     */
    private final Map<UUID, Meteor> inbound = playerState();

    public MeteorAbility() {
        super("meteor", COST, UNLOCK);
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true; // an inbound meteor doesn't cross dimensions
    }

    @Override
    public AbilityScaling scalingInfo() {
        // The damage value shown here duplicates DIRECT_DAMAGE and must be changed with it.
        return AbilityScaling.of().damage(DIRECT_DAMAGE).build();
    }

    @Override
    protected boolean perform(ServerPlayer player) {
        // A second cast while one meteor is still falling fails here, so the pending strike is
        // never replaced or doubled.
        if (inbound.containsKey(player.getUUID())) {
            return fail(player, "awakened.pyrokinetic.meteor_busy");
        }
        ServerLevel level = player.serverLevel();
        // Lock the target onto the surface under the aim point, so a meteor aimed into
        // a cave or cliff impacts the actual floor there instead of hovering in air.
        Vec3 impact = groundSnap(level, player, AimUtil.aimedPosition(player, AIM_RANGE));
        inbound.put(player.getUUID(), new Meteor(impact, FALL_TICKS));

        // telegraph: a looming sigil and a low drone on the mark
        PyroFx.sigil(level, impact, IMPACT_RADIUS);
        // The ember ring is redrawn every tick in serverTick so it stays visible for the whole
        // fall.
        markSigil(level, impact);
        Fx.sound(level, impact, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.4f, 0.4f);
        Fx.sound(level, player.position(), SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.5f);

        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "meteor");
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Meteor meteor = inbound.get(player.getUUID());
        if (meteor == null) return;
        ServerLevel level = player.serverLevel();
        meteor.ticksLeft--;

        // descend from high above the aim point
        double progress = 1.0 - meteor.ticksLeft / (double) FALL_TICKS;
        Vec3 head = meteor.impact.add(0, SPAWN_HEIGHT * (1.0 - progress), 0);

        // a head that reaches a wall/ceiling or a mob detonates there — otherwise a
        // cave ceiling directly above an underground target would tunnel it through
        Vec3 contact = descentContact(player, level, meteor.lastHead, head);
        if (contact != null) {
            impact(player, level, contact);
            inbound.remove(player.getUUID());
            return;
        }
        // lastHead only advances after a segment with no contact, so the next sweep starts exactly
        // where this one ended.
        meteor.lastHead = head;

        PyroFx.meteorHead(level, head, 0.85);
        markSigil(level, meteor.impact);
        // If nothing stopped the head, it detonates at the locked point once the fall time runs
        // out.
        if (meteor.ticksLeft <= 0) {
            impact(player, level, meteor.impact);
            inbound.remove(player.getUUID());
        }
    }

    /** The real surface under the aim point: ray down to the first solid block (caves,
     *  roofs and ledges included); if the aim is open air, keep the aimed point. */
    private static Vec3 groundSnap(ServerLevel level, ServerPlayer player, Vec3 aim) {
        // The ray starts one block above the aim so that a point lying on a surface still hits the
        // block beneath it.
        Vec3 from = new Vec3(aim.x, aim.y + 1, aim.z);
        Vec3 to = new Vec3(aim.x, aim.y - GROUND_SNAP_DEPTH, aim.z);
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // If no block lies within GROUND_SNAP_DEPTH below, the aimed point is kept and the meteor
        // lands in mid-air.
        return hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : aim;
    }

    /** Where the falling head meets a wall, ceiling, the ground or a mob this tick. */
    private static Vec3 descentContact(ServerPlayer player, ServerLevel level, Vec3 prev, Vec3 head) {
        BlockHitResult block = level.clip(new ClipContext(prev, head,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.getType() == HitResult.Type.BLOCK) {
            return block.getLocation();
        }
        for (LivingEntity e : AimUtil.livingAround(player, head, HEAD_HIT_RADIUS)) {
            // The first living entity returned wins, and the blast centres on its bounding box.
            return e.getBoundingBox().getCenter();
        }
        return null;
    }

    private void impact(ServerPlayer player, ServerLevel level, Vec3 impact) {
        PyroFx.meteorImpact(level, impact, IMPACT_RADIUS);

        float damage = MasteryScaling.scaledDamage(DIRECT_DAMAGE, player, balanceKey());
        int hits = 0;
        // The caster's box is moved so the caster's position sits on the impact, then grown by the
        // radius. The distance filter trims it to a sphere of radius 5.
        var aabb = player.getBoundingBox().move(impact.subtract(player.position()))
                .inflate(IMPACT_RADIUS);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, aabb,
                e -> e != player && e.isAlive() && e.distanceToSqr(impact) <= IMPACT_RADIUS * IMPACT_RADIUS)) {
            Dmg.hurt(target, level, Dmg.by(player, DamageTypes.ON_FIRE), damage);
            target.igniteForSeconds(5);
            PyroHeat.scorch(player, target, IMPACT_SCORCH);
            Vec3 push = target.position().subtract(impact);
            // knockback pushes against the given direction, so passing the negated offset drives
            // targets away from the impact.
            target.knockback(KNOCKBACK, -push.x, -push.z);
            // This marks the changed velocity so it is sent to clients.
            target.hurtMarked = true;
            hits++;
        }

        // burning crater that keeps pulsing fire damage and scorch around the impact
        PyroHeat.addZone(player, level, impact, CRATER_RADIUS, CRATER_TICKS,
                MasteryScaling.scaledDamage(CRATER_DAMAGE_PER_PULSE, player, balanceKey()),
                CRATER_SCORCH_PER_PULSE);
        // Mastery is awarded once per impact, however many were hit, and not at all for an empty
        // blast.
        if (hits > 0) {
            MasterySystem.award(player, MasteryReason.HIT);
        }
    }

    /** A small ring of embers around the impact point. */
    private static void markSigil(ServerLevel level, Vec3 center) {
        for (int i = 0; i < 10; i++) {
            double ang = (i / 10.0) * Math.PI * 2;
            // Ten embers sit 36° apart on the IMPACT_RADIUS circle, 0.1 above the point.
            Vec3 p = center.add(Math.cos(ang) * IMPACT_RADIUS, 0.10, Math.sin(ang) * IMPACT_RADIUS);
            Fx.burst(level, net.minecraft.core.particles.ParticleTypes.SMALL_FLAME, p, 1, 0.05, 0);
        }
    }

    private static final class Meteor {
        private final Vec3 impact;
        private int ticksLeft;
        private Vec3 lastHead;

        private Meteor(Vec3 impact, int ticksLeft) {
            this.impact = impact;
            this.ticksLeft = ticksLeft;
            // The first descent segment begins at spawn height, so contact over the whole fall is
            // checked.
            this.lastHead = impact.add(0, SPAWN_HEIGHT, 0);
        }
    }
}
