/*
 * Defines the cryokinetic power: it hands its five abilities to the base Power, reports a theme
 * colour and a signature slot, advances frostbite state from its passive tick, and plays a frost
 * burst when the power is awakened.
 */
package com.mimevel.awakened.content.cryokinetic;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Cryokinetic power: frost, ice and blizzard abilities. */
public final class CryokineticPower extends Power {

    public CryokineticPower() {
        super("cryokinetic", List.of(
                new FrostBreathAbility(),
                new IceShardAbility(),
                new FrozenSolidAbility(),
                new GlacialSlideAbility(),
                new BlizzardAbility()));
    }

    @Override
    public int themeColor() {
        return 0xFF66E0FF; // frost blue
    }

    @Override
    public int signatureSlot() {
        return 2;
    }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        super.passiveTick(player, data);
        // Frostbite.tickAll takes the whole server rather than this player; the null check skips
        // it when the level has no server attached.
        MinecraftServer server = player.serverLevel().getServer();
        if (server != null) Frostbite.tickAll(server);
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 c = player.position().add(0, 1, 0);
        // The burst is centred one block above the feet with radius 3.2, and its ground ring sits
        // 0.1 above them.
        CryoFx.frostBurst(level, c, 3.2, player.position().add(0, 0.1, 0));
        CryoFx.crystals(level, c, 60, 1.3);
        Fx.sound(level, player.position(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.2f, 0.5f);
    }

}
