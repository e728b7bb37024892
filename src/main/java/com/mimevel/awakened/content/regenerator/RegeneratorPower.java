package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.CraftRecipe;
import com.mimevel.awakened.core.power.Power;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;

/**
 * THE REGENERATOR — the feral predator: animalistic close-quarters combat.
 *
 * <p>Passively heals slowly, applies bleed on every hit it deals, and keeps the Adamantium Bonding
 * attributes in place.
 */
public final class RegeneratorPower extends Power {
    /** Ticks between passive heals. 40 ticks = 2 seconds. */
    private static final int REGEN_INTERVAL = 40;
    /**
     * Stacks of bleed added by each damaging hit the Regenerator deals.
     */
    private static final int BLEED_PER_HIT = 1;   // bleed applied per hit

    public RegeneratorPower() {
        super("regenerator", List.of(
               new ClawStrikeAbility(),
                new PredatorPounceAbility(),  // Lv 3  leap + landing slam, AoE
                new RendAbility(),         // Lv 6 rip
                new PinAbility(),      // Lv 7 grapple
                new FrenzyAbility()));
    }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        // Tick all bleeding targets. Then regen
        MinecraftServer server = player.serverLevel().getServer();
        // With no server, bleed ticking is skipped for this tick.
        if (server != null) Bleed.tickAll(server);

        super.passiveTick(player, data);

        // Heals 1 health every 40 ticks, and only below max health. Example: 10 missing health
        // takes 400 ticks, which is 20 seconds.
        if (player.tickCount % REGEN_INTERVAL == 0 && player.getHealth() < player.getMaxHealth()) {
            player.heal(1f); // healed slowly
        }

        // Reapplied every tick so the attributes stay in place.
        AdamantiumBonding.ensureAttributes(player, data);
    }

    @Override
    public void onDealDamage(ServerPlayer attacker, LivingEntity victim) {
        // Bleed's own damage ticks must not stack more bleed.
        if (!Bleed.isApplyingTick()) Bleed.apply(attacker, victim, BLEED_PER_HIT);
    }

    @Override
    public int themeColor() {
        // ARGB with full alpha.
        return 0xFFE5495B; // aggressive red
    }

    @Override
    public int signatureSlot() {
        return 0;
    }

    @Override
    public List<CraftRecipe> recipes() {
        return List.of(
                // Cook the raw ore into a usable ingot.
                CraftRecipe.smelting(AwakenedItems.ADAMANTIUM_INGOT.get(), AwakenedItems.RAW_ADAMANTIUM.get()),
                // Infusion Tank — iron and glass around an adamantium ingot.
                CraftRecipe.shaped(AwakenedItems.INFUSION_TANK.get(), List.of("III", "GAG", "III"), Map.of(
                        'I', Items.IRON_INGOT,
                        'G', Items.GLASS,
                        'A', AwakenedItems.ADAMANTIUM_INGOT.get())));
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Fx.burst(level, ParticleTypes.CRIT, player.position().add(0, 1, 0), 50, 0.8, 0.3);
        Fx.sound(level, player.position(), SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1f, 1.1f);
        player.displayClientMessage(Component.translatable("awakened.regenerator.hint")
                .withStyle(ChatFormatting.RED), false);
    }
}
