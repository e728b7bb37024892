package com.mimevel.awakened.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Scales a sprinting body's trail particles with its size. For a {@code LivingEntity} outside the
 * neutral band ({@code |scale−1| ≥ 0.15}) vanilla's {@code Entity#spawnSprintParticle} is cancelled and
 * replaced by a scaled version; ordinary-size bodies keep vanilla's particle.
 */
@Mixin(Entity.class)
public abstract class SprintParticleScaleMixin {

    /** Inside this of 1.0 the body is "normal size" and vanilla's particle stands. */
    private static final float NEUTRAL_BAND = 0.15F;

    /**
     * Our own sprint trail for scaled bodies: thins out for shrunk bodies and grows in count, pop and
     * height for larger ones.
     */
    @Inject(method = "spawnSprintParticle", at = @At("HEAD"), cancellable = true)
    private void awakened$scaleSprintParticle(CallbackInfo ci) {
        // Non-living entities keep vanilla's particle.
        if (!((Object) this instanceof LivingEntity body)) return;
        float scale = body.getScale();
        // For example, 0.9 and 1.1 keep vanilla's particle, while 0.85 and 1.15 are replaced.
        if (Math.abs(scale - 1.0F) < NEUTRAL_BAND) return;
        // Vanilla is cancelled before the chance roll. A shrunk body that fails the roll therefore
        // spawns nothing at all.
        ci.cancel();

        // Shrunk bodies spawn a particle only with a chance equal to their scale.
        RandomSource random = body.getRandom();
        // For example, scale 0.25 spawns on about a quarter of calls.
        if (scale < 1.0F && random.nextFloat() >= scale) return;

        BlockPos onPos = body.getOnPosLegacy();
        Level level = body.level();
        BlockState state = level.getBlockState(onPos);
        // A block that handles its own running effect replaces these particles entirely.
        if (state.addRunningEffects(level, onPos, body)) return;
        if (state.getRenderShape() == RenderShape.INVISIBLE) return;

        Vec3 motion = body.getDeltaMovement();
        BlockPos at = body.blockPosition();
        // Big bodies spawn the rounded scale in particles; shrunk bodies keep a single one.
        int count = scale > 1.0F ? Math.round(scale) : 1;
        // Upward speed grows modestly with size and shrinks (down to 0.4x) for small bodies.
        double pop = 1.5 * (scale > 1.0F ? 1.0 + (scale - 1.0) * 0.25 : Math.max(0.4, scale));
        // For example, scale 2.6 gives 3 particles with pop 1.5 × 1.4 = 2.1. Scale 0.2 gives 1
        // particle with pop 1.5 × 0.4 = 0.6.
        for (int i = 0; i < count; i++) {
            double x = body.getX() + (random.nextDouble() - 0.5) * body.getBbWidth();
            double z = body.getZ() + (random.nextDouble() - 0.5) * body.getBbWidth();
            // Keep the particle on the standing block when the body's block differs from it.
            if (at.getX() != onPos.getX()) x = Mth.clamp(x, onPos.getX(), onPos.getX() + 1.0D);
            if (at.getZ() != onPos.getZ()) z = Mth.clamp(z, onPos.getZ(), onPos.getZ() + 1.0D);
            // Height is 0.1 × scale above the feet, never under 0.03. Horizontal speed is opposite
            // the movement, four times as fast.
            level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), x,
                    body.getY() + 0.10D * Math.max(0.3, scale), z, motion.x * -4.0, pop, motion.z * -4.0);
        }
    }
}
