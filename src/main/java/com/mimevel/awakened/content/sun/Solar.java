package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.SolarHealthFxPayload;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Sun's power pool. The power level moves toward the player's sun exposure
 * times (1 + ascension), where ascension comes from executed steps and holding
 * the Sun Axe. The level drives speed, size, reach, attack, health, effects and
 * the glow particles.
 */
public final class Solar {

    private Solar() {}

    public static final float NORMAL_DAY = 1.0f;
    public static final float THE_ONE = 2.0f;
    /**
     * desired = exposure × (1 + ascension) tops out at 1 × (1 + 0.3 + 4 × 0.25) = 2.3, which is
     * where this cap sits.
     */
    public static final float MAX_POWER = 2.3f;
    public static final float ONE_THRESHOLD = 1.7f;
    /** Scale starts growing above this level. */
    public static final float GROWTH_START = 1.0f;
    public static final float MAX_SCALE_BONUS = 1.0f;

    // ---- personal sun and ascension steps
    private static final float PSUN_FLOOR = 0.8f;
    /**
     * The check squares this, so the limit is 324 squared blocks horizontally; height is ignored.
     */
    private static final double PSUN_RANGE = 18.0;
    private static final float MIDDAY_PLATEAU = 0.8f;
    public static final float STEP = 0.25f;
    public static final int MAX_STEPS = 4;
    private static final float AXE_BASE = 0.3f;
    /** Sustained stamina drain per ascension step. */
    private static final float DRAIN_PER_STEP = 0.14f;

    // ---- power bar behaviour
    private static final float RISE = 0.06f;
    /**
     * RISE and FALL are applied once per update call. A full 2.3 bar climbs in about 39 calls and
     * drains in about 58.
     */
    private static final float FALL = 0.04f;

    // ---- buffs (attribute modifiers)
    private static final double HEALTH_PER_POWER = 6.0;
    private static final double SPEED_PER_POWER = 0.18;
    private static final float SPEED_FROM = 0.6f;
    private static final double ATTACK_PER_POWER = 4.0;
    private static final double AXE_ATTACK = 8.0;
    private static final double REACH_PER_SIZE = 2.0;
    private static final float SHRINK_AT_ZERO = 0.8f;
    private static final float WEAK_BELOW = 0.25f;
    private static final float RESIST_FROM = 0.60f;

    private static final ResourceLocation SCALE_ID = id("sun_scale");
    private static final ResourceLocation SPEED_ID = id("sun_speed");
    private static final ResourceLocation ATTACK_ID = id("sun_attack");
    private static final ResourceLocation REACH_ID = id("sun_reach");
    private static final ResourceLocation BLOCK_REACH_ID = id("sun_block_reach");
    private static final ResourceLocation HEALTH_ID = id("sun_health");
    /** Last applied (rounded power, axe) per player — skip the attribute churn when unchanged. */
    private static final Map<UUID, Float> LAST_APPLIED = new ConcurrentHashMap<>();
    /** Last HEALTH modifier amount (hp) per player, to add/remove only the delta. */
    private static final Map<UUID, Integer> LAST_HP = new ConcurrentHashMap<>();

    /** Keys in the player's power vars. */
    private static final String K_POWER = "sun_power";
    private static final String K_STEPS = "sun_steps";
    /** Personal-sun expiry time and position (see lightPersonalSun). */
    private static final String K_PSUN = "sun_psun_until";
    private static final String K_PSX = "sun_psun_x";
    private static final String K_PSY = "sun_psun_y";
    private static final String K_PSZ = "sun_psun_z";

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("awakened", path);
    }

    // ---- reads ----

    public static float level(PowerData d) {
        // An unset var reads 0, so a new player starts with an empty bar.
        return d.var(K_POWER, 0f);
    }

    /** Power level relative to a normal day, clamped to 0..MAX_POWER. */
    public static float normalized(PowerData d) {
        return Mth.clamp(level(d) / NORMAL_DAY, 0f, MAX_POWER);
    }

    public static boolean isOne(PowerData d) {
        return level(d) >= ONE_THRESHOLD;
    }

    /** Executed power-up steps (0..4) — the ascension stat, kept separately from the bar. */
    public static int steps(PowerData d) {
        // Steps are stored as a float var and rounded back to a whole count.
        return Math.round(d.var(K_STEPS, 0f));
    }

    /** Dim→bright lerp driven by the power level. */
    public static float scale(PowerData d, float dim, float bright) {
        // The level is not clamped to 0..1, so above a normal day this goes past bright. For
        // example, dim 0.2, bright 1.0 and level 2 give 1.8.
        return dim + (bright - dim) * level(d);
    }

    public static float scale(ServerPlayer p, float dim, float bright) {
        return scale(PowerService.data(p), dim, bright);
    }

    /**
     * Ascension mark (0–2.3): the share of the current power level carried by the
     * executed steps, i.e. level × steps / (1 + steps + axe bonus).
     */
    public static float ascensionMark(ServerPlayer p, PowerData d) {
        // Example: 4 steps with the axe gives stepFrac 1 and ai 1.3. ownShare is 1 / 2.3 ≈ 0.43,
        // so a 2.3 level gives a mark of 1.0.
        float stepFrac = steps(d) * STEP; // 0..1
        float ai = (hasAxe(p) ? AXE_BASE : 0f) + stepFrac;
        if (ai <= 0f) return 0f; // no steps and no axe: no mark
        // share of the level carried by steps: stepFrac / (1 + ai)
        float ownShare = stepFrac / (1f + ai);
        float selfSpeed = level(d) * ownShare;
        return Mth.clamp(selfSpeed / NORMAL_DAY, 0f, MAX_POWER);
    }

    /** Whether the personal sun is still lit. */
    public static boolean personalSun(ServerPlayer p, PowerData d) {
        // The expiry is stored as a float of absolute game time. An unset var reads 0, which is
        // never above the game time, so the sun counts as out.
        return p.serverLevel().getGameTime() < (long) d.var(K_PSUN, 0f);
    }

    /** The personal sun is lit and the player is within PSUN_RANGE of it horizontally. */
    public static boolean personalSunOnYou(ServerPlayer p, PowerData d) {
        if (!personalSun(p, d)) return false;
        Vec3 s = personalSunPos(d);
        double dx = p.getX() - s.x, dz = p.getZ() - s.z;
        return dx * dx + dz * dz <= PSUN_RANGE * PSUN_RANGE;
    }

    public static Vec3 personalSunPos(PowerData d) {
        return new Vec3(d.var(K_PSX, 0f), d.var(K_PSY, 0f), d.var(K_PSZ, 0f));
    }

    public static boolean hasAxe(Player p) {
        return isAxe(p.getMainHandItem()) || isAxe(p.getOffhandItem());
    }

    /** Whether the player's power is the Sun. */
    public static boolean hasSunPower(ServerPlayer p) {
        return "sun".equals(PowerService.data(p).powerId());
    }

    private static boolean isAxe(ItemStack s) {
        // If SUN_AXE is null this answers false instead of throwing.
        return AwakenedItems.SUN_AXE != null && s.is(AwakenedItems.SUN_AXE.get());
    }

    /** Attack damage bonus for a power level, with or without the axe. */
    public static double attackBonus(float power, boolean axe) {
        // Example: power 0.1 without the axe gives 0.4 − 4 = −3.6. Power 1.0 with the axe gives 4
        // + 8 = 12.
        double b = ATTACK_PER_POWER * Math.max(0f, power) + (axe ? axeAttack(power) : 0.0);
        // In the dark: a flat penalty instead of a small bonus.
        if (power < WEAK_BELOW) b -= ATTACK_PER_POWER;
        return b;
    }

    private static double axeAttack(float power) {
        // The axe bonus reaches its full 8 at a normal day. Power 0.5 gives 4.
        return AXE_ATTACK * Mth.clamp(power / NORMAL_DAY, 0f, 1f);
    }

    // ---- ascension (server API, called by the Ascension ability) ----

    public static void ascend(PowerData d, int delta) {
        // Clamping keeps repeated raises and lowers inside 0..MAX_STEPS.
        d.setVar(K_STEPS, Mth.clamp(steps(d) + delta, 0, MAX_STEPS));
    }

    /** Lights the personal sun at {@code pos} for {@code durationTicks}, stored in the power vars. */
    public static void lightPersonalSun(ServerPlayer p, PowerData d, int durationTicks, Vec3 pos) {
        d.setVar(K_PSUN, (float) (p.serverLevel().getGameTime() + durationTicks));
        d.setVar(K_PSX, (float) pos.x);
        d.setVar(K_PSY, (float) pos.y);
        d.setVar(K_PSZ, (float) pos.z);
    }

    /** Puts the personal sun out. */
    public static void extinguishPersonalSun(PowerData d) {
        // Only the expiry is zeroed. The stored position stays, but personalSunOnYou checks the
        // expiry first.
        d.setVar(K_PSUN, 0f);
    }

    public static void update(ServerPlayer p, PowerData d) {
        // Dead players are skipped, so their modifiers stay as last applied.
        if (!p.isAlive()) return;

        float ex = exposure(p, d);
        int st = steps(d);
        // No sun at all cancels the ascension steps.
        if (ex <= 0.02f && st > 0) {
            st = 0;
            // Because the local st is zeroed too, the stamina drain below is skipped this call.
            d.setVar(K_STEPS, 0f);
        }
        float steps = st * STEP;
        // Target power is the exposure scaled by the ascension: no exposure = nothing,
        // even with a Sun Axe.
        float ai = (hasAxe(p) ? AXE_BASE : 0f) + steps;
        // Example: full exposure with the axe and 4 steps gives 2.3. Zero exposure gives 0
        // whatever is held.
        float desired = ex * (1f + ai);

        float lvl = level(d);
        float current = approach(lvl, desired, lvl < desired ? RISE : FALL);
        // A target under 0.001, such as a faint exposure, snaps the bar to exactly 0.
        if (current < 0.001f) current = 0f;
        d.setVar(K_POWER, current);

        // Held steps drain stamina; running out cancels them.
        if (st > 0 && ex > 0.02f && !d.infiniteStamina()) {
            // Power was already stored using the old steps, so a drain that cancels them only
            // lowers the target from the next call on.
            float left = StaminaSystem.drainSustained(
                    d, p.serverLevel().getGameTime(), st * DRAIN_PER_STEP);
            // This resets only the steps; the bar then falls toward the lower target at FALL per
            // call.
            if (left <= 0f) d.setVar(K_STEPS, 0f);
        }

        applyAttributes(p, current);
        applyEffects(p, current);
        emitGlow(p, current);
    }

    private static float approach(float cur, float target, float rate) {
        return cur < target ? Math.min(target, cur + rate) : Math.max(target, cur - rate);
    }

    // ---- exposure: real sky light × weather × time of day × open sky ----

    /** The real sunlight at the player's head (0–1); zero at night, underground or without sky light. */
    public static float realAmbient(ServerPlayer p) {
        Level level = p.serverLevel();
        if (!level.dimensionType().hasSkyLight()) return 0f;   // no sun here (nether/end)
        BlockPos head = p.blockPosition().above();
        float sky = level.getBrightness(LightLayer.SKY, head) / 15f;
        if (sky <= 0f) return 0f;                               // underground / under a roof

        // frac 0.25 puts sin at 1, which is noon. Any frac past 0.5 gives h ≤ 0, which is night.
        float frac = (level.getDayTime() % 24000L) / 24000f;
        float h = (float) Math.sin(frac * Math.PI * 2.0);       // >0 = day, <0 = night
        if (h <= 0f) return 0f;
        // From h = 0.5 upward, day sits at the 0.8 plateau.
        float day = Math.min(MIDDAY_PLATEAU, h * 1.6f);         // dawn → plateau
        // Extra brightness around noon, up to full.
        float noonBump = (1f - MIDDAY_PLATEAU) * Mth.clamp((h - 0.85f) / 0.15f, 0f, 1f);
        // Example: at noon under open sky, clear weather gives 1.0, rain gives 0.7 and thunder
        // gives 0.35.
        float weather = level.isThundering() ? 0.35f : level.isRaining() ? 0.7f : 1f;
        return Mth.clamp((day + noonBump) * weather * sky, 0f, 1f);
    }

    public static float exposure(ServerPlayer p, PowerData d) {
        float real = realAmbient(p);
        // Standing under the personal sun raises exposure to at least PSUN_FLOOR.
        return personalSunOnYou(p, d) ? Math.max(real, PSUN_FLOOR) : real;
    }

    // ---- buffs (client gets these via synced attributes) ----

    private static void applyAttributes(ServerPlayer p, float power) {
        boolean axe = hasAxe(p);
        // Quantize to 0.1 with an axe bit so we only re-apply when the buff visibly changes.
        float q = Math.round(power * 10f) / 10f;
        // Power never gets near 2000, so the axe bit cannot collide with a rounded level. Example:
        // 1.23 with the axe becomes 2001.2.
        float key = q + (axe ? 2000f : 0f);
        Float prev = LAST_APPLIED.get(p.getUUID());
        // The modifiers below use the raw power. Changes inside the same 0.1 step keep the older
        // values.
        if (prev != null && prev == key) return;
        LAST_APPLIED.put(p.getUUID(), key);

        // Move speed grows linearly above 0.6 power.
        double speed = Math.max(0f, power - RESIST_FROM) * SPEED_PER_POWER;
        setModifier(p, Attributes.MOVEMENT_SPEED, SPEED_ID, speed,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Below 0.8: shrinks, down to -0.2 at zero power.
        // Otherwise: grows from 0 at GROWTH_START to +MAX_SCALE_BONUS at The One.
        double grow;
        // Power 0.4 gives −0.2 × 0.5 = −0.1. Between 0.8 and GROWTH_START, grow is 0. Power 1.5
        // gives 0.5, and from The One upward it is 1.0.
        if (power < PSUN_FLOOR) grow = -(1f - SHRINK_AT_ZERO) * (1.0 - power / PSUN_FLOOR);
        else grow = Mth.clamp((power - GROWTH_START) / (THE_ONE - GROWTH_START), 0f, 1f) * MAX_SCALE_BONUS;
        setModifier(p, Attributes.SCALE, SCALE_ID, grow, AttributeModifier.Operation.ADD_VALUE);
        setModifier(p, Attributes.ATTACK_DAMAGE, ATTACK_ID,
                ATTACK_PER_POWER * power + (axe ? axeAttack(power) : 0.0),
                AttributeModifier.Operation.ADD_VALUE);
        // Reach: +2 blocks per unit of scale growth; shrinking doesn't reduce it.
        double reach = Math.max(0.0, grow) * 2.0;
        setModifier(p, Attributes.ENTITY_INTERACTION_RANGE, REACH_ID, reach,
                AttributeModifier.Operation.ADD_VALUE);
        setModifier(p, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_REACH_ID, reach,
                AttributeModifier.Operation.ADD_VALUE);

        // Sun-gated HP, added/removed as DELTAS so missing hearts are preserved.
        adjustMaxHealth(p, power);
    }

    private static void adjustMaxHealth(ServerPlayer p, float power) {
        // Whole hearts: round to an even number of hp.
        int target = (int) (Math.round(Math.max(0.0, power) * HEALTH_PER_POWER / 2.0) * 2L);
        // The default of 0 matches a player who has no health modifier yet.
        int last = LAST_HP.getOrDefault(p.getUUID(), 0);
        if (target == last) return;
        int delta = target - last;
        // The client is told before the max changes, so the drop arrives already flagged.
        notifyBenignHealth(p);
        // Shift current health by the same delta as the max, keeping it within 1..max.
        float before = p.getHealth();
        setModifier(p, Attributes.MAX_HEALTH, HEALTH_ID, target, AttributeModifier.Operation.ADD_VALUE);
        // The floor of 1 means losing sun health can never kill.
        p.setHealth(Mth.clamp(before + delta, 1f, p.getMaxHealth()));
        LAST_HP.put(p.getUUID(), target);
    }

    /** Tells the client that the coming max-health change is from the sun, not damage. */
    private static void notifyBenignHealth(ServerPlayer p) {
        PacketDistributor.sendToPlayer(p, new SolarHealthFxPayload());
    }

    private static void setModifier(ServerPlayer p, Holder<Attribute> attr, ResourceLocation id, double value,
            AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        // Removing first lets the same id be re-added with a new amount.
        inst.removeModifier(id);
        // Amounts near zero leave no modifier, so a target of 0 just removes it.
        if (Math.abs(value) > 1.0E-4) {
            // Transient modifiers are not saved with the player; update re-adds them.
            inst.addTransientModifier(new AttributeModifier(id, value, op));
        }
    }

    private static void applyEffects(ServerPlayer p, float power) {
        // Refreshed every 2 s with a 3 s duration, so the effects never lapse.
        if (p.tickCount % 40 != 0) return;
        // Resistance tiers: 0.6 → I, normal day → II, The One threshold → III.
        int resist = power >= ONE_THRESHOLD ? 2 : power >= NORMAL_DAY ? 1 : power >= RESIST_FROM ? 0 : -1;
        if (resist >= 0) {
            // This is an ambient effect with no particles and no icon. The amplifier value 0 means
            // Resistance I.
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, resist, true, false, false));
        }
        if (power >= NORMAL_DAY) {
            p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 60, 0, true, false, false));
        }
        if (power < WEAK_BELOW) {
            p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, true, false, false));
        }
    }

    // ---- visual ----

    private static void emitGlow(ServerPlayer p, float power) {
        // Particle frequency and count scale with power; nothing below WEAK_BELOW.
        if (power < WEAK_BELOW) return;
        ServerLevel level = p.serverLevel();
        // Power 0.25 bursts every 4 ticks and power 1 every 3. At 2 and above it bursts every
        // tick; the max keeps 2.3 from reaching 0.
        int every = Math.max(1, (int) (5f - power * 2f));
        if (p.tickCount % every != 0) return;
        // Power 1 gives 4 motes and power 2.3 gives 8.
        int count = 1 + Math.round(power * 3f);
        double spread = 0.22 + power * 0.18;
        Fx.burst(level, AwakenedParticles.SUN_MOTE.get(),
                p.position().add(0, 1.0, 0), count, spread, 0.01);
        if (power >= 1.2f) {
            // High power: add flames.
            Fx.burst(level, ParticleTypes.FLAME, p.position().add(0, 1.0, 0), 1, 0.25, 0.0);
        }
    }

    /** Removes every sun modifier/effect and zeroes the pool. */
    public static void clear(ServerPlayer p) {
        removeModifier(p, Attributes.MOVEMENT_SPEED, SPEED_ID);
        removeModifier(p, Attributes.SCALE, SCALE_ID);
        removeModifier(p, Attributes.ATTACK_DAMAGE, ATTACK_ID);
        removeModifier(p, Attributes.ENTITY_INTERACTION_RANGE, REACH_ID);
        removeModifier(p, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_REACH_ID);
        LAST_APPLIED.remove(p.getUUID());
        // Notify before the health modifier goes away.
        if (LAST_HP.remove(p.getUUID()) != null && p.connection != null) notifyBenignHealth(p);
        removeModifier(p, Attributes.MAX_HEALTH, HEALTH_ID);
        p.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        p.removeEffect(MobEffects.FIRE_RESISTANCE);
        p.removeEffect(MobEffects.WEAKNESS);
        PowerData d = PowerService.data(p);
        // The personal-sun vars are left as they are.
        d.setVar(K_POWER, 0f);
        d.setVar(K_STEPS, 0f);
    }

    private static void removeModifier(ServerPlayer p, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }
}
