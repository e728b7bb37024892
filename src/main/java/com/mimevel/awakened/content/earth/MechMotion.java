package com.mimevel.awakened.content.earth;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Locomotion for {@link StoneMechEntity}, driven by the pilot's controls.
 *
 * <p>Motion is applied through {@code move(SELF, velocity)} so the mech
 * collides with terrain. {@link #SPEED_MULT} scales the
 * {@code MOVEMENT_SPEED} attribute into target m/tick. Vertical motion
 * (gravity, jump, leap) is simulated here.
 */
public final class MechMotion {
    /** movement_speed × this = target m/tick. */
    private static final double SPEED_MULT = 1.0;
    /** Downward acceleration per tick. */
    private static final double GRAVITY = 0.09;
    /** Per-tick vertical drag. */
    private static final double DRAG = 0.98;
    /**
     * Initial upward speeds in m/tick. They are applied only from the ground, and gravity and drag
     * then take over.
     */
    private static final double JUMP_VELOCITY = 0.42;
    private static final double LEAP_VELOCITY = 0.72;
    /** Horizontal kick of a leap, along the mech's facing. */
    private static final double LEAP_FORWARD = 0.55;

    /** Ticks between leaps. */
    public static final int LEAP_COOLDOWN = 50;

    private MechMotion() {}

    /**
     * Applies one tick of mech motion from the pilot's controls.
     *
     * @param forward  forward input, −1..1 (mech-local, like vanilla)
     * @param strafe   strafe input, −1..1
     * @param leap     leap upward and forward if on the ground
     */
    public static void step(StoneMechEntity mech, float yaw, float pitch,
                            float forward, float strafe,
                            boolean jump, boolean sprint, boolean leap) {
        // Turn the mech onto the pilot's aim.
        mech.setYRot(yaw);
        mech.setYBodyRot(yaw);
        mech.setYHeadRot(yaw);
        mech.setXRot(pitch);

        // ── Horizontal: project the input onto the mech's facing ─────────
        float rad = yaw * Mth.DEG_TO_RAD;
        double sin = Mth.sin(rad);
        double cos = Mth.cos(rad);
        // Rotates mech-local input by yaw. At yaw 0, forward=1 gives (0,0,1). At yaw 90, it gives
        // (−1,0,0).
        Vec3 wish = new Vec3(strafe * cos - forward * sin, 0,
                forward * cos + strafe * sin);
        // Normalizing keeps diagonals from being faster: forward=1, strafe=1 has length √2 and
        // becomes 1. The threshold skips zero input, which has no direction to normalize.
        if (wish.lengthSqr() > 1.0e-4) wish = wish.normalize();

        // Sprint counts only while moving forward.
        mech.setSprinting(sprint && forward > 0);
        double speed = mech.getAttributeValue(Attributes.MOVEMENT_SPEED)
                * SPEED_MULT;
        Vec3 horizontal = wish.scale(speed);

        // ── Vertical: jump / leap / gravity ──────────────────────────────
        boolean onGround = mech.onGround();
        double vy = mech.getDeltaMovement().y;
        if (onGround) {
            if (leap) {
                vy = LEAP_VELOCITY;
                // Kick off in the facing direction so it reads as a leap,
                // not a jump on the spot.
                horizontal = horizontal.add(-sin * LEAP_FORWARD, 0,
                        cos * LEAP_FORWARD);
            } else {
                // On the ground, any leftover fall speed is dropped. Unless jumping, one tick of
                // gravity keeps the mech pressed down so ground contact is still detected.
                vy = jump ? JUMP_VELOCITY : -GRAVITY;
            }
        } else {
            // Gravity first, then drag. From rest: (0 − 0.09) × 0.98 = −0.0882.
            vy = (vy - GRAVITY) * DRAG;
        }

        mech.setDeltaMovement(horizontal.x, vy, horizontal.z);
        // The velocity must be set before this call, because move() is fed the stored delta.
        mech.move(MoverType.SELF, mech.getDeltaMovement());

        // Keep the walk animation in step on the client.
        if (mech.level().isClientSide()) {
            mech.calculateEntityAnimation(false);
        }
    }
}
