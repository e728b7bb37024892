// Stand-in for NeoForge's LivingEvent: base of the events about one living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEvent extends net.neoforged.neoforge.event.entity.EntityEvent {
    private final LivingEntity livingEntity;

    protected LivingEvent(LivingEntity entity) {
        super(entity);
        this.livingEntity = entity;
    }

    @Override
    public LivingEntity getEntity() {
        return livingEntity;
    }

    public static class LivingVisibilityEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
        private double visibilityModifier;

        /**
         * lookingEntity is dropped here, with no getLookingEntity, unlike NeoForge, which keeps it
         * for listeners.
         */
        public LivingVisibilityEvent(LivingEntity entity, Entity lookingEntity, double originalMultiplier) {
            super(entity);
            this.visibilityModifier = originalMultiplier;
        }

        public void modifyVisibility(double mod) {
            visibilityModifier *= mod;
        }

        public double getVisibilityModifier() {
            return visibilityModifier;
        }
    }
}
