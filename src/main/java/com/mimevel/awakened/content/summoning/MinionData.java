package com.mimevel.awakened.content.summoning;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Minion data on an entity: its owner, its soul type and a power bonus.
 * A nil owner means the entity is not a minion.
 */
public final class MinionData {

    /**
     * Sentinel owner for entities that are not minions. NONE and a missing "owner" field both use
     * it.
     */
    private static final UUID NIL = new UUID(0, 0);
    public static final MinionData NONE = new MinionData();

    /**
     * Any missing field decodes to its default. A tag missing all three decodes to the same values
     * as NONE.
     */
    public static final MapCodec<MinionData> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            UUIDUtil.CODEC.optionalFieldOf("owner", NIL).forGetter(d -> d.owner),
            Codec.STRING.optionalFieldOf("soulType", "").forGetter(d -> d.soulType),
            Codec.FLOAT.optionalFieldOf("powerBonus", 0.0f).forGetter(d -> d.powerBonus)
    ).apply(instance, MinionData::new));
    /**
     * Always writes all three fields in this order, and reading must use the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MinionData> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, d -> d.owner,
            ByteBufCodecs.STRING_UTF8, d -> d.soulType,
            ByteBufCodecs.FLOAT, d -> d.powerBonus,
            MinionData::new);

    private final UUID owner;
    private final String soulType;
    /** Power bonus of this minion (0 = none). */
    private final float powerBonus;

    public MinionData() {
        this(NIL, "", 0f);
    }

    public MinionData(UUID owner, String soulType) {
        this(owner, soulType, 0f);
    }

    public MinionData(UUID owner, String soulType, float powerBonus) {
        this.owner = owner;
        this.soulType = soulType;
        this.powerBonus = powerBonus;
    }

    public UUID owner() { return owner; }
    public String soulType() { return soulType; }
    public float powerBonus() { return powerBonus; }

    /** True if an owner is set. */
    public boolean isMinion() {
        return !owner.equals(NIL);
    }

    /** True if this entity is a minion owned by {@code candidate}. */
    public boolean isOwnedBy(UUID candidate) {
        // The isMinion check means a nil candidate never matches.
        return isMinion() && owner.equals(candidate);
    }
}
