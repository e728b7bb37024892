package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.core.power.Ability;

import net.minecraft.server.level.ServerPlayer;

/**
 * Base for Pyrokinetic powers. Enforces the cross-cutting element rule every move
 * shares: invoking a fire technique risks heat backfire. A leaf ability only
 * implements {@link #perform}; the backfire is applied centrally after it returns,
 * so no ability can forget it.
 */
public abstract class PyroAbility extends Ability {

    protected PyroAbility(String id, float staminaCost, int unlockLevel) {
        super(id, staminaCost, unlockLevel);
    }

    @Override
    public final boolean activate(ServerPlayer player) {
        boolean happened = perform(player);
        // Only a perform that returned true backfires. A refused cast, such as a busy Meteor,
        // never burns the caster.
        if (happened) {
            PyroHeat.backfire(player);
        }
        return happened;
    }

    /** The ability itself; returns whether it actually happened. */
    protected abstract boolean perform(ServerPlayer player);
}
