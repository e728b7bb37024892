package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Scaler bus glue — drives the jar tick and the size-related event hooks. */
@EventBusSubscriber(modid = "awakened")
public final class ScalerEvents {
    private ScalerEvents() {}

    /** Drives the containment jar on every server player tick. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side players drive the jar. Client ticks are skipped.
        if (event.getEntity() instanceof ServerPlayer sp) {
            JarControl.tick(sp);
        }
    }

    /** A Speck is invisible to mob detection; a Mite is hard to see. */
    @SubscribeEvent
    public static void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        LivingEntity seen = event.getEntity();
        // Zero visibility hides a Speck from mob detection entirely. A Mite is only scaled down to
        // 0.3.
        if (Scaling.isSpeck(seen)) event.modifyVisibility(0.0);
        else if (Scaling.isMite(seen)) event.modifyVisibility(0.3);
    }

    /** Ray-altered entities take scaled damage. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        float mult = RayEffects.damageTakenMult(event.getEntity());
        // A multiplier of exactly 1 leaves the amount untouched.
        if (mult != 1f) event.setAmount(event.getAmount() * mult);
    }

    /** A Scaler's knockback taken is scaled by the current size stage (any source). */
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event) {
        // Only server players holding the scaler power are scaled here. Ray-altered mobs keep
        // their normal knockback.
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        PowerData data = AwakenedAttachments.get(victim);
        if (!ScalerPower.ID.equals(data.powerId())) return;
        float mult = Scaling.stage(data).knockbackTakenMult();
        if (mult != 1f) event.setStrength(event.getStrength() * mult);
    }

    /** Very small players can't use buttons, levers, doors, trapdoors or fence gates. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player p = event.getEntity();
        // Scales above 0.15 pass. At 0.15 or below, mechanism blocks are refused.
        if (p.getScale() > 0.15f) return;                 // only the tiniest sizes are out of reach
        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (!isMechanismOutOfReach(state)) return;
        // The click is cancelled on both sides. Only the server sends the action-bar message, so
        // it appears once.
        event.setCanceled(true);
        if (p instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("awakened.scaler.too_small"), true);
        }
    }

    private static boolean isMechanismOutOfReach(BlockState state) {
        return state.is(BlockTags.BUTTONS) || state.is(Blocks.LEVER)
                || state.is(BlockTags.DOORS) || state.is(BlockTags.TRAPDOORS)
                || state.is(BlockTags.FENCE_GATES);
    }
}
