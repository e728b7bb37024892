// Stand-in for Minecraft's SoundType: the break/place/hit sounds and pitch of a block.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(1.0f, 1.0f, SoundEvents.STONE_BREAK,
            event("block.stone.step"), event("block.stone.place"), event("block.stone.hit"), event("block.stone.fall"));
    public static final SoundType GLASS = new SoundType(1.0f, 1.0f, SoundEvents.GLASS_BREAK,
            event("block.glass.step"), SoundEvents.GLASS_PLACE, event("block.glass.hit"), event("block.glass.fall"));
    public static final SoundType GRAVEL = new SoundType(1.0f, 1.0f, SoundEvents.GRAVEL_BREAK,
            event("block.gravel.step"), event("block.gravel.place"), event("block.gravel.hit"), event("block.gravel.fall"));
    public static final SoundType SAND = simple("sand");
    public static final SoundType METAL = simple("metal");

    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;

    /**
     * Unlike Minecraft's SoundType, this one drops the volume, step sound and fall sound it is
     * given, so it has no getters for them.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
    }

    private static SoundEvent event(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    private static SoundType simple(String name) {
        String b = "block." + name + ".";
        return new SoundType(1.0f, 1.0f, event(b + "break"), event(b + "step"), event(b + "place"), event(b + "hit"), event(b + "fall"));
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }
}
