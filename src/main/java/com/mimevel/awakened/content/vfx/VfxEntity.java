package com.mimevel.awakened.content.vfx;

import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.content.particle.NukeFxOptions;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Generic synced spell vector FX: sphere, ring, beam, dome, pillar, arc, crescent,
 * mushroom, dust dome, splat or portal. Its parameters are sent once with the spawn
 * data; portals additionally run their particle and sound effects on the client tick.
 */
public final class VfxEntity extends AbstractFxEntity {

    /**
     * The ordinal is what goes over the wire in the spawn data, so both sides need the same
     * constant order. Reordering or inserting constants changes which kind a client reads.
     */
    public enum Kind {
        SPHERE, RING, BEAM, DOME, PILLAR, ARC, CRESCENT, MUSHROOM, DUST_DOME, SPLAT, PORTAL
    }

    /** Default height-to-width ratio of a portal's rim, used when {@code secX} is not positive. */
    public static final float PORTAL_ELLIPSE = 1.35f;
    // Upper bounds, in ticks, of the portal's opening and closing windows.
    public static final int PORTAL_OPEN_TICKS = 8;
    public static final int PORTAL_CLOSE_TICKS = 10;

    /**
     * Opening is 15% of the active span, capped at 8 ticks. A 40-tick span gives 6 ticks; a
     * 100-tick span gives 15, capped to 8.
     */
    public static float portalOpenWindow(float span) {
        return Math.min(span * 0.15f, PORTAL_OPEN_TICKS);
    }

    /**
     * Closing uses the same 15% rule, capped at 10 ticks. A 40-tick span gives 6; a 100-tick span
     * gives 10.
     */
    public static float portalCloseWindow(float span) {
        return Math.min(span * 0.15f, PORTAL_CLOSE_TICKS);
    }

    /**
     * Emergence factor 0..1: ramps up over the opening window, holds at 1, and ramps
     * down over the closing window. A span of 0 or less reads as fully open.
     */
    public static float portalOpen(float age, float span) {
        if (span <= 0) return 1f;
        // Both windows are floored at 1 tick so very short spans don't divide by a tiny window. A
        // span of 4 gives a window of 0.6, raised to 1.
        float openW = Math.max(1f, portalOpenWindow(span));
        float closeW = Math.max(1f, portalCloseWindow(span));
        // Example with span 40 and both windows 6: age 3 gives 0.5, age 20 gives 1, age 37 gives
        // 0.5. Ages past the span go negative and clamp to 0.
        return Mth.clamp(Math.min(age / openW, (span - age) / closeW), 0f, 1f);
    }

    private Kind kind = Kind.SPHERE;
    private float scale = 1f;
    private float secX, secY, secZ;
    private float intensity = 1f;
    private int color = 0xFFC53A;
    /** Optional second colour; {@link #NO_SECOND_COLOR} if unused. */
    public static final int NO_SECOND_COLOR = -1;
    private int color2 = NO_SECOND_COLOR;
    private float yaw, pitch;
    /** Entity id this FX is bound to; -1 = none. */
    private int ownerId = -1;
    private boolean noDepth;
    /** Ticks after spawn before the effect starts. */
    private int delay;
    private static final int PORTAL_DRONE_CADENCE = 40;

    public VfxEntity(EntityType<? extends VfxEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        // Portal particles and sounds are client-side only, driven once per game tick.
        if (kind == Kind.PORTAL && level().isClientSide()) {
            portalClientEffects();
        }
    }

    /**
     * The portal's particle life: an opening exhale on the first active tick, a steady
     * mist while open (with a periodic ambient drone), and a collapse implosion when
     * the closing window begins.
     */
    private void portalClientEffects() {
        // Age counts from the end of the delay and span is the active length. A negative age means
        // the portal is still waiting.
        float age = tickCount - 1 - delay;
        float span = lifetime - delay;
        if (age < 0 || span <= 0) return;
        if (tickCount - 1 == delay) portalOpenExhale();
        // The implosion fires on the tick the closing window starts.
        int collapseTick = delay + 1 + Math.max(1, Math.round(span - portalCloseWindow(span)));
        if (tickCount == collapseTick) portalCollapseImplosion();
        // Mist and drone stop once the closing window begins, leaving the implosion as the last
        // effect.
        if (age < span - portalCloseWindow(span)) {
            emitPortalMist(age, span);
            // The drone plays on the first active tick and then every 40 ticks.
            if ((tickCount - 1 - delay) % PORTAL_DRONE_CADENCE == 0) {
                level().playLocalSound(getX(), getY(), getZ(), SoundEvents.PORTAL_AMBIENT,
                        SoundSource.AMBIENT, Math.min(0.9f, 0.3f + 0.15f * scale), 0.55f + random.nextFloat() * 0.2f, false);
            }
        }
    }

    /**
     * Steady mist drawn from around the rim into the portal's centre, every open tick.
     * The per-tick count scales with size and openness; the fractional part is rolled.
     */
    private void emitPortalMist(float age, float span) {
        float open = portalOpen(age, span);
        // Example: scale 2, fully open gives 2.1, so 2 motes plus a 10% chance of a third.
        float rate = (0.5f + scale * 0.8f) * open;
        int whole = (int) rate;
        int n = whole + (random.nextFloat() < rate - whole ? 1 : 0);
        for (int i = 0; i < n; i++) {
            // Motes start at 0.78 to 1.08 of scale × open, just outside the 0.72 rest radius. At
            // small scale × open the 0.05 margin below can cull most of them.
            Vec3 mottle = portalRimOffset(open * (0.78 + 0.3 * random.nextDouble()));
            double len = mottle.length();
            double rimR = scale * open * 0.72;
            // Motes spawning inside the rest radius are skipped.
            if (len < 0.001 || len <= rimR + 0.05) continue;
            double mx = getX() + mottle.x, my = getY() + mottle.y, mz = getZ() + mottle.z;
            // Pull toward the centre, faster the farther out the mote starts.
            double pull = Mth.clamp((len - rimR) * 0.1, 0.03, 0.16);
            double nx = -mottle.x / len, ny = -mottle.y / len, nz = -mottle.z / len;
            NukeFxOptions mist = new NukeFxOptions(AwakenedParticles.WARP_MIST.get(),
                    Math.min(1.3f, 0.4f + 0.11f * scale));
            level().addParticle(mist, mx, my, mz, nx * pull, ny * pull, nz * pull);
            // Vanilla portal particles read the velocity arguments as the offset they drift in
            // from, so these converge on the centre. About one mote in three adds one, and one in
            // twelve adds dragon breath.
            if (random.nextInt(3) == 0) level().addParticle(ParticleTypes.PORTAL,
                    getX(), getY(), getZ(), mottle.x, mottle.y, mottle.z);
            if (random.nextInt(12) == 0) level().addParticle(ParticleTypes.DRAGON_BREATH,
                    mx, my, mz, nx * pull * 0.5, ny * pull * 0.5, nz * pull * 0.5);
        }
    }

    /** The opening exhale: a burst of mist pushed outward from just inside the rim. */
    private void portalOpenExhale() {
        // Scale 2 gives 16 motes, sprite size 0.83 and outward speed 0.2. Speed caps at 0.3 from
        // scale 3 up.
        int n = 8 + (int) (scale * 4);
        float sprite = Math.min(1.8f, 0.55f + 0.14f * scale);
        double gout = Math.min(0.3, 0.10 * scale);
        for (int i = 0; i < n; i++) {
            Vec3 off = portalRimOffset(1.0);
            double len = off.length();
            if (len < 0.001) continue;
            Vec3 dir = off.scale(1.0 / len);
            NukeFxOptions mist = new NukeFxOptions(AwakenedParticles.WARP_MIST.get(), sprite);
            // Motes spawn at 15% of the rim offset, so the burst starts near the centre and moves
            // outward.
            level().addParticle(mist, getX() + off.x * 0.15, getY() + off.y * 0.15, getZ() + off.z * 0.15,
                    dir.x * gout, dir.y * gout, dir.z * gout);
        }
    }

    /** The closing implosion: mist pulled hard from just outside the rim into the centre, plus a sound. */
    private void portalCollapseImplosion() {
        // Scale 2 gives 18 motes. They start at 1.15 of the rim radius, outside the rim.
        int n = 10 + (int) (scale * 4);
        float sprite = Math.min(1.6f, 0.45f + 0.12f * scale);
        for (int i = 0; i < n; i++) {
            Vec3 off = portalRimOffset(1.15);
            double len = off.length();
            if (len < 0.001) continue;
            // Inward speed is 0.1 per block of distance, clamped to 0.08–0.30. An offset of 2
            // gives 0.2.
            double pull = Mth.clamp(len * 0.10, 0.08, 0.30);
            NukeFxOptions mist = new NukeFxOptions(AwakenedParticles.WARP_MIST.get(), sprite);
            // inward, from the rim toward the core
            level().addParticle(mist, getX() + off.x, getY() + off.y, getZ() + off.z,
                    -off.x / len * pull, -off.y / len * pull, -off.z / len * pull);
            // Only every other mote adds a vanilla portal particle.
            if (i % 2 == 0) {
                level().addParticle(ParticleTypes.PORTAL,
                        getX(), getY(), getZ(), off.x, off.y, off.z);
            }
        }
        level().playLocalSound(getX(), getY(), getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.AMBIENT,
                0.9f, 0.4f, false);
    }

    /**
     * A random point on the portal's elliptical rim at {@code radiusFrac} of its scale,
     * with a slight depth jitter, rotated by pitch and then yaw into world orientation.
     */
    private Vec3 portalRimOffset(double radiusFrac) {
        // For portals secX is the rim's height-to-width ratio, not a position.
        float ellipse = secX > 0 ? secX : PORTAL_ELLIPSE;
        double angle = random.nextDouble() * Math.PI * 2.0;
        double r = scale * radiusFrac;
        // X is the rim's width and Y is stretched by the ellipse ratio. Z is a thin ±0.04 depth
        // jitter.
        Vec3 local = new Vec3(Math.cos(angle) * r, Math.sin(angle) * r * ellipse, (random.nextDouble() - 0.5) * 0.08);
        float pitchRad = pitch * Mth.DEG_TO_RAD;
        float yawRad = yaw * Mth.DEG_TO_RAD;
        // Pitch is applied before yaw so the tilt is about the portal's own horizontal axis.
        // Swapping the order gives a different orientation.
        return local.xRot(-pitchRad).yRot(yawRad);
    }

    /**
     * Owner, depth flag and delay are set separately. All of these must be in place before the
     * spawn data is written, because it is sent only once.
     */
    public void configure(Kind kind, float scale, Vec3 secondary, int lifetime, float intensity,
                          int color, int color2, float yaw, float pitch) {
        this.kind = kind;
        this.scale = scale;
        this.secX = (float) secondary.x;
        this.secY = (float) secondary.y;
        this.secZ = (float) secondary.z;
        this.lifetime = lifetime;
        this.intensity = intensity;
        this.color = color;
        this.color2 = color2;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Kind kind() { return kind; }
    public float scale() { return scale; }
    /**
     * A new vector is built on each call.
     */
    public Vec3 secondary() { return new Vec3(secX, secY, secZ); }
    public int color() { return color; }
    public int color2() { return color2; }
    public float intensity() { return intensity; }
    public float yaw() { return yaw; }
    public float pitch() { return pitch; }

    public void setOwnerId(int ownerId) { this.ownerId = ownerId; }
    public int ownerId() { return ownerId; }
    public void setNoDepth(boolean noDepth) { this.noDepth = noDepth; }
    public boolean noDepth() { return noDepth; }
    public void setDelay(int delay) { this.delay = delay; }
    public int delay() { return delay; }

    @Override
    protected void writeExtraSpawnData(RegistryFriendlyByteBuf buf) {
        // The field order here must match readExtraSpawnData exactly. Any added field needs a
        // matching read in the same position.
        buf.writeVarInt(kind.ordinal());
        buf.writeFloat(scale);
        buf.writeFloat(secX);
        buf.writeFloat(secY);
        buf.writeFloat(secZ);
        buf.writeFloat(intensity);
        buf.writeInt(color);
        buf.writeInt(color2);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeInt(ownerId);
        buf.writeBoolean(noDepth);
        buf.writeVarInt(delay);
    }

    @Override
    protected void readExtraSpawnData(RegistryFriendlyByteBuf buf) {
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        kind = Kind.values()[buf.readVarInt()];
        scale = buf.readFloat();
        secX = buf.readFloat();
        secY = buf.readFloat();
        secZ = buf.readFloat();
        intensity = buf.readFloat();
        color = buf.readInt();
        color2 = buf.readInt();
        yaw = buf.readFloat();
        pitch = buf.readFloat();
        ownerId = buf.readInt();
        noDepth = buf.readBoolean();
        delay = buf.readVarInt();
    }
}
