// Stand-in for Minecraft's Sensing: a mob's per-tick cache of which entities it can see.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;
    private final Set<Integer> seen = new HashSet<>();
    private final Set<Integer> unseen = new HashSet<>();

    public Sensing(Mob mob) { this.mob = mob; }

    public void tick() {
        seen.clear();
        unseen.clear();
    }

    public boolean hasLineOfSight(Entity entity) {
        int id = entity.getId();
        if (seen.contains(id)) return true;
        if (unseen.contains(id)) return false;
        boolean sees = mob.hasLineOfSight(entity);
        (sees ? seen : unseen).add(id);
        return sees;
    }
}
