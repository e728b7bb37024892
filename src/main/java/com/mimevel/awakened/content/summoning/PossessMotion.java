package com.mimevel.awakened.content.summoning;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.phys.Vec3;

/**
 * Movement for possessed mobs. The body yaw is set straight from the player's
 * look yaw and the physics are applied directly, so the mob turns nothing on
 * its own. Flyers, swimmers and lava-walking striders move freely in 3D;
 * everything else gets ground physics.
 */
public final class PossessMotion {

    /**
     * Static helpers only; never instantiated.
     */
    private PossessMotion() {}

    // ---- Tuning ----
    private static final double SPEED_MULT = 1.0;
    private static final double GRAVITY = 0.08;
    private static final double DRAG = 0.98;

    // Flight
    private static final double FLIGHT_FEEL = 1.0;
    private static final double SPRINT_FLY_MULT = 1.6;
    private static final double FLY_ASCEND = 0.3;
    private static final double FLUTTER_FALL = 0.6;
    private static final double STRIDER_LAVA_SPEED = 0.1;

    // Swimming
    private static final double FLOP_HOP = 0.42;

    // Mount charge: hold jump to charge, release for a hop.
    private static final double HORSE_SPEED = 0.34;
    private static final double HORSE_JUMP_MIN = 0.42;
    private static final double HORSE_JUMP_MAX = 0.90;
    private static final double JUMP_CHARGE_RATE = 0.06;

    /** Per-mob cached vertical velocity, one map per side. */
    private static final Map<Integer, Double> VY_CLIENT = new ConcurrentHashMap<>();
    /**
     * Client and server can run in one process and share these statics, so each side keeps its own
     * map; otherwise one side's cached velocity would feed the other side's step for the same
     * entity id.
     */
    private static final Map<Integer, Double> VY_SERVER = new ConcurrentHashMap<>();
    /** Per-mob jump charge 0..1, advanced on the side that steps the mob. */
    private static final Map<Integer, Double> JUMP_CLIENT = new ConcurrentHashMap<>();
    /**
     * Split per side for the same reason as the vertical-velocity maps.
     */
    private static final Map<Integer, Double> JUMP_SERVER = new ConcurrentHashMap<>();

    /** Drop the vertical-velocity and jump-charge cache for a mob on its current side. */
    public static void clearVertical(Mob mob) {
        boolean client = mob.level().isClientSide;
        (client ? VY_CLIENT : VY_SERVER).remove(mob.getId());
        (client ? JUMP_CLIENT : JUMP_SERVER).remove(mob.getId());
    }

    /** Clear just the client-side cache for an entity id. */
    public static void clearVerticalClient(int entityId) {
        VY_CLIENT.remove(entityId);
        JUMP_CLIENT.remove(entityId);
    }

    /** Mounts that take the charged-jump controls. */
    public static boolean isChargeMount(Mob mob) {
        EntityType<?> t = mob.getType();
        return t == EntityType.HORSE || t == EntityType.DONKEY || t == EntityType.MULE
                || t == EntityType.SKELETON_HORSE || t == EntityType.ZOMBIE_HORSE;
    }

    /** Client-side charge strength 0..1. */
    public static double jumpCharge(Mob mob) {
        // Reads only the client map, so it is 0 for any mob the client has not stepped as a charge
        // mount.
        return JUMP_CLIENT.getOrDefault(mob.getId(), 0.0);
    }

    /** Whether W+Ctrl actually sprints this mob (never for creepers). */
    public static boolean canSprint(Mob mob) {
        return !(mob instanceof Creeper);
    }

    public static boolean isFlyer(Mob mob) {
        // Known flying types are matched first; any other mob counts as a flyer if it uses flying
        // navigation or a flying move control.
        return mob instanceof FlyingAnimal || mob instanceof Bat || mob instanceof Ghast
                || mob instanceof Phantom || mob instanceof Vex || mob instanceof Blaze
                || mob.getNavigation() instanceof FlyingPathNavigation
                || mob.getMoveControl() instanceof FlyingMoveControl;
    }

    public static boolean isSwimmer(Mob mob) {
        return mob.getNavigation() instanceof WaterBoundPathNavigation
                || mob.getNavigation() instanceof AmphibiousPathNavigation;
    }

    /** Mobs that "flutter" down (chicken), to slow falls. */
    private static boolean flutters(Mob mob) {
        return mob.getType() == EntityType.CHICKEN;
    }

    /** Water-bound mobs that can't wade: when beached they flop around. */
    private static boolean flopsWhenBeached(Mob mob) {
        EntityType<?> t = mob.getType();
        return t == EntityType.COD || t == EntityType.SALMON || t == EntityType.PUFFERFISH
                || t == EntityType.TROPICAL_FISH || t == EntityType.TADPOLE;
    }

    private static double flightSpeed(Mob mob) {
        EntityType<?> type = mob.getType();
        if (type == EntityType.PHANTOM) {
            return 0.80;
        }
        if (type == EntityType.VEX) {
            return 0.45;
        }
        if (type == EntityType.BAT) {
            return 0.35;
        }
        if (type == EntityType.GHAST) {
            return 0.10;
        }
        if (type == EntityType.BLAZE) {
            return 0.06;
        }
        AttributeInstance flying = mob.getAttribute(Attributes.FLYING_SPEED);
        if (flying != null) {
            // Example: a flying speed of 0.4 gives 0.4 * 0.2 = 0.08. The result is kept within
            // 0.06..1.0.
            return Mth.clamp(flying.getValue() * 0.2 * FLIGHT_FEEL, 0.06, 1.0);
        }
        AttributeInstance move = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        double walk = move != null ? move.getValue() : 0.25;
        // With no attribute the walk speed is taken as 0.25, giving 0.0875. Walkers are capped
        // lower, at 0.60.
        return Mth.clamp(walk * 0.35 * FLIGHT_FEEL, 0.06, 0.60);
    }

    private static double swimSpeed(Mob mob) {
        EntityType<?> type = mob.getType();
        if (type == EntityType.DOLPHIN) {
            return 0.22;
        }
        if (type == EntityType.GUARDIAN) {
            return 0.13;
        }
        if (type == EntityType.ELDER_GUARDIAN) {
            return 0.10;
        }
        if (type == EntityType.SQUID || type == EntityType.GLOW_SQUID) {
            return 0.12;
        }
        if (type == EntityType.AXOLOTL) {
            return 0.13;
        }
        if (type == EntityType.TURTLE) {
            return 0.07;
        }
        if (type == EntityType.TADPOLE) {
            return 0.08;
        }
        if (type == EntityType.COD || type == EntityType.TROPICAL_FISH) {
            return 0.07;
        }
        if (type == EntityType.SALMON) {
            return 0.08;
        }
        if (type == EntityType.PUFFERFISH) {
            return 0.06;
        }
        AttributeInstance move = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        double walk = move != null ? move.getValue() : 0.70;
        // Example: walk 0.25 gives 0.045, which is raised to the 0.05 floor. With no attribute,
        // 0.70 gives 0.126.
        return Mth.clamp(walk * 0.18, 0.05, 0.25);
    }

    /** Jump strength of the mob from its JUMP_STRENGTH attribute, 0.42 if it has none. */
    public static double jumpVelocity(Mob mob) {
        AttributeInstance jump = mob.getAttribute(Attributes.JUMP_STRENGTH);
        return jump != null ? jump.getValue() : 0.42;
    }

    /**
     * One step of controlled movement. Forces the body yaw to the look yaw, then
     * applies the right physics for flying / water / lava / ground.
     */
    public static void step(Mob mob, float look, float lookPitch, float forward, float strafe, boolean up, boolean sprint) {
        // Body, head and yaw all follow the camera.
        mob.setYRot(look);
        mob.setYBodyRot(look);
        mob.setYHeadRot(look);
        // Phantom pitch is inverted so the model dives when looking down.
        mob.setXRot(mob instanceof Phantom ? -lookPitch : lookPitch);

        // Order matters. A flyer in water still flies, and a strider in lava is handled before the
        // water checks. Any mob fully underwater swims, but only swimmers swim while merely
        // touching water.
        if (isFlyer(mob)) {
            freeMove(mob, look, lookPitch, forward, strafe, up, flightSpeed(mob), sprint);
        } else if (mob.getType() == EntityType.STRIDER && mob.isInLava()) {
            // Striders move through lava like swimmers through water.
            freeMove(mob, look, lookPitch, forward, strafe, up, STRIDER_LAVA_SPEED, sprint);
        } else if (mob.isUnderWater() || (isSwimmer(mob) && mob.isInWater())) {
            freeMove(mob, look, lookPitch, forward, strafe, up, swimSpeed(mob), sprint);
        } else {
            groundStep(mob, look, forward, strafe, up, sprint);
        }

        // Animation state is only recomputed on the client.
        if (mob.level().isClientSide) {
            // Recompute the walk animation from the movement just applied.
            mob.calculateEntityAnimation(false);
        }
    }

    /**
     * Ground physics applied directly (one move() per tick), using the mob's own
     * MOVEMENT_SPEED / JUMP_STRENGTH, so each mob walks at its natural speed.
     */
    private static void groundStep(Mob mob, float look, float forward, float strafe, boolean up, boolean sprint) {
        float yawRad = look * Mth.DEG_TO_RAD;
        double s = Mth.sin(yawRad);
        double c = Mth.cos(yawRad);

        // Constant world-space horizontal velocity; walls and ledges are left to move()'s collision.
        Vec3 wish = new Vec3(strafe * c - forward * s, 0.0, forward * c + strafe * s);
        // Diagonal input has length about 1.41 and is normalized so diagonals are no faster.
        // Near-zero input (length under 0.01) is left unnormalized to avoid scaling a zero vector.
        if (wish.lengthSqr() > 1.0e-4) {
            wish = wish.normalize();
        }

        // Sprinting is only set while moving forward.
        mob.setSprinting(sprint && forward > 0.0f && canSprint(mob));

        // Charge mounts get a fixed pace; beached fish flop at their swim pace; others use MOVEMENT_SPEED.
        double speed = isChargeMount(mob)
                ? (HORSE_SPEED * FLIGHT_FEEL)
                : (flopsWhenBeached(mob)
                        ? swimSpeed(mob)
                        : mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * SPEED_MULT);
        Vec3 v = wish.scale(speed);

        Map<Integer, Double> vyMap = mob.level().isClientSide ? VY_CLIENT : VY_SERVER;
        // Counting a collision below as grounded lets the mob jump even when onGround() lags.
        boolean grounded = mob.onGround() || mob.verticalCollisionBelow;
        // Vertical velocity is kept in our own double cache and advanced with gravity and drag.
        double vy = (vyMap.getOrDefault(mob.getId(), mob.getDeltaMovement().y) - GRAVITY) * DRAG;

        // Vertical: charge-mount controls, beached flops, plain jumps, or fluttering falls.
        if (isChargeMount(mob)) {
            // Charge mounts never take the plain-jump or flop branches.
            vy = chargeJump(mob, grounded, up, vy);
        } else if (grounded && flopsWhenBeached(mob)) {
            // Checked before the plain jump, so beached fish hop whether or not jump is held.
            vy = FLOP_HOP;   // beached fish keep hopping on their own
        } else if (grounded && up) {
            vy = jumpVelocity(mob);   // plain mobs jump at their own strength
        } else if (vy < 0.0 && flutters(mob)) {
            vy *= FLUTTER_FALL;
        }

        mob.setDeltaMovement(v.x, vy, v.z);
        mob.move(MoverType.SELF, mob.getDeltaMovement());
        // Resetting to zero stops gravity from piling up in the cache while the mob stands or is
        // under a ceiling.
        if (mob.verticalCollision) {
            vy = 0.0;   // hit floor or ceiling
        }
        // The cache holds the post-collision value that the next tick starts from.
        vyMap.put(mob.getId(), vy);
    }

    /**
     * Mount-charge jump. Holding jump while grounded builds the charge; releasing
     * it launches a hop scaled between the min and max strength.
     */
    private static double chargeJump(Mob mob, boolean grounded, boolean up, double gravityVy) {
        Map<Integer, Double> jumpMap = mob.level().isClientSide ? JUMP_CLIENT : JUMP_SERVER;
        double charge = jumpMap.getOrDefault(mob.getId(), 0.0);
        double vy = gravityVy;
        // Leaving the ground drops any charge, so a charge never carries over a fall.
        if (!grounded) {
            charge = 0.0;
        } else if (up) {
            // At 0.06 per tick the charge is full after 17 ticks held.
            charge = Math.min(1.0, charge + JUMP_CHARGE_RATE);
        } else if (charge > 0) {
            // Example: charge 0.5 gives 0.42 + 0.48 * 0.5 = 0.66, and a full charge gives 0.90.
            // The hop fires only on release while grounded.
            vy = HORSE_JUMP_MIN + (HORSE_JUMP_MAX - HORSE_JUMP_MIN) * charge;
            charge = 0.0;
        }
        jumpMap.put(mob.getId(), charge);
        return vy;
    }

    /** Free 3D movement along the view: W toward where you look (pitching
     *  up/down moves up/down), W+Ctrl sprints, jump ascends. */
    private static void freeMove(Mob mob, float look, float lookPitch, float forward, float strafe, boolean up, double baseSpeed, boolean sprint) {
        float yawRad = look * Mth.DEG_TO_RAD;
        float pitchRad = lookPitch * Mth.DEG_TO_RAD;
        double sinY = Mth.sin(yawRad);
        double cosY = Mth.cos(yawRad);
        double cosP = Mth.cos(pitchRad);
        double sinP = Mth.sin(pitchRad);
        // A unit view vector; looking down (positive pitch) gives a negative y, so W descends.
        Vec3 look3 = new Vec3(-sinY * cosP, -sinP, cosY * cosP);
        // A horizontal vector for strafing, matching the strafe axis used in groundStep.
        Vec3 fwd = new Vec3(cosY, 0.0, sinY);

        Vec3 wish = look3.scale(forward).add(fwd.scale(strafe));
        if (wish.lengthSqr() > 1.0e-4) {
            wish = wish.normalize();
        }
        // Example: a phantom's 0.80 becomes 1.28 when sprinting.
        double speed = baseSpeed * (sprint && canSprint(mob) ? SPRINT_FLY_MULT : 1.0);
        Vec3 vel = wish.scale(speed);
        if (up) {
            // Added after normalizing and scaling, so jump always adds 0.3 upward on top of the
            // move speed.
            vel = vel.add(0, FLY_ASCEND, 0);
        }

        mob.setDeltaMovement(vel);
        mob.move(MoverType.SELF, vel);
        // Free movement never builds up fall distance.
        mob.resetFallDistance();
        // Clearing the cache makes the next ground step start from the current vertical motion,
        // not a stale value.
        clearVertical(mob);
    }

}
