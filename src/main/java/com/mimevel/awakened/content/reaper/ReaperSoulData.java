/*
 * Holds one player's soul count, with a map codec for saved data and a stream codec for network
 * sync. Both codecs build through the clamping constructor, and a saved entry without a "souls"
 * field decodes as 0.
 */
package com.mimevel.awakened.content.reaper;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ReaperSoulData
{
    public static final MapCodec<ReaperSoulData> MAP_CODEC = RecordCodecBuilder.mapCodec((instance) -> instance.group(Codec.LONG.optionalFieldOf("souls", 0L).forGetter(d -> d.souls)).apply(instance, ReaperSoulData::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ReaperSoulData> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.VAR_LONG, d -> d.souls, ReaperSoulData::new);

    private long souls;

    public ReaperSoulData()
    {
        this(0L);
    }

    private ReaperSoulData(long souls)
    {
        // Decoded values pass through here, so a negative stored count loads as 0.
        this.souls = Math.max(0L, souls);
    }

    public long souls()
    {
        return this.souls;
    }

    public void add(long n)
    {
        // Zero or negative amounts are ignored rather than lowering the count.
        if (n > 0L) {
            this.souls += n;
        }
    }

    public void withdraw(long n)
    {
        if (n > 0L) {
            // Withdrawing more than is held leaves 0.
            this.souls = Math.max(0L, this.souls - n);
        }
    }

    public void set(long n)
    {
        this.souls = Math.max(0L, n);
    }
}
