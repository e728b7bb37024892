package com.mimevel.awakened.core.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-player power state: which power the player has, whether the Awakening
 * completed, live stamina, the chosen ability slot, per-power mastery and
 * named passive variables.
 */
public final class PowerData {

    /** Sentinel for "no power assigned". */
    public static final String NONE = "";

    /**
     * Every field is optional with a default, so a save missing any key still decodes: no power,
     * zero stamina, slot 0, empty maps. The group order must match the private constructor's
     * parameter order.
     */
    public static final MapCodec<PowerData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("powerId", NONE).forGetter(d -> d.powerId),
            Codec.BOOL.optionalFieldOf("awakened", false).forGetter(d -> d.awakened),
            Codec.FLOAT.optionalFieldOf("stamina", 0f).forGetter(d -> d.stamina),
            Codec.INT.optionalFieldOf("activeSlot", 0).forGetter(d -> d.activeSlot),
            Codec.LONG.optionalFieldOf("lastSpendTime", 0L).forGetter(d -> d.lastSpendTime),
            Codec.BOOL.optionalFieldOf("infiniteStamina", false).forGetter(d -> d.infiniteStamina),
            Codec.unboundedMap(Codec.STRING, MasteryData.CODEC)
                    .optionalFieldOf("mastery", Map.of()).forGetter(d -> d.mastery),
            Codec.unboundedMap(Codec.STRING, Codec.FLOAT)
                    .optionalFieldOf("vars", Map.of()).forGetter(d -> d.vars),
            Codec.unboundedMap(Codec.STRING, Codec.STRING)
                    .optionalFieldOf("strVars", Map.of()).forGetter(d -> d.strVars))
            .apply(i, PowerData::new));

    private String powerId;
    private boolean awakened;
    private float stamina;
    private int activeSlot;
    /** Time of the last stamina spend. */
    private long lastSpendTime;
    private boolean infiniteStamina;
    private final Map<String, MasteryData> mastery;
    /** Named numeric variables; cleared whenever the power changes. */
    private final Map<String, Float> vars;
    /** Named string variables; cleared whenever the power changes. */
    private final Map<String, String> strVars;

    public PowerData() {
        this(NONE, false, 0f, 0, 0L, false, Map.of(), Map.of(), Map.of());
    }

    private PowerData(String powerId, boolean awakened, float stamina, int activeSlot,
                      long lastSpendTime, boolean infiniteStamina,
                      Map<String, MasteryData> mastery, Map<String, Float> vars,
                      Map<String, String> strVars) {
        this.powerId = powerId;
        this.awakened = awakened;
        this.stamina = stamina;
        this.activeSlot = activeSlot;
        this.lastSpendTime = lastSpendTime;
        this.infiniteStamina = infiniteStamina;
        // Copied into HashMaps because decoded or default maps such as Map.of() are immutable, and
        // setVar, assignPower and clearPower mutate these.
        this.mastery = new HashMap<>(mastery);
        this.vars = new HashMap<>(vars);
        this.strVars = new HashMap<>(strVars);
    }

    public String powerId() { return powerId; }

    /**
     * Any id equal to the NONE sentinel counts as no power.
     */
    public boolean hasPower() { return !powerId.equals(NONE); }

    public boolean awakened() { return awakened; }

    public float stamina() { return stamina; }

    public int activeSlot() { return activeSlot; }

    public long lastSpendTime() { return lastSpendTime; }

    public boolean infiniteStamina() { return infiniteStamina; }

    /**
     * Stored as given; no range is applied here.
     */
    public void setStamina(float stamina) { this.stamina = stamina; }

    public void setActiveSlot(int activeSlot) { this.activeSlot = activeSlot; }

    public void setLastSpendTime(long time) { this.lastSpendTime = time; }

    public void setInfiniteStamina(boolean infiniteStamina) { this.infiniteStamina = infiniteStamina; }

    /** Assigns a power to the first slot and resets its mastery. */
    public void assignPower(String powerId) {
        // Stamina, infiniteStamina and lastSpendTime are left unchanged. Mastery entries of other
        // powers are kept, and only this power's entry is reset. Reassigning the same power
        // therefore also zeroes its mastery.
        this.powerId = powerId;
        this.awakened = true;
        this.activeSlot = 0;
        this.vars.clear();
        this.strVars.clear();
        this.mastery.computeIfAbsent(powerId, k -> new MasteryData()).reset();
    }

    /** Clears the power entirely. */
    public void clearPower() {
        // Unlike assignPower, the mastery map is left intact, and lastSpendTime and
        // infiniteStamina are kept.
        this.powerId = NONE;
        this.awakened = false;
        this.activeSlot = 0;
        this.stamina = 0f;
        this.vars.clear();
        this.strVars.clear();
    }

    /** Named numeric variable, or the fallback when unset. */
    public float var(String key, float fallback) { return vars.getOrDefault(key, fallback); }

    public void setVar(String key, float value) { vars.put(key, value); }

    /** Named string variable, or the fallback when unset. */
    public String strVar(String key, String fallback) { return strVars.getOrDefault(key, fallback); }

    public void setStrVar(String key, String value) { strVars.put(key, value); }

    /** Mastery of the assigned power; materializes a zero-entry on first read. */
    public MasteryData currentMastery() {
        // With no power this creates an entry keyed by NONE, and that entry is saved with the
        // rest. masteryLevel checks hasPower first to avoid it.
        return mastery.computeIfAbsent(powerId, k -> new MasteryData());
    }

    /** Convenience: assigned power's mastery Level, or 0 with no power. */
    public int masteryLevel() {
        return hasPower() ? currentMastery().level() : 0;
    }
}
