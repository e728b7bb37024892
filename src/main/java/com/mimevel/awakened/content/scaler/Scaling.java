package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Authority for an entity's current size: validates and applies stage changes, eases the smoothed
 * scale, drives the size-scaling attribute modifiers (damage, speed, knockback, reach, fall
 * immunity, step height, jump), and owns three side trades — continuous stamina drain for
 * non-normal forms, mob-perception scrambling at speck size, and a compression override.
 */
public final class Scaling {

    private Scaling() {}

    // ---- PowerData variable keys ------------------------------------------------------------
    private static final String K_STAGE = "scaler_stage";       // ordinal of the current SizeStage
    /**
     * Defaults to 1.0 so a player with no stored value starts at normal size.
     */
    private static final String K_SCALE = "scaler_scale";       // smoothed scale
    /** 0..1 compression override; other systems set it to lower the effective scale. */
    public static final String K_COMPRESS = "scaler_compress";
    /** At full compression the effective scale is reduced by this fraction of the stage scale. */
    private static final float COMPRESS_DEPTH = 0.65F;
    /** Floor for the compressed effective scale. */
    private static final float COMPRESS_MIN_SCALE = 0.07F;
    private static final String K_PREV_LEVEL = "scaler_prev_level"; // mastery level last observed
    private static final String K_NEXT_SNAP = "scaler_next_snap"; // game-time gate for snap collapses
    private static final String K_STEP_ACC = "scaler_step_acc"; // ground travel since last giant footfall

    // ---- Smoothing --------------------------------------------------------------------------
    private static final float SMOOTH_RATE = 0.35F;     // fraction approached per tick
    /**
     * Easing never lands exactly on the target, so a gap under this value snaps to it. Growing
     * from 1.0 to 2.0, the gap is 0.65^n after n ticks and drops below 0.005 on tick 13.
     */
    private static final float SNAP_EPSILON = 0.005F;

    // ---- Attribute modifier ids & trade tuning ----------------------------------------------
    private static final double REACH_PER_SCALE = 1.6;  // bonus entity/block reach at 2x size
    /**
     * Caps reach loss at 2 blocks. The lowest reachable scale, 0.07, gives (0.07 - 1) * 1.6 ≈
     * -1.49, so the stage table never reaches this floor.
     */
    private static final double REACH_FLOOR_DELTA = -2.0;
    /**
     * Compared against the stage scale, not the smoothed one. SMALL, MITE and SPECK are immune
     * from the moment the stage changes, and compression alone never grants immunity.
     */
    private static final float FALL_IMMUNE_AT = 0.5F;   // small and below ignore fall damage
    private static final double FALL_IMMUNE_SAFE_DISTANCE = 1024.0;
    private static final double JUMP_TITAN = 0.1;
    private static final double JUMP_COLOSSUS = 0.2;

    /**
     * Compared against the smoothed, compressed scale. A fully compressed MITE (0.25 * 0.35 =
     * 0.0875) counts as a speck. A shrinking player only becomes one once easing passes 0.15.
     */
    public static final float SPECK_PERCEPTION_MAX = 0.15F; // at or below this, mobs drop you as a target
    public static final float MITE_PERCEPTION_MAX = 0.3F;   // at or below this, counts as mite-sized
    public static final double MITE_VISIBILITY = 0.3;
    private static final double AGGRO_CLEAR_RADIUS = 24.0;
    /**
     * Sweeps run on tickCount, so a mob can hold the target for up to 10 ticks between sweeps.
     */
    private static final int AGGRO_SWEEP_INTERVAL = 10;

    /**
     * When the reserve is dry, collapses come at least 15 ticks apart. Colossus needs three
     * collapses, so at least 30 ticks, to reach normal.
     */
    private static final int EXHAUST_SNAP_INTERVAL = 15;
    private static final int HEADROOM_CHECK_INTERVAL = 5;

    // ---- Mastery levels that unlock larger shift distances from normal.
    public static final int UNLOCK_DISTANCE_2_LEVEL = 6;
    public static final int UNLOCK_DISTANCE_3_LEVEL = 14;

    // ---- Titan+ footfalls --------------------------------------------------------------------
    private static final float TITAN_STEP_BLOCKS = 4.0F;
    private static final float COLOSSUS_STEP_BLOCKS = 3.0F;
    /**
     * This is the squared horizontal distance, so the limit is 2 blocks per tick.
     */
    private static final double STEP_TELEPORT_SQR = 4.0; // larger per-tick moves are not strides

    private static final ResourceLocation SCALE_ID = AwId.of("scaler_scale");
    private static final ResourceLocation SPEED_ID = AwId.of("scaler_speed");
    private static final ResourceLocation ATTACK_ID = AwId.of("scaler_attack");
    private static final ResourceLocation ATTACK_KB_ID = AwId.of("scaler_attack_knockback");
    private static final ResourceLocation KB_RESIST_ID = AwId.of("scaler_knockback_resist");
    private static final ResourceLocation STEP_ID = AwId.of("scaler_step_height");
    private static final ResourceLocation REACH_ID = AwId.of("scaler_reach");
    private static final ResourceLocation BLOCK_REACH_ID = AwId.of("scaler_block_reach");
    private static final ResourceLocation SAFE_FALL_ID = AwId.of("scaler_safe_fall");
    private static final ResourceLocation FALL_MULT_ID = AwId.of("scaler_fall_mult");
    private static final ResourceLocation JUMP_ID = AwId.of("scaler_jump");

    /** Last attribute state applied per player, folding the stage with the quantized scale. */
    private static final Map<UUID, Float> LAST_APPLIED = new ConcurrentHashMap<>();
    /** Last-tick position per player, for the footfall travel accumulator. */
    private static final Map<UUID, net.minecraft.world.phys.Vec3> LAST_STEP_POS = new ConcurrentHashMap<>();
    /**
     * Membership is recomputed every update, so these sets reflect the last tick's smoothed scale.
     */
    private static final Set<UUID> SPECKS = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> MITES = ConcurrentHashMap.newKeySet();

    public static SizeStage stage(PowerData data) {
        // Vars are stored as floats, so the value is rounded first. Out-of-range values clamp to
        // SPECK or COLOSSUS.
        return SizeStage.byOrdinal(Math.round(data.var(K_STAGE, SizeStage.NORMAL.ordinal())));
    }

    public static void setStage(PowerData data, SizeStage stage) {
        data.setVar(K_STAGE, stage.ordinal());
    }

    public static float smoothedScale(PowerData data) {
        return data.var(K_SCALE, 1.0F);
    }

    /** The furthest stage distance from normal unlocked by Scaler mastery (1, 2, or 3). */
    public static int maxUnlockedDistance(PowerData data) {
        int level = data.masteryLevel();
        if (level >= UNLOCK_DISTANCE_3_LEVEL) return 3;
        if (level >= UNLOCK_DISTANCE_2_LEVEL) return 2;
        return 1;
    }

    /** True while the player is small enough that mobs should not target it. */
    public static boolean isUntargetable(LivingEntity target) {
        return target instanceof Player && SPECKS.contains(target.getUUID());
    }

    /** True while {@code entity} is invisible to mob perception thanks to extreme smallness. */
    public static boolean isSpeck(LivingEntity entity) {
        return entity instanceof Player && SPECKS.contains(entity.getUUID());
    }

    /** True while the player is down at mite size. */
    public static boolean isMite(LivingEntity entity) {
        return entity instanceof Player && MITES.contains(entity.getUUID());
    }

    /**
     * True when the {@code entity} at the given (target) scale would not collide with blocks at its
     * current position — the Scaler's anti-stuck guard. Evaluated with the pose's dimensions so
     * crouching and swimming are handled, and with the footprint placed at the entity's feet.
     */
    public static boolean fits(LivingEntity entity, double targetScale) {
        EntityDimensions current = entity.getDimensions(entity.getPose());
        // Keeps the division below from going by zero.
        float currentScale = Math.max(0.0001F, entity.getScale());
        // Scales the current box by target/current. A 0.6 x 1.8 box at scale 1.0 becomes 1.8 x 5.4
        // at a target of 3.0.
        EntityDimensions atTarget = current.scale((float) (targetScale / currentScale));
        // The shrink keeps faces that merely touch a block from counting as a collision.
        AABB box = atTarget.makeBoundingBox(entity.position()).deflate(1.0E-7);
        return entity.level().noBlockCollision(entity, box);
    }

    /**
     * One tick of the scaler loop: enforce fit, run the form drain, then ease and apply
     * the smoothed scale, the size-scaling attribute trade, and perception scrambling.
     */
    public static void update(ServerPlayer player, PowerData data) {
        if (!player.isAlive()) return;
        long gameTime = player.serverLevel().getGameTime();

        // 1) Keeping a grown form requires room; collapse one stage when it runs out.
        SizeStage stage = stage(data);
        // Only grown forms are checked, and only every 5 ticks. The check uses the stage's full
        // scale, not the eased one.
        if (stage.scale() > 1.0F && player.tickCount % HEADROOM_CHECK_INTERVAL == 0
                && !fits(player, stage.scale())) {
            // Drops just one stage per check. If the next check still fails, it collapses again 5
            // ticks later.
            stage = collapseOneStage(player, data, stage, "awakened.scaler.too_tight");
        }

        // 2) Non-normal forms sustain off the stamina reserve. They are snap-collapsed when the
        //    reserve is dry. Skipped while hitch-latched.
        if (stage != SizeStage.NORMAL && stage.drainPerTick() > 0.0F && !data.infiniteStamina()
                && !HitchControl.isLatched(player)) {
            float left = StaminaSystem.drainSustained(data, gameTime, stage.drainPerTick());
            // K_NEXT_SNAP spaces out collapses while the drain keeps reporting an empty reserve.
            if (left <= 0.0F && gameTime >= (long) data.var(K_NEXT_SNAP, 0.0F)) {
                data.setVar(K_NEXT_SNAP, gameTime + EXHAUST_SNAP_INTERVAL);
                stage = collapseOneStage(player, data, stage, "awakened.scaler.exhausted");
            }
        }

        // 3) Ease the smoothed scale toward the stage target (the compression, if any, pulls the
        //    target down but leaves the stage intact — the release rides the same easing back up).
        float cur = smoothedScale(data);
        float target = stage.scale();
        float compress = data.var(K_COMPRESS, 0.0F);
        if (compress > 0.0F) {
            // At full compression a TITAN targets 3.0 * 0.35 = 1.05. A SPECK would reach 0.035 and
            // is floored at 0.07. Compression 0.5 multiplies the target by 0.675.
            target = Math.max(COMPRESS_MIN_SCALE, target * (1.0F - COMPRESS_DEPTH * compress));
        }
        cur += (target - cur) * SMOOTH_RATE;
        if (Math.abs(target - cur) < SNAP_EPSILON) cur = target;
        data.setVar(K_SCALE, cur);

        // 4) Attribute trade + perception, then giant footfalls (gated on the stage).
        applyAttributes(player, stage, cur);
        updatePerception(player, cur);
        tickFootsteps(player, data, stage);

        // 5) Unlock-gate callouts (level-up mid-form can cross a distance threshold).
        announceUnlockGates(player, data);
    }

    // ---- Giant footfalls -----------------------------------------------------------------------

    /**
     * Titan+ forms stamp the ground: each stride's ground travel accumulates until a step lands,
     * which plays a heavy footfall and shakes the view nearby. Jumps between ticks beyond
     * {@value #STEP_TELEPORT_SQR} squared blocks are ignored rather than counted as travel.
     */
    private static void tickFootsteps(ServerPlayer player, PowerData data, SizeStage stage) {
        if (stage.scale() < SizeStage.TITAN.scale()) {
            // Dropping the sample means the first tick back at TITAN or above only records a
            // position. The step accumulator is kept, and only clear() resets it.
            if (!LAST_STEP_POS.isEmpty()) LAST_STEP_POS.remove(player.getUUID());
            return;
        }
        net.minecraft.world.phys.Vec3 pos = player.position();
        net.minecraft.world.phys.Vec3 last = LAST_STEP_POS.put(player.getUUID(), pos);
        // Position is stored even while airborne, so the landing tick measures from the last
        // airborne sample.
        if (last == null || !player.onGround()) {
            return; // first sample or airborne: no footfall
        }
        double movedSqr = new net.minecraft.world.phys.Vec3(
                pos.x - last.x, 0.0, pos.z - last.z).lengthSqr();
        // The lower bound is 0.001 blocks of horizontal travel per tick.
        if (movedSqr < 1.0E-6 || movedSqr > STEP_TELEPORT_SQR) {
            return; // standing still or teleported: not a stride
        }
        boolean colossus = stage == SizeStage.COLOSSUS;
        float interval = colossus ? COLOSSUS_STEP_BLOCKS : TITAN_STEP_BLOCKS;
        float acc = data.var(K_STEP_ACC, 0.0F) + (float) Math.sqrt(movedSqr);
        if (acc >= interval) {
            // Any overshoot past the interval is discarded. A TITAN walking 0.28 blocks/tick lands
            // a footfall every 15 ticks.
            acc = 0.0F;
            ServerLevel level = player.serverLevel();
            Fx.sound(level, pos, SoundEvents.RAVAGER_STEP, SoundSource.PLAYERS,
                    colossus ? 1.2F : 0.7F, colossus ? 0.55F : 0.75F);
            ScalerFx.screenShake(level, pos, colossus ? 8.0 : 5.0, colossus ? 3 : 2);
        }
        data.setVar(K_STEP_ACC, acc);
    }

    // ---- Attribute trade ----------------------------------------------------------------------

    private static SizeStage collapseOneStage(ServerPlayer player, PowerData data,
            SizeStage from, String reasonKey) {
        SizeStage to = from.towardNormal();
        // NORMAL has nowhere to collapse to. No flag, message or sync happens in that case.
        if (to == from) return from;
        setStage(data, to);
        // Shrunk forms collapse upward, so the effect plays as a grow when the target is larger.
        ScalerFx.shift(player, to.scale() > from.scale(), Math.max(from.scale(), to.scale()));
        player.displayClientMessage(Component.translatable(reasonKey), true);
        PowerService.sync(player);
        return to;
    }

    private static void applyAttributes(ServerPlayer player, SizeStage stage, float scale) {
        // Cheap re-apply gate: the quantized scale plus the stage ordinal uniquely key the output.
        float key = Math.round(scale * 200.0F) + stage.ordinal() * 10_000.0F;
        Float last = LAST_APPLIED.get(player.getUUID());
        if (last != null && last == key) return;
        LAST_APPLIED.put(player.getUUID(), key);

        setModifier(player, Attributes.SCALE, SCALE_ID,
                scale - 1.0, AttributeModifier.Operation.ADD_VALUE); // hitbox/model follow the form
        setModifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID,
                stage.speedMult() - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_ID,
                stage.damageDealtMult() - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setModifier(player, Attributes.ATTACK_KNOCKBACK, ATTACK_KB_ID,
                stage.attackKnockbackBonus(), AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.KNOCKBACK_RESISTANCE, KB_RESIST_ID,
                stage.knockbackResist(), AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.STEP_HEIGHT, STEP_ID,
                stage.stepHeightBonus(), AttributeModifier.Operation.ADD_VALUE);

        double reach = Math.max((scale - 1.0) * REACH_PER_SCALE, REACH_FLOOR_DELTA);
        setModifier(player, Attributes.ENTITY_INTERACTION_RANGE, REACH_ID,
                reach, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_REACH_ID,
                reach, AttributeModifier.Operation.ADD_VALUE);

        boolean fallImmune = stage.scale() <= FALL_IMMUNE_AT;
        setModifier(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL_ID,
                fallImmune ? FALL_IMMUNE_SAFE_DISTANCE : 0.0,
                AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.FALL_DAMAGE_MULTIPLIER, FALL_MULT_ID,
                fallImmune ? -1.0 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // Extra jump strength for the two heaviest forms.
        double jump = stage == SizeStage.TITAN ? JUMP_TITAN
                : stage == SizeStage.COLOSSUS ? JUMP_COLOSSUS : 0.0;
        setModifier(player, Attributes.JUMP_STRENGTH, JUMP_ID,
                jump, AttributeModifier.Operation.ADD_VALUE);
    }

    /** Replaces one of our modifiers on an attribute, or strips it when the amount is zero. */
    static void setModifier(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id,
            double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        // The id must be free before a modifier with the same id is added again.
        inst.removeModifier(id);
        // Amounts within 1e-4 of zero leave no modifier, so NORMAL at scale 1.0 carries none.
        if (Math.abs(amount) > 1.0E-4) {
            inst.addTransientModifier(new AttributeModifier(id, amount, op));
        }
    }

    static void removeModifier(LivingEntity entity, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

    // ---- Perception trade ---------------------------------------------------------------------

    /**
     * Tracks which players are speck- or mite-sized and, at speck size, periodically makes nearby
     * mobs that target the player drop it.
     */
    private static void updatePerception(ServerPlayer player, float scale) {
        UUID id = player.getUUID();

        if (scale <= SPECK_PERCEPTION_MAX) {
            SPECKS.add(id);
            if (player.tickCount % AGGRO_SWEEP_INTERVAL == 0) {
                ServerLevel level = player.serverLevel();
                for (Mob mob : level.getEntitiesOfClass(Mob.class,
                        player.getBoundingBox().inflate(AGGRO_CLEAR_RADIUS),
                        m -> m.getTarget() == player)) {
                    mob.setTarget(null);
                }
            }
        } else {
            SPECKS.remove(id);
        }

        if (scale <= MITE_PERCEPTION_MAX) {
            MITES.add(id);
        } else {
            MITES.remove(id);
        }
    }

    // ---- Unlock gates -------------------------------------------------------------------------

    private static void announceUnlockGates(ServerPlayer player, PowerData data) {
        int level = data.masteryLevel();
        // -1 marks "never observed". The level is stored as a float, so it is rounded back.
        int prev = Math.round(data.var(K_PREV_LEVEL, -1.0F));
        if (prev == level) return;
        data.setVar(K_PREV_LEVEL, level);
        // Seeding silently keeps a player who is already high-level from getting announcements on
        // first tick.
        if (prev < 0) return; // first observation — no announcement

        // Both gates can fire in the same tick when the level jumps across both, e.g. 5 → 14.
        if (prev < UNLOCK_DISTANCE_2_LEVEL && level >= UNLOCK_DISTANCE_2_LEVEL) {
            PowerService.announceUnlock(player, Component.translatable("awakened.scaler.unlock.range2"));
        }
        if (prev < UNLOCK_DISTANCE_3_LEVEL && level >= UNLOCK_DISTANCE_3_LEVEL) {
            PowerService.announceUnlock(player, Component.translatable("awakened.scaler.unlock.range3"));
        }
    }

    // ---- Lifecycle ----------------------------------------------------------------------------

    /** Strips every trade the Scaler applied and resets its vars. */
    public static void clear(ServerPlayer player) {
        removeModifier(player, Attributes.SCALE, SCALE_ID);
        removeModifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID);
        removeModifier(player, Attributes.ATTACK_DAMAGE, ATTACK_ID);
        removeModifier(player, Attributes.ATTACK_KNOCKBACK, ATTACK_KB_ID);
        removeModifier(player, Attributes.KNOCKBACK_RESISTANCE, KB_RESIST_ID);
        removeModifier(player, Attributes.STEP_HEIGHT, STEP_ID);
        removeModifier(player, Attributes.ENTITY_INTERACTION_RANGE, REACH_ID);
        removeModifier(player, Attributes.BLOCK_INTERACTION_RANGE, BLOCK_REACH_ID);
        removeModifier(player, Attributes.SAFE_FALL_DISTANCE, SAFE_FALL_ID);
        removeModifier(player, Attributes.FALL_DAMAGE_MULTIPLIER, FALL_MULT_ID);
        removeModifier(player, Attributes.JUMP_STRENGTH, JUMP_ID);
        LAST_APPLIED.remove(player.getUUID());
        LAST_STEP_POS.remove(player.getUUID());
        SPECKS.remove(player.getUUID());
        MITES.remove(player.getUUID());
        // K_PREV_LEVEL is left as it is, so clearing never re-triggers unlock announcements.
        PowerData data = PowerService.data(player);
        data.setVar(K_STAGE, SizeStage.NORMAL.ordinal());
        data.setVar(K_SCALE, 1.0F);
        data.setVar(K_COMPRESS, 0.0F);
        data.setVar(K_NEXT_SNAP, 0.0F);
        data.setVar(K_STEP_ACC, 0.0F);
    }
}
