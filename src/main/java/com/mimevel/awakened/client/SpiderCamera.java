package com.mimevel.awakened.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Spider camera feel (client, presentation only). Four effects:
 * <ul>
 *   <li><b>Banking</b> — roll into swing turns from lateral motion.</li>
 *   <li><b>Floatiness</b> — a tilt-up on leaving a swing that decays
 *       exponentially back to zero.</li>
 *   <li><b>Strike flip</b> — after a short hitstop, a half-sine pitch kick
 *       scaled by the strike's intensity.</li>
 *   <li><b>Zip dip</b> — a quick pitch dip on zip launch.</li>
 * </ul>
 * Game bus: {@link ClientTickEvent.Post} advances state (not while
 * paused); {@link ViewportEvent.ComputeCameraAngles} interpolates between
 * ticks.
 */
public final class SpiderCamera {
    private static final float MAX_BANK = 11.0f;
    private static final float BANK_PER_SPEED = 16.0f;
    private static final float BANK_EASE = 0.3f;

    private static final float FLOAT_RISE = 0.7f;
    private static final float FLOAT_DECAY = 0.85f;

    /** Ticks the strike flip is held flat after impact before it starts. */
    private static final int HITSTOP_TICKS = 2;

    /** Strike flip: a fixed 8-tick half-sine curve. */
    private static final int FLIP_TICKS = 8;
    private static final float FLIP_MAX_PITCH = 65.0f;

    /** Zip dip: a quick pitch dip synced to the zip launch. */
    private static final int ZIP_DIP_TICKS = 4;
    private static final float ZIP_DIP_PITCH = 6.0f;

    private static float bank;
    private static float prevBank;
    private static float floatLift;
    private static float prevFloatLift;
    private static boolean wasSwinging;
    private static int flipTicks;
    private static int hitstopTicks;
    private static float flipIntensity;
    private static float flipPitch;
    private static float prevFlipPitch;
    private static int zipDipTicks;
    private static float zipDipPitch;
    private static float prevZipDipPitch;

    private SpiderCamera() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SpiderCamera::onClientTick);
        gameBus.addListener(SpiderCamera::onCameraAngles);
    }

    /**
     * Strike-flip entry point. 0 = light tap, 1 = full hit; the kick
     * scales within that band.
     */
    public static void triggerStrikeFlip(float intensity) {
        flipIntensity = Mth.clamp(intensity, 0.0f, 1.0f);
        flipTicks = FLIP_TICKS;
        // Hold the view flat for the hitstop before the flip starts.
        hitstopTicks = HITSTOP_TICKS;
        // Zeroing both values stops interpolation starting from an earlier flip's pitch.
        prevFlipPitch = 0.0f;
        flipPitch = 0.0f;
    }

    /** True during the hitstop ticks after a strike. */
    public static boolean inHitstop() {
        return hitstopTicks > 0;
    }

    /** Starts the zip-launch pitch dip. */
    public static void triggerZipDip() {
        zipDipTicks = ZIP_DIP_TICKS;
        prevZipDipPitch = 0.0f;
        zipDipPitch = 0.0f;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Copy prev values before any early return. While paused, prev then equals current, so
        // interpolation is flat and the effects freeze.
        prevBank = bank;
        prevFloatLift = floatLift;
        prevFlipPitch = flipPitch;
        prevZipDipPitch = zipDipPitch;
        boolean spider = mc.player != null
                && "spider".equals(ClientPowerState.get().powerId());
        boolean swinging = spider && SpiderClientState.swinging();
        boolean hanging = swinging && SpiderClientState.hanging();

        // Bank, lift and dip are reset, but the flip and hitstop counters are left as they are.
        if (mc.player == null) {
            floatLift = 0.0f;
            bank = 0.0f;
            zipDipTicks = 0;
            zipDipPitch = 0.0f;
            wasSwinging = false;
            return;
        }
        if (mc.isPaused()) {
            return;
        }

        // The lift is set on the tick swinging ends. Decaying by 0.85 from 0.7, it falls under
        // 0.02 and snaps to 0 after about 22 ticks.
        if (wasSwinging && !swinging) {
            floatLift = FLOAT_RISE;
        }
        wasSwinging = swinging;

        // Bank into lateral motion: velocity projected onto the horizontal
        // right axis of the current facing. No banking while hanging.
        float bankTarget = 0.0f;
        if (swinging && !hanging) {
            LocalPlayer p = mc.player;
            Vec3 v = p.getDeltaMovement();
            Vec3 look = p.getLookAngle();
            // The horizontal look (x, z) crossed with up gives (−z, 0, x), the right-hand axis.
            // Looking straight up, the normalised vector is zero, so lateral is 0.
            Vec3 right = new Vec3(look.x, 0.0, look.z).normalize()
                    .cross(new Vec3(0.0, 1.0, 0.0));
            double lateral = v.x * right.x + v.z * right.z;
            // 0.5 blocks/tick sideways gives 8° of roll; 0.7 gives 11.2°, clamped to 11°.
            bankTarget = (float) Mth.clamp(lateral * BANK_PER_SPEED, -MAX_BANK, MAX_BANK);
        }

        bank += (bankTarget - bank) * BANK_EASE;
        floatLift *= FLOAT_DECAY;
        if (floatLift < 0.02f) {
            floatLift = 0.0f;
        }

        advanceStrikeFlip();
        advanceZipDip();
    }

    /** Zip dip curve — a quick sine dip-and-recover over ZIP_DIP_TICKS. */
    private static void advanceZipDip() {
        if (zipDipTicks > 0) {
            zipDipTicks--;
            // Over four ticks, p is 0.25, 0.5, 0.75, 1, giving dips of about 4.2°, 6°, 4.2°, 0°.
            float p = 1.0f - zipDipTicks / (float) ZIP_DIP_TICKS;
            zipDipPitch = ZIP_DIP_PITCH * (float) Math.sin(Math.PI * p);
        } else {
            zipDipPitch = 0.0f;
        }
    }

    /** Strike-flip curve: half-sine bump scaled by impact intensity. */
    private static void advanceStrikeFlip() {
        // The flip counter does not move during hitstop, so a strike lasts 2 + 8 = 10 ticks.
        if (hitstopTicks > 0) {
            // Hitstop: hold the pitch flat.
            hitstopTicks--;
            flipPitch = 0.0f;
            return;
        }
        if (flipTicks > 0) {
            flipTicks--;
            // Ticks count down, so p goes 0.125, 0.25, … 1. The bump peaks at p = 0.5 and ends at
            // 0. The peak pitch is 29.25° at intensity 0 and 65° at intensity 1.
            float p = 1.0f - flipTicks / (float) FLIP_TICKS;
            float bump = (float) Math.sin(Math.PI * p);
            flipPitch = FLIP_MAX_PITCH * (0.45f + 0.55f * flipIntensity) * bump;
        } else {
            flipPitch = 0.0f;
        }
    }

    private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float partial = (float) event.getPartialTick();
        float roll = Mth.lerp(partial, prevBank, bank)
                + SpiderSwingController.glideCameraRollDeg(partial);
        float lift = Mth.lerp(partial, prevFloatLift, floatLift);
        // No flip during the hitstop or while ForcedCamera is active.
        float flip = hitstopTicks > 0 || ForcedCamera.active()
                ? 0.0f : Mth.lerp(partial, prevFlipPitch, flipPitch);
        float dip = Mth.lerp(partial, prevZipDipPitch, zipDipPitch);
        // Below the threshold the event is left untouched. Roll here already includes the glide
        // roll.
        if (Math.abs(roll) < 0.02f && lift < 0.02f && Math.abs(flip) < 0.02f
                && Math.abs(dip) < 0.02f) {
            return;
        }
        event.setRoll(event.getRoll() + roll);
        // Float lift tilts the view up; the strike flip and zip dip add
        // pitch in the downward direction.
        event.setPitch(event.getPitch() - lift + flip + dip);
    }
}
