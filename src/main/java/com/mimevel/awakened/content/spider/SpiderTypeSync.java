package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.SpiderTypePayload;
import com.mimevel.awakened.core.power.AbilityFeedback;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * The web-type loading system. Selection arrives from the client; the server
 * checks that the type is unlocked, persists it ({@link #LOADED_TYPE}) and
 * pushes an S2C snapshot.
 */
public final class SpiderTypeSync {
    private SpiderTypeSync() {
    }

    /** PowerData key: the loaded web type key. */
    public static final String LOADED_TYPE = "spider.web_type";

    /** The player's loaded web type (default Splat for fresh bonds). */
    public static WebType loaded(PowerData data) {
        // A missing var falls back to the Splat key.
        return WebType.byKey(data.strVar(LOADED_TYPE, WebType.SPLAT.key()));
    }

    /** True when web gauntlets are worn in any Curios slot. */
    public static boolean hasGauntlets(ServerPlayer player) {
        // A player without a Curios inventory counts as having no gauntlets.
        ICuriosItemHandler inv = CuriosApi.getCuriosInventory(player).orElse(null);
        return inv != null && inv.findFirstCurio(s -> s.getItem() instanceof WebGauntletsItem).isPresent();
    }

    /**
     * Serverbound selection: check the unlock (mastery and gauntlets), persist
     * the type, push a fresh snapshot.
     */
    public static void handleSelect(ServerPlayer player, String typeKey) {
        if (player == null)
            return;
        PowerData data = PowerService.data(player);
        // The key comes from the client, so the unlock is checked before anything is stored.
        WebType type = WebType.byKey(typeKey);
        // Gauntlets are read live, so removing them locks gauntlet-gated types at the next
        // selection.
        if (!type.isUnlocked(data, hasGauntlets(player))) {
            // On refusal nothing is stored and no snapshot is pushed.
            AbilityFeedback.fail(player, "awakened.spider.type_locked");
            return;
        }
        // The resolved type's own key is stored, not the raw client string.
        data.setStrVar(LOADED_TYPE, type.key());
        push(player);
    }

    /** S2C: the owner's loaded type + gauntlet state, and the matching visual state. */
    public static void push(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        // Gauntlets are read once so the packet and the visual state agree.
        boolean gauntlets = hasGauntlets(player);
        PacketDistributor.sendToPlayer(player,
                new SpiderTypePayload(loaded(data).key(), gauntlets));
        SpiderVisualState.setGauntlets(player, gauntlets);
    }
}
