// Stand-in for Minecraft's CustomData: an NBT compound carried by a stack, always copied in and out.
package net.minecraft.world.item.component;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    /** Writes the compound into any format, tag by tag, and reads it back. */
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(CustomData input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(write(ops, input.tag));
        }

        @Override
        public <T> DataResult<Pair<CustomData, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = read(ops, input);
            // A plain string input fails here, unlike vanilla, whose codec also accepts the
            // compound written as SNBT text.
            return tag instanceof CompoundTag c ? DataResult.success(Pair.of(new CustomData(c), ops.empty()))
                    : DataResult.error(() -> "Custom data is not a compound: " + input);
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }

    private static <T> T write(DynamicOps<T> ops, Tag tag) {
        if (tag instanceof CompoundTag c) {
            Map<T, T> map = new LinkedHashMap<>();
            for (String key : c.getAllKeys()) map.put(ops.createString(key), write(ops, c.get(key)));
            return ops.createMap(map);
        }
        if (tag instanceof ListTag l) return ops.createList(l.stream().map(t -> write(ops, t)));
        if (tag instanceof IntArrayTag a) return ops.createList(java.util.Arrays.stream(a.getAsIntArray()).mapToObj(ops::createInt));
        if (tag instanceof ByteTag b) return ops.createByte(b.getAsByte());
        if (tag instanceof ShortTag n) return ops.createShort(n.getAsShort());
        if (tag instanceof IntTag n) return ops.createInt(n.getAsInt());
        if (tag instanceof LongTag n) return ops.createLong(n.getAsLong());
        if (tag instanceof FloatTag n) return ops.createFloat(n.getAsFloat());
        if (tag instanceof DoubleTag n) return ops.createDouble(n.getAsDouble());
        // Any other tag, such as a byte or long array, is written as its string form, unlike
        // vanilla, which writes such arrays as lists of numbers.
        return ops.createString(tag.getAsString());
    }

    private static <T> Tag read(DynamicOps<T> ops, T value) {
        DataResult<Map<String, T>> map = ops.getStringMap(value);
        if (map.isSuccess()) {
            CompoundTag c = new CompoundTag();
            for (Map.Entry<String, T> e : map.getOrThrow().entrySet()) {
                Tag child = read(ops, e.getValue());
                if (child != null) c.put(e.getKey(), child);
            }
            return c;
        }
        DataResult<String> text = ops.getStringValue(value);
        if (text.isSuccess()) return StringTag.valueOf(text.getOrThrow());
        DataResult<Number> number = ops.getNumberValue(value);
        if (number.isSuccess()) return NbtOps.INSTANCE.createNumeric(number.getOrThrow());
        DataResult<java.util.stream.Stream<T>> list = ops.getStream(value);
        if (list.isSuccess()) {
            ListTag l = new ListTag();
            List<Tag> items = list.getOrThrow().map(v -> read(ops, v)).toList();
            for (Tag t : items) {
                if (t != null) l.add(t);
            }
            return l;
        }
        return null;
    }
}
