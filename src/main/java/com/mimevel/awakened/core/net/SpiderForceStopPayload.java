/*
 * Sends a spider force-stop request from client to server as an empty message identified only by
 * its type.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client->server: the player requested a spider force-stop. */
public record SpiderForceStopPayload() implements CustomPacketPayload {

    /**
     * Shared instance; senders can reuse it, and the unit codec below returns it on every read
     * without writing any bytes.
     */
    public static final SpiderForceStopPayload INSTANCE = new SpiderForceStopPayload();

    public static final Type<SpiderForceStopPayload> TYPE = new Type<>(AwId.of("spider_force_stop"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderForceStopPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
