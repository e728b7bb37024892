package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.core.power.AbilityFeedback;

import net.minecraft.server.level.ServerPlayer;

/**
 * Action-bar messages of the Hydrokinetic — the one-stop source of the
 * conditions the layer talks about (dry / Nether / tired / bad aim), so all of
 * the feedback stays consistent.
 */
final class HydroFeedback {

    private HydroFeedback() {}

    static void dry(ServerPlayer player) {
        msg(player, "awakened.hydrokinetic.dry");
    }

    static void nether(ServerPlayer player) {
        msg(player, "awakened.hydrokinetic.nether");
    }

    static void tired(ServerPlayer player) {
        msg(player, "awakened.hydrokinetic.tired");
    }

    static void aim(ServerPlayer player) {
        msg(player, "awakened.hydrokinetic.geyser_aim");
    }

    private static void msg(ServerPlayer player, String key) {
        // Every condition here is shown as an ability failure through AbilityFeedback.fail. Each
        // argument is a translation key, not display text.
        AbilityFeedback.fail(player, key);
    }
}
