package com.mimevel.awakened.content.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

/**
 * Particle options for the nuke FX particle. Its only payload is a relative {@code scale},
 * clamped to [{@link #MIN_SCALE}, {@link #MAX_SCALE}].
 */
public final class NukeFxOptions implements ParticleOptions {

    /** Smallest allowed scale. */
    public static final float MIN_SCALE = 0.05f;
    /** Largest allowed scale. */
    public static final float MAX_SCALE = 18.0f;

    private final ParticleType<NukeFxOptions> type;
    public final float scale;

    public NukeFxOptions(ParticleType<NukeFxOptions> type, float scale) {
        this.type = type;
        // Every construction path, including both codecs, clamps, so a decoded or sent scale of 25
        // becomes 18.
        this.scale = Mth.clamp(scale, MIN_SCALE, MAX_SCALE);
    }

    @Override
    public ParticleType<?> getType() {
        return this.type;
    }

    /** Serialization codec for the scale field. */
    public static MapCodec<NukeFxOptions> codec(ParticleType<NukeFxOptions> type) {
        // Only the scale is stored; the particle type is supplied by the caller when the codec is
        // built.
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.FLOAT.fieldOf("scale").forGetter(o -> o.scale)
        ).apply(i, (scale) -> new NukeFxOptions(type, scale)));
    }

    /** Network codec */
    public static StreamCodec<RegistryFriendlyByteBuf, NukeFxOptions> streamCodec(ParticleType<NukeFxOptions> type) {
        // The network form carries just the float scale; the type comes from the argument, as in
        // codec().
        return StreamCodec.composite(
                ByteBufCodecs.FLOAT, o -> o.scale,
                (scale) -> new NukeFxOptions(type, scale)
        );
    }
}
