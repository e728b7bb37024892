/*
 * Carries a player in a held glide. activate flags the player, plays launch effects and glides
 * once, then serverTick drains stamina and calls glide on every tick while the flag stays set.
 * glide overwrites the player's velocity with a mastery-scaled horizontal carry plus a clamped
 * climb minus a constant sink, and it keeps fall distance at zero with a short Slow Falling
 * refresh. Release, running out of stamina or clearPlayer remove the flag, and stop plays the end
 * animation and sound only when a glide was active.
 */
package com.mimevel.awakened.content.cryokinetic;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * **Glacial Slide**: a held, stamina-sustained glide. While held, the player
 * is carried along the horizontal look direction with a slight sink, leaving
 * an ice trail. Release or running out of stamina ends it.
 */
public final class GlacialSlideAbility extends Ability {

    private static final int UNLOCK = 7;
    private static final float COST = 6.0f;
    /** Per tick while held. */
    private static final float GLIDE_COST = 0.8f;
    /** Balance knobs — horizontal carry speed and the sink that bleeds lift. */
    private static final double SPEED = 0.72;
    private static final double BASE_SINK = 0.05;   // per-tick sink
    private static final double MAX_CLIMB = 0.22;   // cap on upward velocity

    private final Map<UUID, Boolean> gliding = playerState();

    public GlacialSlideAbility() {
        super("glacial_slide", COST, UNLOCK);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (Boolean.TRUE.equals(gliding.get(player.getUUID()))) return fail(player, "awakened.fail.busy");
        gliding.put(player.getUUID(), true);
        ServerLevel level = player.serverLevel();
        CryoFx.crystals(level, player.position(), 24, 0.6);
        CryoFx.glints(level, player.position(), 6, 0.5);
        Fx.sound(level, player.position(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.8f, 1.4f);
        glide(player);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        if (!Boolean.TRUE.equals(gliding.get(player.getUUID()))) return;
        PowerData data = PowerService.data(player);
        long time = player.serverLevel().getGameTime();
        StaminaSystem.suppressRegen(data, time);
        if (!data.infiniteStamina()) {
            // Checked before draining: with 0.7 stamina left, 0.7 < 0.8, so the glide ends before
            // the drain runs.
            if (data.stamina() < GLIDE_COST) { stop(player); return; }
            StaminaSystem.drainSustained(data, time, GLIDE_COST);
        }
        glide(player);
        if (player.tickCount % 3 == 0) PowerService.sync(player);
    }

    @Override
    public void onRelease(ServerPlayer player) { stop(player); }

    @Override
    public void clearPlayer(ServerPlayer player) {
        gliding.remove(player.getUUID());
        super.clearPlayer(player);
    }

    private void stop(ServerPlayer player) {
        // Only a real glide end plays the end animation, sound and sync, so a release after
        // stamina has already run out does nothing.
        if (gliding.remove(player.getUUID()) != null) {
            PowerService.playAnimation(player, "glacial_slide_end");
            Fx.sound(player.serverLevel(), player.position(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.5f, 1.0f);
            PowerService.sync(player);
        }
    }

    private static void glide(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0, look.z);
        // Looking nearly straight up or down leaves less than 0.01 of horizontal length, so the
        // carry falls back to +Z rather than normalizing a near-zero vector.
        if (horizontal.lengthSqr() < 1.0e-4) horizontal = new Vec3(0, 0, 1);
        horizontal = horizontal.normalize();
        // Mastery scales the carry speed; the sink stays constant.
        double speed = MasteryScaling.scaled(SPEED, player);
        // Looking up lifts up to MAX_CLIMB; the sink is always subtracted.
        double vy = Mth.clamp(look.y * speed, -speed, MAX_CLIMB) - BASE_SINK;
        // Velocity is replaced, not added, on each tick. With speed 0.72, looking level gives vy
        // of -0.05. Looking 30 degrees up gives look.y of 0.5 and 0.36, clamped to 0.22, so vy is
        // 0.17. Looking straight down gives -0.72 - 0.05 = -0.77.
        player.setDeltaMovement(horizontal.x * speed, vy, horizontal.z * speed);
        player.hurtMarked = true;
        player.resetFallDistance();
        // This 20-tick Slow Falling is refreshed on every held tick, so it lingers for up to 20
        // ticks after the glide stops.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20, 0, false, false));
        CryoFx.iceTrail(level, player.position());
    }
}
