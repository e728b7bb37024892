package com.mimevel.awakened.content.entity.archevoker;

/**
 * The discrete action the Arch-Evoker's animation state is currently playing, synced to clients as a byte.
 *
 * <h3>Action ids</h3>
 * <ul>
 *   <li>{@link #NONE}            — idle / baseline.</li>
 *   <li>{@link #TRIPLE_FANG_LINE}</li>
 *   <li>{@link #FANG_WAVE}</li>
 *   <li>{@link #VEX_SUMMON}</li>
 *   <li>{@link #VEXPLOSIVES}</li>
 *   <li>{@link #EVOGATOR_SUMMON}</li>
 *   <li>{@link #CLONES}</li>
 *   <li>{@link #GARGANTUAN_FANG}</li>
 *   <li>{@link #REPULSE}</li>
 * </ul>
 */
public final class ArchEvokerAction {

    /** No action playing — the model is at its baseline pose. */
    public static final byte NONE = 0;
    /**
     * Ids travel to clients as a byte, so each value must stay unique and fixed; renumbering
     * changes what clients pose.
     */
    public static final byte TRIPLE_FANG_LINE = 1;
    public static final byte FANG_WAVE = 2;
    public static final byte VEX_SUMMON = 3;
    public static final byte VEXPLOSIVES = 4;
    public static final byte EVOGATOR_SUMMON = 5;
    public static final byte CLONES = 6;
    public static final byte GARGANTUAN_FANG = 7;
    public static final byte REPULSE = 8;

    /** True while {@code action} is one of the summon casts. */
    public static boolean isSummonCast(byte action) {
        // EVOGATOR_SUMMON counts as a fang cast, not here; no id is in both sets, and NONE is in
        // neither.
        return action == VEX_SUMMON || action == VEXPLOSIVES || action == CLONES;
    }

    /** True while {@code action} is one of the fang casts. */
    public static boolean isFangCast(byte action) {
        return action == TRIPLE_FANG_LINE || action == FANG_WAVE
                || action == EVOGATOR_SUMMON
                || action == GARGANTUAN_FANG
                || action == REPULSE;
    }

    private ArchEvokerAction() {
        // constants only
    }
}
