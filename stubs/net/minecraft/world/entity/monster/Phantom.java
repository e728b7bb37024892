// Stand-in for Minecraft's Phantom: a plain flying hostile mob.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Phantom extends Mob implements Enemy {
    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Fixed at 6; Minecraft uses 6 plus the phantom's size.
        return Mob.createMobAttributes().add(Attributes.ATTACK_DAMAGE, 6.0);
    }
}
