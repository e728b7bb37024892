package com.mimevel.awakened.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Spins the rendered local player model about the Y axis while active.
 * {@link #start} switches the spin on when given a positive tick count; the
 * angle is driven by the player's tick count, pushed in
 * {@link RenderPlayerEvent.Pre} and popped in {@link RenderPlayerEvent.Post}.
 */
public final class SpiderSpin {
    private SpiderSpin() {}

    /** Spin speed in degrees per tick. */
    private static final float DEG_PER_TICK = 36f;

    private static boolean active, pushed;

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SpiderSpin::onPre);
        gameBus.addListener(SpiderSpin::onPost);
    }


    /**
     * Only whether ticks is positive is kept. The spin stays on until a later call with ticks ≤ 0,
     * at the fixed DEG_PER_TICK speed.
     */
    public static void start(int ticks, float perTick) { active = ticks > 0; }

    public static boolean active() { return active; }

    // ---- render (the visual spin) -------------------------------------------

    private static void applySpin(PoseStack poseStack, float partial) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        // Adding partial smooths the angle between ticks. At 36° per tick a full turn takes 10
        // ticks.
        float angle = (p.tickCount + partial) * DEG_PER_TICK;
        poseStack.pushPose();
        // The rotation is about the model origin at the feet, so the body spins in place about the
        // vertical axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(angle));
        pushed = true;
    }

    private static boolean shouldSpin(RenderPlayerEvent event) {
        return event.getEntity() == Minecraft.getInstance().player && active;
    }

    private static void onPre(RenderPlayerEvent.Pre event) {
        // The flag is shared by every player render. Clearing it means only a push from this same
        // render gets popped.
        pushed = false;
        if (shouldSpin(event)) applySpin(event.getPoseStack(), event.getPartialTick());
    }

    private static void onPost(RenderPlayerEvent.Post event) {
        if (pushed) { event.getPoseStack().popPose(); pushed = false; }
    }
}
