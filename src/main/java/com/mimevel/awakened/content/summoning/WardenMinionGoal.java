package com.mimevel.awakened.content.summoning;

import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.warden.AngerLevel;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.Vec3;

/**
 * The Warden thrall's goal: <b>stand by, then kill</b>. Runs while the warden has an owner:
 * <ul>
 *   <li><b>With a target</b> (the owner's command, else anything that hurt the owner): the target is
 *       put in ANGRY via {@code increaseAngerAt}, {@code ROAR_TARGET} is cleared and the target is set
 *       as {@code ATTACK_TARGET}, so the vanilla warden brain chases and melees it.</li>
 *   <li><b>No target</b>: combat memories and anger are dropped and the warden walks to the shared hold
 *       spot via its brain's {@code WALK_TARGET}. Without a hold spot it follows the owner instead.</li>
 * </ul>
 *
 * <p>A far-owner teleport rescue only happens in the follow fallback, so never while the Warden is
 * attacking.</p>
 */
public final class WardenMinionGoal extends Goal {

    private final Warden warden;
    private final float speed;

    /** Anger level that flips the warden into real ANGRY. */
    private static final int ANGER_LOCK = AngerLevel.ANGRY.getMinimumAnger() + 40;

    /** Distance past which the owner is unmistakably gone → rescue teleport (honored only while stationless). */
    private static final double TELEPORT_DIST = 26.0;

    /** Stand-off when following the owner, and when holding station at the shared spot. */
    private static final int FOLLOW_CLOSE = 4, HOLD_CLOSE = 1;

    public WardenMinionGoal(Warden warden, double speed) {
        this.warden = warden;
        this.speed = (float) speed;
    }

    /**
     * The goal runs only while the warden has an owner. Losing the owner stops it, and the
     * warden's own brain takes over again.
     */
    @Override public boolean canUse() { return MinionSupport.owner(this.warden) != null; }
    @Override public boolean canContinueToUse() { return this.canUse(); }
    /**
     * Ticks every game tick, so anger and the brain memories below are put back each tick instead
     * of on alternate ones.
     */
    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        LivingEntity owner = MinionSupport.owner(this.warden);
        if (owner == null) return;

        // A null result means there is no threat, so the warden stands down.
        LivingEntity hostile = MinionSupport.commandedOrAssistTarget(this.warden, owner);
        if (hostile != null) this.attack(hostile);
        else this.standDown(owner);
    }

    /** Go for the kill via the real warden brain. */
    private void attack(LivingEntity hostile) {
        Brain<?> brain = this.warden.getBrain();
        // (Re)assert anger on our target so the hostile we chose is what gets angry.
        if (this.warden.getEntityAngryAt().orElse(null) != hostile || !this.warden.getAngerLevel().isAngry())
            this.warden.increaseAngerAt(hostile, ANGER_LOCK, false);
        // Clear the roar lock so nothing diverts it onto a roar while we finish the hit.
        brain.eraseMemory(MemoryModuleType.ROAR_TARGET);
        // The attack target is written only when it differs from the one already stored.
        if (brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) != hostile)
            brain.setMemory(MemoryModuleType.ATTACK_TARGET, hostile);
    }

    /** No threat: drop hostility and walk to the shared spot (or follow the owner). */
    private void standDown(LivingEntity owner) {
        Brain<?> brain = this.warden.getBrain();

        // Drop hostility both in the brain's combat memories and in the anger table.
        brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
        brain.eraseMemory(MemoryModuleType.ROAR_TARGET);
        brain.eraseMemory(MemoryModuleType.DISTURBANCE_LOCATION);
        // The sniff cooldown is renewed for 40 ticks on every stand-down tick, so it never lapses
        // while the warden is idle.
        brain.setMemoryWithExpiry(MemoryModuleType.SNIFF_COOLDOWN, Unit.INSTANCE, 40L);
        // Each pass clears the entity the warden is currently angriest at. At most four are
        // cleared per tick, and the rest are cleared on later ticks.
        for (int i = 0; i < 4; i++) {
            LivingEntity angry = this.warden.getEntityAngryAt().orElse(null);
            if (angry == null) break;
            this.warden.clearAnger(angry);
        }

        // station by almost touching — a packed, clustered plate line, not a loose formation.
        // Without a hold spot, fall back to following the owner.
        Vec3 spot = MinionSupport.holdSpot(this.warden);
        if (spot != null) {
            // Because the hold stand-off is 1, the warden closes almost onto the spot.
            brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(spot, this.speed, HOLD_CLOSE));
        } else {
            // Compares squared distances, 26² = 676, which avoids a square root.
            if (this.warden.distanceToSqr(owner) >= TELEPORT_DIST * TELEPORT_DIST)
                this.warden.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            brain.setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(owner, this.speed, FOLLOW_CLOSE));
        }
    }
}
