package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Client-only: the vanilla elytra flying loop while swinging, pitch/volume tied to the player's speed. */
public final class SpiderWindSound {

    /**
     * Speed in blocks per tick at which volume and pitch reach their top targets; any faster
     * clamps to the same targets.
     */
    private static final float TOP = 1.6F;
    /**
     * Fraction of the gap to the target closed each tick. From the starting volume 0.02 at full
     * speed, the first tick adds (0.6 - 0.02) * 0.25 = 0.145.
     */
    private static final float EASE = 0.25F;
    private static Instance playing;

    private SpiderWindSound() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SpiderWindSound::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The instance's own tick may have stopped it, so drop the stale reference and let a fresh
        // one start below.
        if (playing != null && playing.isStopped()) {
            playing = null;
        }
        LocalPlayer player = mc.player;
        boolean on = player != null && SpiderSwingController.active();
        if (on) {
            if (playing == null) {
                playing = new Instance(player);
                mc.getSoundManager().play(playing);
            }
        } else if (playing != null) {
            mc.getSoundManager().stop(playing);
            playing = null;
        }
    }

    private static final class Instance extends AbstractTickableSoundInstance {

        private final LocalPlayer player;

        // Default volume (not 0) so it is audible on the very first tick; the tracker then drives it.
        private Instance(LocalPlayer player) {
            super(SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.player = player;
            this.looping = true;
            this.delay = 0;
            // Relative at zero offset: plays at the listener.
            this.relative = true;
            this.x = 0.0;
            this.y = 0.0;
            this.z = 0.0;
            this.volume = 0.02F;
            this.pitch = 0.8F;
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            if (player.isRemoved() || mc.player != player || !SpiderSwingController.active()) {
                stop();
                return;
            }
            float speed = (float) player.getDeltaMovement().length();
            // Example: speed 0.8 gives s = 0.5, a volume target of 0.15 and a pitch target of
            // 1.05.
            float s = Mth.clamp(speed / TOP, 0.0F, 1.0F);
            // volume max 0.6; tracks speed (s*s), eased.
            volume += (0.6F * s * s - volume) * EASE;
            // pitch a deep bassy 0.8 -> 1.3 as speed rises.
            pitch += (0.8F + 0.5F * s - pitch) * EASE;
        }
    }
}
