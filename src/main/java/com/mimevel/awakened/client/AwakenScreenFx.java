package com.mimevel.awakened.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Full-screen awakening effect: a faint colour tint, a top/bottom colour vignette and a white flash
 * at the start, drawn by {@link Overlay}, plus a decaying camera shake applied in {@link #onCameraAngles}.
 */
public final class AwakenScreenFx {

	/** Peak white flash alpha, as a fraction of full. */
	private static final float FLASH_PEAK = 0.60F;
	/** Portion of the effect (from the start) during which the white flash fades out. */
	private static final float FLASH_WINDOW = 0.45F;
	/** Peak vignette (top/bottom gradient) alpha. */
	private static final float VIGNETTE_PEAK = 0.55F;
	/** Peak whole-field colour tint alpha — very faint so the world stays clear. */
	private static final float TINT_PEAK = 0.14F;

	/** Degrees of camera roll at peak; tiny, so it jolts rather than nauseates. */
	private static final float SHAKE_DEGREES = 2.4F;

	/**
	 * Tick, camera and overlay code all share this state, and a new trigger replaces an effect
	 * already in progress.
	 */
	private static int totalTicks;
	private static int ticksLeft;
	private static int color;
	/** When true, only the camera shake plays (the vignette/tint is skipped). */
	private static boolean shakeOnly;

	private AwakenScreenFx() {}

	/** Game-bus wiring: the tick countdown and the camera shake. */
	public static void register(IEventBus gameBus) {
		gameBus.addListener(AwakenScreenFx::onClientTick);
		gameBus.addListener(AwakenScreenFx::onCameraAngles);
	}

	public static void trigger(int rgb, int duration) {
		trigger(rgb, duration, false);
	}

	/** @param onlyShake skip the screen vignette/tint and play just the camera shake. */
	public static void trigger(int rgb, int duration, boolean onlyShake) {
		color = rgb & 0xFFFFFF;
		// At least 1 tick, so fraction() never divides by zero.
		totalTicks = Math.max(1, duration);
		ticksLeft = totalTicks;
		shakeOnly = onlyShake;
	}

	private static void onClientTick(ClientTickEvent.Post event) {
		// No countdown while paused, so the effect resumes where it stopped.
		if (ticksLeft > 0 && !Minecraft.getInstance().isPaused()) {
			ticksLeft--;
		}
	}

	/** 1 at the trigger, decaying to 0 by the end; partialTick interpolates between ticks. */
	private static float fraction(float partialTick) {
		if (ticksLeft <= 0) {
			return 0.0F;
		}
		// Example with totalTicks 20, ticksLeft 20 and partialTick 0.5: (20 - 0.5) / 20 = 0.975.
		return Mth.clamp((ticksLeft - partialTick) / (float) totalTicks, 0.0F, 1.0F);
	}

	private static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		float frac = fraction((float) event.getPartialTick());
		if (frac <= 0.0F) {
			return;
		}
		// Squared falloff: at frac 0.5 the peak roll is 0.25 * 2.4 = 0.6 degrees.
		float mag = frac * frac * SHAKE_DEGREES;
		// This equals the elapsed ticks, for example 20 - 0.5 * 20 = 10 at halfway.
		float time = totalTicks - frac * totalTicks; // monotonically increasing, ~in ticks
		// Each axis uses a different frequency and phase so roll, pitch and yaw do not swing in
		// lockstep.
		event.setRoll(event.getRoll() + Mth.sin(time * 3.1F) * mag);
		event.setPitch(event.getPitch() + Mth.sin(time * 4.3F + 1.0F) * mag * 0.6F);
		event.setYaw(event.getYaw() + Mth.sin(time * 2.7F + 2.0F) * mag * 0.5F);
	}

	/** Draws the colour tint, vignette and white flash. */
	public static final class Overlay implements LayeredDraw.Layer {
		@Override
		public void render(GuiGraphics g, DeltaTracker deltaTracker) {
			Minecraft mc = Minecraft.getInstance();
			// shakeOnly suppresses only this overlay. onCameraAngles ignores it, so the shake
			// still plays.
			if (mc.player == null || ticksLeft <= 0 || shakeOnly) {
				return; // shake-only effect: the vignette/tint is skipped entirely
			}
			float frac = fraction(deltaTracker.getGameTimeDeltaPartialTick(false));
			if (frac <= 0.0F) {
				return;
			}
			int w = g.guiWidth();
			int h = g.guiHeight();

			// 1) Faint whole-field colour tint. Barely visible by design so the world stays clear;
			//    it carries the colour, the vignette and flash carry the impact.
			int tintA = alpha(frac * TINT_PEAK);
			if (tintA > 0) {
				g.fill(0, 0, w, h, (tintA << 24) | color);
			}

			// 2) Danger vignette: colour-filled top/bottom bars that fade out toward the middle.
			float vig = frac * VIGNETTE_PEAK;
			int edge = (alpha(vig) << 24) | color;
			// The transparent end keeps the same RGB so the gradient fades out without blending
			// toward black.
			int clear = color; // same hue, alpha 0
			// Example: h = 480 gives 120 px bands. Short screens still get at least 24 px.
			int band = Math.max(24, h / 4);
			g.fillGradient(0, 0, w, band, edge, clear);
			g.fillGradient(0, h - band, w, h, clear, edge);

			// 3) Flash: a full-screen white flash at the start that fades out over FLASH_WINDOW.
			float flashFrac = (frac - (1.0F - FLASH_WINDOW)) / FLASH_WINDOW;
			if (flashFrac > 0.0F) {
				int flashA = alpha(flashFrac * FLASH_PEAK);
				if (flashA > 0) {
					g.fill(0, 0, w, h, (flashA << 24) | 0xFFFFFF);
				}
			}
		}

		private static int alpha(float a) {
			// Kept within 0..255 so the value fits the alpha byte after << 24.
			return Mth.clamp(Math.round(a * 255.0F), 0, 255);
		}
	}
}
