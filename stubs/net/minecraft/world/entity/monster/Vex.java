// Stand-in for Minecraft's Vex: a summoned flier with an owner, a home spot and a limited life.
package net.minecraft.world.entity.monster;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Vex extends Monster implements TraceableEntity {
    @Nullable
    private Mob owner;
    @Nullable
    private BlockPos boundOrigin;
    private boolean hasLimitedLife;
    private int limitedLifeTicks;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.moveControl = new VexMoveControl(this);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
        // Ignores Vexes when retaliating; Minecraft's Vex ignores Raiders, alerts others, and
        // charges and wanders instead of plain melee.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Vex.class));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        return false;
    }

    /** A vex takes up its owner's target. */
    @Override
    protected void customServerAiStep() {
        if (owner != null && owner.isAlive() && owner.getTarget() != null && owner.getTarget() != this.getTarget()) {
            this.setTarget(owner.getTarget());
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    @Nullable
    public Mob getOwner() { return owner; }

    public void setOwner(@Nullable Mob owner) { this.owner = owner; }

    public void setBoundOrigin(@Nullable BlockPos pos) { this.boundOrigin = pos; }

    public void setLimitedLife(int ticks) {
        this.hasLimitedLife = true;
        this.limitedLifeTicks = ticks;
    }

    @Override
    public void tick() {
        super.tick();
        // Server only and with generic damage; Minecraft's Vex takes starvation damage here and,
        // unlike this one, passes through blocks.
        if (hasLimitedLife && !level().isClientSide() && isAlive() && --limitedLifeTicks <= 0) {
            this.limitedLifeTicks = 20;
            this.hurt(damageSources().generic(), 1.0F);
        }
    }

    /** Pushes the vex straight at the wanted spot, a little more each tick. */
    class VexMoveControl extends MoveControl {
        VexMoveControl(Vex vex) {
            super(vex);
        }

        @Override
        public void tick() {
            if (operation != Operation.MOVE_TO) return;
            Vec3 to = new Vec3(wantedX - getX(), wantedY - getY(), wantedZ - getZ());
            double dist = to.length();
            // Stops within the vex's width and always faces its motion; Minecraft compares with
            // the box's average size and faces a held target.
            if (dist < getBbWidth()) {
                operation = Operation.WAIT;
                setDeltaMovement(getDeltaMovement().scale(0.5));
                return;
            }
            setDeltaMovement(getDeltaMovement().add(to.scale(speedModifier * 0.05 / dist)));
            Vec3 v = getDeltaMovement();
            setYRot(-((float) Math.atan2(v.x, v.z)) * (180F / (float) Math.PI));
            yBodyRot = getYRot();
        }
    }
}
