package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.ForcedCameraPayload;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Scaler's close-quarters grab chain, one state machine per player:
 *
 * <ol>
 *   <li><b>Clamber</b> — at small stages a dash latches onto the victim, then the rider runs back
 *       and forth along a path over the victim's body, stinging it periodically. A player victim
 *       (unless the rider is a Speck) is warned and can shake the rider off by toggling sneak.</li>
 *   <li><b>Seize</b> — at Brute and above the victim is held at the holder's hand. Mobs are
 *       frozen (no AI); player victims ride a {@link GripAnchorEntity}. The holder can drop the
 *       victim or throw it as a projectile that damages what it hits and itself on landing.</li>
 *   <li><b>Escape</b> — a held player struggles; the number of struggles needed grows with the
 *       holder's stage ({@link #escapeThreshold}).</li>
 * </ol>
 *
 * Seize state is synced to clients through {@link RayEffects#syncRestraint}.
 */
public final class SeizeControl {
    // === Clamber ===
    private static final int DASH_TIMEOUT_TICKS = 20;
    private static final double DASH_SPEED = 0.9;
    private static final double CONTACT_RANGE_MULT = 1.2;
    /** Ticks for one pass along {@link #PATH}; after the first pass the clamber ends on key release or empty stamina. */
    private static final int RUN_TICKS = 30;
    /** A small sting every this many ticks while riding. */
    private static final int DAMAGE_INTERVAL = 5;
    private static final float HIT_BASE = 1f;
    private static final float HIT_FACTOR_SPECK = 0.6f;
    private static final float HIT_FACTOR_MITE = 0.8f;
    private static final int SHAKE_TOGGLES = 4;
    private static final int CAMERA_TICKS = 65;

    /**
     * Waypoints of the clamber path over the victim, as fractions of its hitbox: x sideways,
     * y up, z forward (back negative).
     */
    private static final double[][] PATH = {
        {0.0, 0.05, 0.65},    // front chest — the start patch
        {0.65, 0.45, 0.25},   // right shoulder
        {0.25, 1.05, -0.15},  // behind the head
        {-0.55, 0.75, -0.45}, // left flank, low rear
        {0.0, 0.35, -0.95},   // the back
    };
    /** Stamina drained per tick while holding a seized victim. */
    private static final float HOLD_DRAIN = 0.5f;
    /** Struggles needed to break free, by the holder's stage. */
    private static final int ESCAPE_BRUTE = 8;
    private static final int ESCAPE_TITAN = 14;
    private static final int ESCAPE_COLOSSUS = 25;
    /** Stamina drained per tick while clambering after the first pass. */
    private static final float CLAMBER_HOLD_DRAIN = 0.4f;
    /** Hold tick at which the holding animation starts. */
    private static final int HOLD_LOOP_AT = 7;
    /** Ticks between squirms of a held victim that has no anchor. */
    private static final int SQUIRM_INTERVAL = 12;

    // === Hand anchor ===
    /** Placement of the holding hand: fractions of the holder's hitbox width forward and to the
     *  side, and a drop below the eye per unit of scale. */
    private static final double ANCHOR_FORWARD = 0.8;
    private static final double ANCHOR_SIDE = 0.45;
    private static final double ANCHOR_BELOW_EYE_PER_SCALE = 0.4;

    // === Stagger ===
    private static final int STAGGER_TICKS = 40;
    private static final int STAGGER_AMP = 1;

    // === Thrown projectile ===
    private static final double THROW_SPEED_BASE = 1.6;
    private static final double THROW_SPEED_PER_STAGE = 0.3;
    private static final float THROW_HIT_BASE = 8f;
    private static final float THROW_HIT_PER_STAGE = 2f;
    private static final float THROW_CRASH_BASE = 6f; // ground/wall landing
    private static final float THROW_CRASH_PER_STAGE = 1.5f;
    private static final double THROW_KNOCKBACK = 0.6;
    private static final double THROW_KNOCKUP = 0.25;
    private static final int THROW_TIMEOUT_TICKS = 60;
    private static final int THROW_MIN_FLIGHT = 3;
    private static final double GRAVITY = 0.08;
    private static final double DRAG = 0.98;

    private SeizeControl() {}

    private static final class Clamber {
        private final LivingEntity victim;
        private boolean running; // false = dashing to contact; true = riding and ticking
        private boolean released; // rider let go of the key → dismount after the first pass
        private int dashTicks;
        private int runTicks;
        private int crouchToggles;
        private boolean lastCrouch;

        private Clamber(LivingEntity victim) {
            this.victim = victim;
        }
    }

    /** A held victim. Player victims ride a {@link GripAnchorEntity} that follows the holder's
     *  hand; other victims are pinned to the hand point directly. */
    private static final class Seize {
        private final LivingEntity victim;
        private final boolean mob; // mob held this way (drop/throw un-freezes)
        private final int escapeNeeded; // struggles to break free
        private int holdTicks;
        private int struggles;
        private GripAnchorEntity anchor;

        private Seize(LivingEntity victim, boolean mob, int escapeNeeded) {
            this.victim = victim;
            this.mob = mob;
            this.escapeNeeded = escapeNeeded;
        }
    }

    private static final class Thrown {
        private final LivingEntity victim;
        private final boolean mob;
        private Vec3 velocity;
        private int ticks;
        private final float hitDamage; // paid on body-impact
        private final float crashDamage; // paid on ground/wall landing

        private Thrown(LivingEntity victim, boolean mob, Vec3 velocity, float hitDamage, float crashDamage) {
            this.victim = victim;
            this.mob = mob;
            this.velocity = velocity;
            this.hitDamage = hitDamage;
            this.crashDamage = crashDamage;
        }
    }

    /**
     * Each map is keyed by the acting player's UUID, so a player has at most one clamber, one
     * seize and one throw at a time.
     */
    private static final Map<UUID, Clamber> CLAMBERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Seize> SEIZES = new ConcurrentHashMap<>();
    private static final Map<UUID, Thrown> THROWN = new ConcurrentHashMap<>();

    public static boolean isClambering(ServerPlayer rider) {
        return CLAMBERS.containsKey(rider.getUUID());
    }

    public static boolean isSeizing(ServerPlayer holder) {
        return SEIZES.containsKey(holder.getUUID());
    }

    /**
     * This is a linear scan that compares entities by identity.
     */
    public static boolean isSeizedVictim(LivingEntity entity) {
        for (Seize seize : SEIZES.values()) {
            if (seize.victim == entity) {
                return true;
            }
        }
        return false;
    }

    /** Dash-latch onto a target. A player victim is warned unless the rider is a Speck. */
    public static void beginClamber(ServerPlayer rider, LivingEntity victim) {
        HitchControl.detach(rider, false); // one body, one climb — leave any previous hitch

        CLAMBERS.put(rider.getUUID(), new Clamber(victim));
        // Force the rider's camera onto the victim.
        PacketDistributor.sendToPlayer(rider, new ForcedCameraPayload(CAMERA_TICKS, victim.getId()));
        if (victim instanceof ServerPlayer sp && !Scaling.isSpeck(rider)) {
            sp.displayClientMessage(Component.translatable("awakened.scaler.clamber_warning"), true);
        }
        ServerLevel level = Dmg.serverLevel(rider);
        Fx.sound(level, rider.position(), SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 0.9f, 1.5f);
    }

    private static void tickClamber(ServerPlayer rider) {
        Clamber clamber = CLAMBERS.get(rider.getUUID());
        if (clamber == null) {
            return;
        }
        LivingEntity victim = clamber.victim;
        // The 0.001 tolerance absorbs float error in the scale comparison, so the ride ends only
        // when the rider has really grown past SMALL.
        if (!rider.isAlive()
                || !victim.isAlive()
                || victim.isRemoved()
                || victim.level() != rider.level()
                || Scaling.stage(PowerService.data(rider)).scale() > SizeStage.SMALL.scale() + 0.001f) {
            endClamber(rider, false);
            return;
        }
        rider.fallDistance = 0f;

        if (!clamber.running) {
            tickDash(rider, clamber, victim);
            return;
        }
        tickRun(rider, clamber, victim);
    }

    private static void tickDash(ServerPlayer rider, Clamber clamber, LivingEntity victim) {
        clamber.dashTicks++;
        if (clamber.dashTicks > DASH_TIMEOUT_TICKS) {
            endClamber(rider, false);
            return;
        }
        // Contact is reached at 1.2 victim widths plus half the rider's width. For a 0.6-wide
        // victim and a 0.1-wide rider that is 0.72 + 0.05 = 0.77.
        double contact = CONTACT_RANGE_MULT * victim.getBbWidth() + rider.getBbWidth() * 0.5;
        Vec3 toVictim = victim.position().add(0, victim.getBbHeight() * 0.4, 0).subtract(rider.position());
        double dist = toVictim.length();
        if (dist <= contact) {
            clamber.running = true;
            return;
        }
        // The step is capped at DASH_SPEED and never runs past half the contact distance, so the
        // rider lands inside contact range without passing through the victim. With dist 1.0 and
        // contact 0.77 it moves min(0.9, 0.615) = 0.615 and latches on the next tick. dist is
        // above contact here, so the division is by a positive number.
        Vec3 step = toVictim.scale(Math.min(DASH_SPEED, dist - contact * 0.5) / dist);
        pinTo(rider, rider.position().add(step));
    }

    private static void tickRun(ServerPlayer rider, Clamber clamber, LivingEntity victim) {
        clamber.runTicks++;
        ServerLevel level = Dmg.serverLevel(rider);

        // No fixed duration: after the first pass the ride continues until the rider lets go,
        // the victim shakes them off, or stamina runs out.
        if (clamber.runTicks >= RUN_TICKS) {
            // runTicks rises by exactly one per tick, so this equality holds on a single tick and
            // the award is paid once per ride.
            if (clamber.runTicks == RUN_TICKS) {
                MasterySystem.award(rider, MasteryReason.HIT); // once per ride, at the end of the first pass
            }
            // A key release during the first pass is only remembered here; it takes effect once
            // the pass is complete.
            if (clamber.released) {
                dismount(rider, victim, level);
                return;
            }
            PowerData data2 = PowerService.data(rider);
            // Infinite stamina skips the drain entirely. Otherwise a drain result at or below zero
            // ends the ride.
            if (!data2.infiniteStamina() && StaminaSystem.drainSustained(data2, rider.level().getGameTime(), CLAMBER_HOLD_DRAIN) <= 0f) {
                dismount(rider, victim, level); // stamina empty
                return;
            }
            // Refresh the forced camera periodically so it never lapses.
            if (clamber.runTicks % 20 == 0) {
                PacketDistributor.sendToPlayer(rider, new ForcedCameraPayload(40, victim.getId()));
            }
        }

        // Run back and forth along the path over the victim's body.
        Vec3 pinched = pathPoint(victim, pingPong(clamber.runTicks / (float) RUN_TICKS));
        pinTo(rider, pinched);

        // Tiny periodic sting.
        if (clamber.runTicks % DAMAGE_INTERVAL == 0) {
            SizeStage stage = Scaling.stage(PowerService.data(rider));
            float factor = stage == SizeStage.SPECK ? HIT_FACTOR_SPECK
                    : stage == SizeStage.MITE ? HIT_FACTOR_MITE
                    : 1.0f;
            DamageSource source = Dmg.by(rider, DamageTypes.PLAYER_ATTACK);
            Dmg.hurt(victim, level, source, MasteryScaling.scaledDamage(HIT_BASE * factor, rider, "ClamberSeizeAbility"));
            Fx.burst(level, ParticleTypes.CRIT, pinched, 5, 0.2, 0.1);
            Fx.burst(level, ParticleTypes.SWEEP_ATTACK, pinched, 1, 0.05, 0.0);
            Fx.sound(level, pinched, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.6f, 1.4f);
        }

        // The carried toggle dance (player prey): sneaking down 4× shakes them off — detach kick.
        if (victim instanceof ServerPlayer sp && !Scaling.isSpeck(rider)) {
            boolean crouch = sp.isShiftKeyDown();
            // Only a rising edge of sneak counts, so holding sneak down counts once. Toggles are
            // never reset during a ride. A Speck rider skips this branch and cannot be shaken off.
            if (crouch && !clamber.lastCrouch) {
                clamber.crouchToggles++;
                if (clamber.crouchToggles >= SHAKE_TOGGLES) {
                    endClamber(rider, false);
                    Vec3 fling = rider.position().subtract(victim.position());
                    // The fling is horizontal, from the victim toward the rider. When the two
                    // positions coincide it falls back to +z, so a zero vector is never
                    // normalized.
                    fling = fling.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : new Vec3(fling.x, 0, fling.z).normalize();
                    rider.setDeltaMovement(fling.scale(0.6).add(0, 0.4, 0));
                    // This flags the new velocity to be sent to the client.
                    rider.hurtMarked = true;
                    rider.displayClientMessage(Component.translatable("awakened.scaler.shaken_off"), true);
                    return;
                }
            }
            clamber.lastCrouch = crouch;
        }
    }

    /** Clean end of a ride (key released or stamina empty): hop off backwards from the victim. */
    private static void dismount(ServerPlayer rider, LivingEntity victim, ServerLevel level) {
        endClamber(rider, false);
        // The rider hops off toward the victim's back, following the victim's body yaw rather than
        // the rider's.
        Vec3 back = bodyForward(victim.yBodyRot).scale(-0.45); // out the back, off the rump
        rider.setDeltaMovement(back.x, 0.5, back.z);
        rider.hurtMarked = true;
        Fx.burst(level, ParticleTypes.CLOUD, rider.position(), 6, 0.25, 0.04);
        Fx.sound(level, rider.position(), SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    /** 0→1→0 ping-pong over the ride, for the back-and-forth motion. */
    private static float pingPong(float t) {
        float cycle = t % 2f;
        return cycle <= 1f ? cycle : 2f - cycle;
    }

    /** The rider let go of the key: the ride ends once the first pass is done. */
    public static void releaseClamberKey(ServerPlayer rider) {
        Clamber clamber = CLAMBERS.get(rider.getUUID());
        if (clamber != null) {
            clamber.released = true;
        }
    }

    private static void endClamber(ServerPlayer rider, boolean silent) {
        // Ending a clamber that is not running does nothing, so this is safe to call repeatedly.
        if (CLAMBERS.remove(rider.getUUID()) == null) {
            return;
        }
        if (!silent) {
            rider.fallDistance = 0f;
            // Hand the camera back to the rider.
            PacketDistributor.sendToPlayer(rider, new ForcedCameraPayload(0));
        }
    }

    /**
     * A point on the path over the victim, in world space, for {@code t} in [0, 1]. Reads the
     * victim's current hitbox and body yaw; holds no state.
     */
    private static Vec3 pathPoint(LivingEntity victim, float t) {
        // The last segment index is capped at segments - 1, so t = 1 gives i = 3 and f = 1, which
        // is exactly the last waypoint without reading past PATH. For example, t = 0.6 gives
        // scaled 2.4, i = 2 and f = smooth(0.4) = 0.352.
        t = net.minecraft.util.Mth.clamp(t, 0f, 1f);
        int segments = PATH.length - 1;
        float scaled = t * segments;
        int i = Math.min(segments - 1, (int) scaled);
        float f = smooth(scaled - i);
        // x and z scale with the victim's width and y with its height, so the path fits any
        // hitbox.
        double x = net.minecraft.util.Mth.lerp(f, PATH[i][0], PATH[i + 1][0]) * victim.getBbWidth();
        double y = net.minecraft.util.Mth.lerp(f, PATH[i][1], PATH[i + 1][1]) * victim.getBbHeight();
        double z = net.minecraft.util.Mth.lerp(f, PATH[i][2], PATH[i + 1][2]) * victim.getBbWidth();
        Vec3 forward = bodyForward(victim.yBodyRot);
        Vec3 right = bodyRight(victim.yBodyRot);
        return victim.position().add(right.scale(x)).add(0, y, 0).add(forward.scale(z));
    }

    /** Smoothstep ease in/out between waypoints. */
    private static float smooth(float f) {
        // The ease has zero slope at both ends, so the rider slows at each waypoint; 0 maps to 0
        // and 1 maps to 1.
        return f * f * (3f - 2f * f);
    }

    /** Seize a victim. Mobs get frozen (no AI); player victims ride a grip anchor at the holder's
     *  hand and can struggle free. */
    public static void beginSeize(ServerPlayer holder, LivingEntity victim) {
        boolean mob = victim instanceof net.minecraft.world.entity.Mob;
        if (mob) {
            suspend((net.minecraft.world.entity.Mob) victim, true);
        }
        // Any stage other than COLOSSUS or TITAN needs ESCAPE_BRUTE struggles.
        int escape = escapeThreshold(Scaling.stage(PowerService.data(holder)));
        Seize seize = new Seize(victim, mob, escape);
        SEIZES.put(holder.getUUID(), seize);
        if (victim instanceof ServerPlayer victimPlayer) {
            // Player victims ride an anchor placed at the holder's hand.
            seize.anchor = spawnGripAnchor(holder, victimPlayer);
        }
        PowerService.playAnimation(holder, "scaler_seize");
        RayEffects.syncRestraint(holder);
        if (victim instanceof ServerPlayer sp) {
            RayEffects.syncRestraint(sp);
            sp.displayClientMessage(Component.translatable("awakened.scaler.seized_hint"), true);
        }
        ServerLevel level = Dmg.serverLevel(holder);
        Fx.burst(level, ParticleTypes.CLOUD, victim.position().add(0, victim.getBbHeight() * 0.5, 0), 8, victim.getBbWidth() * 0.5, 0.05);
        Fx.sound(level, victim.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9f, 0.7f);
    }

    private static int escapeThreshold(SizeStage stage) {
        return stage == SizeStage.COLOSSUS ? ESCAPE_COLOSSUS : stage == SizeStage.TITAN ? ESCAPE_TITAN : ESCAPE_BRUTE;
    }

    private static void tickSeize(ServerPlayer holder) {
        Seize seize = SEIZES.get(holder.getUUID());
        if (seize == null) {
            return;
        }
        LivingEntity victim = seize.victim;
        PowerData data = PowerService.data(holder);
        if (!holder.isAlive()
                || !victim.isAlive()
                || victim.isRemoved()
                || victim.level() != holder.level()
                || Scaling.stage(data).scale() < SizeStage.BRUTE.scale()) {
            release(holder); // too small, dead, or the victim gone
            return;
        }
        seize.holdTicks++;
        // The hold animation starts once, at hold tick 7.
        if (seize.holdTicks == HOLD_LOOP_AT) {
            PowerService.playAnimation(holder, "scaler_seize_hold");
        }
        // Running out of stamina drops the victim in front of the holder, which a plain release
        // would not do.
        if (!data.infiniteStamina() && StaminaSystem.drainSustained(data, holder.level().getGameTime(), HOLD_DRAIN) <= 0f) {
            drop(holder); // stamina empty — the grip breaks
            return;
        }

        // Keep the victim at the holder's hand every tick: player victims through the anchor
        // they ride, everything else pinned to the hand point directly.
        Vec3 hand = handAnchor(holder);
        if (seize.anchor != null) {
            seize.anchor.setPos(hand.x, hand.y, hand.z);
            seize.anchor.setDeltaMovement(Vec3.ZERO);
            // A victim found off the anchor is seated on it again on every tick of the hold.
            if (victim.getVehicle() != seize.anchor) {
                forceRide(victim, seize.anchor);
            }
        } else {
            pinTo(victim, hand);
            // Face the holder's way, with a random twist and a squish sound now and then.
            float yaw = holder.getYRot();
            if (seize.holdTicks % SQUIRM_INTERVAL == 0) {
                // Every 12 ticks the yaw gets a twist in the range [-20, 20) degrees. Only victims
                // without an anchor squirm.
                yaw += (victim.getRandom().nextFloat() - 0.5f) * 40f;
                ServerLevel level = Dmg.serverLevel(holder);
                Fx.sound(level, hand, SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 0.5f, 1.3f);
            }
            victim.setYRot(yaw);
            victim.setYBodyRot(yaw);
            victim.setYHeadRot(yaw);
        }
    }

    /** Spawn the grip anchor at the holder's hand and seat the victim on it. */
    private static GripAnchorEntity spawnGripAnchor(ServerPlayer holder, ServerPlayer victim) {
        ServerLevel level = Dmg.serverLevel(holder);
        // The anchor is positioned before it is added to the level, so it spawns at the hand, and
        // the victim is seated only after it exists in the level.
        GripAnchorEntity anchor = new GripAnchorEntity(AwakenedEntities.GRIP_ANCHOR.get(), level);
        Vec3 hand = handAnchor(holder);
        anchor.setPos(hand.x, hand.y, hand.z);
        level.addFreshEntity(anchor);
        forceRide(victim, anchor);
        return anchor;
    }

    /** Seat the rider on the anchor, forcing the ride. */
    private static void forceRide(LivingEntity rider, GripAnchorEntity seat) {
        rider.startRiding(seat, true);
    }

    private static void detachAnchor(Seize seize) {
        if (seize.anchor == null) {
            return;
        }
        // The victim is dismounted only while still on this anchor. The reference is then cleared
        // so later calls return early.
        if (seize.victim.getVehicle() == seize.anchor) {
            seize.victim.stopRiding();
        }
        seize.anchor.discard();
        seize.anchor = null;
    }

    /** Cancel all motion and pin the entity to the point. */
    static void pinTo(LivingEntity entity, Vec3 point) {
        entity.setDeltaMovement(Vec3.ZERO);
        entity.fallDistance = 0f;
        // Server players need a teleport so the client position follows; other entities just move.
        if (entity instanceof ServerPlayer sp) {
            sp.teleportTo(point.x, point.y, point.z);
        } else {
            entity.setPos(point.x, point.y, point.z);
        }
    }

    /** The holding hand point: in front of the holder, off to the right, a little below the eyes. */
    private static Vec3 handAnchor(ServerPlayer holder) {
        double bb = holder.getBbWidth();
        Vec3 forward = bodyForward(holder.getYRot());
        Vec3 right = bodyRight(holder.getYRot());
        // Example: with eye height 1.62 and scale 1, the hand sits at 1.22, and a 0.6-wide holder
        // puts it 0.48 forward and 0.27 to the right. The height never drops below 0.2.
        double height = holder.getEyeHeight() - ANCHOR_BELOW_EYE_PER_SCALE * holder.getScale();
        return holder.position()
                .add(forward.scale(bb * ANCHOR_FORWARD))
                .add(right.scale(bb * ANCHOR_SIDE))
                .add(0, Math.max(0.2, height), 0);
    }

    /** Held victim input (server side, on key press): each struggle counts toward escape. */
    public static void struggle(ServerPlayer victim) {
        for (Map.Entry<UUID, Seize> entry : SEIZES.entrySet()) {
            Seize seize = entry.getValue();
            if (seize.victim != victim) {
                continue;
            }
            seize.struggles++;
            // Each struggle counts once; the victim breaks free on reaching escapeNeeded.
            if (seize.struggles < seize.escapeNeeded) {
                // A visible wiggle — held but not broken.
                Fx.burst(Dmg.serverLevel(victim), ParticleTypes.CRIT, victim.position().add(0, victim.getBbHeight() * 0.5, 0), 3, 0.3, 0.06);
                return;
            }
            // The holder is looked up by UUID. If they are not on the server, the victim is freed
            // directly and only the victim's restraint is synced.
            ServerPlayer holder = victim.level().getServer() == null
                    ? null
                    : victim.level().getServer().getPlayerList().getPlayer(entry.getKey());
            if (holder != null) {
                release(holder);
                // Breaking free staggers the holder briefly.
                holder.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                holder.displayClientMessage(Component.translatable("awakened.scaler.escaped"), true);
                Vec3 out = bodyForward(holder.getYRot());
                victim.setDeltaMovement(out.x * 0.4, 0.4, out.z * 0.4);
                victim.hurtMarked = true;
            } else {
                SEIZES.remove(entry.getKey()); // holder gone — free the victim
                detachAnchor(seize);
                restoreVictim(seize.mob, victim);
                RayEffects.syncRestraint(victim);
            }
            victim.displayClientMessage(Component.translatable("awakened.scaler.broke_free"), true);
            return;
        }
    }

    /** Drop the held victim: mobs get their AI back, and a living victim is set down in front of
     *  the holder. */
    public static void drop(ServerPlayer holder) {
        Seize seize = SEIZES.remove(holder.getUUID());
        if (seize == null) {
            return;
        }
        // The anchor is detached before pinning, so a player victim is no longer riding when
        // teleported.
        detachAnchor(seize);
        LivingEntity victim = seize.victim;
        restoreVictim(seize.mob, victim);
        Vec3 spot = holder.position().add(bodyForward(holder.getYRot()).scale(holder.getBbWidth() * 0.9));
        // A dead victim is not moved.
        if (victim.isAlive()) {
            pinTo(victim, spot);
        }
        finishRelease(holder, victim);
    }

    /** Release the held victim where it is. */
    private static void release(ServerPlayer holder) {
        Seize seize = SEIZES.remove(holder.getUUID());
        if (seize == null) {
            return;
        }
        // Unlike drop, this leaves the victim where it is.
        detachAnchor(seize);
        restoreVictim(seize.mob, seize.victim);
        finishRelease(holder, seize.victim);
    }

    private static void restoreVictim(boolean mob, LivingEntity victim) {
        // AI is given back only to a mob that is still alive.
        if (mob && victim instanceof net.minecraft.world.entity.Mob m && victim.isAlive()) {
            suspend(m, false);
        }
        victim.setDeltaMovement(Vec3.ZERO);
        victim.fallDistance = 0f;
    }

    private static void finishRelease(ServerPlayer holder, LivingEntity victim) {
        PowerService.stopAnimation(holder);
        RayEffects.syncRestraint(holder);
        if (victim instanceof ServerPlayer sp) {
            RayEffects.syncRestraint(sp);
        }
    }

    /** Throw the held victim as a projectile. Returns whether there was someone to throw. */
    public static boolean throwVictim(ServerPlayer holder) {
        Seize seize = SEIZES.remove(holder.getUUID());
        if (seize == null) {
            return false;
        }
        // The victim is taken off the anchor first, so the thrown velocity acts on the victim
        // itself.
        detachAnchor(seize);
        // Only one thrown victim per holder: a previous flight is settled without impact.
        Thrown previous = THROWN.get(holder.getUUID());
        // A previous throw by the same holder is settled without damage.
        if (previous != null) {
            settleThrown(holder, previous);
        }
        LivingEntity victim = seize.victim;
        // The throw scales with the stage's distance from NORMAL. At offset 2: speed 1.6 + 0.6 =
        // 2.2, hit 8 + 4 = 12, crash 6 + 3 = 9, with both damages before mastery scaling.
        int offset = Scaling.stage(PowerService.data(holder)).ordinal() - SizeStage.NORMAL.ordinal();
        double speed = THROW_SPEED_BASE + THROW_SPEED_PER_STAGE * offset;
        Vec3 velocity = holder.getLookAngle().scale(speed);
        // A thrown mob keeps its AI suspended through the flight. It is given back in settleThrown
        // or on cleanup.
        victim.setDeltaMovement(velocity);
        victim.hurtMarked = true;
        victim.fallDistance = 0f;
        THROWN.put(
                holder.getUUID(),
                new Thrown(
                        victim,
                        seize.mob,
                        velocity,
                        MasteryScaling.scaledDamage(THROW_HIT_BASE + THROW_HIT_PER_STAGE * offset, holder, "ClamberSeizeAbility"),
                        MasteryScaling.scaledDamage(THROW_CRASH_BASE + THROW_CRASH_PER_STAGE * offset, holder, "ClamberSeizeAbility")));
        PowerService.playAnimation(holder, "scaler_throw");
        RayEffects.syncRestraint(holder);
        if (victim instanceof ServerPlayer sp) {
            RayEffects.syncRestraint(sp);
        }
        ServerLevel level = Dmg.serverLevel(holder);
        Fx.sound(level, holder.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.6f);
        Fx.sound(level, holder.position(), SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 0.8f, 0.8f);
        return true;
    }

    /** Flight and impact for the one outstanding throw. */
    private static void tickThrown(ServerPlayer thrower) {
        Thrown thrown = THROWN.get(thrower.getUUID());
        if (thrown == null) {
            return;
        }
        LivingEntity victim = thrown.victim;
        // If the victim dies, is removed or changes level, the flight ends without impact, and a
        // living mob gets its AI back.
        if (!victim.isAlive() || victim.isRemoved() || victim.level() != thrower.level()) {
            THROWN.remove(thrower.getUUID());
            if (thrown.mob && victim instanceof net.minecraft.world.entity.Mob m && m.isAlive()) {
                suspend(m, false);
            }
            return;
        }
        thrown.ticks++;
        victim.fallDistance = 0f;
        ServerLevel level = Dmg.serverLevel(thrower);

        // Mobs have their AI suspended, so their flight is simulated here. Players fly on the
        // velocity they were given.
        Vec3 stepVelocity;
        if (thrown.mob) {
            Vec3 v = thrown.velocity;
            // Gravity is applied first, then drag. From v.y = 0, the next v.y is (0 - 0.08) * 0.98
            // = -0.0784.
            stepVelocity = new Vec3(v.x * DRAG, (v.y - GRAVITY) * DRAG, v.z * DRAG);
            thrown.velocity = stepVelocity;
            victim.move(MoverType.SELF, stepVelocity);
        } else {
            stepVelocity = victim.getDeltaMovement();
        }

        Fx.burst(level, Fx.dust(ScalerFx.MINT, 1.0f), victim.position().add(0, victim.getBbHeight() * 0.5, 0), 2, 0.15, 0);

        // Impact on body.
        AABB swept = victim.getBoundingBox().expandTowards(stepVelocity).inflate(0.2);
        UUID throwerId = thrower.getUUID();
        List<LivingEntity> struck = level.getEntitiesOfClass(
                LivingEntity.class, swept, e -> e != victim && e.isAlive() && !e.getUUID().equals(throwerId));
        if (!struck.isEmpty()) {
            // Only the first entity in the list is struck, and one hit ends the flight.
            LivingEntity target = struck.get(0);
            DamageSource source = Dmg.by(thrower, DamageTypes.PLAYER_ATTACK);
            // Both take the hit: the thrown victim and the one it struck.
            Dmg.hurt(victim, level, source, thrown.hitDamage);
            Dmg.hurt(target, level, source, thrown.hitDamage);
            // The push follows the throw direction, falling back to +z at near-zero speed.
            Vec3 push = stepVelocity.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : stepVelocity.normalize();
            target.push(push.x * THROW_KNOCKBACK, THROW_KNOCKUP, push.z * THROW_KNOCKBACK);
            target.hurtMarked = true;
            impactFx(level, victim.position());
            MasterySystem.award(thrower, MasteryReason.HIT);
            settleThrown(thrower, thrown);
            return;
        }

        // Impact on terrain.
        boolean landed = thrown.ticks >= THROW_MIN_FLIGHT
                && (victim.onGround() || victim.horizontalCollision || victim.verticalCollision || victim.isInWater());
        if (landed) {
            Dmg.hurt(victim, level, Dmg.by(thrower, DamageTypes.PLAYER_ATTACK), thrown.crashDamage);
            impactFx(level, victim.position());
            settleThrown(thrower, thrown);
            return;
        }
        // After 60 ticks the flight ends without damage.
        if (thrown.ticks >= THROW_TIMEOUT_TICKS) {
            settleThrown(thrower, thrown); // flight timed out
        }
    }

    private static void impactFx(ServerLevel level, Vec3 pos) {
        Vfx.ring(level, pos.add(0, 0.15, 0), 1.6, ScalerFx.PALE, 8);
        Fx.burst(level, ParticleTypes.CLOUD, pos.add(0, 0.2, 0), 10, 0.6, 0.08);
        Fx.sound(level, pos, SoundEvents.MACE_SMASH_GROUND_HEAVY, SoundSource.PLAYERS, 0.7f, 1.1f);
    }

    private static void settleThrown(ServerPlayer thrower, Thrown thrown) {
        THROWN.remove(thrower.getUUID());
        if (thrown.mob && thrown.victim instanceof net.minecraft.world.entity.Mob m && m.isAlive()) {
            suspend(m, false);
        }
        thrown.victim.fallDistance = 0f;
    }

    /** Per-player tick: clamber, seize and thrown victim, in that order. */
    public static void tick(ServerPlayer player) {
        // The order is clamber, then seize, then the thrown victim, each ending on its own early
        // return.
        tickClamber(player);
        tickSeize(player);
        tickThrown(player);
    }

    /** Cleanup hook: ends everything the player has going. */
    public static void clearPlayer(ServerPlayer player) {
        endClamber(player, false);
        release(player);
        // A flight in progress ends without damage, and a living mob gets its AI back.
        Thrown thrown = THROWN.remove(player.getUUID());
        if (thrown != null && thrown.mob && thrown.victim instanceof net.minecraft.world.entity.Mob m && m.isAlive()) {
            suspend(m, false);
        }
    }

    // === Helpers ===

    private static void suspend(net.minecraft.world.entity.Mob mob, boolean on) {
        mob.setNoAi(on);
        if (on) {
            // Navigation is stopped only when freezing, not when thawing.
            mob.getNavigation().stop();
        }
        mob.setDeltaMovement(Vec3.ZERO);
    }

    /** Horizontal look direction from a body yaw (the entity "yRot" convention). */
    private static Vec3 bodyForward(float yawDeg) {
        double rad = Math.toRadians(yawDeg);
        // Yaw 0 gives (0, 0, 1); yaw 90 gives (-1, 0, 0).
        return new Vec3(-Math.sin(rad), 0, Math.cos(rad));
    }

    private static Vec3 bodyRight(float yawDeg) {
        double rad = Math.toRadians(yawDeg);
        // Yaw 0 gives (-1, 0, 0), which is the right-hand side when facing +z.
        return new Vec3(-Math.cos(rad), 0, -Math.sin(rad));
    }
}
