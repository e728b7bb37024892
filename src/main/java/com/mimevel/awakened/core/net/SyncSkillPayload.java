/*
 * Sends skill level, xp, the xp needed for the next level, available points and one point count
 * per Stat. The of factory builds the points list by walking Stat.values() in order, so a receiver
 * can only map entries back to stats by position, and both sides need the same Stat order.
 */
package com.mimevel.awakened.core.net;

import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.data.SkillData;
import com.mimevel.awakened.core.skill.SkillFormula;
import com.mimevel.awakened.core.skill.SkillSystem;
import com.mimevel.awakened.core.skill.Stat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Skill level, xp and per-stat allocations, the points listed in Stat order. */
public record SyncSkillPayload(int level, float xp, float xpForNext, int availablePoints, List<Integer> points)
        implements CustomPacketPayload {

    public static final Type<SyncSkillPayload> TYPE = new Type<>(AwId.of("sync_skill"));
    /**
     * Encoding order: level as a var-int, xp and xpForNext as floats, availablePoints as a
     * var-int, then the points list as a count followed by one var-int per entry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSkillPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SyncSkillPayload::level,
            ByteBufCodecs.FLOAT, SyncSkillPayload::xp,
            ByteBufCodecs.FLOAT, SyncSkillPayload::xpForNext,
            ByteBufCodecs.VAR_INT, SyncSkillPayload::availablePoints,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), SyncSkillPayload::points,
            SyncSkillPayload::new);

    public static SyncSkillPayload of(SkillData data) {
        // Stat.count() only sets the starting capacity; the loop adds one entry per Stat.values()
        // element, so entry i belongs to Stat.values()[i].
        List<Integer> points = new ArrayList<>(Stat.count());
        for (Stat stat : Stat.values()) {
            points.add(data.points(stat));
        }
        // xp and the value from SkillFormula.xpForNext are cast to float for the wire, and
        // availablePoints comes from SkillSystem rather than from a field of data.
        return new SyncSkillPayload(data.level(), (float) data.xp(), (float) SkillFormula.xpForNext(data.level()),
                SkillSystem.availablePoints(data), points);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
