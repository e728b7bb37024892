/*
 * Keeps a per-player coating tier, read by rounding a stored float and capped at MAX_COATING, and
 * mirrors it as four flat attribute bonuses. grantCoating raises the tier and rebuilds the bonuses
 * through applyAttributes. It then plays particles, sounds, a screen effect, a title and an
 * actionbar line before syncing. applyAttributes derives every modifier from the stored tier
 * alone, so repeated calls give the same result; ensureAttributes is a lighter check that calls it
 * only when the armor bonus's presence disagrees with the tier.
 */
package com.mimevel.awakened.content.regenerator;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.AwakenScreenFxPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Adamantium coating for the Regenerator. Each coating tier adds a flat amount
 * of armor, toughness, knockback resistance and attack damage, up to
 * {@link #MAX_COATING} tiers.
 */
public final class AdamantiumBonding {

    /**
     * A tier-5 player gets +10 armor, +5 toughness, +0.5 knockback resistance and +5 attack
     * damage.
     */
    public static final int MAX_COATING = 5;

    private static final double ARMOR_PER_TIER = 2.0;
    private static final double TOUGHNESS_PER_TIER = 1.0;
    private static final double KNOCKBACK_PER_TIER = 0.1;
    private static final double ATTACK_PER_TIER = 1.0;

    private static final String COAT_KEY = "adm_coat";

    /**
     * Fixed modifier ids let each rebuild find and remove the previous bonus before adding the new
     * one.
     */
    private static final ResourceLocation ARMOR_ID = id("adamantium_armor");
    private static final ResourceLocation TOUGHNESS_ID = id("adamantium_toughness");
    private static final ResourceLocation KNOCKBACK_ID = id("adamantium_knockback");
    private static final ResourceLocation ATTACK_ID = id("adamantium_attack");

    private AdamantiumBonding() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("awakened", path);
    }

    public static int coating(PowerData data) {
        // An unset key reads as 0; the stored float is rounded, so 2.6 gives tier 3.
        return Math.round(data.var(COAT_KEY, 0f));
    }

    public static boolean isMaxed(PowerData data) {
        return coating(data) >= MAX_COATING;
    }

    /**
     * Applies the next coat: raises the stored tier, refreshes the attributes,
     * and plays the effects. Returns the new coating tier.
     */
    public static int grantCoating(ServerPlayer player, PowerData data) {
        // At the cap the tier stays at 5, yet the effects, messages and sync below still run.
        int tier = Math.min(MAX_COATING, coating(data) + 1);
        data.setVar(COAT_KEY, tier);
        applyAttributes(player, data);

        ServerLevel level = player.serverLevel();
        Fx.burst(level, ParticleTypes.TOTEM_OF_UNDYING, player.position().add(0, 1, 0), 30, 0.6, 0.2);
        Fx.burst(level, ParticleTypes.ENCHANT, player.position().add(0, 1.2, 0), 50, 0.8, 0.4);
        Fx.sound(level, player.position(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 1.0f, 0.9f);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.0f);
        PacketDistributor.sendToPlayer(player, new AwakenScreenFxPayload(0xB8C6D4, 45));
        // Fade-in, stay and fade-out in ticks: a quarter second, 2.25 seconds and three quarters
        // of a second at 20 ticks per second.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 45, 15));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("awakened.adamantium.title").withStyle(ChatFormatting.WHITE)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("awakened.adamantium.subtitle", tier)));
        player.displayClientMessage(Component.translatable("awakened.adamantium.bonded", tier), true);
        // Runs after setVar and the attribute rebuild, so anything it sends reflects the new tier.
        PowerService.sync(player);
        return tier;
    }

    /** Reapplies all four modifiers from the coating tier. Idempotent. */
    public static void applyAttributes(ServerPlayer player, PowerData data) {
        int tier = coating(data);
        setModifier(player, Attributes.ARMOR, ARMOR_ID, ARMOR_PER_TIER * tier);
        setModifier(player, Attributes.ARMOR_TOUGHNESS, TOUGHNESS_ID, TOUGHNESS_PER_TIER * tier);
        setModifier(player, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_ID, KNOCKBACK_PER_TIER * tier);
        setModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_ID, ATTACK_PER_TIER * tier);
    }

    /** Cheap drift check: reapply only when armor modifier state diverges. */
    public static void ensureAttributes(ServerPlayer player, PowerData data) {
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor == null) return;
        // Only presence is compared, not the amount: tier 3 with no armor modifier triggers a
        // rebuild, and tier 0 with one left over triggers its removal.
        boolean present = armor.getModifier(ARMOR_ID) != null;
        boolean wants = coating(data) > 0;
        if (wants != present) {
            applyAttributes(player, data);
        }
    }

    private static void setModifier(ServerPlayer player, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // Removing first makes the new value replace the old bonus instead of adding a second
        // modifier with the same id.
        inst.removeModifier(id);
        // A zero value leaves the modifier removed, so tier 0 clears all four bonuses; transient
        // modifiers are not saved with the player, which is why they are rebuilt from the stored
        // tier.
        if (value > 0) {
            inst.addTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
