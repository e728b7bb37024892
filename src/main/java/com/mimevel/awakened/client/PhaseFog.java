/*
 * While the local player is phasing and their eyes are inside a solid occluding block, fog is
 * pulled in to a short range and recoloured very dark. Both listeners use the same buried check,
 * so range and colour always change together.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.core.PhaseState;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ViewportEvent;

public final class PhaseFog {
    /**
     * Far plane in blocks while buried; the near plane starts at 40% of it, which is 6.4 blocks.
     */
    private static final float VIEW_DISTANCE = 16.0F;

    private PhaseFog() {}

    public static void register(net.neoforged.bus.api.IEventBus gameBus) {
        gameBus.addListener(PhaseFog::onFog);
        gameBus.addListener(PhaseFog::onFogColor);
    }

    private static boolean buriedPhasing() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null
                || mc.level == null
                || !PhaseState.clientPhasing(mc.player.getId())) {
            return false;
        }
        // Only the block holding the eye position is tested, so a body inside stone with the head
        // in open air gets no fog.
        BlockPos eye = BlockPos.containing(mc.player.getEyePosition());
        BlockState state = mc.level.getBlockState(eye);
        // Air and blocks that cannot occlude, such as glass, do not count as buried.
        return !state.isAir() && state.canOcclude();
    }

    private static void onFog(ViewportEvent.RenderFog event) {
        if (buriedPhasing()) {
            event.setFarPlaneDistance(VIEW_DISTANCE);
            event.setNearPlaneDistance(VIEW_DISTANCE * 0.4F);
            // The event must be cancelled for the changed plane distances to take effect.
            event.setCanceled(true);
        }
    }

    private static void onFogColor(net.neoforged.neoforge.client.event.ViewportEvent.ComputeFogColor event) {
        if (buriedPhasing()) {
            event.setRed(0.02F);
            event.setGreen(0.00F);
            event.setBlue(0.04F);
        }
    }
}
