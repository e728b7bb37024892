// Stand-in for Minecraft's Ghast: a flying hostile mob whose fireballs have an explosion power.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Ghast extends Mob implements Enemy {
    /**
     * Stays 1 because nothing here reads or sets it, unlike Minecraft's Ghast, which loads
     * ExplosionPower from save data.
     */
    private int explosionPower = 1;

    public Ghast(EntityType<? extends Ghast> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.FOLLOW_RANGE, 100.0);
    }

    public int getExplosionPower() { return explosionPower; }
}
