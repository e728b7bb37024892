package com.mimevel.awakened.content.block;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.duelist.VarkosEntity;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Varkos's shrine — the summoning pedestal for the boss fight. Offering echo
 * shards on a complete frame summons a {@link VarkosEntity} bound to this post.
 *
 * <p><b>Summon cost:</b> 3 echo shards, no cooldown. The arena is clearance-checked —
 * a build right around the shrine refuses the fight with a reason instead of
 * spawning him into it.
 *
 * <p><b>One per shrine:</b> the server scans for any live boss bound to this post;
 * if one exists, offering echo shards reports that Varkos is already active
 * instead of spawning a second.
 */
public final class ChallengePostBlock extends Block {
    /**
     * Shards are counted across every inventory slot, so three shards split over several stacks
     * still pay the cost.
     */
    private static final int ECHO_SHARDS_COST = 3;

    /** Horizontal radius of the circle around the post that is checked for obstructions. */
    private static final int CLEARANCE_RADIUS = 6;
    /** More than this many blocks with a collision shape in the checked circle = cramped. */
    private static final int CRAMPED_THRESHOLD = 12;

    /** Summon spawn distance from the post, on a random horizontal angle each time. */
    private static final double SPAWN_DISTANCE = 10.0;

    private static final SummonFrame.Spec FRAME = new SummonFrame.Spec(
            Blocks.POLISHED_BLACKSTONE, Blocks.IRON_BLOCK, Blocks.SOUL_LANTERN,
            "awakened.challenge_post.incomplete");

    public ChallengePostBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Registers this block type with the hologram tracker at construction, so placed posts are
        // recognised as pedestals.
        FrameHolograms.trackPedestalType(this, FRAME);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only the server tracks holograms, so placing a post starts watching its frame right
        // away.
        if (level instanceof ServerLevel server) FrameHolograms.activate(server, pos);
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Only echo shards do anything here — anything else falls through
        // to the default block interaction.
        return offerShards(stack, level, pos, player) == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION : ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server) {
            // A bare interaction still tells the player the shrine's state
            // instead of silently doing nothing.
            FrameHolograms.activate(server, pos);
            // A frame fault takes priority, so the active/offer status only shows once the frame
            // is complete.
            Component message = frameFault(server, pos);
            if (message == null) {
                message = Component.translatable(activeBoundVarkos(server, pos) != null
                        ? "awakened.challenge_post.active" : "awakened.challenge_post.offer");
            }
            player.displayClientMessage(message, true);
        }
        // Returns SUCCESS on both sides, so a bare interaction never falls through to anything
        // else.
        return InteractionResult.SUCCESS;
    }

    private InteractionResult offerShards(ItemStack stack, Level level, BlockPos pos, Player player) {
        if (!stack.is(Items.ECHO_SHARD)) return InteractionResult.PASS;
        // The client only acknowledges the use. Every check and the shard deduction happen on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level instanceof ServerLevel server) {
            Component frameFault = frameFault(server, pos);
            if (frameFault != null) {
                FrameHolograms.activate(server, pos);
                player.displayClientMessage(frameFault, true);
                return InteractionResult.SUCCESS;
            }
            // Checks run in a fixed order: frame, live boss, shard count, then arena. Shards are
            // taken only after all of them pass, so a refused summon costs nothing.
            VarkosEntity existing = activeBoundVarkos(server, pos);
            if (existing != null) {
                player.displayClientMessage(Component.translatable("awakened.challenge_post.active"), true);
                return InteractionResult.SUCCESS;
            }
            // Creative mode skips the shard cost below, but never the other checks:
            // a cramped arena blocks a Creative summon exactly as it blocks any player.
            int held = countItemInInventory(player, Items.ECHO_SHARD);
            // Creative players must also hold at least 3 shards to get past this check. Only the
            // deduction below is skipped for them.
            if (held < ECHO_SHARDS_COST) {
                player.displayClientMessage(Component.translatable("awakened.challenge_post.need_shards", ECHO_SHARDS_COST), true);
                return InteractionResult.SUCCESS;
            }
            if (isCramped(server, pos)) {
                // Action-bar message, like every other outcome of this method.
                player.displayClientMessage(Component.translatable("entity.awakened.varkos.cramped"), true);
                return InteractionResult.SUCCESS;
            }
            // Reached only after every refusal path, which is why consuming here can never lose
            // shards on a failed summon.
            if (!player.getAbilities().instabuild) shrinkItemInInventory(player, Items.ECHO_SHARD, ECHO_SHARDS_COST);
            summon(server, pos, player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** Server-side check of the summoning frame; null when it is complete. */
    @Nullable
    private static Component frameFault(ServerLevel level, BlockPos pos) {
        return SummonFrame.firstFault(level, pos, FRAME);
    }

    /**
     * True when the circle of radius {@link #CLEARANCE_RADIUS} around the post, at the
     * post's own height, holds more than {@link #CRAMPED_THRESHOLD} blocks with a
     * collision shape.
     */
    private static boolean isCramped(ServerLevel level, BlockPos pos) {
        int obstructions = 0;
        for (int dx = -CLEARANCE_RADIUS; dx <= CLEARANCE_RADIUS; dx++) {
            for (int dz = -CLEARANCE_RADIUS; dz <= CLEARANCE_RADIUS; dz++) {
                // Keeps only cells inside the circle. With radius 6 that is 113 of the 169 cells
                // in the square, and it includes the post's own cell.
                if (dx*dx + dz*dz > CLEARANCE_RADIUS*CLEARANCE_RADIUS) continue;
                BlockPos check = pos.offset(dx, 0, dz);
                BlockState state = level.getBlockState(check);
                // Non-air blocks with no collision shape, such as plants, are not obstructions.
                // Only the post's own Y level is checked.
                if (!state.isAir() && !state.getCollisionShape(level, check).isEmpty()) {
                    obstructions++;
                }
            }
        }
        // Strictly greater, so exactly 12 obstructions still allows the fight.
        return obstructions > CRAMPED_THRESHOLD;
    }

    /** The live Varkos bound to this specific shrine, if any — there can be only one per post. */
    @Nullable
    private static VarkosEntity activeBoundVarkos(ServerLevel level, BlockPos pos) {
        // Only bosses within 64 blocks of the post on each axis are found. One bound here but
        // farther away does not count as active.
        AABB search = new AABB(pos).inflate(64);
        List<VarkosEntity> candidates = level.getEntitiesOfClass(VarkosEntity.class, search,
                e -> !e.isRemoved() && pos.equals(e.postPos()));
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    private static void summon(ServerLevel level, BlockPos pos, Player challenger) {
        Vec3 center = Vec3.atCenterOf(pos);
        Vfx.ring(level, center.add(0, 0.1, 0), 2.0, 0x90_60_FF, 18);
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, center.add(0, 0.5, 0), 40, 1.0, 0.15);
        Fx.sound(level, center, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.HOSTILE, 1.6f, 0.5f);
        Fx.sound(level, center, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.HOSTILE, 1.2f, 0.6f);

        // Spawn him from a random horizontal angle around the post, then turn him to
        // face the player.
        float angle = level.getRandom().nextFloat() * 360f;
        // Angle 0 places him on the +Z side. For example, 90° gives x = center.x + 10, z =
        // center.z.
        double rad = Math.toRadians(angle);
        double sx = center.x + Math.sin(rad) * SPAWN_DISTANCE;
        double sz = center.z + Math.cos(rad) * SPAWN_DISTANCE;
        // His feet are placed at the post's block Y, not the center's.
        double sy = pos.getY();
        // atan2 measures from +X, but yaw 0 faces +Z, hence the -90. A player straight along +Z
        // from the spawn gives atan2 = 90°, so yaw = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(challenger.getZ() - sz, challenger.getX() - sx)) - 90f;

        VarkosEntity boss = new VarkosEntity(AwakenedEntities.VARKOS.get(), level);
        boss.moveTo(sx, sy, sz, yaw, 0f);
        // Bound to the post before joining the level.
        boss.bindToPost(pos);
        level.addFreshEntity(boss);
        // Bow first, fight after.
        boss.beginIntroBow(challenger);
    }

    private static int countItemInInventory(Player player, Item item) {
        int total = 0;
        // Walks the whole inventory container, so shards outside the main grid also count.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) total += s.getCount();
        }
        return total;
    }

    private static void shrinkItemInInventory(Player player, Item item, int amount) {
        int remaining = amount;
        // Drains from the lowest slot index first, not necessarily the stack in hand. It stops
        // once the amount is taken, and the caller has already checked enough are held.
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(item)) {
                int take = Math.min(s.getCount(), remaining);
                s.shrink(take);
                remaining -= take;
            }
        }
    }
}
