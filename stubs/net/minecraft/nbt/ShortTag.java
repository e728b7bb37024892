// Stand-in for Minecraft's ShortTag: an NBT short.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * This always makes a new tag, while Minecraft hands back cached tags for small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    @Override public Number getAsNumber() { return value; }
    @Override public byte getId() { return TAG_SHORT; }
}
