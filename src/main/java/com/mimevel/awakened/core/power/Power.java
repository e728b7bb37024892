package com.mimevel.awakened.core.power;

import com.mimevel.awakened.core.data.PowerData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Base class for an Awakening power.
 *
 * <p>Each power defines identity, a fixed list of 1-5 {@link Ability}s, its theme color, which
 * ability slot is its signature (if any), and passive/event hooks. Registered with
 * {@link PowerRegistry}.
 */
public abstract class Power {

    private final String id;
    /** Unmodifiable list of abilities (1..{@value #MAX_ABILITIES}). */
    private final List<Ability> abilities;
    public static final int MAX_ABILITIES = 5;

    protected Power(String id, List<Ability> abilities) {
        // Rejects zero abilities and more than MAX_ABILITIES, naming the power id in the message.
        if (abilities.isEmpty() || abilities.size() > MAX_ABILITIES) {
            throw new IllegalArgumentException("Power '" + id + "' must have 1-" + MAX_ABILITIES + " abilities");
        }
        this.id = id;
        // The stored list is immutable and fixes the slot order. Later changes to the caller's
        // list do not move abilities between slots.
        this.abilities = List.copyOf(abilities);
    }

    public final String id() {
        return this.id;
    }

    /** Localized display name. Default reads {@code power.awakened.<id>} from the lang file. */
    public Component displayName() {
        return Component.translatable("power.awakened." + this.id);
    }

    /** Localized description. Default reads {@code power.awakened.<id>.desc}. */
    public Component description() {
        return Component.translatable("power.awakened." + this.id + ".desc");
    }

    /** The abilities granted by this power (unmodifiable, in slot order). */
    public List<Ability> abilities() {
        return this.abilities;
    }

    /** How many abilities this power defines (always in {@code 1..}{@value #MAX_ABILITIES}). */
    public int abilityCount() {
        return this.abilities.size();
    }

    /** The ability for {@code slot}, or {@code null} if out of range. */
    public Ability ability(int slot) {
        // Any slot outside the list, negative ones included, yields null rather than throwing, so
        // callers must null-check.
        return (slot >= 0 && slot < this.abilities.size()) ? this.abilities.get(slot) : null;
    }

    /** Signature ARGB color of this power. */
    public int themeColor() {
        // ARGB with alpha 0xFF, so the color is fully opaque.
        return 0xFF38C6FF;
    }

    /** Ability slot that grows with mastery, or {@code -1} if none. */
    public int signatureSlot() {
        // For the default of -1, ability(signatureSlot()) returns null.
        return -1;
    }

    /** Whether this power can be picked by {@link PowerRegistry#roll}. Default {@code true}. */
    public boolean rollable() {
        return true;
    }

    /** Crafting recipes this power offers. Default: none. */
    public List<CraftRecipe> recipes() {
        return List.of();
    }

    /** The progress block for this power at {@code masteryLevel}. Default: no block. */
    public PowerProgress progress(Player viewer, int masteryLevel) {
        return PowerProgress.NONE;
    }

    /** The player-toggleable pieces of this power's passives. Empty by default. */
    public List<PassiveToggle> passiveToggles() {
        return List.of();
    }

    /** Hook on awakening. Default: no-op. */
    public void onAwaken(ServerPlayer player) {}

    /** Drops every ability's per-player state. */
    public final void clearAbilityState(ServerPlayer player) {
        // Sweeps every ability's registered maps, which also clears anything isActive would report
        // from those maps.
        for (Ability ability : this.abilities) {
            ability.clearPlayer(player);
        }
    }

    /** Hook for when this power is replaced. Default: no-op. */
    public void onReplaced(ServerPlayer player) {}

    /** Login hook. Default: no-op. */
    public void onLogin(ServerPlayer player, PowerData data) {}

    /** Forwards a dimension change to every ability. */
    public final void onDimensionChange(ServerPlayer player, ServerLevel from) {
        // Each ability's cancelsOnDimensionChange decides whether its state is cleared; by default
        // nothing is.
        for (Ability ability : this.abilities) {
            ability.onDimensionChange(player, from);
        }
    }

    /**
     * Passive once-per-tick hook. Default: forwards the tick to every ability's
     * {@link Ability#serverTick}.
     */
    public void passiveTick(ServerPlayer player, PowerData data) {
        // An override that does not call super stops every ability's serverTick from running.
        for (Ability ability : this.abilities) {
            ability.serverTick(player);
        }
    }

    /** Whether any of this power's abilities is currently active for {@code player}. */
    public boolean hasActiveAbility(ServerPlayer player) {
        for (Ability ability : this.abilities) {
            // Stops at the first active ability, so later abilities are not queried.
            if (ability.isActive(player)) {
                return true;
            }
        }
        return false;
    }

    /** Fired when {@code player} damages {@code target}. Default: no-op. */
    public void onDealDamage(ServerPlayer player, LivingEntity target) {}

    /** Fired when {@code killer} kills {@code victim}. Default: no-op. */
    public void onKill(ServerPlayer killer, LivingEntity victim) {}

    /** Fired when {@code player} dies. Default: no-op. */
    public void onDeath(ServerPlayer player, DamageSource source) {}

    /** Digging-speed hook: returns the adjusted speed. Default: {@code speed} unchanged. */
    public float modifyBreakSpeed(Player player, float speed) {
        return speed;
    }

    /** Per-player incoming-damage hook. Returns the new damage amount. */
    public float onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        // Chain each ability's onIncomingDamage so every ability's mitigation applies.
        float current = amount;
        // Abilities run in slot order and each one sees the previous result, so order matters.
        // Halving 10 and then subtracting 2 gives 3; the reverse order gives 4.
        for (Ability ability : this.abilities) {
            current = ability.onIncomingDamage(player, source, current);
        }
        return current;
    }

    // ------- Active-power resource bar -------

    /** Whether this power shows a resource bar. Default {@code false}. */
    public boolean hasResourceBar() {
        return false;
    }

    /** ARGB color of the resource-bar fill. Only used when {@link #hasResourceBar()} is true. */
    public int resourceBarColor() {
        // A value of 0 is fully transparent in ARGB.
        return 0;
    }

    /** The resource bar's label. Only used when {@link #hasResourceBar()} is true. */
    public Component resourceBarLabel() {
        return Component.empty();
    }

    /** The resource bar's fill fraction for the given player + data. Default 0. */
    public float resourceBarFraction(ServerPlayer player, PowerData data) {
        return 0.0F;
    }

    /** The resource bar's tier. Default 0. */
    public int resourceBarTier(ServerPlayer player, PowerData data) {
        return 0;
    }

    /** Where on the bar a mark should sit as a fraction, or 0 for none. Default 0. */
    public float resourceBarMark(ServerPlayer player, PowerData data) {
        // Because 0 means no mark, a mark at the very start of the bar cannot be shown.
        return 0.0F;
    }

    /** Extra maximum stamina granted by this power. Default 0. */
    public float bonusMaxStamina(Player player) {
        return 0.0F;
    }

    /** Extra stamina regeneration granted by this power. Default 0. */
    public float bonusStaminaRegen(Player player) {
        return 0.0F;
    }

    /** Whether the resource bar draws vertically. Default {@code false}. */
    public boolean resourceBarVertical() {
        return false;
    }

    /** A badge for the resource bar, or {@code null} for none. */
    public Component resourceBarBadge(Player player, float fraction) {
        // Callers must handle null, which means no badge is drawn.
        return null;
    }

    /** An icon drawn beside the badge; {@link ItemStack#EMPTY} draws no icon. */
    public ItemStack resourceBarBadgeIcon(Player player) {
        return ItemStack.EMPTY;
    }
}
