// Stand-in for Minecraft's Mth: plain math helpers (float trig, clamp, lerp, angle wrapping).
package net.minecraft.util;

public class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public static final float RAD_TO_DEG = (float) (180.0 / Math.PI);
    public static final float EPSILON = 1.0E-5F;

    private Mth() {}

    /**
     * Exact Math.sin; Minecraft reads a 65536-entry lookup table, so results can differ slightly.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    /**
     * Exact Math.cos, unlike Minecraft's table-based cos, so results can differ slightly.
     */
    public static float cos(float a) { return (float) Math.cos(a); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static double length(double x, double y, double z) { return Math.sqrt(x * x + y * y + z * z); }
    public static double length(double x, double y) { return Math.sqrt(x * x + y * y); }
    public static boolean equal(float a, float b) { return Math.abs(b - a) < EPSILON; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < EPSILON; }
    public static java.util.UUID createInsecureUUID(RandomSource random) {
        long hi = random.nextLong() & ~0xF000L | 0x4000L;
        long lo = random.nextLong() & 0x3FFFFFFFFFFFFFFFL | Long.MIN_VALUE;
        return new java.util.UUID(hi, lo);
    }
    /**
     * Plain Math.atan2; Minecraft computes its own table-based approximation, so results can
     * differ in the last digits.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int floor(float v) { return (int) Math.floor(v); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static long lfloor(double v) { return (long) Math.floor(v); }
    public static int ceil(float v) { return (int) Math.ceil(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static int abs(int v) { return Math.abs(v); }

    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static long clamp(long v, long lo, long hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    public static float frac(float v) { return v - floor(v); }
    public static double frac(double v) { return v - lfloor(v); }
    public static int positiveModulo(int a, int b) { return Math.floorMod(a, b); }
    public static float positiveModulo(float a, float b) { return (a % b + b) % b; }
    public static double positiveModulo(double a, double b) { return (a % b + b) % b; }

    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }

    /** Angle in degrees wrapped into [-180, 180). */
    public static float wrapDegrees(float deg) {
        float w = deg % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }
    public static double wrapDegrees(double deg) {
        double w = deg % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }
    public static int wrapDegrees(int deg) {
        int w = deg % 360;
        if (w >= 180) w -= 360;
        if (w < -180) w += 360;
        return w;
    }
    public static float degreesDifference(float from, float to) { return wrapDegrees(to - from); }
    public static float rotLerp(float t, float from, float to) { return from + t * wrapDegrees(to - from); }
    public static float approach(float from, float to, float step) {
        step = Math.abs(step);
        return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
    }
    /** Moves {@code from} toward {@code to} along the shorter way round, by at most {@code step} degrees. */
    public static float approachDegrees(float from, float to, float step) {
        float diff = degreesDifference(from, to);
        return approach(from, from + diff, step);
    }
}
