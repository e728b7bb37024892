/*
 * Registers the mod's particle types under "awakened". Nine types share the NukeFxOptions payload
 * and are built through the scaled helper, and one plain SimpleParticleType carries no data. Each
 * scaled type is an anonymous ParticleType subclass whose codec and streamCodec delegate to
 * NukeFxOptions, passing the type itself to both factories. register must run on the mod event bus
 * before any of the suppliers can be used.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.particle.NukeFxOptions;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Particle-type registrations. The nuclear and warp types carry a {@link NukeFxOptions} payload.
 */
public final class AwakenedParticles {

    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "awakened");

    public static final Supplier<ParticleType<NukeFxOptions>> FLARE = scaled("nuclear_flare");
    public static final Supplier<ParticleType<NukeFxOptions>> BURST = scaled("nuclear_burst");
    public static final Supplier<ParticleType<NukeFxOptions>> BEAM = scaled("nuclear_beam");
    public static final Supplier<ParticleType<NukeFxOptions>> SHOCK = scaled("nuclear_shock");
    public static final Supplier<ParticleType<NukeFxOptions>> EMBER = scaled("nuclear_ember");
    public static final Supplier<ParticleType<NukeFxOptions>> SMOKE = scaled("nuclear_smoke");
    public static final Supplier<ParticleType<NukeFxOptions>> SPARK = scaled("nuclear_spark");
    public static final Supplier<ParticleType<NukeFxOptions>> FALLOUT = scaled("nuclear_fallout");

    /**
     * WARP_MIST uses the same NukeFxOptions payload and codecs as the nuclear_ types, although its
     * name lacks that prefix.
     */
    public static final Supplier<ParticleType<NukeFxOptions>> WARP_MIST =
            scaled("warp_mist");

    /**
     * The false argument is the override-limiter flag, so sun motes are not forced past the
     * client's particle limits.
     */
    public static final Supplier<net.minecraft.core.particles.SimpleParticleType> SUN_MOTE =
            PARTICLES.register("sun_mote",
                    () -> new net.minecraft.core.particles.SimpleParticleType(false));

    private AwakenedParticles() {}

    public static void register(IEventBus modEventBus) {
        PARTICLES.register(modEventBus);
    }

    /** a particle type whose options use the NukeFxOptions codecs (MapCodec + StreamCodec) */
    private static Supplier<ParticleType<NukeFxOptions>> scaled(String name) {
        // Each call creates a fresh anonymous subclass inside the registry lambda, so every name
        // gets its own type instance. The false flag likewise leaves these types subject to the
        // client's particle limits.
        return PARTICLES.register(name, () -> new ParticleType<NukeFxOptions>(false) {
            @Override
            public MapCodec<NukeFxOptions> codec() {
                // Passing this ties the map codec to the exact registered type, so options decoded
                // for one scaled type are built against that type.
                return NukeFxOptions.codec(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, NukeFxOptions> streamCodec() {
                // The network codec is built the same way as codec(), from this same type
                // instance, so the disk and network forms use the same type.
                return NukeFxOptions.streamCodec(this);
            }
        });
    }
}
