// Stand-in for Minecraft's WalkTarget: where a brain-driven mob wants to walk, how fast, and how close is enough.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class WalkTarget {
    private final Entity entity;
    private final Vec3 pos;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(Vec3 pos, float speedModifier, int closeEnoughDist) {
        this.entity = null;
        this.pos = pos;
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    public WalkTarget(Entity entity, float speedModifier, int closeEnoughDist) {
        this.entity = entity;
        this.pos = null;
        this.speedModifier = speedModifier;
        this.closeEnoughDist = closeEnoughDist;
    }

    /** The current spot to walk to; an entity target is followed where it is now. */
    public Vec3 getTarget() { return entity != null ? entity.position() : pos; }

    public Entity getEntity() { return entity; }

    public float getSpeedModifier() { return speedModifier; }

    public int getCloseEnoughDist() { return closeEnoughDist; }
}
