package com.mimevel.awakened.content.vfx;

import com.mimevel.awakened.content.AwakenedEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side VFX spawn facade. The named helpers below are shortcuts for the
 * common shapes; {@link #effect} exposes the {@link VfxEntity.Kind} and the full
 * builder (orientation / colours / lifetime / delay) for any combination. Each
 * call spawns one entity; the client draws the geometry.
 *
 * <p>{@code color} is 0xRRGGBB.
 */
public final class Vfx {

    private Vfx() {
    }

    // --- Shared constants ---
    /** Ghost blocks are drawn just inside the block they preview. */
    private static final float GHOST_SCALE = 0.95f;
    /**
     * White, used wherever a block should keep its own colours.
     */
    private static final int NO_TINT = 0xFFFFFF;
    /** A shape drawn slightly outside its source to read as a shell around it... */
    private static final float SHELL_SCALE = 1.05f;
    /** ...faint... */
    private static final float SHELL_ALPHA = 0.3f;
    /** ...and tinted red. */
    private static final int SHELL_TINT = 0xFF2A2A;

    // --- Named shapes ---
    public static void sphere(ServerLevel level, Vec3 pos, double radius, int color, int lifetime) {
        // Defaults intensity to 1.
        sphere(level, pos, radius, color, lifetime, 1f);
    }

    public static void sphere(ServerLevel level, Vec3 pos, double radius, int color, int lifetime, float intensity) {
        effect(VfxEntity.Kind.SPHERE, pos).scale(radius).color(color).lifetime(lifetime).intensity(intensity).spawn(level);
    }

    /** Sphere with depth-test control and a start delay. */
    public static void sphere(ServerLevel level, Vec3 pos, double radius, int color, int lifetime, float intensity,
            boolean noDepth, int delay) {
        effect(VfxEntity.Kind.SPHERE, pos).scale(radius).color(color).lifetime(lifetime).intensity(intensity)
                .noDepth(noDepth).delay(delay).spawn(level);
    }

    public static void ring(ServerLevel level, Vec3 pos, double radius, int color, int lifetime) {
        effect(VfxEntity.Kind.RING, pos).scale(radius).color(color).lifetime(lifetime).spawn(level);
    }

    /** Orientable ring. */
    public static void ring(ServerLevel level, Vec3 pos, double radius, int color, int lifetime, float yawDeg, float pitchDeg) {
        effect(VfxEntity.Kind.RING, pos).scale(radius).color(color).lifetime(lifetime).orient(yawDeg, pitchDeg).spawn(level);
    }

    /** Dome shell at {@code pos}. */
    public static void dome(ServerLevel level, Vec3 pos, double radius, int color, int lifetime) {
        effect(VfxEntity.Kind.DOME, pos).scale(radius).color(color).lifetime(lifetime).spawn(level);
    }

    public static void pillar(ServerLevel level, Vec3 base, double radius, double height, int color, int lifetime) {
        // The secondary is a vertical offset of length height from the base.
        effect(VfxEntity.Kind.PILLAR, base).scale(radius).secondary(new Vec3(0, height, 0)).color(color).lifetime(lifetime).spawn(level);
    }

    public static void beam(ServerLevel level, Vec3 from, Vec3 to, double width, int color, int lifetime) {
        // The secondary is the vector from `from` to `to`, not the endpoint. For example, (0,64,0)
        // to (3,64,4) gives (3,0,4). arc uses the same convention.
        effect(VfxEntity.Kind.BEAM, from).scale(width).secondary(to.subtract(from)).color(color).lifetime(lifetime).spawn(level);
    }

    public static void arc(ServerLevel level, Vec3 from, Vec3 to, double width, int color, int lifetime) {
        effect(VfxEntity.Kind.ARC, from).scale(width).secondary(to.subtract(from)).color(color).lifetime(lifetime).spawn(level);
    }

    /** Orientable crescent. */
    public static void crescent(ServerLevel level, Vec3 pos, double radius, int color, int lifetime, float yawDeg, float pitchDeg) {
        effect(VfxEntity.Kind.CRESCENT, pos).scale(radius).color(color).lifetime(lifetime).orient(yawDeg, pitchDeg).spawn(level);
    }

    /** Orientable splat. */
    public static void splat(ServerLevel level, Vec3 pos, double radius, int color, int lifetime, float yawDeg, float pitchDeg) {
        effect(VfxEntity.Kind.SPLAT, pos).scale(radius).color(color).lifetime(lifetime).orient(yawDeg, pitchDeg).spawn(level);
    }

    /** Upright portal facing {@code yawDeg} — transient, dies with its lifetime. */
    public static void portal(ServerLevel level, Vec3 center, double radius, int color, int lifetime, float yawDeg) {
        // Pitch 0 keeps the portal upright; only yaw turns it.
        effect(VfxEntity.Kind.PORTAL, center).scale(radius).color(color).lifetime(lifetime).orient(yawDeg, 0).spawn(level);
    }

    /** Portal laid flat (pitch 90), not a vertical loop. */
    public static void portalFlat(ServerLevel level, Vec3 center, double radius, int color, int lifetime) {
        // The flat variants also pass a unit X secondary, and the upright ones leave it zero. The
        // tracked versions below mirror both.
        effect(VfxEntity.Kind.PORTAL, center).scale(radius).color(color).lifetime(lifetime).orient(0f, 90f)
                .secondary(new Vec3(1, 0, 0)).spawn(level);
    }

    /** Like {@link #portal}, but returns the entity so the caller can discard it early. */
    public static VfxEntity portalTracked(ServerLevel level, Vec3 center, double radius, int color, int lifetime,
            float yawDeg) {
        // Must stay in step with portal; spawnTracked is the only difference.
        return effect(VfxEntity.Kind.PORTAL, center).scale(radius).color(color).lifetime(lifetime)
                .orient(yawDeg, 0).spawnTracked(level);
    }

    /** Like {@link #portalFlat}, but returns the entity so the caller can discard it early. */
    public static VfxEntity portalFlatTracked(ServerLevel level, Vec3 center, double radius, int color,
            int lifetime) {
        return effect(VfxEntity.Kind.PORTAL, center).scale(radius).color(color).lifetime(lifetime).orient(0f, 90f)
                .secondary(new Vec3(1, 0, 0)).spawnTracked(level);
    }

    /** Mushroom effect at {@code pos}. */
    public static void mushroom(ServerLevel level, Vec3 pos, double radius, int lifetime) {
        // No colour is set, so the builder default 0xFFC53A is sent. dustDome does the same.
        effect(VfxEntity.Kind.MUSHROOM, pos).scale(radius).lifetime(lifetime).spawn(level);
    }

    /** Dust dome at {@code pos}. */
    public static void dustDome(ServerLevel level, Vec3 pos, double radius, int lifetime) {
        effect(VfxEntity.Kind.DUST_DOME, pos).scale(radius).lifetime(lifetime).spawn(level);
    }

    /**
     * A real, textured block at a transformed size/rotation. {@code sx/sy/sz} scale
     * non-uniformly; {@code yawDeg} rotates about Y.
     */
    public static void block(ServerLevel level, Vec3 pos, Block block,
            double sx, double sy, double sz, int lifetime, float yawDeg) {
        // Full alpha and NO_TINT make this opaque and untinted.
        spawnBlock(level, pos, block, sx, sy, sz, lifetime, yawDeg, /*alpha*/ 1f, NO_TINT);
    }

    /**
     * @return the spawned {@link BlockFxEntity}, so the caller can {@code discard()} it
     *     early — unlike the fire-and-forget {@link #block} shape.
     */
    public static BlockFxEntity blockTracked(ServerLevel level, Vec3 pos, Block block,
            double sx, double sy, double sz, int lifetime, float yawDeg) {
        return spawnBlock(level, pos, block, sx, sy, sz, lifetime, yawDeg, /*alpha*/ 1f, NO_TINT);
    }

    /** A translucent ghost preview of {@code block} at {@code pos}, drawn just inside the block space. */
    public static BlockFxEntity ghostBlock(ServerLevel level, Vec3 pos, Block block,
            float alpha, int lifetime) {
        // Yaw is fixed at 0 for ghost previews.
        return spawnBlock(level, pos, block, GHOST_SCALE, GHOST_SCALE, GHOST_SCALE, lifetime, 0f, alpha, NO_TINT);
    }

    /**
     * Danger cue for a "wrong block": a ghost of the block actually occupying the
     * position, drawn a touch larger ({@link #SHELL_SCALE}×) than the real thing, faint
     * ({@link #SHELL_ALPHA}) and tinted red ({@link #SHELL_TINT}).
     */
    public static BlockFxEntity wrongBlockShell(ServerLevel level, Vec3 pos, Block occupying,
            int lifetime) {
        return spawnBlock(level, pos, occupying, SHELL_SCALE, SHELL_SCALE, SHELL_SCALE, lifetime, 0f, SHELL_ALPHA, SHELL_TINT);
    }

    private static BlockFxEntity spawnBlock(ServerLevel level, Vec3 pos,
            Block block, double sx, double sy, double sz, int lifetime, float yawDeg,
            float alpha, int tint) {
        // Every field is set before addFreshEntity, since clients receive them only in the spawn
        // data.
        BlockFxEntity e = new BlockFxEntity(AwakenedEntities.BLOCK_FX.get(), level);
        e.setPos(pos.x, pos.y, pos.z);
        // Scales are narrowed to float to match the spawn-data encoding.
        e.configure(block, (float) sx, (float) sy, (float) sz, lifetime, yawDeg);
        e.setAlpha(alpha);
        e.setTint(tint);
        level.addFreshEntity(e);
        return e;
    }

    // --- Builder API ---
    public static Builder effect(VfxEntity.Kind kind, Vec3 pos) {
        return new Builder(kind, pos);
    }

    /**
     * Orientation, owner, depth and delay keep their builder defaults.
     */
    public static void spawn(ServerLevel level, VfxEntity.Kind kind, Vec3 pos, double scale, Vec3 secondary,
            int lifetime, int color, float intensity) {
        effect(kind, pos).scale(scale).secondary(secondary).lifetime(lifetime).color(color).intensity(intensity).spawn(level);
    }

    public static final class Builder {
        private final VfxEntity.Kind kind;
        private final Vec3 pos;
        private double scale = 1;
        private Vec3 secondary = Vec3.ZERO;
        /**
         * Matches the AbstractFxEntity default of 20 ticks.
         */
        private int lifetime = 20;
        private float intensity = 1;
        private int color = 0xFFC53A;
        /**
         * Passing -1 as the core in color(body, core) is the same as giving no core colour.
         */
        private int color2 = -1; // -1 = just the one colour
        private float yaw, pitch;
        /**
         * Stays -1 unless owner() is called.
         */
        private int ownerId = -1;
        private boolean noDepth = false;
        private int delay = 0;

        Builder(VfxEntity.Kind kind, Vec3 pos) {
            this.kind = kind;
            this.pos = pos;
        }

        public Builder scale(double s) {
            this.scale = s;
            return this;
        }

        public Builder secondary(Vec3 s) {
            this.secondary = s;
            return this;
        }

        public Builder lifetime(int ticks) {
            this.lifetime = ticks;
            return this;
        }

        public Builder intensity(float i) {
            this.intensity = i;
            return this;
        }

        public Builder color(int rgb) {
            this.color = rgb;
            return this;
        }

        /** A body colour plus an inner/core colour. */
        public Builder color(int body, int core) {
            this.color = body;
            this.color2 = core;
            return this;
        }

        public Builder orient(float yaw, float pitch) {
            this.yaw = yaw;
            this.pitch = pitch;
            return this;
        }

        public Builder owner(int ownerEntityId) {
            this.ownerId = ownerEntityId;
            return this;
        }

        /** Whether the effect is drawn without depth testing. */
        public Builder noDepth(boolean value) {
            this.noDepth = value;
            return this;
        }

        /** Ticks before the effect starts animating; negative values count as 0. */
        public Builder delay(int ticks) {
            // For example, a delay of -5 becomes 0.
            this.delay = Math.max(0, ticks);
            return this;
        }

        public void spawn(ServerLevel level) {
            // Delegates so both spawn paths configure the entity identically.
            spawnTracked(level);
        }

        /** Spawn and return the entity, so the caller can discard it early. */
        public VfxEntity spawnTracked(ServerLevel level) {
            // The delay is folded into the lifetime here: the entity discards itself
            // at `lifetime`, so a delayed effect must live delay ticks longer for its
            // animated part to be exactly `lifetime` ticks long.
            VfxEntity e = new VfxEntity(AwakenedEntities.VFX.get(), level);
            e.setPos(pos.x, pos.y, pos.z);
            // For example, lifetime 20 with delay 10 gives an entity that lives 30 ticks and
            // animates during the last 20.
            e.configure(kind, (float) scale, secondary, lifetime + delay, intensity, color, color2, yaw, pitch);
            e.setOwnerId(ownerId);
            e.setNoDepth(noDepth);
            e.setDelay(delay);
            level.addFreshEntity(e);
            return e;
        }
    }
}
