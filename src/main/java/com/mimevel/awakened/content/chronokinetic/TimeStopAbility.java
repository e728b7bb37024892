/*
 * Freezes living entities and moving projectiles in a sphere around the caster, keeping at most
 * one Field per player in the fields map. activate fixes the centre and a mastery-scaled radius,
 * freezes whatever is inside, and stores the field only if something was caught. serverTick then
 * works each tick: it buffs the caster, blocks stamina regeneration, freezes newcomers, drops and
 * releases dead targets, re-pins the rest to their anchors and counts the field down. end,
 * onDimensionChange and clearPlayer each release what is still alive and send the payload that
 * turns the client time-stop effect off.
 */
package com.mimevel.awakened.content.chronokinetic;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.net.TimeStopFxPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Hold time: freezes everything in a wide radius for ~4s. */
public final class TimeStopAbility extends Ability {
    private static final float COST = 70f;
    private static final int UNLOCK = 10;
    /**
     * Counted down once per serverTick call, so the field lasts 80 calls, about four seconds at 20
     * ticks per second.
     */
    private static final int DURATION_TICKS = 80;
    /**
     * Base radius before MasteryScaling.scaled adjusts it per player in activate; scalingInfo
     * reports only this base value.
     */
    private static final double BASE_RADIUS = 9;
    /** Live time-stop fields, keyed by player. */
    private final Map<UUID, Field> fields = playerState();

    public TimeStopAbility() {
        super("time_stop", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().radius(BASE_RADIUS).build();
    }

    @Override
    public float staminaCost(ServerPlayer player) {
        // The charge is the base stamina maximum from StaminaSystem, not a fixed amount.
        return StaminaSystem.baseMax();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // one active field per player
        if (fields.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position();
        // Centre and radius are fixed at cast time, so the field stays where it was cast even if
        // the caster walks away.
        double radius = MasteryScaling.scaled(BASE_RADIUS, player);
        Field field = new Field(DURATION_TICKS, center, radius);
        for (LivingEntity target : AimUtil.livingAround(player, center, radius)) {
            field.freeze(target);
        }
        for (Projectile p : projectilesAround(level, center, radius)) {
            field.freezeProjectile(p);
        }
        // The field is stored only when at least one living entity or projectile was caught, so an
        // empty cast leaves no state behind and skips the mastery award and effects.
        if (field.frozen.isEmpty() && field.projectiles.isEmpty()) return fail(player, "awakened.chronokinetic.timestop_empty");
        fields.put(player.getUUID(), field);
        MasterySystem.award(player, MasteryReason.HIT);
        // true turns the client time-stop effect on; end and clearPlayer send false to turn it
        // off.
        PacketDistributor.sendToPlayer(player, new TimeStopFxPayload(true));
        ring(level, center, radius);
        ChronoSupport.shimmer(level, center.add(0, 1, 0), 80, radius * 0.5); // a sheen over the frozen area
        Fx.sound(level, center, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1f, 0.4f);
        Fx.sound(level, center, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 0.3f);
        // The count shown covers living entities only; caught projectiles are not included.
        player.displayClientMessage(Component.translatable("awakened.chronokinetic.time_stopped", field.frozen.size()).withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Field field = fields.get(player.getUUID());
        if (field == null) return;
        ServerLevel level = player.serverLevel();
        // Both effects last 8 ticks and are renewed on every tick the field is live, so they run
        // out within 8 ticks after it ends.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 8, 1, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 8, 1, false, false));
        StaminaSystem.suppressRegen(PowerService.data(player), level.getGameTime());
        for (LivingEntity target : AimUtil.livingAround(player, field.center, field.radius)) {
            // The ids set stops an entity already caught from being frozen and anchored a second
            // time; an entity that walks in later is anchored where it is first seen.
            if (!field.ids.contains(target.getId())) field.freeze(target);
        }
        for (Projectile p : projectilesAround(level, field.center, field.radius)) {
            if (!field.projIds.contains(p.getId())) field.freezeProjectile(p);
        }
        // Dead targets are released and dropped before the hold pass, so hold is applied only to
        // living ones.
        field.frozen.removeIf(f -> {
            if (f.target.isAlive()) return false;
            ChronoSupport.release(f.target);
            return true;
        });
        // Each tick pins every remaining target back to its anchor, so a target stays put even if
        // pushed, including past the radius.
        for (Frozen f : field.frozen) ChronoSupport.hold(f.target, f.anchor);
        field.projectiles.removeIf(p -> {
            if (p.isAlive()) return false;
            ChronoSupport.releaseProjectile(p);
            return true;
        });
        // Keyed to the caster's tickCount, so the sheen appears on every eighth tick whenever the
        // field started.
        if (player.tickCount % 8 == 0) ChronoSupport.shimmer(level, field.center.add(0, 1, 0), 12, field.radius * 0.4);
        // Pre-decrement: starting from 80, the 80th call brings the count to 0 and ends the field.
        if (--field.ticksLeft <= 0) end(player, field, level);
    }

    private void end(ServerPlayer player, Field field, ServerLevel level) {
        // end works on the field it is handed, so it releases the targets and removes the map
        // entry in this order.
        release(field);
        fields.remove(player.getUUID());
        PacketDistributor.sendToPlayer(player, new TimeStopFxPayload(false));
        ChronoSupport.shimmer(level, field.center.add(0, 1, 0), 30, field.radius * 0.4);
        Fx.sound(level, field.center, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 0.6f);
    }

    private static void release(Field field) {
        // Dead targets were already released when serverTick pruned them, so only living ones are
        // released here.
        for (Frozen f : field.frozen) if (f.target.isAlive()) ChronoSupport.release(f.target);
        for (Projectile p : field.projectiles) if (p.isAlive()) ChronoSupport.releaseProjectile(p);
    }

    @Override
    public void onDimensionChange(ServerPlayer player, ServerLevel from) {
        Field field = fields.get(player.getUUID());
        // Passes the level being left, so the closing shimmer and sound play where the field was.
        if (field != null) end(player, field, from);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Removes and releases directly instead of calling end, so the closing shimmer and sound
        // are skipped; only the freeze and the client effect are undone.
        Field field = fields.remove(player.getUUID());
        if (field != null) {
            release(field);
            PacketDistributor.sendToPlayer(player, new TimeStopFxPayload(false));
        }
        super.clearPlayer(player);
    }

    /** Live, moving {@link Projectile}s within the sphere. */
    private static List<Projectile> projectilesAround(ServerLevel level, Vec3 center, double radius) {
        // The box is a cube of side 2×radius around the centre; the distance test trims it to the
        // sphere, and the speed test (squared speed above 1.0E-4, i.e. over 0.01 blocks per tick)
        // skips projectiles at rest.
        return level.getEntitiesOfClass(Projectile.class, new AABB(center, center).inflate(radius),
                p -> p.isAlive() && p.getDeltaMovement().lengthSqr() > 1.0E-4 && p.distanceToSqr(center) <= radius * radius);
    }

    private static void ring(ServerLevel level, Vec3 center, double radius) {
        // Ring density grows with radius but never drops below 48 points: radius 9 gives 54
        // points, while radius 7 gives 42, so 48 are used.
        int points = Math.max(48, (int) (radius * 6));
        for (int i = 0; i < points; i++) {
            // Points are spaced evenly, 2π/points radians apart, and raised 0.2 above the centre.
            double a = Math.PI * 2 * i / points;
            Vec3 p = center.add(Math.cos(a) * radius, 0.2, Math.sin(a) * radius);
            Fx.burst(level, ParticleTypes.END_ROD, p, 1, 0, 0);
        }
    }

    /** One server-owned freeze field and everything caught in it. */
    private static final class Field {
        /**
         * Remaining serverTick calls; the only mutable field, decremented in serverTick.
         */
        private int ticksLeft;
        private final Vec3 center;
        private final double radius;
        /** Frozen entities with the position captured when each first entered. */
        private final List<Frozen> frozen = new ArrayList<>();
        /**
         * Entity ids of everything added to frozen, for quick membership checks; ids are not
         * removed when dead targets are pruned.
         */
        private final Set<Integer> ids = new HashSet<>();
        /** Projectiles caught in the field. */
        private final List<Projectile> projectiles = new ArrayList<>();
        /**
         * Plays the same role for projectiles that ids plays for living entities.
         */
        private final Set<Integer> projIds = new HashSet<>();

        private Field(int ticksLeft, Vec3 center, double radius) {
            this.ticksLeft = ticksLeft;
            this.center = center;
            this.radius = radius;
        }

        private void freeze(LivingEntity target) {
            ChronoSupport.freeze(target);
            // The anchor is the position at the moment of capture, which hold restores on each
            // tick.
            frozen.add(new Frozen(target, target.position()));
            ids.add(target.getId());
        }

        private void freezeProjectile(Projectile p) {
            ChronoSupport.freezeProjectile(p);
            projectiles.add(p);
            projIds.add(p.getId());
        }
    }

    /** A frozen entity plus the position captured on entry, re-pinned by {@link ChronoSupport#hold} every tick. */
    private record Frozen(LivingEntity target, Vec3 anchor) {}
}
