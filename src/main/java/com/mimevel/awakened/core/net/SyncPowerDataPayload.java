/*
 * Snapshot of power state, built from PowerData plus values passed in by the caller and written
 * with a hand-written codec. The of factory copies the id, flags, stamina, slot and mastery fields
 * from PowerData and takes maximum stamina, the resource values, stamina bonus and ability power
 * as arguments. The writer and reader cover the same thirteen fields, so both lambdas must change
 * together.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The power state: the awakened flag, the stamina pool, the active slot, the mastery progress
 * within the current level, and the resource and bonus values.
 */
public record SyncPowerDataPayload(
        String powerId, boolean awakened,
        float stamina, float staminaMax,
        int activeSlot, int masteryLevel, float masteryProgress, boolean infiniteStamina,
        float resourceFraction, int resourceTier, float resourceMark, float staminaBonus,
        float abilityPower) implements CustomPacketPayload {

    public static final Type<SyncPowerDataPayload> TYPE = new Type<>(AwId.of("sync_power_data"));
    /**
     * Both sides must use the same order and encoding: a length-prefixed UTF-8 string, ints as
     * var-ints, floats as four bytes and booleans as one byte. Swapping activeSlot and
     * masteryLevel in only one lambda, for example, would quietly swap the two values on the
     * receiving side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPowerDataPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUtf(p.powerId);
                        buf.writeBoolean(p.awakened);
                        buf.writeFloat(p.stamina);
                        buf.writeFloat(p.staminaMax);
                        buf.writeVarInt(p.activeSlot);
                        buf.writeVarInt(p.masteryLevel);
                        buf.writeFloat(p.masteryProgress);
                        buf.writeBoolean(p.infiniteStamina);
                        buf.writeFloat(p.resourceFraction);
                        buf.writeVarInt(p.resourceTier);
                        buf.writeFloat(p.resourceMark);
                        buf.writeFloat(p.staminaBonus);
                        buf.writeFloat(p.abilityPower);
                    },
                    buf -> new SyncPowerDataPayload(
                            buf.readUtf(), buf.readBoolean(),
                            buf.readFloat(), buf.readFloat(),
                            buf.readVarInt(), buf.readVarInt(), buf.readFloat(), buf.readBoolean(),
                            buf.readFloat(), buf.readVarInt(), buf.readFloat(),
                            buf.readFloat(), buf.readFloat())
            );

    public static SyncPowerDataPayload of(PowerData data, float staminaMax,
                                          float resourceFraction, int resourceTier, float resourceMark,
                                          float staminaBonus, float abilityPower) {
        // masteryProgress comes from currentMastery only when hasPower is true and is 0f
        // otherwise, so currentMastery is never called for a player without a power; the progress
        // value is cast to float.
        return new SyncPowerDataPayload(data.powerId(), data.awakened(),
                data.stamina(), staminaMax,
                data.activeSlot(), data.masteryLevel(), data.hasPower() ? (float) data.currentMastery().progress() : 0f,
                data.infiniteStamina(), resourceFraction, resourceTier, resourceMark,
                staminaBonus, abilityPower);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
