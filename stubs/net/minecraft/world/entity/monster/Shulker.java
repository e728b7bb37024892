// Stand-in for Minecraft's Shulker: a hostile mob stuck to one face of a block.
package net.minecraft.world.entity.monster;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Shulker extends Mob implements Enemy {
    private Direction attachFace = Direction.DOWN;

    public Shulker(EntityType<? extends Shulker> type, Level level) {
        super(type, level);
    }

    public Direction getAttachFace() { return attachFace; }
}
