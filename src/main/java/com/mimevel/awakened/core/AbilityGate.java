package com.mimevel.awakened.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;

/**
 * Skill kill-switch: registered suppressor predicates, checked in order. A player
 * is sealed as soon as any suppressor returns true.
 */
public final class AbilityGate {

    /**
     * Copy-on-write lets registration run while isSealed iterates; each check sees a snapshot.
     */
    private static final List<Predicate<ServerPlayer>> SUPPRESSORS = new CopyOnWriteArrayList<>();

    private AbilityGate() {}

    public static void register(Predicate<ServerPlayer> suppressor) {
        SUPPRESSORS.add(suppressor);
    }

    /**
     * With nothing registered, no one is sealed. Later suppressors are not evaluated once one
     * returns true.
     */
    public static boolean isSealed(ServerPlayer player) {
        for (Predicate<ServerPlayer> suppressor : SUPPRESSORS) {
            if (suppressor.test(player)) return true;
        }
        return false;
    }
}
