package com.mimevel.awakened.client;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;

/**
 * Jet flight FOV: a subtle FOV widen above modest cruise speed, plus a short punch on afterburner
 * ignition. The afterburner's contribution is eased toward its target, so a cut settles back smoothly.
 */
public final class ExoFlightFov {

    /** Horizontal speed (b/t) above which the FOV widen starts. */
    private static final double CRUISE_FLOOR = 0.90;
    /** Horizontal speed at which the widen reaches full scale. */
    private static final double CRUISE_FULL = 2.6;
    /** Max widen during cruise, and the extra speed-scaled widen under the afterburner. */
    private static final float WIDEN_CRUISE = 0.10f;
    private static final float WIDEN_AB = 0.20f;
    /** Per-update ease toward the afterburner's contribution. */
    private static final float AB_EASE = 0.18f;
    /** Punch added on afterburner ignition, decaying each update. */
    private static final float IGNITE_PUNCH = 0.08f;
    private static final float IGNITE_DECAY = 0.86f;

    private static float easedAb;
    private static float ignite;
    private static boolean lastAb;

    private ExoFlightFov() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(ExoFlightFov::onComputeFov);
    }

    private static void onComputeFov(ComputeFovModifierEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // The event also fires for other players' FOV queries, and those are left unchanged.
        if (mc.player == null || event.getPlayer() != mc.player) return;
        ExoVisual vis = mc.player.getData(AwakenedAttachments.EXO_VISUAL);

        boolean active = "exosavant".equals(ClientPowerState.get().powerId())
                && vis.flying() && vis.jet();
        // Any non-jet state clears the easing and punch, so the next jet flight starts fresh. The
        // FOV modifier is left untouched.
        if (!active) {
            easedAb = 0f;
            ignite = 0f;
            lastAb = false;
            return;
        }

        Vec3 v = mc.player.getDeltaMovement();
        double horiz = Math.sqrt(v.x * v.x + v.z * v.z);
        // Speed maps linearly from 0.90 → 0 to 2.6 → 1. For example, 1.75 blocks per tick gives
        // 0.5.
        float s = (float) Mth.clamp((horiz - CRUISE_FLOOR) / (CRUISE_FULL - CRUISE_FLOOR), 0.0, 1.0);

        boolean ab = vis.afterburner();
        // The punch is set only on the afterburner's rising edge. It decays on the same update, so
        // the first applied value is 0.08 × 0.86 ≈ 0.069.
        if (ab && !lastAb) ignite = IGNITE_PUNCH;
        lastAb = ab;
        ignite *= IGNITE_DECAY;
        float abTarget = ab ? WIDEN_AB * s : 0f;
        // Each update closes 18% of the gap, so the easing rate follows how often the FOV event
        // fires.
        easedAb += (abTarget - easedAb) * AB_EASE;

        // At full speed with the afterburner settled, the widen is 0.10 + 0.20 = 0.30, plus any
        // remaining punch.
        float widen = WIDEN_CRUISE * s + easedAb + ignite;
        if (widen <= 1e-4f) return;
        event.setNewFovModifier(event.getNewFovModifier() * (1f + widen));
    }
}
