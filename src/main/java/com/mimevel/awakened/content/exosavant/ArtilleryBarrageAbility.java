/*
 * Runs a timed artillery salvo. activate fixes a ground target zone once, stores it in a
 * per-player Salvo and starts the barrage presentation window, and it refuses a second salvo while
 * one is pending. Each serverTick advances that salvo and fires enough shells to keep pace with
 * elapsed time, then drops the entry once the window ends. Each shell is launched from beside the
 * player's head on a computed arc that lands at a random point inside the zone.
 */
package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * ARTILLERY BARRAGE — auto-fired ballistic shells walked over a target zone.
 */
public final class ArtilleryBarrageAbility extends Ability {
    private static final int UNLOCK = 13;
    private static final float COST = 45f;
    private static final double RANGE = 40;
    private static final int SHELL_COUNT = 24;
    /**
     * The 24 shells are spread over this many ticks; the same value sizes the deploy window and
     * how long the zone ring is shown.
     */
    private static final int SALVO_TICKS = 50;
    private static final double ZONE_RADIUS = 5;
    private static final double GROUND_PROBE = 48;

    private static final double SHELL_GRAVITY = 0.06;
    private static final int FLIGHT_TICKS = 40;
    /**
     * Horizontal launch velocity is multiplied by this factor over the plain no-drag solution,
     * while the vertical term is left uncorrected.
     */
    private static final double DRAG_COMP = 1.2;

    private static final float SHELL_INACCURACY = 0.5f;
    private static final float SHELL_IMPACT = 6;
    private static final float SHELL_AOE = 5;
    private static final float SHELL_AOE_RADIUS = 3;
    private static final float SHELL_KNOCKBACK = 0.05f;
    private static final double SHELL_KNOCKBACK_LIFT = 0.0;
    private static final double SHELL_CONTACT_RADIUS = 0.6;

    /**
     * Per-player salvo progress: zone is fixed at activation, elapsed counts ticks since then and
     * fired counts shells launched so far.
     */
    private static final class Salvo {
        private final Vec3 zone;
        private int elapsed;
        private int fired;
        private Salvo(Vec3 zone) { this.zone = zone; }
    }

    /**
     * Presence of an entry means a salvo is in progress; activate fails while one exists, and
     * serverTick removes it when done.
     */
    private final Map<UUID, Salvo> salvos = playerState();

    public ArtilleryBarrageAbility() {
        super("artillery_barrage", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(SHELL_IMPACT).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (!ExoLoadout.usableSuited(player)) return false;
        if (salvos.containsKey(player.getUUID()))
            return fail(player, "awakened.exosavant.barrage_busy");
        ServerLevel level = player.serverLevel();
        // The zone is resolved once here, so turning away afterwards does not move the salvo.
        Vec3 zone = resolveZone(player, level, 1f).zone();
        salvos.put(player.getUUID(), new Salvo(zone));
        // ExoDeploy keeps the barrage presented for SALVO_TICKS plus its own 8-tick tail.
        ExoDeploy.deployBarrage(player, SALVO_TICKS);
        player.swing(InteractionHand.MAIN_HAND);
        Fx.sound(level, player.position(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1f, 0.6f);
        Fx.sound(level, player.position(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5f, 0.7f);
        Vfx.ring(level, zone.add(0, 0.1, 0), ZONE_RADIUS, ExoFx.STEEL, SALVO_TICKS);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Salvo salvo = salvos.get(player.getUUID());
        if (salvo == null) return;
        salvo.elapsed++;
        ServerLevel level = player.serverLevel();
        // Cumulative quota rounded up: elapsed 1 gives ceil(0.48) = 1, elapsed 3 gives ceil(1.44)
        // = 2 and elapsed 50 gives 24, so the first shell fires on the first tick and about one
        // follows every two ticks.
        int target = Math.min(SHELL_COUNT, (int) Math.ceil(SHELL_COUNT * (double) salvo.elapsed / SALVO_TICKS));
        // Fires every shell the quota has gained since the last tick, so the salvo catches up if
        // the quota jumps by more than one.
        while (salvo.fired < target) {
            fireShell(player, level, salvo.zone);
            salvo.fired++;
        }
        // Both conditions become true at tick 50, which ends the salvo.
        if (salvo.elapsed >= SALVO_TICKS || salvo.fired >= SHELL_COUNT) salvos.remove(player.getUUID());
    }

    public record ZoneSolution(Vec3 zone, boolean grounded) {}

    /** Resolve the barrage's target zone: the aimed point, dropped to the ground below if there is one. */
    public static ZoneSolution resolveZone(Player player, Level level, float partialTicks) {
        // When nothing is hit within 40 blocks, pick reports the point at the end of the ray, so
        // aim is still a usable position.
        Vec3 aim = player.pick(RANGE, partialTicks, false).getLocation();
        Vec3 down = aim.subtract(0, GROUND_PROBE, 0);
        // Probes straight down up to 48 blocks against block colliders only, ignoring fluids; if
        // nothing is hit, the aimed point itself is used and grounded is false.
        BlockHitResult hit = level.clip(new ClipContext(aim, down,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        boolean grounded = hit.getType() == HitResult.Type.BLOCK;
        return new ZoneSolution(grounded ? hit.getLocation() : aim, grounded);
    }

    /** Radius of the target zone, in blocks. */
    public static double zoneRadius() { return ZONE_RADIUS; }

    private void fireShell(ServerPlayer player, ServerLevel level, Vec3 zone) {
        RandomSource rng = player.getRandom();
        double yaw = Math.toRadians(player.getYRot());
        // Horizontal unit vector to the player's right; it picks a random side so shells alternate
        // unpredictably between shoulders 0.5 blocks out.
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        double side = rng.nextBoolean() ? 1 : -1;
        Vec3 launch = player.getEyePosition().add(0, 0.4, 0).add(right.scale(0.5 * side));
        double angle = rng.nextDouble() * Math.PI * 2;
        // The square root spreads landing points evenly over the disc's area instead of bunching
        // them near the centre.
        double radius = Math.sqrt(rng.nextDouble()) * ZONE_RADIUS;
        Vec3 target = zone.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
        double dx = target.x - launch.x, dz = target.z - launch.z, dy = target.y - launch.y;
        double t = FLIGHT_TICKS;
        double vx = dx / t * DRAG_COMP, vz = dz / t * DRAG_COMP;
        // Solves dy = vy*t - 0.5*g*t^2 for t = 40 ticks; with dy = 0 this gives vy = 0.5 * 0.06 *
        // 40 = 1.2, and dx = 20 gives vx = 20 / 40 * 1.2 = 0.6.
        double vy = (dy + 0.5 * SHELL_GRAVITY * t * t) / t;
        Vec3 vel = new Vec3(vx, vy, vz);
        double speed = vel.length();
        // Avoids dividing by a zero length; serverTick still counts the skipped shell as fired.
        if (speed < 1.0E-4) return;
        Vec3 dir = vel.scale(1.0 / speed);

        // Impact and splash damage are scaled separately by mastery under the same balance key.
        float impact = MasteryScaling.scaledDamage(SHELL_IMPACT, player, balanceKey());
        float aoe = MasteryScaling.scaledDamage(SHELL_AOE, player, balanceKey());
        KineticProjectile shell = ExoProjectiles.spawnShell(player, level, Items.IRON_NUGGET, launch, dir, speed,
                SHELL_INACCURACY, impact, aoe, SHELL_AOE_RADIUS, SHELL_KNOCKBACK,
                SHELL_GRAVITY, SHELL_CONTACT_RADIUS, null, 0.0);
        shell.setKnockbackLift(SHELL_KNOCKBACK_LIFT);
        ExoFx.exhaustTrail(level, launch);
        Fx.sound(level, launch, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 0.8f);
    }
}
