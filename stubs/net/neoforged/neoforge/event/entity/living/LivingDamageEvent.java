// Stand-in for NeoForge's LivingDamageEvent: damage that is being / was applied to a living entity's health.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends net.neoforged.neoforge.event.entity.living.LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }

    public static class Post extends net.neoforged.neoforge.event.entity.living.LivingDamageEvent {
        private final float newDamage;

        /**
         * originalDamage is dropped in this stub, while NeoForge's Post also returns it through
         * getOriginalDamage.
         */
        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            super(entity, source);
            this.newDamage = newDamage;
        }

        public float getNewDamage() {
            return newDamage;
        }
    }
}
