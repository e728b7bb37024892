// Stand-in for Minecraft's KeyframeAnimations: samples an animation at a time and adds it onto a model's parts.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;

import org.joml.Vector3f;

public class KeyframeAnimations {
    public static void animate(HierarchicalModel<?> model, AnimationDefinition definition, long elapsedMillis,
                               float scale, Vector3f cache) {
        float seconds = elapsedSeconds(definition, elapsedMillis);
        for (Map.Entry<String, List<AnimationChannel>> entry : definition.boneAnimations().entrySet()) {
            model.getAnyDescendantWithName(entry.getKey()).ifPresent(part -> {
                for (AnimationChannel channel : entry.getValue()) {
                    channel.target().apply(part, sample(channel, seconds, scale, cache));
                }
            });
        }
    }

    private static float elapsedSeconds(AnimationDefinition definition, long elapsedMillis) {
        float seconds = elapsedMillis / 1000.0F;
        // A looping animation of zero length keeps its unwrapped time here, while the game takes
        // the remainder by zero and gets NaN.
        return definition.looping() && definition.lengthInSeconds() > 0.0F
                ? seconds % definition.lengthInSeconds() : seconds;
    }

    /** The channel's value at the given time: the interpolation between the keyframes around it. */
    private static Vector3f sample(AnimationChannel channel, float seconds, float scale, Vector3f dest) {
        Keyframe[] keyframes = channel.keyframes();
        int current = 0;
        for (int i = 0; i < keyframes.length; i++) {
            if (keyframes[i].timestamp() <= seconds) current = i;
        }
        int target = Math.min(keyframes.length - 1, current + 1);
        float from = keyframes[current].timestamp();
        float span = keyframes[target].timestamp() - from;
        float alpha = span > 0.0F ? Math.max(0.0F, Math.min(1.0F, (seconds - from) / span)) : 0.0F;
        return keyframes[target].interpolation().apply(dest, alpha, keyframes, current, target, scale);
    }

    public static Vector3f posVec(float x, float y, float z) {
        return new Vector3f(x, -y, z);
    }

    public static Vector3f degreeVec(float x, float y, float z) {
        float d = (float) Math.PI / 180.0F;
        return new Vector3f(x * d, y * d, z * d);
    }
}
