package com.mimevel.awakened.client.screen;

import com.mimevel.awakened.client.AbilityIcons;
import com.mimevel.awakened.client.ClientConfig;
import com.mimevel.awakened.core.net.CatalystSpinPayload;
import com.mimevel.awakened.core.net.SkipCatalystSpinPayload;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The cinematic spinner: a horizontal strip of power cards rolls under a fixed centre pointer and
 * eases to a stop on the result, then a burst reveals it. Each passing icon ticks, higher in pitch
 * as it slows — the audio plays on the client only.
 *
 * <p>The strip is built from the server's seed, so the landing card is always the result; the
 * decoy cards and the exact landing offset come from that seed. Skipping (click, or closing the
 * screen before landing) jumps to the outcome so the result can never be missed.
 */
public final class CatalystSpinnerScreen extends AwakenedScreen {

    private static final int CELL_W = 40;
    private static final int CELL_H = 48;
    private static final int ICON = 32;
    /** Visible cells when the screen is wide enough; init() shrinks the count on narrow screens. */
    private static final int MAX_VISIBLE_CELLS = 9;
    private static final int PANEL_PAD = 12;

    private static final long SPIN_MS = 4600L;
    private static final long RESULT_MS = 2000L;
    private static final long FLASH_MS = 450L;
    /**
     * Cubic ease-out: halfway through the time, eased is 1 - 0.5³ = 0.875, so most of the distance
     * is covered early.
     */
    private static final float EASE_EXP = 3.0F;

    /** Cell the spin eases on from — centre of the initial view. */
    private static final int START_CELL = 2;
    /** Cell that lands under the pointer — comfortably inside the strip. */
    private static final int LANDING_CELL = 42;
    /** Decoys past the landing cell, so settling never shows the strip end. */
    private static final int TAIL_CELLS = 6;

    /** Minimum gap between passing-icon ticks, so a fast spin settles into a steady rattle
     *  instead of an unintelligible burst. */
    private static final long MIN_TICK_GAP_MS = 45;

    private static final int COLOR_PANEL = 0xF00B0F13;
    private static final int COLOR_PANEL_EDGE = 0xFFB8C6D4;
    private static final int COLOR_BORDER = 0xFF2A3540;
    private static final int COLOR_CELL_BG = 0xFF05080B;
    private static final int COLOR_TITLE = 0xFFE8EEF4;
    private static final int COLOR_DIM = 0xFF7E8B99;
    private static final int COLOR_MARKER = 0xFFFFD978;

    private final Power result;
    private final List<Power> strip;
    private final float landingJitter;

    private long start;
    private boolean landed;
    private long landedAt;
    /**
     * MIN_VALUE matches no cell, so the first frame always counts as a new cell.
     */
    private int lastCell = Integer.MIN_VALUE;
    private long lastTickAt;
    private boolean skipSent;
    private int visibleCells = MAX_VISIBLE_CELLS;

    public static void open(CatalystSpinPayload payload) {
        Power result = PowerRegistry.get(payload.powerId());
        // Unknown power, or the player turned the spinner off: settle with no ceremony.
        if (result == null || !ClientConfig.CATALYST_SPINNER.get()) {
            sendSkip();
            return;
        }
        Minecraft.getInstance().setScreen(new CatalystSpinnerScreen(result, payload.seed(),
                resolvePool(payload.poolIds())));
    }

    /** Resolve the server's pool to live powers; an unknown id is dropped, and a pool that ends up
     *  with fewer than two powers falls back to the full rollable set. */
    private static List<Power> resolvePool(List<String> poolIds) {
        List<Power> pool = poolIds.stream()
                .map(PowerRegistry::get).filter(Objects::nonNull).toList();
        // With a single power, no re-pick could ever avoid a back-to-back repeat.
        return pool.size() >= 2 ? pool : List.copyOf(PowerRegistry.rollable());
    }

    private CatalystSpinnerScreen(Power result, long seed, List<Power> pool) {
        super(Component.translatable("awakened.spinner.title"));
        this.result = result;
        // buildStrip draws from random before the jitter does. The same seed gives the same strip
        // and jitter only while that order and the pool stay the same.
        Random random = new Random(seed);
        this.strip = buildStrip(result, random, pool);
        // Fraction of a cell (up to ±0.35) off the exact centre where the eased spin stops, so the
        // final frames read as settling rather than locking onto the centre.
        this.landingJitter = (random.nextFloat() - 0.5F) * 0.7F;
        this.start = Util.getMillis();
    }

    /** Decoys from the roll pool, re-picked (up to eight times) to avoid back-to-back repeats and to
     *  keep the result out of the two cells on each side of the landing. */
    private static List<Power> buildStrip(Power result, Random random, List<Power> pool) {
        List<Power> cells = new ArrayList<>();
        // LANDING_CELL + TAIL_CELLS + 1 = 49 cells, indices 0 to 48, with the result at 42.
        for (int i = 0; i <= LANDING_CELL + TAIL_CELLS; i++) {
            if (i == LANDING_CELL) {
                cells.add(result);
                continue;
            }
            Power pick = pool.get(random.nextInt(pool.size()));
            // Covers cells 40 to 44 around the landing.
            boolean nearLanding = Math.abs(i - LANDING_CELL) <= 2;
            int tries = 0;
            // After eight re-picks the last draw stands, so a small pool can still produce a
            // repeat or a result near the landing.
            while (tries++ < 8
                    && ((!cells.isEmpty() && pick == cells.get(cells.size() - 1))
                    || (nearLanding && pick == result))) {
                pick = pool.get(random.nextInt(pool.size()));
            }
            cells.add(pick);
        }
        return cells;
    }

    private static ResourceLocation iconOf(Power power) {
        return AbilityIcons.of(power);
    }

    @Override
    protected void init() {
        // Fit the strip to the window — a smaller GUI scale or a narrower window can't show the
        // full run. Keep the count odd so one cell is exactly under the pointer.
        int fit = (width - PANEL_PAD * 4) / CELL_W; // leave room for the panel on each side
        // Keeps the count odd: width 427 gives (427 - 48) / 40 = 9; width 320 gives 6, lowered to
        // 5.
        if (fit % 2 == 0) {
            fit--;
        }
        visibleCells = Mth.clamp(fit, 3, MAX_VISIBLE_CELLS);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn first so the panel and strip render over it.
        super.render(g, mouseX, mouseY, partialTick);

        long now = Util.getMillis();
        // The screen closes on its own RESULT_MS after landing.
        if (landed && now - landedAt >= RESULT_MS) {
            onClose();
            return;
        }

        // Progress runs 0..1 over SPIN_MS and then holds at 1. cellPos moves from START_CELL to
        // LANDING_CELL + landingJitter; at progress 0.5 it is 2 + (40 + jitter) * 0.875.
        float progress = Math.min(1.0F, (now - start) / (float) SPIN_MS);
        float eased = 1.0F - (float) Math.pow(1.0F - progress, EASE_EXP);
        float cellPos = START_CELL + (LANDING_CELL + landingJitter - START_CELL) * eased;

        if (!landed) {
            // Lands on the first frame at or past SPIN_MS, when cellPos rests at 42 + jitter.
            if (progress >= 1.0F) {
                land(now);
            } else {
                tickPassingIcons(now, cellPos, eased);
            }
        }

        int cx = width / 2;
        int stripW = visibleCells * CELL_W;
        int stripX = cx - stripW / 2;
        int stripY = height / 2 - CELL_H / 2;

        // Panel behind the whole thing.
        int panelX0 = stripX - PANEL_PAD;
        // The 34px above the strip holds the title. The 44px below holds the skip hint, or the
        // result name and prompt.
        int panelY0 = stripY - 16 - 18;
        int panelX1 = stripX + stripW + PANEL_PAD;
        int panelY1 = stripY + CELL_H + 18 + 26;
        g.fill(panelX0 - 1, panelY0 - 1, panelX1 + 1, panelY1 + 1, COLOR_PANEL_EDGE);
        g.fill(panelX0, panelY0, panelX1, panelY1, COLOR_PANEL);

        g.drawCenteredString(font, title, cx, panelY0 + 9, COLOR_TITLE);

        // Strip: dark bed, then icon cells clipped to it so the edges can fade.
        g.fill(stripX - 2, stripY - 2, stripX + stripW + 2, stripY + CELL_H + 2, COLOR_BORDER);
        // Clipping cuts partly visible end cells at the strip edge.
        g.enableScissor(stripX, stripY, stripX + stripW, stripY + CELL_H);
        g.fill(stripX, stripY, stripX + stripW, stripY + CELL_H, COLOR_CELL_BG);
        // Only cells near the pointer are drawn, plus spare cells on each side so partly visible
        // ones are not missed. The bounds stay inside the strip.
        int first = Math.max(0, (int) cellPos - visibleCells / 2 - 1);
        int last = Math.min(strip.size() - 1, (int) cellPos + visibleCells / 2 + 2);
        for (int i = first; i <= last; i++) {
            // Cell i sits (i - cellPos) cell widths from the pointer at cx.
            float cellCenter = cx + (i - cellPos) * CELL_W;
            drawCell(g, strip.get(i), Math.round(cellCenter), stripY, landed && i == LANDING_CELL);
        }
        // Edge fade, four steps per side.
        for (int s = 0; s < 4; s++) {
            // Alpha steps 160, 120, 80, 40 across four 7px bands, giving a 28px fade on each side.
            int alpha = 160 - s * 40;
            g.fill(stripX + s * 7, stripY, stripX + (s + 1) * 7, stripY + CELL_H, alpha << 24);
            g.fill(stripX + stripW - (s + 1) * 7, stripY, stripX + stripW - s * 7, stripY + CELL_H, alpha << 24);
        }
        g.disableScissor();

        // Pointer: a bar from above the strip to below it, with small notches at both ends.
        g.fill(cx - 1, stripY - 5, cx + 1, stripY + CELL_H + 5, COLOR_MARKER);
        for (int s = 0; s < 3; s++) {
            int half = 3 - s;
            // Notches taper from 6px to 2px wide toward the strip.
            g.fill(cx - half, stripY - 5 + s, cx + half, stripY - 4 + s, COLOR_MARKER);
            g.fill(cx - half, stripY + CELL_H + 4 - s, cx + half, stripY + CELL_H + 5 - s, COLOR_MARKER);
        }

        if (landed) {
            renderResult(g, cx, stripY, now);
        } else {
            g.drawCenteredString(font, Component.translatable("awakened.spinner.skip"),
                    cx, stripY + CELL_H + 18, COLOR_DIM);
        }
    }

    private void drawCell(GuiGraphics g, Power power, int centerX, int stripY, boolean highlight) {
        int x0 = centerX - CELL_W / 2;
        int rgb = power.themeColor() & 0xFFFFFF;

        g.fill(x0 + 2, stripY + 2, x0 + CELL_W - 2, stripY + CELL_H - 2, 0x40000000 | rgb);
        g.fill(x0 + 2, stripY + 2, x0 + CELL_W - 2, stripY + 4, 0xCC000000 | rgb);

        int ix = centerX - ICON / 2;
        int iy = stripY + 8;
        g.pose().pushPose();
        g.pose().translate(ix, iy, 0);
        g.pose().scale(ICON / 16F, ICON / 16F, 1.0F);
        g.blit(iconOf(power), 0, 0, 0, 0, 16, 16, 16, 16);
        g.pose().popPose();

        if (highlight) {
            int c = 0xFF000000 | rgb;
            g.fill(x0 + 1, stripY + 1, x0 + CELL_W - 1, stripY + 2, c);
            g.fill(x0 + 1, stripY + CELL_H - 2, x0 + CELL_W - 1, stripY + CELL_H - 1, c);
            g.fill(x0 + 1, stripY + 1, x0 + 2, stripY + CELL_H - 1, c);
            g.fill(x0 + CELL_W - 2, stripY + 1, x0 + CELL_W - 1, stripY + CELL_H - 1, c);
        }
        g.fill(x0 + CELL_W - 1, stripY, x0 + CELL_W, stripY + CELL_H, COLOR_BORDER);
    }

    private void renderResult(GuiGraphics g, int cx, int stripY, long now) {
        long since = now - landedAt;
        int rgb = result.themeColor() & 0xFFFFFF;

        // Expanding ring burst behind the winner — instant presence, fading within ~600ms.
        float burst = Math.min(1.0F, since / 600.0F);
        int midY = stripY + CELL_H / 2;
        for (int ringIdx = 0; ringIdx < 3; ringIdx++) {
            // Outer rings grow more slowly. Ring 0 reaches full size at 500ms and ring 1 at 600ms.
            // Ring 2 stops at 0.8 and holds radius 38 with alpha 9.
            float fr = Math.min(1.0F, burst * (1.2F - ringIdx * 0.2F));
            int r = (int) (fr * (24 + ringIdx * 12));
            int alpha = (int) ((1.0F - fr) * (88 - ringIdx * 20));
            if (alpha > 0 && r > 0) {
                g.fill(cx - r, midY - r, cx + r, midY + r, (alpha << 24) | rgb);
            }
        }

        // copy() is used so the bold style leaves the power's own name component untouched.
        Component name = result.displayName().copy().withStyle(ChatFormatting.BOLD);
        int nameY = stripY + CELL_H + 14;
        float s = 1.5F;
        g.pose().pushPose();
        g.pose().translate(cx, nameY, 0);
        g.pose().scale(s, s, 1.0F);
        g.drawCenteredString(font, name, 0, 0, 0xFF000000 | rgb);
        g.pose().popPose();
        g.drawCenteredString(font, Component.translatable("awakened.spinner.continue"),
                cx, nameY + 18, COLOR_DIM);

        if (since < FLASH_MS) {
            // The white flash fades linearly from alpha 180 to 0 over FLASH_MS.
            int alpha = (int) (180 * (1.0F - since / (float) FLASH_MS));
            if (alpha > 0) {
                g.fill(0, 0, width, height, (alpha << 24) | 0xFFFFFF);
            }
        }
    }

    /** A tick as each new cell centres under the pointer. Pitch rises with progress; volume is
     *  constant. */
    private void tickPassingIcons(long now, float cellPos, float eased) {
        int cell = Math.round(cellPos);
        if (cell == lastCell) {
            return;
        }
        // Recorded even when the tick is skipped below, so a suppressed cell is never played late.
        lastCell = cell;
        if (now - lastTickAt < MIN_TICK_GAP_MS) {
            return;
        }
        lastTickAt = now;
        // Pitch climbs from 0.7 at the start to 1.4 at the stop.
        play(SoundEvents.NOTE_BLOCK_HAT.value(), 0.7F + 0.7F * eased, 0.5F);
    }

    private void land(long now) {
        landed = true;
        landedAt = now;
        lastCell = LANDING_CELL;
        play(SoundEvents.PLAYER_LEVELUP, 1.0F, 0.9F);
        play(SoundEvents.NOTE_BLOCK_BELL.value(), 1.4F, 0.8F);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // handleClick always returns true, so super.mouseClicked is never reached.
        return handleClick() || super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean handleClick() {
        if (landed) {
            onClose();
        } else {
            // Tell the server and jump the animation to the result so the player never has to
            // watch it crawl.
            sendSkipOnce();
            // Rewinding start puts progress at 1, so the strip draws at its resting spot from the
            // next frame.
            start = Util.getMillis() - SPIN_MS;
            land(Util.getMillis());
        }
        return true;
    }

    @Override
    public void removed() {
        // Backstop: if the screen leaves before landing, the server is still told to skip.
        if (!landed) {
            sendSkipOnce();
        }
        super.removed();
    }

    /** One skip packet per screen, whether the click or the close path gets there. */
    private void sendSkipOnce() {
        if (!skipSent) {
            skipSent = true;
            sendSkip();
        }
    }

    private static void sendSkip() {
        // Also reached from open(), where no screen exists yet.
        if (Minecraft.getInstance().getConnection() == null) {
            return; // no connection, e.g. while disconnecting
        }
        PacketDistributor.sendToServer(SkipCatalystSpinPayload.INSTANCE);
    }

    private static void play(SoundEvent sound, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
