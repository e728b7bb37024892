/*
 * Builds the radial screen for picking which web type is loaded. Every web type becomes one
 * option, locked by the gauntlet and mastery checks and enabled only if stamina covers its
 * per-shot cost or stamina is infinite. Picking an option sends that type's key to the server.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.client.screen.RadialWheelScreen;
import com.mimevel.awakened.content.spider.WebShotAbility;
import com.mimevel.awakened.content.spider.WebType;
import com.mimevel.awakened.core.net.SpiderSelectTypePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side radial wheel for choosing the loaded web type. */
public final class SpiderWheel {
    private SpiderWheel() {
    }

    public static RadialWheelScreen create() {
        // Client state is read once here, while the option list is built.
        boolean gauntlets = SpiderClientState.hasGauntlets();
        ClientPowerState state = ClientPowerState.get();
        int level = state.masteryLevel();
        boolean infinite = state.infiniteStamina();
        float stamina = state.stamina();
        String loaded = SpiderClientState.loadedType();
        List<RadialWheelScreen.RadialOption> options = new ArrayList<>();
        for (WebType type : WebType.values()) {
            boolean available = isUnlockedClient(type, gauntlets, level);
            // Locked types show the level they need as their status; unlocked types pass null.
            Component status = available ? null : Component.literal("Lv " + type.unlockLevel());
            float cost = WebShotAbility.perShotCost(type);
            boolean enabled = infinite || stamina >= cost;
            Component price = Component.literal(formatCost(cost));
            // The ordinal is the option id, which the callback maps back with WebType.byOrdinal.
            // The loaded type is marked by comparing keys.
            options.add(new RadialWheelScreen.RadialOption(null, type.themeColor(), type.displayName(),
                    !available, status, type.key().equals(loaded), type.ordinal(), price, enabled));
        }
        return new RadialWheelScreen(Component.translatable("awakened.spider.hud_loaded"), options,
                ordinal -> send(new SpiderSelectTypePayload(WebType.byOrdinal(ordinal).key())),
                AwakenedKeybinds.SECONDARY_ABILITY);
    }

    private static boolean isUnlockedClient(WebType type, boolean gauntlets, int level) {
        // Gauntlet-gated types also need gauntlets; every type needs its unlock level.
        return (!type.gauntletGated() || gauntlets) && level >= type.unlockLevel();
    }

    static String formatCost(float cost) {
        // Whole costs print without decimals, so 3.0 gives "3" and 2.5 gives "2.5". Locale.ROOT
        // keeps the dot as the separator.
        return cost == Math.rint(cost) ? Integer.toString((int) cost) : String.format(Locale.ROOT, "%.1f", cost);
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
