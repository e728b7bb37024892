package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.SpiderSenseTinglePayload;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * SPIDER-SENSE: the constant passive warning. Threats are mobs targeting the
 * player, projectiles whose path crosses the player, and nearby primed
 * creepers. Only the strongest threat is reported, with a 0..1 intensity.
 *
 * <p>The scan radius grows with mastery up to {@link #MAX_HORIZON}; from
 * {@link #DIRECTIONAL_LEVEL} on the client also receives the bearing of the
 * threat. A packet is only sent when the reported state changes.
 */
public final class SpiderSense {
    private SpiderSense() {
    }

    private static final int INTERVAL = 4;
    /** Horizon radius: {@link #BASE_HORIZON} + level * {@link #HORIZON_PER_LEVEL}, capped. */
    private static final double BASE_HORIZON = 8.0;
    private static final double HORIZON_PER_LEVEL = 1.2;
    private static final double MAX_HORIZON = 20.0;
    /** Direction tier: binary tingle below, bearing from this level on. */
    private static final int DIRECTIONAL_LEVEL = 2;
    /** Ticks of flight lookahead for projectiles aimed at us. */
    private static final int PROJECTILE_LOOKAHEAD = 20;

    private static final String LAST_KIND = "spider.sense.kind";
    private static final String LAST_SIDE = "spider.sense.side";
    /** Last directional flag — a tier threshold crossing earns a re-pulse. */
    private static final String LAST_DIRECTIONAL = "spider.sense.dir";

    public static void tick(ServerPlayer player, PowerData data) {
        // Scans run every fourth tick.
        if (player.tickCount % INTERVAL != 0)
            return;
        ServerLevel level = player.serverLevel();
        int mastery = data.masteryLevel();
        // the horizon reaches outward with mastery; past the direction tier the
        // tingle carries its bearing
        double horizon = Math.min(MAX_HORIZON, BASE_HORIZON + HORIZON_PER_LEVEL * mastery);
        boolean directional = mastery >= DIRECTIONAL_LEVEL;
        Threat best = scan(player, level, horizon);
        // quantize the bearing to 45-degree sectors (0..7), -1 when there is no threat
        int side = best == null ? -1 : Mth.positiveModulo(Math.round(best.bearingDeg / 45f), 8);

        // Vars are stored as floats, so kind and side are rounded back to ints.
        int lastKind = Math.round(data.var(LAST_KIND, 0f));
        int lastSide = Math.round(data.var(LAST_SIDE, -1f));
        boolean lastDirectional = data.var(LAST_DIRECTIONAL, 0f) > 0.5f;
        // re-pulse when the threat kind changes, it moves to a new 45-degree sector,
        // or the direction tier just changed
        boolean changed = (best == null ? 0 : best.kind) != lastKind
                || (directional && side != lastSide)
                || directional != lastDirectional;
        int kind = best == null ? 0 : best.kind;
        int newSide = best == null ? -1 : side;
        // State is saved even with no threat. A vanished threat resets kind to 0, so the next
        // threat pulses even if it is of the same kind.
        data.setVar(LAST_KIND, kind);
        data.setVar(LAST_SIDE, newSide);
        data.setVar(LAST_DIRECTIONAL, directional ? 1f : 0f);
        // No packet is sent when a threat disappears. Below the tier, the bearing is sent as 0.
        if (best != null && changed) {
            PacketDistributor.sendToPlayer(player,
                    new SpiderSenseTinglePayload(
                            directional ? Math.round(best.bearingDeg) : 0, best.intensity, directional, best.kind,
                            mastery));
        }
    }

    /** The single strongest threat this scan, with its direction + urgency 0..1. */
    private static Threat scan(ServerPlayer player, ServerLevel level, double horizon) {
        // The inflated box is a cube, so corner entities can lie beyond the horizon; their
        // intensity then clamps to the floor.
        AABB area = player.getBoundingBox().inflate(horizon);
        Threat best = null;

        // mobs targeting us: nearer = more urgent (kind 1)
        for (Mob mob : level.getEntitiesOfClass(Mob.class, area, m -> m.getTarget() == player)) {
            double dist = Math.sqrt(mob.distanceToSqr(player));
            float intensity = intensityFromDistance(dist, horizon);
            best = pick(best, new Threat(1, bearing(player, mob.position()), intensity));
        }

        // incoming projectiles (kind 2): if the lookahead ray crosses the
        // player's slightly inflated box, the shot is headed our way
        AABB hit = player.getBoundingBox().inflate(0.6);
        // Projectiles the player owns are ignored.
        for (Projectile proj : level.getEntitiesOfClass(Projectile.class, area, p -> p.getOwner() != player)) {
            Vec3 start = proj.position();
            Vec3 vel = proj.getDeltaMovement();
            // Near-stationary projectiles are skipped, which also keeps the speed division below
            // away from zero.
            if (vel.lengthSqr() < 1.0e-4)
                continue;
            // The lookahead is a straight 20-tick line at the current velocity, with no gravity or
            // drag.
            Vec3 end = start.add(vel.scale(PROJECTILE_LOOKAHEAD));
            Optional<Vec3> clip = hit.clip(start, end);
            if (clip.isEmpty())
                continue;
            // Worked example: 10 blocks at 1 block per tick is 10 ticks away, giving intensity
            // 0.5.
            double ticksAway = start.distanceTo(clip.get()) / Math.sqrt(vel.lengthSqr());
            float intensity = intensityFromTime(ticksAway);
            best = pick(best, new Threat(2, bearing(player, start), intensity));
        }

        // primed creepers nearby (kind 3)
        for (Creeper creeper : level.getEntitiesOfClass(Creeper.class, area,
                c -> c.getSwellDir() > 0 || c.isIgnited())) {
            double dist = Math.sqrt(creeper.distanceToSqr(player));
            // a primed creeper is always urgent: bump its intensity so it
            // out-ranks a far mob
            float intensity = Math.min(1f, intensityFromDistance(dist, horizon) + 0.25f);
            best = pick(best, new Threat(3, bearing(player, creeper.position()), intensity));
        }

        return best;
    }

    /** Keep the more urgent (higher-intensity) threat; ties keep the first. */
    private static Threat pick(Threat a, Threat b) {
        if (a == null)
            return b;
        // On a tie the earlier threat wins. Scan order is mobs, then projectiles, then creepers.
        return b.intensity > a.intensity ? b : a;
    }

    private record Threat(int kind, float bearingDeg, float intensity) {
    }

    /** Linear falloff with distance, clamped to 0.15..1. */
    private static float intensityFromDistance(double dist, double horizon) {
        // Worked example: 4 blocks in an 8-block horizon gives 0.5; past 85% of the horizon it
        // floors at 0.15.
        return Mth.clamp(1.0f - (float) (dist / horizon), 0.15f, 1.0f);
    }

    /** A projectile arriving soon is more urgent; clamped to 0.2..1. */
    private static float intensityFromTime(double ticksAway) {
        // Worked example: 15 ticks away gives 0.25, and 16 or more floors at 0.2.
        return Mth.clamp(1.0f - (float) (ticksAway / PROJECTILE_LOOKAHEAD), 0.2f, 1.0f);
    }

    /**
     * Signed bearing to the threat relative to the player's facing, wrapped to
     * -180..180. {@code atan2(-dx, dz)} matches Minecraft's yaw convention.
     */
    private static float bearing(ServerPlayer player, Vec3 threatPos) {
        Vec3 to = threatPos.subtract(player.position());
        // A threat straight along +z yields 0; with the player at yaw 90 the bearing becomes -90.
        double yawToThreat = Math.toDegrees(Math.atan2(-to.x, to.z));
        return Mth.wrapDegrees((float) (yawToThreat - player.getYRot()));
    }
}
