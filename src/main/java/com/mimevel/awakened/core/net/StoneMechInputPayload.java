/*
 * Packs a snapshot of stone mech piloting input: view yaw and pitch, forward and strafe amounts,
 * and jump and sprint flags.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Stone mech piloting input: view yaw/pitch plus the movement controls. */
public record StoneMechInputPayload(float yaw, float pitch, float forward, float strafe, boolean jump, boolean sprint)
        implements CustomPacketPayload {
    public static final Type<StoneMechInputPayload> TYPE = new Type<>(AwId.of("stone_mech_input"));
    /**
     * Each float takes four bytes and each boolean one, so every body is a fixed 18 bytes in
     * declaration order, and the decoder depends on that order matching the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StoneMechInputPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, StoneMechInputPayload::yaw,
                    ByteBufCodecs.FLOAT, StoneMechInputPayload::pitch,
                    ByteBufCodecs.FLOAT, StoneMechInputPayload::forward,
                    ByteBufCodecs.FLOAT, StoneMechInputPayload::strafe,
                    ByteBufCodecs.BOOL, StoneMechInputPayload::jump,
                    ByteBufCodecs.BOOL, StoneMechInputPayload::sprint,
                    StoneMechInputPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
