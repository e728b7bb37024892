// Stand-in for Minecraft's ParticleEngine: builds the client's particles through the registered providers (sprite-set providers with their type's sprites) and ticks them; drawing does nothing.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public class ParticleEngine {
    private static final ResourceLocation PARTICLE_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ResourceLocation, Integer> added = new LinkedHashMap<>();
    @Nullable private ClientLevel level;

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** A provider over the type's sprite set; the set holds the sprite named after the type, as its particle description would list it. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, RegisterParticleProvidersEvent.SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        MutableSpriteSet sprites = spriteSets.computeIfAbsent(id, k -> new MutableSpriteSet());
        sprites.rebind(List.of(new TextureAtlasSprite(PARTICLE_ATLAS, id, 0.0F, 1.0F, 0.0F, 1.0F)));
        providers.put(type, registration.create(sprites));
    }

    /** Builds the particle through its type's provider and adds it; a type with no provider makes none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        added.merge(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()), 1, Integer::sum);
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    /** Every live particle ticks; the ones no longer alive are dropped. */
    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
            if (!particle.isAlive()) particles.remove(particle);
        }
    }

    /** The live particles, oldest first (the host reads them back). */
    public List<Particle> getParticles() {
        return List.copyOf(particles);
    }

    /** How many particles of each type were asked for since the last call (the host reads them back). */
    public Map<ResourceLocation, Integer> takeAdded() {
        Map<ResourceLocation, Integer> out = new LinkedHashMap<>(added);
        added.clear();
        return out;
    }

    /** A particle type's sprites, picked by age or at random. */
    static class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }

        void rebind(List<TextureAtlasSprite> sprites) {
            this.sprites = sprites;
        }
    }
}
