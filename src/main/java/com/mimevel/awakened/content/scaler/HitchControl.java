package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Lets a Small-stage scaler ride on a much bigger creature using vanilla's
 * forced {@link Entity#startRiding(Entity, boolean) ride}. Non-player mounts
 * are ridden directly; for a player mount the rider sits on a
 * {@link GripAnchorEntity} kept just above that player's head.
 *
 * <p>Every {@link #THRASH_INTERVAL} ticks the mount may thrash, jolting
 * itself and sometimes shaking the rider off. The latch ends when the rider
 * grows past Small, when the mount dies, is removed or changes level, when the
 * rider dies, or when the rider is no longer on the expected vehicle.
 */
public final class HitchControl {

    /** Ticks between thrash rolls. */
    private static final int THRASH_INTERVAL = 60;
    /** Chance per roll that the mount thrashes. */
    private static final float THRASH_CHANCE = 0.35f;
    /** When it thrashes, chance that the rider is shaken off. */
    private static final float SHAKE_OFF_CHANCE = 0.40f;
    /**
     * Upward velocity given on a hop detach.
     */
    private static final double HOP_VELOCITY = 0.35;

    private HitchControl() {}

    /** One live latch: the mount, its anchor (null for non-player mounts), thrash timer. */
    private static final class Latch {
        private final LivingEntity mount;
        private final GripAnchorEntity anchor;
        private long nextThrash;

        private Latch(LivingEntity mount, GripAnchorEntity anchor, long nextThrash) {
            this.mount = mount;
            this.anchor = anchor;
            this.nextThrash = nextThrash;
        }

        /**
         * This is what the rider actually sits on. tick and detach compare getVehicle against it.
         */
        private Entity vehicle() {
            return anchor != null ? anchor : mount;
        }
    }

    /** Active latches by rider uuid. */
    private static final Map<UUID, Latch> LATCHES = new ConcurrentHashMap<>();

    public static boolean isLatched(ServerPlayer player) {
        return LATCHES.containsKey(player.getUUID());
    }

    /** Forces a latch onto {@code mount}. False if the ride cannot begin. */
    public static boolean begin(ServerPlayer rider, LivingEntity mount) {
        GripAnchorEntity anchor = null;
        // Players: ride an anchor kept above them instead of the player itself.
        if (mount instanceof Player) {
            // The anchor is spawned before the ride is forced, and is discarded if the ride fails
            // so no orphan is left behind.
            anchor = spawnRideAnchor(mount);
            boolean mounted = forceRide(rider, anchor);
            if (!mounted) {
                anchor.discard();
                return false;
            }
        } else {
            boolean mounted = forceRide(rider, mount); // other mounts: ride direct
            if (!mounted) return false;
        }
        // The first thrash roll comes one interval after the latch: a start at game time 1000
        // rolls first at 1060.
        LATCHES.put(rider.getUUID(), new Latch(mount, anchor, rider.level().getGameTime() + THRASH_INTERVAL));
        return true;
    }

    private static boolean forceRide(ServerPlayer rider, Entity vehicle) {
        // force = true bypasses the vehicle's own check on whether it accepts the passenger.
        return rider.startRiding(vehicle, true);
    }

    private static GripAnchorEntity spawnRideAnchor(LivingEntity mount) {
        ServerLevel level = (ServerLevel) mount.level();
        GripAnchorEntity anchor = new GripAnchorEntity(AwakenedEntities.GRIP_ANCHOR.get(), level);
        Vec3 p = ridePoint(mount);
        anchor.setPos(p.x, p.y, p.z);
        level.addFreshEntity(anchor);
        return anchor;
    }

    /** Just above the mount's head. */
    private static Vec3 ridePoint(LivingEntity mount) {
        // 0.15 above the top of the bounding box: a mount 1.8 tall puts the point 1.95 above its
        // feet.
        return mount.position().add(0, mount.getBbHeight() + 0.15, 0);
    }

    /** Every server tick while latched: keep the anchor in place, roll the thrash, check release rules. */
    public static void tick(ServerPlayer rider) {
        Latch latch = LATCHES.get(rider.getUUID());
        if (latch == null) return;
        LivingEntity mount = latch.mount;
        // Any of these ends the latch quietly, with no hop. The dismount check uses the anchor for
        // player mounts.
        if (!mount.isAlive() || mount.isRemoved()
                || mount.level() != rider.level() || !rider.isAlive()
                || rider.getVehicle() != latch.vehicle()) { // mount or rider gone, or rider dismounted
            detach(rider, false);
            return;
        }
        // The 0.001 margin keeps float noise at exactly Small scale from detaching the rider.
        if (Scaling.stage(PowerService.data(rider)).scale() > SizeStage.SMALL.scale() + 0.001f) {
            // Grown past Small: no longer able to cling.
            detach(rider, false);
            return;
        }
        // Reset every tick so a later drop does not count the height ridden as fall distance.
        rider.fallDistance = 0f;
        if (latch.anchor != null) {
            Vec3 p = ridePoint(mount);
            latch.anchor.setPos(p.x, p.y, p.z);
            // Zeroing velocity stops the anchor drifting between repositions.
            latch.anchor.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        }
        long gameTime = rider.level().getGameTime();
        // Specks never thrash. The timer is not advanced while the rider is a speck, so a roll can
        // come as soon as that ends.
        if (!Scaling.isSpeck(rider) && gameTime >= latch.nextThrash) {
            latch.nextThrash = gameTime + THRASH_INTERVAL;
            thrash(rider, mount);
        }
    }

    /**
     * Release the latch (the mount untouched). A hop adds an upward pop and
     * effects.
     */
    public static void detach(ServerPlayer rider, boolean hop) {
        // Removing first makes repeated calls no-ops and stops tick from acting on this latch
        // again.
        Latch latch = LATCHES.remove(rider.getUUID());
        if (latch == null) return;
        // Stops riding only when still on the latch's vehicle, so a ride on some other vehicle is
        // left alone.
        if (rider.getVehicle() == latch.vehicle()) {
            rider.stopRiding();
        }
        if (latch.anchor != null) {
            latch.anchor.discard();
        }
        rider.fallDistance = 0f;
        if (hop) {
            rider.setDeltaMovement(0, HOP_VELOCITY, 0);
            // hurtMarked makes the server send the new velocity to the client.
            rider.hurtMarked = true;
            if (rider.level() instanceof ServerLevel level) {
                Fx.burst(level, ParticleTypes.CLOUD, rider.position(), 6, 0.2, 0.03);
                Fx.sound(level, rider.position(), SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 0.6f, 1.6f);
            }
        }
    }

    /** One thrash roll for a hitch: jolt the mount, sometimes shake the rider off. */
    private static void thrash(ServerPlayer rider, LivingEntity mount) {
        RandomSource random = mount.getRandom();
        // Per roll: a 35% chance to thrash, and a 0.35 × 0.40 = 14% chance of being shaken off.
        if (random.nextFloat() >= THRASH_CHANCE) return;

        // Horizontal jolt falls in [-0.25, 0.25) per axis, with a fixed 0.28 upward.
        mount.setDeltaMovement(mount.getDeltaMovement().add(
                (random.nextFloat() - 0.5) * 0.5, 0.28, (random.nextFloat() - 0.5) * 0.5));
        mount.hurtMarked = true;
        if (mount instanceof Mob mob) {
            mob.setTarget(null); // the jolt clears the mob's current target
        }
        if (mount.level() instanceof ServerLevel level) {
            Vec3 top = mount.position().add(0, mount.getBbHeight(), 0);
            Fx.burst(level, ParticleTypes.CLOUD, top, 8, mount.getBbWidth() * 0.5, 0.06);
            Fx.sound(level, mount.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.NEUTRAL, 0.7f, 0.7f);
        }

        if (random.nextFloat() < SHAKE_OFF_CHANCE) {
            // Detach runs first, with no hop, so this fling (±0.3 horizontal, 0.35 up) is the
            // velocity the rider ends up with.
            detach(rider, false);
            rider.setDeltaMovement((random.nextFloat() - 0.5) * 0.6, 0.35, (random.nextFloat() - 0.5) * 0.6);
            rider.hurtMarked = true;
            rider.displayClientMessage(Component.translatable("awakened.scaler.shaken_off"), true);
        }
    }

}
