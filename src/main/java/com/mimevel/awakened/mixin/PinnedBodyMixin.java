package com.mimevel.awakened.mixin;

import com.mimevel.awakened.content.scaler.GripAnchorEntity;
import com.mimevel.awakened.core.BodyPinState;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Stops physical contact from shoving a body-pinned or gripped player. Two push paths are closed:
 * <ul>
 *   <li>{@code pushEntities} — the player pushing nearby entities.</li>
 *   <li>{@code isPushable} — other entities pushing the player.</li>
 * </ul>
 * The pin is read from the client state on the client and from the server state on the server.
 */
@Mixin(Player.class)
public abstract class PinnedBodyMixin extends LivingEntity {

    protected PinnedBodyMixin(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    /** Not pushable while body-pinned or gripped. */
    @Override
    public boolean isPushable() {
        // A pin or grip wins before super is asked, so vanilla cannot make a held player pushable.
        return !awakened$pinned() && !awakened$gripped() && super.isPushable();
    }

    /** Don't push other entities while body-pinned or gripped. */
    @Override
    protected void pushEntities() {
        if (!awakened$pinned() && !awakened$gripped()) {
            super.pushEntities();
        }
    }

    /** Riding a grip anchor counts as gripped. */
    private boolean awakened$gripped() {
        // Only a grip anchor vehicle counts. Other vehicles leave pushing to vanilla.
        return getVehicle() instanceof GripAnchorEntity;
    }

    private boolean awakened$pinned() {
        // The client tracks pins by entity id and the server by UUID, so the side picks the
        // lookup.
        return level().isClientSide()
                ? BodyPinState.clientPinned(getId())
                : BodyPinState.serverPinned(getUUID());
    }
}
