// Stand-in for Minecraft's Guardian: a water monster whose laser is aimed at an entity by id.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Guardian extends Monster {
    private int activeAttackTargetId;

    public Guardian(EntityType<? extends Guardian> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.MAX_HEALTH, 30.0);
    }

    void setActiveAttackTarget(int entityId) { this.activeAttackTargetId = entityId; }

    public boolean hasActiveAttackTarget() { return this.activeAttackTargetId != 0; }

    @Nullable
    public LivingEntity getActiveAttackTarget() {
        if (!hasActiveAttackTarget()) return null;
        // Looks the target up by the stored id on both sides, unlike Minecraft's Guardian, which
        // returns getTarget() on the server.
        Entity e = level().getEntity(this.activeAttackTargetId);
        return e instanceof LivingEntity living ? living : null;
    }
}
