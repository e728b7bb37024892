package com.mimevel.awakened.content.item;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Reaper's Scythe's animation layer: a grip pose while the scythe is held, a reap animation on each swing,
 * and a wide sweep on a fully charged hit.
 */
@EventBusSubscriber(modid = "awakened")
public final class ReaperScytheAnimator {

    private static final String ANIM_GRIP = "reaper_scythe_grip";
    private static final String ANIM_REAP = "reaper_scythe_reap";
    /**
     * The grip stays suppressed for this many ticks after a reap starts. onTick compares
     * REAP_UNTIL against the game time.
     */
    private static final int REAP_TICKS = 14;
    private static final int REAP_THROTTLE = 9;
    private static final double SWEEP_FX_SPREAD = 0.9; // sideways offset of the outer sweep puffs
    private static final double SWEEP_RANGE = 4.0;     // reach of the sweep around the player
    /**
     * cos 70° is about 0.34. A victim counts when the angle between the look and the direction to
     * its middle is at most 70 degrees.
     */
    private static final double SWEEP_ARC_HALF = 70.0; // facing-arc half-angle, in degrees
    private static final double SWEEP_KNOCKBACK = 0.4;
    // "Full-charge" threshold for the sweep. Slightly under 1.0 so a charged swing still counts.
    private static final float SWEEP_CHARGE = 0.9f;
    // Balance id for per-mastery damage tuning.
    private static final String REAP_BALANCE_KEY = "ReaperScytheReap";

    /**
     * POSED holds players whose grip loop is playing. REAP_UNTIL holds the game tick at which each
     * player's reap ends.
     */
    private static final Set<UUID> POSED = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> REAP_UNTIL = new ConcurrentHashMap<>();
    // The charge of each player's last swing, taken before the attack resets it.
    private static final Map<UUID, Float> SWING_CHARGE = new ConcurrentHashMap<>();

    private ReaperScytheAnimator() {
    }

    // Plays the reap on a swing, dropping the grip pose until it ends.
    static void onSwing(ServerPlayer player) {
        UUID id = player.getUUID();
        long now = player.level().getGameTime();
        long until = REAP_UNTIL.getOrDefault(id, 0L);
        // Hold the reap while it plays, but re-arm near its end so quick swings stay linked.
        if (until > now && until - now > 5) return;
        REAP_UNTIL.put(id, now + REAP_TICKS);
        // Clearing POSED makes onTick replay the grip once the reap window closes.
        POSED.remove(id);
        PowerService.stopAnimation(player);
        PowerService.playAnimation(player, ANIM_REAP);
    }

    static void onAttack(ServerPlayer player) {
        SWING_CHARGE.put(player.getUUID(), player.getAttackStrengthScale(0.5f));
    }

    // The sweep: fires only when the swing was charged enough. Hits every other living enemy in the facing arc.
    static void onHit(ServerPlayer player, LivingEntity primary) {
        if (SWING_CHARGE.getOrDefault(player.getUUID(), 0f) < SWEEP_CHARGE) return; // uncharged: the single hit only
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        sweep(player, level, eye, look, primary);
        sweepFx(player, level);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9f, 0.8f);
    }

    // The arc, painted by hand: SWEEP_ATTACK puffs in a short line across the player's front, about a block out.
    private static void sweepFx(ServerPlayer player, ServerLevel level) {
        double yaw = Math.toRadians(player.getYRot());
        // This is the facing unit vector from yaw. Yaw 0 gives (0, 1), which is +Z.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double px = -fz, pz = fx; // horizontal perpendicular to the facing
        double y = player.getY(0.65d);
        for (double s : new double[]{-SWEEP_FX_SPREAD, 0.0, SWEEP_FX_SPREAD}) {
            // A count of 0 places one particle exactly at the point with no random spread. The
            // offset arguments then act as motion, scaled by speed 0.
            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                    player.getX() + fx + px * s, y, player.getZ() + fz + pz * s, 0, fx, 0d, fz, 0d);
        }
    }

    private static void sweep(ServerPlayer player, ServerLevel level, Vec3 eye, Vec3 look, LivingEntity primary) {
        double cosHalf = Math.cos(Math.toRadians(SWEEP_ARC_HALF));
        // Based on the player's attack damage attribute, so every sweep victim takes the same
        // scaled amount.
        float damage = MasteryScaling.scaledDamage((float) player.getAttributeValue(Attributes.ATTACK_DAMAGE),
                player, REAP_BALANCE_KEY);
        // The cube is only a coarse pass. The distance check below trims it to a sphere of
        // SWEEP_RANGE around the eye.
        AABB box = player.getBoundingBox().inflate(SWEEP_RANGE);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e != primary && e.isAlive() && e.attackable() && !e.isAlliedTo(player))) {
            Vec3 to = victim.position().add(0, victim.getBbHeight() * 0.5, 0).subtract(eye);
            // Measured from the eye to the victim's mid-height. The 0.001 floor below keeps the
            // normalization from dividing by zero.
            double dist = to.length();
            // Only victims within range and inside the facing arc.
            if (dist > SWEEP_RANGE || dist < 0.001 || to.scale(1.0 / dist).dot(look) < cosHalf) continue;
            if (!victim.hurt(level.damageSources().playerAttack(player), damage)) continue;
            // This is the vector from the victim to the eye, and knockback pushes away from it, so
            // victims are driven outward from the player.
            victim.knockback(SWEEP_KNOCKBACK, eye.x - victim.getX(), eye.z - victim.getZ());
            Fx.burst(level, ParticleTypes.CRIT, victim.position().add(0, victim.getBbHeight() * 0.5, 0), 6, 0.3, 0.1);
        }
    }

    // Hold the grip while the scythe is in the main hand, hand off to the reap while it's swung, settle the pose
    // when it's swapped away.
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        // Only the main hand arms the grip. A scythe in the off hand does nothing here.
        boolean armed = player.getMainHandItem().getItem() instanceof ReaperScytheItem;
        boolean swinging = REAP_UNTIL.getOrDefault(id, 0L) > player.level().getGameTime();
        // While a reap window is open nothing changes, so the reap isn't cut short.
        if (armed && !swinging) {
            if (POSED.add(id)) PowerService.playAnimation(player, ANIM_GRIP);
        } else if (!armed) {
            // Stops the animation only if the grip was posed, so a reap still playing after a swap
            // is left alone.
            if (POSED.remove(id)) PowerService.stopAnimation(player);
            REAP_UNTIL.remove(id);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Clearing on clone makes the new player entity start the grip afresh.
        clear(event.getEntity().getUUID());
    }

    private static void clear(UUID id) {
        POSED.remove(id);
        REAP_UNTIL.remove(id);
    }
}
