package com.mimevel.awakened.mixin;

import com.mimevel.awakened.content.summoning.SummonAttachments;

import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a minion Wither's side heads from firing dangerous skulls.
 */
@Mixin(WitherBoss.class)
public abstract class WitherIdleFireMixin {

    /**
     * Cancels a ranged attack from a side head (head != 0) that would fire a dangerous skull when the
     * Wither is a minion. The main head and non-dangerous skulls are untouched.
     */
    @Inject(method = "performRangedAttack(IDDDZ)V",
            at = @At("HEAD"), cancellable = true)
    private void awakened$minionHoldsIdleSpray(int head, double x, double y, double z, boolean dangerous, CallbackInfo ci) {
        WitherBoss self = (WitherBoss) (Object) this;
        if (head == 0) return;                       // the main head fires as usual
        if (!dangerous) return;                      // only dangerous side-head skulls are withheld
        // The minion lookup runs last, only for dangerous side-head shots. A Wither that is not a
        // minion fires every skull as vanilla does.
        if (SummonAttachments.minion(self).isMinion()) {
            // Cancelling at HEAD stops this shot entirely rather than swapping it for a safer
            // skull.
            ci.cancel();
        }
    }

}
