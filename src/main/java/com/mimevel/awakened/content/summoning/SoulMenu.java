package com.mimevel.awakened.content.summoning;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server end of the soul menu's three actions:
 * <ul>
 *   <li>0 select — make the owned type the active summon.</li>
 *   <li>1 loadout delta — change the type's spawn count by {@code amount}.</li>
 *   <li>2 discard — shed souls of the type for good.</li>
 * </ul>
 */
public final class SoulMenu {
    private SoulMenu() {
    }

    public static void handle(ServerPlayer player, int action, String type, int amount) {
        if (player == null || type == null || type.isEmpty()) return;
        SoulData souls = SummonAttachments.souls(player);
        switch (action) {
            case 0 -> {
                // Only a type the player actually carries can be selected.
                if (souls.count(type) > 0) {
                    souls.setActive(type);
                }
            }
            case 1 -> {
                // Clamp to what's carried, but never below the current value as
                // the ceiling, so a decrease always lands.
                int current = souls.loadout().getOrDefault(type, 0);
                // Example: carrying 4, loadout 2, +3 gives 4. Carrying 2, loadout 5, -1 gives 4
                // rather than being forced down to 2.
                int max = Math.max(souls.count(type), current);
                souls.setLoadout(type, Math.max(0, Math.min(current + amount, max)));
            }
            case 2 -> souls.discard(type, amount);
            default -> {
                // Unknown actions return before the data is written back.
                return;
            }
        }
        // The data is written back after every handled action, even one that changed nothing.
        player.setData(SummonAttachments.SOULS, souls);
    }
}
