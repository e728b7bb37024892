// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape (the empty context, or an entity).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
    static CollisionContext of(Entity entity) {
        return new CollisionContext() {
            @Override public Entity getEntity() { return entity; }
        };
    }

    default Entity getEntity() { return null; }
}
