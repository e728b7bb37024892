package com.mimevel.awakened.content.chronokinetic;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * FLICKER — mobility. A forward dash with a momentum trail (visual) and a brief
 * invulnerability window on activation.
 */
public final class FlickerAbility extends Ability {

    private static final float  COST          = 14f;
    private static final int    UNLOCK        = 3;
    private static final double SPEED         = 1.55;
    private static final double MIN_UP        = 0.20;
    // Horizontal motion per tick at or above this counts as "moving".
    private static final double MOVE_THRESHOLD = 0.015;     // blocks/tick
    private static final int    COYOTE_TICKS  = 6;          // grace after stopping, ~0.3s
    private static final int    IFRAME_TICKS  = 8;
    private static final int    TRAIL_TICKS   = 8;
    /** Health at or below which the dash counts as a survival escape (mastery trigger). */
    private static final float  LOW_HEALTH    = 6.0f;

    /**
     * Trail ticks left for each player after a dash.
     */
    private final Map<UUID, Integer> trailing = new ConcurrentHashMap<>();
    /** Server tick the player last moved horizontally (the coyote clock). */
    private final Map<UUID, Long> lastMoveTick = new ConcurrentHashMap<>();
    /**
     * The position sampled on the previous tick, used to measure horizontal movement.
     */
    private final Map<UUID, Vec3> prevPos = new ConcurrentHashMap<>();

    public FlickerAbility() {
        super("flicker", COST, UNLOCK);
    }

    @Override public AbilityScaling scalingInfo() { return AbilityScaling.of().boostsRange().build(); }

    @Override
    public boolean activate(ServerPlayer player) {
        UUID id = player.getUUID();
        // Coyote grace: the player counts as moving if they moved within the last
        // COYOTE_TICKS ticks.
        Long moved = lastMoveTick.get(id);
        // No entry means the player has never been seen moving, so the dash fails. A move recorded
        // at game tick 100 allows dashing up to tick 106.
        boolean moving = moved != null && player.serverLevel().getGameTime() - moved <= COYOTE_TICKS;
        if (!moving) return fail(player, "awakened.chronokinetic.flicker_still");

        ServerLevel level = player.serverLevel();
        // The horizontal direction is normalised, so looking up or down does not reduce horizontal
        // speed.
        Vec3 dir = flatLook(player);
        double speed = MasteryScaling.scaled(SPEED, player);
        // Vertical speed is look.y × speed + 0.2. Looking level with speed 1.55 gives a 0.2 hop;
        // looking straight down gives -1.35.
        double up = player.getLookAngle().y * speed + 0.2;
        player.setDeltaMovement(dir.x * speed, up, dir.z * speed);
        player.hurtMarked = true;
        player.resetFallDistance();
        // Math.max keeps a longer invulnerability window that is already running.
        player.invulnerableTime = Math.max(player.invulnerableTime, 10 + IFRAME_TICKS); // hits are only blocked above 10

        // Each dash restarts the trail at the full TRAIL_TICKS.
        trailing.put(id, TRAIL_TICKS);
        ChronoSupport.shimmer(level, player.position().add(0, 1, 0), 30, 0.4);
        Fx.sound(level, player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.8f);
        Fx.sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.5f, 1.6f);
        // Health is read after the dash; at or below 6 (three hearts), mastery is awarded.
        if (player.getHealth() <= LOW_HEALTH) MasterySystem.award(player, MasteryReason.SURVIVAL);
        return true;
    }

    private static Vec3 flatLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // A squared length below 1e-4 means a horizontal length under 0.01, i.e. looking almost
        // straight up or down, so the dash falls back to +Z.
        return flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
    }

    @Override
    public void serverTick(ServerPlayer player) {
        UUID id = player.getUUID();
        // Track horizontal motion for the coyote window.
        Vec3 cur = player.position();
        // put returns the previous sample, so a player's first tick records no movement.
        Vec3 prev = prevPos.put(id, cur);
        if (prev != null) {
            double dx = cur.x - prev.x, dz = cur.z - prev.z;
            // Squared distances avoid a square root; the threshold is 0.015² = 0.000225.
            if (dx * dx + dz * dz >= MOVE_THRESHOLD * MOVE_THRESHOLD) {
                lastMoveTick.put(id, player.serverLevel().getGameTime());
            }
        }

        Integer ticks = trailing.get(id);
        if (ticks == null) return;
        ChronoSupport.shimmer(player.serverLevel(), player.position().add(0, 1, 0), 6, 0.2);
        // The trail counts down only while airborne. From 8 it shimmers for at most 8 ticks, and
        // touching the ground ends it after the current tick's shimmer.
        if (ticks > 1 && !player.onGround()) trailing.put(id, ticks - 1);
        else trailing.remove(id);
    }

}
