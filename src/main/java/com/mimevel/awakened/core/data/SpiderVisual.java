package com.mimevel.awakened.core.data;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The wall-crawler's cosmetic state, synced to the client: gauntlets, gliding,
 * the web tether and its anchor, and which arm holds it. Sent as a fixed byte
 * + three doubles.
 */
// The byte packs four booleans + a 2-bit tether into six bits:
//   bit0 gauntlets, bit1 gliding, bits4-5 tether kind, bit2 hanging, bit3 leftArm.
public record SpiderVisual(boolean gauntlets, boolean gliding, int tether, boolean hanging, boolean leftArm,
                           double ax, double ay, double az) {
    /**
     * Tether kinds must fit the two bits at bits 4-5 (0 to 3).
     */
    public static final int TETHER_NONE = 0;
    public static final int TETHER_SWING = 1;
    public static final int TETHER_ZIP = 2;

    public static final SpiderVisual NONE = new SpiderVisual(false, false, TETHER_NONE, false, false, 0, 0, 0);

    /**
     * A fixed 25-byte payload: a 1-byte flag field and three 8-byte doubles.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderVisual> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.BYTE, SpiderVisual::packedFlags,
            ByteBufCodecs.DOUBLE, SpiderVisual::ax,
            ByteBufCodecs.DOUBLE, SpiderVisual::ay,
            ByteBufCodecs.DOUBLE, SpiderVisual::az,
            SpiderVisual::fromWire);

    private byte packedFlags() {
        // Only the tether's low two bits survive, so 5 would be sent as 1 (TETHER_SWING). Bits 6
        // and 7 are always zero.
        return (byte) ((gauntlets ? 1 : 0) | (gliding ? 2 : 0) | (hanging ? 4 : 0) | (leftArm ? 8 : 0)
                | ((tether & 3) << 4));
    }

    private static SpiderVisual fromWire(byte flags, double ax, double ay, double az) {
        // The & 3 after the shift discards any sign bits from the signed byte. Constructor
        // arguments follow record component order, not bit order.
        return new SpiderVisual((flags & 1) != 0, (flags & 2) != 0, (flags >> 4) & 3, (flags & 4) != 0,
                (flags & 8) != 0, ax, ay, az);
    }

    public SpiderVisual withGauntlets(boolean g) {
        return new SpiderVisual(g, gliding, tether, hanging, leftArm, ax, ay, az);
    }

    public SpiderVisual withGliding(boolean g) {
        return new SpiderVisual(gauntlets, g, tether, hanging, leftArm, ax, ay, az);
    }

    /**
     * Replaces the tether, hanging, arm and anchor together; gauntlets and gliding are kept.
     */
    public SpiderVisual withTether(int kind, boolean hang, boolean left, double x, double y, double z) {
        return new SpiderVisual(gauntlets, gliding, kind, hang, left, x, y, z);
    }

    /**
     * Keeps the current tether and anchor.
     */
    public SpiderVisual withHanging(boolean hang) {
        return new SpiderVisual(gauntlets, gliding, tether, hang, leftArm, ax, ay, az);
    }
}
