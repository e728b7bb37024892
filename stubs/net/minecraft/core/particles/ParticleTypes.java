// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod names, registered under their vanilla ids.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = simple("angry_villager");
    public static final SimpleParticleType BUBBLE = simple("bubble");
    public static final SimpleParticleType BUBBLE_COLUMN_UP = simple("bubble_column_up");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType DAMAGE_INDICATOR = simple("damage_indicator");
    public static final SimpleParticleType DRAGON_BREATH = simple("dragon_breath");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType ENCHANTED_HIT = simple("enchanted_hit");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType FALLING_WATER = simple("falling_water");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType ITEM_SNOWBALL = simple("item_snowball");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType REVERSE_PORTAL = simple("reverse_portal");
    public static final SimpleParticleType SCULK_SOUL = simple("sculk_soul");
    public static final SimpleParticleType SMALL_FLAME = simple("small_flame");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType SONIC_BOOM = simple("sonic_boom");
    public static final SimpleParticleType SOUL = simple("soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = simple("soul_fire_flame");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final SimpleParticleType SQUID_INK = simple("squid_ink");
    public static final SimpleParticleType SWEEP_ATTACK = simple("sweep_attack");
    public static final SimpleParticleType TOTEM_OF_UNDYING = simple("totem_of_undying");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final SimpleParticleType WITCH = simple("witch");
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<BlockParticleOption>(false) {
        @Override public MapCodec<BlockParticleOption> codec() { return BlockParticleOption.codec(this); }
        @Override public StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec() { return BlockParticleOption.streamCodec(this); }
    });
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<DustParticleOptions>(false) {
        @Override public MapCodec<DustParticleOptions> codec() { return DustParticleOptions.CODEC; }
        @Override public StreamCodec<? super RegistryFriendlyByteBuf, DustParticleOptions> streamCodec() { return DustParticleOptions.STREAM_CODEC; }
    });

    /**
     * Every simple type here is registered with overrideLimiter false, while Minecraft sets it
     * true for a few, such as explosion and explosion_emitter.
     */
    private static SimpleParticleType simple(String name) {
        return register(name, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
