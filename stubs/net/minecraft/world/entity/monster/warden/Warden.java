// Stand-in for Minecraft's Warden: anger per entity, a brain whose memories drive attacking and walking, and darkness around it.
package net.minecraft.world.entity.monster.warden;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Warden extends Monster {
    private static final int DARKNESS_INTERVAL = 120;
    private static final int DARKNESS_RANGE = 20;
    private static final int MAX_ANGER = 150;

    private final Brain<Warden> wardenBrain = new Brain<>();
    private final Map<Entity, Integer> anger = new LinkedHashMap<>();
    private int attackCooldown;

    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3F)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.ATTACK_DAMAGE, 30.0);
    }

    public Brain<Warden> getBrain() { return wardenBrain; }

    // ---- anger ----

    public boolean canTargetEntity(@Nullable Entity entity) {
        if (!(entity instanceof LivingEntity living)) return false;
        if (this.level() != entity.level()) return false;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity)) return false;
        if (this.isAlliedTo(entity)) return false;
        // Armor stands pass this check, unlike in Minecraft's Warden, which also rules them out.
        if (living instanceof Warden) return false;
        if (living.isInvulnerable() || living.isDeadOrDying()) return false;
        return this.level().getWorldBorder().isWithinBounds(living.getBoundingBox());
    }

    public void increaseAngerAt(@Nullable Entity entity, int amount, boolean playListeningSound) {
        // playListeningSound is ignored; Minecraft's Warden plays the sound and, when anger at a
        // player reaches Angry, drops a non-player attack target.
        if (entity == null || this.isNoAi() || !canTargetEntity(entity)) return;
        int now = anger.getOrDefault(entity, 0);
        anger.put(entity, Math.min(MAX_ANGER, now + amount));
    }

    public void increaseAngerAt(@Nullable Entity entity) {
        increaseAngerAt(entity, 35, true);
    }

    public void clearAnger(Entity entity) {
        anger.remove(entity);
        if (wardenBrain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) == entity) {
            wardenBrain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
    }

    private int getActiveAnger() {
        Entity top = topAngerEntity();
        return top == null ? 0 : anger.get(top);
    }

    @Nullable
    private Entity topAngerEntity() {
        Entity best = null;
        int bestAnger = 0;
        for (Map.Entry<Entity, Integer> e : anger.entrySet()) {
            if (e.getValue() > bestAnger) {
                bestAnger = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    public AngerLevel getAngerLevel() { return AngerLevel.byAnger(getActiveAnger()); }

    public Optional<LivingEntity> getEntityAngryAt() {
        Entity top = topAngerEntity();
        return top instanceof LivingEntity living ? Optional.of(living) : Optional.empty();
    }

    // ---- darkness ----

    public static void applyDarknessAround(ServerLevel level, Vec3 pos, @Nullable Entity source, int range) {
        AABB box = new AABB(pos, pos).inflate(range);
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, box,
                p -> p.isAlive() && !p.isSpectator() && !p.isCreative())) {
            // Reapplies on every call and ignores allies; Minecraft's version skips players allied
            // to the source or with over 200 ticks of Darkness left.
            if (player.position().distanceToSqr(pos) > (double) range * range) continue;
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 260, 0, false, false), source);
        }
    }

    // ---- brain-driven behaviour ----

    @Override
    protected void customServerAiStep() {
        ServerLevel level = (ServerLevel) this.level();
        wardenBrain.tick(level, this);
        if ((this.tickCount + this.getId()) % DARKNESS_INTERVAL == 0) {
            applyDarknessAround(level, this.position(), this, DARKNESS_RANGE);
        }
        forgetStaleAnger();
        if (this.attackCooldown > 0) --this.attackCooldown;

        LivingEntity foe = wardenBrain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null);
        if (foe != null && (!foe.isAlive() || !canTargetEntity(foe))) {
            wardenBrain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
            foe = null;
        }
        if (foe == null && getAngerLevel().isAngry()) {
            foe = getEntityAngryAt().orElse(null);
            if (foe != null) wardenBrain.setMemory(MemoryModuleType.ATTACK_TARGET, foe);
        }

        // Melee only: Minecraft's Warden roars before attacking and uses a sonic boom when the foe
        // is out of reach, both through its brain.
        if (foe != null) {
            this.setTarget(foe);
            this.getLookControl().setLookAt(foe, 30.0F, 30.0F);
            this.getNavigation().moveTo(foe, 1.2);
            double reach = this.getBbWidth() * 2.0;
            if (this.attackCooldown <= 0 && this.distanceToSqr(foe) <= reach * reach + foe.getBbWidth()) {
                this.attackCooldown = 18;
                this.swing(InteractionHand.MAIN_HAND);
                this.doHurtTarget(foe);
            }
            return;
        }
        if (this.getTarget() != null) this.setTarget(null);

        WalkTarget walk = wardenBrain.getMemory(MemoryModuleType.WALK_TARGET).orElse(null);
        if (walk != null) {
            Vec3 to = walk.getTarget();
            double close = walk.getCloseEnoughDist();
            if (this.position().distanceToSqr(to) <= close * close) {
                wardenBrain.eraseMemory(MemoryModuleType.WALK_TARGET);
                this.getNavigation().stop();
            } else {
                this.getNavigation().moveTo(to.x, to.y, to.z, walk.getSpeedModifier());
            }
        }
    }

    private void forgetStaleAnger() {
        List<Entity> gone = new ArrayList<>();
        for (Entity e : anger.keySet()) {
            if (e.isRemoved() || !e.isAlive() || e.level() != this.level()) gone.add(e);
        }
        for (Entity e : gone) anger.remove(e);
        if (this.tickCount % 20 == 0) {
            anger.replaceAll((e, a) -> Math.max(0, a - 1));
            anger.values().removeIf(a -> a <= 0);
        }
    }
}
