package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → client: ability failure feedback. */
public record AbilityFeedbackPayload(int kind, String reasonKey, java.util.List<String> reasonArgs) implements CustomPacketPayload {
	/**
	 * The kinds besides FAIL_REASON carry no reason key unless another constructor is used.
	 */
	public static final int FAIL_STAMINA = 0, FAIL_LOCKED = 1, FAIL_NO_EFFECT = 2, FAIL_SEALED = 3, FAIL_REASON = 4;

	/** Kind-only feedback (empty reason key and no arguments). */
	public AbilityFeedbackPayload(int kind) { this(kind, "", java.util.List.of()); }

	/** A reason given by a translation key; {@code args} are stringified so they travel as plain strings. */
	public static AbilityFeedbackPayload reason(String langKey, Object... args) {
		java.util.List<String> wired = new java.util.ArrayList<>(args.length);
		// Components are flattened to their text so only strings cross the wire; anything else
		// goes through String.valueOf, so a null argument arrives as "null".
		for (Object arg : args) wired.add(arg instanceof Component c ? c.getString() : String.valueOf(arg));
		return new AbilityFeedbackPayload(FAIL_REASON, langKey, java.util.List.copyOf(wired));
	}

	/** The reason as a translatable component (null for kind-only feedback). */
	public Component reasonComponent() {
		// An empty key marks kind-only feedback, so callers must handle null; a FAIL_REASON built
		// with an empty key also gives null.
		return reasonKey.isEmpty() ? null : Component.translatable(reasonKey, reasonArgs.toArray());
	}

	public static final Type<AbilityFeedbackPayload> TYPE = new Type<>(AwId.of("ability_feedback"));
    /**
     * Wire order is kind, key, then the argument list; both sides must agree on it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AbilityFeedbackPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AbilityFeedbackPayload::kind,
            ByteBufCodecs.STRING_UTF8, AbilityFeedbackPayload::reasonKey,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AbilityFeedbackPayload::reasonArgs,
            AbilityFeedbackPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
