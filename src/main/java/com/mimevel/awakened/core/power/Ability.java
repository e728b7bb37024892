package com.mimevel.awakened.core.power;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.progression.AbilityBalance;
import com.mimevel.awakened.core.progression.AbilityScaling;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/**
 * An active ability granted by a {@link Power}.
 *
 * <p>Every ability has a unique id, a stamina cost, and an unlock level.
 *
 * <p>An ability does not start its own tick loop. The owning {@link Power} forwards the shared
 * passive tick to every ability via {@link #serverTick(ServerPlayer)}, so an ability only implements
 * the component methods it actually needs.
 */
public abstract class Ability {
    /** Unique ability id -- lang keys are built from it. */
    private final String id;
    private final float staminaCost;
    private final int unlockLevel;

    // {id -> state} maps this ability owns. clearPlayer() removes a player from every one of them.
    // Maps declared with activeState() are also read by isActive().
    private final List<Map<UUID, ?>> playerStateMaps = new CopyOnWriteArrayList<>();
    /**
     * Every map in this list is also in playerStateMaps, so clearPlayer sweeps active state too.
     * Copy-on-write lists let a loop run while a map is being registered.
     */
    private final List<Map<UUID, ?>> activeStateMaps = new CopyOnWriteArrayList<>();

    protected Ability(String id, float staminaCost, int unlockLevel) {
        this.id = id;
        this.staminaCost = staminaCost;
        this.unlockLevel = unlockLevel;
    }

    /**
     * Registers a fresh per-player state map that is swept by {@link #clearPlayer(ServerPlayer)}.
     */
    protected final <V> Map<UUID, V> playerState() {
        // ConcurrentHashMap rejects null keys and values. State is signalled by a key being
        // present, so store a non-null marker.
        Map<UUID, V> map = new ConcurrentHashMap<>();
        playerStateMaps.add(map);
        return map;
    }

    /**
     * Like {@link #playerState()} but the map is also reported by {@link #isActive(ServerPlayer)}.
     * Use for state whose presence means the ability is currently doing something.
     */
    protected final <V> Map<UUID, V> activeState() {
        // Registers through playerState() so the map is swept by clearPlayer as well. Adding it
        // only to activeStateMaps would leave the state behind after a clear.
        Map<UUID, V> map = playerState();
        activeStateMaps.add(map);
        return map;
    }

    /**
     * Drops this ability's per-player state. Default sweeps every map registered via
     * {@link #playerState()} / {@link #activeState()}; override only for state not in those maps.
     */
    public void clearPlayer(ServerPlayer player) {
        UUID id = player.getUUID();
        // Only maps created by playerState() or activeState() are swept here. A subclass holding
        // state elsewhere must override this and still call super.
        for (Map<UUID, ?> map : playerStateMaps) {
            map.remove(id);
        }
    }

    /**
     * Whether this ability is mid-action for {@code player}. Derived from the {@link #activeState()}
     * maps; override only for custom state that is not held in such a map.
     */
    public boolean isActive(ServerPlayer player) {
        UUID id = player.getUUID();
        for (Map<UUID, ?> map : activeStateMaps) {
            // Only the presence of the key counts; the stored value is never read. Removing the
            // entry is what ends the active state.
            if (map.containsKey(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether this ability's per-player state is cleared on dimension change. Defaults to
     * {@code false}.
     */
    protected boolean cancelsOnDimensionChange() {
        return false;
    }

    /**
     * Dimension-change hook -- delegates to {@link #clearPlayer} when this ability
     * {@linkplain #cancelsOnDimensionChange() cancels on dimension change}, otherwise leaves its state
     * untouched. {@link Power#onDimensionChange} forwards here for every ability.
     */
    public void onDimensionChange(ServerPlayer player, ServerLevel from) {
        // With the default of false, all state survives a dimension change untouched.
        if (cancelsOnDimensionChange()) {
            clearPlayer(player);
        }
    }

    /**
     * Activates this ability.
     *
     * @return {@code true} if the ability actually fired; {@code false} if it was blocked, in which
     *         case a reason can be sent via {@link #fail}.
     */
    public abstract boolean activate(ServerPlayer player);

    /**
     * Called each tick from {@link Power#passiveTick}. Override to run passive/continuous logic.
     * Default = no-op.
     */
    public void serverTick(ServerPlayer player) {}

    /** Release hook. Default = no-op. */
    public void onRelease(ServerPlayer player) {}

    /** Secondary-action hook; {@code action} is the action code. Default = no-op. */
    public void onSecondaryAction(ServerPlayer player, int action) {}

    /**
     * Incoming-damage hook: the {@link Power} fans this out to every ability and uses the returned
     * amount. Default = amount unchanged.
     */
    public float onIncomingDamage(ServerPlayer player, net.minecraft.world.damagesource.DamageSource source, float amount) {
        return amount;
    }

    /** Whether this ability uses grip-style mouse controls. Default {@code false}. */
    public boolean usesGripControls() {
        return false;
    }

    /** Whether this ability is client-driven. Default {@code false}. */
    public boolean clientDriven() {
        return false;
    }

    /** Whether this ability is activated by sneaking. Default {@code false}. */
    public boolean usesSneakActivate() {
        return false;
    }

    /** Whether this ability needs the player on the ground under the realistic rule. Default {@code false}. */
    public boolean requiresFootingWhenRealistic() {
        return false;
    }

    public final String id() {
        return id;
    }

    public final float staminaCost() {
        return staminaCost;
    }

    /** Displayed cost text: the flat base cost by default. */
    public String costLabel() {
        // The cast truncates, so a cost of 2.9 is displayed as "2".
        return String.valueOf((int) staminaCost);
    }

    /** The cost label to render to {@code viewer}. Defaults to {@link #costLabel()}. */
    public String costLabel(net.minecraft.world.entity.player.Player viewer) {
        return costLabel();
    }

    /**
     * The stamina spent when this ability is activated by {@code player}. Defaults to the base
     * {@link #staminaCost}. Callers should use {@link #effectiveCost(ServerPlayer)} rather than
     * calling this directly.
     */
    public float staminaCost(ServerPlayer player) {
        return staminaCost;
    }

    /**
     * {@link #staminaCost(ServerPlayer)} scaled by the global {@code Config.ABILITY_STAMINA_MULTIPLIER}
     * and the per-ability {@link AbilityBalance} multiplier.
     */
    public final float effectiveCost(ServerPlayer player) {
        // The base cost is multiplied by the config value, read as a Double and narrowed, and then
        // by the balance multiplier. Example: a base of 10 with multipliers of 1.5 and 0.8 gives
        // 12.
        return staminaCost(player)
                * Config.ABILITY_STAMINA_MULTIPLIER.get().floatValue()
                * AbilityBalance.staminaMultiplier(balanceKey());
    }

    /** Key used to look up this ability's balance multiplier: its simple class name. */
    public final String balanceKey() {
        // Renaming a subclass changes its key, and with it the balance lookup. Classes with the
        // same simple name in different packages share one key.
        return this.getClass().getSimpleName();
    }

    /** The animation played on activation. Defaults to the ability id. */
    public String activationAnimation(ServerPlayer player) {
        return this.id;
    }

    /** Display name (from the {@code ability.awakened.<id>} lang key). */
    public Component displayName() {
        return Component.translatable("ability.awakened." + id);
    }

    /** One-line description. Lang key {@code ability.awakened.<id>.desc}. */
    public Component description() {
        return Component.translatable("ability.awakened." + id + ".desc");
    }

    /** Scaling stats for this ability. {@link AbilityScaling#NONE} by default. */
    public AbilityScaling scalingInfo() {
        return AbilityScaling.NONE;
    }

    /** First mastery level at which this ability can be activated. */
    public final int unlockLevel() {
        return unlockLevel;
    }

    /** Whether this ability is available to the player — {@code masteryLevel >= unlockLevel}. */
    public boolean isUnlocked(PowerData data) {
        // With an unlock level of 3, mastery levels 3 and above qualify and level 2 does not.
        return data.masteryLevel() >= unlockLevel;
    }

    /**
     * Sends the player a failure reason via {@link AbilityFeedback#fail} and returns {@code false},
     * so an activate path can fail with its reason in a single statement.
     */
    protected final boolean fail(ServerPlayer player, String langKey, Object... args) {
        // Always returns false, so `return fail(...)` ends activate with the blocked result and
        // records that a reason was given.
        AbilityFeedback.fail(player, langKey, args);
        return false;
    }
}
