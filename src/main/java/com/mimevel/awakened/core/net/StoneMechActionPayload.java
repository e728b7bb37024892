/*
 * Sends one stone mech action code as a var-int, with HAMMER, BOULDER and EXIT naming the three
 * codes. The codec passes any int through unchanged, so a receiver sees exactly the value the
 * sender chose.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** An action on the Stone mech: 0 = hammer, 1 = boulder, 2 = exit. */
public record StoneMechActionPayload(int action) implements CustomPacketPayload {
    public static final int HAMMER = 0;
    public static final int BOULDER = 1;
    public static final int EXIT = 2;

    public static final Type<StoneMechActionPayload> TYPE = new Type<>(AwId.of("stone_mech_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StoneMechActionPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, StoneMechActionPayload::action, StoneMechActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
