// Stand-in for Minecraft's UUIDUtil: UUID codecs (saved as four ints, sent as two longs).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * Built on a list codec of ints, where Minecraft's UUIDUtil.CODEC is built on
     * Codec.INT_STREAM; the failure message on a wrong count also differs.
     */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().comapFlatMap(
            ints -> ints.size() == 4
                    ? DataResult.success(uuidFromIntArray(new int[]{ints.get(0), ints.get(1), ints.get(2), ints.get(3)}))
                    : DataResult.error(() -> "Expected a UUID as 4 ints, got " + ints.size()),
            id -> {
                int[] a = uuidToIntArray(id);
                return List.of(a[0], a[1], a[2], a[3]);
            });
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, id) -> {
                buf.writeLong(id.getMostSignificantBits());
                buf.writeLong(id.getLeastSignificantBits());
            },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
    public static int[] uuidToIntArray(UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        return new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo};
    }
}
