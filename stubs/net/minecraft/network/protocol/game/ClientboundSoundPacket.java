// Stand-in for Minecraft's ClientboundSoundPacket: holds a positioned sound sent to one client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    /**
     * Coordinates stay exact doubles here, while Minecraft's packet rounds them to eighths of a
     * block; this stub also has no getters for sound, volume or seed.
     */
    private final double x, y, z;
    private final float volume, pitch;
    private final long seed;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
                                  float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }

    public SoundSource getSource() { return source; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getPitch() { return pitch; }
}
