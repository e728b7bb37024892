// Stand-in for Minecraft's SoundInstance: what a playing sound is, where, how loud and at what pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    ResourceLocation getLocation();
    SoundSource getSource();
    boolean isLooping();
    int getDelay();
    float getPitch();
    double getX();
    double getY();
    double getZ();

    default boolean canPlaySound() { return true; }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
