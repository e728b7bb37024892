package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.CraftRecipe;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Scaler — changes size through stages from Speck up to Titan.
 *
 * <p>This class carries the constants and the mastery hooks; the geometry lives in
 * {@link Scaling}/{@link SizeStage}/{@link RayEffects}/{@link JarControl}, the controls in
 * {@link SizeChangeAbility}/{@link MassLeapAbility}/{@link HitchStompAbility}/{@link ClamberSeizeAbility},
 * and the ray in {@link ScaleRayAbility}.
 */
public final class ScalerPower extends Power {
    public static final String ID = "scaler";
    private static final int THEME = 0xFF5BE0A8;

    // --- dodge tuning ------------------------------------------------------------------------------
    /** Ticks after a shrink within which a menacing mob still earns a dodge award. */
    private static final int DODGE_WINDOW_TICKS = 10;
    /** Radius around the player used to look for a Mob targeting them. */
    private static final double DODGE_RADIUS = 4.0;
    /** Cooldown between dodge awards. */
    private static final int DODGE_GATE_TICKS = 200;

    // --- shift-then-kill tuning ----------------------------------------------------------------------
    /** Ticks after a size shift within which a kill credits the shift. */
    private static final int SWAP_KILL_WINDOW_TICKS = 60;

    // --- squeeze tuning ------------------------------------------------------------------------------
    /** How often to test the squeeze, in ticks. */
    private static final int SQUEEZE_CHECK_INTERVAL = 10;
    /** Squared horizontal movement below which the player counts as standing still. */
    private static final double SQUEEZE_MIN_MOVE_SQR = 0.0001;
    /** Cooldown between squeeze awards. */
    private static final int SQUEEZE_GATE_TICKS = 600;

    // Award timestamps kept in the generic per-power var store.
    private static final String K_LAST_DODGE_AWARD = "scaler_last_dodge";
    private static final String K_LAST_SQUEEZE_AWARD = "scaler_last_squeeze";

    public ScalerPower() {
        super(ID, List.of(
                new SizeChangeAbility(), new MassLeapAbility(), new HitchStompAbility(),
                new ScaleRayAbility(), new ClamberSeizeAbility()));
    }

    @Override public int themeColor() { return THEME; }

    @Override public int signatureSlot() { return 0; }

    /** One recipe: the Containment Jar — glass around a slime ball, iron nuggets at the base. */
    @Override
    public List<CraftRecipe> recipes() {
        // Spaces in the pattern are empty slots: glass walls, a slime ball centre, and nuggets
        // flanking the bottom glass.
        return List.of(CraftRecipe.shaped(AwakenedItems.CONTAINMENT_JAR.get(),
                List.of("G G", "GSG", "NGN"),
                Map.of('G', Items.GLASS, 'S', Items.SLIME_BALL, 'N', Items.IRON_NUGGET)));
    }

    /**
     * Passive tick: updates the size state, syncs while not at normal size, and checks the
     * dodge and squeeze mastery awards.
     */
    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        // Base passive work runs before any size logic.
        super.passiveTick(player, data);

        // The size state updates first, so the sync check and the awards below see this tick's
        // stage.
        Scaling.update(player, data);
        // Sync every 4 ticks while the size differs from normal.
        if (player.tickCount % 4 == 0 && (Math.abs(Scaling.smoothedScale(data) - 1.0f) > 0.01f
                || Scaling.stage(data) != SizeStage.NORMAL)) {
            com.mimevel.awakened.core.PowerService.sync(player);
        }

        tickShrinkDodge(player, data);

        tickSqueeze(player, data);
    }

    /**
     * Squeeze: while at Mite size or smaller and moving, being somewhere a Normal-sized hitbox
     * wouldn't fit awards {@link MasteryReason#SURVIVAL}, at most once per {@link #SQUEEZE_GATE_TICKS}.
     */
    private static void tickSqueeze(ServerPlayer player, PowerData data) {
        // The squeeze test runs on every tenth tick only.
        if (player.tickCount % SQUEEZE_CHECK_INTERVAL != 0) return;
        // Only Mite or smaller qualifies. The check compares scales, not stage order.
        if (Scaling.stage(data).scale() > SizeStage.MITE.scale()) return;

        long now = player.serverLevel().getGameTime();
        // With no stored award the default is 0. The gate is then open once game time reaches 600.
        long lastAward = (long) data.var(K_LAST_SQUEEZE_AWARD, 0);
        if (now - lastAward < SQUEEZE_GATE_TICKS) return;

        // Only test while actually moving.
        Vec3 vel = player.getKnownMovement();
        // A squared threshold of 0.0001 means under 0.01 blocks of horizontal movement counts as
        // standing still.
        if (vel.horizontalDistanceSqr() < SQUEEZE_MIN_MOVE_SQR) return;

        // Would a Normal-sized hitbox fit where the player is now?
        if (!Scaling.fits(player, SizeStage.NORMAL.scale())) {
            // The timestamp is stored before awarding, so the next award waits the full 600 ticks.
            data.setVar(K_LAST_SQUEEZE_AWARD, now);
            MasterySystem.award(player, MasteryReason.SURVIVAL);
        }
    }

    /**
     * Dodge: right after a shrink, a Mob nearby targeting the player awards
     * {@link MasteryReason#SURVIVAL}, at most once per {@link #DODGE_GATE_TICKS}.
     */
    private static void tickShrinkDodge(ServerPlayer player, PowerData data) {
        // The stored shift direction must be negative (a shrink). Zero or a grow ends the check.
        if (data.var(SizeChangeAbility.K_SHIFT_DIR, 0) >= 0) return;            // not a shrink
        long now = player.serverLevel().getGameTime();
        long lastShift = (long) data.var(SizeChangeAbility.K_LAST_SHIFT, 0);
        // A zero stamp means no shift has been recorded. The window is inclusive, covering ticks 0
        // to 10 after the shift.
        boolean recentShift = lastShift > 0 && now - lastShift <= DODGE_WINDOW_TICKS;
        if (!recentShift) return;

        long lastAward = (long) data.var(K_LAST_DODGE_AWARD, 0);
        if (now - lastAward < DODGE_GATE_TICKS) return;

        // The search box is inflated by 4 blocks on every side. Only mobs whose current target is
        // this player count.
        boolean beingHunted = !player.serverLevel()
                .getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(DODGE_RADIUS),
                        m -> m.getTarget() == player)
                .isEmpty();
        if (beingHunted) {
            data.setVar(K_LAST_DODGE_AWARD, now);
            MasterySystem.award(player, MasteryReason.SURVIVAL);
        }
    }

    /** Size-scaled damage: the base mitigation runs first, then the stage multiplier. */
    @Override
    public float onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        // Base mitigation runs first, then the stage multiplier. If the base returns 8 and the
        // multiplier is 0.5, the player takes 4.
        amount = super.onIncomingDamage(player, source, amount);
        PowerData data = PowerService.data(player);
        return amount * Scaling.stage(data).damageTakenMult();
    }

    /** Hits dealt at Brute size or larger grant {@link MasteryReason#HIT}. */
    @Override
    public void onDealDamage(ServerPlayer attacker, net.minecraft.world.entity.LivingEntity victim) {
        super.onDealDamage(attacker, victim);
        PowerData data = PowerService.data(attacker);
        // Brute scale or above qualifies. The comparison uses scale values, not ordinals.
        if (Scaling.stage(data).scale() >= SizeStage.BRUTE.scale()) {
            MasterySystem.award(attacker, MasteryReason.HIT);
        }
    }

    /** A kill shortly after a size shift credits the shift. */
    @Override
    public void onKill(ServerPlayer killer, net.minecraft.world.entity.LivingEntity victim) {
        super.onKill(killer, victim);
        PowerData data = PowerService.data(killer);
        long lastShift = (long) data.var(SizeChangeAbility.K_LAST_SHIFT, 0);
        // The same shift stamp as the dodge check is used. Zero means never shifted, and the
        // window is inclusive up to 60 ticks.
        if (lastShift > 0 && killer.level().getGameTime() - lastShift <= SWAP_KILL_WINDOW_TICKS) {
            MasterySystem.award(killer, MasteryReason.KILL);
        }
    }

    /** Awakening: crystal bloom + the hint message. */
    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 feet = player.position();
        Vfx.ring(level, feet.add(0, 0.1, 0), 2.6, ScalerFx.MINT, 16);
        Vfx.ring(level, feet.add(0, 1.0, 0), 1.6, ScalerFx.PALE, 12);
        Fx.burst(level, ParticleTypes.CLOUD, feet.add(0, 0.6, 0), 30, 0.9, 0.05);
        Fx.sound(level, feet, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2f, 0.7f);
        player.displayClientMessage(Component.translatable("awakened.scaler.hint"), true);
    }

    // --- resource bar: a vertical size meter ---------------------------------------------------
    @Override public boolean hasResourceBar() { return true; }

    @Override public int resourceBarColor() { return THEME; }

    @Override public Component resourceBarLabel() {
        return Component.translatable("awakened.scaler.bar");
    }

    /** Stage position on the meter: Speck = empty … Titan = full. */
    @Override public float resourceBarFraction(ServerPlayer player, PowerData data) {
        // Stage order maps evenly onto the meter. With five stages, the third (ordinal 2) reads 2
        // / 4 = 0.5.
        return (float) Scaling.stage(data).ordinal() / (SizeStage.count() - 1);
    }

    @Override public boolean resourceBarVertical() { return true; }

    /** The badge icon is a slime ball. */
    @Override public net.minecraft.world.item.ItemStack resourceBarBadgeIcon(
            net.minecraft.world.entity.player.Player player) {
        return new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.SLIME_BALL);
    }

    /** The badge maps the meter's fraction back to the held stage and shows its name. */
    @Override public Component resourceBarBadge(net.minecraft.world.entity.player.Player player,
            float fraction) {
        // Rounding undoes resourceBarFraction. With five stages, 0.49 gives round(1.96) = 2.
        int ordinal = (int) Math.round(fraction * (SizeStage.count() - 1));
        // The clamp keeps a fraction outside 0 to 1 from producing a stage ordinal that does not
        // exist.
        ordinal = net.minecraft.util.Mth.clamp(ordinal, 0, SizeStage.count() - 1);
        return SizeStage.byOrdinal(ordinal).displayName();
    }
}
