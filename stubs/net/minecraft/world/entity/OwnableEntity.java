// Stand-in for Minecraft's OwnableEntity: an entity with an owner known by UUID.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;

public interface OwnableEntity {
    @Nullable UUID getOwnerUUID();

    @Nullable
    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        if (id == null || !(this instanceof Entity self)) return null;
        Entity e = self.level().getPlayerByUUID(id);
        return e instanceof LivingEntity living ? living : null;
    }
}
