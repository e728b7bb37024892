package com.mimevel.awakened.content.entity.duelist;

import com.mimevel.awakened.content.entity.ThreatMoves;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Varkos's moveset: {@link #DAGGER_FLURRY}, {@link #IAI_DASH} and {@link #HAMMER_SLAM}.
 * Phase 1 uses the dash and the slam; phase 2 adds the flurry.
 */
public final class VarkosMoves {

    private VarkosMoves() {}

    public static final int VIOLET_COLOR = 0xB070FF;
    public static final DustParticleOptions VIOLET = Fx.dust(VIOLET_COLOR, 1.3F);

    /** Ticks without being hurt before a recovery may be cut short. */
    private static final int HESITATION_GRACE = 15;
    /** Fraction of the idle recovery tail that may be cut. */
    private static final double HESITATION_CUT = 0.4;

    private static Vec3 chest(VarkosEntity self) {
        return self.position().add(0, self.getBbHeight() * 0.5, 0);
    }

    /** Horizontal facing; falls back to +Z when looking straight up or down. */
    private static Vec3 forwardFlat(VarkosEntity self) {
        Vec3 look = self.getLookAngle();
        Vec3 fwd = new Vec3(look.x, 0, look.z);
        // The squared length below 1e-4 means a horizontal length below 0.01.
        return fwd.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : fwd.normalize();
    }

    /**
     * Ends the move early during the tail of its idle recovery, once the active recovery is over,
     * unless Varkos was hurt recently.
     */
    private static boolean hesitationCut(VarkosEntity self, int moveTick, int activeRecoverTicks) {
        int w = self.currentWindup();
        int total = self.currentTotal();
        int idle = total - w - activeRecoverTicks;
        int cut = (int) (idle * HESITATION_CUT);
        // moveTick counts from the start of the move, windup included. For example, with total 75,
        // windup 20 and 30 active ticks, idle is 25 and cut is 10, so the move may end from tick
        // 65 onward. An idle tail under 3 ticks rounds cut to 0 and never ends early.
        return cut > 0 && moveTick - w > activeRecoverTicks && moveTick >= total - cut
                && !self.hurtWithin(HESITATION_GRACE);
    }

    /** Hits every hostile player inside a forward arc of the given reach and half-angle. */
    private static void slashArc(VarkosEntity self, ServerLevel level, double reach, double halfAngleDeg, float damage) {
        Vec3 origin = chest(self);
        Vec3 fwd = forwardFlat(self);
        // A half-angle of 65 degrees gives cos about 0.42, which makes a 130-degree arc in total.
        double cos = Math.cos(Math.toRadians(halfAngleDeg));
        double selfHalf = self.getBbWidth() * 0.5;
        // Inflating the query box by one extra block reaches players whose centre is past the
        // reach but whose edge is inside it.
        for (Player victim : level.getEntitiesOfClass(Player.class, self.getBoundingBox().inflate(reach + 1.0),
                VarkosEntity::isHostileTarget)) {
            Vec3 to = victim.position().add(0, victim.getBbHeight() * 0.5, 0).subtract(origin);
            // Centre-to-centre height gap over 2 blocks is treated as out of the slash's plane.
            if (Math.abs(to.y) > 2.0) continue;
            Vec3 flatTo = new Vec3(to.x, 0, to.z);
            // reach is measured edge to edge
            double gap = flatTo.length() - selfHalf - victim.getBbWidth() * 0.5;
            if (gap > reach) continue;
            // This skips the angle test when the victim's centre is almost on Varkos's centre.
            // Otherwise normalizing a near-zero vector would decide the hit.
            if (flatTo.lengthSqr() > 1e-4 && flatTo.normalize().dot(fwd) < cos) continue;
            // Crit particles appear only on players that were actually hurt.
            if (!self.hurtChallenger(level, victim, damage)) continue;
            Fx.burst(level, ParticleTypes.CRIT, victim.position().add(0, victim.getBbHeight() * 0.5, 0), 5, 0.25,
                    0.06);
        }
        Vec3 bladeMid = origin.add(fwd.scale(reach * 0.6));
        Fx.burst(level, ParticleTypes.SWEEP_ATTACK, bladeMid, 1, 0.2, 0.0);
        Fx.burst(level, VIOLET, bladeMid, 3, 0.3, 0.02);
    }

    // === DAGGER FLURRY ===

    private static final float DAGGER_SLASH_DMG = 4f;
    private static final int DAGGER_SLASHES = 8;
    private static final double DAGGER_REACH = 3.5;
    /** Per-tick forward creep while the blades are out. */
    private static final double DAGGER_DRIFT_SPEED = 0.09;
    private static final double DAGGER_DRIFT_TOTAL = 2.5;
    /** Edge-to-edge distance at which the drift stops. */
    private static final double DAGGER_DRIFT_STANDOFF = 1.0;

    public static final VarkosMove DAGGER_FLURRY = new VarkosMove() {
        @Override public byte action() { return 1; }
        @Override public int windup() { return 20; }
        @Override public int recover() { return 55; }
        @Override public double minRange() { return 0; }
        @Override public double maxRange() { return 5; }
        @Override public int weight() { return 30; }
        @Override public boolean rooted() { return true; }
        // The look locks 4 ticks before the strike, at tick 16 of 20.
        @Override public int lookLockAt() { return windup() - 4; }
        @Override public int retrackAt() { return Integer.MAX_VALUE; } // commit to the lane
        @Override public float lockedTurnSpeed() { return 6f; }

        @Override public SoundEvent commitCue() { return SoundEvents.PLAYER_ATTACK_KNOCKBACK; }
        @Override public float commitCuePitch() { return 1.5f; }
        @Override public double dangerRadius() { return DAGGER_REACH; }

        @Override public boolean canStart(VarkosEntity self, ServerLevel level, LivingEntity target) {
            // close range only: within 5 blocks
            return self.distanceToSqr(target) <= 25.0;
        }

        @Override public void windupTick(VarkosEntity self, ServerLevel level, LivingEntity target, int w) {
            Fx.burst(level, VIOLET,
                    self.position().add(forwardFlat(self).scale(0.5)).add(0, self.getBbHeight() * 0.4, 0), 2, 0.25, 0.02);
            // two metallic slides as the blades come out
            int unsheathe = Math.round(self.currentWindup() * 0.45f);
            if (w == unsheathe || w == unsheathe + 2) {
                Fx.sound(level, self.position(), SoundEvents.ARMOR_EQUIP_CHAIN.value(),
                        SoundSource.HOSTILE, 0.9f, w == unsheathe ? 1.55f : 1.8f);
            }
        }

        @Override public void strike(VarkosEntity self, ServerLevel level, LivingEntity target) {
            // Each strike refills the drift budget to 2.5 blocks. driveFlurryDrift spends it down.
            self.flurryDriftLeft = DAGGER_DRIFT_TOTAL;
            slashArc(self, level, DAGGER_REACH, 65.0, DAGGER_SLASH_DMG);
            Fx.sound(level, self.position(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE, 1f, 1.4f);
        }

        @Override public void recoverTick(VarkosEntity self, ServerLevel level, LivingEntity target, int t) {
            // 30 ticks: three per slash plus six.
            if (t > DAGGER_SLASHES * 3 + 6) return; // active slashing window is over
            // walk in slow, with the guard
            if (target != null) driveFlurryDrift(self, target);
            // 30 / 8 = 3.75 rounds to 4, so a slash lands on every fourth tick of the 30-tick
            // active window.
            int cadence = Math.round((DAGGER_SLASHES * 3 + 6) / (float) DAGGER_SLASHES);
            if (cadence > 0 && t % cadence == 0) {
                slashArc(self, level, DAGGER_REACH, 65.0, DAGGER_SLASH_DMG);
                Fx.sound(level, self.position(), SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.HOSTILE,
                        0.9f, 1.3f + self.getRandom().nextFloat() * 0.4f);
            }
        }

        @Override public boolean finishedEarly(VarkosEntity self, int t) {
            return hesitationCut(self, t, DAGGER_SLASHES * 3 + 6);
        }
    };

    // === IAI DASH ===

    private static final float IAI_DMG = 14f;
    private static final double IAI_RADIUS = 2.5;
    private static final int IAI_FLIGHT_TICKS = 10;

    /** Windup of the dash, clamped to 10..30 ticks. */
    static volatile int iaiHold = 20;

    public static final VarkosMove IAI_DASH = new VarkosMove() {
        @Override public byte action() { return 4; }
        // Any value of iaiHold outside 10..30 is clamped here on every read, so the field itself
        // is never range-checked.
        @Override public int windup() { return Math.max(10, Math.min(30, iaiHold)); }
        @Override public int recover() { return 40; }
        @Override public double minRange() { return 4; }
        @Override public double maxRange() { return 20; }
        @Override public int weight() { return 30; }
        @Override public boolean rooted() { return true; }
        @Override public int lookLockAt() { return windup(); }
        @Override public int retrackAt() { return Integer.MAX_VALUE; } // released into the snap, never corrected
        @Override public boolean fixedTempo() { return true; }

        @Override public SoundEvent windupCue() {
            return SoundEvents.CROSSBOW_LOADING_END.value();
        }
        @Override public float windupCuePitch() { return 1.1f; }
        @Override public float windupCueVolume() { return 0.8f; }
        @Override public SoundEvent commitCue() { return SoundEvents.PLAYER_ATTACK_SWEEP; }
        @Override public float commitCuePitch() { return 0.6f; }
        @Override public double dangerRadius() { return IAI_RADIUS; }
        @Override public boolean dangerAtTarget() { return true; } // the danger ring is drawn at the target, not at Varkos

        @Override public boolean canStart(VarkosEntity self, ServerLevel level, LivingEntity target) {
            // only against a grounded target
            return target.onGround();
        }

        @Override public void windupTick(VarkosEntity self, ServerLevel level, LivingEntity target, int w) {
            // particles at the start and the end of the hold
            if (w == 1 || w == self.currentWindup() - 1) {
                Fx.burst(level, VIOLET, self.position().add(forwardFlat(self).scale(0.4))
                        .add(0, self.getBbHeight() * 0.35, 0), 4, 0.2, 0.01);
            }
        }

        @Override public void strike(VarkosEntity self, ServerLevel level, LivingEntity target) {
            // This is cleared at launch. Only a landed cut re-arms it at flight tick 10.
            self.iaiChainArmed = false;
            driveDash(self, dashDest(self, target), true);
            Fx.sound(level, self.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.4f, 0.5f);
            Fx.burst(level, VIOLET, self.position().add(0, 0.3, 0), 12, 0.4, 0.06);
        }

        @Override public void recoverTick(VarkosEntity self, ServerLevel level, LivingEntity target, int t) {
            // During the 10 flight ticks the destination is re-read every tick, so the aim point
            // (or the target when there is none) steers the dash.
            if (t < IAI_FLIGHT_TICKS) {
                driveDash(self, dashDest(self, target), false);
                return;
            }
            if (t == IAI_FLIGHT_TICKS) {
                // the cut: every hostile player within the radius around the dash destination
                Vec3 center = dashDest(self, target);
                boolean hit = false;
                // The centre's Y is Varkos's own height whenever a committed aim exists, so the
                // vertical band follows Varkos, not the aim point.
                AABB cut = new AABB(center, center).inflate(IAI_RADIUS + 1.0, 2.5, IAI_RADIUS + 1.0);
                for (Player victim : level.getEntitiesOfClass(Player.class, cut, VarkosEntity::isHostileTarget)) {
                    // The test uses only horizontal distance. Victim height is limited just by the
                    // box's 2.5 vertical inflate around the centre.
                    Vec3 p = new Vec3(victim.getX(), center.y, victim.getZ());
                    if (p.distanceToSqr(center) <= IAI_RADIUS * IAI_RADIUS
                            && self.hurtChallenger(level, victim, IAI_DMG)) {
                        hit = true;
                        Fx.burst(level, ParticleTypes.CRIT, victim.position().add(0, victim.getBbHeight() * 0.5, 0),
                                10, 0.4, 0.1);
                    }
                }
                Fx.sound(level, center, SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.HOSTILE, 1.4f, hit ? 0.9f : 0.6f);
                Vfx.ring(level, center.add(0, 0.1, 0), IAI_RADIUS, VIOLET_COLOR, 12);
                Fx.burst(level, VIOLET, center.add(0, 0.3, 0), 14, IAI_RADIUS * 0.6, 0.05);
                // Only arms when at least one player was actually hurt by the cut.
                if (hit) self.tryArmIaiChain();
            }
        }

        @Override public boolean finishedEarly(VarkosEntity self, int t) {
            // chain armed: end right after the cut has landed
            if (self.iaiChainArmed && t - self.currentWindup() >= IAI_FLIGHT_TICKS + 2) return true;
            return hesitationCut(self, t, IAI_FLIGHT_TICKS);
        }
    };

    /**
     * Where the dash heads: the committed aim point if there is one, else the target's
     * current position, else Varkos's own position.
     */
    private static Vec3 dashDest(VarkosEntity self, @Nullable LivingEntity target) {
        Vec3 snap = self.committedAim();
        // Only X and Z come from the committed aim.
        if (snap != null) return new Vec3(snap.x, self.getY(), snap.z); // keep Varkos's own height
        return target != null ? target.position() : self.position();
    }

    /** Creep with the guard between strikes. */
    private static void driveFlurryDrift(VarkosEntity self, LivingEntity target) {
        if (self.flurryDriftLeft <= 0) return;
        Vec3 flat = new Vec3(target.getX() - self.getX(), 0, target.getZ() - self.getZ());
        double dist = flat.length();
        // never walk THROUGH anyone — stop drifting once the guard is at arm's length
        double room = dist - self.getBbWidth() * 0.5 - target.getBbWidth() * 0.5;
        // The step is the smallest of the drift speed, the drift budget left and the gap beyond
        // the standoff. Once the guard is within the standoff, the step goes negative and the
        // drift stops. For example, 2.5 blocks at 0.09 per tick lasts about 28 ticks.
        double step = Math.min(DAGGER_DRIFT_SPEED, Math.min(self.flurryDriftLeft, room - DAGGER_DRIFT_STANDOFF));
        if (step <= 0.0) return;
        // This is only reached with step > 0, which needs room > 1. That makes dist positive, so
        // the vector normalized here is never zero.
        Vec3 dir = flat.normalize();
        self.setDeltaMovement(dir.x * step, self.getDeltaMovement().y, dir.z * step);
        self.hurtMarked = true;
        self.flurryDriftLeft -= step;
    }

    /** One tick of the snap: full speed toward the spot, never overshooting it. */
    private static void driveDash(VarkosEntity self, Vec3 dest, boolean launch) {
        Vec3 flat = new Vec3(dest.x - self.getX(), 0, dest.z - self.getZ());
        double dist = flat.length();
        if (launch) {
            // size the speed to cover the distance over the flight ticks, capped at 2.2
            self.iaiDashSpeed = Math.min(2.2, dist / IAI_FLIGHT_TICKS);
        }
        // Clamping to the remaining distance keeps the last tick from carrying Varkos past the
        // spot.
        double step = Math.min(self.iaiDashSpeed, dist);
        Vec3 dir = dist < 1e-4 ? Vec3.ZERO : flat.normalize();
        self.setDeltaMovement(dir.x * step, self.getDeltaMovement().y, dir.z * step);
        // Only the launch tick sets hurtMarked. The following flight ticks just keep setting the
        // velocity.
        if (launch) self.hurtMarked = true;
        // face the direction of travel
        if (dist > 0.5) self.steerCommittedFacing((float) Math.toDegrees(Math.atan2(dir.z, dir.x)) - 90f);
    }

    // === HAMMER SLAM ===

    private static final float HAMMER_DMG = 30f;
    private static final double HAMMER_SPEED = 1.2;
    private static final double HAMMER_WIDTH = 1.2;
    private static final double HAMMER_OVERSHOOT = 3.0;
    /** Phase 2 angles the two side cracks off the main line, in degrees. */
    private static final double HAMMER_FAN_DEG = 20.0;
    /** How far ahead (ticks of chase) the lead prediction may reach. */
    private static final int HAMMER_LEAD_CAP = 35;

    public static final VarkosMove HAMMER_SLAM = new VarkosMove() {
        @Override public byte action() { return 9; }
        @Override public int windup() { return 28; }
        @Override public int recover() { return 26; }
        @Override public double minRange() { return 9; }
        @Override public double maxRange() { return 48; }
        @Override public int weight() { return 30; }
        @Override public boolean rooted() { return true; }
        @Override public int lookLockAt() { return windup() - 5; }
        @Override public int retrackAt() { return Integer.MAX_VALUE; }

        @Override public SoundEvent windupCue() {
            return SoundEvents.ARMOR_EQUIP_NETHERITE.value();
        }
        @Override public float windupCuePitch() { return 0.5f; }
        @Override public float windupCueVolume() { return 1.1f; }
        @Override public SoundEvent commitCue() { return SoundEvents.ANVIL_LAND; }
        @Override public float commitCuePitch() { return 0.7f; }

        @Override public void windupTick(VarkosEntity self, ServerLevel level, LivingEntity target, int w) {
            // particles above the head every fourth tick
            if (w % 4 == 0) {
                Fx.burst(level, VIOLET, self.position().add(0, self.getBbHeight() + 0.6, 0),
                        3, 0.3, 0.03);
            }
            // a trapdoor creak early, then a low beacon hum 8 ticks before the slam
            if (w == 2) {
                Fx.sound(level, self.position(), SoundEvents.WOODEN_TRAPDOOR_OPEN,
                        SoundSource.HOSTILE, 0.9f, 0.55f);
            }
            // With the 28-tick windup the hum plays at tick 20.
            if (w == self.currentWindup() - 8) {
                Fx.sound(level, self.position(), SoundEvents.BEACON_AMBIENT, SoundSource.HOSTILE, 1.4f, 0.6f);
            }
        }

        @Override public void strike(VarkosEntity self, ServerLevel level, LivingEntity target) {
            Vec3 origin = self.position();
            // the crack lives on solid ground, not at eye level
            double floorY = HammerCrack.floorY(level, origin);
            origin = new Vec3(origin.x, floorY, origin.z);

            Vec3 lockPoint = ledPoint(self, target, origin);
            Vec3 flat = new Vec3(lockPoint.x - origin.x, 0, lockPoint.z - origin.z);
            double lockDist = flat.length();
            // If the aim point is on Varkos's own spot, the crack falls back to his horizontal
            // facing.
            Vec3 dir = lockDist < 1e-4 ? forwardFlat(self) : flat.normalize();
            // The crack runs 3 blocks past the aimed point.
            double length = lockDist + HAMMER_OVERSHOOT;

            // one hit set per swing, shared by all of its cracks
            Set<UUID> slamHits = new HashSet<>();
            // This is given the same set that every crack of this swing fills.
            self.watchSlamForFutility(slamHits, self.distanceTo(target));
            self.spawnHammerCrack(new HammerCrack.Crack(origin, dir, length, HAMMER_SPEED, HAMMER_WIDTH,
                    HAMMER_DMG, slamHits));
            if (self.escalationPhase() >= 2) {
                // yRot takes radians. The two side cracks leave at +20 and -20 degrees from the
                // main line.
                float fan = (float) Math.toRadians(HAMMER_FAN_DEG);
                self.spawnHammerCrack(new HammerCrack.Crack(origin, dir.yRot(fan), length,
                        HAMMER_SPEED, HAMMER_WIDTH, HAMMER_DMG, slamHits));
                self.spawnHammerCrack(new HammerCrack.Crack(origin, dir.yRot(-fan), length,
                        HAMMER_SPEED, HAMMER_WIDTH, HAMMER_DMG, slamHits));
            }
            // a light, damageless shockwave at the impact point
            ThreatMoves.shockwave(level, self, 2.0, 0, 0, 0, 0.2, 0.1);

            Fx.sound(level, self.position(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.6f, 0.6f);
            Fx.shake(level, self.position(), 16.0, 0.3f, 0, 12);
            Vfx.ring(level, origin.add(0, 0.1, 0), 1.5, VIOLET_COLOR, 12);
        }
    };

    /**
     * Lead prediction: the target's movement projected ahead to where it will be when the
     * crack arrives. Iterates twice so the lead accounts for the predicted distance. Without
     * a move anchor, aims at the target's current position.
     */
    private static Vec3 ledPoint(VarkosEntity self, LivingEntity target, Vec3 origin) {
        Vec3 anchor = self.moveAnchor();
        if (anchor == null) return target.position();
        // At least 1, so a zero windup still passes a positive tick count.
        int ticks = Math.max(1, self.currentWindup());
        // Lead is the ticks the crack needs to reach the target at 1.2 blocks per tick. For
        // example, 18 blocks gives 15 ticks. The cap of 35 ticks limits this to 42 blocks.
        double lead = Math.min(HAMMER_LEAD_CAP, horizDist(origin, target.position()) / HAMMER_SPEED);
        Vec3 led = ThreatMoves.predictPos(target, anchor, ticks, (float) lead);
        // Recomputing from the first predicted point lets a target moving away or closer change
        // the lead.
        lead = Math.min(HAMMER_LEAD_CAP, horizDist(origin, led) / HAMMER_SPEED);
        return ThreatMoves.predictPos(target, anchor, ticks, (float) lead);
    }

    private static double horizDist(Vec3 a, Vec3 b) {
        double dx = b.x - a.x, dz = b.z - a.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    // === KIT ===

    public static final List<VarkosMove> KIT_P1 = List.of(IAI_DASH, HAMMER_SLAM);
    /**
     * Both kits are immutable lists, and phase 2 adds the flurry ahead of the phase 1 moves.
     */
    public static final List<VarkosMove> KIT_P2 = List.of(DAGGER_FLURRY, IAI_DASH, HAMMER_SLAM);
}
