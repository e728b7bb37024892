// Stand-in for Minecraft's LightningBolt: a short-lived bolt that burns what it strikes unless visual-only.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Strikes each living entity near it once, then is discarded; unlike Minecraft, this stub starts
 * no fires, plays no thunder and never flashes again.
 */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    @Nullable private ServerPlayer cause;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void setCause(@Nullable ServerPlayer cause) { this.cause = cause; }

    @Override
    public void tick() {
        super.tick();
        if (!visualOnly && level() instanceof ServerLevel server) {
            for (Entity e : server.getEntitiesOfClass(Entity.class, getBoundingBox().inflate(3.0, 6.0, 3.0), e -> e != this && e.isAlive())) {
                if (hitEntities.add(e)) e.thunderHit(server, this);
            }
        }
        if (--life < 0) discard();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
