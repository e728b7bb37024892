package com.mimevel.awakened.client;

import net.minecraft.world.phys.Vec3;

/**
 * Client-local copy of the spider's synced swing and zip state (swinging,
 * hanging, zipping, shooting arm, anchor), plus the loaded gauntlet type
 * and whether gauntlets are worn. Presentation-only.
 */
public final class SpiderClientState {
    private static boolean swinging;
    private static boolean hanging;
    private static boolean zipping;
    private static boolean leftArm;
    /**
     * Each setter stores a fresh Vec3, so readers never see a partly updated anchor.
     */
    private static Vec3 anchor = Vec3.ZERO;
    /** Client copy of the gauntlet's loaded type. */
    private static String loadedType = "splat";
    /** Client copy of whether gauntlets are actually worn. */
    private static boolean hasGauntlets;

    private SpiderClientState() {}

    /** Stores the loaded type and whether gauntlets are worn. */
    public static void setLoadedType(String type, boolean gauntlets) {
        // Stored as given, with no null check.
        loadedType = type;
        hasGauntlets = gauntlets;
    }

    public static String loadedType() {
        return loadedType;
    }

    /** Whether gauntlets are worn, as last synced. */
    public static boolean hasGauntlets() {
        return hasGauntlets;
    }

    public static void set(boolean swingingNow, boolean hangingNow,
                           double ax, double ay, double az, boolean leftArmNow) {
        swinging = swingingNow;
        hanging = hangingNow;
        leftArm = leftArmNow;
        // Swing and zip share one anchor field, so whichever was set last wins.
        anchor = new Vec3(ax, ay, az);
    }

    /**
     * Zip state: the mode flag, the shooting arm and the zip target, which
     * is stored as the anchor. Swinging/hanging flags are left as they are.
     */
    public static void setZip(boolean zippingNow, double tx, double ty, double tz, boolean leftArmNow) {
        zipping = zippingNow;
        leftArm = leftArmNow;
        // Overwrites any swing anchor set before.
        anchor = new Vec3(tx, ty, tz);
    }

    public static boolean swinging() {
        return swinging;
    }

    public static boolean zipping() {
        return zipping;
    }

    public static boolean hanging() {
        return hanging;
    }

    public static boolean leftArm() {
        return leftArm;
    }

    public static Vec3 anchor() {
        return anchor;
    }

    /** Clears the swing and zip state; the gauntlet fields are kept. */
    public static void reset() {
        // Hanging is only read together with swinging, and both are cleared here.
        swinging = false;
        hanging = false;
        zipping = false;
        leftArm = false;
        anchor = Vec3.ZERO;
    }
}
