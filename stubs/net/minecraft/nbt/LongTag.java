// Stand-in for Minecraft's LongTag: an NBT long.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * A new tag is built on every call; Minecraft reuses cached tags for small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }
    @Override public Number getAsNumber() { return value; }
    @Override public byte getId() { return TAG_LONG; }
}
