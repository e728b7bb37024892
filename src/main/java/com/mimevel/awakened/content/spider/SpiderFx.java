package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Cobweb feedback for every Spider ability. Same language throughout: white
 * silk nodes, thin strands from the wrist to an anchor, and a web-star with
 * radiating spokes where an anchor locks. Crimson is used for the razor cut.
 */
public final class SpiderFx {

    /** Cobweb / silk white. */
    public static final int WEB = 0xFFE8ECF5;
    public static final DustParticleOptions SILK = Fx.dust(WEB, 1.0f);
    /** Crimson, for the razor cut. */
    public static final DustParticleOptions BLOOD = Fx.dust(0xFFB01818, 1.0f);

    /** Lifetime in ticks of each instanced bomb web. */
    private static final int BOMB_WEB_TICKS = 80;

    private SpiderFx() {}

    /** RAZOR slash: a thin arc plus a crisp bite. */
    public static void razorSlice(ServerLevel l, Vec3 pos) {
        // diagonal slash across the hit point
        Vfx.arc(l, pos.add(-0.55, 0.55, 0), pos.add(0.55, -0.55, 0), 0.07,
                0xFFE23B3B, 4);
        Fx.burst(l, BLOOD, pos, 10, 0.3, 0.07);
        Fx.burst(l, ParticleTypes.CRIT, pos, 6, 0.25, 0.06);
        Fx.sound(l, pos, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9f, 1.4f);
    }

    /**
     * IMPACT BOMB detonation: one big cobweb at the hit point with smaller webs
     * scattered around it, all as instanced {@link Vfx#block} items (no block
     * placement), resting on the ground under the hit when there is one.
     */
    public static void impactBomb(ServerLevel l, Vec3 pos) {
        // anchor the burst on the ground under the impact
        double floorY = floorBelow(l, pos);

        // 1) one oversized cobweb at the hit point
        placeCobweb(l, pos.x, pos.y, pos.z, 1.4, floorY);

        // 2) smaller webs scattered around it, resting on the same floor
        int satellites = 7;
        // Satellites land 0.6 to 2.4 blocks out at a random angle, with size 0.7 to 1.4.
        for (int i = 0; i < satellites; i++) {
            double angle = l.random.nextDouble() * Math.PI * 2.0;
            double dist = 0.6 + l.random.nextDouble() * 1.8;
            double x = pos.x + Math.cos(angle) * dist;
            double z = pos.z + Math.sin(angle) * dist;
            // Height only ever rises from the hit point, by up to 1.4. placeCobweb then lifts any
            // web that would sink below the shared floor.
            double y = pos.y + l.random.nextDouble() * 1.4;
            double size = 0.7 + l.random.nextDouble() * 0.7;
            placeCobweb(l, x, y, z, size, floorY);
        }
        Fx.burst(l, SILK, pos, 16, 1.1, 0.12);
        Fx.burst(l, ParticleTypes.POOF, pos, 20, 0.9, 0.12);
        Fx.burst(l, ParticleTypes.CRIT, pos, 10, 0.5, 0.12);
        // strong punch + heavy squish + sticky land
        Fx.sound(l, pos, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.2f, 0.5f);
        Fx.sound(l, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 1.1f, 0.5f);
        Fx.sound(l, pos, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.9f, 0.7f);
    }

    /**
     * One bomb web node: a single instanced cobweb with a random spin. When a
     * floor was found, the node is lifted so its lower half does not sink below
     * {@code floorY}.
     */
    private static void placeCobweb(ServerLevel l, double x, double y, double z,
            double size, double floorY) {
        // An empty ray leaves floorY as NaN, and Math.max with NaN returns NaN, so without this
        // guard the web would get a NaN height. With a floor, size 1.4 over floor 64.0 keeps the
        // center at 64.7 or higher.
        if (!Double.isNaN(floorY))
            y = Math.max(y, floorY + size * 0.5);
        Vfx.block(l, new Vec3(x, y, z), Blocks.COBWEB, size, size, size,
                BOMB_WEB_TICKS, l.random.nextFloat() * 360f);
    }

    /**
     * Ground Y under {@code pos} (for flush web placement), or NaN if no floor is
     * found within a few blocks.
     */
    private static double floorBelow(ServerLevel l, Vec3 pos) {
        // Starting 0.1 above the hit lets a point lying exactly on a block top still clip that
        // block. The ray reaches 4 blocks down, so a deeper floor gives NaN.
        Vec3 start = pos.add(0, 0.1, 0);
        Vec3 end = pos.subtract(0, 4.0, 0);
        var ctx = new ClipContext(start, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty());
        // COLLIDER shapes with Fluid.NONE: water and blocks without collision are passed through,
        // not taken as floor.
        var hit = l.clip(ctx);
        return hit.getType() == HitResult.Type.BLOCK
                ? hit.getLocation().y
                : Double.NaN;
    }

    /**
     * Web-wall commit: the smallest stage of the cobweb sheet at {@code center},
     * aimed along {@code right}, plus a throw sound.
     */
    public static void wallWeave(ServerLevel l, Vec3 center, Vec3 right, double halfWidth, double height) {
        // Progress 0 is clamped up to 8%, so the commit shows a small sheet rather than nothing.
        wallSheet(l, center, right, halfWidth, height, 0.0f);
        Fx.sound(l, center, SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.9f, 0.9f);
    }

    /**
     * Full-size cobweb sheet spanning {@code halfWidth} x {@code height} from
     * {@code center}, aimed along {@code right}.
     */
    public static void wallSheet(ServerLevel l, Vec3 center, Vec3 right, double halfWidth, double height) {
        wallSheet(l, center, right, halfWidth, height, 1.0f);
    }

    /**
     * Sheet at {@code progress} 0..1 of its final extent (never below 8%),
     * anchored at the crest: the web hangs from {@code center} and lengthens
     * downward as progress rises.
     *
     * @param center the crest of the sheet
     */
    public static void wallSheet(ServerLevel l, Vec3 center, Vec3 right, double halfWidth, double height,
            float progress) {
        // Out-of-range progress is clamped, so 0.03 grows as 0.08 and 1.5 as 1.0. Width and height
        // scale together.
        float p = Math.max(0.08f, Math.min(1.0f, progress));
        double hw = halfWidth * p;
        double h = height * p;
        // grow DOWNWARD from the crest fixed at `center`: midpoint drops by half
        // the grown height
        Vec3 base = center.subtract(0, h * 0.5, 0);
        // Worked example: height 4 at p 0.5 gives h 2, with the midpoint 1 below center, so the
        // top edge stays at the crest.
        Fx.sheet(l, SILK, base, right, hw, h, 6, 6);
    }

    /**
     * Web projectile impacting: a faint squishy smack, sound only.
     */
    public static void shotHit(ServerLevel l, Vec3 pos) {
        Fx.sound(l, pos, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.45f,
                1.7f + l.random.nextFloat() * 0.3f);
    }

    /**
     * Shoot commit: a hint of silk at the wrist and a sticky pop — the projectile
     * takes over as the visual.
     */
    public static void shotLaunch(ServerLevel l, Vec3 wrist) {
        Fx.burst(l, SILK, wrist, 2, 0.1, 0.02);
        Fx.sound(l, wrist, SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.6f,
                1.4f + l.random.nextFloat() * 0.4f);
    }

    /** Cobweb Up landing: a web-star reaching out to the zone radius. */
    public static void webUp(ServerLevel l, Vec3 pos, double radius) {
        webStar(l, pos, radius, 7);
        Fx.sound(l, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 0.7f, 1.1f);
    }

    /** Shot kill: a tight heavy web burst at the point. */
    public static void shotKill(ServerLevel l, Vec3 pos) {
        webStar(l, pos, 1.0, 8);
        Fx.burst(l, ParticleTypes.CLOUD, pos, 4, 0.3, 0.02);
        Fx.sound(l, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 0.9f, 0.9f);
        Fx.sound(l, pos, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.7f, 0.8f);
    }

    // ---------------------------------------------- per-type in-flight trails

    /**
     * One tick of a flying web shot's trail for its flight type, with dust tinted
     * in {@code themeColor} (larger dust for BALL).
     */
    public static void shotInFlight(ServerLevel l, WebType.Flight flight, int themeColor, Vec3 pos, Vec3 velocity) {
        DustParticleOptions tint = Fx.dust(
                themeColor, flight == WebType.Flight.BALL ? 1.3f : 0.9f);
        switch (flight) {
            case RAZOR -> {
                // a thin blade leaving its cutting silk behind
                for (int i = 0; i < 3; i++) {
                    // Nodes fall at 0, 1/3 and 2/3 of one tick's travel back along the path,
                    // filling the gap between this tick's position and the last.
                    Vec3 p = pos.subtract(velocity.scale(i / 3.0));
                    l.sendParticles(tint, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                }
                l.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0);
            }
            case BALL -> {
                // a chunky bundle trailing a thicker tail
                strand(l, pos, velocity, 3, 0.05);
                l.sendParticles(tint, pos.x, pos.y, pos.z, 2, 0.07, 0.07, 0.07, 0);
            }
            default -> {
                // the standard thin thread
                strand(l, pos, velocity, 2, 0.03);
                l.sendParticles(tint, pos.x, pos.y, pos.z, 1, 0.02, 0.02, 0.02, 0);
            }
        }
    }

    /** A short string of silk nodes trailing {@code velocity} from pos. */
    private static void strand(ServerLevel l, Vec3 pos, Vec3 velocity, int count, double spread) {
        // Below a speed of 0.001 blocks per tick, every node collapses onto pos.
        Vec3 back = velocity.lengthSqr() < 1.0e-6 ? Vec3.ZERO : velocity;
        for (int i = 0; i < count; i++) {
            // t is i/count and never reaches 1. Count 3 gives 0, 1/3 and 2/3, so the tail stops
            // short of the previous tick's point.
            double t = count <= 1 ? 0 : (double) i / count;
            Vec3 p = pos.subtract(back.scale(t));
            cobweb(l, p, 1, spread);
        }
    }

    /**
     * BALL projectile detonating: a small squishy web pop.
     */
    public static void splatImpact(ServerLevel l, Vec3 pos) {
        cobweb(l, pos, 3, 0.22);
        Fx.sound(l, pos, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.5f,
                1.4f + l.random.nextFloat() * 0.3f);
    }

    // ---------------------------------------------------------------- primitives

    /** A small dispersed cloud of cobweb nodes. */
    private static void cobweb(ServerLevel l, Vec3 pos, int count, double spread) {
        Fx.burst(l, SILK, pos, count, spread, 0.0);
    }

    /**
     * A web "star": silk nodes along N evenly-spaced radial spokes from
     * {@code center}, plus a hub burst.
     */
    public static void webStar(ServerLevel l, Vec3 center, double radius, int spokes) {
        for (int s = 0; s < spokes; s++) {
            // Spokes are spaced evenly around the full circle. With 0 spokes the loop never runs
            // and only the hub is drawn.
            double angle = (2 * Math.PI * s) / spokes;
            double dx = Math.cos(angle), dz = Math.sin(angle);
            // 3 nodes along the spoke: crisp spark -> dim cobweb nodes
            for (int i = 1; i <= 3; i++) {
                // Nodes sit at one third, two thirds and all of the radius; radius 1.0 gives 0.33,
                // 0.67 and 1.0.
                double d = radius * i / 3.0;
                // The vertical jitter is within ±0.125, so each spoke reads as loose silk rather
                // than a flat ruler.
                double jy = (l.random.nextDouble() - 0.5) * 0.25;
                Vec3 p = new Vec3(center.x + dx * d, center.y + jy, center.z + dz * d);
                // The innermost node is one exact particle with no spread. The outer two go
                // through cobweb with a 0.02 spread.
                if (i == 1)
                    l.sendParticles(SILK, p.x, p.y, p.z, 1, 0, 0, 0, 0);
                else
                    cobweb(l, p, 1, 0.02);
            }
        }
        // hub
        cobweb(l, center, 4, radius * 0.4);
    }

    /** Line throw: the silk strand snaps out from the wrist to the landing point. */
    public static void thwip(ServerLevel l, Vec3 wrist, Vec3 anchor) {
        Vfx.beam(l, wrist, anchor, 0.1, WEB, 3);
        Fx.sound(l, wrist, SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.7f, 1.6f);
        // a crisp pluck at the far anchor
        l.sendParticles(ParticleTypes.CRIT, anchor.x, anchor.y, anchor.z, 4, 0.05, 0.05, 0.05, 0);
    }

    /** Line throw yanked an entity: sound only. */
    public static void yankWeb(ServerLevel l, Vec3 target) {
        Fx.sound(l, target, SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.8f, 1.4f);
        Fx.sound(l, target, SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 0.6f, 1.5f);
    }

    // ---------------------------------------------------------------- web strand

    /** A fine silk line from {@code from} to {@code to} with a small web-star at the end. */
    public static void webStrand(ServerLevel l, Vec3 from, Vec3 to) {
        strandLine(l, from, to, 0.03);
        webStar(l, to, 0.5, 6);
        Fx.sound(l, from, SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.6f, 1.7f);
    }

    /** Scatter a thin line of silk nodes from {@code from} to {@code to}. */
    private static void strandLine(ServerLevel l, Vec3 from, Vec3 to, double spread) {
        Vec3 span = to.subtract(from);
        double len = span.length();
        // At least 3 nodes, at 2.5 per block: a 4-block line gets 10, and a 0.5-block line still
        // gets 3.
        int steps = Math.max(3, (int) Math.round(len * 2.5));
        // A near-zero span puts every node on from. The loop starts at 1, so the last node lands
        // exactly on to and none sits on from.
        Vec3 step = len < 1e-4 ? Vec3.ZERO : span.scale(1.0 / steps);
        for (int i = 1; i <= steps; i++) {
            cobweb(l, from.add(step.scale(i)), 1, spread);
        }
    }

    // -------------------------------------------------------------- web strike

    /**
     * The strike crashing in: a silk eruption scaled to the charge
     * {@code intensity} (0 = tap, 1 = full, clamped). Bigger intensity = wider
     * silk burst + heavier hit.
     */
    public static void strikeImpact(ServerLevel l, Vec3 pos, float intensity) {
        // Intensity is clamped to 0..1. Worked example at 0.5: 21 silk, spread 0.75, speed 0.09,
        // 10 clouds, 11 crits, and the strong-hit pitch drops to 0.6.
        float k = Math.max(0, Math.min(1, intensity));
        int silk = 12 + (int) (18 * k);
        Fx.burst(l, SILK, pos, silk, 0.5 + 0.5 * k, 0.06 + 0.06 * k);
        Fx.burst(l, ParticleTypes.CLOUD, pos, 6 + (int) (8 * k), 0.4 + 0.4 * k, 0.02 + 0.03 * k);
        Fx.burst(l, ParticleTypes.CRIT, pos, 6 + (int) (10 * k), 0.4, 0.08);
        Fx.sound(l, pos, SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.0f, 0.7f - 0.2f * k);
        Fx.sound(l, pos, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 1.0f, 0.6f);
        Fx.sound(l, pos, SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.7f, 1.4f);
    }

    /** A single short bowstring twang. */
    public static void twang(ServerLevel l, Vec3 pos) {
        Fx.sound(l, pos, SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.6f, 1.3f);
    }

    /** One Cyclone spoke lashing out: a quick sling click at the shooting wrist. */
    public static void cycloneSpoke(ServerLevel l, Vec3 wrist) {
        // quiet, since it repeats per spoke
        Fx.sound(l, wrist, SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.35f, 1.8f);
    }

}
