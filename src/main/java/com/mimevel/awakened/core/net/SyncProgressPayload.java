/*
 * Copies four progression counters from ProgressData (times awakened, highest mastery, enemies
 * defeated and bosses defeated) and sends each as a var-int.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.data.ProgressData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Combat / progression counters. */
public record SyncProgressPayload(int timesAwakened, int highestMastery,
                                  int enemiesDefeated, int bossesDefeated) implements CustomPacketPayload {

    public static final Type<SyncProgressPayload> TYPE = new Type<>(AwId.of("sync_progress"));
    /**
     * Var-ints keep small counters short: a value up to 127 takes one byte and up to 16383 takes
     * two, while a negative value would take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncProgressPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncProgressPayload::timesAwakened,
            ByteBufCodecs.VAR_INT, SyncProgressPayload::highestMastery,
            ByteBufCodecs.VAR_INT, SyncProgressPayload::enemiesDefeated,
            ByteBufCodecs.VAR_INT, SyncProgressPayload::bossesDefeated,
            SyncProgressPayload::new);

    public static SyncProgressPayload of(ProgressData data) {
        // The four getters are read once at build time, so the payload is a fixed snapshot that
        // later changes to data do not alter.
        return new SyncProgressPayload(data.timesAwakened(), data.highestMastery(),
                data.enemiesDefeated(), data.bossesDefeated());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
