/*
 * Collects the living mobs, from the entities the client level renders, whose minion attachment
 * names the local player as owner. With no player or level it returns an empty list, and each call
 * builds a new list that callers may change.
 */
package com.mimevel.awakened.client;

import com.mimevel.awakened.content.summoning.SummonAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Mob;

public final class MinionView {
    private MinionView() {}

    public static List<Mob> owned(Minecraft mc) {
        List<Mob> out = new ArrayList<>();
        if (mc.player == null || mc.level == null) return out;
        UUID self = mc.player.getUUID();
        for (var e : mc.level.entitiesForRendering()) {
            if (e instanceof Mob m
                    && m.isAlive()
                    && SummonAttachments.minion(m).isOwnedBy(self)) {
                out.add(m);
            }
        }
        return out;
    }
}
