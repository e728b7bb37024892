package com.mimevel.awakened.client;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.net.ExoInputPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends the forward, back and jump key states to the server every client tick while the exosuit is in
 * flight. Never change-gated.
 */
@EventBusSubscriber(modid = "awakened", value = Dist.CLIENT)
public final class ExoJetInput {
    private ExoJetInput() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return; // no world, no jets
        if (!mc.player.getData(AwakenedAttachments.EXO_VISUAL).flying()) return; // grounded: send nothing

        // One packet per tick of flight, whether or not the keys changed. Once flight ends,
        // sending stops, so the server's last value is from the final flying tick.
        PacketDistributor.sendToServer(new ExoInputPayload(
                mc.options.keyUp.isDown(),
                mc.options.keyDown.isDown(),
                mc.options.keyJump.isDown()));
    }
}
