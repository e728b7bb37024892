package com.mimevel.awakened.content.pocket;

import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Shared visuals and sounds for the Rift family. Gates, maws and flashes all go through the
 * {@link Vfx} portal ring in the same Rift violet, so every Rift mouth looks alike.
 */
public final class RiftFx {

    /** Rift violet ({@code 0x8A4FFF}), the color of every Rift portal ring. */
    private static final int RIFT_VIOLET = 0x8A4FFF;

    /**
     * Ring radius and lifetime for blinkMaw; 16 ticks is 0.8s at the usual 20 ticks per second.
     */
    private static final double BLINK_RADIUS = 0.90D;
    private final static int BLINK_TICKS = 16;
    /** Ring lifetime for the consumption maw (~1.5s). */
    private static final int SWALLOW_TICKS = 30;

    /** Ticks the prey is held at the maw after the grab before it is hidden. */
    public static final int SWALLOW_HOLD_TICKS = 4;

    /**
     * Static helpers only; never instantiated.
     */
    private RiftFx() {
    }

    /**
     * A persistent gate at {@code center}: the portal ring spawned as a tracked entity.
     * {@code yawDeg} is the ring's facing yaw. Returns the tracking entity.
     */
    public static VfxEntity gate(final ServerLevel level, final Vec3 center, final double radius, final int lifetime, final float yawDeg) {
        // The tracked variants hand the entity back, so its lifetime and removal are the caller's;
        // portal and portalFlat are fire-and-forget.
        return Vfx.portalTracked(level, center, radius, RIFT_VIOLET, lifetime, yawDeg);
    }

    /**
     * The Rift doorway: a sheet of portal particles standing on {@code base}, plus a reverse-portal
     * frame around its edges. {@code forward} is the approach normal; the width runs along the
     * derived horizontal right vector. {@code dense} draws more particles.
     */
    public static void doorway(final ServerLevel level, final Vec3 base, final Vec3 forward, final double halfWidth, final double height, final boolean dense) {
        // Forward turned a quarter turn in the horizontal plane with y dropped: forward (0,0,1)
        // gives right (-1,0,0). Right is not normalized, so halfWidth is in blocks only when
        // forward's horizontal part has length 1.
        final Vec3 right = new Vec3(-forward.z, 0, forward.x);
        final int cols = dense ? 10 : 6;
        final int rows = dense ? 14 : 8;
        Fx.sheet(level, ParticleTypes.PORTAL, base, right, halfWidth, height, cols, rows);

        // frame points along both sides, the bottom and the top edge
        final int fr = dense ? 12 : 5;
        // i runs up to fr inclusive, so each edge gets fr+1 points and the corners are included;
        // each corner is drawn twice. Dense gives 13 points per edge and 52 frame particles.
        for (int i = 0; i <= fr; i++) {
            final double h = height * i / fr;
            frame(level, base.add(right.scale(-halfWidth)).add(0, h, 0));
            frame(level, base.add(right.scale(halfWidth)).add(0, h, 0));
            // Sweeps from -halfWidth to +halfWidth in step with h, so the top and bottom edges use
            // the same spacing as the sides.
            final double w = -halfWidth + (2 * halfWidth * i / fr);
            frame(level, base.add(right.scale(w)));
            frame(level, base.add(right.scale(w)).add(0, height, 0));
        }
    }

    /** A single reverse-portal particle on the doorway frame. */
    private static void frame(final ServerLevel level, final Vec3 p) {
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, p, 1, 0.02D, 0.0D);
    }

    /**
     * The brief Rift portal at a blink: a short-lived ring above {@code feet}, facing along
     * {@code travelDir}.
     */
    public static void blinkMaw(final ServerLevel level, final Vec3 feet, final Vec3 travelDir) {
        // Yaw from atan2(x, z): travel along +z gives 0°, along +x gives 90°. A zero direction
        // yields 0°.
        final float yawDeg = (float)Math.toDegrees(Math.atan2(travelDir.x, travelDir.z));
        final Vec3 center = feet.add(0.0D, 1.215D, 0.0D);
        Vfx.portal(level, center, BLINK_RADIUS, RIFT_VIOLET, BLINK_TICKS, yawDeg);
    }

    /**
     * A portal ring laid flat at {@code center}, as a tracked entity. Returns the tracking entity.
     */
    public static VfxEntity flatMaw(final ServerLevel level, final Vec3 center, final double radius, final int lifetime) {
        return Vfx.portalFlatTracked(level, center, radius, RIFT_VIOLET, lifetime);
    }

    /** A brief flat portal flash at {@code center}. */
    public static void flatMawFlash(final ServerLevel level, final Vec3 center, final double radius, final int lifetime) {
        Vfx.portalFlat(level, center, radius, RIFT_VIOLET, lifetime);
    }

    /** Ring radius of the consumption maw for a body of the given size, clamped to 0.5..4. */
    private static double mawRadius(final double width, final double height) {
        // Wide bodies are sized by width, tall ones by height. A 0.6×1.8 body gives max(0.45,
        // 0.756) = 0.756. Anything below 0.5 is raised to 0.5, and large bodies stop at 4.
        return Mth.clamp(Math.max(width * 0.75D, height * 0.42D), 0.5D, 4.0D);
    }

    /**
     * Opens the consumption maw: a ring sized by the body, centered at half its height above
     * {@code pos}, facing {@code yawDeg}, lasting {@link #SWALLOW_TICKS}. Returns the ring center.
     */
    public static Vec3 swallowOpen(final ServerLevel level, final Vec3 pos, final double width, final double height, final float yawDeg) {
        final double radius = mawRadius(width, height);
        // swallowVanish takes this returned center, so the vanish burst lands inside the ring.
        final Vec3 center = pos.add(0.0D, height * 0.5D, 0.0D);
        Vfx.portal(level, center, radius, RIFT_VIOLET, SWALLOW_TICKS, yawDeg);

        // Played at pos, the body's base, not at the ring center.
        Fx.sound(level, pos, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.4F, 0.75F);
        return center;
    }

    /**
     * The swallowed body vanishing: a burst of portal particles sized by the body, plus the
     * portal and teleport sounds. {@code width}/{@code height} are the body's dimensions.
     */
    public static void swallowVanish(final ServerLevel level, final Vec3 center, final double width, final double height) {
        // Same mawRadius as swallowOpen, so the burst matches the ring it follows.
        final double radius = mawRadius(width, height);
        Fx.burst(level, ParticleTypes.PORTAL, center, 90, radius * 0.55D, 0.9D);
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, center, 45, radius * 0.45D, 0.4D);
        Fx.sound(level, center, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.4F, 0.9F);
        Fx.sound(level, center, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5F, 0.7F);
    }

}
