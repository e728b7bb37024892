package com.mimevel.awakened.content.block;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.content.entity.LeviathanEntity;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;

import java.util.function.Supplier;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Siege altar — offer the relic to summon the Leviathan.
 *
 * <p>Right-click with the relic to offer it. If the sky above the altar is open and the
 * summoning frame is complete, the relic is consumed (unless in creative) and the boss
 * spawns on top of the altar; otherwise the player is told what is wrong.
 */
public final class SiegeAltarBlock extends Block {

    /**
     * The lambda defers looking up the relic until an interaction happens, so nothing is resolved
     * when the class loads.
     */
    private static final Supplier<Item> SACRIFICE = () -> AwakenedItems.RELIC.get();

    private static final SummonFrame.Spec FRAME = new SummonFrame.Spec(
            Blocks.CRYING_OBSIDIAN, Blocks.AMETHYST_BLOCK, Blocks.GLOWSTONE,
            "awakened.siege_altar.incomplete");

    public SiegeAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Tells FrameHolograms which frame spec belongs to this pedestal block; it runs once for
        // each block instance constructed.
        FrameHolograms.trackPedestalType(this, FRAME);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Holograms are only started on the server; on the client, placement just does the default
        // work.
        if (level instanceof ServerLevel server) FrameHolograms.activate(server, pos);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A non-relic stack gives PASS, which falls through to useWithoutItem, so holding any
        // other item still shows the guide message.
        return offerRelic(stack, level, pos, player) == InteractionResult.PASS
                ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.SUCCESS;
    }

    /**
     * Offering the relic to summon the Leviathan. Returns {@code PASS} if the held stack
     * is not the relic; otherwise {@code SUCCESS} — the fail messages just say so.
     */
    private InteractionResult offerRelic(ItemStack stack, Level level, BlockPos pos, Player player) {
        if (!stack.is(SACRIFICE.get())) return InteractionResult.PASS;
        // The client only reports success so the hand swings; every check and the summon happen on
        // the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (level instanceof ServerLevel server) {
            // Sky is checked before the frame, so when both are wrong only the sky message is
            // shown.
            if (!hasOpenSky(server, pos)) {
                player.displayClientMessage(Component.translatable("awakened.siege_altar.no_sky"), true);
                return InteractionResult.SUCCESS;
            }
            Component frameFault = frameFault(server, pos);
            if (frameFault != null) {
                // Say which block is missing, then re-illuminate the frame.
                FrameHolograms.activate(server, pos);
                player.displayClientMessage(frameFault, true);
                return InteractionResult.SUCCESS;
            }
            // Creative players keep the relic; otherwise exactly one is taken before the boss
            // spawns.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            summon(server, pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Empty-hand interaction: the ritual is an item use, so just guide.
        if (level instanceof ServerLevel server) {
            FrameHolograms.activate(server, pos);
            // Same priority as offerRelic: sky first, then frame; a null fault means everything is
            // ready, so the offer prompt is shown.
            Component fault = !hasOpenSky(server, pos)
                    ? Component.translatable("awakened.siege_altar.no_sky")
                    : frameFault(server, pos);
            player.displayClientMessage(fault != null
                    ? fault : Component.translatable("awakened.siege_altar.offer"), true);
        }
        return InteractionResult.SUCCESS;
    }

    private static boolean hasOpenSky(ServerLevel level, BlockPos pos) {
        // Tests the block above the altar, which is where the boss appears.
        return level.canSeeSky(pos.above());
    }

    /**
     * The fault message for the first frame block that is missing, or {@code null} when the
     * frame (crying obsidian floor, amethyst corners, glowstone toppers) is complete.
     */
    private static @Nullable Component frameFault(ServerLevel level, BlockPos pos) {
        return SummonFrame.firstFault(level, pos, FRAME);
    }

    private static void summon(ServerLevel level, BlockPos pos) {
        Vec3 c = Vec3.atCenterOf(pos);
        Vfx.pillar(level, c.add(0, -0.4, 0), 1.4, 9.0, 0xFFB020, 40);
        Vfx.dome(level, c, 6.0, 0xFF6A16, 30);
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, c.add(0, 1.0, 0), 80, 1.5, 0.2);
        Fx.burst(level, ParticleTypes.LAVA, c, 30, 1.0, 0.1);
        Fx.sound(level, c, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.4f, 0.6f);
        Fx.sound(level, c, SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 1.6f, 0.5f);
        LeviathanEntity boss = new LeviathanEntity(AwakenedEntities.LEVIATHAN.get(), level);
        // Spawns centred on the altar in x and z, one block above its base, facing a random yaw
        // from 0 to 360 degrees.
        boss.moveTo(c.x, pos.getY() + 1, c.z, level.getRandom().nextFloat() * 360f, 0f);
        level.addFreshEntity(boss);
    }
}
