package com.mimevel.awakened.client.screen;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * Client-side radial pie menu. Items are arranged around a ring (N clockwise from 12 o'clock);
 * the one under the cursor is both highlighted AND the confirmed pick — release the backing
 * {@code openKey} to commit, no second click.
 *
 * <p>The wedges are drawn as a fan of small filled quads, and every item shows an optional
 * 16x16 icon texture (falling back to a colour swatch). Game-harmless: {@link #isPauseScreen()}
 * is {@code false}, so the world keeps ticking; the committed action is delivered via the
 * {@code onSelect} int callback.</p>
 *
 * <p>Locked options render dim with a hint and never commit — picking one plays a soft fail
 * sound instead.</p>
 */
public final class RadialWheelScreen extends AwakenedScreen {

    /**
     * One wheel slot.
     *
     * @param icon         16x16 texture drawn above the label; may be null (a colour swatch is used)
     * @param color        swatch colour, and the base the hover highlight is blended over
     * @param locked       dim + not selectable (a tease/hint, not a failure count)
     * @param lockHint     shown under the name when locked (e.g. "lv 10")
     * @param selected     gets a persistent "this is the active one" ring marker
     * @param payloadIndex opaque int handed to {@code onSelect} on commit
     * @param cost         a small line under the name; may be null
     * @param affordable   false draws the cost in the warning colour and dims the icon, without
     *                     hiding the wedge
     */
    public record RadialOption(ResourceLocation icon, int color, Component label, boolean locked, Component lockHint, boolean selected, int payloadIndex, Component cost, boolean affordable) {}

    private static final int RING_RADIUS = 70;   // label-drawing ring
    private static final int DEAD_ZONE = 22;      // inner radius with no hover → "cancel" zone
    private static final int OUTER = 92;          // sector wedge outer radius (drawn)
    private static final int INNER = 30;          // sector wedge inner radius (dead-zone cut)
    private static final int SECTOR_STEPS = 10;   // quads per wedge for a smooth arc when n is small

    private static final int BACKDROP = 0x88000000;
    private static final int HUB = 0xC8101418;
    private static final int WEDGE = 0x55202833;
    private static final int WEDGE_HOVER = 0x99FFFFFF;
    private static final int LABEL = 0xFFFFFFFF;
    private static final int LABEL_DIM = 0xFF8A8A92;
    private static final int RING = 0xFFFFFFFF;
    private static final int COST_OK = 0xFFC8E6A0;     // affordable cost
    private static final int COST_LOW = 0xFFE2403A;    // can't afford

    private final List<RadialOption> options;
    private final IntConsumer onSelect;
    private final KeyMapping openKey;

    private int hovered = -1;     // -1 = inner dead zone
    private boolean committed;

    public RadialWheelScreen(Component title, List<RadialOption> options, IntConsumer onSelect, KeyMapping openKey) {
        super(title);
        this.options = options;
        this.onSelect = onSelect;
        this.openKey = openKey;
    }

    @Override
    public boolean isPauseScreen() {
        // Game-harmless: the world keeps ticking while the wheel is open.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Hold-to-open: the instant the binding is physically released, commit the current hover.
        // We check the RAW key state rather than `openKey.isDown()`.
        if (!openKeyHeld()) commit();
    }

    /** Is the open key physically held, independent of {@code KeyMapping.isDown}. */
    private boolean openKeyHeld() {
        int code = this.openKey.getKey().getValue();
        // An unknown key means "unbound" — treat as not held.
        if (code == InputConstants.UNKNOWN.getValue()) return false;
        long window = this.minecraft.getWindow().getWindow();
        return InputConstants.isKeyDown(window, code);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        Font font = this.minecraft.font;

        int cx = this.width / 2, cy = this.height / 2;
        int n = this.options.size();
        // Dim backdrop — one full-screen fill.
        g.fill(0, 0, this.width, this.height, BACKDROP);

        // Hover by angle from the cursor offset. Beyond the dead zone, the cursor's angle alone
        // picks the wedge; the distance is not clamped to the ring radius.
        double mdx = mouseX - cx, mdy = mouseY - cy;
        double mdist = Math.sqrt(mdx * mdx + mdy * mdy);
        // The n <= 0 test must come before the division by n and the floorMod below; floorMod
        // throws with a zero divisor. Hover begins at DEAD_ZONE (22), inside the drawn hub (INNER
        // 30), so the cursor can select while it is still over the hub.
        if (mdist < DEAD_ZONE || n <= 0) {
            this.hovered = -1; // dead zone — nothing highlighted, release cancels
        } else {
            // N at 12 o'clock, clockwise. atan2 is screen-space (x→right, y→down), so add 90° to
            // bring "up" to angle 0; round to the nearest wedge.
            double ang = Math.atan2(mdy, mdx) + Math.PI / 2.0;
            // floorMod folds the negative angles that atan2 can give back into 0..n-1. With n = 4
            // and the cursor straight left, the angle is π + π/2, and 3π/2 / (π/2) = 3, so option
            // 3 is picked.
            this.hovered = Math.floorMod((int) Math.round(ang / (Math.PI * 2.0 / n)), n);
        }

        // Dead-zone hub — a small no-selection disc in the middle.
        ringFill(g, cx, cy, 0, INNER, 0, Math.PI * 2, HUB);

        // max(1, n) keeps step finite when there are no options; the loop then draws nothing.
        double step = Math.PI * 2.0 / Math.max(1, n);
        for (int i = 0; i < n; i++) {
            RadialOption o = this.options.get(i);
            // Option i is centred at (i*step - π/2) — i=0 at 12 o'clock, step clockwise after.
            // Wedge spans [centre - step/2, centre + step/2]; visual gap via ±0.02 inner offset.
            double centre = i * step - Math.PI / 2.0;
            double a0 = centre - step / 2;
            double a1 = centre + step / 2;
            boolean isHover = (i == this.hovered);
            int fill = isHover ? blend(WEDGE_HOVER, o.color()) : WEDGE;
            // Trimming 0.02 rad off each side leaves a visible gap between neighbouring wedges.
            // The wedge starts at INNER + 1, just past the hub.
            ringFill(g, cx, cy, INNER + 1, OUTER, a0 + 0.02, a1 - 0.02, fill);

            int ix = cx + (int) Math.round(Math.cos(centre) * RING_RADIUS);
            int iy = cy + (int) Math.round(Math.sin(centre) * RING_RADIUS);
            // Dim the swatch on BOTH reasons it can be unavailable: a tease-lock (locked) or a
            // resource it can't afford (unaffordable). One visual, two meanings — the label +
            // cost text disambiguate.
            boolean dim = o.locked() || !o.affordable();
            // Icon: use the option's 16x16 texture when provided; otherwise fall back to a tiny
            // solid-colour swatch so an option without an icon still renders. The icon is blitted
            // at native size — no scaling.
            if (o.icon() != null) {
                drawIcon(g, o.icon(), ix - 8, iy - 12, dim);
            } else {
                int swatch = dim ? dim(o.color()) : o.color();
                int s = 14;
                g.fill(ix - s / 2, iy - s - 4, ix + s / 2, iy - 4, swatch);
            }
            // Persistent active-selection ring around the active icon, so the current
            // pick is visible even when not hovered.
            if (o.selected()) {
                int hw = 10, hh = 10;
                int rx0 = ix - hw, ry0 = iy - hh * 2, rx1 = ix + hw, ry1 = iy;
                g.fill(rx0, ry0, rx1, ry0 + 1, RING);
                g.fill(rx0, ry1 - 1, rx1, ry1, RING);
                g.fill(rx0, ry0, rx0 + 1, ry1, RING);
                g.fill(rx1 - 1, ry0, rx1, ry1, RING);
            }

            // Name, then the "locked" hint or the cost under it.
            String name = font.plainSubstrByWidth(o.label().getString(), 70);
            g.drawCenteredString(font, name, ix, iy + 2, o.locked() ? LABEL_DIM : LABEL);
            if (o.locked() && o.lockHint() != null) {
                g.drawCenteredString(font, o.lockHint(), ix, iy + 12, LABEL_DIM);
            } else if (!o.locked() && o.cost() != null) {
                // Cost line: the colour is the at-a-glance affordability signal, the text is the detail.
                g.drawCenteredString(font, o.cost(), ix, iy + 12, o.affordable() ? COST_OK : COST_LOW);
            }
        }
    }

    /**
     * Draw one option icon — blit the 16x16 {@link ResourceLocation} texture at ({@code x}, {@code y}).
     * When {@code dim} (locked / can't afford), draw a translucent dark tint over the icon.
     */
    private void drawIcon(GuiGraphics g, ResourceLocation icon, int x, int y, boolean dim) {
        g.blit(icon, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
        if (dim) {
            // Translucent dark wash.
            g.fill(x, y, x + 16, y + 16, 0x99202020);
        }
    }

    /** Fill the annulus sector [a0..a1] between [rInner..rOuter) as a fan of small quads. */
    private static void ringFill(GuiGraphics g, int cx, int cy, int rInner, int rOuter, double a0, double a1, int argb) {
        // At least SECTOR_STEPS angular samples, and more for wide sectors so samples stay about
        // 2px apart at the outer radius and the 4px squares overlap. Each sample is placed at the
        // middle of its slice, e.g. s = 0 is at a0 + da/2.
        int steps = Math.max(SECTOR_STEPS, (int) Math.ceil(Math.abs(a1 - a0) * rOuter / 2.0));
        double da = (a1 - a0) / steps;
        for (int s = 0; s < steps; s++) {
            double a = a0 + da * (s + 0.5);
            double ca = Math.cos(a), sa = Math.sin(a);
            for (int r = rInner; r < rOuter; r += 2) {
                int px = cx + (int) Math.round(ca * r);
                int py = cy + (int) Math.round(sa * r);
                // Squares are 4px wide on a 2px radial stride, so neighbouring squares along a ray
                // overlap with no gaps.
                g.fill(px - 2, py - 2, px + 2, py + 2, argb);
            }
        }
    }

    private void commit() {
        // tick calls this on every tick once the key is up. The flag keeps onSelect and onClose to
        // a single run.
        if (this.committed) return;
        this.committed = true;
        if (this.hovered >= 0 && this.hovered < this.options.size()) {
            RadialOption o = this.options.get(this.hovered);
            // Only locked blocks the pick. An unaffordable option is drawn dimmed but still
            // reaches onSelect. The callback gets payloadIndex, not the option's position in the
            // list.
            if (o.locked()) softFail();
            else this.onSelect.accept(o.payloadIndex());
        }
        onClose();
    }

    /** Soft fail sound for a locked pick. */
    private void softFail() {
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.4F, 0.7F);
        }
    }

    @Override
    public void onClose() {
        // Drain pending presses so the open key never leaves a buffered activation behind.
        while (this.openKey.consumeClick()) { /* drain */ }
        super.onClose();
    }

    // ---- colour helpers -----------------------------------------------------------------------

    private static int dim(int argb) {
        int a = (argb >>> 24) & 0xFF;
        // Each channel becomes c/3 + 40, which can never exceed 125, and alpha is kept. 0xFFFFFFFF
        // becomes 0xFF7D7D7D.
        int r = (((argb >> 16) & 0xFF) / 3) + 40;
        int gr = (((argb >> 8) & 0xFF) / 3) + 40;
        int b = ((argb & 0xFF) / 3) + 40;
        return (a << 24) | (r << 16) | (gr << 8) | b;
    }

    /** Blend an overlay colour toward a base fill, keeping the base's identity hue. */
    private static int blend(int over, int base) {
        int oa = (over >>> 24) & 0xFF;
        float t = oa / 255f;
        int r = (int) (((over >> 16) & 0xFF) * t + ((base >> 16) & 0xFF) * (1 - t));
        int gr = (int) (((over >> 8) & 0xFF) * t + ((base >> 8) & 0xFF) * (1 - t));
        int b = (int) ((over & 0xFF) * t + (base & 0xFF) * (1 - t));
        // The base's alpha is ignored and the result is always 0xCC alpha. With WEDGE_HOVER, t =
        // 153/255 = 0.6, so a red base 0xFF0000 gives 0xCCFF9999.
        return 0xCC000000 | (r << 16) | (gr << 8) | b; // baseline 0.80-alpha fill
    }
}
