package com.mimevel.awakened.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Sun mote: a small, full-bright golden speck that keeps its spawn velocity, drifts slightly
 * upward, twinkles and shrinks away over its life. Discarded at end of life.
 */
public final class SunMoteParticle extends TextureSheetParticle {
    /** Packed light with block and sky light at 15, so motes glow in the dark. */
    private static final int FULL_BRIGHT = 0x00F000F0;
    /** Upward lift per tick (negative gravity). */
    private static final float LIFT = 0.25F;
    /** Fraction of life spent fading in. */
    private static final float FADE_IN = 0.10F;

    private final SpriteSet sprites;
    private final float fullSize;
    /** Twinkle phase offset, so neighbouring motes don't pulse in step. */
    private final float phase;

    private SunMoteParticle(ClientLevel level, double x, double y, double z,
                            double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        // 16 to 31 ticks.
        this.lifetime = 16 + this.random.nextInt(16);
        this.setSpriteFromAge(sprites);
        this.gravity = -LIFT * 0.1F;
        this.friction = 0.92F;
        this.hasPhysics = false;

        // Spawn velocity is kept as given.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;

        this.fullSize = 0.06F + this.random.nextFloat() * 0.06F;
        this.quadSize = this.fullSize;
        this.phase = this.random.nextFloat() * (float) (Math.PI * 2);
        this.alpha = 0.0F;

        // Warm golds: from pale sunlight to deep amber.
        float warm = this.random.nextFloat();
        this.setColor(1.0F, 0.78F + 0.17F * (1.0F - warm), 0.25F + 0.35F * (1.0F - warm));
    }

    @Override
    public float getQuadSize(float partialTicks) {
        // Full size for the first half of life, then shrinks linearly to a third.
        float lifeF = Mth.clamp((this.age + partialTicks) / this.lifetime, 0.0F, 1.0F);
        float shrink = lifeF < 0.5F ? 1.0F : 1.0F - (lifeF - 0.5F) / 0.5F * (2.0F / 3.0F);
        return this.fullSize * shrink;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.removed) return;
        this.setSpriteFromAge(this.sprites);
        float lifeF = (float) this.age / this.lifetime;
        float envelope = lifeF < FADE_IN ? lifeF / FADE_IN : 1.0F - (lifeF - FADE_IN) / (1.0F - FADE_IN);
        // Twinkle between 70% and 100% of the envelope.
        float twinkle = 0.85F + 0.15F * Mth.sin(this.age * 0.9F + this.phase);
        this.alpha = Mth.clamp(envelope * twinkle, 0.0F, 1.0F);
    }

    @Override
    protected int getLightColor(float partialTick) {
        return FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    // ---------------------------------------------------------------- Provider

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd) {
            return new SunMoteParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
