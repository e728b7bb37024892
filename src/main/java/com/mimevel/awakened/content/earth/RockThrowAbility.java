package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Raises up to {@link #MAX_HOVER} rocks from the ground the player stands on;
 * they hover in front of the player until punched toward the aimed point.
 *
 * <p>Materials with pellets fire as a spread of {@link #GRAVEL_PELLETS}
 * projectiles instead of launching the rock itself. Rocks left farther than
 * {@link #MAX_REACH} from the player's eye crumble.
 */
public final class RockThrowAbility extends Ability {
    private static final double FORWARD = 1.5;
    private static final double START_SINK = 0.6;
    private static final double HOVER_SPREAD = 0.9;
    private static final float HOVER_SIZE = 0.85f;
    private static final int MAX_HOVER = 3;
    private static final double AIM_RANGE = 26;
    /** Unlaunched rocks farther than this (blocks) from the eye crumble. */
    private static final double MAX_REACH = 6.0;
    /** Pellets per shotgun blast. */
    private static final int GRAVEL_PELLETS = 6;

    /** Max eye distance at which a rock can be summoned or punched. */
    private static final double PUNCH_DIST = 3.5;
    /** Min horizontal alignment between look and rock for a punch to land. */
    private static final double PUNCH_FLAT_DOT = 0.6;
    /** Min forward alignment of a hover spot relative to the player. */
    private static final double FRONT_DOT = 0.5;

    /** Forward distances tried when placing a hover rock. */
    private static final double[] RELOC_FORWARD = {1.5, 1.2, 0.95};
    /** Vertical offsets from eye height tried at each forward distance. */
    private static final double[] RELOC_RISE = {0.0, -0.45, 0.45};

    /** Steepest allowed launch from horizontal, in degrees. */
    private static final double MAX_LAUNCH_PITCH_DEG = 48;
    /** tan() of {@link #MAX_LAUNCH_PITCH_DEG}. */
    private static final double MAX_LAUNCH_TAN = Math.tan(
            Math.toRadians(MAX_LAUNCH_PITCH_DEG));

    private static final float FLAT_DAMAGE = 12;

    /**
     * Per-player hover rocks. Entries can go stale (removed or launched), so callers prune before
     * counting or choosing.
     */
    private final Map<UUID, List<HoverRockEntity>> rocks = playerState();

    public RockThrowAbility() {
        super("rock_throw", 16, 0);
    }

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(FLAT_DAMAGE).build();
    }

    @Override public boolean usesGripControls() { return true; }

    @Override public String activationAnimation(ServerPlayer player) {
        return "rock_summon";
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (!EarthMaterial.standingOnEarth(player)) {
            return fail(player, "ability.awakened.rock_throw.airborne");
        }
        List<HoverRockEntity> list = rocks.computeIfAbsent(
                player.getUUID(), k -> new ArrayList<>());
        // Pruning first keeps launched or removed rocks from counting toward MAX_HOVER.
        prune(list);
        if (list.size() >= MAX_HOVER) {
            return fail(player, "ability.awakened.rock_throw.full");
        }

        ServerLevel level = player.serverLevel();
        EarthMaterial mat = EarthMaterial.under(player);
        Vec3 fwd = flatLook(player);
        // Horizontal perpendicular of fwd: fwd (0,0,1) gives (−1,0,0).
        Vec3 right = new Vec3(-fwd.z, 0, fwd.x);

        int i = list.size();
        // Alternate sides outward: 0, +1, -1, ... times the spread.
        double lateral = ((i % 2 == 0) ? 1 : -1)
                * ((i + 1) / 2) * HOVER_SPREAD;
        Vec3 hover = resolveHover(level, player, fwd, right, lateral);
        if (hover == null) {
            return fail(player, "ability.awakened.rock_throw.blocked");
        }
        int gy = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(hover.x), (int) Math.floor(hover.z));
        // Cap the ground level at just above the player's feet.
        double groundY = Math.min(gy, player.getY() + 1.0);
        // Start below the hover target and let the rock rise into place.
        double startY = Math.min(groundY, hover.y) - START_SINK;
        Vec3 spawnPos = new Vec3(hover.x, startY, hover.z);

        list.add(HoverRockEntity.spawn(level, spawnPos, hover, mat,
                HOVER_SIZE, player.getUUID()));
        EarthFx.rockStamp(level, new Vec3(hover.x, groundY, hover.z), mat);
        Fx.shake(level, new Vec3(hover.x, groundY, hover.z), 8, 0.06f, 0, 6);
        return true;
    }

    // Distance is measured to the eye so the leash matches the punch range.
    @Override
    public void serverTick(ServerPlayer player) {
        // get() rather than computeIfAbsent, so players who never cast get no entry.
        List<HoverRockEntity> list = rocks.get(player.getUUID());
        if (list == null || list.isEmpty()) return;
        ServerLevel level = player.serverLevel();
        double maxSq = MAX_REACH * MAX_REACH;
        Vec3 eye = player.getEyePosition();
        list.removeIf(r -> {
            // Launched rocks leave the list without a discard, so they keep flying.
            if (r == null || r.isRemoved() || r.launched()) return true;
            if (r.position().distanceToSqr(eye) > maxSq) {
                EarthFx.rockCrumble(level, r.position(), r.material());
                r.discard();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        // Only action 0 punches; every other action is ignored.
        if (action != 0) return;
        List<HoverRockEntity> list = rocks.get(player.getUUID());
        if (list == null) return;
        prune(list);
        if (list.isEmpty()) return;

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 flatLook = new Vec3(look.x, 0, look.z);
        // Looking straight up or down has no horizontal heading, so nothing is punched.
        if (flatLook.lengthSqr() < 1.0e-4) return;
        flatLook = flatLook.normalize();

        // Punch whichever rock is most in front of the player.
        HoverRockEntity best = null;
        // This starts below any possible dot, so the first rock always becomes the initial best.
        double bestAlign = -Double.MAX_VALUE;
        for (HoverRockEntity r : list) {
            Vec3 to = r.position().subtract(eye);
            Vec3 flatTo = new Vec3(to.x, 0, to.z);
            // A rock straight above or below the eye counts as fully aligned.
            double align = flatTo.lengthSqr() < 1.0e-4
                    ? 1.0 : flatTo.normalize().dot(flatLook);
            if (align > bestAlign) {
                bestAlign = align;
                best = r;
            }
        }
        if (best == null) return;
        // Too far off to the side or out of reach: the punch misses.
        if (bestAlign <= PUNCH_FLAT_DOT
                || best.position().distanceToSqr(eye) > PUNCH_DIST * PUNCH_DIST) {
            return;
        }
        // Taken out of the list before launching so later prunes and ticks never touch it again.
        list.remove(best);

        EarthMaterial mat = best.material();
        Vec3 from = best.position();
        // Fly from the rock toward the point under the crosshair.
        Vec3 aim = AimUtil.aimedPosition(player, AIM_RANGE);
        Vec3 dir = aim.subtract(from);
        // If the aimed point sits on the rock, the raw look direction is used instead of a zero
        // vector.
        if (dir.lengthSqr() < 1.0e-4) dir = player.getLookAngle();
        dir = clampLaunchPitch(dir.normalize(), player);
        float dmg = MasteryScaling.scaledDamage(FLAT_DAMAGE, player, balanceKey());

        if (mat.pellets() > 0) {
            // Shotgun: the rock bursts into a spread of pellets.
            fireShotgun(player.serverLevel(), player, from, dir, mat, dmg);
            EarthFx.rockFling(player.serverLevel(), from, mat);
            // The pellets carry the damage, so the rock itself is removed.
            best.discard();
        } else {
            best.launch(dir, dmg, mat.launchSpeed(), balanceKey());
        }
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "rock_punch");
        Fx.shake(player.serverLevel(), player.position(), 6, 0.05f, 0, 6);
    }

    private static void fireShotgun(ServerLevel level, ServerPlayer player,
                                    Vec3 from, Vec3 dir, EarthMaterial mat,
                                    float dmg) {
        for (int i = 0; i < GRAVEL_PELLETS; i++) {
            KineticProjectile pellet = new KineticProjectile(
                    AwakenedEntities.KINETIC_CHARGE.get(), player, level,
                    new ItemStack(mat.item()));
            pellet.setPos(from.x, from.y, from.z);
            // Each pellet carries a fraction of the rock's damage and knockback.
            pellet.configure(dmg * 0.33f, dmg * 0.12f, 1.5f,
                    mat.knockback() * 0.6f);
            pellet.setGravity(0.04);
            // An inaccuracy of 7 gives each pellet its own random deviation, which produces the
            // spread.
            pellet.shoot(dir.x, dir.y, dir.z, (float) mat.launchSpeed(), 7f);
            level.addFreshEntity(pellet);
        }
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        List<HoverRockEntity> list = rocks.remove(player.getUUID());
        if (list != null) {
            list.forEach(r -> {
                // Rocks already in flight stay in the world; only hovering ones are removed.
                if (r != null && !r.launched()) r.discard();
            });
        }
        super.clearPlayer(player);
    }

    private static void prune(List<HoverRockEntity> list) {
        list.removeIf(r -> r == null || r.isRemoved() || r.launched());
    }

    /**
     * First viable hover position, or null if none: each candidate must have
     * open space for the rock and a clear line from the eye within punch
     * range. Forward distances are tried in {@link #RELOC_FORWARD} order,
     * each with every offset in {@link #RELOC_RISE}.
     */
    private static Vec3 resolveHover(ServerLevel level, ServerPlayer player,
                                     Vec3 fwd, Vec3 right, double lateral) {
        Vec3 eye = player.getEyePosition();
        double baseY = player.getEyeY();
        for (double f : RELOC_FORWARD) {
            // x/z start from the feet, shifted along fwd and right. Height comes from the eye plus
            // each RELOC_RISE offset.
            double cx = player.getX() + fwd.x * f + right.x * lateral;
            double cz = player.getZ() + fwd.z * f + right.z * lateral;
            for (double dy : RELOC_RISE) {
                Vec3 cand = new Vec3(cx, baseY + dy, cz);
                if (clearAndPunchable(level, player, eye, fwd, cand)) {
                    return cand;
                }
            }
        }
        return null;
    }

    private static boolean clearAndPunchable(ServerLevel level,
                                             ServerPlayer player, Vec3 eye,
                                             Vec3 fwd, Vec3 cand) {
        // Half of HOVER_SIZE: 0.425, so the box is 0.85 wide.
        double h = HOVER_SIZE / 2.0;
        AABB box = new AABB(cand.x - h, cand.y - h, cand.z - h,
                            cand.x + h, cand.y + h, cand.z + h);
        if (!level.noCollision(box)) return false;
        // Must be in front of the player, within reach, with a clear line.
        Vec3 to = cand.subtract(eye);
        double dist = to.length();
        // Every candidate must be within PUNCH_DIST. Otherwise a rock could be summoned that can
        // never be punched.
        if (dist < 1.0e-4 || dist > PUNCH_DIST) return false;
        double horiz = Math.sqrt(to.x * to.x + to.z * to.z);
        if (horiz < 1.0e-4) return false; // straight above or below the eye
        // FRONT_DOT 0.5 allows up to 60° off the facing direction.
        if ((to.x * fwd.x + to.z * fwd.z) / horiz < FRONT_DOT) return false;
        ClipContext ctx = new ClipContext(eye, cand,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        // Any colliding block between eye and spot rejects it; fluids do not.
        return level.clip(ctx).getType() != HitResult.Type.BLOCK;
    }

    /** Horizontal look direction, normalized; +Z if looking straight up/down. */
    private static Vec3 flatLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 fwd = new Vec3(look.x, 0, look.z);
        // Returns a unit vector in every case, so callers can scale it directly.
        return fwd.lengthSqr() < 1.0e-4
                ? new Vec3(0, 0, 1) : fwd.normalize();
    }

    /** Lowers upward throws steeper than {@link #MAX_LAUNCH_PITCH_DEG}. */
    private static Vec3 clampLaunchPitch(Vec3 dir, ServerPlayer player) {
        double h = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        // tan 48° ≈ 1.11. Level and downward throws always pass unchanged.
        if (dir.y <= h * MAX_LAUNCH_TAN) return dir;
        if (h < 1.0e-4) {
            Vec3 flat = flatLook(player);
            // A near-vertical throw has no heading of its own, so it borrows the player's facing
            // at exactly 48°.
            return new Vec3(flat.x, MAX_LAUNCH_TAN, flat.z).normalize();
        }
        // Keeps the horizontal heading and sets the rise to exactly the 48° limit.
        return new Vec3(dir.x, h * MAX_LAUNCH_TAN, dir.z).normalize();
    }
}
