// Stand-in for the player-animation library's FirstPersonMode: how a first-person animation is shown, and whether the current render pass is the first-person one.
package com.zigythebird.playeranimcore.api.firstPerson;

public enum FirstPersonMode {
    NONE,
    VANILLA,
    THIRD_PERSON_MODEL,
    DISABLED;

    private static final ThreadLocal<Boolean> FIRST_PERSON_PASS = ThreadLocal.withInitial(() -> false);

    /** True while the renderer is drawing the first-person arms/body on this thread. */
    public static boolean isFirstPersonPass() { return FIRST_PERSON_PASS.get(); }
}
