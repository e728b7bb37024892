// Stand-in for Minecraft's Creeper: once ignited its fuse swells, then it bursts and hurts what is near.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Creeper extends Monster {
    private int oldSwell;
    private int swell;
    private final int maxSwell = 30;
    private final int explosionRadius = 3;
    private boolean ignited;
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        registerHostileGoals(new MeleeAttackGoal(this, 1.0, false));
    }

    /** A creeper's blow is its burst; touching does no harm. */
    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity target) { return true; }

    public void ignite() { this.ignited = true; }

    public boolean isIgnited() { return ignited; }

    /** 1 while the fuse burns, -1 while it settles. */
    public int getSwellDir() { return swellDir; }

    public float getSwelling(float partialTick) {
        return (oldSwell + (swell - oldSwell) * partialTick) / (float) (maxSwell - 2);
    }

    @Override
    public void tick() {
        if (isAlive()) {
            this.oldSwell = this.swell;
            if (ignited) this.swellDir = 1;
            else if (!level().isClientSide()) {
                var target = this.getTarget();
                // Target distance drives the fuse here; in Minecraft a swell goal sets the
                // direction.
                this.swellDir = target != null && target.isAlive() && this.distanceToSqr(target) < 9.0 ? 1 : -1;
            }
            this.swell = Math.max(0, this.swell + this.swellDir);
            if (this.swell >= maxSwell) {
                this.swell = maxSwell;
                explode();
            }
        }
        super.tick();
    }

    /**
     * Only living entities are hurt and no blocks break, unlike Minecraft's world explosion.
     */
    private void explode() {
        if (level().isClientSide()) return;
        double r = explosionRadius * 2.0;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, new AABB(position(), position()).inflate(r),
                e -> e != this && e.isAlive())) {
            double dist = Math.sqrt(e.distanceToSqr(this));
            if (dist > r) continue;
            float dmg = (float) ((1.0 - dist / r) * 7.0 * r + 1.0);
            e.hurt(damageSources().mobAttack(this), dmg);
        }
        this.discard();
    }
}
