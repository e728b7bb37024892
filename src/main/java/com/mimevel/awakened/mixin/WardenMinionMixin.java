package com.mimevel.awakened.mixin;

import com.mimevel.awakened.content.summoning.MinionSupport;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a Warden minion take part in fights alongside its summoner.
 *
 * <ol>
 *   <li>{@link #awakened$minionWardenCanTargetWarden} — vanilla {@code Warden#canTargetEntity} rejects
 *       other wardens. When either warden is a minion (and
 *       {@link MinionSupport#alliedSummonForbidden} does not forbid it), a warden may be targeted as
 *       long as the usual same-level, non-creative/spectator, not-allied, vulnerable, alive and
 *       inside-world-border checks pass.</li>
 *   <li>{@link #awakened$noDarknessFromMinionWarden} — the {@code Warden.applyDarknessAround} call in
 *       {@code customServerAiStep} is skipped when its source is a minion warden.</li>
 * </ol>
 */
@Mixin(Warden.class)
public abstract class WardenMinionMixin {

    /**
     * This only ever forces true. Every early return hands the answer back to vanilla, which
     * rejects wardens.
     */
    @Inject(method = "canTargetEntity", at = @At("HEAD"), cancellable = true)
    private void awakened$minionWardenCanTargetWarden(@Nullable Entity entity,
                                                      CallbackInfoReturnable<Boolean> cir) {
        Warden self = (Warden) (Object) this;
        // Targets that are not wardens are left entirely to vanilla.
        if (!(entity instanceof Warden target)) return;
        // Only applies when at least one of the two wardens is a minion.
        if (MinionSupport.owner(self) == null && MinionSupport.owner(target) == null) return;
        // Forbidden pairing: vanilla's own answer stands.
        if (MinionSupport.alliedSummonForbidden(self, target)) return;
        // Setting true at HEAD skips vanilla's own target checks, so they are restated here before
        // allowing it.
        if (self.level() != target.level()) return;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target)) return;
        if (self.isAlliedTo(target)) return;
        // Dead, dying or invulnerable wardens stay untargetable.
        if (target.isInvulnerable() || target.isDeadOrDying()) return;
        // The target's whole bounding box must sit inside the world border.
        if (!self.level().getWorldBorder().isWithinBounds(target.getBoundingBox())) return;
        cir.setReturnValue(true);
    }

    /**
     * Only the call inside customServerAiStep is replaced. Darkness applied from anywhere else is
     * unaffected.
     */
    @Redirect(method = "customServerAiStep()V",
              at = @At(value = "INVOKE",
                       target = "Lnet/minecraft/world/entity/monster/warden/Warden;"
                               + "applyDarknessAround(Lnet/minecraft/server/level/ServerLevel;"
                               + "Lnet/minecraft/world/phys/Vec3;"
                               + "Lnet/minecraft/world/entity/Entity;I)V"))
    private static void awakened$noDarknessFromMinionWarden(ServerLevel level, Vec3 center,
                                                            @Nullable Entity source, int range) {
        // A minion source applies no darkness.
        if (!(source instanceof Warden warden) || MinionSupport.owner(warden) == null) {
            // A null source, a source that is not a warden, or a warden with no owner gets vanilla
            // darkness with the same arguments.
            Warden.applyDarknessAround(level, center, source, range);
        }
    }
}
