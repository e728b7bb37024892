package com.mimevel.awakened.client;

import com.mimevel.awakened.core.net.ScreenShakePayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side camera shake driven by {@link ScreenShakePayload}s. Each instance is a world
 * position + radius + magnitude + duration/fade; the local player's view is jolted by the
 * (decayed, distance-attenuated) blended intensity, gated by the screen shake config toggle.
 * This only animates the camera — controls stay live.
 *
 * <p>Shakes do not age while the game is paused.
 */
public final class ScreenShakeFx {

    private static final class Shake {
        final Vec3 pos;
        final float radius;
        final float magnitude;
        final int duration;
        final int fade;
        int age;

        Shake(Vec3 pos, float radius, float magnitude, int duration, int fade) {
            this.pos = pos;
            this.radius = radius;
            this.magnitude = magnitude;
            this.duration = duration;
            this.fade = fade;
        }
    }

    private static final List<Shake> SHAKES = new ArrayList<>();

    private ScreenShakeFx() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ScreenShakeFx::onClientTick);
        gameBus.addListener(ScreenShakeFx::onCameraAngles);
    }

    public static void add(ScreenShakePayload payload) {
        // Age starts at 0; duration and fade are both in client ticks.
        SHAKES.add(new Shake(new Vec3(payload.x(), payload.y(), payload.z()),
                payload.radius(), payload.magnitude(), payload.duration(), payload.fade()));
    }

    /** Ages and expires shakes; paused while {@link Minecraft#isPaused()}. */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level, every shake is dropped so none carry over into the next world.
        if (mc.level == null) { SHAKES.clear(); return; }
        if (mc.isPaused() || SHAKES.isEmpty()) return;
        Iterator<Shake> it = SHAKES.iterator();
        while (it.hasNext()) {
            Shake s = it.next();
            // A shake lives for duration + fade ticks; with duration 10 and fade 5, it is removed
            // on its 16th tick.
            if (++s.age > s.duration + s.fade) it.remove();
        }
    }

    private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // The toggle is checked only here, so disabled shakes still age and expire on schedule.
        if (SHAKES.isEmpty() || !ClientConfig.SCREEN_SHAKE.get()) return;
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        float partial = (float) event.getPartialTick();
        // Partial ticks keep the oscillation smooth between game ticks.
        float t = player.tickCount + partial;

        // Blend all active shakes into one intensity (look-independent), each attenuated by
        // distance from the player's eyes: hold at full, then ease out over the fade.
        float amp = 0f;
        for (Shake s : SHAKES) {
            float a = s.age + partial;
            // The fade is quadratic over fade + 1, so a zero fade does not divide by zero. With
            // fade 4, two ticks in: (1 − 2/5)² = 0.36.
            float base = a < s.duration ? s.magnitude
                    : sq(1f - (a - s.duration) / (s.fade + 1f)) * s.magnitude;
            float dist = (float) s.pos.distanceTo(player.getEyePosition());
            // Falloff is quadratic, so at half the radius a shake has a quarter of its strength,
            // and it has none at or beyond the radius.
            amp += base * sq(1f - Mth.clamp(dist / s.radius, 0f, 1f));
        }
        // The sum is capped at 1 before config scaling, so overlapping shakes saturate instead of
        // adding up without limit.
        amp = Math.min(amp, 1f) * ClientConfig.SCREEN_SHAKE_INTENSITY.get().floatValue();
        if (amp <= 1.0e-4f) return;

        // Angular jolt (degrees) on three different frequencies and phases so the axes don't move in step.
        event.setPitch(event.getPitch() + amp * Mth.cos(t * 3.0f + 2f) * 25f);
        // At amp 1 with intensity 1, each axis swings up to 25 degrees.
        event.setYaw(event.getYaw() + amp * Mth.cos(t * 5.0f + 1f) * 25f);
        event.setRoll(event.getRoll() + amp * Mth.cos(t * 4.0f) * 25f);
    }

    private static float sq(float f) {
        return f * f;
    }
}
