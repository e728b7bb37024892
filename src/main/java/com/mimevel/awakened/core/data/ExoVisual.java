/*
 * Immutable snapshot of Exo Suit state that the server syncs to clients; STREAM_CODEC squeezes it
 * into five bytes plus two var-int lists. Encoding packs the eight booleans into one flags byte,
 * and the built-piece mask with the barrage and hand-cannon bits into a second. Flight speed goes
 * into a third byte with the visor bit, and boost cooldown and brake level travel as raw bytes;
 * fromWire reverses each mask. Values beyond those bit ranges are cut on the wire, so a client can
 * see different numbers than the server held.
 */
package com.mimevel.awakened.core.data;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The Exo Suit's synced state: the flight / jet / visor / armour booleans the client animates from,
 * plus the tagged and revealed entity ids. Sent to watchers in a single bit-packed frame instead of
 * many separate attachment types.
 */
public record ExoVisual(
        boolean suited,
        boolean flying,
        boolean jet,
        boolean afterburner,
        boolean failsafeArmed,
        boolean failsafeReady,
        boolean analyzing,
        boolean chipInstalled,
        int builtMask,
        boolean barrageActive,
        boolean handCannonDeploy,
        boolean visorOpen,
        int flightSpeed,
        int boostCd,
        int brakeLevel,
        List<Integer> taggedIds,
        List<Integer> revealedIds
) {

    /**
     * Default state: every flag off, all numbers zero, empty lists.
     */
    public static final ExoVisual STOWED = new ExoVisual(false, false, false, false, false, false, false,
            false, 0, false, false, false, 0, 0, 0, List.of(), List.of());

    /** Brake level marking a sputtering engine. */
    public static final int SPUTTER_SENTINEL = 255;

    /** Boost ready: not lit and off cooldown. */
    public boolean boostReady() { return !afterburner && boostCd == 0; }

    /** Engine sputtering: not burning and the brakes are dead. */
    public boolean sputtering() { return !jet && brakeLevel == SPUTTER_SENTINEL; }

    /** Wire-only pair of the tagged and revealed id lists. */
    private record TagSets(List<Integer> tagged, List<Integer> revealed) {}

    /**
     * Each list is written as a var-int count followed by var-int ids; pairing them in TagSets
     * lets both travel as one component of STREAM_CODEC.
     */
    private static final StreamCodec<ByteBuf, TagSets> TAG_SETS_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), TagSets::tagged,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), TagSets::revealed,
            TagSets::new);

    /**
     * One bit per boolean in the flags byte. BIT_AFTERBURNER is 0x80, the byte's sign bit, which
     * the & tests in fromWire still read correctly after sign extension.
     */
    private static final int BIT_SUITED = 0x01;
    private static final int BIT_FLYING = 0x02;
    private static final int BIT_JET = 0x04;
    private static final int BIT_FS_ARMED = 0x08;
    private static final int BIT_FS_READY = 0x10;
    private static final int BIT_ANALYZING = 0x20;
    private static final int BIT_CHIP = 0x40;
    private static final int BIT_AFTERBURNER = 0x80;

    /**
     * Every constant fits in eight bits, so the cast to byte loses nothing.
     */
    private byte packedFlags() {
        return (byte) ((suited ? BIT_SUITED : 0) | (flying ? BIT_FLYING : 0) | (jet ? BIT_JET : 0)
                | (afterburner ? BIT_AFTERBURNER : 0)
                | (failsafeArmed ? BIT_FS_ARMED : 0) | (failsafeReady ? BIT_FS_READY : 0)
                | (analyzing ? BIT_ANALYZING : 0) | (chipInstalled ? BIT_CHIP : 0));
    }

    // Packed mask byte: bits 0-5 built pieces, bit 6 barrage, bit 7 hand cannon.
    private static final int MASK_PIECE_BITS = 0x3F;
    private static final int BIT_BARRAGE = 0x40;
    private static final int BIT_HANDCANNON = 0x80;

    /**
     * Only the low six bits of builtMask are kept, one per piece. For example, builtMask 0x47 with
     * barrage on packs as 0x07 | 0x40 = 0x47, and builtMask's own bit 6 is dropped.
     */
    private byte packedMask() {
        return (byte) ((builtMask & MASK_PIECE_BITS)
                | (barrageActive ? BIT_BARRAGE : 0)
                | (handCannonDeploy ? BIT_HANDCANNON : 0));
    }

    /**
     * Speed is capped at 127 so it cannot spill into the visor bit; e.g. speed 200 with the visor
     * open sends 0x7F | 0x80 = 0xFF, which decodes as speed 127 with the visor open.
     */
    private byte packedSpeed() {
        return (byte) ((Math.min(flightSpeed, SPEED_BITS)) | (visorOpen ? BIT_VISOR : 0));
    }
    private static final int BIT_VISOR = 0x80;
    private static final int SPEED_BITS = 0x7F;

    /**
     * Each flag is tested against its mask. The & 0xFF on boostCd and brake undoes sign extension
     * so they decode as 0 to 255; e.g. brake 255 is written as byte -1, comes back as 255 and
     * still matches SPUTTER_SENTINEL.
     */
    private static ExoVisual fromWire(byte flags, byte mask, byte speed, byte boostCd, byte brake, TagSets tags) {
        return new ExoVisual((flags & BIT_SUITED) != 0, (flags & BIT_FLYING) != 0,
                (flags & BIT_JET) != 0, (flags & BIT_AFTERBURNER) != 0,
                (flags & BIT_FS_ARMED) != 0, (flags & BIT_FS_READY) != 0,
                (flags & BIT_ANALYZING) != 0, (flags & BIT_CHIP) != 0,
                mask & MASK_PIECE_BITS,
                (mask & BIT_BARRAGE) != 0, (mask & BIT_HANDCANNON) != 0,
                (speed & BIT_VISOR) != 0, speed & SPEED_BITS,
                boostCd & 0xFF, brake & 0xFF,
                tags.tagged(), tags.revealed());
    }

    /**
     * The field order here is the wire order and must match fromWire's parameter order. boostCd
     * and brakeLevel are cast straight to byte, so only their low eight bits travel: a cooldown of
     * 300 arrives as 44.
     */
    public static final StreamCodec<ByteBuf, ExoVisual> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BYTE, ExoVisual::packedFlags,
            ByteBufCodecs.BYTE, ExoVisual::packedMask,
            ByteBufCodecs.BYTE, ExoVisual::packedSpeed,
            ByteBufCodecs.BYTE, v -> (byte) v.boostCd,
            ByteBufCodecs.BYTE, v -> (byte) v.brakeLevel,
            TAG_SETS_CODEC, v -> new TagSets(v.taggedIds, v.revealedIds),
            ExoVisual::fromWire);
}
