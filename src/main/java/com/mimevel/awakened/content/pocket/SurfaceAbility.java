package com.mimevel.awakened.content.pocket;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.TeleportGuard;
import com.mimevel.awakened.core.TeleportUtil;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Surface — teleport to the highest safe spot straight above you. In the Nether the scan
 * starts at a fixed height instead of the heightmap. Gives a small upward lift on arrival.
 * <p>
 * The column is scanned top-down and only a solid, non-hazardous floor with hazard-free feet
 * and head cells qualifies; a dry spot wins, otherwise the highest submerged one is used. If
 * nothing qualifies above the player, the ability fails.
 */
public final class SurfaceAbility extends Ability {

    private final static float COST = 18.0F;
    private final static int UNLOCK = 10;
    private final static int NETHER_CEILING = 120; //scan start in the Nether, below its bedrock roof

    public SurfaceAbility() {
        super("surface", COST, UNLOCK);
    }

    @Override
    public float staminaCost(final ServerPlayer player) {
        // Overrides the per-use cost with the full base stamina maximum.
        return StaminaSystem.baseMax();
    }

    @Override
    public boolean activate(final ServerPlayer player) {
        final ServerLevel level = player.serverLevel();
        final int x = player.getBlockX();
        final int z = player.getBlockZ();
        final int feetY = player.getBlockY();
        //the Nether's bedrock roof tops its heightmap, so it uses a fixed height instead
        final int top = level.dimension() == Level.NETHER ? NETHER_CEILING : level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Nothing to scan when the player already stands at or above the scan start.
        if (top <= feetY) return fail(player, "awakened.pocket.surface_top");

        final Vec3 dest = highestSafeSpot(level, player, x, z, feetY, top);
        if (dest == null || dest.y <= feetY + 0.5D) return fail(player, "awakened.pocket.surface_blocked");
        // Checked before any effect plays, so a refused surface leaves no trace.
        if (TeleportGuard.crosses(player, player.position(), dest)) return fail(player, "awakened.pocket.surface_sealed");

        RiftFx.flatMawFlash(level, player.position().add(0, player.getBbHeight() + 0.4D, 0), 1.1D, 18); //departure rift above the head
        Fx.burst(level, ParticleTypes.PORTAL, player.getEyePosition(), 40, 0.5D, 0.4D);
        // Same level, so a plain teleportTo is enough and no dimension change is needed.
        player.teleportTo(dest.x, dest.y, dest.z);
        RiftFx.flatMawFlash(level, dest.add(0, 0.1D, 0), 1.1D, 24); //arrival rift flat at the feet
        // The small lift is only sent to the client because of hurtMarked. Resetting the fall
        // distance keeps a fall that was in progress from hurting on arrival.
        player.setDeltaMovement(0.0D, 0.25D, 0.0D);
        player.hurtMarked = true;
        player.resetFallDistance();
        RiftSpace.arrivalFx(level, dest);
        player.swing(InteractionHand.MAIN_HAND);
        player.displayClientMessage(Component.translatable("awakened.pocket.surface"), true);
        MasterySystem.award(player, MasteryReason.SURVIVAL);
        return true;
    }

    /**
     * Scans the column from {@code top} down to just above {@code feetY} for a spot where the
     * player fits, the floor is solid and not lava, fire or magma, and the feet and head cells
     * hold no lava or fire. Returns the highest such spot without fluid; if none is dry, the
     * highest submerged one; null if there is none.
     */
    @org.jetbrains.annotations.Nullable
    private static Vec3 highestSafeSpot(final ServerLevel level, final ServerPlayer player, final int x, final int z, final int feetY, final int top) {
        Vec3 submergedBackup = null;
        // The lower bound is exclusive, so the result is always at least one block above the feet.
        for (int y = top; y > feetY; y--) {
            final Vec3 feet = new Vec3(x + 0.5D, y, z + 0.5D);
            if (!TeleportUtil.fits(player, feet)) continue;
            final BlockPos feetPos = new BlockPos(x, y, z);
            final BlockPos headPos = feetPos.above();
            final BlockPos floorPos = feetPos.below();
            final BlockState floor = level.getBlockState(floorPos);
            // Solid means any collision shape, so slabs and other partial blocks count as a floor.
            final boolean solidFloor = !floor.getCollisionShape(level, floorPos).isEmpty();
            final boolean floorHazard = floor.getFluidState().is(FluidTags.LAVA) || floor.is(BlockTags.FIRE) || floor.is(Blocks.MAGMA_BLOCK); //standing on these burns
            if (!solidFloor || floorHazard || isHazardSpace(level, feetPos) || isHazardSpace(level, headPos)) continue;
            final boolean dry = level.getFluidState(feetPos).isEmpty() && level.getFluidState(headPos).isEmpty();
            if (dry) return feet; //scanning down, the first dry spot is the highest
            if (submergedBackup == null) submergedBackup = feet; //highest submerged spot, used only if nothing dry exists
        }
        return submergedBackup;
    }

    /**
     * Lava as a fluid, or any block in the fire tag.
     */
    private static boolean isHazardSpace(final ServerLevel level, final BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.LAVA) || level.getBlockState(pos).is(BlockTags.FIRE);
    }
}
