package com.mimevel.awakened.content.pocket;

import com.mimevel.awakened.core.AbilityGate;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.TeleportGuard;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Pocket — The Rift. A power of displacement: its techniques bend space or move what falls
 * inside it. Themed Rift purple.
 */
public final class RiftPower extends Power {

    public RiftPower() {
        super("pocket",
                List.of(new RiftAbility(), new RiftBlinkAbility(), new RecursiveDropAbility(),
                        new SurfaceAbility(), new DomainExpansionAbility()));
        AbilityGate.register(DomainManager::isSealedByForeignDome); //a foreign dome seals techniques for its occupants
        TeleportGuard.register(DomainManager::crossesDomeShell); //teleports crossing a dome shell are stopped
    }

    @Override
    public int themeColor() {
        // Opaque alpha byte over 0x8A4FFF, the same violet RiftFx uses for its rings; change both
        // together.
        return 0xFF8A4FFF; //Rift purple
    }

    @Override
    public int signatureSlot() {
        return 0;
    }

    @Override
    public void onAwaken(final ServerPlayer player) {
        final ServerLevel level = player.serverLevel();
        // One block above the feet. The reverse-portal burst and both sounds play here, while the
        // portal burst rises from the eyes.
        final Vec3 pos = player.position().add(0, 1, 0);
        Fx.burst(level, ParticleTypes.PORTAL, player.getEyePosition(), 120, 1.0D, 0.8D);
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, pos, 40, 0.8D, 0.3D);
        Fx.sound(level, pos, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.45F, 0.7F);
        Fx.sound(level, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6F, 0.8F);
    }
}
