package com.mimevel.awakened.client.render;

import java.util.function.IntPredicate;

/**
 * Hide gate for VFX by owner entity id. By default nothing is hidden; a predicate can be installed, for example to
 * hide the local player's own overlay VFX in first person.
 */
public final class VfxOwnerHide {
    /**
     * Volatile so a rule installed from another thread is seen by renders. set must not be given
     * null, because hidden calls the rule directly.
     */
    private static volatile IntPredicate predicate = id -> false;

    private VfxOwnerHide() {}

    /** Install the hide rule: a VFX instance owned by an entity id where this returns true is not rendered. */
    public static void set(IntPredicate rule) { predicate = rule; }

    /**
     * Runs once per VFX instance being rendered.
     */
    public static boolean hidden(int ownerEntityId) { return predicate.test(ownerEntityId); }
}
