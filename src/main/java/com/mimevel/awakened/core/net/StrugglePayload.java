/*
 * A signal with no fields: the unit codec writes nothing and each decode returns the shared
 * INSTANCE, so only the arrival of the packet carries meaning.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The struggle input; carries no data. */
public record StrugglePayload() implements CustomPacketPayload {
    /**
     * A record with no components compares equal to any other instance of it, so the codec can
     * hand back this one object on every decode.
     */
    public static final StrugglePayload INSTANCE = new StrugglePayload();
    public static final Type<StrugglePayload> TYPE = new Type<>(AwId.of("struggle"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StrugglePayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
