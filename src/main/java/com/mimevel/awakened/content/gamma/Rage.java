package com.mimevel.awakened.content.gamma;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.SolarHealthFxPayload;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Gamma's rage: a 0→1 meter built by fighting that decays out of combat and scales the player's
 * stats. Per-player runtime state ({@code rage}) lives in the power's var map; all of the rate/cap
 * tuning below is static.
 */
public final class Rage {

    /**
     * Static-only holder; all state lives in the power's var map and the two caches below.
     */
    private Rage() {}

    /**
     * Rage stays within [0, RAGE_MAX]: every write goes through add's clamp, the decay clamp or
     * clear.
     */
    public static final String K_RAGE = "rage";
    /**
     * Game time of the last combat event, kept in the float var map and read back as a long in
     * tick.
     */
    private static final String K_LAST_COMBAT = "gamma_last_combat";
    private static final String K_GROWN = "gamma_grown"; // smoothed growth 0..1, eases toward rage

    // ---- Rates (per event, on rage 0..1) + cap for the rage sources (balance knobs) ----
    private static final float RAGE_PER_DAMAGE_TAKEN = 0.04f;
    private static final float RAGE_PER_HIT_DEALT = 0.02f;
    private static final float KILL_RAGE = 0.10f; // rage gained per kill

    /**
     * Cap for damage, hit and kill accrual; provoke passes its own cap.
     */
    private static final float RAGE_MAX = 1.0f; // 100%

    // ---- Decay (only out of combat) ----
    private static final int COMBAT_WINDOW = 100; // ticks (5s) without combat before decay starts
    /**
     * 1.0 / 0.006 ≈ 167 ticks, so full rage empties about 8.3 s after the 5 s window closes.
     */
    private static final float DECAY_PER_TICK = 0.006f; // linear: full rage drains in ~8s

    // ---- Smooth growth ----
    private static final float GROWTH_EASE = 0.12f;
    /**
     * Each tick grown closes 12% of its gap to rage (0 toward 1: 0.12, 0.226, 0.319...). Once the
     * gap is under 0.005 it snaps, so it lands exactly on rage.
     */
    private static final float GROWTH_SNAP = 0.005f;

    // ---- Mastery thresholds: taking damage at or above TANK_RAGE awards survival mastery; a kill
    //      starting at or above ENRAGED_KILL_RAGE awards kill mastery. ----
    private static final float TANK_RAGE = 0.7f;
    private static final float ENRAGED_KILL_RAGE = 0.45f;

    // ---- Target stats at full rage (balance knobs) ----
    private static final double HEALTH_MAX = 16.0; // +8 hearts
    private static final double ATTACK_MAX = 1.4; // +140% attack damage
    private static final double ATTACK_KB_MAX = 2.0;
    private static final double KB_RESIST_MAX = 1.0;
    /**
     * ADD_MULTIPLIED_TOTAL, so full rage gives ×1.15 movement speed.
     */
    private static final double SPEED_MAX = 0.15;
    private static final double STEP_MAX = 0.5;
    private static final double SAFE_FALL_MAX = 6.0;
    /**
     * ADD_MULTIPLIED_TOTAL with a negative amount: full rage scales fall damage by 1 − 0.6 = 0.4.
     */
    private static final double FALL_MULT_MAX = -0.6;
    // Share of incoming damage removed at full rage; see incomingMultiplier.
    private static final float DAMAGE_TAKEN_REDUCTION_MAX = 0.5f;

    // Attribute modifier ids.
    private static final ResourceLocation HEALTH_ID = AwId.of("gamma_health");
    private static final ResourceLocation ATTACK_ID = AwId.of("gamma_attack");
    private static final ResourceLocation ATTACK_KB_ID = AwId.of("gamma_attack_knockback");
    private static final ResourceLocation KB_RESIST_ID = AwId.of("gamma_knockback_resist");
    private static final ResourceLocation SPEED_ID = AwId.of("gamma_speed");
    private static final ResourceLocation STEP_ID = AwId.of("gamma_step_height");
    private static final ResourceLocation SAFE_FALL_ID = AwId.of("gamma_safe_fall");
    private static final ResourceLocation FALL_MULT_ID = AwId.of("gamma_fall_mult");

    // ---- Per-player applied-state caches: skip re-applying attributes when rage is unchanged. ----
    private static final Map<UUID, Integer> LAST_APPLIED = new ConcurrentHashMap<>();
    /** Player → last applied max-health bonus, in whole-heart (2 HP) steps. */
    private static final Map<UUID, Integer> LAST_HP = new ConcurrentHashMap<>();

    public static float rage(PowerData data) {
        return data.var(K_RAGE, 0f);
    }

    /** Multiplier for damage reaching Gamma: 1 − reduction, easing out to 50% at full rage. */
    public static float incomingMultiplier(PowerData data) {
        float r = rage(data);
        // r = 0.5 gives 0.75, so damage ×0.625. r = 1 gives ×0.5, and r = 0 leaves damage
        // unchanged.
        return 1f - DAMAGE_TAKEN_REDUCTION_MAX * (r * (2f - r)); // ease-out
    }

    // ---- Event accrual ----

    /** Rage gained from taking damage. */
    public static void onDamageTaken(ServerPlayer player, PowerData data, float amount) {
        // Zero or negative amounts neither add rage nor count as combat.
        if (amount <= 0) return;
        // 0.04 per damage point: a 10-damage hit adds 0.4, clamped at RAGE_MAX.
        add(data, RAGE_PER_DAMAGE_TAKEN * amount, RAGE_MAX);
        stampCombat(player, data);
        if (rage(data) >= TANK_RAGE) MasterySystem.award(player, MasteryReason.SURVIVAL);
        broadcast(player, data);
    }

    /** Rage gained from landing melee hits. */
    public static void onDamageDealt(ServerPlayer player, PowerData data) {
        add(data, RAGE_PER_HIT_DEALT, RAGE_MAX);
        stampCombat(player, data);
        broadcast(player, data);
    }

    /** Rage gained from a kill; a kill made while enraged awards mastery. */
    public static void onKill(ServerPlayer player, PowerData data) {
        // Read before this kill's own rage is added. A kill that lifts rage from 0.40 to 0.50 does
        // not count as enraged.
        boolean enraged = rage(data) >= ENRAGED_KILL_RAGE;
        add(data, KILL_RAGE, RAGE_MAX);
        stampCombat(player, data);
        if (enraged) MasterySystem.award(player, MasteryReason.KILL);
        broadcast(player, data);
    }

    /** Provoke Gamma — charges rage up to {@code cap} only if below it. Returns the rage actually
     *  added (0 when already at/above {@code cap}). Counts as combat. */
    public static float provoke(ServerPlayer player, PowerData data, float amount, float cap) {
        float before = rage(data);
        float added = 0f;
        if (before < cap) {
            add(data, amount, cap);
            // Measured after clamping: rage 0.55, cap 0.6, amount 0.2 returns 0.05.
            added = rage(data) - before;
        }
        // Stamped even when nothing was added, which still postpones decay.
        stampCombat(player, data);
        broadcast(player, data);
        return added;
    }

    private static void add(PowerData data, float delta, float cap) {
        // Clamps both ways, so a negative delta cannot take rage below 0.
        data.setVar(K_RAGE, Math.min(cap, Math.max(0f, rage(data) + delta)));
    }

    private static void stampCombat(ServerPlayer player, PowerData data) {
        data.setVar(K_LAST_COMBAT, player.serverLevel().getGameTime());
    }

    // ---- Decay + smooth growth + stat application (driven every tick) ----

    /**
     * Decays rage (only when out of combat too long), eases the smoothed growth value toward rage,
     * and applies the stats from rage and the visual growth from the smoothed value.
     *
     * @return true if rage changed this tick
     */
    public static boolean tick(ServerPlayer player, PowerData data) {
        float rage = rage(data);
        float before = rage;
        long now = player.serverLevel().getGameTime();
        // Defaults to 0 when never stamped, so decay begins once game time passes COMBAT_WINDOW.
        long lastCombat = (long) data.var(K_LAST_COMBAT, 0f);

        // Strictly greater: decay starts on the 101st tick after the last combat event.
        if (rage > 0f && (now - lastCombat) > COMBAT_WINDOW) {
            rage = Math.max(0f, rage - DECAY_PER_TICK);
            data.setVar(K_RAGE, rage);
        }

        float grown = data.var(K_GROWN, 0f);
        grown = grown + (rage - grown) * GROWTH_EASE;
        if (Math.abs(rage - grown) < GROWTH_SNAP) grown = rage;
        data.setVar(K_GROWN, grown);

        applyAttributes(player, rage, grown);
        // The tolerance keeps float noise from reporting a change. Easing of grown alone never
        // returns true.
        return Math.abs(rage - before) > 0.0001f;
    }

    private static void applyAttributes(ServerPlayer player, float rage, float grown) {
        // Skip re-applying when neither rage nor growth changed at the key's resolution.
        int key = Math.round(rage * 100) * 1000 + Math.round(grown * 200);
        // The key packs rage in 1% steps ×1000 plus grown in 0.5% steps (0..200 < 1000, so the
        // parts can't collide). Rage 0.37 with grown 0.255 gives 37051.
        Integer last = LAST_APPLIED.get(player.getUUID());
        if (last != null && last == key) return;
        // Entries stay until clear removes them. While the key matches, every write below is
        // skipped, growth included.
        LAST_APPLIED.put(player.getUUID(), key);

        GammaFx.applyGrowth(player, grown);
        adjustMaxHealth(player, rage);
        setModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_ID, ATTACK_MAX * rage, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setModifier(player, Attributes.ATTACK_KNOCKBACK, ATTACK_KB_ID, ATTACK_KB_MAX * rage, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.KNOCKBACK_RESISTANCE, KB_RESIST_ID, KB_RESIST_MAX * rage, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, SPEED_MAX * rage, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setModifier(player, Attributes.STEP_HEIGHT, STEP_ID, STEP_MAX * rage, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL_ID, SAFE_FALL_MAX * rage, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.FALL_DAMAGE_MULTIPLIER, FALL_MULT_ID, FALL_MULT_MAX * rage, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /** Max health changes in full-heart (+2 HP) steps only. */
    private static void adjustMaxHealth(ServerPlayer player, float rage) {
        // Round to whole hearts (2 HP steps).
        int target = (int) ((Math.round(Math.max(0f, rage) * HEALTH_MAX / 2.0) * 2L));
        // Target is rage×16 rounded to an even HP count: rage 0.3 → 4.8 → 2 hearts → 4 HP, and
        // full rage → 16. A missing entry reads as 0, meaning no bonus held.
        int last = LAST_HP.getOrDefault(player.getUUID(), 0);

        if (target == last) return;

        // Shift current health by the same delta so the bonus doesn't read as damage or healing.
        notifyBenignHealth(player);
        // Health is read before the modifier changes. The new max must be in place before
        // setHealth so the clamp uses it.
        float before = player.getHealth();
        setModifier(player, Attributes.MAX_HEALTH, HEALTH_ID, target, AttributeModifier.Operation.ADD_VALUE);
        // Health shifts by the bonus delta, held between 1 and the new max, so losing the bonus
        // never kills. This is skipped for a dead player.
        if (player.isAlive()) player.setHealth(Math.max(1f, Math.min(before + (target - last), player.getMaxHealth())));
        // Recorded even for a dead player, so the next change is measured from this value.
        LAST_HP.put(player.getUUID(), target);
    }

    /** Tells the client that the coming health change is neither damage nor healing. Sent before the
     *  change. */
    private static void notifyBenignHealth(ServerPlayer player) {
        // Without a connection there is no client to notify; the health change still goes ahead.
        if (player.connection == null) return;
        PacketDistributor.sendToPlayer(player, new SolarHealthFxPayload());
    }

    private static void setModifier(ServerPlayer player, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr,
                                    ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // Removing first keeps a single modifier under this id, so old and new values never stack.
        inst.removeModifier(id);
        // Near-zero amounts leave no modifier at all. Transient modifiers are not saved with the
        // player.
        if (Math.abs(amount) > 0.0001) inst.addTransientModifier(new AttributeModifier(id, amount, op));
    }

    /** Removes a single Gamma modifier from an attribute. */
    private static void removeModifier(ServerPlayer player, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

    /** Pushes the current rage to the client. */
    public static void broadcast(ServerPlayer player, PowerData data) {
        GammaFx.broadcastRage(player, rage(data));
    }

    /** Leaves Gamma: removes every rage/growth modifier and the max-health bonus, clears the visual
     *  growth and resets the rage vars. */
    public static void clear(ServerPlayer player) {
        // Forgetting LAST_HP means "no bonus held", so a later adjustMaxHealth starts again from 0.
        if (LAST_HP.remove(player.getUUID()) != null) notifyBenignHealth(player);
        removeModifier(player, Attributes.MAX_HEALTH, HEALTH_ID);
        removeModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_ID);
        removeModifier(player, Attributes.ATTACK_KNOCKBACK, ATTACK_KB_ID);
        removeModifier(player, Attributes.KNOCKBACK_RESISTANCE, KB_RESIST_ID);
        removeModifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID);
        removeModifier(player, Attributes.STEP_HEIGHT, STEP_ID);
        removeModifier(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL_ID);
        removeModifier(player, Attributes.FALL_DAMAGE_MULTIPLIER, FALL_MULT_ID);
        GammaFx.clearGrowth(player);
        // Dropping the cache makes the next tick reapply every attribute, even at unchanged rage.
        LAST_APPLIED.remove(player.getUUID());
        PowerData data = PowerService.data(player);
        data.setVar(K_RAGE, 0f);
        data.setVar(K_GROWN, 0f);
        // Last combat is zeroed too, so tick's decay check measures from game time 0.
        data.setVar(K_LAST_COMBAT, 0f);
        GammaFx.broadcastRage(player, 0f);
    }
}
