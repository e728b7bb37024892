package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.AbilityFeedbackPayload;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** The Shadow Blade — right-click looses the shadow slash for awakened Shadow users,
 *  paid from stamina. The tier is stored as custom model data via {@link #setTier}. */
public final class ShadowBladeItem extends Item {
    private static final float SLASH_COST = 7f;

    public ShadowBladeItem(Properties properties) {
        super(properties);
    }

    // Never enchantable.
    @Override public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return false;
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // On the client the use only reports success; the server decides the real outcome.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.success(held);
        }
        PowerData data = PowerService.data(serverPlayer);
        // For players who aren't awakened Shadow users the blade passes, acting like an ordinary
        // item.
        if (!data.awakened() || !"shadow".equals(data.powerId())) {
            return InteractionResultHolder.pass(held);
        }
        // Infinite stamina skips both this check and the deduction below.
        if (!data.infiniteStamina() && !StaminaSystem.canAfford(data, SLASH_COST)) {
            PacketDistributor.sendToPlayer(serverPlayer, new AbilityFeedbackPayload(0));
            return InteractionResultHolder.fail(held);
        }
        ShadowSlash.shoot(serverPlayer);
        // Stamina is paid after the slash is fired; e.g. 20 stamina leaves 13.
        if (!data.infiniteStamina()) data.setStamina(data.stamina() - SLASH_COST);
        // Sync so the client sees the new stamina.
        PowerService.sync(serverPlayer);
        return InteractionResultHolder.success(held);
    }

    /** Whether the shadow power is registered. */
    public static boolean powerExists() {
        return PowerRegistry.get("shadow") != null;
    }

    /** A fresh Shadow Blade. */
    public static ItemStack stack() {
        return new ItemStack(AwakenedItems.SHADOW_BLADE.get());
    }

    /** Stamps the tier onto the blade as custom model data; a stack already carrying
     *  that tier is left untouched. */
    public static void setTier(ItemStack stack, int tier) {
        CustomModelData cmd = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        // An equal tier returns early, so the stack's component is not replaced on every call.
        if (cmd != null && cmd.value() == tier) return;
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(tier));
    }
}
