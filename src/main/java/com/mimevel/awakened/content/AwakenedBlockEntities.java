/*
 * Registers the mod's block-entity types under the "awakened" namespace through a deferred
 * register that takes effect only once register is called with the mod event bus.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.block.InfusionTankBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block-entity type registrations.
 */
public final class AwakenedBlockEntities {

    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "awakened");

    /**
     * The builder lambda runs only when the registry fires, so AwakenedBlocks.INFUSION_TANK must
     * already be registered by then; build(null) passes no data-fixer type.
     */
    public static final Supplier<BlockEntityType<InfusionTankBlockEntity>> INFUSION_TANK =
            BLOCK_ENTITIES.register("infusion_tank", () -> BlockEntityType.Builder.of(
                    InfusionTankBlockEntity::new, AwakenedBlocks.INFUSION_TANK.get()).build(null));

    private AwakenedBlockEntities() {}

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
