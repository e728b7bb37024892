// Stand-in for Minecraft's WitherBoss: three heads firing wither skulls at its target, side heads now and then spraying dangerous skulls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WitherBoss extends Monster implements RangedAttackMob {
    private final int[] nextHeadUpdate = new int[2];

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.MOVEMENT_SPEED, 0.6F)
                .add(Attributes.FLYING_SPEED, 0.6F)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 4.0);
    }

    /** Where head 0 (middle), 1 or 2 (sides) sits. */
    private Vec3 headPos(int head) {
        if (head <= 0) return new Vec3(getX(), getY() + 3.0, getZ());
        float angle = (this.yBodyRot + 180 * (head - 1)) * ((float) Math.PI / 180F);
        return new Vec3(getX() + Mth.cos(angle) * 1.3, getY() + 2.2, getZ() + Mth.sin(angle) * 1.3);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        performRangedAttack(0, target);
    }

    private void performRangedAttack(int head, LivingEntity target) {
        boolean dangerous = head == 0 && this.random.nextFloat() < 0.001F;
        performRangedAttack(head, target.getX(), target.getY() + target.getEyeHeight() * 0.5, target.getZ(), dangerous);
    }

    private void performRangedAttack(int head, double x, double y, double z, boolean dangerous) {
        Vec3 from = headPos(head);
        Vec3 dir = new Vec3(x - from.x, y - from.y, z - from.z).normalize();
        WitherSkull skull = new WitherSkull(level(), this, dir);
        skull.setOwner(this);
        if (dangerous) skull.setDangerous(true);
        skull.setPos(from.x, from.y, from.z);
        level().addFreshEntity(skull);
    }

    @Override
    protected void customServerAiStep() {
        LivingEntity target = this.getTarget();
        if (target != null && !target.isAlive()) target = null;
        if (target != null && this.tickCount % 40 == 0) {
            performRangedAttack(0, target);
        }
        for (int i = 0; i < 2; i++) {
            if (this.tickCount < nextHeadUpdate[i]) continue;
            nextHeadUpdate[i] = this.tickCount + 10 + this.random.nextInt(10);
            // Both side heads fire at the body's target, unlike Minecraft, where each side head
            // picks and tracks its own target.
            if (target != null) {
                performRangedAttack(i + 1, target);
            } else if (this.random.nextInt(15) == 0) {
                double x = getX() + (this.random.nextDouble() - 0.5) * 20.0;
                double y = getY() + (this.random.nextDouble() - 0.5) * 6.0;
                double z = getZ() + (this.random.nextDouble() - 0.5) * 20.0;
                performRangedAttack(i + 1, x, y, z, true);
            }
        }
    }
}
