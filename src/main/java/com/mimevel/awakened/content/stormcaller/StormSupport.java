package com.mimevel.awakened.content.stormcaller;

import com.mimevel.awakened.core.Dmg;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The single "lightning hits the ground" primitive shared by every Storm Caller ability.
 */
public final class StormSupport {

    private StormSupport() { }

    /**
     * Runs one strike at {@code pos}: spawns a visual-only bolt (cause = {@code cause})
     * and deals {@code damage} to every other living entity within {@code radius}.
     * Returns hits landed.
     */
    public static int strike(ServerLevel level, ServerPlayer cause, Vec3 pos, float damage, double radius) {
        LightningBolt bolt = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
        // The bolt is positioned before it is added to the level.
        bolt.moveTo(pos.x, pos.y, pos.z);
        bolt.setVisualOnly(true); // cosmetic only — the damage is applied below.
        bolt.setCause(cause);
        level.addFreshEntity(bolt);
        StormFx.strikeImpact(level, pos, radius);

        int hits = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos, pos).inflate(radius), e -> e != cause && e.isAlive())) {
            // Only hurts that Dmg.hurt reports as landed count. hurtMarked makes the server send
            // the target's new motion to clients.
            if (Dmg.hurt(target, level, Dmg.by(cause, DamageTypes.LIGHTNING_BOLT), damage)) {
                target.hurtMarked = true;
                hits++;
            }
        }
        return hits;
    }
}
