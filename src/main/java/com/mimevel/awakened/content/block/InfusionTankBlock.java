/*
 * Implements a two-block tank placed as a foot plus a head. Placement checks that the cell ahead
 * is free, setPlacedBy writes the head, and onRemove takes down whichever half is left. Only the
 * foot owns a block entity, so every interaction first resolves the clicked half to the foot
 * through tankAt. On the server, ingots add charge one at a time, and an empty hand that gets in
 * sends the player a lying pose and the screen's data. The screen's Begin request comes back
 * through begin, and the block entity ticks only on the server.
 */
package com.mimevel.awakened.content.block;

import com.mimevel.awakened.content.AwakenedBlockEntities;
import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.content.regenerator.AdamantiumBonding;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.InfusionPosePayload;
import com.mimevel.awakened.core.net.OpenInfusionScreenPayload;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Infusion Tank: a two-block basin (the foot holds the {@link InfusionTankBlockEntity}, the head
 * lies toward {@link #FACING}). Adamantium ingots charge it; an empty hand climbs in and opens the
 * infusion screen, whose Begin button comes back through {@link #begin}.
 */
public final class InfusionTankBlock extends Block implements EntityBlock {

    /**
     * Points from the foot to the head.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Valid values are 0 to InfusionTankBlockEntity.CAPACITY; setting a value outside that range
     * on a state throws, so any charge copied into the state must stay within it.
     */
    public static final IntegerProperty CHARGE = IntegerProperty.create("charge", 0, InfusionTankBlockEntity.CAPACITY);
    /**
     * True for the half at foot plus FACING; false for the foot, the only half that gets a block
     * entity.
     */
    public static final BooleanProperty HEAD = BooleanProperty.create("head");

    public InfusionTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is an uncharged foot; getStateForPlacement replaces the north facing with
        // the placer's.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(CHARGE, 0).setValue(HEAD, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, CHARGE, HEAD);
    }

    /** Body yaw of an occupant lying along a tank that faces {@code facing}. */
    public static float lyingYaw(Direction facing) {
        // Equals the facing's Y rotation: south 0, west 90, north 180, east 270.
        return facing.toYRot();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The head goes one block further in the direction the player faces.
        Direction facing = context.getHorizontalDirection();
        BlockPos head = context.getClickedPos().relative(facing);
        // A null state cancels placement, so no lone foot is placed when the head cell is
        // occupied.
        return context.getLevel().getBlockState(head).canBeReplaced(context)
                ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The head copies the foot's facing and charge with HEAD set; flag 3 updates neighbours
        // and sends the change to clients.
        level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(HEAD, true), 3);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Changes that keep this block, such as a new CHARGE, leave the other half alone.
        if (!newState.is(this)) {
            BlockPos other = otherHalf(state, pos);
            // Removing the other half calls its own onRemove, which finds this cell already
            // replaced and stops there.
            if (level.getBlockState(other).is(this)) level.removeBlock(other, false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static BlockPos otherHalf(BlockState state, BlockPos pos) {
        Direction facing = state.getValue(FACING);
        // Example: a foot at (0, 64, 0) facing east has its head at (1, 64, 0), and from the head
        // the opposite direction leads back.
        return state.getValue(HEAD) ? pos.relative(facing.getOpposite()) : pos.relative(facing);
    }

    private static BlockPos foot(BlockState state, BlockPos pos) {
        return state.getValue(HEAD) ? pos.relative(state.getValue(FACING).getOpposite()) : pos;
    }

    private static @Nullable InfusionTankBlockEntity tankAt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // getValue on another block's state would throw, so non-tanks are rejected first.
        if (!(state.getBlock() instanceof InfusionTankBlock)) return null;
        return level.getBlockEntity(foot(state, pos)) instanceof InfusionTankBlockEntity tank ? tank : null;
    }

    /** Adamantium ingots charge the tank, one per use. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to useWithoutItem.
        if (!stack.is(AwakenedItems.ADAMANTIUM_INGOT.get())) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success; the server decides.
        if (level.isClientSide()) return ItemInteractionResult.SUCCESS;
        InfusionTankBlockEntity tank = tankAt(level, pos);
        // A result of zero means addCharge took nothing, so the ingot is kept, yet CONSUME still
        // ends the interaction.
        if (tank == null || tank.addCharge(1) == 0) return ItemInteractionResult.CONSUME;
        // Creative players keep the ingot.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }

    /** An empty hand climbs in and opens the infusion screen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Client side does nothing; every check below runs on the server.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        InfusionTankBlockEntity tank = tankAt(level, pos);
        // Nothing is sent unless tryEnter lets the player in.
        if (tank == null || !tank.tryEnter(sp)) return InteractionResult.CONSUME;
        BlockPos foot = foot(state, pos);
        PowerData data = AwakenedAttachments.get(sp);
        // ready only sets what the screen shows: a full tank, an awakened regenerator, and bonding
        // not yet maxed.
        boolean ready = tank.isFull() && data.awakened() && data.powerId().equals("regenerator")
                && !AdamantiumBonding.isMaxed(data);
        // The pose is sent before the screen; the screen receives the foot's position, which it
        // sends back to begin.
        PacketDistributor.sendToPlayer(sp, new InfusionPosePayload(true, lyingYaw(state.getValue(FACING))));
        PacketDistributor.sendToPlayer(sp, new OpenInfusionScreenPayload(foot, tank.chargeFraction(), AdamantiumBonding.coating(data), ready));
        return InteractionResult.CONSUME;
    }

    /** The screen's Begin button: starts the bath of the tank at {@code pos} if the player is at it. */
    public static void begin(ServerPlayer player, BlockPos pos) {
        // 64 is 8 squared, so requests from farther than 8 blocks from the block's centre are
        // ignored.
        if (player.distanceToSqr(pos.getCenter()) > 64.0) return;
        // pos may name either half; tankAt finds the foot.
        InfusionTankBlockEntity tank = tankAt(player.serverLevel(), pos);
        if (tank != null) tank.tryBegin(player);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The head gets no block entity.
        return state.getValue(HEAD) ? null : new InfusionTankBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast below is safe because the type was matched here.
        if (level.isClientSide() || type != AwakenedBlockEntities.INFUSION_TANK.get()) return null;
        return (l, p, s, be) -> ((InfusionTankBlockEntity) be).serverTick((ServerLevel) l);
    }
}
