/*
 * Declares the mod's four blocks on one deferred register under the "awakened" namespace. Each
 * field resolves to a real block only after register has attached that register to the mod event
 * bus and the registry event has fired, so register must run before that event.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.block.ChallengePostBlock;
import com.mimevel.awakened.content.block.InfusionTankBlock;
import com.mimevel.awakened.content.block.SiegeAltarBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block registrations. The block items are registered in {@link AwakenedItems}.
 */
public final class AwakenedBlocks {

    /**
     * Entries added here are only queued; the blocks themselves are built when the bus fires the
     * block registry event.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("awakened");

    /**
     * Hardness 4.5 and blast resistance 6.0; requiresCorrectToolForDrops makes it drop nothing
     * unless mined with a correct tool.
     */
    public static final DeferredBlock<Block> ADAMANTIUM_ORE = BLOCKS.registerBlock("adamantium_ore",
            Block::new, BlockBehaviour.Properties.of().strength(4.5f, 6.0f).requiresCorrectToolForDrops());

    /**
     * noOcclusion stops the tank from being treated as a full cube that hides its neighbours'
     * faces.
     */
    public static final DeferredBlock<InfusionTankBlock> INFUSION_TANK = BLOCKS.registerBlock("infusion_tank",
            InfusionTankBlock::new, BlockBehaviour.Properties.of().strength(5.0f, 6.0f).noOcclusion());

    /**
     * A blast resistance of 1200 against the ore's 6 keeps explosions from breaking this block and
     * the challenge post.
     */
    public static final DeferredBlock<SiegeAltarBlock> SIEGE_ALTAR = BLOCKS.registerBlock("siege_altar",
            SiegeAltarBlock::new, BlockBehaviour.Properties.of().strength(5.0f, 1200.0f));

    public static final DeferredBlock<ChallengePostBlock> CHALLENGE_POST = BLOCKS.registerBlock("challenge_post",
            ChallengePostBlock::new, BlockBehaviour.Properties.of().strength(5.0f, 1200.0f));

    private AwakenedBlocks() {}

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
