/*
 * Recalls minions for a server player. Activation first tries the minion the player aims at within
 * AIM_RANGE, then falls back to the nearest one, and fails with a message key if neither exists.
 * Activation and secondary action 3 both pass each chosen minion through SummonFx.cancel and then
 * MinionSupport.recall; action 3 does this for every minion of the player.
 */
package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.power.Ability;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/**
 * Recall: instantly folds the aimed minion (or the nearest, if you're not
 * looking at one) back into you.
 *
 * Secondary action 3 recalls every minion at once.
 */
public final class RecallAbility extends Ability {
    private static final double AIM_RANGE = 32.0;

    public RecallAbility() {
        super("recall", 0f, 0);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        Mob target = MinionSupport.aimedMinion(player, AIM_RANGE);
        if (target == null) {
            target = MinionSupport.nearestMinion(player);
        }
        if (target == null) {
            return fail(player, "awakened.summon.no_minions");
        }
        SummonFx.cancel(target);
        MinionSupport.recall(player, target);
        return true;
    }

    @Override
    public boolean usesSneakActivate() {
        return true;
    }

    @Override
    public void onSecondaryAction(ServerPlayer player, int action) {
        // Any action number other than 3 is ignored.
        if (action != 3) return;
        List<Mob> minions = MinionSupport.minionsOf(player);
        for (Mob minion : minions) {
            SummonFx.cancel(minion);
            MinionSupport.recall(player, minion);
        }
    }
}
