/*
 * Pins the local player in a forced sleeping pose facing a stored yaw while active. set switches
 * the flag and applies or clears the pose at once. The post-tick listener then reapplies the pose
 * and both the body and head rotation every client tick, so they stay locked to the stored yaw.
 */
package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public final class InfusionLie {
    private static boolean active;
    private static float bodyYaw;

    private InfusionLie() {}

    public static void register(net.neoforged.bus.api.IEventBus gameBus) {
        gameBus.addListener(InfusionLie::onClientTick);
    }

    public static void set(boolean active, float yaw) {
        InfusionLie.active = active;
        bodyYaw = yaw;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // Passing null removes the forced pose when deactivating.
            player.setForcedPose(active ? Pose.SLEEPING : null);
        }
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        if (!active) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player the flag is dropped, so the pose isn't reapplied to whatever player
        // exists later.
        if (player == null) {
            active = false;
            return;
        }
        player.setForcedPose(Pose.SLEEPING);
        player.setYBodyRot(bodyYaw);
        player.setYHeadRot(bodyYaw);
    }
}
