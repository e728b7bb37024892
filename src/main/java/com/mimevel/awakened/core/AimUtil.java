package com.mimevel.awakened.core;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server aim helpers: an eye ray pick ({@link #aimedLivingEntity}), a look-cone pick
 * ({@link #aimedLivingCone}), a forgiving ray-then-cone pick ({@link #aimedLivingSoft}),
 * and the block ray used for ground targets ({@link #aimedPosition}).
 */
public final class AimUtil {

    private AimUtil() {}

    /** Living entities inside a spherical AOE around {@code aim}, excluding the caster. */
    public static List<LivingEntity> livingAround(ServerPlayer caster, Vec3 aim, double radius) {
        // The box is only a prefilter; the exact test is the sphere around the entity's position.
        // A radius of 0 keeps only entities exactly at aim.
        return caster.serverLevel().getEntitiesOfClass(LivingEntity.class,
                new AABB(aim, aim).inflate(radius),
                e -> e != caster && e.isAlive() && e.distanceToSqr(aim) <= radius * radius);
    }

    /** The living entity inside the look cone (within {@code range} of the eye and
     * {@code maxAngleDeg} of look, with no blocking collider in between) that is best
     * aligned with the crosshair and accepted by {@code valid}, or null. */
    public static LivingEntity aimedLivingCone(ServerPlayer caster, double range, double maxAngleDeg,
                                         Predicate<LivingEntity> valid) {
        Pick pick = conePick(caster, range, maxAngleDeg, valid);
        return pick.filtered();
    }

    private record Pick(@Nullable LivingEntity filtered, boolean sawAny) {}

    /** {@link #aimedLivingCone} plus whether any living, unblocked entity sat inside the cone
     * regardless of {@code valid}. */
    private static Pick conePick(ServerPlayer caster, double range, double maxAngleDeg,
                                             Predicate<LivingEntity> valid) {
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle().normalize();
        // widen the search box by the cone's lateral reach at full range
        double margin = range * Math.sin(Math.toRadians(maxAngleDeg)) + 1.0;
        AABB search = caster.getBoundingBox().expandTowards(look.scale(range)).inflate(margin);
        LivingEntity best = null;
        boolean sawAny = false;
        double threshold = Math.cos(Math.toRadians(maxAngleDeg));
        // Starting at the threshold means only entities strictly inside the cone win. The highest
        // cosine, the smallest angle, is chosen.
        double bestScore = threshold;
        for (LivingEntity e : caster.serverLevel().getEntitiesOfClass(LivingEntity.class, search,
                c -> c != caster && c.isAlive())) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double len = to.length();
            // A centre within 1e-3 of the eye is skipped to avoid dividing by a near-zero length.
            if (len > range || len < 1e-3) continue;
            double align = to.scale(1.0 / len).dot(look);
            if (align <= threshold) continue;
            // Line of sight is tested only to the bounding-box centre, so an entity whose centre
            // is behind a block is ignored.
            ClipContext ray = new ClipContext(eye, e.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster);
            if (caster.serverLevel().clip(ray).getType() == HitResult.Type.BLOCK) continue;
            // This is set before the valid test so candidates that valid refuses still count as
            // seen.
            sawAny = true;
            if (valid.test(e) && align > bestScore) {
                bestScore = align;
                best = e;
            }
        }
        return new Pick(best, sawAny);
    }

    /** The nearest living entity the crosshair ray intersects within {@code maxDist}, or null. */
    public static LivingEntity aimedLivingEntity(ServerPlayer caster, double maxDist) {
        return aimedLivingEntity(caster, maxDist, e -> true);
    }

    /** The eye ray pick first, falling back to the look cone of {@code coneDeg}. */
    public static LivingEntity aimedLivingSoft(ServerPlayer caster, double maxDist, double coneDeg,
                                        Predicate<LivingEntity> valid) {
        return aimedLivingSoftPick(caster, maxDist, coneDeg, valid).target();
    }

    /** {@link #aimedLivingSoft}'s result; {@code sawCandidate} is true when a living target
     * was under the aim even if {@code valid} refused it. */
    public record SoftPick(@Nullable LivingEntity target, boolean sawCandidate) {
        public boolean found() { return target != null; }
        /** A living target was under the aim, but none was accepted. */
        public boolean rejected() { return target == null && sawCandidate; }
    }

    /** {@link #aimedLivingSoft} with the rejection evidence: the eye ray first, then the look cone. */
    public static SoftPick aimedLivingSoftPick(ServerPlayer caster, double maxDist, double coneDeg,
                                        Predicate<LivingEntity> valid) {
        Pick ray = rayPick(caster, maxDist, valid);
        // A ray hit is by definition a seen candidate.
        if (ray.filtered() != null) return new SoftPick(ray.filtered(), true);
        Pick cone = conePick(caster, maxDist, coneDeg, valid);
        // The cone is only tried when the ray found nothing valid. A candidate seen by either pass
        // marks the result as rejected.
        return new SoftPick(cone.filtered(), ray.sawAny() || cone.sawAny());
    }

    /** {@link #aimedLivingEntity} restricted to entities accepted by {@code valid}. */
    public static LivingEntity aimedLivingEntity(ServerPlayer caster, double maxDist,
                                                  Predicate<LivingEntity> valid) {
        return rayPick(caster, maxDist, valid).filtered();
    }

    private static Pick rayPick(ServerPlayer caster, double maxDist,
                                         Predicate<LivingEntity> valid) {
        Vec3 start = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        Vec3 end = start.add(look.scale(maxDist));

        // The 1-block inflate covers the 0.3 hitbox growth used in the clip below.
        AABB search = caster.getBoundingBox().expandTowards(look.scale(maxDist)).inflate(1.0);
        LivingEntity best = null;
        boolean sawAny = false;
        // Hits must be strictly nearer than maxDist. On equal distance the first candidate found
        // is kept.
        double bestDistSqr = maxDist * maxDist;
        for (LivingEntity candidate : caster.serverLevel().getEntitiesOfClass(LivingEntity.class, search,
                e -> e != caster && e.isAlive())) {
            // Boxes are grown by 0.3 so thin or small targets are easier to hit.
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.3).clip(start, end);
            if (hit.isEmpty() || start.distanceToSqr(hit.get()) > maxDist * maxDist) continue;

            sawAny = true;
            double distSqr = start.distanceToSqr(hit.get());
            if (valid.test(candidate) && distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                best = candidate;
            }
        }
        return new Pick(best, sawAny);
    }

    /** The point the crosshair hits within {@code maxDist}: a block face, else the far end of the ray. */
    public static Vec3 aimedPosition(ServerPlayer caster, double maxDist) {
        Vec3 start = caster.getEyePosition();
        Vec3 end = start.add(caster.getViewVector(1.0F).scale(maxDist));
        BlockHitResult hit = caster.serverLevel().clip(
                new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // Fluids are ignored, so the ray passes through water and lava.
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /** Horizontal direction (Y zeroed, normalized) from {@code from} to {@code to}. Defaults to +Z
     * when the two points share an XZ column. */
    public static Vec3 horizontalDir(Vec3 from, Vec3 to) {
        Vec3 d = new Vec3(to.x - from.x, 0, to.z - from.z);
        // The cutoff is a squared length, so points within 0.01 blocks horizontally count as the
        // same column.
        return d.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : d.normalize();
    }

    /** The casting hand's world position: forward along the view, to the main-arm side, slightly below the eye. */
    public static Vec3 handPosition(ServerPlayer caster) {
        return handPosition(caster, false);
    }

    /** {@link #handPosition} with side: {@code offHand} swaps to the caster's off-hand arm. */
    public static Vec3 handPosition(ServerPlayer caster, boolean offHand) {
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        double yaw = Math.toRadians(caster.getYRot());
        // The side vector uses only yaw, so the hand offset stays level whatever the pitch. Yaw 0,
        // facing +Z, gives right = (-1, 0, 0).
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        double mainSide = caster.getMainArm() == HumanoidArm.RIGHT ? 1.0 : -1.0;
        double sign = offHand ? -mainSide : mainSide;
        // The hand sits 0.55 forward along the look, 0.42 to the side and 0.28 below the eye.
        return eye.add(look.scale(0.55)).add(right.scale(0.42 * sign)).add(0, -0.28, 0);
    }
}
