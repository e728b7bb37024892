// Stand-in for Minecraft's LlamaSpit: a small lobbed spit that stings what it hits and is gone.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.util.Mth;

public class LlamaSpit extends Projectile {
    public LlamaSpit(EntityType<? extends LlamaSpit> type, Level level) {
        super(type, level);
    }

    public LlamaSpit(Level level, Llama spitter) {
        this(ProjectileTypes.LLAMA_SPIT, level);
        this.setOwner(spitter);
        float rad = (float) Math.PI / 180F;
        this.setPos(spitter.getX() - (spitter.getBbWidth() + 1.0F) * 0.5 * Mth.sin(spitter.yBodyRot * rad),
                spitter.getEyeY() - 0.1,
                spitter.getZ() + (spitter.getBbWidth() + 1.0F) * 0.5 * Mth.cos(spitter.yBodyRot * rad));
    }

    @Override
    protected double getDefaultGravity() { return 0.06; }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) return;
        // Drag stays at 0.99 even in water, whereas Minecraft's spit is discarded once it is in
        // water or inside a block that is not air.
        flightStep(0.99);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        target.hurt(this.damageSources().thrown(this, this.getOwner()), 1.0F);
        if (!this.level().isClientSide()) this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!this.level().isClientSide()) this.discard();
    }
}
