package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TickFreeze;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.phys.Vec3;

/**
 * Gamma's ragdoll slam: lifts the victim overhead, swings it into alternating side ground slams and a
 * finishing slam ahead, then tosses it forward. Rage scales the damage. The holder is rooted for the
 * whole slam; boss victims are tick-frozen, player victims ride a grip anchor, and mobs lose their AI.
 */
public final class SlamControl {

    private SlamControl() {}

    // Ticks spent lifting the victim from chest height to overhead.
    private static final int GRAB_END = 6;
    /**
     * Timeline in ticks: lift 1–6, line to L by 16, arc to R by 28, arc back to L by 40, arc to F
     * by 50, hold at F until 56. Beats must rise strictly after GRAB_END, or frac would get a
     * zero-length phase.
     */
    private static final int[] SIDE_BEATS = {16, 28, 40}; // alternating side slams
    private static final int FINISH_BEAT = 50;            // finishing slam ahead
    private static final int END = 56;                    // toss and release
    /**
     * Outlasts END by 6 ticks; release sends a 0 window when the slam ends.
     */
    private static final int CAMERA_TICKS = 62;           // forced-camera window

    private static final float SLAM_DAMAGE = 6f;          // ground slam ~3 hearts
    private static final float FINISH_DAMAGE = 14f;       // the finisher hits hard
    private static final double SHOCK_RADIUS = 2.0;       // splash radius around each impact
    private static final double SIDE_REACH = 0.5;         // lateral impact distance
    private static final double FRONT_REACH = 0.9;

    // Forward offset of the side impacts.
    private static final double SLAM_FORWARD = 0.6;

    // Roots the holder in place for the slam.
    private static final net.minecraft.resources.ResourceLocation ROOT_ID =
            com.mimevel.awakened.core.AwId.of("gamma_slam_root");

    /**
     * One slam per holder, keyed by holder UUID; entries leave only through release.
     */
    private static final Map<UUID, Slam> ACTIVE = new ConcurrentHashMap<>();

    public static boolean isSlamming(ServerPlayer holder) { return ACTIVE.containsKey(holder.getUUID()); }

    /** True while {@code e} is the victim of an active slam. */
    public static boolean isVictim(net.minecraft.world.entity.LivingEntity e) {
        // Linear scan with identity comparison over all active slams.
        for (Slam s : ACTIVE.values()) if (s.victim == e) return true;
        return false;
    }

    /** Starts a slam: roots the holder and takes control of the victim for the whole swing. */
    public static void begin(ServerPlayer holder, net.minecraft.world.entity.LivingEntity victim, float rage) {
        if (victim.isPassenger()) victim.stopRiding(); // a ridden mount can't be yanked overhead
        boolean boss = victim instanceof com.mimevel.awakened.core.AwakenedThreat t && t.isBoss();
        Slam s = new Slam(holder, victim, boss, rage);
        ACTIVE.put(holder.getUUID(), s);

        // Root the holder for the whole slam; undone on every exit path.
        root(holder, true);

        victim.noPhysics = true; // carried: passes through terrain
        if (boss) {
            TickFreeze.freeze(victim); // the pin in tick() does the motion
        } else if (victim instanceof net.minecraft.server.level.ServerPlayer) {
            // Player victims ride a grip anchor that follows the swing.
            s.anchor = spawnAnchor(holder, victim);
        } else if (victim instanceof net.minecraft.world.entity.Mob lm) {
            lm.setNoAi(true); // Gamma owns this mob's every motion frame for the grip window
            lm.getNavigation().stop();
        }

        PowerService.playAnimation(holder, "gamma_slam");
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(holder,
                new com.mimevel.awakened.core.net.ForcedCameraPayload(CAMERA_TICKS));
        com.mimevel.awakened.content.gamma.GammaFx.slamGrab(Dmg.serverLevel(holder), victim);
    }

    /** Run one tick of an active slam: move the victim to the current beat; apply impacts at beats; toss at the end. */
    public static void tick(ServerPlayer holder) {
        Slam s = ACTIVE.get(holder.getUUID());
        if (s == null) return;
        net.minecraft.world.entity.LivingEntity v = s.victim;
        if (!holder.isAlive() || !v.isAlive() || v.isRemoved() || v.level() != holder.level()) {
            release(holder); // a dead/vanished party never wedges the slam open
            return;
        }
        // Incremented before positioning, so the first tick runs at age 1.
        s.age++;
        ServerLevel level = Dmg.serverLevel(holder);

        // ---- beat positions: overhead, left and right ground points, and the point ahead ----
        double scale = holder.getScale();
        Vec3 fwd = forward(holder.getYRot());
        Vec3 rt = right(holder.getYRot());
        Vec3 base = holder.position();
        // Offsets scale with the holder. The apex adds a fixed 0.3 above the (already scaled) box
        // height.
        double low = 0.6 * scale;
        Vec3 apex = base.add(fwd.scale(0.2 * scale)).add(0.0, holder.getBbHeight() + 0.3, 0.0); // overhead apex
        Vec3 L = base.add(rt.scale(-SIDE_REACH * scale)).add(fwd.scale(SLAM_FORWARD * scale)).add(0.0, low, 0.0);
        Vec3 R = base.add(rt.scale(SIDE_REACH * scale)).add(fwd.scale(SLAM_FORWARD * scale)).add(0.0, low, 0.0);
        Vec3 F = base.add(fwd.scale(FRONT_REACH * scale)).add(0.0, low, 0.0);
        Vec3 p = clearOfHolder(swingPoint(s.age, holder, apex, L, R, F), holder, v);
        moveVictim(s, p);

        // Even beats land on L and odd ones on R: L, R, L. The return skips the finish and end
        // checks, which never fall on a side beat.
        for (int i = 0; i < SIDE_BEATS.length; i++) if (s.age == SIDE_BEATS[i]) {
            Vec3 impact = i % 2 == 0 ? L : R;
            com.mimevel.awakened.content.gamma.GammaFx.slamImpact(level, floor(impact, base), s.rage);
            hit(holder, s, impact, SLAM_DAMAGE);
            return;
        }
        if (s.age == FINISH_BEAT) {
            com.mimevel.awakened.content.gamma.GammaFx.slamFinish(level, floor(F, base), s.rage);
            hit(holder, s, F, FINISH_DAMAGE);
            // Awarded at the finish beat whether or not the hit kills; boss victims award KILL,
            // others HIT.
            com.mimevel.awakened.core.progression.MasterySystem.award(holder, s.boss
                    ? com.mimevel.awakened.core.progression.MasteryReason.KILL
                    : com.mimevel.awakened.core.progression.MasteryReason.HIT); // finished a slam
        } else if (s.age >= END) {
            // Throw the victim forward, away from the holder.
            toss(holder, s, fwd);
            // toss already restored the victim; release's second restore is a no-op.
            release(holder);
        }
    }

    /** Where the victim is held at this age: lifted from chest height to overhead, then arcs to L, R, L,
     *  then to F; held at F after the finish. */
    private static Vec3 swingPoint(int age, ServerPlayer holder, Vec3 apex, Vec3 L, Vec3 R, Vec3 F) {
        if (age <= GRAB_END) {
            Vec3 chest = holder.position().add(0, holder.getBbHeight() * 0.6, 0); // held at chest height
            return chest.lerp(apex, frac(age, 0, GRAB_END)); // gentle lift to the overhead pose
        }
        int prev = GRAB_END;
        Vec3 from = apex;
        for (int i = 0; i < SIDE_BEATS.length; i++) {
            Vec3 to = i % 2 == 0 ? L : R;
            if (age <= SIDE_BEATS[i]) {
                // The first leg is a straight line down from overhead. Later legs between ground
                // points bow up toward the apex.
                return i == 0 ? from.lerp(to, frac(age, prev, SIDE_BEATS[i])) : arc(from, to, apex, frac(age, prev, SIDE_BEATS[i]));
            }
            prev = SIDE_BEATS[i];
            from = to;
        }
        if (age <= FINISH_BEAT) return arc(from, F, apex, frac(age, prev, FINISH_BEAT)); // last side → finish point ahead
        // Ages 51 to END keep the victim at F.
        return F; // held at the finish point
    }

    private static void hit(ServerPlayer holder, Slam s, Vec3 impact, float base) {
        ServerLevel level = Dmg.serverLevel(holder);
        // s.rage is fixed at begin: a slam begun at rage 0.3 hits at 0.8×. scaledDamage receives
        // the offset from 1× (−0.5..+0.5).
        float rage = 0.5f + s.rage; // rage scales the hit: 0.5x at none, 1.5x at full
        float dmg = com.mimevel.awakened.core.progression.MasteryScaling.scaledDamage(base, holder, "RagdollSlamAbility", rage - 1f);
        Dmg.hurt(s.victim, level, Dmg.by(holder, DamageTypes.PLAYER_ATTACK), dmg);
        // Marks the victim so its changed motion is sent to clients.
        s.victim.hurtMarked = true;
        // Others take half the victim's damage within a 4×4×4 box around the air impact point;
        // holder and victim are excluded.
        float splash = dmg * 0.5f;
        for (net.minecraft.world.entity.LivingEntity e : level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                new net.minecraft.world.phys.AABB(impact, impact).inflate(SHOCK_RADIUS),
                e -> e != holder && e != s.victim && e.isAlive())) {
            Dmg.hurt(e, level, Dmg.by(holder, DamageTypes.PLAYER_ATTACK), splash);
            Vec3 d = e.position().subtract(impact);
            // Push is horizontal only; a near-zero offset defaults to +z.
            d = d.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : new Vec3(d.x, 0, d.z).normalize();
            e.push(d.x * 0.5, 0.3, d.z * 0.5);
            e.hurtMarked = true;
        }
    }

    private static void toss(ServerPlayer holder, Slam s, Vec3 fwd) {
        net.minecraft.world.entity.LivingEntity v = s.victim;
        // restore zeroes velocity, so it must run before the fling is set. It also drops
        // noPhysics, the AI lock and the anchor.
        restore(s);
        // Fling along the holder's own facing.
        Vec3 fling = fwd.scale(0.6).add(0.0, -0.1, 0.0); // forward and slightly down
        v.setDeltaMovement(fling);
        v.hurtMarked = true;
        v.fallDistance = 0f; // no fall damage from the carry
    }

    private static void moveVictim(Slam s, Vec3 p) {
        net.minecraft.world.entity.LivingEntity v = s.victim;
        if (s.anchor != null) {
            s.anchor.setPos(p.x, p.y, p.z); // anchor follows the beat position
            s.anchor.setDeltaMovement(Vec3.ZERO);
            // Re-seats the victim if it came off the anchor mid-slam.
            if (v.getVehicle() != s.anchor) forceRide(v, s.anchor);
        } else {
            // Victims without an anchor are placed directly each tick, with motion and fall
            // distance zeroed so nothing drifts them.
            v.setDeltaMovement(Vec3.ZERO);
            v.fallDistance = 0f;
            v.setPos(p.x, p.y, p.z);
        }
    }

    /** Cancels an active slam and restores the victim. */
    public static void clearPlayer(ServerPlayer holder) { release(holder); }

    private static void release(ServerPlayer holder) {
        // Removed first, so repeat calls (death check, clearPlayer, end of slam) return early.
        Slam s = ACTIVE.remove(holder.getUUID());
        if (s == null) return;
        restore(s);
        PowerService.stopAnimation(holder);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(holder,
                new com.mimevel.awakened.core.net.ForcedCameraPayload(0));
    }

    /** Undo every grip mutation (runs at most once per slam). */
    private static void restore(Slam s) {
        // Guards a double undo: toss and release both call this.
        if (s.restored) return;
        s.restored = true;
        net.minecraft.world.entity.LivingEntity v = s.victim;
        if (s.boss) TickFreeze.release(v);
        detachAnchor(s);
        root(s.holder, false); // free the holder again
        if (v instanceof net.minecraft.world.entity.Mob lm) lm.setNoAi(false);
        v.noPhysics = false;
        v.setDeltaMovement(Vec3.ZERO);
        v.fallDistance = 0f;
    }

    /** Roots or frees the holder: movement-speed modifier, server body pin, and client notice. */
    private static void root(ServerPlayer holder, boolean rooted) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance inst =
                holder.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        if (inst != null) {
            inst.removeModifier(ROOT_ID);
            // −1.0 with ADD_MULTIPLIED_TOTAL multiplies speed by 0, so it is zero whatever other
            // modifiers exist.
            if (rooted) inst.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    ROOT_ID, -1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        com.mimevel.awakened.core.BodyPinState.setServer(holder.getUUID(), rooted);
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(holder,
                new com.mimevel.awakened.core.net.HeldRootPayload(rooted));
    }

    private static com.mimevel.awakened.content.scaler.GripAnchorEntity spawnAnchor(ServerPlayer holder,
                                                                                    net.minecraft.world.entity.LivingEntity victim) {
        ServerLevel level = Dmg.serverLevel(holder);
        com.mimevel.awakened.content.scaler.GripAnchorEntity a =
                new com.mimevel.awakened.content.scaler.GripAnchorEntity(
                        com.mimevel.awakened.content.AwakenedEntities.GRIP_ANCHOR.get(), level);
        // Starts 0.6 above the head; the next tick moves it to the beat position.
        Vec3 overhead = holder.position().add(0, holder.getBbHeight() + 0.6, 0); // starts above the holder's head
        a.setPos(overhead.x, overhead.y, overhead.z);
        level.addFreshEntity(a);
        forceRide(victim, a);
        return a;
    }

    private static void detachAnchor(Slam s) {
        if (s.anchor == null) return;
        // Dismounts only if the victim still rides this anchor, so another vehicle is left alone.
        if (s.victim.getVehicle() == s.anchor) s.victim.stopRiding();
        s.anchor.discard();
        s.anchor = null;
    }

    /** Forces the victim onto the anchor seat. */
    private static void forceRide(net.minecraft.world.entity.LivingEntity victim, com.mimevel.awakened.content.scaler.GripAnchorEntity anchor) {
        // The force flag mounts even where the usual ride checks would refuse.
        victim.startRiding(anchor, true);
    }

    /** Fraction through a phase, clamped to [0,1]. */
    private static float frac(int age, int from, int to) {
        // Age 22 in the 16→28 phase gives 0.5. Ages outside the phase clamp to 0 or 1.
        return net.minecraft.util.Mth.clamp((float) (age - from) / (to - from), 0f, 1f);
    }

    private static Vec3 floor(Vec3 p, Vec3 feet) {
        // Effects sit 0.05 above the holder's feet instead of at the air impact point.
        return new Vec3(p.x, feet.y + 0.05, p.z);
    }

    /** Keeps the victim out of the holder's body: points at or above head height pass unchanged; lower
     *  points closer than the combined half-widths (plus a margin) are pushed out horizontally to that
     *  ring, at the point's own height. */
    private static Vec3 clearOfHolder(Vec3 p, ServerPlayer holder, net.minecraft.world.entity.LivingEntity victim) {
        if (p.y >= holder.getY() + holder.getBbHeight()) return p; // above the head: no overlap possible
        // Two 0.6-wide players give a ring of 0.75.
        double ring = (holder.getBbWidth() + victim.getBbWidth()) * 0.5 + 0.15;
        double dx = p.x - holder.getX();
        double dz = p.z - holder.getZ();
        double hd = Math.sqrt(dx * dx + dz * dz);
        if (hd >= ring) return p; // already clear
        // Dead-center: no direction to push along, so use the holder's forward.
        if (hd < 1.0E-4) {
            Vec3 fwd = forward(holder.getYRot());
            return new Vec3(holder.getX() + fwd.x * ring, p.y, holder.getZ() + fwd.z * ring);
        }
        // Scales the offset out to exactly the ring radius.
        double s = ring / hd;
        return new Vec3(holder.getX() + dx * s, p.y, holder.getZ() + dz * s);
    }

    /** Quadratic arc a→b bent toward the overhead {@code apex}. t ∈ [0,1]. */
    private static Vec3 arc(Vec3 a, Vec3 b, Vec3 apex, float t) {
        float u = 1f - t;
        // Quadratic Bézier with the apex as control point. At t = 0.5 it is 0.25a + 0.5eye +
        // 0.25b, so the path bends toward the apex without reaching it.
        return a.scale(u * u).add(apex.scale(2f * u * t)).add(b.scale(t * t));
    }

    /** Horizontal forward at this yaw (Minecraft: yaw 0 = +z). */
    private static Vec3 forward(float yaw) {
        double r = Math.toRadians(yaw);
        // Yaw 0 gives (0, 0, 1); yaw 90 gives (−1, 0, 0).
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    /** Horizontal right of forward. */
    private static Vec3 right(float yaw) {
        double r = Math.toRadians(yaw);
        // Yaw 0 gives (−1, 0, 0), the right-hand side when facing +z.
        return new Vec3(-Math.cos(r), 0, -Math.sin(r));
    }

    private static final class Slam {
        private final ServerPlayer holder;
        private final net.minecraft.world.entity.LivingEntity victim;
        private final boolean boss;
        /**
         * Snapshot taken at begin; later rage changes don't alter this slam's damage.
         */
        private final float rage;
        private com.mimevel.awakened.content.scaler.GripAnchorEntity anchor;
        /**
         * Ticks since begin, starting at 0.
         */
        private int age;
        private boolean restored;
        private Slam(ServerPlayer holder, net.minecraft.world.entity.LivingEntity victim, boolean boss, float rage) {
            this.holder = holder;
            this.victim = victim;
            this.boss = boss;
            this.rage = rage;
        }
    }
}
