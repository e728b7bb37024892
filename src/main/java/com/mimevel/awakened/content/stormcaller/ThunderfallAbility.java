package com.mimevel.awakened.content.stormcaller;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.ThunderfallAimPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Thunderfall, an aimed storm strike in two beats driven by the same cast input.
 *
 * <h3>Beat 1 — rise &amp; mark (cast 1)</h3>
 * After paying {@link #UPFRONT_COST}, the caster is lifted up to {@link #LIFT_HEIGHT} blocks of clear
 * air straight up and held there: each tick the vertical motion is zeroed, the fall distance reset, and
 * sustained stamina drained. The client is switched into its aim mode, while the server tracks the
 * aimed ground point and draws a ring around it. Casting again strikes immediately (commit); SHIFT
 * aborts; running out of stamina or reaching {@link #MARK_MAX_TICKS} strikes on its own.
 *
 * <h3>Beat 2 — strike (commit)</h3>
 * The player is teleported to the tracked aim point (or the ground below them when there is none), the
 * fall distance is reset, and the storm lands: a damaging centre bolt with radius
 * {@link #STRIKE_RADIUS}, plus {@link #BOLTS} damage-free bolts around it. Mastery scales the centre
 * bolt's damage. The caster also gets {@link #IFRAME_TICKS} ticks of i-frames.
 */
public final class ThunderfallAbility extends Ability {

    private static final float UPFRONT_COST = 35f;
    private static final int UNLOCK = 7;

    /** Maximum straight-up lift, in blocks. */
    private static final int LIFT_HEIGHT = 18;
    /** Minimum clear air above the caster required to fire at all, in blocks. */
    private static final int MIN_LIFT = 5;
    /** Beat-1 ceiling: strike automatically once the caster has held this long (5 s). */
    private static final int MARK_MAX_TICKS = 100;
    /** Sustained stamina drain per tick during beat 1. */
    private static final float DRAIN_PER_TICK = 0.3f;
    /** Aim ray length from the caster's eye, in blocks. */
    private static final double AIM_RANGE = 48.0;
    /** Strike radius around the mark, in blocks. */
    private static final double STRIKE_RADIUS = 4.0;
    /** The centre bolt's base damage. */
    private static final float STRIKE_DAMAGE = 12f;
    /** Damage-free bolts placed around the centre one. */
    private static final int BOLTS = 6;
    /** 15 ticks (0.75 s) of i-frames granted on the rise and on the strike. */
    private static final int IFRAME_TICKS = 15;
    /** Grace (ticks) before SHIFT counts as "abort beat 1". */
    private static final int CANCEL_GRACE_TICKS = 4;

    /** uuid → beat-1 state (present only while the caster is aiming). */
    private final Map<UUID, Mark> marking = playerState();

    public ThunderfallAbility() {
        super("thunderfall", UPFRONT_COST, UNLOCK);
    }

    /** Stamina is charged inside {@link #activate} and drained per tick, so the generic cost is zero. */
    @Override
    public float staminaCost(ServerPlayer player) {
        return 0f;
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(STRIKE_DAMAGE).build();
    }

    /** Not marking yet → start beat 1 (the rise + aim); already marking → commit beat 2 (the strike). */
    @Override
    public boolean activate(ServerPlayer player) {
        // A second cast while the mark is active always commits, and it costs no stamina. The
        // upfront cost was already paid on the first cast.
        if (marking.containsKey(player.getUUID())) {
            commit(player);       // beat 2: strike now
            return true;
        }
        ServerLevel level = player.serverLevel();

        // Beat 1: needs clear sky above and the upfront stamina.
        int lift = clearHeightAbove(player, LIFT_HEIGHT);
        // The sky check runs before any stamina is taken, so a cast blocked by a low ceiling costs
        // nothing.
        if (lift < MIN_LIFT) {
            return fail(player, "awakened.stormcaller.no_sky");
        }
        PowerData data = PowerService.data(player);
        // With infinite stamina, both the check and the charge are skipped.
        if (!data.infiniteStamina() && data.stamina() < UPFRONT_COST) {
            return fail(player, "awakened.feedback.no_stamina");
        }
        if (!data.infiniteStamina()) {
            data.setStamina(data.stamina() - UPFRONT_COST);
        }

        // Sparks and a harmless bolt at the take-off spot, before the caster is moved.
        Fx.burst(level, ParticleTypes.ELECTRIC_SPARK, player.position().add(0, 1.0, 0), 40, 0.4, 0.2);
        // This bolt has zero damage and radius 0. It must run before the teleport so it lands on
        // the take-off spot.
        StormSupport.strike(level, player, player.position(), 0f, 0);

        // The rise is the highest free offset found, not always LIFT_HEIGHT. With 7 open offsets
        // before a ceiling, the caster rises 7 blocks.
        player.teleportTo(player.getX(), player.getY() + lift, player.getZ());
        player.setDeltaMovement(Vec3.ZERO);
        // Marks the velocity change so it is sent to the client; otherwise the client keeps its
        // own motion.
        player.hurtMarked = true;
        player.resetFallDistance();
        // Math.max keeps a longer invulnerability that is already running.
        player.invulnerableTime = Math.max(player.invulnerableTime, 10 + IFRAME_TICKS); // hits are only blocked above 10

        // The entry is added only after every check has passed. Its presence makes the next cast a
        // commit and enables serverTick.
        marking.put(player.getUUID(), new Mark());
        PowerService.playAnimation(player, "thunderfall_rise");
        PacketDistributor.sendToPlayer(player, new ThunderfallAimPayload(true));
        Fx.sound(level, player.position(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0f, 1.4f);
        player.displayClientMessage(Component.translatable("awakened.stormcaller.thunderfall_aim")
                .withStyle(ChatFormatting.AQUA), true);
        PowerService.sync(player);
        return true;
    }

    /** Beat-1 tick: hover in place, drain, handle SHIFT, track and draw the aim point, and time out. */
    @Override
    public void serverTick(ServerPlayer player) {
        Mark m = marking.get(player.getUUID());
        if (m == null) {
            return;
        }
        ServerLevel level = player.serverLevel();

        // Hard hover: cancel vertical motion so the caster holds the apex while aiming.
        Vec3 v = player.getDeltaMovement();
        // Only vertical motion is zeroed; horizontal drift carries over between ticks.
        player.setDeltaMovement(v.x, 0, v.z);
        player.hurtMarked = true;
        player.resetFallDistance();

        PowerData data = PowerService.data(player);
        if (!data.infiniteStamina()) {
            // Running dry commits the strike rather than cancelling it, so the upfront cost still
            // buys a hit.
            if (StaminaSystem.drainSustained(data, level.getGameTime(), DRAIN_PER_TICK) <= 0f) {
                commit(player);   // out of stamina mid-aim → strike now
                return;
            }
            // Stamina is synced every 5 ticks instead of every tick.
            if (player.tickCount % 5 == 0) {
                PowerService.sync(player);
            }
        }

        // SHIFT aborts, once the grace period has passed.
        if (m.ticks > CANCEL_GRACE_TICKS && player.isShiftKeyDown()) {
            cancel(player);
            return;
        }

        // Track the aim point; it becomes null when the aim finds no ground.
        m.aim = aimedGround(player);
        if (m.aim != null) {
            drawRing(level, m.aim);
            // The spark ring is drawn every tick; the StormFx ring only every 4th tick.
            if (m.ticks % 4 == 0) {
                StormFx.aimRing(level, m.aim, STRIKE_RADIUS);
            }
        }

        // The increment comes before the ceiling check, so the 100th tick of marking commits (5 s
        // at 20 ticks/s).
        m.ticks++;
        // Beat-1 ceiling: the sky strikes the tracked mark.
        if (m.ticks >= MARK_MAX_TICKS) {
            commit(player);
        }
    }

    /** SHIFT abort: the hover ends, the client leaves aim mode, and slow falling carries the caster down. */
    private void cancel(ServerPlayer player) {
        // Removing first makes cancel a no-op if the mark already ended.
        if (marking.remove(player.getUUID()) == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new ThunderfallAimPayload(false));
        // Slow falling lasts 200 ticks (10 s) at amplifier 0, with its particles hidden.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false));
        player.resetFallDistance();
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 0.6f, 1.2f);
        player.displayClientMessage(Component.translatable("awakened.stormcaller.thunderfall_cancel")
                .withStyle(ChatFormatting.AQUA), true);
        PowerService.sync(player);
    }

    /** Beat 2: the caster lands on the tracked aim point and the storm strikes it. */
    private void commit(ServerPlayer player) {
        // The entry is removed before anything else, so a second commit in the same tick, or a
        // late cancel, does nothing.
        Mark m = marking.remove(player.getUUID());
        if (m == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, new ThunderfallAimPayload(false));
        ServerLevel level = player.serverLevel();

        Vec3 target = m.aim != null ? m.aim : groundBelow(player);
        // Move onto the mark and clear the fall distance built up while hovering.
        player.teleportTo(target.x, target.y, target.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.hurtMarked = true;
        player.resetFallDistance();
        // Granted again after the teleport to cover the landing. Math.max keeps any longer window.
        player.invulnerableTime = Math.max(player.invulnerableTime, 10 + IFRAME_TICKS); // hits are only blocked above 10

        // One damaging centre bolt (mastery-scaled) plus BOLTS damage-free bolts around it.
        float damage = MasteryScaling.scaledDamage(STRIKE_DAMAGE, player, balanceKey());
        // Only the centre bolt deals damage, and its hit count alone decides mastery.
        int hits = StormSupport.strike(level, player, target, damage, STRIKE_RADIUS);
        for (int i = 0; i < BOLTS; i++) {
            // Six bolts, 60° apart.
            double a = Math.PI * 2 * i / BOLTS;
            // Even i gives 4.0 × 0.4 = 1.6 blocks; odd i gives 4.0 × 1.0 = 4.0 blocks.
            double r = STRIKE_RADIUS * (0.4 + 0.6 * (i % 2));   // alternate inner and outer ring
            StormSupport.strike(level, player, target.add(Math.cos(a) * r, 0, Math.sin(a) * r), 0f, 0);
        }

        StormFx.sparks(level, target.add(0, 0.5, 0), 24, STRIKE_RADIUS / 2);
        PowerService.playAnimation(player, "thunderfall_strike");
        Fx.sound(level, target, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.2f, 0.7f);
        Fx.sound(level, target, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.2f, 0.9f);
        if (hits > 0) {
            // Awarded once per strike, however many targets were hit.
            MasterySystem.award(player, MasteryReason.HIT);
        }
        PowerService.sync(player);
    }

    /** Death/logout mid-aim: take the client out of aim mode; the base clears the state entry. */
    @Override
    public void clearPlayer(ServerPlayer player) {
        // This is checked before super.clearPlayer, which drops the entry this test depends on.
        if (marking.containsKey(player.getUUID())) {
            PacketDistributor.sendToPlayer(player, new ThunderfallAimPayload(false));
        }
        super.clearPlayer(player);
    }

    /** Open blocks available directly above the caster, capped at {@code max}. */
    private static int clearHeightAbove(ServerPlayer player, int max) {
        ServerLevel level = player.serverLevel();
        int h = 0;
        // Counting stops at the first blocked offset, so open air above a ceiling never counts.
        // Returns 0 when the block directly overhead is solid.
        for (int i = 1; i <= max; i++) {
            if (!level.noCollision(player,
                    player.getBoundingBox().move(0, i, 0))) {
                break;
            }
            h = i;
        }
        return h;
    }

    /** Ground point the caster is aiming at: the block the eye ray hits, else the first solid floor
     * below the ray's far end — null when neither finds anything. */
    private static Vec3 aimedGround(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        // The ray ends 48 blocks along the look direction.
        Vec3 far = eye.add(player.getViewVector(1.0f).scale(AIM_RANGE));
        // The point where the ray actually hits a block is the mark.
        BlockHitResult hit = level.clip(new ClipContext(eye, far,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.MISS) {
            return hit.getLocation();
        }
        // Ray hit nothing: probe straight down from the far point (fluids ignored).
        BlockHitResult down = level.clip(new ClipContext(far, far.add(0, -160, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return down.getType() != HitResult.Type.MISS ? down.getLocation() : null;
    }

    /** First solid floor below the caster's feet, or the caster's position if none within range. */
    private static Vec3 groundBelow(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 from = player.position();
        // Searches 80 blocks down. If nothing is found, the caster's own position is returned and
        // the strike happens at hover height.
        BlockHitResult hit = level.clip(new ClipContext(from, from.add(0, -80, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() != HitResult.Type.MISS ? hit.getLocation() : from;
    }

    /** Ring of spark particles marking the strike radius around the aim point. */
    private static void drawRing(ServerLevel level, Vec3 center) {
        // 16 points, 22.5° apart, on the 4-block strike radius, 0.1 above the mark.
        int points = 16;
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points;
            Vec3 p = center.add(Math.cos(a) * STRIKE_RADIUS, 0.1, Math.sin(a) * STRIKE_RADIUS);
            Fx.burst(level, ParticleTypes.ELECTRIC_SPARK, p, 1, 0, 0);
        }
    }

    /** Per-caster beat-1 state: ticks spent marking, and the latest aim point for beat 2. */
    private static final class Mark {
        private int ticks;
        private Vec3 aim;
    }
}
