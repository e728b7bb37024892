package com.mimevel.awakened.core;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

/**
 * Grants the mod's code-driven advancements ({@code data/awakened/advancement/...}). Each one has a
 * single impossible criterion, so only this call completes it.
 */
public final class AwakenedAdvancements {

    private AwakenedAdvancements() {}

    /** Awards every remaining criterion of {@code awakened:<path>}; unknown ids are ignored. */
    public static void grant(ServerPlayer player, String path) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        AdvancementHolder advancement = server.getAdvancements().get(AwId.of(path));
        if (advancement == null) return;
        PlayerAdvancements progress = player.getAdvancements();
        AdvancementProgress state = progress.getOrStartProgress(advancement);
        for (String criterion : state.getRemainingCriteria()) {
            progress.award(advancement, criterion);
        }
    }
}
