/*
 * Byte ids naming each stone mech action, with zero meaning no action.
 */
package com.mimevel.awakened.content.earth;

/** Action ids for the stone mech. */
public final class StoneMechAction {
    public static final byte NONE = 0;
    public static final byte ASSEMBLE = 1;
    public static final byte HAMMER = 2;
    public static final byte GROUND_POUND = 3;
    public static final byte BOULDER = 4;

    private StoneMechAction() {}
}
