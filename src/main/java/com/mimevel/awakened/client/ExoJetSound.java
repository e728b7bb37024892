package com.mimevel.awakened.client;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The jet engine sound for the local exosavant player: a set of LOOPING layers that play while the
 * suit flies. Each instance stops itself once the replicated state is no longer
 * {@code flying} ∧ ¬{@code sputtering} or the player is gone. Volume and pitch ease toward
 * targets driven by the replicated flight speed, jet and afterburner state.
 *
 * <p>Layers: beacon = turbine whine, elytra = air rush and thrust, blaze = afterburner fire.
 */
public final class ExoJetSound {

    /** Flight speed mapped to the top of the speed fraction. */
    private static final float TOP_MS = 52f;

    /**
     * Each layer maps the replicated state and a speed fraction in 0..1 to target volume and
     * pitch. Each has its own per-tick ease rate.
     */
    private enum Layer {
        /** Engine whine: quiet while gliding, loud under the jet. */
        TURBINE(SoundEvents.BEACON_AMBIENT, 0.15f) {
            // Under the jet at full speed with the afterburner, the turbine target is 0.50 + 0.25
            // + 0.20 = 0.95.
            @Override float targetVolume(ExoVisual vis, float s) { return !vis.jet() ? 0.16f : 0.50f + 0.25f * s + (vis.afterburner() ? 0.20f : 0f); }
            @Override float targetPitch(ExoVisual vis, float s) { return !vis.jet() ? 0.80f : Math.min(2.0f, 0.72f + 0.55f * s + (vis.afterburner() ? 0.15f : 0f)); }
        },
        /** The air rush: silent while gliding, rising with speed under the jet. */
        RUSH(SoundEvents.ELYTRA_FLYING, 0.25f) {
            // The rush grows with speed squared. At half speed it is 0.55 × 0.25 ≈ 0.14, and the
            // afterburner adds 0.15 only under the jet.
            @Override float targetVolume(ExoVisual vis, float s) { return vis.jet() ? 0.55f * s * s + (vis.afterburner() ? 0.15f : 0f) : 0f; }
            @Override float targetPitch(ExoVisual vis, float s) { return 0.85f + 0.35f * s; }
        },
        /** The deep thrust — only under the jet. */
        THRUST(SoundEvents.ELYTRA_FLYING, 0.30f) {
            @Override float targetVolume(ExoVisual vis, float s) { return vis.jet() ? 0.30f + 0.35f * s + (vis.afterburner() ? 0.30f : 0f) : 0f; }
            @Override float targetPitch(ExoVisual vis, float s) { return (vis.afterburner() ? 0.45f : 0.50f) + 0.10f * s; }
        },
        /** Afterburner fire bed. */
        AFTERBURN(SoundEvents.BLAZE_BURN, 0.30f) {
            @Override float targetVolume(ExoVisual vis, float s) { return vis.jet() && vis.afterburner() ? 0.45f : 0f; }
            @Override float targetPitch(ExoVisual vis, float s) { return 0.55f; }
        };

        final SoundEvent sound;
        final float ease;

        Layer(SoundEvent sound, float ease) {
            this.sound = sound;
            this.ease = ease;
        }

        abstract float targetVolume(ExoVisual vis, float speedFrac);

        abstract float targetPitch(ExoVisual vis, float speedFrac);
    }

    private static final Map<Layer, Instance> PLAYING = new EnumMap<>(Layer.class);

    private ExoJetSound() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ExoJetSound::onClientTick);
    }

    /** Client tick: start the layers while the local exosavant player flies, stop them the rest of the time. */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Instances that stopped themselves are dropped first, so a layer whose sound ended can be
        // restarted on the next engine-on tick.
        PLAYING.values().removeIf(AbstractTickableSoundInstance::isStopped);

        LocalPlayer player = mc.player;
        boolean engineOn = player != null
                && "exosavant".equals(ClientPowerState.get().powerId())
                && flying(player);

        if (engineOn) {
            for (Layer layer : Layer.values()) {
                // There is at most one instance per layer. The map key prevents stacking duplicate
                // loops.
                if (!PLAYING.containsKey(layer)) {
                    Instance instance = new Instance(layer, player);
                    PLAYING.put(layer, instance);
                    mc.getSoundManager().play(instance);
                }
            }
        } else if (!PLAYING.isEmpty()) {
            // An explicit stop covers the cases each instance's own check misses, such as the
            // power no longer being exosavant or the player being null.
            PLAYING.values().forEach(mc.getSoundManager()::stop);
            PLAYING.clear();
        }
    }

    private static boolean flying(LocalPlayer player) {
        ExoVisual vis = player.getData(AwakenedAttachments.EXO_VISUAL);
        return vis.flying() && !vis.sputtering();
    }

    private static final class Instance extends AbstractTickableSoundInstance {
        private final Layer layer;
        private final LocalPlayer player;

        private Instance(Layer layer, LocalPlayer player) {
            super(layer.sound, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.layer = layer;
            this.player = player;
            this.looping = true;
            this.delay = 0;
            this.relative = true; // pinned to the listener
            // A relative sound at 0,0,0 plays at the listener, so it never fades with distance.
            this.x = 0;
            this.y = 0;
            this.z = 0;
            // Playback starts near silent and eases up to its target, so the engine fades in
            // instead of cutting in.
            this.volume = 0.02f;
            this.pitch = layer.targetPitch(player.getData(AwakenedAttachments.EXO_VISUAL), 0f);
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            // A different local player, for example after a respawn, ends this instance. The next
            // tick then starts fresh ones bound to the new player.
            if (player.isRemoved() || mc.player != player) {
                this.stop(); // player removed, or no longer the local player
                return;
            }
            ExoVisual vis = player.getData(AwakenedAttachments.EXO_VISUAL);
            if (!vis.flying() || vis.sputtering()) {
                this.stop(); // silence as soon as the flying ∧ ¬sputtering gate fails
                return;
            }
            // Speed is divided by 52 and clamped. For example, 26 gives 0.5, and anything from 52
            // up gives 1.
            float s = Mth.clamp(vis.flightSpeed() / TOP_MS, 0f, 1f);
            // Each tick closes the layer's ease fraction of the gap. The turbine, at 0.15,
            // responds half as fast as the thrust and afterburner layers at 0.30.
            volume += (layer.targetVolume(vis, s) - volume) * layer.ease;
            pitch += (layer.targetPitch(vis, s) - pitch) * layer.ease;
        }
    }
}
