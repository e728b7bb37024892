package com.mimevel.awakened.client;

import com.mimevel.awakened.core.data.AwakenedAttachments;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Client-side cache of entity ids currently revealed to the local player.
 * Refreshed from the player's {@link AwakenedAttachments#EXO_VISUAL} data.
 */
public final class RevealClient {

    private RevealClient() {
    }

    /**
     * The whole immutable set is swapped through a volatile field, so a reader sees either the old
     * set or the new one, never a partly built one.
     */
    private static volatile Set<Integer> revealed = Set.of();

    /** Re-reads the revealed set from the local player's attachment. */
    public static void refresh() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            revealed = Set.of();
            return;
        }
        List<Integer> ids = player.getData(AwakenedAttachments.EXO_VISUAL).revealedIds();
        // Duplicate ids in the attachment list collapse into one entry.
        revealed = ids.isEmpty() ? Set.of() : Set.copyOf(ids);
    }

    public static boolean isRevealed(int entityId) {
        return revealed.contains(entityId);
    }

    public static boolean isRevealed(Entity entity) {
        // A null entity reports not revealed.
        return entity != null && revealed.contains(entity.getId());
    }
}
