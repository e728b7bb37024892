// Stand-in for Minecraft's ParticleRenderType: which sheet (and blending) a particle is drawn with.
package net.minecraft.client.particle;

/**
 * Each constant here holds only a name for toString and a translucency flag, and none of them sets
 * up drawing as Minecraft's render types do.
 */
public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = of("TERRAIN_SHEET", false);
    ParticleRenderType PARTICLE_SHEET_OPAQUE = of("PARTICLE_SHEET_OPAQUE", false);
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = of("PARTICLE_SHEET_TRANSLUCENT", true);
    ParticleRenderType PARTICLE_SHEET_LIT = of("PARTICLE_SHEET_LIT", false);
    ParticleRenderType CUSTOM = of("CUSTOM", false);
    ParticleRenderType NO_RENDER = of("NO_RENDER", false);

    default boolean isTranslucent() {
        return true;
    }

    private static ParticleRenderType of(String name, boolean translucent) {
        return new ParticleRenderType() {
            @Override
            public boolean isTranslucent() {
                return translucent;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
