// Stand-in for Minecraft's ServerPlayerGameMode: a player's use of the held item, alone or on a block, each posting NeoForge's right-click event first.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** The held item used alone: nothing while it cools down; RightClickItem is posted and, unless cancelled, the item's use runs and the stack it hands back goes in the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return InteractionResult.FAIL;
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /** The held item used on a block: RightClickBlock is posted and, unless cancelled, the block answers first (with the item, then without), then the item's useOn runs unless it cools down. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit)).isCanceled()) {
            return InteractionResult.FAIL;
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
        if (result.consumesAction()) return result.result();
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult used = state.useWithoutItem(level, player, hit);
            if (used.consumesAction()) return used;
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        return stack.useOn(new UseOnContext(player, hand, hit));
    }
}
