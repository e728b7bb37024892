/*
 * Lets a Shadow user call up, use and put away the blade. Activation fires a shadow slash when the
 * blade is already in the main hand; otherwise manifest moves the first blade found in the
 * inventory, or a new one, into the main hand. Secondary action 3 empties whichever hand holds the
 * blade, and clearPlayer wipes every blade from the inventory before the base cleanup.
 */
package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Shadow's active combat loop.
 *
 *  <p>Click: if main hand has the blade, fire the shadow-slash projectile.
 *  Otherwise, activate manifests/wields the blade.</p>
 *
 *  <p>Secondary action 3 sheathes the blade held in either hand.</p>
 *
 *  <p>The blade cannot be tossed or left in a container (see {@link ShadowBladeBinding}).</p> */
public final class ShadowBladeAbility extends Ability {
    private static final float COST = 4f;

    public ShadowBladeAbility() {
        super("shadow_blade", COST, 0);
    }

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override public boolean activate(ServerPlayer player) {
        if (player.getMainHandItem().is(AwakenedItems.SHADOW_BLADE.get())) {
            ShadowSlash.shoot(player);
            return true;
        }
        return manifest(player);
    }

    private static boolean manifest(ServerPlayer player) {
        Inventory inv = player.getInventory();
        ItemStack blade = ItemStack.EMPTY;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(AwakenedItems.SHADOW_BLADE.get())) {
                // removeItemNoUpdate takes the stack out of its slot, so the blade is moved rather
                // than copied; the loop stops at the first match, leaving any other blades where
                // they are.
                blade = inv.removeItemNoUpdate(i);
                break;
            }
        }
        // With no blade anywhere in the inventory, for example after clearPlayer, a new stack is
        // created instead.
        if (blade.isEmpty()) blade = ShadowBladeItem.stack();

        ItemStack displaced = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, blade);
        // Manifest only runs when the main hand holds no blade. If the blade came from an
        // inventory slot, that slot is now free for the displaced item; with a full inventory the
        // item is dropped rather than lost.
        if (!displaced.isEmpty()
                && !displaced.is(AwakenedItems.SHADOW_BLADE.get())
                && !inv.add(displaced)) {
            player.drop(displaced, false);
        }
        return true;
    }

    @Override public boolean usesSneakActivate() { return true; }

    @Override public void onSecondaryAction(ServerPlayer player, int action) {
        if (action == 3) sheathe(player);
    }

    @Override public void clearPlayer(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).is(AwakenedItems.SHADOW_BLADE.get())) {
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        super.clearPlayer(player);
    }

    private static void sheathe(ServerPlayer player) {
        // The main hand is checked first, so a blade in each hand needs two sheathe actions.
        InteractionHand hand = null;
        if (player.getMainHandItem().is(AwakenedItems.SHADOW_BLADE.get())) {
            hand = InteractionHand.MAIN_HAND;
        } else if (player.getOffhandItem().is(AwakenedItems.SHADOW_BLADE.get())) {
            hand = InteractionHand.OFF_HAND;
        }
        if (hand == null) return;
        // The stack is deleted rather than stored; the next manifest finds no blade and makes a
        // new one.
        player.setItemInHand(hand, ItemStack.EMPTY);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5f, 0.6f);
    }

    @Override public String activationAnimation(ServerPlayer player) { return null; }
}
