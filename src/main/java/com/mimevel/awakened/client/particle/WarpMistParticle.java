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
 * Dark midnight mist wisp — a large, very soft, faintly tinted swirl that drifts and gently
 * rotates. Deliberately LOW alpha so it reads as haze, not cotton.
 * Discarded at end of life (never respawned).
 */
public final class WarpMistParticle extends TextureSheetParticle {
    private static final float FADE_IN = 0.20F;   // fraction of life to fade in
    private static final float FADE_OUT = 0.55F;  // fraction where fade-out begins
    private static final float SPIN = 0.02F;      // slow rotation (rad/tick)

    private final float fullSize;

    private WarpMistParticle(ClientLevel level, double x, double y, double z,
                             double vx, double vy, double vz, float scale, SpriteSet sprites) {
        super(level, x, y, z);
        this.fullSize = scale;
        // 18 to 27 ticks, since nextInt(10) gives 0..9.
        this.lifetime = 18 + this.random.nextInt(10);
        // Age 0 picks the first frame, and it is never updated.
        this.setSprite(sprites.get(0, this.lifetime)); // constant wisp shape
        this.gravity = 0.0F;
        // Spawn velocity loses 10% per tick. With no gravity the mist only coasts.
        this.friction = 0.90F;
        this.hasPhysics = false;
        this.alpha = 0.0F; // driven in tick()

        // Unlike NukeFxParticle, the velocity given at spawn is kept.
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;

        this.roll = this.random.nextFloat() * (float) (Math.PI * 2);
        this.oRoll = this.roll;

        // Dark midnight purples, multiplied into the sprite.
        // Mostly dark purple; a minority dip toward deep violet. Dark, LOW alpha, NOT white.
        float f = 0.75F + this.random.nextFloat() * 0.25F;
        // One particle in four takes the deep-violet tint. f scales either tint by 0.75..1.
        if (this.random.nextInt(4) == 0) {
            this.setColor(0.08F * f, 0.05F * f, 0.17F * f); // deep-violet
        } else {
            this.setColor(0.11F * f, 0.07F * f, 0.15F * f); // dark-purple
        }
    }

    @Override
    public float getQuadSize(float partialTicks) {
        // grow in slightly as it spawns, hold steady — large and billowing
        float lifeF = Mth.clamp((this.age + partialTicks) / this.lifetime, 0.0F, 1.0F);
        // Starts at 60% of full size and reaches full size at 30% of life. At 15% of life it is
        // 80%.
        return this.fullSize * (0.6F + 0.4F * Math.min(1.0F, lifeF / 0.3F));
    }

    @Override
    public void tick() {
        super.tick();
        if (this.removed) return;
        // With a 20-tick life, alpha rises to 0.6 over 4 ticks, holds until tick 11, then reaches
        // 0 at tick 20.
        final float peak = 0.6F; // max opacity
        float lifeF = (float) this.age / this.lifetime;
        if (lifeF < FADE_IN) {
            this.alpha = peak * (lifeF / FADE_IN);
        } else if (lifeF < FADE_OUT) {
            this.alpha = peak;
        } else {
            this.alpha = peak * Mth.clamp(1.0F - (lifeF - FADE_OUT) / (1.0F - FADE_OUT), 0.0F, 1.0F);
        }

        this.oRoll = this.roll;
        this.roll += SPIN;
    }

    @Override
    public ParticleRenderType getRenderType() {
        // No getLightColor override, so the mist takes world light, unlike glowing NukeFx
        // profiles.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    // ---------------------------------------------------------------- Provider

    public static final class Provider implements ParticleProvider<NukeFxOptions> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(NukeFxOptions options, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd) {
            // Spawn velocity and options.scale pass straight through.
            return new WarpMistParticle(level, x, y, z, xd, yd, zd, options.scale, this.sprites);
        }
    }
}
