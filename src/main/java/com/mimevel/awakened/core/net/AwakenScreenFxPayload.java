package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → client: screen effect with a {@code color}, a {@code duration} and a {@code shakeOnly} flag. */
public record AwakenScreenFxPayload(int color, int duration, boolean shakeOnly) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<AwakenScreenFxPayload> TYPE = new CustomPacketPayload.Type<>(AwId.of("awaken_screen_fx"));

	/** Constructor without the shake-only flag (defaults to false). */
	public AwakenScreenFxPayload(int color, int duration) { this(color, duration, false); }
	/**
	 * Wire order is color, duration, shakeOnly. A color with bit 31 set is negative and takes five
	 * VarInt bytes; 0x00FF0000 takes four.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AwakenScreenFxPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, AwakenScreenFxPayload::color,
			ByteBufCodecs.VAR_INT, AwakenScreenFxPayload::duration,
			ByteBufCodecs.BOOL, AwakenScreenFxPayload::shakeOnly,
			AwakenScreenFxPayload::new);

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
