package com.mimevel.awakened.client.particle;

import com.mimevel.awakened.content.particle.NukeFxOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;

/**
 * Unified NUKE VFX particle: ONE class, profiles swap timing + motion for a different shape/vibe.
 * Discarded after its lifetime — never respawned.
 */
public final class NukeFxParticle extends TextureSheetParticle {
    /**
     * Packed light value returned in place of world light for glow profiles, so they draw at full
     * brightness even in darkness.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private final Profile profile;
    private final float fullSize;
    /** Fade-in fraction (0..1 of life); constant across profiles. */
    private static final float FADE_IN = 0.15F;

    private NukeFxParticle(ClientLevel level, double x, double y, double z, float scale,
                           SpriteSet sprites, Profile profile) {
        super(level, x, y, z);
        this.profile = profile;
        // Size at the curve's peak. getQuadSize multiplies it by the profile's curve factor, which
        // never exceeds 1.
        this.fullSize = scale * profile.sizeMul;
        this.lifetime = profile.lifetime;
        // Age 0 picks the first frame. The sprite is never changed afterwards, so one frame shows
        // for the whole life.
        this.setSprite(sprites.get(0, lifetime)); // first frame
        // Particle.tick applies these. Negative gravity makes EMBER, SMOKE and FALLOUT rise, and
        // friction multiplies the velocity every tick.
        this.gravity = profile.gravity;
        this.friction = profile.friction;
        // No block collision, so particles pass through terrain.
        this.hasPhysics = false;
        this.alpha = 0.0F; // we drive alpha in tick()
        // Random start angle so overlapping particles don't line up. oRoll matches it so the first
        // frame doesn't interpolate from 0.
        this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
        this.oRoll = this.roll;

        // Drift outward (profile may add upward bias / none for gravity-only profiles).
        this.xd = (this.random.nextFloat() * 2.0F - 1.0F) * profile.driftXZ;
        // Vertical speed is driftY plus up to half the horizontal spread either way. SPARK gives
        // 0.16 ± 0.14, so 0.02 to 0.30.
        this.yd = profile.driftY + (this.random.nextFloat() * 2.0F - 1.0F) * profile.driftXZ * 0.5F;
        this.zd = (this.random.nextFloat() * 2.0F - 1.0F) * profile.driftXZ;

        // Jitter only darkens: the grey multiplier lies in (1 - jitter, 1], e.g. 0.65 to 1.0 for
        // jitter 0.35.
        if (profile.jitter > 0.0F) {
            float f = 1.0F - this.random.nextFloat() * profile.jitter;
            this.setColor(f, f, f);
        }
    }

    @Override
    public float getQuadSize(float partialTicks) {
        float lifeF = Mth.clamp((this.age + partialTicks) / this.lifetime, 0.0F, 1.0F);
        float grow;
        if (lifeF <= profile.peakFrac) {
            // The max guards peakFrac 0. BEAM (peak 0.01, start 1) is full size at once. For EMBER
            // at 10% of life, halfway to its 0.2 peak, grow is 0.75.
            grow = Mth.lerp(lifeF / Math.max(0.001F, profile.peakFrac), profile.startFrac, 1.0F);
        } else if (profile.shrink) {
            // With peakFrac 1 this branch is unreachable, because lifeF is clamped to 1, so the
            // divisor stays positive.
            float t = (lifeF - profile.peakFrac) / (1.0F - profile.peakFrac);
            grow = Mth.lerp(t, 1.0F, 0.05F);
        } else {
            grow = 1.0F;
        }
        return this.fullSize * grow;
    }

    @Override
    public void tick() {
        // super.tick ages and moves the particle and removes it at end of life. Nothing below may
        // run on a removed particle.
        super.tick();
        if (this.removed) return;
        // Having passed super.tick without removal, age is at most lifetime, so lifeF stays within
        // 0..1.
        float lifeF = (float) this.age / this.lifetime;

        float a;
        // For FLARE (10 ticks), alpha is 0.67 at age 1 and full from age 2 until age 5 (fadeFrac
        // 0.5). It is 0.6 at age 7 and 0 at age 10.
        if (lifeF < FADE_IN) {
            a = lifeF / FADE_IN;
        } else if (lifeF < profile.fadeFrac) {
            a = 1.0F;
        } else {
            // fadeFrac must stay below 1, or this divides by zero.
            a = Mth.clamp(1.0F - (lifeF - profile.fadeFrac) / (1.0F - profile.fadeFrac), 0.0F, 1.0F);
        }
        if (profile.flicker) {
            // Scales alpha between 0.55 and 1. The pulse repeats roughly every two ticks.
            a *= 0.55F + 0.45F * Mth.abs(Mth.sin(this.age * 1.6F));
        }
        this.alpha = a;

        // Save the previous roll before advancing it, so rendering interpolates between the two.
        this.oRoll = this.roll;
        this.roll += profile.spin;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public int getLightColor(float partialTick) {
        return profile.glow ? FULL_BRIGHT : super.getLightColor(partialTick);
    }

    // ---------------------------------------------------------------- Profiles

    /**
     * All the tunables. Timing: startFrac/peakFrac/fadeFrac give where on the curve we peak,
     * fade starts, etc. Motion: gravity/drift/spin control direction; flicker pulses the alpha.
     */
    public record Profile(
            int lifetime,          // ticks
            float sizeMul,         // scales the spawn-time base size
            // size curve: rise to 1 by peakFrac, then optionally shrink toward 0.05 by end
            float startFrac, float peakFrac, boolean shrink,
            // opacity: fade IN over the first FADE_IN, HOLD full, then fade out over [fadeFrac..end]
            float fadeFrac, boolean glow, float spin,
            float gravity, float friction,
            float driftXZ, float driftY,
            boolean flicker,
            float jitter) {
    }

    /** Bright flare that fades away quickly: crisp "flash", quick vanish. */
    public static final Profile FLARE = new Profile(
            10, 1.0F, 0.12F, 0.40F, false, 0.50F, true, 0.0F,
            0.0F, 1.0F, 0.0F, 0.0F, false, 0.0F);

    /** Bright detonation puff — big flash, fast dissolve. */
    public static final Profile BURST = new Profile(
            9, 1.0F, 0.55F, 0.30F, false, 0.55F, true, 0.0F,
            0.0F, 1.0F, 0.0F, 0.0F, false, 0.0F);

    /** Vertical strike beam: full size from the start, fades fast and decisively. */
    public static final Profile BEAM = new Profile(
            14, 1.0F, 1.0F, 0.01F, false, 0.60F, true, 0.0F,
            0.0F, 1.0F, 0.0F, 0.0F, false, 0.0F);

    /** Soft ring expanding outward then dissolving (flat shockwave dome). */
    public static final Profile SHOCK = new Profile(
            12, 1.15F, 0.05F, 0.95F, false, 0.45F, true, 0.015F,
            0.0F, 1.0F, 0.0F, 0.0F, false, 0.0F);

    /** Rising molten embers that shrink away, with slight drift. */
    public static final Profile EMBER = new Profile(
            18, 1.0F, 0.50F, 0.20F, true, 0.40F, true, 0.0F,
            -0.015F, 0.9F, 0.14F, 0.05F, false, 0.35F);

    /** Rising smoke column — big, slow, long billowing wisp trail. */
    public static final Profile SMOKE = new Profile(
            46, 1.40F, 0.55F, 0.85F, false, 0.62F, false, 0.010F,
            -0.006F, 0.94F, 0.07F, 0.04F, false, 0.35F);

    /** Fast flickering sparks arcing with gravity, short life. */
    public static final Profile SPARK = new Profile(
            16, 1.0F, 0.85F, 0.10F, true, 0.30F, true, 0.20F,
            0.05F, 0.94F, 0.28F, 0.16F, true, 0.20F);

    /** Ash flakes lingering over the blast with a slow drift, long life. */
    public static final Profile FALLOUT = new Profile(
            70, 1.0F, 0.40F, 0.55F, false, 0.55F, false, 0.0F,
            -0.002F, 0.96F, 0.05F, 0.020F, false, 0.45F);

    // ---------------------------------------------------------------- Provider

    public static final class Provider implements ParticleProvider<NukeFxOptions> {
        private final SpriteSet sprites;
        private final Profile profile;

        /**
         * Each Provider is bound to one profile and hands it to every particle it creates.
         */
        public Provider(SpriteSet sprites, Profile profile) {
            this.sprites = sprites;
            this.profile = profile;
        }

        @Override
        public Particle createParticle(NukeFxOptions options, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd) {
            // ignore packet velocity; let the profile's drift drive it
            return new NukeFxParticle(level, x, y, z, options.scale, this.sprites, this.profile);
        }
    }
}
