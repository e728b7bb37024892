package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → clients: play an animation on an entity.
 *
 * @param entityId  the entity to animate
 * @param animation the animation key to play
 */
public record PlayAnimationPayload(int entityId, String animation) implements CustomPacketPayload {

    public static final Type<PlayAnimationPayload> TYPE = new Type<>(AwId.of("play_animation"));

    /**
     * entityId goes as a VarInt, then the animation key as a length-prefixed UTF-8 string capped
     * at 32767 characters. The key is not checked here, so an unknown name still decodes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayAnimationPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, PlayAnimationPayload::entityId,
                    ByteBufCodecs.STRING_UTF8, PlayAnimationPayload::animation,
                    PlayAnimationPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
