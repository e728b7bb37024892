// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle (RGB 0..1 and a size).
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import org.joml.Vector3f;

public class DustParticleOptions implements net.minecraft.core.particles.ParticleOptions {
    public static final float MIN_SCALE = 0.01F;
    public static final float MAX_SCALE = 4.0F;
    /**
     * A colour list shorter than three floats throws here instead of giving a decode error, and
     * extra entries are ignored; Minecraft's vector codec rejects any list whose length is not
     * three with an error result.
     */
    private static final Codec<Vector3f> COLOR_CODEC = Codec.FLOAT.listOf().xmap(
            l -> new Vector3f(l.get(0), l.get(1), l.get(2)), v -> List.of(v.x(), v.y(), v.z()));
    public static final MapCodec<DustParticleOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            COLOR_CODEC.fieldOf("color").forGetter(DustParticleOptions::getColor),
            Codec.FLOAT.fieldOf("scale").forGetter(DustParticleOptions::getScale)
    ).apply(i, DustParticleOptions::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, DustParticleOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, o -> o.color.x(),
            ByteBufCodecs.FLOAT, o -> o.color.y(),
            ByteBufCodecs.FLOAT, o -> o.color.z(),
            ByteBufCodecs.FLOAT, DustParticleOptions::getScale,
            (r, g, b, s) -> new DustParticleOptions(new Vector3f(r, g, b), s));

    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Mth.clamp(scale, MIN_SCALE, MAX_SCALE);
    }

    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }
    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
