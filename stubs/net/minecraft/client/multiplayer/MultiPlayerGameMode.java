// Stand-in for Minecraft's MultiPlayerGameMode: the local player mining a block tick by tick (its progress from the block's destroy progress), using items on blocks and clicking menu slots, telling the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private BlockPos destroyBlockPos = new BlockPos(-1, -1, -1);
    private float destroyProgress;
    private boolean isDestroying;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The attack key went down on a block: mining starts (a block that breaks in one tick breaks at once). */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        if (isDestroying && pos.equals(destroyBlockPos)) return true;
        if (isDestroying) send(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, face);
        BlockState state = minecraft.level.getBlockState(pos);
        send(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face);
        if (!state.isAir() && state.getDestroyProgress(minecraft.player, minecraft.level, pos) >= 1.0F) {
            destroyBlock(pos, face);
            return true;
        }
        isDestroying = true;
        destroyBlockPos = pos.immutable();
        destroyProgress = 0.0F;
        return true;
    }

    /** The attack key is held on a block: one tick of progress; at full progress the block breaks and the server is told. */
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            isDestroying = false;
            return false;
        }
        destroyProgress += state.getDestroyProgress(minecraft.player, minecraft.level, pos);
        if (destroyProgress >= 1.0F) destroyBlock(pos, face);
        return true;
    }

    /** The attack key was let go: mining stops and the server is told. */
    public void stopDestroyBlock() {
        if (isDestroying) send(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, Direction.DOWN);
        isDestroying = false;
        destroyProgress = 0.0F;
    }

    /** The use key on a block: RightClickBlock is posted on the client first, then the use goes to the server; a cancelled event leaves the item unused here too. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        boolean cancelled = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit)).isCanceled();
        InteractionResult result = minecraft.interactions.useItemOn(hand, hit);
        return cancelled ? InteractionResult.FAIL : result;
    }

    /** A click on a slot of the open menu: the client's copy of the menu takes it, and the server is told. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        menu.clicked(slotId, mouseButton, clickType, player);
        minecraft.getConnection().send(new ServerboundContainerClickPacket(containerId, slotId, mouseButton, clickType));
    }

    public boolean isDestroying() {
        return isDestroying;
    }

    private void destroyBlock(BlockPos pos, Direction face) {
        isDestroying = false;
        destroyProgress = 0.0F;
        send(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, face);
        minecraft.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
    }

    private void send(ServerboundPlayerActionPacket.Action action, BlockPos pos, Direction face) {
        minecraft.getConnection().send(new ServerboundPlayerActionPacket(action, pos, face));
    }
}
