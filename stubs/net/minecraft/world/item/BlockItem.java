// Stand-in for Minecraft's BlockItem: an item that places its block where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        Item.BY_BLOCK.putIfAbsent(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState old = level.getBlockState(pos);
        if (!level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        BlockState placed = level.getBlockState(pos);
        BlockState against = level.getBlockState(pos.relative(context.getClickedFace().getOpposite()));
        if (player != null && NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, against, player)).isCanceled()) {
            level.setBlock(pos, old, 11);
            return InteractionResult.FAIL;
        }
        // The game's BlockItem also plays the place sound, sends a game event and applies
        // block-entity data from the stack; this placement does none of these.
        if (placed.is(block)) block.setPlacedBy(level, pos, placed, player, stack);
        stack.consume(1, player);
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
