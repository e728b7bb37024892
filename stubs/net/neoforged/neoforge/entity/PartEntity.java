// Stand-in for NeoForge's PartEntity: a sub-entity (hitbox) belonging to a parent entity, in the parent's level.
package net.neoforged.neoforge.entity;

public abstract class PartEntity<T extends net.minecraft.world.entity.Entity> extends net.minecraft.world.entity.Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}
