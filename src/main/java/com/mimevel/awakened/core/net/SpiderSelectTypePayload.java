/*
 * Sends the name of the spider type the client picked to the server as one UTF-8 string.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client->server: set the caller's selected spider type key. */
public record SpiderSelectTypePayload(String typeKey) implements CustomPacketPayload {

    public static final Type<SpiderSelectTypePayload> TYPE = new Type<>(AwId.of("spider_select_type"));

    /**
     * STRING_UTF8 writes a var-int byte length then the UTF-8 bytes, so a 6-character ASCII key
     * takes 7 bytes; the key is not checked against any list here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiderSelectTypePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SpiderSelectTypePayload::typeKey,
            SpiderSelectTypePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
