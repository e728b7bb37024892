package com.mimevel.awakened.client.render;

import java.util.List;
import java.util.Map;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/**
 * Keyframed clips for the Exosavant suit ({@link ExosavantSuitModel}): the hand cannon, the back
 * thrusters, the shoulder-cannon barrage and the helmet visor, each as an open and a close clip.
 * Every open clip runs from the rest pose to the deployed pose and its close clip runs back, so a
 * clip sampled at its end leaves the parts where the other one starts.
 *
 * <p>Bone names are the suit model's part names; {@link #apply} adds the sampled values onto those
 * parts of a baked suit root.
 */
public final class TechArmorAnimation {

    private TechArmorAnimation() {
    }

    // ---- Deployed poses (position in pixels, rotation in degrees) ----------------------------------

    // Hand cannon: the cannon group slides forward along the gauntlet, the missile extends and the
    // two plates fan apart.
    private static final Vector3f CANNON_POS = KeyframeAnimations.posVec(0.0F, -1.0F, -1.0F);
    private static final Vector3f MISSILE_POS = KeyframeAnimations.posVec(0.0F, -1.5F, 0.0F);
    private static final Vector3f PLATE_ROT = KeyframeAnimations.degreeVec(0.0F, 0.0F, -25.0F);
    private static final Vector3f PLATE2_ROT = KeyframeAnimations.degreeVec(0.0F, 0.0F, 25.0F);

    // Thrusters: the back pack swings out and back; the boot plates flare.
    private static final Vector3f THRUSTER_ROT = KeyframeAnimations.degreeVec(-20.0F, 0.0F, 0.0F);
    private static final Vector3f THRUSTER_POS = KeyframeAnimations.posVec(0.0F, 0.0F, 1.0F);
    private static final Vector3f BACKPLATE_POS = KeyframeAnimations.posVec(0.0F, 0.0F, 0.5F);
    private static final Vector3f LEFT_BOOT_PLATE_ROT = KeyframeAnimations.degreeVec(0.0F, 0.0F, -20.0F);
    private static final Vector3f RIGHT_BOOT_PLATE_ROT = KeyframeAnimations.degreeVec(0.0F, 0.0F, 20.0F);

    // Barrage: both shoulder cannons pop up and tilt forward.
    private static final Vector3f SHOULDER_POS = KeyframeAnimations.posVec(0.0F, 2.0F, 0.0F);
    private static final Vector3f SHOULDER_ROT = KeyframeAnimations.degreeVec(-30.0F, 0.0F, 0.0F);

    // Helmet: the mask flips up, the top plate lifts back and the side plates part.
    private static final Vector3f MASK_ROT = KeyframeAnimations.degreeVec(-60.0F, 0.0F, 0.0F);
    private static final Vector3f MASK_POS = KeyframeAnimations.posVec(0.0F, 1.0F, 0.0F);
    private static final Vector3f VISOR_POS = KeyframeAnimations.posVec(0.0F, 1.5F, 0.5F);
    private static final Vector3f HELMET_UP_POS = KeyframeAnimations.posVec(0.0F, 1.0F, 1.0F);
    private static final Vector3f HELMET_LEFT_POS = KeyframeAnimations.posVec(1.0F, 0.0F, 0.0F);
    private static final Vector3f HELMET_RIGHT_POS = KeyframeAnimations.posVec(-1.0F, 0.0F, 0.0F);

    private static final Vector3f ZERO = new Vector3f();

    // ---- Clips -------------------------------------------------------------------------------------

    public static final AnimationDefinition HandCannonOpen = AnimationDefinition.Builder.withLength(0.28F)
            .addAnimation("RightCannon", open(AnimationChannel.Targets.POSITION, 0.28F, CANNON_POS))
            .addAnimation("RightMissile", open(AnimationChannel.Targets.POSITION, 0.28F, MISSILE_POS))
            .addAnimation("RightPlate", open(AnimationChannel.Targets.ROTATION, 0.28F, PLATE_ROT))
            .addAnimation("RightPlate2", open(AnimationChannel.Targets.ROTATION, 0.28F, PLATE2_ROT))
            .build();

    public static final AnimationDefinition HandCannonClose = AnimationDefinition.Builder.withLength(0.32F)
            .addAnimation("RightCannon", close(AnimationChannel.Targets.POSITION, 0.32F, CANNON_POS))
            .addAnimation("RightMissile", close(AnimationChannel.Targets.POSITION, 0.32F, MISSILE_POS))
            .addAnimation("RightPlate", close(AnimationChannel.Targets.ROTATION, 0.32F, PLATE_ROT))
            .addAnimation("RightPlate2", close(AnimationChannel.Targets.ROTATION, 0.32F, PLATE2_ROT))
            .build();

    public static final AnimationDefinition ThrustersOpen = AnimationDefinition.Builder.withLength(0.3F)
            .addAnimation("Thrusters", open(AnimationChannel.Targets.ROTATION, 0.3F, THRUSTER_ROT))
            .addAnimation("Thrusters", open(AnimationChannel.Targets.POSITION, 0.3F, THRUSTER_POS))
            .addAnimation("BackPlate", open(AnimationChannel.Targets.POSITION, 0.3F, BACKPLATE_POS))
            .addAnimation("LeftBootPlate", open(AnimationChannel.Targets.ROTATION, 0.3F, LEFT_BOOT_PLATE_ROT))
            .addAnimation("RightBootPlate", open(AnimationChannel.Targets.ROTATION, 0.3F, RIGHT_BOOT_PLATE_ROT))
            .build();

    public static final AnimationDefinition ThrustersClose = AnimationDefinition.Builder.withLength(0.4F)
            .addAnimation("Thrusters", close(AnimationChannel.Targets.ROTATION, 0.4F, THRUSTER_ROT))
            .addAnimation("Thrusters", close(AnimationChannel.Targets.POSITION, 0.4F, THRUSTER_POS))
            .addAnimation("BackPlate", close(AnimationChannel.Targets.POSITION, 0.4F, BACKPLATE_POS))
            .addAnimation("LeftBootPlate", close(AnimationChannel.Targets.ROTATION, 0.4F, LEFT_BOOT_PLATE_ROT))
            .addAnimation("RightBootPlate", close(AnimationChannel.Targets.ROTATION, 0.4F, RIGHT_BOOT_PLATE_ROT))
            .build();

    public static final AnimationDefinition BarrageStart = AnimationDefinition.Builder.withLength(0.45F)
            .addAnimation("ShoulderCannonLeft", open(AnimationChannel.Targets.POSITION, 0.45F, SHOULDER_POS))
            .addAnimation("ShoulderCannonLeft", open(AnimationChannel.Targets.ROTATION, 0.45F, SHOULDER_ROT))
            .addAnimation("ShoulderCannonRight", open(AnimationChannel.Targets.POSITION, 0.45F, SHOULDER_POS))
            .addAnimation("ShoulderCannonRight", open(AnimationChannel.Targets.ROTATION, 0.45F, SHOULDER_ROT))
            .build();

    public static final AnimationDefinition BarrageEnd = AnimationDefinition.Builder.withLength(0.45F)
            .addAnimation("ShoulderCannonLeft", close(AnimationChannel.Targets.POSITION, 0.45F, SHOULDER_POS))
            .addAnimation("ShoulderCannonLeft", close(AnimationChannel.Targets.ROTATION, 0.45F, SHOULDER_ROT))
            .addAnimation("ShoulderCannonRight", close(AnimationChannel.Targets.POSITION, 0.45F, SHOULDER_POS))
            .addAnimation("ShoulderCannonRight", close(AnimationChannel.Targets.ROTATION, 0.45F, SHOULDER_ROT))
            .build();

    public static final AnimationDefinition HelmetOpen = AnimationDefinition.Builder.withLength(0.3F)
            .addAnimation("Mask", open(AnimationChannel.Targets.ROTATION, 0.3F, MASK_ROT))
            .addAnimation("Mask", open(AnimationChannel.Targets.POSITION, 0.3F, MASK_POS))
            .addAnimation("Visor", open(AnimationChannel.Targets.POSITION, 0.3F, VISOR_POS))
            .addAnimation("HelmetUp", open(AnimationChannel.Targets.POSITION, 0.3F, HELMET_UP_POS))
            .addAnimation("HelmetLeft", open(AnimationChannel.Targets.POSITION, 0.3F, HELMET_LEFT_POS))
            .addAnimation("HelmetRight", open(AnimationChannel.Targets.POSITION, 0.3F, HELMET_RIGHT_POS))
            .build();

    public static final AnimationDefinition HelmetClose = AnimationDefinition.Builder.withLength(0.4F)
            .addAnimation("Mask", close(AnimationChannel.Targets.ROTATION, 0.4F, MASK_ROT))
            .addAnimation("Mask", close(AnimationChannel.Targets.POSITION, 0.4F, MASK_POS))
            .addAnimation("Visor", close(AnimationChannel.Targets.POSITION, 0.4F, VISOR_POS))
            .addAnimation("HelmetUp", close(AnimationChannel.Targets.POSITION, 0.4F, HELMET_UP_POS))
            .addAnimation("HelmetLeft", close(AnimationChannel.Targets.POSITION, 0.4F, HELMET_LEFT_POS))
            .addAnimation("HelmetRight", close(AnimationChannel.Targets.POSITION, 0.4F, HELMET_RIGHT_POS))
            .build();

    /** Rest to {@code to}: eases in over the first 60% of the clip, with a small overshoot settling at the end. */
    private static AnimationChannel open(AnimationChannel.Target target, float length, Vector3f to) {
        return new AnimationChannel(target,
                new Keyframe(0.0F, new Vector3f(ZERO), AnimationChannel.Interpolations.LINEAR),
                new Keyframe(length * 0.6F, new Vector3f(to).mul(1.08F), AnimationChannel.Interpolations.CATMULLROM),
                new Keyframe(length, new Vector3f(to), AnimationChannel.Interpolations.CATMULLROM));
    }

    /** {@code from} back to rest: holds briefly, then eases home. */
    private static AnimationChannel close(AnimationChannel.Target target, float length, Vector3f from) {
        return new AnimationChannel(target,
                new Keyframe(0.0F, new Vector3f(from), AnimationChannel.Interpolations.LINEAR),
                new Keyframe(length * 0.2F, new Vector3f(from), AnimationChannel.Interpolations.LINEAR),
                new Keyframe(length, new Vector3f(ZERO), AnimationChannel.Interpolations.CATMULLROM));
    }

    // ---- Sampling ----------------------------------------------------------------------------------

    /**
     * Samples {@code animation} at {@code elapsedMillis} and adds each channel's value onto the part
     * of that name under {@code root} (the first match, searched depth-first; the root itself
     * answers to "root"). Bones with no matching part are skipped. Non-looping clips hold their last
     * keyframe past the end; looping ones wrap.
     */
    public static void apply(ModelPart root, AnimationDefinition animation, long elapsedMillis) {
        float seconds = elapsedSeconds(animation, elapsedMillis);
        Vector3f scratch = new Vector3f();
        for (Map.Entry<String, List<AnimationChannel>> bone : animation.boneAnimations().entrySet()) {
            ModelPart part = find(root, bone.getKey());
            if (part == null) continue;
            for (AnimationChannel channel : bone.getValue()) {
                channel.target().apply(part, sample(channel, seconds, scratch));
            }
        }
    }

    private static float elapsedSeconds(AnimationDefinition animation, long elapsedMillis) {
        float seconds = Math.max(0L, elapsedMillis) / 1000.0F;
        float length = animation.lengthInSeconds();
        if (length <= 0.0F) return 0.0F;
        return animation.looping() ? seconds % length : Math.min(seconds, length);
    }

    /** The channel's value at {@code seconds}: interpolated between the keyframes on either side. */
    private static Vector3f sample(AnimationChannel channel, float seconds, Vector3f dest) {
        Keyframe[] frames = channel.keyframes();
        if (frames.length == 0) return dest.zero();
        int current = 0;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].timestamp() <= seconds) current = i;
        }
        int next = Math.min(frames.length - 1, current + 1);
        float start = frames[current].timestamp();
        float span = frames[next].timestamp() - start;
        float alpha = span > 0.0F ? Math.max(0.0F, Math.min(1.0F, (seconds - start) / span)) : 0.0F;
        return frames[next].interpolation().apply(dest, alpha, frames, current, next, 1.0F);
    }

    private static ModelPart find(ModelPart root, String name) {
        if ("root".equals(name)) return root;
        return root.getAllParts().filter(p -> p.hasChild(name)).findFirst().map(p -> p.getChild(name)).orElse(null);
    }
}
