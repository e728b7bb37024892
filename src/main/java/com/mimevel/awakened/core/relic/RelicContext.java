package com.mimevel.awakened.core.relic;

import net.minecraft.world.entity.player.Player;

/**
 * A read-only view of the player at the moment a relic is evaluated — the live state a relic's
 * conditional bonuses key off of.
 */
public final class RelicContext {

    private final Player player;

    public RelicContext(Player player) {
        this.player = player;
    }

    public Player player() { return player; }

    /** Current health as a fraction of max, capped at 1; 0 when max health is not positive. */
    public float healthFraction() {
        float max = player.getMaxHealth();
        // The max guard avoids dividing by zero. The cap keeps the result in 0..1 even when health
        // sits above max. For example, 5 of 20 health gives 0.25, so missing is 0.75.
        return max <= 0 ? 0f : Math.min(1f, player.getHealth() / max);
    }

    /** Missing health as a fraction of max. Mirror of {@link #healthFraction()}. */
    public float missingHealthFraction() {
        return 1f - healthFraction();
    }

    public boolean inWater()    { return player.isInWater(); }
    public boolean sprinting()  { return player.isSprinting(); }
    /**
     * Swimming and climbing are excluded, so being off the ground in water or on a ladder does not
     * count as airborne.
     */
    public boolean airborne()   { return !player.onGround() && !player.isInWater() && !player.onClimbable(); }
    /** Recently hurt — still inside the hurt animation window after taking damage. */
    public boolean recentlyHurt() { return player.hurtTime > 0; }
}
