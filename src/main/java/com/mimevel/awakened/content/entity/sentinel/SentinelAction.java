/*
 * Holds the byte action codes shared by the sentinel's moves, from 0 to 14 with no gaps. Several
 * AbsorbedPower moves of different kinds report the same code, such as CAST_PROJECTILE.
 */
package com.mimevel.awakened.content.entity.sentinel;

/**
 * Ids de las acciones del centinela.
 */
public final class SentinelAction {

    public static final byte NONE              = 0;
    public static final byte OPTIC_CHARGE      = 1;
    public static final byte OPTIC_FIRE        = 2;
    public static final byte STOMP             = 3;
    public static final byte GRAB              = 4;
    public static final byte PALM              = 5;
    public static final byte CAST_PROJECTILE   = 6;
    public static final byte CAST_SWEEP        = 7;
    public static final byte CAST_LOB          = 8;
    public static final byte CAST_PUSH         = 9;
    public static final byte CAST_BEAM         = 10;
    public static final byte CAST_PULL         = 11;
    public static final byte CAST_SLAM         = 12;
    public static final byte SUMMON            = 13;
    public static final byte STAGGER           = 14;

    /**
     * The private constructor blocks instances, so the class only serves as a holder for the
     * constants.
     */
    private SentinelAction() {}
}
