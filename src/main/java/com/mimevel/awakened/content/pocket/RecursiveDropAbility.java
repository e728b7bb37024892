package com.mimevel.awakened.content.pocket;

import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Recursive Drop: a maw opens under a single target and another above it. The target falls
 * from the upper maw onto the lower one {@link #LOOPS} times, taking damage at each catch.
 * Damage scales through {@link MasteryScaling}.
 */
public final class RecursiveDropAbility extends Ability {

    private static final float COST = 18f;
    private static final int UNLOCK = 7;
    private static final double RANGE = 22;

    /**
     * Eight catches at DAMAGE_PER_LOOP each give 16 damage before mastery scaling.
     */
    private static final int LOOPS = 8;
    private static final float DAMAGE_PER_LOOP = 2f;
    private static final double DROP_HEIGHT = 4.0;
    private static final double MIN_DROP_HEIGHT = 1.6;
    private static final double DISK_RADIUS = 1.2;
    private static final int MAW_LIFETIME = 300;

    // Safety valve: a catch is normally detected at the floor, but if the pull keeps failing
    // (target against a ceiling/wall) the loop still advances after a short grace.
    private static final int LOOP_TIMEOUT = 30;
    /**
     * A catch registers once the target's feet are within 0.15 above the anchor.
     */
    private static final double CATCH_DEPTH = 0.15;

    private final Map<UUID, Drop> drops = activeState();

    public RecursiveDropAbility() {
        super("recursive_drop", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE_PER_LOOP).build();
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // One drop per caster at a time.
        if (drops.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        LivingEntity target = AimUtil.aimedLivingEntity(player, RANGE);
        if (target == null) return fail(player, "awakened.pocket.drop_no_target");

        ServerLevel level = player.serverLevel();
        // The anchor is fixed at cast time, so every loop returns to this point even if the target
        // is pushed sideways.
        Vec3 anchor = target.position();
        // The height is chosen once. Later loops reuse it without re-checking collision.
        double height = clearDropHeight(level, target);
        // The floor maw sits 0.1 above the anchor and the sky maw at the chosen height.
        Drop drop = new Drop(target, anchor, height, LOOPS,
                RiftFx.flatMaw(level, anchor.add(0, 0.1, 0), DISK_RADIUS, MAW_LIFETIME),
                RiftFx.flatMaw(level, anchor.add(0, height, 0), DISK_RADIUS, MAW_LIFETIME));
        drops.put(player.getUUID(), drop);
        // The first lift happens on cast, so the first catch already follows a fall.
        dropFromSky(level, target, drop);

        Fx.sound(level, anchor, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.075f, 0.8f);
        player.swing(InteractionHand.MAIN_HAND);
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Drop drop = drops.get(player.getUUID());
        if (drop == null) return;
        LivingEntity target = drop.target;
        // If the target dies or is removed, the drop ends and both maws close.
        if (!target.isAlive() || target.isRemoved()) {
            end(player, drop);
            return;
        }
        ServerLevel level = player.serverLevel();
        Vec3 pos = target.position();
        // Horizontal pull keeps the enemy directly above the anchor; gravity carries it down.
        target.setDeltaMovement((drop.anchor.x - pos.x) * 0.4,
                target.getDeltaMovement().y, (drop.anchor.z - pos.z) * 0.4);
        // Marks the entity so the server sends the changed velocity to clients.
        target.hurtMarked = true;
        // Zeroed every tick, so repeated falls never add fall damage. Only the per-catch hit
        // hurts.
        target.fallDistance = 0;

        drop.sinceCatch++;
        // Without reaching the floor, the catch is forced on the 31st tick since the last one.
        if (pos.y <= drop.anchor.y + CATCH_DEPTH || drop.sinceCatch > LOOP_TIMEOUT) {
            catchAtFloor(player, level, drop);
        }
    }

    private void catchAtFloor(ServerPlayer player, ServerLevel level, Drop drop) {
        Dmg.hurtRapid(drop.target, level, player.damageSources().playerAttack(player),
                MasteryScaling.scaledDamage(DAMAGE_PER_LOOP, player, balanceKey()));
        Fx.burst(level, ParticleTypes.PORTAL, drop.anchor.add(0, 0.2, 0), 22, 0.5, 0.2);
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, drop.anchor.add(0, 0.2, 0), 12, 0.4, 0.1);
        Fx.sound(level, drop.anchor, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.02f, 1.3f);
        // Reset before the next lift so the timeout measures each loop separately.
        drop.sinceCatch = 0;
        // Pre-decrement: starting from LOOPS, exactly that many catches happen before the drop
        // ends.
        if (--drop.loopsLeft <= 0) {
            end(player, drop);
        } else {
            dropFromSky(level, drop.target, drop);
        }
    }

    private static void dropFromSky(ServerLevel level, LivingEntity target, Drop drop) {
        // Place the target above the anchor with its head just under the upper maw; gravity then
        // drops it back onto the anchor, so every loop lands on the same point.
        double feetY = drop.anchor.y + Math.max(0.3, drop.height - target.getBbHeight() - 0.05);
        target.teleportTo(drop.anchor.x, feetY, drop.anchor.z);
        // Start the fall with a small downward push.
        target.setDeltaMovement(0, -0.2, 0);
        target.hurtMarked = true;
        target.fallDistance = 0;
        Fx.burst(level, ParticleTypes.PORTAL, drop.anchor.add(0, drop.height, 0), 18, 0.5, 0.15);
        Fx.sound(level, drop.anchor, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.05f, 0.8f);
    }

    private void end(ServerPlayer player, Drop drop) {
        // Removed from the map first, so later ticks no longer see this drop.
        drops.remove(player.getUUID());
        drop.closeMaws();
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        Drop drop = drops.get(player.getUUID());
        // The maws are discarded here, before the base class clears this player's state.
        if (drop != null) drop.closeMaws();
        super.clearPlayer(player);
    }

    /**
     * The highest drop height, stepping down from {@link #DROP_HEIGHT}, at which the target's
     * raised bounding box is collision-free; {@link #MIN_DROP_HEIGHT} if none is.
     */
    private static double clearDropHeight(ServerLevel level, LivingEntity target) {
        // Tries 4.0, 3.5, 3.0, 2.5 and 2.0. The next step, 1.5, is below the minimum, so the loop
        // stops.
        for (double h = DROP_HEIGHT; h >= MIN_DROP_HEIGHT; h -= 0.5) {
            if (level.noCollision(target, target.getBoundingBox()
                    .move(0, Math.max(0.3, h - target.getBbHeight()), 0))) {
                return h;
            }
        }
        // Returned without a collision check when no tested height was clear.
        return MIN_DROP_HEIGHT;
    }

    private static final class Drop {
        private final LivingEntity target;
        private final Vec3 anchor;
        private final double height;
        private final VfxEntity floorMaw;
        private final VfxEntity skyMaw;
        private int loopsLeft;
        private int sinceCatch;

        private Drop(LivingEntity target, Vec3 anchor, double height, int loopsLeft,
                     VfxEntity floorMaw,
                     VfxEntity skyMaw) {
            this.target = target;
            this.anchor = anchor;
            this.height = height;
            this.loopsLeft = loopsLeft;
            this.floorMaw = floorMaw;
            this.skyMaw = skyMaw;
        }

        private void closeMaws() {
            // Maws that already expired or were discarded are skipped.
            if (floorMaw.isAlive()) floorMaw.discard();
            if (skyMaw.isAlive()) skyMaw.discard();
        }
    }
}
