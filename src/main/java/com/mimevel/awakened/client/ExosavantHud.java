package com.mimevel.awakened.client;

import com.mimevel.awakened.content.exosavant.ArtilleryBarrageAbility;
import com.mimevel.awakened.content.exosavant.ExoPiece;
import com.mimevel.awakened.content.exosavant.ExoTags;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.mixin.GameRendererFovAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * The Exosavant heads-up display layer. It only draws while the local player's power is
 * "exosavant", the GUI is not hidden and the camera is in first person.
 *
 * <p>It owns only view translation and pixel layout. Gameplay state (what is tagged, suit
 * pieces, flight, failsafe) is read from the synced {@link ExoVisual} attachment and from
 * {@link ClientPowerState}.
 */
public final class ExosavantHud implements LayeredDraw.Layer {

    /** Neutral steel text/readout colour. */
    private static final int STEEL_RGB = 0xC8E6FF;

    // ---- Signal colours (theme-independent) --------------------------------------------
    /** Red lock-on / primary target. */
    private static final int LOCK_RGB = 0xFF5A5A;
    /** Revealed tagged target. */
    private static final int SCAN_RED_RGB = 0xE0322D;
    /** Tagged contact seen through a wall. */
    private static final int TAG_THRU_RGB = 0xFFA63A;
    private static final int WARN_RGB = 0xFF4040;        // warnings / damage feedback
    // ---- State signals -----------------------------------------------------------------
    private static final int HP_OK_RGB = 0x60FF6A;       // healthy band
    private static final int HP_WARN_RGB = 0xFFB14A;     // degraded
    private static final int ABSORB_RGB = 0xFFEFC8;      // absorption drawn over the HP bar end
    private static final int POWER_RGB = 0x4FC8FF;      // power reserve (stamina internally)
    private static final int LOWPOWER_RGB = 0xFF8A4A;    // reserve below 20%
    private static final int ARMOR_RGB = 0xBFD2E0;       // defense stat
    private static final int READY_RGB = 0x46E6A8;      // "armed/ready"

    // ---- Layout ------------------------------------------------------------------------
    private static final int FRAME_MARGIN = 14;
    private static final int FRAME_BRACKET = 20;

    // Left cluster geometry (fixed-pixel status rows; positions never change with values).
    private static final int CLUSTER_X = 16;
    private static final int CLUSTER_Y = 16;
    /** Speed (blocks/tick) above which the jet speed streaks start to appear. */
    private static final double STREAK_FLOOR_BPT = 0.9;
    private static final int LABEL_SEG_W = 24;     // px for label text
    private static final int GAUGE_W = 96;         // px for gauge beam
    private static final int GAUGE_H = 5;
    private static final int GAUGE_CELL = 16;      // px between gauge segment marks
    private static final int ROW_PITCH = 13;
    private static final int VALUE_GAP = 5;        // gap between beam end and value text
    private static final int VALUE_COL_W = 22;     // px reserved for right-aligned value

    // Status-light rows
    private static final int LED_SIZE = 4;         // px per LED square

    // Suit silhouette card size (px)
    private static final int SIL_W = 24;
    private static final int SIL_H = 40;

    // Boot sequencer (activation) and shutdown fade
    private static final long BOOT_MS = 1200L;
    private static final long COLLAPSE_MS = 350L;

    // Damage flash
    private static final long DAMAGE_FLASH_MS = 320L;

    // Failsafe "ENGAGED" flash and recharge time
    private static final long FAILSAFE_FLASH_MS = 1600L;
    private static final long FAILSAFE_COOLDOWN_MS = 90000L;

    // Health fraction below which the low-health band and warning appear.
    private static final float LOW_HP_FRACTION = 0.30f;

    // Primary bracket minimum size
    private static final int PRIMARY_MIN_HALF_W = 9;
    private static final int PRIMARY_MIN_HALF_H = 12;
    private static final int LABEL_GAP = 6;

    // AR world-space name tags
    private static final double AR_SCAN_RADIUS = 28.0;
    private static final double AR_RANGE = 28.0;       // tags are fully faded at this distance
    private static final double AR_NAME_DIST = 24.0;   // show name text up close
    private static final double AR_FADE_START = 14.0;  // tags fade over the last 14 blocks of range
    private static final int AR_MAX_TAGS = 10;
    private static final int AR_BRACKET_ALPHA = 205;   // base corner-tick alpha
    private static final int AR_NAME_ALPHA = 220;      // name text alpha
    private static final int AR_HP_ALPHA = 200;        // HP tick alpha

    // Threat scanner
    private static final double THREAT_SCAN_RADIUS = 24.0;
    private static final int THREAT_PROCESS_CAP = 96;    // entities examined per frame
    private static final int MAX_THREATS = 8;
    private static final int MAX_THREAT_LINES = 4;
    private static final int THREAT_ARROW_CAP = 6;
    private static final double PROJ_MIN_SPEED = 0.3;    // blocks/tick
    private static final double PROJ_MAX_DIST = 32.0;
    private static final double PROJ_APPROACH_COS = 0.5; // ~60° toward-the-player cone
    private static final double PROJ_MAX_TTI = 2.5;      // seconds
    private static final int O2_LOW_THRESHOLD = 60;      // air supply
    private static final int THREAT_LIST_TOP = 34;
    private static final int THREAT_LINE_PITCH = 11;
    private static final int THREAT_ICON = 8;
    private static final int THREAT_EDGE_MARGIN = 24;
    private static final int THREAT_ARROW_H = 9;
    private static final int THREAT_ARROW_W = 5;

    /** Dark backing colour used behind panels and floating labels. */
    private static final int PLATE_RGB = 0x05080C;

    private Player lastPlayer;          // player-identity latch — reset on login/respawn
    private long settleUntilMs;         // settle window: bind quietly before driving animation
    private boolean lastSuited;
    private boolean lastFailsafeReady;
    private float lastHealth = -1f;
    private long bootStartMs;              // drives the activation boot sequencer
    private long collapseStartMs = -COLLAPSE_MS; // drives the shutdown fade; starts settled off
    private long damageFlashUntil;      // local damage feedback
    private long failsafeFlashUntil;   // "FAILSAFE ENGAGED" flash window
    private long failsafeWentBusyAt;   // when failsafe last went READY→charging, for the charge-back bar
    // Reusable projector buffer (single-threaded render) — avoids per-frame float[3] allocations.
    private final float[] proj = new float[3];
    // Entities drawn by the AR pass this frame; drawTargets skips them for the contact diamond.
    private final Set<Integer> arTagged = new HashSet<>();
    // Dark recess colour for the silhouette visor and chest seam.
    private static final int SIL_RECESS_RGB = 0x0A141E;


    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        // Only inside a world; F1/hideGui suppresses this layer like the vanilla HUD.
        if (player == null || mc.level == null || mc.options.hideGui) return;

        ClientPowerState state = ClientPowerState.get();
        if (!"exosavant".equals(state.powerId())) return;
        Power power = PowerRegistry.get("exosavant");
        if (power == null) return;

        // Suit state comes from the synced player attachment.
        ExoVisual vis = player.getData(AwakenedAttachments.EXO_VISUAL);
        long now = nowMs();

        // The HUD is shown while suited with the visor closed and a helmet built.
        boolean suited = vis.suited() && !vis.visorOpen()
                && ((vis.builtMask() & ExoPiece.HELMET.bit()) != 0);
        // A new Player instance (login, respawn, dimension change) re-seeds every latch from the
        // current state. This runs before the edge checks below, so lastSuited equals suited on
        // this frame and no boot or shutdown transition fires from the bind itself.
        if (player != lastPlayer) {
            // Re-bind quietly on a new player instance (login/respawn) without replaying
            // the boot/shutdown sequences, and wait out a short settle window before
            // treating suit changes as transitions.
            lastPlayer = player;
            lastSuited = suited;
            lastFailsafeReady = vis.failsafeReady();
            lastHealth = suited ? player.getHealth() : -1f;
            // Starting one full BOOT_MS in the past makes intro read 1 at once, so an
            // already-suited player skips the boot cascade.
            bootStartMs = suited ? now - BOOT_MS : now;
            // Far enough in the past that the shutdown fade reads 0, so an unsuited player draws
            // nothing after the bind.
            collapseStartMs = -COLLAPSE_MS;                  // settled off at bind
            damageFlashUntil = 0;
            failsafeFlashUntil = 0;
            // For 500 ms after a bind, suit changes update lastSuited without animating. This
            // covers attachment values that arrive a few frames after the player instance.
            settleUntilMs = now + 500L;
        }
        // Suit engaged: start the boot sequencer (skipped inside the settle window).
        if (suited && !lastSuited) {
            // Inside the settle window the boot is marked finished instead of replayed. lastHealth
            // is seeded here, so the damage check below compares hp with itself and cannot flash
            // on the suit-on frame.
            bootStartMs = now < settleUntilMs ? now - BOOT_MS : now;
            lastHealth = player.getHealth();
        }
        // Suit off: start the shutdown fade.
        else if (!suited && lastSuited && now >= settleUntilMs) {
            // Outside the settle window only. Inside it collapseStartMs stays settled, so the HUD
            // vanishes without the fade.
            collapseStartMs = now;
        }
        // Failsafe READY→not-ready edge while armed: flash "ENGAGED" and start the charge-back bar.
        boolean fsReady = vis.failsafeReady();
        // Fires once, on the frame the synced flag drops from ready to not-ready while armed.
        // lastFailsafeReady is updated every frame after this, including frames where the HUD
        // later returns early, so no edge is missed while in third person or faded out.
        if (vis.failsafeArmed() && lastFailsafeReady && !fsReady) {
            failsafeFlashUntil = now + FAILSAFE_FLASH_MS;
            failsafeWentBusyAt = now;
        }
        lastFailsafeReady = fsReady;

        // Health sampled every frame drives the damage-flash transient.
        if (suited) {
            float hp = player.getHealth();
            // The 0.01 margin ignores float noise in synced health. The -1 sentinel means there is
            // no baseline yet, so the first suited frame never flashes.
            if (lastHealth >= 0f && hp < lastHealth - 0.01f) damageFlashUntil = now + DAMAGE_FLASH_MS;
            lastHealth = hp;
        } else {
            lastHealth = -1f;
        }
        lastSuited = suited;

        int theme = power.themeColor();

        // Boot ramps 0→1 while suited; shutdown fades 1→0 afterwards. Fully faded draws nothing.
        float intro = suited ? clamp01((now - bootStartMs) / (float) BOOT_MS)
                : 1f - clamp01((now - collapseStartMs) / (float) COLLAPSE_MS);
        // All latch updates above must stay before this return and the first-person check.
        // Otherwise transitions that happen while hidden would be seen late and replayed. The
        // shutdown fade always starts from 1, whatever boot progress it interrupts.
        if (intro <= 0.002f) return;

        // The HUD is first-person only.
        if (!mc.options.getCameraType().isFirstPerson()) return;

        // Entity markers interpolate with this partial tick, so they track smoothly between game
        // ticks.
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);

        int sw = g.guiWidth();
        int sh = g.guiHeight();
        int cx = sw / 2;
        int cy = sh / 2;
        Font font = mc.font;

        float lowHp = lowHpSeverity(player);
        float dmgFlash = damageFlashUntil > now
                ? (damageFlashUntil - now) / (float) DAMAGE_FLASH_MS : 0f;

        // Damage / low-health bands — behind all panels.
        drawDamageFeedback(g, sw, sh, now, dmgFlash, lowHp, intro);
        boolean glitching = dmgFlash > 0f;
        drawFrame(g, sw, sh, intro, theme, glitching, now);          // corner + edge brackets

        // --- Top heading tape ---
        drawHeading(g, font, player, cx, intro, theme, partialTick);

        // Resolve the primary target among the tagged entities, then draw AR tags for nearby
        // enemies and markers for the tagged set.
        LivingEntity primary = null;
        // Target markers wait until the boot is 60% through, so they appear after the frame
        // brackets. Nothing is drawn on them during the shutdown fade.
        if (suited && intro > 0.6f) {
            // Nothing tagged → no primary; skip the entity lookup.
            if (!vis.taggedIds().isEmpty()) primary = computePrimary(mc, player, vis, partialTick);
            // Cleared every pass before the AR tags refill it. drawTargets reads it in the same
            // frame to avoid a second marker on one entity.
            arTagged.clear();
            if ((vis.builtMask() & ExoPiece.HELMET.bit()) != 0) {
                drawArTags(g, mc, font, player, primary, partialTick, sw, sh, theme, intro, arTagged);
            }
            if (!vis.taggedIds().isEmpty()) {
                drawTargets(g, mc, font, player, vis, primary, partialTick, sw, sh, theme, arTagged);
                if (primary != null) drawDossier(g, font, player, primary, sw, sh, theme, intro);
            }
        }

        // Artillery fire-mission preview while the barrage ability is selected.
        Ability selected = power.ability(state.activeSlot());
        if (suited && intro > 0.6f && selected instanceof ArtilleryBarrageAbility) {
            drawBarragePreview(g, mc, font, player, partialTick, sw, sh, theme);
        }

        // Reticle: lock brackets (primary) > scanning ring (analyzing) > idle cross.
        int reticleMode = primary != null ? 2 : vis.analyzing() ? 1 : 0;
        // Priority: a resolved primary wins over analyzing, and analyzing wins over idle.
        drawReticle(g, cx, cy, reticleMode, now, intro, theme);

        // Threat warnings: list under the heading plus markers/edge arrows.
        if (suited && intro > 0.6f) {
            drawThreatWarnings(g, mc, font, player, partialTick, sw, sh, cx, cy, intro);
        }

        // Left status group.
        drawStatusCluster(g, font, state, vis, player, selected, now, dmgFlash, theme, intro);

        // Flight instruments, only while flying.
        if (vis.flying() && intro > 0.5f) {
            drawFlightInstruments(g, font, state, player, cx, cy, sw,
                    vis.jet(), vis.afterburner(), vis.flightSpeed(), vis.boostCd(), theme);
        }

        // Center headlines: failsafe flash > boot sequencer / shutdown, plus low-health warning.
        drawHeadlines(g, font, cx, cy, sw, sh, now, intro, suited, lowHp, theme,
                vis.builtMask(), vis.chipInstalled());
    }

    // ==================================================================================
    // Screen frame + targeting reticle                                                    //
    // ==================================================================================

    /** Corner brackets + edge tick marks. */
    private void drawFrame(GuiGraphics g, int sw, int sh, float intro, int theme, boolean glitch, long now) {
        int a = (int) (70 * intro);                           // transparent by default; readable without covering the game
        // Glitch adds 40 to the alpha but the cap stays at 110. At full intro the brackets go from
        // alpha 70 to 110, red while damaged.
        int col = argb(glitch ? WARN_RGB : theme, Math.min(110, a + (glitch ? 40 : 0)));
        int len = Math.round(FRAME_BRACKET * intro);
        int m = FRAME_MARGIN;

        // Four corner brackets
        corner(g, m, m, 1, 1, len, col);
        corner(g, sw - m, m, -1, 1, len, col);
        corner(g, m, sh - m, 1, -1, len, col);
        corner(g, sw - m, sh - m, -1, -1, len, col);

        // Centered edge lines in the middle of each edge
        int edgeA = (int) (36 * intro);
        int half = Math.round(sw * 0.18f * intro);
        int edge = argb(theme, edgeA);
        g.fill(sw / 2 - half, m, sw / 2 + half, m + 1, edge);
        g.fill(sw / 2 - half, sh - m - 1, sw / 2 + half, sh - m, edge);
        int vHalf = Math.round(sh * 0.16f * intro);
        g.fill(m, sh / 2 - vHalf, m + 1, sh / 2 + vHalf, edge);
        g.fill(sw - m - 1, sh / 2 - vHalf, sw - m, sh / 2 + vHalf, edge);
    }

    private static void corner(GuiGraphics g, int x, int y, int sx, int sy, int len, int color) {
        int x0 = sx > 0 ? x : x - len;
        int x1 = sx > 0 ? x + len : x;
        g.fill(x0, y, x1, y + 2, color);
        int y0 = sy > 0 ? y : y - len;
        int y1 = sy > 0 ? y + len : y;
        g.fill(x, y0, x + 2, y1, color);
    }

    // Pixel reticle. mode: 0 = idle cross, 1 = analyzing (rotating ring), 2 = lock (brackets).
    private void drawReticle(GuiGraphics g, int cx, int cy, int mode, long now, float intro, int theme) {
        // The modulo keeps t under 100 s, so the float seconds keep enough precision for smooth
        // sine motion. The animation jumps once per 100 s wrap.
        float t = (now % 100000L) / 1000f;
        if (mode == 2) {                                      // closed red brackets — primary lock
            int col = argb(LOCK_RGB, (int) (230 * intro));
            int r = 7;
            tick(g, cx - r, cy - r, 1, 1, 4, col);
            tick(g, cx + r, cy - r, -1, 1, 4, col);
            tick(g, cx - r, cy + r, 1, -1, 4, col);
            tick(g, cx + r, cy + r, -1, -1, 4, col);
            g.fill(cx - 1, cy - 1, cx + 1, cy + 1, col);
        } else if (mode == 1) {                               // analyzing — rotating dot ring
            int col = argb(theme, (int) (210 * intro));
            float base = t * 3.2f;
            int r = 9;
            for (int i = 0; i < 8; i++) {
                double ang = base + i * (Math.PI / 4);
                int px = cx + (int) Math.round(Math.cos(ang) * r);
                int py = cy + (int) Math.round(Math.sin(ang) * r);
                g.fill(px - 1, py - 1, px + 1, py + 1, col);
            }
            g.fill(cx, cy, cx + 1, cy + 1, col);
        } else {
            int col = argb(theme, (int) (150 * intro));        // idle breathing cross
            // Breathing gap radius swings between 5 and 9 px (2 × (1 + sin) spans 0 to 4).
            int r = 5 + (int) Math.round(2 * (1 + Math.sin(t * 2.0)));
            g.fill(cx - r - 4, cy, cx - r, cy + 1, col);
            g.fill(cx + r + 1, cy, cx + r + 5, cy + 1, col);
            g.fill(cx, cy - r - 4, cx + 1, cy - r, col);
            g.fill(cx, cy + r + 1, cx + 1, cy + r + 5, col);
            g.fill(cx, cy, cx + 1, cy + 1, argb(theme, (int) (90 * intro)));
        }
    }

    private static void tick(GuiGraphics g, int x, int y, int sx, int sy, int len, int color) {
        // L-shaped corner tick, opening toward (sx, sy)
        int x0 = sx > 0 ? x : x - len;
        int x1 = sx > 0 ? x + len : x;
        g.fill(x0, y, x1, y + 1, color);
        int y0 = sy > 0 ? y : y - len;
        int y1 = sy > 0 ? y + len : y;
        g.fill(x, y0, x + 1, y1, color);
    }

    // Markers for the synced tagged set: primary bracket, revealed diamond, or a contact
    // diamond for tagged entities the AR pass did not draw this frame.
    private void drawTargets(GuiGraphics g, Minecraft mc, Font font, Player player,
            ExoVisual vis, LivingEntity primary, float partialTick, int sw, int sh, int theme, Set<Integer> arTagged) {
        CamBasis cam = basis(mc, sw, sh, partialTick);
        for (int id : vis.taggedIds()) {
            Entity e = mc.level.getEntity(id);
            if (!(e instanceof LivingEntity foe) || !foe.isAlive() || foe == player) continue;

            // Interpolated body center
            Vec3 center = foe.getPosition(partialTick).add(0, foe.getBbHeight() * 0.5, 0);
            // proj is a shared buffer. Read it right after each project call, before anything else
            // can project.
            if (!project(center, cam.pos, cam.fwd, cam.up, cam.left, cam.tanHalfV, cam.aspect, sw, sh, proj)) continue;
            float scrX = proj[0], scrY = proj[1], depth = proj[2];

            // Only draw if on-screen (with a buffer for the marker size)
            if (scrX < -40 || scrX > sw + 40 || scrY < -40 || scrY > sh + 40) continue;

            // Entity screen size
            float pxPerWorld = (sh * 0.5f) / (cam.tanHalfV * depth);
            // Worked example: sh 240, tanHalfV 0.7 (70° FOV) and depth 10 give 120 / 7 ≈ 17 px per
            // block, so a 1.95-tall mob gets halfH ≈ 16. The 6 and 5 px floors keep distant
            // markers visible.
            int halfH = (int) Math.max(6, foe.getBbHeight() * 0.5f * pxPerWorld);
            int halfW = (int) Math.max(5, foe.getBbWidth() * 0.5f * pxPerWorld);

            // The on-screen test above allows a 40 px overhang, so a marker slides off the edge
            // instead of popping.
            int ix = Math.round(scrX), iy = Math.round(scrY);
            double dist = Math.sqrt(foe.distanceToSqr(player));

            if (foe == primary) {
                // PRIMARY: closed red bracket + HP bar + distance + pulsing LOCK diamond
                drawPrimaryBracket(g, font, ix, iy, halfW, halfH, foe, dist, theme);
            } else if (RevealClient.isRevealed(foe)) {
                // Revealed tagged entity: red diamond + distance
                boolean occluded = occludedByBlock(mc, player, cam.pos, center);
                // The diamond sits 6 px above the top of the projected box. Occlusion is traced
                // from the camera position, not the eye.
                drawTaggedDiamond(g, font, ix, iy - halfH - 6, occluded, dist);
            } else if (!arTagged.contains(id)) {
                // Tagged but not drawn by the AR pass this frame
                boolean occluded = occludedByBlock(mc, player, cam.pos, center);
                drawContactDiamond(g, font, ix, iy - halfH - 6, theme, occluded, dist);
            }
        }
    }

    // Primary target: closed red pixel bracket + HP readout + distance + pulsing LOCK diamond
    private void drawPrimaryBracket(GuiGraphics g, Font font, int cx, int cy,
                                    int halfW, int halfH, LivingEntity foe, double dist, int theme) {
        int col = argb(LOCK_RGB, 235);
        // Minimum bracket size, so small or distant primaries still leave room for the HP beam and
        // the LOCK diamond.
        halfW = Math.max(halfW, PRIMARY_MIN_HALF_W);
        halfH = Math.max(halfH, PRIMARY_MIN_HALF_H);
        int x0 = cx - halfW, x1 = cx + halfW, y0 = cy - halfH, y1 = cy + halfH;
        int arm = Math.max(4, Math.min(halfW, halfH) / 2);
        tick(g, x0, y0, 1, 1, arm, col);
        tick(g, x1, y0, -1, 1, arm, col);
        tick(g, x0, y1, 1, -1, arm, col);
        tick(g, x1, y1, -1, -1, arm, col);
        // HP readout beam above the bracket
        float hpFrac = clamp01(foe.getHealth() / Math.max(1, foe.getMaxHealth()));
        int by = y0 - 5;
        g.fill(x0 - 1, by - 1, x1 + 1, by + 2, argb(0x000000, 160));
        g.fill(x0, by, x0 + Math.round((x1 - x0) * hpFrac), by + 1,
                argb(hpFrac > LOW_HP_FRACTION ? HP_OK_RGB : LOCK_RGB, 235));
        // Distance + LOCK below the bracket, LOCK diamond at the top center
        String distStr = (int) dist + "m";
        float ls = 0.6f;
        int distW = Math.round(font.width(distStr) * ls);
        int lockW = Math.round(font.width("LOCK") * ls);
        // The slot is widened until the distance text, a 6 px gap and LOCK fit between the bracket
        // sides without overlapping.
        int needHalf = (distW + 6 + lockW + 1) / 2;
        int slotHalf = Math.max(halfW, needHalf);
        int ly = y1 + 3;
        backedString(g, font, distStr, cx - slotHalf, ly, ls, argb(theme, 230));
        backedString(g, font, "LOCK", cx + slotHalf - lockW, ly, ls, col);
        // Pulse alpha runs 80 to 240 with a period of about 754 ms. The min(255) matters because
        // argb keeps only the low 8 bits.
        int pulse = (int) (160 + 80 * Math.sin(nowMs() / 120.0));
        diamond(g, cx, y0 + Math.max(3, halfH / 6), 3, argb(LOCK_RGB, Math.min(255, pulse)));
    }

    // Revealed tagged entity: red diamond + distance below; hollow when behind a block.
    private void drawTaggedDiamond(GuiGraphics g, Font font, int cx, int cy,
                                   boolean occluded, double dist) {
        int r = 5;
        // dark backing diamond
        diamond(g, cx, cy, r + 1, argb(PLATE_RGB, 170));
        int col = argb(SCAN_RED_RGB, occluded ? 225 : 230);
        if (occluded) {
            hollowDiamond(g, cx, cy, r, col);
            g.fill(cx, cy, cx + 1, cy + 1, col);
        } else {
            diamond(g, cx, cy, r, col);
            g.fill(cx, cy - 1, cx + 1, cy + 1, argb(0xFFFFFF, 220));
        }
        backedCentered(g, font, (int) dist + "m", cx, cy + r + 3, 0.5f, argb(SCAN_RED_RGB, 205));
    }

    // Tagged contact: theme-coloured diamond; behind a block it turns into a hollow orange diamond.
    private void drawContactDiamond(GuiGraphics g, Font font, int cx, int cy, int theme,
                                    boolean occluded, double dist) {
        int r = 5;
        // dark backing diamond
        diamond(g, cx, cy, r + 1, argb(PLATE_RGB, 170));
        if (occluded) {
            int col = argb(TAG_THRU_RGB, 225);
            hollowDiamond(g, cx, cy, r, col);
            g.fill(cx, cy, cx + 1, cy + 1, col);
        } else {
            diamond(g, cx, cy, r, argb(theme, 220));
            g.fill(cx, cy - 1, cx + 1, cy + 1, argb(0xFFFFFF, 220));
        }
        backedCentered(g, font, (int) dist + "m", cx, cy + r + 3, 0.5f, argb(occluded ? TAG_THRU_RGB : theme, 205));
    }

    // AR world-space tags for visible enemies in range, nearest first. Ids of drawn entities
    // are collected into {@code out}.
    private void drawArTags(GuiGraphics g, Minecraft mc, Font font, Player player, LivingEntity primary,
                            float partialTick, int sw, int sh, int theme, float intro, Set<Integer> out) {
        // inflate gives a cube, so corners reach about 48 blocks. drawArTag fades tags to nothing
        // at AR_RANGE anyway.
        AABB scan = player.getBoundingBox().inflate(AR_SCAN_RADIUS);
        // Enemies only.
        List<LivingEntity> foes = mc.level.getEntitiesOfClass(LivingEntity.class, scan,
                e -> e instanceof Enemy && e.isAlive() && e != player);
        if (foes.isEmpty()) return;
        // Sort by distance to player (draw nearest first)
        foes.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
        // Sorted nearest first, so the AR_MAX_TAGS cap keeps the closest enemies.
        CamBasis cam = basis(mc, sw, sh, partialTick);
        Vec3 eyePos = player.getEyePosition(partialTick);
        int drawn = 0;
        for (LivingEntity foe : foes) {
            // Only tags actually drawn count toward the cap. Skipped entities (primary, revealed,
            // off-screen, occluded) do not use a slot.
            if (drawn >= AR_MAX_TAGS) break;
            if (foe == primary) continue;                                      // drawn as the primary bracket
            if (RevealClient.isRevealed(foe)) continue;                        // drawn as the revealed diamond
            // Project entity center to screen
            Vec3 center = foe.getPosition(partialTick).add(0, foe.getBbHeight() * 0.5, 0);
            if (!project(center, cam.pos, cam.fwd, cam.up, cam.left, cam.tanHalfV, cam.aspect, sw, sh, proj)) continue;
            float scrX = proj[0], scrY = proj[1], depth = proj[2];
            // Unlike drawTargets, AR tags need the center strictly on screen, with no overhang.
            if (scrX < 0 || scrX > sw || scrY < 0 || scrY > sh) continue;
            // Line of sight required: no tag through blocks.
            if (occludedByBlock(mc, player, eyePos, center)) continue;
            // Bbox screen size
            float pxPerWorld = (sh * 0.5f) / (cam.tanHalfV * depth);
            // Floors are 1 px smaller than the tagged-marker floors, so AR brackets stay lighter.
            int halfH = (int) Math.max(5, foe.getBbHeight() * 0.5f * pxPerWorld);
            int halfW = (int) Math.max(4, foe.getBbWidth() * 0.5f * pxPerWorld);
            double dist = Math.sqrt(foe.distanceToSqr(player));

            // A fully faded tag draws nothing and uses no slot.
            if (!drawArTag(g, font, Math.round(scrX), Math.round(scrY), halfW, halfH, foe, dist, theme, intro)) continue;
            // Only drawn entities are recorded. A tagged entity skipped here still gets a contact
            // diamond from drawTargets.
            out.add(foe.getId());
            drawn++;
        }
    }

    /** True when a solid block lies between the eye and the target point. */
    private static boolean occludedByBlock(Minecraft mc, Player player, Vec3 eye, Vec3 target) {
        // COLLIDER shapes with fluids ignored, so water and lava never count as cover.
        HitResult hit = mc.level.clip(new ClipContext(
                eye, target, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // When nothing is hit, clip still returns a location, so the distance test keeps only a
        // block strictly in front of the target.
        return hit.getType() == HitResult.Type.BLOCK
                && hit.getLocation().distanceToSqr(eye) < target.distanceToSqr(eye);
    }

    /** AR tag: corner ticks, a thin HP line above, and the name when close; fades with distance. False when faded out. */
    private boolean drawArTag(GuiGraphics g, Font font, int cx, int cy,
                           int halfW, int halfH, LivingEntity foe, double dist, int theme, float intro) {
        // Worked example: 1 at 14 blocks or less, 0.5 at 21, 0 at 28. Linear over the last
        // AR_FADE_START blocks of AR_RANGE.
        float distFade = clamp01((float) ((AR_RANGE - dist) / AR_FADE_START));
        // Below 0.02 (beyond about 27.7 blocks) the tag is skipped entirely rather than drawn
        // near-invisible.
        if (distFade <= 0.02f) return false;
        // Top threat rating shifts the bracket colour toward the lock red.
        boolean hostile = threatRating(foe) >= 4;
        // Only rating 4 tints: 40% of the way from the theme colour to lock red.
        int col = argb(hostile ? lerpColor(theme, LOCK_RGB, 0.4f) : theme, fade((int) (AR_BRACKET_ALPHA * distFade), intro));
        int x0 = cx - halfW, x1 = cx + halfW, y0 = cy - halfH, y1 = cy + halfH;
        int arm = Math.max(2, Math.min(halfW, halfH) / 3);
        // 1px corner ticks
        tick(g, x0, y0, 1, 1, arm, col);
        tick(g, x1, y0, -1, 1, arm, col);
        tick(g, x0, y1, 1, -1, arm, col);
        tick(g, x1, y1, -1, -1, arm, col);

        // HP line above the bracket
        float hpFrac = clamp01(foe.getHealth() / Math.max(1, foe.getMaxHealth()));
        int by = y0 - 4;
        g.fill(x0 - 1, by - 1, x1 + 1, by + 2, argb(0, fade((int) (140 * distFade), intro)));
        int hpw = Math.round((x1 - x0) * hpFrac);
        if (hpw > 0) {
            g.fill(x0, by, x0 + hpw, by + 1, argb(hpBandColor(hpFrac), fade((int) (AR_HP_ALPHA * distFade), intro)));
        }
        // Name only when close enough.
        if (dist <= AR_NAME_DIST) {
            String name = foe.getDisplayName().getString().toUpperCase(Locale.ROOT);
            float ns = 0.6f;
            // Name width allows the bracket width plus 30 px, and never less than 40 px.
            String shown = fit(font, name, ns, Math.max(40, halfW * 2 + 30));
            backedCentered(g, font, shown, cx, by - 9, ns, argb(STEEL_RGB, fade((int) (AR_NAME_ALPHA * distFade), intro)));
        }
        return true;
    }

    // ==================================================================================
    // Projection + target analysis + dossier                                              //
    // ==================================================================================

    /** World → screen projector basis sampled from the main camera. */
    private static final class CamBasis {
        Vec3 pos; Vector3fc fwd; Vector3fc up; Vector3fc left; float tanHalfV; float aspect;
    }

    /**
     * A fresh basis is built on every call. Each pass that projects samples the camera itself.
     */
    private static CamBasis basis(Minecraft mc, int sw, int sh, float partialTick) {
        Camera camera = mc.gameRenderer.getMainCamera();
        CamBasis b = new CamBasis();
        b.pos = camera.getPosition();
        b.fwd = camera.getLookVector();
        b.up = camera.getUpVector();
        b.left = camera.getLeftVector();
        // Vertical FOV comes from the game renderer through the mixin accessor for this partial
        // tick, so markers follow the same FOV the world is drawn with.
        double fov = ((GameRendererFovAccessor) mc.gameRenderer).awakened$getFov(camera, partialTick, true);
        b.tanHalfV = (float) Math.tan(Math.toRadians(fov) * 0.5);
        // Width over height in GUI units. The GUI scale cancels out of the ratio.
        b.aspect = sw / (float) sh;
        return b;
    }

    /**
     * Project a world point through the camera onto the gui. Writes x,y,depth into out. Returns
     * false when the point is behind the camera (depth <= 0.05).
     */
    private static boolean project(Vec3 world, Vec3 camPos, Vector3fc fwd, Vector3fc up, Vector3fc left,
                                   float tanHalfV, float aspect, int sw, int sh, float[] out) {
        double dx = world.x - camPos.x, dy = world.y - camPos.y, dz = world.z - camPos.z;
        double depth = dx * fwd.x() + dy * fwd.y() + dz * fwd.z();
        // Points at or behind the near limit of 0.05 blocks would divide by a tiny or negative
        // depth and mirror across the screen.
        if (depth <= 0.05) return false;
        // left is negated so positive h means screen-right.
        double h = -(dx * left.x() + dy * left.y() + dz * left.z());
        double v = dx * up.x() + dy * up.y() + dz * up.z();
        double ndcX = (h / depth) / (tanHalfV * aspect);
        double ndcY = (v / depth) / tanHalfV;
        // NDC -1..1 maps to 0..sw. The y axis is flipped because GUI y grows downward.
        out[0] = (float) (sw * 0.5 * (1.0 + ndcX));
        out[1] = (float) (sh * 0.5 * (1.0 - ndcY));
        out[2] = (float) depth;
        return true;
    }

    /** Picks the primary among the live tagged entities (selection rule lives in ExoTags). */
    private static LivingEntity computePrimary(Minecraft mc, Player player, ExoVisual vis, float partialTick) {
        Vec3 eye = player.getEyePosition(partialTick);
        Vec3 look = player.getViewVector(partialTick);
        List<LivingEntity> foes = new ArrayList<>();
        for (int id : vis.taggedIds()) {
            // Ids that are not loaded on the client, dead, or the viewer are dropped before
            // selection, so ExoTags only sees live candidates.
            if (mc.level.getEntity(id) instanceof LivingEntity foe && foe.isAlive() && foe != player) {
                foes.add(foe);
            }
        }
        return ExoTags.selectPrimary(eye, look, foes);
    }

    /** Bottom-right target analysis panel for the primary target. */
    private void drawDossier(GuiGraphics g, Font font, Player viewer, LivingEntity foe, int sw, int sh, int theme,
                             float intro) {
        String name = foe.getDisplayName().getString().toUpperCase(Locale.ROOT);
        float maxHp = Math.max(1f, foe.getMaxHealth());
        float hpFrac = clamp01(foe.getHealth() / maxHp);
        // ceil so a foe at 0.5 HP still reads 1 rather than 0.
        int curHp = (int) Math.ceil(foe.getHealth());
        int threat = threatRating(foe);
        int dist = (int) Math.round(Math.sqrt(foe.distanceToSqr(viewer)));
        // Up to three active effect names
        List<String> effects = new ArrayList<>(3);
        for (MobEffectInstance mei : foe.getActiveEffects()) {
            if (effects.size() >= 3) break;
            effects.add(mei.getEffect().value().getDisplayName().getString().toUpperCase(Locale.ROOT));
        }
        boolean hasStatus = !effects.isEmpty();
        int panelW = 132;
        int pad = 6;
        int right = sw - FRAME_MARGIN - 4;
        int x = right - panelW;
        int tx = x + pad;
        int innerW = panelW - pad * 2;
        // 70 px is the sum of the y advances below (11 + 12 + 9 + 8 + 10 + 10 + 10). Change both
        // together.
        int rowsH = 70;
        if (hasStatus) rowsH += 10;
        // Worked example: 5 top padding + 70 + 4 = 79 px, or 89 px with the STATUS row.
        int panelH = 5 + rowsH + 4;
        int bottom = sh - FRAME_MARGIN - 10;
        int top = bottom - panelH;
        backplate(g, x - 3, top - 3, right + 3, bottom + 3, theme, intro, 165, false);
        int y = top + 5;
        caret(g, tx, y + 1, argb(theme, fade(210, intro)));
        backedString(g, font, "TARGET ANALYSIS", tx + 5, y, 0.65f, argb(theme, fade(210, intro)));
        y += 11;
        backedString(g, font, fit(font, name, 0.85f, innerW), tx, y, 0.85f, argb(STEEL_RGB, fade(240, intro)));
        y += 12;
        int hpCol = hpBandColor(hpFrac);
        backedString(g, font, "HP", tx, y, 0.7f, argb(theme, fade(210, intro)));
        backedRight(g, font, curHp + "/" + (int) maxHp, right - pad, y, 0.7f, argb(hpCol, fade(235, intro)));
        y += 9;
        int barX1 = right - pad;
        g.fill(tx - 1, y - 1, barX1 + 1, y + 4, argb(0x000000, fade(170, intro)));
        g.fill(tx, y, barX1, y + 3, argb(0x101418, fade(200, intro)));
        int hw = Math.round((barX1 - tx) * hpFrac);
        if (hw > 0) g.fill(tx, y, tx + hw, y + 3, argb(hpCol, fade(235, intro)));
        y += 8;
        backedString(g, font, "THREAT", tx, y, 0.7f, argb(theme, fade(210, intro)));
        threatPips(g, tx + Math.round(font.width("THREAT") * 0.7f) + 7, y + 2, threat, theme, intro);
        y += 10;
        backedString(g, font, "WEAK", tx, y, 0.7f, argb(theme, fade(210, intro)));
        backedString(g, font, "HEAD", tx + Math.round(font.width("WEAK") * 0.7f) + 8, y, 0.7f,
                argb(LOCK_RGB, fade(230, intro)));
        y += 10;
        backedString(g, font, "DIST", tx, y, 0.7f, argb(theme, fade(210, intro)));
        backedString(g, font, dist + "m", tx + Math.round(font.width("DIST") * 0.7f) + 8, y, 0.7f,
                argb(STEEL_RGB, fade(230, intro)));
        y += 10;
        if (hasStatus) {
            backedString(g, font, "STATUS", tx, y, 0.7f, argb(theme, fade(210, intro)));
            int stX = tx + Math.round(font.width("STATUS") * 0.7f) + 6;
            backedString(g, font, fit(font, String.join(" ", effects), 0.6f, right - pad - stX), stX, y, 0.6f,
                    argb(HP_WARN_RGB, fade(225, intro)));
        }
    }

    /** 1..4 rating from max health, +1 for attack damage of 8 or more. */
    private static int threatRating(LivingEntity foe) {
        float maxHp = foe.getMaxHealth();
        // 150 max health or more is rating 4 outright. Otherwise the base is 1 to 3 and attack
        // damage of 8 or more adds one. A 20 HP mob with damage 3 rates 1, and 100 HP with damage
        // 10 rates 4.
        if (maxHp >= 150f) return 4;
        int rating = maxHp >= 60f ? 3 : maxHp >= 25f ? 2 : 1;
        AttributeInstance atk = foe.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null && atk.getValue() >= 8.0) rating++;
        // Keeps the result in 1..4, which is what threatPips draws.
        return Math.max(1, Math.min(4, rating));
    }

    private static void threatPips(GuiGraphics g, int x, int cy, int rating, int theme, float intro) {
        for (int i = 0; i < 4; i++) {
            int px = x + i * 9;
            if (i < rating) {
                diamond(g, px, cy, 3, argb(LOCK_RGB, fade(235, intro)));
            } else {
                hollowDiamond(g, px, cy, 3, argb(theme, fade(150, intro)));
            }
        }
    }

    // ---- Artillery fire-mission preview -------------------------------------------------

    /** Ground ring of the barrage zone plus a center mark with the distance. */
    private void drawBarragePreview(GuiGraphics g, Minecraft mc, Font font, Player player, float partialTick,
                                    int sw, int sh, int theme) {
        ArtilleryBarrageAbility.ZoneSolution sol = ArtilleryBarrageAbility.resolveZone(player, mc.level, partialTick);
        // No grounded zone: only the hint text is drawn, with no ring or center mark.
        if (!sol.grounded()) {
            centeredScaled(g, font, "NO FIRING SOLUTION", sw / 2, sh / 2 + 16, 0.8f, argb(theme, 110));
            return;
        }
        Vec3 zone = sol.zone();
        double radius = ArtilleryBarrageAbility.zoneRadius();
        CamBasis cam = basis(mc, sw, sh, partialTick);
        // Skip the ring while the camera is inside it.
        if (cam.pos.distanceToSqr(zone) >= (radius + 1.5) * (radius + 1.5)) {
            // The ring is skipped when the camera is within radius + 1.5. Points around the camera
            // then project partly behind it, and the segment chain breaks up.
            int segments = 56;
            int ringCol = argb(STEEL_RGB, 205);
            float firstX = 0f, firstY = 0f;
            float prevX = 0f, prevY = 0f;
            boolean firstOk = false, prevOk = false;
            for (int i = 0; i < segments; i++) {
                double ang = (double) i / segments * (Math.PI * 2);
                Vec3 p = zone.add(Math.cos(ang) * radius, 0.1, Math.sin(ang) * radius);
                // On failure proj keeps the previous point. x and y are then stale, but prevOk
                // guards every use of them.
                boolean ok = project(p, cam.pos, cam.fwd, cam.up, cam.left, cam.tanHalfV, cam.aspect, sw, sh, proj);
                float x = proj[0];
                float y = proj[1];
                if (ok) {
                    if (prevOk) line(g, prevX, prevY, x, y, sw, sh, ringCol);
                    if (!firstOk) {
                        firstX = x;
                        firstY = y;
                        firstOk = true;
                    }
                }
                // Stored even when this point failed to project. The next segment checks prevOk
                // before using them.
                prevX = x;
                prevY = y;
                prevOk = ok;
            }
            // Closes the loop only when both the first and last points projected.
            if (firstOk && prevOk) line(g, prevX, prevY, firstX, firstY, sw, sh, ringCol);
        }
        if (project(zone.add(0, 0.1, 0), cam.pos, cam.fwd, cam.up, cam.left, cam.tanHalfV, cam.aspect, sw, sh, proj)) {
            int zx = Math.round(proj[0]);
            int zy = Math.round(proj[1]);
            int markCol = argb(STEEL_RGB, 220);
            g.fill(zx - 5, zy, zx - 1, zy + 1, markCol);
            g.fill(zx + 1, zy, zx + 5, zy + 1, markCol);
            g.fill(zx, zy - 5, zx + 1, zy - 1, markCol);
            g.fill(zx, zy + 1, zx + 1, zy + 5, markCol);
            int dist = (int) Math.round(Math.sqrt(player.distanceToSqr(zone)));
            float pulse = 0.78f + 0.22f * (float) Math.sin(nowMs() / 220.0);
            centeredScaled(g, font, "FIRE MISSION: " + dist + "m", zx, zy - 16, 0.8f,
                    argb(STEEL_RGB, (int) (235 * pulse)));
        }
    }

    /** 1px line, clipped to the screen (plus a 2px margin) with Liang–Barsky. */
    private static void line(GuiGraphics g, float x0, float y0, float x1, float y1, int sw, int sh, int color) {
        // Liang–Barsky clip against the screen grown by 2 px on each side. The parameter range
        // [t0, t1] of 0..1 narrows to the visible part, or the line is rejected.
        float dx = x1 - x0;
        float dy = y1 - y0;
        float m = 2f;
        float xmin = -m, ymin = -m;
        float xmax = sw + m, ymax = sh + m;
        float[] p = {-dx, dx, -dy, dy};
        float[] q = {x0 - xmin, xmax - x0, y0 - ymin, ymax - y0};
        float t0 = 0f, t1 = 1f;
        for (int i = 0; i < 4; i++) {
            // p = 0 means the segment is parallel to this boundary. It is rejected only when it
            // lies wholly outside.
            if (p[i] == 0f) {
                if (q[i] < 0f) return;
            } else {
                // A negative p marks entering the region (raises t0). A positive p marks leaving
                // it (lowers t1). A crossed range means no visible part.
                float r = q[i] / p[i];
                if (p[i] < 0f) {
                    if (r > t1) return;
                    if (r > t0) t0 = r;
                } else {
                    if (r < t0) return;
                    if (r < t1) t1 = r;
                }
            }
        }
        float cx0 = x0 + t0 * dx, cy0 = y0 + t0 * dy;
        float cx1 = x0 + t1 * dx, cy1 = y0 + t1 * dy;
        float cdx = cx1 - cx0, cdy = cy1 - cy0;
        // DDA: one pixel per unit along the longer axis. A zero-length segment still gets one
        // pixel.
        int steps = (int) Math.ceil(Math.max(Math.abs(cdx), Math.abs(cdy)));
        if (steps <= 0) {
            int ix = Math.round(cx0), iy = Math.round(cy0);
            g.fill(ix, iy, ix + 1, iy + 1, color);
            return;
        }
        float sx = cdx / steps, sy = cdy / steps;
        float x = cx0, y = cy0;
        for (int i = 0; i <= steps; i++) {
            int ix = Math.round(x), iy = Math.round(y);
            g.fill(ix, iy, ix + 1, iy + 1, color);
            x += sx;
            y += sy;
        }
    }

    // ==================================================================================
    // Left-column cluster — stat bars, status lights, armament, silhouette               //
    // ==================================================================================

    private void drawStatusCluster(GuiGraphics g, Font font, ClientPowerState state, ExoVisual vis, Player player,
                                   Ability selected, long now, float dmgFlash, int theme, float intro) {
        // Layout with the defaults: labels at x 16, gauge from 40 to 136, values right-aligned at
        // 163.
        int x = CLUSTER_X;
        int barX0 = x + LABEL_SEG_W;
        int barX1 = barX0 + GAUGE_W;
        int valueRight = barX1 + VALUE_GAP + VALUE_COL_W;
        int powerTop = CLUSTER_Y;
        int hpTop = powerTop + ROW_PITCH;
        int armorTop = hpTop + ROW_PITCH;
        // Rows at y 16, 29 and 42. The light stack starts 8 px further down, at 63.
        int blockTop = armorTop + ROW_PITCH + 8;
        int stackX = x + LABEL_SEG_W + 9;
        boolean fsArmed = vis.failsafeArmed();
        // The SUIT row plus two drawWeapons rows (ARMAMENT, STATUS), plus FAILSAFE only while
        // armed.
        int stackRows = (fsArmed ? 1 : 0) + 3;
        int stackH = stackRows * ROW_PITCH;
        // The silhouette is centered against the stack. With three rows (39 px) against a 40 px
        // silhouette the offset is clamped to 0, and with four rows (52 px) it is 6.
        int silTop = blockTop + Math.max(0, (stackH - SIL_H) / 2);
        // The panel reaches whichever is taller, silhouette or stack, plus 4 px. With three rows
        // that is max(103, 102) + 4 = 107.
        int panelBottom = Math.max(silTop + SIL_H, blockTop + stackH) + 4;
        backplate(g, x - 4, 12, valueRight + 22, panelBottom, theme, intro, 125, true);

        // POWER
        float frac = state.staminaMax() > 0f ? clamp01(state.stamina() / state.staminaMax()) : 0f;
        // Priority: the flash tick colour, then low power under 20%, then the normal power colour.
        int pCol = state.flashTicks() > 0 ? WARN_RGB : frac < 0.2f ? LOWPOWER_RGB : POWER_RGB;
        statBar(g, font, x, powerTop, intro, "POWER", frac, pCol, Math.round(frac * 100f) + "%", true);

        // HP, flashing toward white on damage
        float maxHp = Math.max(1f, player.getMaxHealth());
        float hpFrac = clamp01(player.getHealth() / maxHp);
        int hpCol = hpBandColor(hpFrac);
        if (dmgFlash > 0f) hpCol = lerpColor(hpCol, 0xFFFFFF, dmgFlash * 0.7f);
        String hpStr = (int) Math.ceil(player.getHealth()) + "/" + (int) maxHp;
        BarRow hp = statBar(g, font, x, hpTop, intro, "HP", hpFrac, hpCol, hpStr, false);
        // Absorption as a gold cap at the right end of the HP bar
        float absorb = player.getAbsorptionAmount();
        if (absorb > 0f) {
            // The absorption cap is sized against max health and clamped to the gauge. Example: 4
            // absorption on 20 max health gives 96 × 0.2 ≈ 19 px, drawn over the right end of the
            // HP fill.
            int goldW = Math.min(GAUGE_W, Math.round(GAUGE_W * clamp01(absorb / maxHp)));
            if (goldW > 0) {
                // The 1 px plate line left of the cap separates it from the health fill beneath.
                int capX0 = hp.barX1() - goldW;
                int top = hp.barTop();
                int bot = top + hp.barH();
                g.fill(capX0 - 1, top, capX0, bot, argb(PLATE_RGB, fade(225, intro)));
                g.fill(capX0, top, hp.barX1(), bot, argb(ABSORB_RGB, fade(240, intro)));
                g.fill(capX0, top, hp.barX1(), top + 1, argb(0xFFF8DC, fade(195, intro)));
            }
        }

        // ARMOR (+ toughness)
        float armor = player.getArmorValue();
        // A full bar at 20 armor. Higher values still fill it exactly once.
        BarRow arm = statBar(g, font, x, armorTop, intro, "ARMOR", clamp01(armor / 20f), ARMOR_RGB,
                String.valueOf((int) armor), false);
        double tough = player.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        if (tough > 0) {
            scaledString(g, font, "+" + (int) tough, arm.valueRight() + 4, armorTop, 0.7f,
                    argb(ARMOR_RGB, fade(210, intro)));
        }

        int rowTop = blockTop;
        if (fsArmed) {
            boolean ready = vis.failsafeReady();
            String fsState;
            int fsCol;
            if (failsafeFlashUntil > now) {
                fsState = "ENGAGED";
                fsCol = WARN_RGB;
            } else if (ready) {
                fsState = "READY";
                fsCol = READY_RGB;
            } else {
                fsState = "CHARGING";
                fsCol = HP_WARN_RGB;
            }
            ledRow(g, font, stackX, rowTop, valueRight, fsCol, "FAILSAFE", fsState, intro);
            // Charge-back line under the row
            if (!ready && failsafeFlashUntil <= now) {
                // The bar drains from full to empty over FAILSAFE_COOLDOWN_MS from the last
                // READY→charging edge this HUD saw. It does not read a synced cooldown. If no edge
                // was seen this session, it measures from whatever failsafeWentBusyAt holds.
                float cd = clamp01(1f - (now - failsafeWentBusyAt) / (float) FAILSAFE_COOLDOWN_MS);
                int slY = rowTop + 9;
                g.fill(stackX, slY, valueRight, slY + 1, argb(0x000000, fade(150, intro)));
                g.fill(stackX, slY, stackX + Math.round((valueRight - stackX) * cd), slY + 1,
                        argb(HP_WARN_RGB, fade(210, intro)));
            }
            rowTop += ROW_PITCH;
        }
        ledRow(g, font, stackX, rowTop, valueRight, READY_RGB, "SUIT", "ONLINE", intro);
        rowTop += ROW_PITCH;
        drawWeapons(g, font, selected, state, vis, stackX, rowTop, theme, intro);
        drawSilhouette(g, x, silTop, vis.builtMask(), theme, intro);
    }

    /** ARMAMENT (selected ability) row and STATUS row with the lock count. */
    private void drawWeapons(GuiGraphics g, Font font, Ability selected, ClientPowerState state, ExoVisual vis,
                             int x, int y, int theme, float intro) {
        float ls = 0.7f;
        scaledString(g, font, "ARMAMENT", x, y, ls, argb(theme, fade(215, intro)));
        int nameX = x + Math.round(font.width("ARMAMENT") * ls) + 6;
        if (selected == null) {
            scaledString(g, font, "-", nameX, y, ls, argb(theme, fade(150, intro)));
            return;
        }
        caret(g, nameX, y + 1, argb(STEEL_RGB, fade(235, intro)));
        String name = selected.displayName().getString().toUpperCase(Locale.ROOT);
        scaledString(g, font, name, nameX + 5, y, ls, argb(STEEL_RGB, fade(235, intro)));
        int y2 = y + ROW_PITCH;
        scaledString(g, font, "STATUS", x, y2, ls, argb(theme, fade(215, intro)));
        int stX = x + Math.round(font.width("STATUS") * ls) + 6;
        // Armed means the current stamina covers one cast of the selected ability, or stamina is
        // infinite.
        boolean armed = state.infiniteStamina() || state.stamina() >= selected.staminaCost();
        String stStr = armed ? "ARMED" : "LOW POWER";
        scaledString(g, font, stStr, stX, y2, ls, argb(armed ? READY_RGB : WARN_RGB, fade(235, intro)));
        // Counts synced ids, including ones not loaded or alive on the client.
        int locks = vis.taggedIds().size();
        if (locks > 0) {
            int lkX = stX + Math.round(font.width(stStr) * ls) + 7;
            scaledString(g, font, "LOCK \u00d7" + locks, lkX, y2, ls, argb(LOCK_RGB, fade(225, intro)));
        }
    }

    // ---- Stat bar row helper ------------------------------------------------------------
    private record BarRow(int barX0, int barX1, int barTop, int barH, int valueRight) {}

    /** Draw a segmented gauge bar. hero = thicker for POWER. Returns the bar geometry. */
    private BarRow statBar(GuiGraphics g, Font font, int x, int rowTop, float intro,
                           String label, float frac, int fillCol, String value, boolean hero) {
        int barX0 = x + LABEL_SEG_W, barX1 = barX0 + GAUGE_W;
        int barH = hero ? GAUGE_H + 1 : GAUGE_H;
        int barTop = rowTop + 1, bot = barTop + barH;
        // Label
        scaledString(g, font, label, x, rowTop, 0.7f, argb(fillCol, fade(205, intro)));
        // Track (dark)
        g.fill(barX0 - 1, barTop - 1, barX1 + 1, bot + 1, argb(0x000000, fade(170, intro)));
        g.fill(barX0, barTop, barX1, bot, argb(0x101418, fade(200, intro)));
        // Segment marks
        int cellCol = argb(0x000000, fade(55, intro));
        // Marks every 16 px strictly inside the bar: five marks on a 96 px gauge, six cells.
        for (int cx = barX0 + GAUGE_CELL; cx < barX1; cx += GAUGE_CELL) {
            g.fill(cx, barTop, cx + 1, bot, cellCol);
        }
        // Fill
        int fillW = Math.round(GAUGE_W * clamp01(frac));
        // The highlight is only drawn over a non-empty fill, so an empty bar shows just the dark
        // track.
        if (fillW > 0) {
            g.fill(barX0, barTop, barX0 + fillW, bot, argb(fillCol, fade(235, intro)));
            // Top highlight
            g.fill(barX0, barTop, barX0 + fillW, barTop + 1, argb(0xFFF0B0, fade(hero ? 195 : 150, intro)));
        }
        // Right-edge cap
        g.fill(barX1 - 1, barTop, barX1, bot, argb(STEEL_RGB, fade(170, intro)));
        // Value
        int valueRight = barX1 + VALUE_GAP + VALUE_COL_W;
        if (value != null) {
            scaledRight(g, font, value, valueRight, rowTop, 0.7f, argb(STEEL_RGB, fade(215, intro)));
        }
        return new BarRow(barX0, barX1, barTop, barH, valueRight);
    }

    /** Status-light row: LED square + name + state right-aligned. */
    private void ledRow(GuiGraphics g, Font font, int ledX, int rowTop, int valueRight,
                        int stateCol, String label, String state, float intro) {
        ledSquare(g, ledX, rowTop + 1, stateCol, intro);
        scaledString(g, font, label, ledX + LED_SIZE + 4, rowTop, 0.7f, argb(STEEL_RGB, fade(215, intro)));
        scaledRight(g, font, state, valueRight, rowTop, 0.7f, argb(stateCol, fade(235, intro)));
    }

    private static void ledSquare(GuiGraphics g, int x, int y, int color, float intro) {
        int s = LED_SIZE;
        // Backing
        g.fill(x - 1, y - 1, x + s + 1, y + s + 1, argb(0x000000, fade(150, intro)));
        // LED fill
        g.fill(x, y, x + s, y + s, argb(color, fade(235, intro)));
        // Specular pixel at top-left
        g.fill(x, y, x + 1, y + 1, argb(0xFFFFFF, fade(150, intro)));
    }

    private static void caret(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 3, color);
        g.fill(x + 1, y + 1, x + 2, y + 2, color);
    }

    // ==================================================================================
    // Suit status silhouette                                                               //
    // ==================================================================================

    /** Suit figure: built pieces as plates, missing pieces as ghost outlines. */
    private static void drawSilhouette(GuiGraphics g, int sx, int sy, int mask, int theme, float intro) {
        // Every ExoPiece is drawn, built or ghosted. Pieces without a case fall into the empty
        // default.
        int scx = sx + SIL_W / 2;
        for (ExoPiece piece : ExoPiece.values()) {
            drawSilRegion(g, piece, scx, sy, (mask & piece.bit()) != 0, theme, intro);
        }
        g.fill(scx - 1, sy + 8, scx + 1, sy + 10, argb(theme, fade(55, intro)));
        g.fill(scx - 9, sy + SIL_H - 1, scx + 9, sy + SIL_H, argb(theme, fade(55, intro)));
        g.fill(scx - 5, sy + SIL_H - 1, scx + 5, sy + SIL_H, argb(theme, fade(115, intro)));
    }

    private static void drawSilRegion(GuiGraphics g, ExoPiece piece, int scx, int sy, boolean on, int theme,
                                      float intro) {
        switch (piece) {
            case HELMET -> {
                if (on) {
                    silPlate(g, scx - 4, sy, scx + 4, sy + 8, theme, intro, false);
                    g.fill(scx - 3, sy + 3, scx + 3, sy + 5, argb(SIL_RECESS_RGB, fade(235, intro)));
                    g.fill(scx - 3, sy + 3, scx + 3, sy + 4, argb(silEdge(theme), fade(255, intro)));
                } else {
                    silGhost(g, scx - 4, sy, scx + 4, sy + 8, theme, intro);
                }
            }
            case CHESTPLATE -> {
                if (on) {
                    silPlate(g, scx - 6, sy + 10, scx + 6, sy + 16, theme, intro, true);
                    silPlate(g, scx - 5, sy + 16, scx + 5, sy + 22, theme, intro, false);
                    g.fill(scx, sy + 17, scx + 1, sy + 21, argb(SIL_RECESS_RGB, fade(120, intro)));
                } else {
                    silGhost(g, scx - 6, sy + 10, scx + 6, sy + 22, theme, intro);
                }
            }
            case GAUNTLETS -> {
                for (int s = -1; s <= 1; s += 2) {
                    if (on) {
                        // Worked example: silX(s, 7, 12) to silX(s, 12, 7) gives scx + 7..scx + 12
                        // on the right and scx - 12..scx - 7 on the left. x0 < x1 on both sides.
                        silPlate(g, silX(scx, s, 7, 12), sy + 10, silX(scx, s, 12, 7), sy + 14, theme, intro, true);
                        silPlate(g, silX(scx, s, 8, 12), sy + 14, silX(scx, s, 12, 8), sy + 24, theme, intro, false);
                        g.fill(silX(scx, s, 8, 12), sy + 22, silX(scx, s, 12, 8), sy + 23,
                                argb(silEdge(theme), fade(200, intro)));
                    } else {
                        silGhost(g, silX(scx, s, 7, 12), sy + 10, silX(scx, s, 12, 7), sy + 24, theme, intro);
                    }
                }
            }
            case LEGGINGS -> {
                for (int s = -1; s <= 1; s += 2) {
                    if (on) {
                        silPlate(g, silX(scx, s, 1, 6), sy + 23, silX(scx, s, 6, 1), sy + 28, theme, intro, true);
                        silPlate(g, silX(scx, s, 1, 5), sy + 28, silX(scx, s, 5, 1), sy + 33, theme, intro, false);
                    } else {
                        silGhost(g, silX(scx, s, 1, 6), sy + 23, silX(scx, s, 6, 1), sy + 33, theme, intro);
                    }
                }
            }
            case BOOTS -> {
                for (int s = -1; s <= 1; s += 2) {
                    if (on) {
                        silPlate(g, silX(scx, s, 1, 6), sy + 33, silX(scx, s, 6, 1), sy + 37, theme, intro, false);
                        g.fill(silX(scx, s, 6, 7), sy + 35, silX(scx, s, 7, 6), sy + 37, argb(theme, fade(200, intro)));
                    } else {
                        silGhost(g, silX(scx, s, 1, 7), sy + 33, silX(scx, s, 7, 1), sy + 37, theme, intro);
                    }
                }
            }
            case CHIP -> {
                if (on) {
                    silDiamond(g, scx, sy + 13, 3, argb(PLATE_RGB, fade(200, intro)));
                    silDiamond(g, scx, sy + 13, 2, argb(silEdge(theme), fade(255, intro)));
                    g.fill(scx, sy + 13, scx + 1, sy + 14, argb(0xFFFFFF, fade(255, intro)));
                } else {
                    silDiamond(g, scx, sy + 13, 2, argb(theme, fade(60, intro)));
                }
            }
            default -> { }
        }
    }

    /** Mirrored x offset: right side (s > 0) uses +a, left side uses -b. */
    private static int silX(int scx, int s, int a, int b) {
        // The swapped argument order at call sites keeps the left edge left of the right edge when
        // mirrored.
        return scx + (s > 0 ? a : -b);
    }

    private static int silEdge(int theme) {
        return lerpColor(theme, 0xFFFFFF, 0.5f);
    }

    private static void silPlate(GuiGraphics g, int x0, int y0, int x1, int y1, int theme, float intro, boolean sheen) {
        g.fill(x0, y0, x1, y1, argb(lerpColor(theme, 0x22384A, 0.28f), fade(240, intro)));
        g.fill(x0, y0, x1, y0 + 1, argb(silEdge(theme), fade(240, intro)));
        g.fill(x0, y0, x0 + 1, y1, argb(theme, fade(190, intro)));
        g.fill(x1 - 1, y0, x1, y1, argb(theme, fade(190, intro)));
        g.fill(x0, y1 - 1, x1, y1, argb(theme, fade(140, intro)));
        if (sheen) {
            g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + 2, argb(0xFFFFFF, fade(60, intro)));
        }
    }

    private static void silGhost(GuiGraphics g, int x0, int y0, int x1, int y1, int theme, float intro) {
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, argb(theme, fade(22, intro)));
        int c = argb(theme, fade(70, intro));
        g.fill(x0, y0, x1, y0 + 1, c);
        g.fill(x0, y1 - 1, x1, y1, c);
        g.fill(x0, y0, x0 + 1, y1, c);
        g.fill(x1 - 1, y0, x1, y1, c);
    }

    private static void silDiamond(GuiGraphics g, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            int w = r - Math.abs(dy);
            g.fill(cx - w, cy + dy, cx + w + 1, cy + dy + 1, color);
        }
    }

    /** Panel backing: dark bed, top and left edge lines, optional left corner brackets. */
    private static void backplate(GuiGraphics g, int left, int top, int right, int bottom, int theme, float intro,
                                  int bedAlpha, boolean brackets) {
        g.fill(left, top, right, bottom, argb(PLATE_RGB, fade(bedAlpha, intro)));
        g.fill(left, top, right, top + 1, argb(theme, fade(150, intro)));
        g.fill(left, top, left + 1, bottom, argb(theme, fade(90, intro)));
        if (brackets) {
            int bl = 6;
            int bc = argb(theme, fade(175, intro));
            corner(g, left, top, 1, 1, bl, bc);
            corner(g, left, bottom - 2, 1, -1, bl, bc);
        }
    }

    // ==================================================================================
    // Flight instruments — only while flying                                              //
    // ==================================================================================

    /** Speed, mode badge, altitude, vertical speed, fuel, jet throttle rail and horizon bars. */
    private void drawFlightInstruments(GuiGraphics g, Font font, ClientPowerState state, Player player,
                                       int cx, int cy, int sw, boolean jet, boolean afterburner, int syncedSpeedMps,
                                       int boostCd, int theme) {
        Vec3 vel = player.getDeltaMovement();
        double horizBpt = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
        // Jet mode shows the synced flight speed; otherwise horizontal velocity in m/s.
        double speed = jet ? syncedSpeedMps : horizBpt * 20.0;
        // Both speeds are in m/s. Dividing by 20 gives blocks per tick for the streak threshold.
        double speedBpt = speed / 20.0;
        int alt = (int) Math.floor(player.getY());
        int rx = sw - 16; // right-aligned instruments, mirrored to the left status cluster
        long now = nowMs();
        int col = argb(theme, 220);
        // Edge speed streaks in jet mode
        float sFrac = clamp01((float) ((speedBpt - STREAK_FLOOR_BPT) / (2.6 - STREAK_FLOOR_BPT)));
        // Streaks start at 0.9 blocks/tick (18 m/s) and reach full strength at 2.6 (52 m/s). 35
        // m/s is 1.75 b/t, which gives about 0.5.
        if (jet && sFrac > 0) {
            drawSpeedStreaks(g, cx, cy, sFrac, afterburner, theme);
        }
        String speedStr = String.format("%.0f m/s", speed);
        int speedCol = afterburner ? argb(LOCK_RGB, 235) : col;
        backedRight(g, font, speedStr, rx, 16, 0.8f, speedCol);
        // FREE / JET / A/B mode badge left of the speed
        drawModeBadge(g, font, jet, afterburner, rx - Math.round(font.width(speedStr) * 0.8f) - 6, 16);
        backedRight(g, font, "ALT " + alt, rx, 27, 0.8f, col);
        // Vertical speed + sign arrow
        int vs = (int) Math.round(vel.y * 20.0);
        String vsStr = "VS " + (vs > 0 ? "\u25B2" : vs < 0 ? "\u25BC" : "") + Math.abs(vs) + " m/s";
        int vsCol = vs > 0 ? argb(HP_OK_RGB, 220) : vs < 0 ? argb(HP_WARN_RGB, 220) : col;
        backedRight(g, font, vsStr, rx, 38, 0.8f, vsCol);
        // FUEL bar + approximate seconds left.
        float max = state.staminaMax();
        float frac = max > 0 ? clamp01(state.stamina() / max) : 0f;
        boolean infinite = state.infiniteStamina();
        // Seconds remaining at a fixed per-tick drain for the current mode.
        float drainPerTick = jet ? 0.5f : 0.12f;
        // Estimate only, from a fixed drain per mode. Worked example: 30 stamina in jet mode
        // drains 10 per second, so about 3 s.
        int secsLeft = drainPerTick > 0 ? (int) (state.stamina() / (drainPerTick * 20f)) : 0;
        boolean lowFuel = !infinite && secsLeft < 3;
        // Blink every 180 ms when low
        boolean blink = ((now / 180L) & 1L) == 0;
        // Blinks with a 360 ms period (180 ms on, 180 ms off) while under 3 s of fuel. Infinite
        // stamina never warns.
        int fuelCol = lowFuel && blink ? argb(WARN_RGB, 235) : argb(theme, 220);
        int fy = 50;
        backedRight(g, font, infinite ? "FUEL" : "FUEL  \u2248" + secsLeft + "s", rx, fy, 0.8f, fuelCol);
        int barW = 64, barH = 4;
        int bx0 = rx - barW, by = fy + 10;
        g.fill(bx0 - 1, by - 1, rx + 1, by + barH + 1, argb(0x000000, 170));
        g.fill(bx0, by, rx, by + barH, argb(0x101418, 200));
        // With infinite stamina the bar is drawn full regardless of the stored value.
        int fillW = Math.round(barW * (infinite ? 1f : frac));
        int barFill = lowFuel && blink ? WARN_RGB : (!infinite && frac < 0.2f ? LOWPOWER_RGB : STEEL_RGB);
        if (fillW > 0) g.fill(bx0, by, bx0 + fillW, by + barH, argb(barFill, 235));

        // Jet-only throttle rail below the fuel bar: cruise zone (steel) and afterburner zone
        // to the right of the boundary mark.
        if (jet) {
            final double cruiseTopMps = 34.0;
            final double abTopMps = 52.0;
            final int tBarH = 4;
            int ty = by + barH + 6, tx0 = rx - barW;
            // Cruise takes round(64 × 34 / 52) = 42 px of the rail. The afterburner zone gets the
            // remaining 22 px.
            int mainW = (int) Math.round(barW * cruiseTopMps / abTopMps);
            int overX = tx0 + mainW;
            g.fill(tx0 - 1, ty - 1, rx + 1, ty + tBarH + 1, argb(0x000000, 170));
            g.fill(tx0, ty, rx, ty + tBarH, argb(0x101418, 200));
            g.fill(overX, ty, rx, ty + tBarH, argb(0x3A0E0E, afterburner ? 200 : 80)); // afterburner zone, brighter while active
            // The cruise part fills against 34 m/s and saturates there. Only afterburner fills
            // past the boundary.
            int mainFillW = Math.round(mainW * clamp01((float) (speed / cruiseTopMps)));
            if (mainFillW > 0) g.fill(tx0, ty, tx0 + mainFillW, ty + tBarH, argb(STEEL_RGB, 235));
            if (afterburner) {
                // Maps 34..52 m/s onto the afterburner zone. For example, 43 m/s fills half of it.
                float overFrac = clamp01((float) ((speed - cruiseTopMps) / (abTopMps - cruiseTopMps)));
                int overFillW = Math.round((rx - overX) * overFrac);
                if (overFillW > 0) g.fill(overX, ty, overX + overFillW, ty + tBarH, argb(LOCK_RGB, 240));
            }
            // Segment ticks + the zone boundary mark
            for (int gx = tx0 + 8; gx < rx; gx += 8) g.fill(gx, ty, gx + 1, ty + tBarH, argb(PLATE_RGB, 150));
            g.fill(overX, ty - 1, overX + 1, ty + tBarH + 1, argb(theme, 220));
            backedRight(g, font, "SPD", tx0 - 3, ty - 1, 0.7f, argb(theme, 200));
            // Boost cooldown readout (synced, 0..255)
            drawBoostReadout(g, font, rx, ty + tBarH + 7, barW, boostCd, afterburner, now, theme);
        }
        // Pitch horizon bars, offset by view pitch and clamped to ±60 px.
        float pitch = player.getXRot();
        int hcol = argb(theme, jet ? 90 : 60);
        // Scales with screen height, never below 1 px per degree. cy 120 gives 2 px per degree.
        int pixPerDeg = Math.max(1, cy / 45);
        // Positive pitch (looking down) moves the bars down. Example: 20° at 2 px/deg puts them 40
        // px below center.
        int hy = cy + (int) (pitch * pixPerDeg);
        // Clamped to ±60 px, so steep pitches pin the bars instead of pushing them off the
        // instrument area.
        hy = Math.max(cy - 60, Math.min(cy + 60, hy));
        g.fill(cx - 70, hy, cx - 16, hy + 1, hcol);
        g.fill(cx + 16, hy, cx + 70, hy + 1, hcol);
        g.fill(cx - 10, cy, cx - 4, cy + 1, hcol);   // fixed center reference
        g.fill(cx + 4, cy, cx + 10, cy + 1, hcol);
        int r15 = 15 * pixPerDeg;
        g.fill(cx - 36, hy - r15, cx - 20, hy - r15 + 1, hcol);
        g.fill(cx + 20, hy + r15, cx + 36, hy + r15 + 1, hcol);
    }

    // Boost readout from the synced boost cooldown (255 = just used, 0 = ready): label plus
    // a refill bar; the seconds estimate assumes a full cooldown of 5 s.
    private void drawBoostReadout(GuiGraphics g, Font font, int rx, int y, int barW, int boostCd,
                                  boolean afterburner, long now, int theme) {
        boolean recharging = !afterburner && boostCd > 0;
        float pulse = 0.6f + 0.4f * (float) Math.sin(now / 110.0);
        String label;
        int labelCol, fillRgb, fillA;
        if (afterburner) {
            label = "BOOST ON";
            labelCol = argb(LOCK_RGB, (int) (200 + 55 * pulse));
            fillRgb = LOCK_RGB; fillA = (int) (200 + 55 * pulse);
        } else if (recharging) {
            // Worked example: cooldown 128 gives 128 / 255 × 5 ≈ 2.5, which rounds up to 3 s. Any
            // nonzero cooldown shows at least 1 s.
            int secs = (int) Math.ceil(boostCd / 255.0f * 5.0f);  // whole seconds
            label = "BOOST \u2248" + secs + "s";
            labelCol = argb(theme, 150);
            fillRgb = STEEL_RGB; fillA = 215;
        } else {
            label = "BOOST RDY";
            labelCol = argb(READY_RGB, 235);
            fillRgb = READY_RGB; fillA = 235;
        }
        backedRight(g, font, label, rx, y, 0.7f, labelCol);
        // Refill bar — fills as the cooldown runs down; full when ready or boosting.
        int barH = 3;
        int bx0 = rx - barW, by = y + 9;
        g.fill(bx0 - 1, by - 1, rx + 1, by + barH + 1, argb(0x000000, 170));
        g.fill(bx0, by, rx, by + barH, argb(0x101418, 200));
        // While the afterburner is lit the cooldown is ignored and the bar stays full.
        float fillFrac = recharging ? clamp01(1f - boostCd / 255.0f) : 1f;
        int fillW = Math.round(barW * fillFrac);
        if (fillW > 0) g.fill(bx0, by, bx0 + fillW, by + barH, argb(fillRgb, Math.min(255, fillA)));
    }

    /** FREE / JET / A/B badge on a coloured plate; A/B pulses. */
    private static void drawModeBadge(GuiGraphics g, Font font, boolean jet, boolean afterburner,
                                      int rightX, int y) {
        String text = afterburner ? "A/B" : jet ? "JET" : "FREE";
        float s = 0.8f;
        int tw = Math.round(font.width(text) * s), padX = 3;
        // 8 px glyph row scaled by 0.8, plus 3 px padding: a 9 px plate.
        int boxW = tw + padX * 2, boxH = Math.round(8 * s) + 3;
        int x0 = rightX - boxW, top = y - 2;
        int bg, bgA, edge, txt;
        if (afterburner) {                       // pulsing red plate
            float pulse = 0.6f + 0.4f * (float) Math.sin(nowMs() / 110.0);
            bg = 0xC81E1E; bgA = (int) (165 + 70 * pulse); edge = 0xFF6A6A; txt = 0xFFFFFF;
        } else if (jet) {                        // solid orange plate
            bg = 0xFF7A1E; bgA = 210; edge = 0xFFC066; txt = 0xFFFFFF;
        } else {                                 // FREE — quiet steel
            bg = 0x16242E; bgA = 200; edge = STEEL_RGB; txt = STEEL_RGB;
        }
        g.fill(x0, top, rightX, top + boxH, argb(bg, bgA));
        g.fill(x0, top, rightX, top + 1, argb(edge, 150));            // top edge
        g.fill(x0, top, x0 + 1, top + boxH, argb(edge, (afterburner || jet) ? 160 : 110)); // left edge
        scaledString(g, font, text, x0 + padX, y, s, argb(txt, 255));
    }

    /** Speed streaks: top/bottom gradients and stepped side bands scaled by s. */
    private void drawSpeedStreaks(GuiGraphics g, int cx, int cy, float s, boolean afterburner, int theme) {
        int sw = cx * 2, sh = cy * 2;
        int rgb = afterburner ? lerpColor(theme, LOCK_RGB, 0.5f) : theme;
        // Peak alpha is 48, or 70 with afterburner, scaled by streak strength. Below 1 nothing is
        // drawn.
        int peakA = (int) (s * (afterburner ? 70 : 48));
        if (peakA <= 0) return;
        int edge = argb(rgb, peakA), clear = argb(rgb, 0);
        int bandV = Math.round(sh * 0.2f), bandH = Math.round(sw * 0.12f);
        g.fillGradient(0, 0, sw, bandV, edge, clear);                 // top
        g.fillGradient(0, sh - bandV, sw, sh, clear, edge);           // bottom
        int steps = 6;                                                // stepped horizontal fade
        for (int i = 0; i < steps; i++) {
            // The side bands step from full peak at the screen edge down to 1/6 of it at the inner
            // edge.
            int a = peakA * (steps - i) / steps;
            if (a <= 0) continue;
            int col = argb(rgb, a);
            int x0 = bandH * i / steps, x1 = bandH * (i + 1) / steps;
            g.fill(x0, bandV, x1, sh - bandV, col);                   // left band
            g.fill(sw - x1, bandV, sw - x0, sh - bandV, col);         // right band
        }
    }

    // ==================================================================================
    // Heading tape, threat warnings, center headlines                                     //
    // ==================================================================================

    private static final String[] CARDINALS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Top-center heading tape. Ticks every 15° shift with view yaw; cardinal labels sit on the
     * multiples of 45° and fade toward the tape edges. Bearing = yaw + 180 wrapped to 0..360,
     * so north reads 0 (N), east 90 (E), south 180 (S) and west 270 (W).
     */
    private void drawHeading(GuiGraphics g, Font font, Player player, int cx, float intro,
                             int theme, float partialTick) {
        float yaw = player.getViewYRot(partialTick);
        // The double modulo keeps the result in 0..360 for negative yaw too.
        float bearing = ((yaw + 180f) % 360f + 360f) % 360f; // 0=N, 90=E, 180=S, 270=W
        int y = 20;
        int halfW = 64; // half-width of the visible tape
        float degShown = 60f; // ± degrees of view across the tape
        // Worked example: 64 px for 60°, about 1.07 px per degree.
        float pixPerDeg = (halfW) / degShown;

        int minorA = fade(64, intro);
        int majorA = fade(96, intro);

        // Ticks every 15°, cardinal labels every 45°.
        for (int b = 0; b < 360; b += 15) {
            // Shortest signed angle from the current bearing to tick b. Bearing 350 and b = 0 give
            // +10, so the N tick sits about 11 px right of center.
            float delta = (b - bearing + 540f) % 360f - 180f; // [-180,180)
            int x = cx + Math.round(delta * pixPerDeg);
            // Ticks beyond ±60° of the bearing are not drawn.
            if (Math.abs(x - cx) > halfW) continue;
            boolean major = (b % 45) == 0;
            int h = major ? 5 : 2;
            int col = argb(theme, major ? majorA : minorA);
            g.fill(x, y, x + 1, y + h, col);
            if (major) {
                // Fade labels toward the edges so they don't crowd.
                float edge = clamp01(1.15f - Math.abs(delta) / degShown);
                // Labels are at full strength within about 9° of center and fall to about 15% at
                // the tape edge.
                int la = fade(Math.round(168 * edge), intro);
                if (la > 6) {
                    // b is a multiple of 45 here, so the index is exact. % 8 keeps 360 inside the
                    // array.
                    String lab = CARDINALS[Math.round(b / 45f) % 8];
                    backedCentered(g, font, lab, x, y + 6, 0.7f, argb(theme, la));
                }
            }
        }
        // Center cursor: small downward wedge.
        int markA = fade(190, intro);
        g.fill(cx - 2, y - 5, cx + 3, y - 4, argb(theme, markA));
        g.fill(cx - 1, y - 4, cx + 2, y - 3, argb(theme, markA));
        g.fill(cx, y - 3, cx + 1, y - 2, argb(theme, markA));
    }

    // ---- Threat warning scanner ---------------------------------------------------------
    private record Threat(String label, String detail, int color, boolean urgent, Vec3 world, double sortKey) { }

    private void drawThreatWarnings(GuiGraphics g, Minecraft mc, Font font, Player player,
                                    float partialTick, int sw, int sh, int cx, int cy, float intro) {
        List<Threat> threats = scanThreats(mc, player, partialTick);
        if (threats.isEmpty()) return;
        long now = nowMs();
        drawThreatList(g, font, threats, cx, intro, now);
        drawThreatArrows(g, mc, threats, partialTick, sw, sh, cx, cy, intro, now);
    }

    private List<Threat> scanThreats(Minecraft mc, Player player, float partialTick) {
        List<Threat> out = new ArrayList<>();
        Vec3 eye = player.getEyePosition(partialTick);
        AABB box = player.getBoundingBox().inflate(THREAT_SCAN_RADIUS);
        List<Entity> ents = mc.level.getEntitiesOfClass(Entity.class, box);
        // Counts every entity examined, including the player. The cap bounds per-frame work in
        // crowds whatever the threat count.
        int processed = 0;
        for (Entity e : ents) {
            // Caps apply only to entity threats. The environmental hazards below are appended
            // after the loop and can push the list past MAX_THREATS.
            if (out.size() >= MAX_THREATS || processed >= THREAT_PROCESS_CAP) break;
            processed++;
            if (e == player) continue;
            if (e instanceof Creeper c) {
                // Fuse countdown estimated from the swell progress.
                float swell = c.getSwelling(partialTick);
                if (swell > 0.01f) {
                    // Assumes a 1.5 s fuse: swell 0.5 reads 0.75 s. The same seconds value is the
                    // sort key.
                    float remaining = Math.max(0f, (1f - swell) * 1.5f);
                    Vec3 at = c.getPosition(partialTick).add(0, c.getBbHeight() * 0.5, 0);
                    out.add(new Threat("DETONATION", String.format(Locale.ROOT, "%.1fs", remaining),
                            WARN_RGB, true, at, remaining));
                }
            } else if (e instanceof Projectile proj && proj.getOwner() != player) {
                // Projectiles owned by the player are skipped by the check above, so the player's
                // own shots never warn.
                Vec3 vel = proj.getDeltaMovement();
                double speed = vel.length();
                if (speed <= PROJ_MIN_SPEED) continue; // too slow to be a threat
                Vec3 ppos = proj.getPosition(partialTick);
                Vec3 toPlayer = eye.subtract(ppos);
                double dist = toPlayer.length();
                // The lower bound avoids dividing by zero when normalizing below.
                if (dist > PROJ_MAX_DIST || dist < 0.001) continue;
                // Cosine between the projectile velocity and the line to the eye. 1 means dead-on,
                // and the 0.5 cutoff keeps a 60° cone.
                double approach = toPlayer.scale(1.0 / dist).dot(vel.scale(1.0 / speed));
                if (approach < PROJ_APPROACH_COS) continue; // not heading toward the player
                // Seconds to reach the eye at the current speed. Example: 20 blocks at 2
                // blocks/tick is 0.5 s.
                double tti = dist / (speed * 20.0);
                if (tti > PROJ_MAX_TTI) continue; // not imminent
                out.add(new Threat("INBOUND: " + projType(proj), null, WARN_RGB, true, ppos, tti));
            }
        }
        // Environmental hazards.
        if (player.isInLava()) {
            // Sort keys of 100 and up always order hazards after entity threats, whose keys are
            // 2.5 s or less. Lava and fire are exclusive, so only one of them shows.
            out.add(new Threat("HAZARD: LAVA", null, HP_WARN_RGB, false, null, 100.0));
        } else if (player.isOnFire() || player.getRemainingFireTicks() > 0) {
            out.add(new Threat("HAZARD: FIRE", null, HP_WARN_RGB, false, null, 101.0));
        }
        if (player.isUnderWater()) {
            int air = player.getAirSupply();
            if (air < O2_LOW_THRESHOLD) {
                // Guarded against a zero max. Example: 30 air of 300 reads 10%.
                int pct = Math.max(0, Math.min(100, air * 100 / Math.max(1, player.getMaxAirSupply())));
                out.add(new Threat("O2 LOW " + pct + "%", null, HP_WARN_RGB, false, null, 102.0));
            }
        }
        // Ascending key, so the soonest detonation or impact lists first.
        out.sort(Comparator.comparingDouble(t -> t.sortKey));
        return out;
    }

    private static String projType(Projectile p) {
        // Checked first because ThrownTrident is an AbstractArrow subclass and would otherwise
        // read as ARROW.
        if (p instanceof ThrownTrident) return "TRIDENT";
        if (p instanceof AbstractArrow) return "ARROW";
        if (p instanceof AbstractHurtingProjectile) return "FIREBALL";
        return "PROJECTILE";
    }

    private void drawThreatList(GuiGraphics g, Font font, List<Threat> threats, int cx, float intro, long now) {
        int y = THREAT_LIST_TOP;
        int shown = 0;
        for (Threat t : threats) {
            if (shown >= MAX_THREAT_LINES) break;
            // Fully faded lines are skipped without using one of the MAX_THREAT_LINES slots.
            int alpha = fade(threatAlpha(t.urgent, now), intro);
            if (alpha <= 0) continue;
            String text = t.detail == null ? t.label : t.label + "  " + t.detail;
            float ls = 0.8f;
            int textW = Math.round(font.width(text) * ls);
            int gap = 4;
            int lineW = THREAT_ICON + gap + textW;
            int x0 = cx - lineW / 2;
            // Warning triangle icon, then the text.
            warnTriangle(g, x0 + THREAT_ICON / 2, y - 1, THREAT_ICON, argb(t.color, alpha), argb(PLATE_RGB, alpha));
            backedString(g, font, text, x0 + THREAT_ICON + gap, y, ls, argb(t.color, alpha));
            y += THREAT_LINE_PITCH;
            shown++;
        }
    }

    private void drawThreatArrows(GuiGraphics g, Minecraft mc, List<Threat> threats,
                                  float partialTick, int sw, int sh, int cx, int cy, float intro, long now) {
        CamBasis cam = basis(mc, sw, sh, partialTick);
        int drawn = 0;
        for (Threat t : threats) {
            if (drawn >= THREAT_ARROW_CAP) break;
            if (t.world == null) continue;
            // Counted before the alpha check, so a faded threat still uses one of the
            // THREAT_ARROW_CAP slots. Hazards with no world position never count.
            drawn++;
            int alpha = fade(threatAlpha(t.urgent, now), intro);
            if (alpha <= 0) continue;
            int col = argb(t.color, alpha);
            boolean front = project(t.world, cam.pos, cam.fwd, cam.up, cam.left, cam.tanHalfV, cam.aspect, sw, sh, proj);
            if (front && proj[0] >= THREAT_EDGE_MARGIN && proj[0] <= sw - THREAT_EDGE_MARGIN
                    && proj[1] >= THREAT_EDGE_MARGIN && proj[1] <= sh - THREAT_EDGE_MARGIN) {
                // Inside the edge margin the threat gets an in-place triangle 14 px above its
                // point instead of an edge arrow.
                warnTriangle(g, Math.round(proj[0]), Math.round(proj[1]) - 14, 8, col, argb(PLATE_RGB, alpha));
                continue;
            }
            double dirx, diry;
            if (front) {
                dirx = proj[0] - cx;
                diry = proj[1] - cy;
            } else {
                // Behind the camera: use the lateral offset so the arrow shows which way to turn.
                double ddx = t.world.x - cam.pos.x, ddy = t.world.y - cam.pos.y, ddz = t.world.z - cam.pos.z;
                // Positive hC means the threat is to the camera's right.
                double hC = -(ddx * cam.left.x() + ddy * cam.left.y() + ddz * cam.left.z());
                dirx = hC;
                diry = Math.abs(hC) + 1.0;             // always points downward
            }
            drawEdgeArrow(g, cx, cy, sw, sh, dirx, diry, col);
        }
    }

    /** Urgent threats pulse; others stay steady. */
    private static int threatAlpha(boolean urgent, long now) {
        if (!urgent) return 220;
        // Urgent alpha swings between about 70 and 235 with a period of about 1.07 s.
        return (int) (235 * (0.65 + 0.35 * Math.sin(now / 170.0)));
    }

    /** Warning triangle (apex up at topY) with an exclamation mark. */
    private static void warnTriangle(GuiGraphics g, int cx, int topY, int s, int color, int markColor) {
        for (int row = 0; row < s; row++) {
            // Callers pass s = 8: the half-width grows to 4 px on the last row, a 9 px base. s
            // must be above 1 or the row divisor is zero.
            int half = Math.round(row / (float) (s - 1) * (s * 0.5f));
            g.fill(cx - half, topY + row, cx + half + 1, topY + row + 1, color);
        }
        // For s = 8 the bar covers rows 2 to 4 and the dot row 6, leaving a gap row between them.
        int barTop = topY + Math.max(2, s / 4), barBot = topY + s - 3;
        if (barBot > barTop) g.fill(cx, barTop, cx + 1, barBot, markColor);   // exclamation bar
        g.fill(cx, topY + s - 2, cx + 1, topY + s - 1, markColor);         // exclamation dot
    }

    /** Edge direction arrow: slide from screen center along (dirx, diry) to the screen-edge margin. */
    private void drawEdgeArrow(GuiGraphics g, int cx, int cy, int sw, int sh,
                               double dirx, double diry, int color) {
        double len = Math.sqrt(dirx * dirx + diry * diry);
        if (len < 1e-6) return;
        double dx = dirx / len, dy = diry / len;
        double left = THREAT_EDGE_MARGIN, right = sw - THREAT_EDGE_MARGIN;
        double top = THREAT_EDGE_MARGIN, bottom = sh - THREAT_EDGE_MARGIN;
        // tMax becomes the distance from center along the unit direction to the nearest margin
        // boundary it crosses.
        double tMax = Double.MAX_VALUE;
        if (dx > 1e-6) tMax = Math.min(tMax, (right - cx) / dx);
        else if (dx < -1e-6) tMax = Math.min(tMax, (left - cx) / dx);
        if (dy > 1e-6) tMax = Math.min(tMax, (bottom - cy) / dy);
        else if (dy < -1e-6) tMax = Math.min(tMax, (top - cy) / dy);
        // No usable axis or a negative distance: no arrow.
        if (tMax == Double.MAX_VALUE || tMax < 0) return;
        // Clamped again so float error cannot put the tip outside the margin rectangle.
        double ex = Math.max(left, Math.min(right, cx + dx * tMax));
        double ey = Math.max(top, Math.min(bottom, cy + dy * tMax));
        // Triangle pointing outward.
        double bcx = ex - dx * THREAT_ARROW_H, bcy = ey - dy * THREAT_ARROW_H;
        // Perpendicular to the direction. The base corners sit THREAT_ARROW_W each side of the
        // point THREAT_ARROW_H back from the tip.
        double px = -dy, py = dx;
        fillTriangle(g, (float) ex, (float) ey,
                (float) (bcx + px * THREAT_ARROW_W), (float) (bcy + py * THREAT_ARROW_W),
                (float) (bcx - px * THREAT_ARROW_W), (float) (bcy - py * THREAT_ARROW_W), color);
    }

    /** Solid triangle fill via bounding-box edge functions, one pixel per fill. */
    private static void fillTriangle(GuiGraphics g, float ax, float ay, float bx, float by,
                                     float cx, float cy, int color) {
        int minX = (int) Math.floor(Math.min(ax, Math.min(bx, cx)));
        int maxX = (int) Math.ceil(Math.max(ax, Math.max(bx, cx)));
        int minY = (int) Math.floor(Math.min(ay, Math.min(by, cy)));
        int maxY = (int) Math.ceil(Math.max(ay, Math.max(by, cy)));
        for (int py = minY; py < maxY; py++) {
            for (int px = minX; px < maxX; px++) {
                double x = px + 0.5, y = py + 0.5;
                double w0 = (bx - ax) * (y - ay) - (by - ay) * (x - ax);
                double w1 = (cx - bx) * (y - by) - (cy - by) * (x - bx);
                double w2 = (ax - cx) * (y - cy) - (ay - cy) * (x - cx);
                // A pixel is filled unless the edge functions disagree in sign, so both windings
                // fill. The pixel center (px + 0.5) is tested.
                boolean neg = w0 < 0 || w1 < 0 || w2 < 0;
                boolean pos = w0 > 0 || w1 > 0 || w2 > 0;
                if (!(neg && pos)) g.fill(px, py, px + 1, py + 1, color);
            }
        }
    }

    // ---- Center headlines: failsafe flash, boot sequencer / shutdown, low-health warning -----
    private void drawHeadlines(GuiGraphics g, Font font, int cx, int cy, int sw, int sh,
                               long now, float intro, boolean suited, float lowHp, int theme,
                               int builtMask, boolean chipInstalled) {
        // Priority: the failsafe flash hides the boot cascade or shutdown text while it lasts. The
        // low-health warning below is independent.
        if (failsafeFlashUntil > now) {
            float k = (failsafeFlashUntil - now) / (float) FAILSAFE_FLASH_MS;
            // Held at full alpha for the first 37.5% of the flash (k × 1.6 ≥ 1 until k drops below
            // 0.625), then fades.
            int alpha = (int) (255 * Math.min(1f, k * 1.6f));
            backedCentered(g, font, "FAILSAFE ENGAGED", cx, cy - 34, 1.6f, argb(LOCK_RGB, alpha));
        } else if (suited && intro < 1f) {
            // Boot rows read the chip from chipInstalled, not from builtMask. The silhouette reads
            // builtMask only.
            drawBootCascade(g, font, cx, cy, now, intro, theme, builtMask | (chipInstalled ? ExoPiece.CHIP.bit() : 0));
        } else if (!suited) {
            drawShutdown(g, font, cx, cy, now, intro, theme);
        }
        if (lowHp > 0f) {
            boolean blink = ((now / 250L) & 1L) == 0;
            if (blink) {
                // Worked example: 15% health gives lowHp 0.5 and (1 - 0.5) × 30 = 15.
                int integrity = (int) ((1f - lowHp) * 30f);   // equals the health percentage
                backedCentered(g, font, "WARNING  INTEGRITY " + integrity + "%",
                        cx, (sh / 5) + 4, 1.0f, argb(WARN_RGB, fade(235, intro)));
            }
        }
    }

    // Boot sequence module lines, each gated on the suit pieces it needs.
    private static final String[] BOOT_MODULES = {"OPTICS", "WEAPONS", "ARMOR", "FLIGHT", "CONTROL"};

    private void drawBootCascade(GuiGraphics g, Font font, int cx, int cy, long now, float intro, int theme,
                                 int builtMask) {
        // Parallel to BOOT_MODULES by index. A row is online only when every bit of its mask is
        // built, so FLIGHT needs boots and leggings.
        int[] req = {ExoPiece.HELMET.bit(), ExoPiece.GAUNTLETS.bit(), ExoPiece.CHESTPLATE.bit(),
                ExoPiece.BOOTS.bit() | ExoPiece.LEGGINGS.bit(), ExoPiece.CHIP.bit()};
        int n = BOOT_MODULES.length;
        float scale = 0.9f;
        int pitch = 10;
        String dots = " ............ ";
        // Fixed-width reference line so every row starts at the same centered x.
        String ref = pad8("REACTOR") + dots + "OFFLINE";
        // Every row starts at one x taken from a fixed reference width, so ONLINE and OFFLINE
        // endings do not shift the column.
        int x0 = cx - Math.round(font.width(ref) * scale * 0.5f);
        int y0 = cy - 62;
        boolean allOnline = true;
        for (int i = 0; i < n; i++) {
            boolean online = (builtMask & req[i]) == req[i];
            if (!online) allOnline = false;
            // With five modules, rows appear at intro 0, 1/6, 2/6, 3/6 and 4/6. The summary
            // appears at 5/6.
            float th = (float) i / (n + 1);
            if (intro < th) continue;
            float localT = intro - th;
            // Each row fades in over 0.06 of intro, about 72 ms of the 1200 ms boot.
            int lineA = (int) (255 * clamp01(localT / 0.06f));
            // The status text flickers on a 90 ms period (45 ms on, 45 ms off) for the first 0.1
            // of intro after the row appears (120 ms).
            boolean flicker = localT < 0.1f && ((now / 45L) & 1L) == 0;
            int y = y0 + i * pitch;
            String lead = pad8(BOOT_MODULES[i]) + dots;
            int status = online ? HP_OK_RGB : 0x6A7480;
            backedString(g, font, lead, x0, y, scale, argb(theme, (int) (lineA * 0.55f)));
            int statusX = x0 + Math.round(font.width(lead) * scale);
            backedString(g, font, online ? "ONLINE" : "OFFLINE", statusX, y, scale,
                    argb(status, flicker ? (int) (lineA * 0.35f) : lineA));
        }
        // allOnline is only complete once the loop has visited every row. Rows skipped by the
        // threshold still count.
        float sumTh = (float) n / (n + 1);
        if (intro >= sumTh) {
            int sa = (int) (255 * clamp01((intro - sumTh) / 0.08f));
            backedCentered(g, font, allOnline ? "\u25B8 ALL SYSTEMS NOMINAL" : "\u25B8 SYSTEMS PARTIAL",
                    cx, y0 + n * pitch + 3, scale, argb(allOnline ? HP_OK_RGB : HP_WARN_RGB, sa));
        }
    }

    /** Shutdown text — "POWERING DOWN" then OFFLINE. */
    private void drawShutdown(GuiGraphics g, Font font, int cx, int cy, long now, float intro, int theme) {
        int a = (int) (235 * clamp01(intro));
        boolean flick = ((now / 60L) & 1L) == 0;
        backedCentered(g, font, "POWERING DOWN", cx, cy - 34, 1.1f, argb(flick ? WARN_RGB : theme, a));
        backedCentered(g, font, "\u25B8 OFFLINE", cx, cy - 18, 0.8f, argb(theme, (int) (150 * clamp01(intro))));
    }

    private static String pad8(String s) {
        // Pads to 8 characters. Longer names pass through unchanged and would push their row's
        // status right.
        StringBuilder b = new StringBuilder(s);
        while (b.length() < 8) b.append(' ');
        return b.toString();
    }

    // Damage feedback + low-health band: red top/bottom gradients, plus scanlines on a fresh hit.
    private void drawDamageFeedback(GuiGraphics g, int sw, int sh, long now, float dmgFlash, float lowHp, float intro) {
        // Low health alone reaches half intensity at most. A fresh hit can drive it to full.
        float intensity = Math.max(dmgFlash, lowHp * 0.5f) * intro;
        if (intensity <= 0f) return;
        int band = sh / 5;
        int topA = (int) (110 * intensity);
        g.fillGradient(0, 0, sw, band, argb(0xFF0000, topA), argb(0xFF0000, 0));
        g.fillGradient(0, sh - band, sw, sh, argb(0xFF0000, 0), argb(0xFF0000, topA));
        // brief scanline flicker on a fresh hit
        if (dmgFlash > 0.35f) {
            // Scanlines only while dmgFlash is above 0.35, the first ~208 ms of the 320 ms flash.
            // Their rows advance with time and wrap at sh.
            int y1 = (int) ((now / 40L) % sh);
            int y2 = (int) ((now / 70L) % sh);
            g.fill(0, y1, sw, y1 + 1, argb(0xFF3030, (int) (120 * dmgFlash * intro)));
            g.fill(0, y2, sw, y2 + 2, argb(0xFFFFFF, (int) (70 * dmgFlash * intro)));
        }
    }

    // ==================================================================================
    // Shared drawing primitives                                                           //
    // ==================================================================================

    private static void diamond(GuiGraphics g, int cx, int cy, int r, int color) {
        // Rows go out from the center. A radius-3 diamond is 7 px wide at the middle row. The
        // center row is filled once.
        for (int i = 0; i <= r; i++) {
            int w = r - i;
            g.fill(cx - w, cy - i, cx + w + 1, cy - i + 1, color);
            if (i != 0) g.fill(cx - w, cy + i, cx + w + 1, cy + i + 1, color);
        }
    }

    /** Diamond outline only. */
    private static void hollowDiamond(GuiGraphics g, int cx, int cy, int r, int color) {
        // Only the two end pixels of each row are filled, leaving the interior to whatever is
        // beneath.
        for (int i = 0; i <= r; i++) {
            int w = r - i;
            g.fill(cx - w, cy - i, cx - w + 1, cy - i + 1, color); // upper-left outline
            g.fill(cx + w, cy - i, cx + w + 1, cy - i + 1, color); // upper-right outline
            if (i != 0) {
                g.fill(cx - w, cy + i, cx - w + 1, cy + i + 1, color); // lower-left outline
                g.fill(cx + w, cy + i, cx + w + 1, cy + i + 1, color); // lower-right outline
            }
        }
    }

    /** Truncate to a pixel width at this display scale. */
    private static String fit(Font font, String s, float scale, int maxPx) {
        // Removes one trailing character at a time until it fits, so long strings cost one width
        // call per removed character. At least one character is always kept.
        if (s == null) return "";
        while (s.length() > 1 && font.width(s) * scale > maxPx) s = s.substring(0, s.length() - 1);
        return s;
    }

    /** Scalable text via pose transform. (x,y) is the top-left the text should occupy. */
    private static void scaledString(GuiGraphics g, Font font, String s, float x, float y, float scale, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, s, 0, 0, color);
        g.pose().popPose();
    }

    private static void centeredScaled(GuiGraphics g, Font font, String s, int cx, int y, float scale, int color) {
        float w = font.width(s) * scale;
        scaledString(g, font, s, cx - w * 0.5f, y, scale, color);
    }

    private static void scaledRight(GuiGraphics g, Font font, String s, float rx, float y, float scale, int color) {
        float w = font.width(s) * scale;
        scaledString(g, font, s, rx - w, y, scale, color);
    }

    /** scaledString over a dark backing card so it reads over bright terrain. */
    private static void backedString(GuiGraphics g, Font font, String s, float x, float y, float scale, int color) {
        // The backing alpha follows the text alpha, so faded text never leaves a dark card behind.
        plate(g, font, s, x, y, scale, color >>> 24);
        scaledString(g, font, s, x, y, scale, color);
    }

    private static void backedRight(GuiGraphics g, Font font, String s, float rx, float y, float scale, int color) {
        float w = font.width(s) * scale;
        backedString(g, font, s, rx - w, y, scale, color);
    }

    private static void backedCentered(GuiGraphics g, Font font, String s, int cx, int y, float scale, int color) {
        float w = font.width(s) * scale;
        backedString(g, font, s, cx - w * 0.5f, y, scale, color);
    }

    /** Dark translucent backing card sized to a scaled label (1px margin). */
    private static void plate(GuiGraphics g, Font font, String s, float x, float y, float scale, int textAlpha) {
        if (s.isEmpty() || textAlpha <= 0) return;
        int w = Math.round(font.width(s) * scale);
        // The height assumes an 8 px glyph row at scale 1.
        int h = Math.round(8 * scale);
        int ix = Math.round(x), iy = Math.round(y);
        // 72% of the text alpha, never above 165, so the card stays lighter than the text.
        int a = Math.min(165, (int) (textAlpha * 0.72f));
        g.fill(ix - 1, iy - 1, ix + w + 1, iy + h, argb(PLATE_RGB, a));
    }

    /**
     * k is clamped, so fade never exceeds the given alpha or goes below 0.
     */
    private static int fade(int alpha, float k) {
        return Math.round(alpha * clamp01(k));
    }

    /**
     * Only the low 8 bits of alpha survive. Values above 255 wrap around, which is why pulse
     * callers cap with Math.min.
     */
    private static int argb(int rgb, int alpha) {
        return ((alpha & 0xFF) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Works on RGB only: any alpha in the inputs is dropped, and t is clamped to 0..1.
     */
    private static int lerpColor(int a, int b, float t) {
        t = clamp01(t);
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = Math.round(ar + (br - ar) * t), gg = Math.round(ag + (bg - ag) * t), bl = Math.round(ab + (bb - ab) * t);
        return (r << 16) | (gg << 8) | bl;
    }

    /** HP band colour: warning below 30%, degraded below 55%, otherwise OK. */
    private static int hpBandColor(float frac) {
        return frac < LOW_HP_FRACTION ? WARN_RGB : frac < 0.55f ? HP_WARN_RGB : HP_OK_RGB;
    }

    /**
     * Monotonic but with an arbitrary origin. Only differences between two readings mean anything.
     */
    private static long nowMs() {
        return System.nanoTime() / 1_000_000L;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }

    /** 0 at/above LOW_HP_FRACTION → 1 at death (drives the low-health band + warning). */
    private static float lowHpSeverity(Player p) {
        float frac = p.getHealth() / Math.max(1f, p.getMaxHealth());
        // Worked example: health at 15% of max gives (0.30 - 0.15) / 0.30 = 0.5, and 0 health
        // gives 1.
        if (frac >= LOW_HP_FRACTION) return 0f;
        return clamp01((LOW_HP_FRACTION - frac) / LOW_HP_FRACTION);
    }

}
