package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Scan Pulse</b> — a sweep along the look direction out to the scanner's {@value #RANGE}-block
 * range that tags every creature it reaches, through walls ({@link ExoTags}), reveals it
 * ({@link ScanReveal}), and <b>paints the surfaces</b> it reaches — splats appear as the wavefront
 * arrives over {@value #WAVE_LIFETIME} ticks, so you watch the scan spread outward.
 */
public final class ScanPulseAbility extends Ability {

    private static final int UNLOCK_LEVEL = 7;
    private static final float COST = 16f;
    /** The visor's read range. */
    private static final double RANGE = 48.0;
    /** Distance off the look axis within which creatures are tagged. */
    private static final double WAVE_VISUAL_RADIUS = 9.0;
    private static final int WAVE_LIFETIME = 24;
    private static final int FLASH_LIFETIME = 8;
    private static final int PAINT_LIFETIME = 8;
    private static final double PAINT_CONE_DEG = 62.0;
    private static final int PAINT_RINGS = 9;
    private static final double SPLAT_BASE_RADIUS = 0.9;
    private static final double SPLAT_PER_BLOCK = 0.05;
    private static final double SPLAT_MAX_RADIUS = 3.0;
    private static final float SPLAT_INTENSITY = 0.7f;
    private static final float FRONT_RING_INTENSITY = 0.5f;

    /** Blocks re-sweeping until the wavefront has finished. */
    private final Map<UUID, Long> sweepingUntil = playerState();

    public ScanPulseAbility() {
        super("scan_pulse", COST, UNLOCK_LEVEL);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (!ExoLoadout.usable(player, ExoPiece.LEGGINGS)) {
            return false;
        }
        long now = player.serverLevel().getGameTime();
        Long sweeping = sweepingUntil.get(player.getUUID());
        // A new sweep is refused until the previous wavefront's 24 ticks have run out.
        if (sweeping != null && now < sweeping) {
            return fail(player, "awakened.exosavant.scan_cooling");
        }

        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();

        // --- Tag everything the wave reached: ahead of us, within RANGE along the look axis and
        // within WAVE_VISUAL_RADIUS of it. ---
        int contacts = 0;
        // The gather radius is padded past RANGE because a creature at the far end but 9 blocks
        // off the axis is about 48.8 blocks away.
        double gather = RANGE + 10;
        for (LivingEntity foe : AimUtil.livingAround(player, eye, gather)) {
            if (!ExoTags.taggable(foe, player)) {
                continue;
            }
            Vec3 to = foe.getBoundingBox().getCenter().subtract(eye);
            double along = to.dot(look);
            // Creatures behind the eye or past RANGE along the axis are skipped. look is
            // normalized, so along is in blocks.
            if (along < 0 || along > RANGE) {
                continue;
            }
            // Distance from the look axis: the offset minus its projection onto the axis.
            double perpDist = to.subtract(look.scale(along)).length();
            // Half the bounding-box width is added so a wide creature counts when its side, not
            // only its centre, is within the radius.
            if (perpDist > WAVE_VISUAL_RADIUS + foe.getBbWidth() * 0.5) {
                continue;
            }
            ExoTags.tag(player, foe);
            ScanReveal.reveal(player, foe);
            // Flash delay follows the wavefront: it covers RANGE in WAVE_LIFETIME ticks.
            int delay = (int) Math.round(Math.min(1.0, to.length() / RANGE) * WAVE_LIFETIME);
            Vfx.sphere(level, foe.getBoundingBox().getCenter(), 0.7, ExoFx.SCAN_RED, FLASH_LIFETIME, 1.5f, true, delay);
            contacts++;
        }

        // --- Paint the surfaces: a cone sampled as rays, one splat where each reaches a face,
        // appearing when the wavefront gets there. ---
        paintSurfaces(level, player, eye, look);

        // The sweep ring itself, centred on the player.
        Vfx.effect(VfxEntity.Kind.RING, player.position())
                .scale(24.0).color(ExoFx.SCAN_WAVE).lifetime(WAVE_LIFETIME)
                .intensity(FRONT_RING_INTENSITY).noDepth(true).spawn(level);
        Fx.sound(level, player.position(), SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS, 0.9f, 1.5f);
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 1.8f);

        // contacts counts only creatures that passed every filter. The second argument, true,
        // shows the text on the action bar.
        if (contacts > 0) {
            player.displayClientMessage(Component.literal("SCAN // " + contacts
                    + (contacts == 1 ? " THREAT DETECTED" : " THREATS DETECTED"))
                    .withStyle(s -> s.withColor(TextColor.fromRgb(ExoFx.SCAN_RED))), true);
            Fx.sound(level, player.position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.7f, 1.6f);
        } else {
            player.displayClientMessage(Component.literal("SCAN // NO THREATS").withStyle(ChatFormatting.GRAY), true);
        }

        // Set even when nothing was found, so an empty scan still holds off the next one.
        sweepingUntil.put(player.getUUID(), now + WAVE_LIFETIME);
        return true;
    }

    /** Rays across the cone; each hit face gets a one-shot splat, delayed to the wavefront's arrival. */
    private void paintSurfaces(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look) {
        // For a near-vertical look the x axis is the helper, since a cross product with a nearly
        // parallel up vector is close to zero and won't normalize reliably.
        Vec3 up0 = Math.abs(look.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = look.cross(up0).normalize();
        Vec3 up = right.cross(look).normalize();
        double coneRad = Math.toRadians(PAINT_CONE_DEG);
        // 62 degrees over 8 gaps gives 7.75 degrees between rings. Ring 0 is the centre ray and
        // ring 8 is the cone edge.
        double polarStep = coneRad / (PAINT_RINGS - 1);
        for (int ring = 0; ring < PAINT_RINGS; ring++) {
            double theta = polarStep * ring; // 0 = dead ahead, growing outward
            // Azimuth count shrinks toward the axis so ring spacing stays roughly even. Odd rings are
            // staggered half a step so samples fill the cone more evenly.
            int az = Math.max(1, (int) Math.round(2 * Math.PI * Math.sin(theta) / polarStep));
            double phiOffset = (ring % 2) * Math.PI / az;
            for (int a = 0; a < az; a++) {
                double phi = 2 * Math.PI * a / az + phiOffset;
                // Built from the look, right and up basis: theta tilts the ray off the axis and
                // phi turns it around the axis.
                Vec3 dir = look.scale(Math.cos(theta))
                        .add(right.scale(Math.sin(theta) * Math.cos(phi)))
                        .add(up.scale(Math.sin(theta) * Math.sin(phi)))
                        .normalize();
                Vec3 to = eye.add(dir.scale(RANGE));
                // Rays stop on collision shapes and pass through fluids, out to RANGE.
                BlockHitResult hit = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
                // Rays that reach nothing within RANGE leave no splat.
                if (hit.getType() != HitResult.Type.BLOCK) {
                    continue;
                }
                double dist = eye.distanceTo(hit.getLocation());
                // Uses the same delay formula as the creature flashes, so paint and flashes at
                // equal distances appear together.
                int delay = (int) Math.round(Math.min(1.0, dist / RANGE) * WAVE_LIFETIME);
                Direction face = hit.getDirection();
                float splatYaw;
                float splatPitch;
                if (face.getAxis() == Direction.Axis.Y) {
                    splatYaw = 0;
                    splatPitch = 0; // lays flat like a ground decal
                } else {
                    // Wall: splat plane turned to face along the face normal.
                    splatYaw = (float) Math.toDegrees(Math.atan2(face.getStepX(), face.getStepZ()));
                    splatPitch = 90;
                }
                // Lift the splat's anchor slightly off the face to avoid z-fighting with the block.
                Vec3 at = hit.getLocation().add(face.getStepX() * 0.02, face.getStepY() * 0.02, face.getStepZ() * 0.02);
                // Splat size grows with distance, clamped between the base and max radius.
                double splatR = Math.max(SPLAT_BASE_RADIUS, Math.min(SPLAT_MAX_RADIUS, SPLAT_BASE_RADIUS + SPLAT_PER_BLOCK * dist));
                // noDepth: the splats are decals flush with the block they're painted on.
                Vfx.effect(VfxEntity.Kind.SPLAT, at)
                        .scale(splatR)
                        .color(ExoFx.SCAN_WAVE).lifetime(PAINT_LIFETIME).intensity(SPLAT_INTENSITY).orient(splatYaw, splatPitch).noDepth(true)
                        .delay(delay).spawn(level);
            }
        }
    }
}
