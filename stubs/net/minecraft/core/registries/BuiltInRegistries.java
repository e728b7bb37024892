// Stand-in for Minecraft's BuiltInRegistries: the game's static registries (vanilla entries register on bootstrap).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE);
    public static final Registry<Block> BLOCK = make(Registries.BLOCK);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = make(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = make(Registries.ITEM);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = make(Registries.RECIPE_SERIALIZER);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = make(Registries.RECIPE_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.SOUND_EVENT);

    /** Classes whose static constants register the vanilla entries; loaded once, on the first registry read. */
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items", "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.item.CreativeModeTabs",
    };
    private static volatile boolean bootstrapped;

    private static <T> Registry<T> make(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        Registry.register(REGISTRY, key.location(), registry);
        return registry;
    }

    /** Loads the vanilla constant classes so their entries are in the registries before anything is looked up. */
    public static void bootstrap() {
        // This bootstrap only loads the listed classes, skipping any it cannot find, and never
        // freezes the registries, so entries can still be registered afterwards. Minecraft's
        // bootstrap freezes the built-in registries, and registering into a frozen one fails.
        if (bootstrapped) return;
        synchronized (BuiltInRegistries.class) {
            if (bootstrapped) return;
            bootstrapped = true;
            for (String name : VANILLA) {
                try {
                    Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
                } catch (ClassNotFoundException ignored) {
                    // not part of the stand-ins
                }
            }
        }
    }
}
