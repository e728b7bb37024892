package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → tracking clients: one player's infusion pose state.
 * {@code active} toggles the pose; {@code bodyYaw} is the body yaw to hold.
 */
public record InfusionPosePayload(boolean active, float bodyYaw) implements CustomPacketPayload {

    public static final Type<InfusionPosePayload> TYPE = new Type<>(AwId.of("infusion_pose"));

    /**
     * active goes as one byte, then bodyYaw as a four-byte float. The yaw is written even when
     * active is false, so a cleared pose still carries a value the receiver can ignore.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InfusionPosePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, InfusionPosePayload::active,
                    ByteBufCodecs.FLOAT, InfusionPosePayload::bodyYaw,
                    InfusionPosePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
