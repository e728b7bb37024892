/*
 * Carries a slot index and an action code from client to server as a custom packet. The codec
 * writes both as variable-length ints, slot first, and rebuilds the record through its canonical
 * constructor, so both sides must agree on that field order.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: an ability action on a slot; {@code action} is one of the constants below. */
public record AbilityActionPayload(int slot, int action) implements CustomPacketPayload {
	/**
	 * The codec accepts any int for action, so these seven codes are only a convention between
	 * sender and receiver.
	 */
	public static final int FLING = 0, EXTEND = 1, RETRACT = 2, SNEAK_ACTIVATE = 3, THROW = 4, VAULT = 5, DETONATE = 6;

	public static final Type<AbilityActionPayload> TYPE = new Type<>(AwId.of("ability_action"));
    /**
     * VAR_INT keeps small values such as the codes 0 to 6 in one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AbilityActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AbilityActionPayload::slot,
            ByteBufCodecs.VAR_INT, AbilityActionPayload::action,
            AbilityActionPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
