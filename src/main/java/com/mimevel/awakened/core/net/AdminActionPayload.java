/*
 * Sends an admin action code, a power id string and one int argument from client to server; the
 * codec writes them in that order as a varint, a UTF-8 string and a varint, then rebuilds the
 * record through its canonical constructor.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: an admin action on a power. */
public record AdminActionPayload(int action, String powerId, int intArg) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<AdminActionPayload> TYPE = new CustomPacketPayload.Type<>(AwId.of("admin_action"));
    /**
     * Reordering these pairs changes the wire layout, so sender and receiver must share this same
     * codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AdminActionPayload::action,
            ByteBufCodecs.STRING_UTF8, AdminActionPayload::powerId,
            ByteBufCodecs.VAR_INT, AdminActionPayload::intArg,
            AdminActionPayload::new);

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
