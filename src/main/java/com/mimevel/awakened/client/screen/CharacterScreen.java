package com.mimevel.awakened.client.screen;

import com.mimevel.awakened.client.AbilityIcons;
import com.mimevel.awakened.client.AwakenedKeybinds;
import com.mimevel.awakened.client.ClientConfig;
import com.mimevel.awakened.client.ClientPowerState;
import com.mimevel.awakened.client.ExoClientState;
import com.mimevel.awakened.client.ExoWheel;
import com.mimevel.awakened.client.PassiveToggleClient;
import com.mimevel.awakened.content.CommonRecipes;
import com.mimevel.awakened.content.relic.RelicBeltItem;
import com.mimevel.awakened.core.net.AllocateStatPayload;
import com.mimevel.awakened.core.net.EquipBeltPayload;
import com.mimevel.awakened.core.net.OpenBeltPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.CraftRecipe;
import com.mimevel.awakened.core.power.PassiveToggle;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerProgress;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryFormula;
import com.mimevel.awakened.core.quest.Quest;
import com.mimevel.awakened.core.quest.QuestRegistry;
import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicEffect;
import com.mimevel.awakened.core.relic.RelicRegistry;
import com.mimevel.awakened.core.skill.SkillFormula;
import com.mimevel.awakened.core.skill.Stat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The character screen — a fixed left-to-right tab order:
 * <b>Power · Progress · Skills · Quests · Relics · Recipes · Settings</b>. TAB cycles the tabs while it's open.
 * Without an awakened power only a short "not awakened" panel is shown.
 *
 * <ul>
 * <li><b>POWER</b> — the power's name, description, mastery bar, stamina bar, and its ability kit
 * (the active ability highlighted; hovering a row focuses the detail readout below).</li>
 * <li><b>PROGRESS</b> — power-specific progress stats, the mastery milestone track and run stats.</li>
 * <li><b>SKILLS</b> — character level, XP and the spendable stat points, with a respec chip.</li>
 * <li><b>QUESTS</b> — your power's quests with their progress and rewards.</li>
 * <li><b>RELICS</b> — the Relic Belt status and its three attuned relic slots (click to open the belt,
 * or remove it).</li>
 * <li><b>RECIPES</b> — the power's (and shared) craft recipes, four per page with a pager.</li>
 * <li><b>SETTINGS</b> — client HUD toggles plus the power's own toggles.</li>
 * </ul>
 *
 * Lives on the client, driven by {@link ClientPowerState} and the shared formulas in {@code core.progression}.
 */
public final class CharacterScreen extends AwakenedScreen {

    // layout (virtual px, scaled down when the panel doesn't fit)
    private static final int PANEL_W = 330;
    private static final int PAD = 10;
    private static final int TAB_H = 16;            // the tab row's height
    private static final int ROW_H = 20;            // ability row height
    private static final int BAR_H = 5;             // thin but glossy
    private static final int CONTENT_TOP_PAD = 6;   // space between the tab row and the section below

    // Palette (ARGB) — neutrals here; themeColor() supplies the power's accent.
    private static final int BG = 0xE6121216;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DIM = 0xFFA8A8B0;
    private static final int LOCKED = 0xFFFF7777;
    private static final int BAR_BG = 0xFF2C2C34;
    private static final int TRACK_DIM = 0xFF4A4A55;  // locked milestone ring / track stub
    private static final int DIVIDER = 0x33FFFFFF;
    private static final int NEUTRAL = 0xFF38C6FF;  // accent before a power is chosen
    private static final int GOOD = 0xFF7CFF7C;   // positive / completed text

    /** The SKILLS-tab stat palette — one color per stat, indexed by the stat's ordinal. */
    private static final int[] STAT_COLORS = {0xFF49C7FF, 0xFFFF5C6A, 0xFF5CE0B0, 0xFFFFC95C};

    /**
     * visibleTabs returns BASE_TABS without a power and MAX_TABS with one. MAX_TABS also sizes
     * tabX0 and tabX1, so it must cover every entry in TAB_KEYS.
     */
    private static final int BASE_TABS = 5;  // Power · Progress · Skills · Quests · Relics
    private static final int MAX_TABS = 7;   // … · Recipes · Settings

    private static final int TAB_GAP = 10;
    private static final int TAB_GAP_MIN = 7;
    /** The SETTINGS tab — live HUD and power toggles. */
    public static final int SETTINGS_TAB = 6;

    /** Active tab index; reset to the first tab when it is out of range. */
    private int tab;
    /** Content-fit scale. A panel taller than the screen shrinks and centres; otherwise it stays at 100%.
     *  Hit testing uses the same transform in reverse. */
    private float uiScale = 1f;
    /**
     * Set to the screen centre on every render, before anything is drawn or unscaled.
     */
    private int uiPivotX;
    private int uiPivotY;

    /** Animated fills, persisted across frames so bars glide instead of snap. */
    private final Map<String, Float> anim = new HashMap<>();

    /** Tab hit-boxes for click handling. */
    private final int[] tabX0 = new int[MAX_TABS];
    private final int[] tabX1 = new int[MAX_TABS];
    private int tabsTop, tabsBottom;

    /** SKILLS-tab hit-boxes (per stat) and the respec chip — recomputed every render, read on click. */
    private final int[] minusX0 = new int[Stat.count()], minusX1 = new int[Stat.count()];
    private final int[] plusX0 = new int[Stat.count()], plusX1 = new int[Stat.count()];
    private final int[] rowTop = new int[Stat.count()];

    /** What a click on a RELICS-tab button does. */
    private enum BeltAction { OPEN, REMOVE }

    /**
     * Corners are inclusive, tested with inBox.
     */
    private record BeltButton(int x0, int y0, int x1, int y1, BeltAction action) {}
    private int respecX0, respecX1, respecY0, respecY1;
    private boolean respecShown;

    /** Clickable RELICS-tab buttons, rebuilt every render and read on click. */
    private final List<BeltButton> beltButtons = new ArrayList<>();

    // RELICS tab: the attunement block holding the three attuned relics.
    public static final int RELICS_TAB = 4;

    // SETTINGS tab: clickable toggle rows (hit boxes rebuilt every render).
    private static final int SETTING_ROW_H = 26;
    /** The settings shown for the current power, cached each render so clicks map to the same rows. */
    private List<SettingRow> settingRows = List.of();
    /**
     * Each entry is {x0, y0, x1, y1} for the row at the same index in settingRows.
     */
    private final List<int[]> settingHitBoxes = new ArrayList<>();

    // SKILLS-tab rows: name + pips, then a short readout explaining the focused stat.
    private static final int STAT_ROW_H = 21;
    private static final int BTN = 11;        // ± step-button size
    private static final int DETAIL_H = 34;   // the focused-stat readout block

    private static final int KIT_ROW_H = 11;    // one ability line in the Skills tab's ability power breakdown

    /** QUESTS-tab row pitch + the focused-quest detail block. */
    private static final int QUEST_ROW_H = 13;
    private static final int QUEST_DETAIL_H = 50;

    private static final int RELIC_ROW_H = 14;  // one attunement slot

    // RECIPES tab: each entry is a crafting grid → an optional station → the result box.
    private static final int CELL = 18;          // one crafting-grid cell (a 16px slot with a 1px rim)
    private static final int RECIPE_BLOCK_H = 54; // a 3-row recipe: 3·18
    private static final int RECIPE_GAP = 11;    // gap between recipes
    private static final int PAGER_H = 14;
    private static final int RECIPES_PER_PAGE = 4;

    private int recipePage;
    private int prevPageX0, prevPageX1, nextPageX0, nextPageX1, pagerY0, pagerY1;
    private boolean prevPageEnabled, nextPageEnabled;

    /**
     * Opens on POWER.
     */
    public CharacterScreen() { this(0); }

    /**
     * initialTab is not checked here; render resets an out-of-range value to 0.
     */
    public CharacterScreen(int initialTab) {
        super(Component.translatable("awakened.screen.title"));
        this.tab = initialTab;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);

        uiScale = 1f;
        uiPivotX = this.width / 2;
        uiPivotY = this.height / 2;

        // No awakened power → only the "not awakened" panel.
        ClientPowerState state = ClientPowerState.get();
        Power power = state.awakened() ? PowerRegistry.get(state.powerId()) : null;
        if (power == null) { renderEmpty(g); return; }

        // Clamped before any height is measured, so a constructor tab past the visible count
        // starts on POWER. This must stay ahead of the switch, whose default branch would draw
        // recipes for any stray index.
        if (tab >= visibleTabs(power)) tab = 0;
        int theme = power.themeColor();
        int visible = visibleTabs(power);
        int contentH = contentHeight(tab, state, power);
        int panelH = PAD + TAB_H + CONTENT_TOP_PAD + contentH + PAD;

        // The scale is fitted to the tallest tab so switching tabs never changes the scale or position.
        int maxContentH = 0;
        for (int t = 0; t < visible; t++) {
            maxContentH = Math.max(maxContentH, contentHeight(t, state, power));
        }
        int maxPanelH = PAD + TAB_H + CONTENT_TOP_PAD + maxContentH + PAD;
        // Fitted to both height and width with an 8px margin on each side, and never above 1. A
        // 230px-tall screen and a 300px tallest panel give 214 / 300 ≈ 0.71.
        uiScale = Math.min(1f, Math.min((float)(this.height - 16) / maxPanelH, (this.width - 16) / (float)PANEL_W));
        boolean scaled = uiScale < 1f;
        // The panel is centred on the pivot (the screen centre), so scaling about the pivot keeps
        // it centred at any scale. y is centred on the tallest tab, so a shorter tab only ends
        // higher and the tab row never moves.
        int x = (this.width - PANEL_W) / 2;
        // Keep the usual inset when the screen is roomy; only an oversized layout uses the margin.
        int y = scaled ? (this.height - maxPanelH) / 2 : Math.max(8, (this.height - maxPanelH) / 2);
        // Mouse coordinates into the unscaled layout space.
        mouseX = unscale(mouseX, uiPivotX);
        mouseY = unscale(mouseY, uiPivotY);

        // The transform is pushed only when shrinking, so the common 100% case draws untouched.
        // The pop at the end of render uses the same condition.
        if (scaled) {
            g.pose().pushPose();
            g.pose().translate(uiPivotX, uiPivotY, 0f);
            g.pose().scale(uiScale, uiScale, 1f);
            g.pose().translate(-uiPivotX, -uiPivotY, 0f);
        }

        panel(g, x, y, PANEL_W, panelH, theme);
        // drawTabs records tabsTop, tabsBottom and the tab x spans that handleClick reads on the
        // next click.
        drawTabs(g, x + PAD, y + PAD / 2, theme, mouseX, mouseY, visibleTabs(power));
        // Separator between the tab row and the content.
        g.fill(x + PAD, y + PAD + TAB_H - 4, x + PANEL_W - PAD, y + PAD + TAB_H - 3, DIVIDER);

        int cx = x + PAD;
        int cw = PANEL_W - 2 * PAD;
        int cy = y + PAD + TAB_H + CONTENT_TOP_PAD;
        // Tab indices follow TAB_KEYS order: 0 POWER, 1 PROGRESS, 2 SKILLS, 3 QUESTS, 4 RELICS, 5
        // RECIPES (the default branch), 6 SETTINGS. contentHeight, handleClick and handleKey use
        // the same numbers.
        switch (tab) {
            case 0 -> renderPowerTab(g, state, power, theme, cx, cy, cw, mouseX, mouseY, y + panelH);
            case 1 -> renderProgressTab(g, state, power, theme, cx, cy, cw);
            case 2 -> renderSkillsTab(g, state, theme, cx, cy, cw, mouseX, mouseY);
            case 3 -> renderQuestsTab(g, state, theme, cx, cy, cw, mouseX, mouseY);
            case RELICS_TAB -> renderRelicsTab(g, state, theme, cx, cy, cw, mouseX, mouseY);
            case SETTINGS_TAB -> renderSettingsTab(g, theme, cx, cy, cw, mouseX, mouseY);
            default -> renderRecipesTab(g, power, theme, cx, cy, cw, mouseX, mouseY);
        }

        if (scaled) g.pose().popPose();
    }

    private int unscale(int coord, int pivot) {
        // Inverse of the pose transform in render (translate to the pivot, scale, translate back).
        // It maps a screen coordinate into layout space. With pivot 200, scale 0.8 and a mouse at
        // 240, the layout x is 200 + 40 / 0.8 = 250. At scale 1 the coordinate comes back
        // unchanged.
        return Math.round(pivot + (coord - pivot) / uiScale);
    }

    /** Measured height of one tab's content for the current power/state. Recipes uses its fixed page size. */
    private int contentHeight(int tab, ClientPowerState state, Power power) {
        return switch (tab) {
            case 0 -> powerContentHeight(power);
            case 1 -> progressContentHeight(power);
            case 2 -> skillsContentHeight(power);
            case 3 -> questsContentHeight(state);
            case RELICS_TAB -> relicsContentHeight(state);
            case SETTINGS_TAB -> settingsContentHeight();
            default -> recipesContentHeight(power);
        };
    }

    /** Height the POWER tab draws at the current panel width, measured with the same wrapping used to draw. */
    private int powerContentHeight(Power power) {
        // Each term mirrors a cy step in renderPowerTab. Change both together, or the panel height
        // and the footer position drift away from what is drawn.
        int descLines = font.split(power.description(), PANEL_W - 2 * PAD).size();
        return 12 + descLines * 10 + 2 + 19       // name, description, mastery label + bar
                + 23                              // stamina label+value, then bar
                + 12 + power.abilityCount() * ROW_H   // section label + ability rows
                + detailBoxHeight(power) + 13;    // focused-ability readout + footer
    }

    /** Live progress bundle; an empty bundle when there is no player. */
    private PowerProgress powerProgress(Power power) {
        return minecraft != null && minecraft.player != null
                ? power.progress(minecraft.player, ClientPowerState.get().masteryLevel())
                : PowerProgress.NONE;
    }

    /** Reserve space for the tallest focused-ability readout so hovering another row never grows the panel. */
    private int detailBoxHeight(Power power) {
        // maxBody starts at one 9px line, so a kit with no abilities still reserves a line.
        int cw = PANEL_W - 2 * PAD, maxBody = 9;
        for (int i = 0; i < power.abilityCount(); i++) {
            Ability a = power.ability(i);
            if (a == null) continue;
            int descPx = font.split(a.description(), cw).size() * 9;
            AbilityScaling sc = a.scalingInfo();
            // Mirrors drawAbilityPower: an empty scaling draws a single 9px line, otherwise a 10px
            // header plus 9px per entry.
            int scalingPx = sc.isEmpty() ? 9 : 10 + sc.entries().size() * 9;
            maxBody = Math.max(maxBody, descPx + 5 + scalingPx);
        }
        // 11 for the bold name line and 8 of slack below. Example: 3 description lines and 2
        // scaling entries give 27 + 5 + 28 = 60, so the box reserves 79px.
        return 11 + maxBody + 8;
    }

    /** POWER tab — what you are and your ability kit. */
    private void renderPowerTab(GuiGraphics g, ClientPowerState state, Power power, int theme,
                                int cx, int cy, int cw, int mouseX, int mouseY, int panelBottom) {
        // Identity: the power's name, then a wrapped description.
        g.drawString(font, power.displayName().copy().withStyle(ChatFormatting.BOLD), cx, cy, theme);
        cy += 12;
        List<FormattedCharSequence> descLines = font.split(power.description(), cw);
        for (int i = 0; i < descLines.size(); i++) {
            g.drawString(font, descLines.get(i), cx, cy + i * 10, DIM);
        }
        cy += descLines.size() * 10 + 2;

        // Mastery progress (an animated bar + the numeric progress).
        float masteryFrac = MasteryFormula.fraction(state.masteryLevel(), state.masteryProgress());
        g.drawString(font,
                Component.translatable("awakened.screen.mastery_label", state.masteryLevel()), cx, cy, TEXT);
        // Both numbers are rounded for display only; the bar uses the unrounded fraction.
        int masteryProg = Math.round(state.masteryProgress());
        int masteryNeed = (int) Math.round(MasteryFormula.progressForNext(state.masteryLevel()));
        rightString(g, masteryProg + " / " + masteryNeed + "  (" + Math.round(masteryFrac * 100) + "%)", cx + cw, cy, DIM);
        cy += 10;
        bar(g, cx, cy, cw, animate("mastery", masteryFrac), theme);
        cy += 9;

        // Stamina.
        float staminaFrac = state.staminaMax() > 0 ? state.stamina() / state.staminaMax() : 0f;
        g.drawString(font, Component.translatable("awakened.screen.stamina_label"), cx, cy, TEXT);
        rightString(g, (int) state.stamina() + "/" + (int) state.staminaMax(), cx + cw, cy, DIM);
        cy += 10;
        bar(g, cx, cy, cw, animate("stamina", staminaFrac), theme);
        cy += 13;

        // The ability kit. The active (selected) ability is highlighted; hovering a
        // row focuses the detail box instead so the player can inspect its full text.
        g.drawString(font, Component.translatable("awakened.screen.abilities").copy().withStyle(ChatFormatting.BOLD), cx, cy, theme);
        cy += 12;

        int n = power.abilityCount();
        int hovered = -1;
        for (int slot = 0; slot < n; slot++) {
            int rowY = cy + slot * ROW_H;
            // The bottom edge is exclusive, so a mouse on the boundary between two rows focuses
            // only one of them.
            if (mouseX >= cx - 4 && mouseX <= cx + cw + 4 && mouseY >= rowY && mouseY < rowY + ROW_H) hovered = slot;
            drawRow(g, state, power, slot, cx, cw, rowY, theme, slot == hovered);
        }
        cy += n * ROW_H;

        // With no row hovered, the detail shows the active slot. drawDetail draws nothing if that
        // slot holds no ability.
        int focus = hovered >= 0 ? hovered : state.activeSlot();
        cy += 4;
        g.fill(cx, cy, cx + cw, cy + 1, DIVIDER);
        cy += 4;
        drawDetail(g, state, power, focus, cx, cy, cw, theme);

        // Anchored to the panel bottom rather than to cy, so the footer stays put whatever the
        // detail box actually uses. powerContentHeight reserves 13px for it.
        int footY = panelBottom - PAD - 8;
        g.fill(cx, footY - 4, cx + cw, footY - 3, DIVIDER);
        g.drawString(font, firstLine(Component.translatable(
                "awakened.screen.controls",
                AwakenedKeybinds.ACTIVATE.getTranslatedKeyMessage(),
                AwakenedKeybinds.CYCLE.getTranslatedKeyMessage(),
                AwakenedKeybinds.OPEN_SCREEN.getTranslatedKeyMessage()), cw),
                cx, footY, DIM);
    }

    /** One ability row: icon, theme stripe when active, a dark shade when locked, name and cost (or unlock level). */
    private void drawRow(GuiGraphics g, ClientPowerState state, Power power, int slot,
                         int cx, int cw, int rowY, int theme, boolean hovered) {
        Ability a = power.ability(slot);
        if (a == null) return;

        boolean active = slot == state.activeSlot();
        // Locked while mastery is below the unlock level; at an equal level the ability is
        // unlocked.
        boolean locked = state.masteryLevel() < a.unlockLevel();
        // Infinite stamina makes every unlocked ability affordable. An unaffordable cost is drawn
        // red but still listed.
        boolean affordable = state.infiniteStamina() || state.stamina() >= a.staminaCost();

        // Row backgrounds: active (theme), hover (lighter), or transparent.
        if (active) {
            // The row fills stop 2px short of ROW_H, leaving a gap between rows.
            g.fill(cx - 4, rowY, cx + cw + 4, rowY + ROW_H - 2, withAlpha(theme, 0x33));
            g.fill(cx - 4, rowY, cx - 2, rowY + ROW_H - 2, theme); // accent bar on the left
        } else if (hovered) {
            g.fill(cx - 4, rowY, cx + cw + 4, rowY + ROW_H - 2, 0x22FFFFFF);
        }

        // Ability icon (16×16), shaded when locked.
        int iconY = rowY + 1;
        g.blit(AbilityIcons.of(a.id()), cx, iconY, 0, 0, 16, 16, 16, 16);
        if (locked) g.fill(cx, iconY, cx + 16, iconY + 16, 0xB0000000);

        // Name (right of the icon) and cost label (right edge), followed by a sparkle glyph.
        int nameColor = locked ? LOCKED : active ? theme : TEXT;
        g.drawString(font, a.displayName(), cx + 16 + 6, rowY + 6, nameColor);
        String right;
        int rightColor;
        if (locked) {
            right = "Lv " + a.unlockLevel();
            rightColor = LOCKED;
        } else {
            // Resolve the cost for the player (falls back to the base label if no player).
            right = (minecraft != null && minecraft.player != null ? a.costLabel(minecraft.player) : a.costLabel()) + " ✦";
            rightColor = affordable ? DIM : 0xFFFF5555;
        }
        rightString(g, right, cx + cw, rowY + 6, rightColor);
    }

    /** The detail readout for a row: name, description and its ability power scaling entries. */
    private void drawDetail(GuiGraphics g, ClientPowerState state, Power power, int slot,
                            int cx, int cy, int cw, int theme) {
        Ability a = power.ability(slot);
        if (a == null) return;
        boolean locked = state.masteryLevel() < a.unlockLevel();

        g.drawString(font, a.displayName().copy().withStyle(ChatFormatting.BOLD), cx, cy, locked ? LOCKED : theme);
        cy += 11;
        Component body = locked
                ? Component.translatable("awakened.screen.locked_at", a.unlockLevel())
                : a.description();
        List<FormattedCharSequence> lines = font.split(body, cw);
        for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), cx, cy + i * 9, DIM);
        if (!locked) drawAbilityPower(g, a, cx, cy + lines.size() * 9 + 5, cw, state);
    }

    /** Renders the ability power block for one ability from its {@link AbilityScaling}. */
    private void drawAbilityPower(GuiGraphics g, Ability a, int cx, int cy, int cw, ClientPowerState state) {
        AbilityScaling scaling = a.scalingInfo();
        int gold = STAT_COLORS[Stat.ABILITY_POWER.ordinal()];

        if (scaling.isEmpty()) {
            // Ability Power plus a dim explanation of why nothing scales.
            Component label = Stat.ABILITY_POWER.displayName();
            g.drawString(font, label, cx, cy, gold);
            g.drawString(font, Component.translatable("awakened.scaling.awakened.none_reason"),
                    cx + font.width(label) + 6, cy, DIM);
            return;
        }

        float ap = state.abilityPower();           // +25% shown as 0.25
        int mastery = state.masteryLevel();
        // With only qualitative entries the header shows no percentage.
        boolean allQualitative = true;
        for (AbilityScaling.Entry e : scaling.entries()) {
            if (e.kind() != AbilityScaling.Kind.QUALITATIVE) { allQualitative = false; break; }
        }

        Component header = Stat.ABILITY_POWER.displayName();
        g.drawString(font, header, cx, cy, gold);
        if (ap > 0 && !allQualitative) g.drawString(font, "+" + Math.round(ap * 100) + "%",
                cx + font.width(header) + 6, cy, gold);
        cy += 10;

        // Value column shared by every row so base → now lines up.
        int valueX = cx + Math.min(84, cw / 3 + 40);
        for (AbilityScaling.Entry e : scaling.entries()) {
            g.drawString(font, e.label(), cx + 4, cy, DIM);
            String suffix = unitSuffix(e.unit());
            if (e.kind() == AbilityScaling.Kind.QUALITATIVE) {
                // Bonus-only: show the bonus you have, or a hint.
                if (ap > 0) {
                    g.drawString(font, "+" + Math.round(ap * 100) + "%", valueX, cy, GOOD);
                } else {
                    g.drawString(font, Component.translatable("awakened.scaling.awakened.hint").copy()
                            .withStyle(ChatFormatting.ITALIC), valueX, cy, DIM);
                }
            } else if (ap > 0) {
                // Base → scaled is shown only when some ability power is invested. At 0 the base
                // value is shown with a hint instead.
                String before = fmtScaled(e.before(mastery), e.unit());
                String after = fmtScaled(e.after(mastery, ap), e.unit());
                int x = valueX;
                g.drawString(font, before, x, cy, DIM);
                x += font.width(before);
                g.drawString(font, " → ", x, cy, DIM);
                x += font.width(" → ");
                g.drawString(font, after, x, cy, GOOD);
                x += font.width(after);
                if (!suffix.isEmpty()) g.drawString(font, suffix, x, cy, DIM);
            } else {
                String base = fmtScaled(e.before(mastery), e.unit()) + suffix;
                g.drawString(font, base, valueX, cy, DIM);
                g.drawString(font, Component.translatable("awakened.scaling.awakened.hint").copy()
                        .withStyle(ChatFormatting.ITALIC), valueX + font.width(base) + 6, cy, DIM);
            }
            cy += 9;
        }
    }

    /** Renders a value with at most one decimal, compactly (12.0 → 12, 12.6 → 12.6); counts are whole. */
    private static String fmtScaled(double v, AbilityScaling.Unit unit) {
        // Counts round to the nearest whole number, so 2.6 becomes 3.
        if (unit == AbilityScaling.Unit.COUNT) return Integer.toString((int) Math.round(v));
        // Rounded to one decimal first, so 12.04 becomes 12.0 and prints as "12". Locale.ROOT
        // keeps a dot as the decimal point in every client language.
        double r = Math.round(v * 10) / 10.0;
        return r == Math.floor(r) ? Integer.toString((int) r) : String.format(Locale.ROOT, "%.1f", r);
    }

    /** A unit's display suffix — with a leading space. */
    private static String unitSuffix(AbilityScaling.Unit unit) {
        return switch (unit) {
            case BLOCKS -> " " + Component.translatable("awakened.scaling.awakened.unit.blocks").getString();
            case SECONDS -> " " + Component.translatable("awakened.scaling.awakened.unit.seconds").getString();
            default -> "";
        };
    }

    // ─── PROGRESS tab ────────────────────────────────────────────────────────────

    private int progressContentHeight(Power power) {
        PowerProgress prog = powerProgress(power);
        // Each term mirrors a cy step in renderProgressTab. Track header 16 (STAT_ROW_H − 5),
        // track 32 plus 6 spacing (the 38 step), stats header 13, and four 11px stat rows (44).
        int panel = 0;
        if (!prog.isEmpty()) {
            // The bar block is BAR_H + 5 + 11 = 21px, which equals STAT_ROW_H.
            if (prog.hasBar()) panel += STAT_ROW_H;
            // Two stats per row: 5 stats need (5 + 1) / 2 = 3 rows of 11px, plus 6 spacing.
            panel += (prog.stats().size() + 1) / 2 * 11 + 6;
        }
        // track header, track, spacing, stats header, four stat rows
        return panel + 16 + 32 + 6 + 13 + 44;
    }

    /** Per-power progression: power-specific stats first, then the mastery track and run stats. */
    private void renderProgressTab(GuiGraphics g, ClientPowerState state, Power power, int theme, int cx, int cy, int cw) {
        PowerProgress prog = powerProgress(power);

        // Power-specific progress: an optional bar, then the stats in two columns.
        if (!prog.isEmpty()) {
            if (prog.hasBar()) {
                g.drawString(font, prog.barLeft(), cx, cy, theme);
                rightString(g, prog.barRight().getString(), cx + cw, cy, DIM);
                // BAR_H + 5 = 10 puts the bar one text line below its label.
                cy += BAR_H + 5;
                bar(g, cx, cy, cw, animate("power_progress", prog.barFraction()), theme);
                cy += 11;
            }

            // The left value is right-aligned 8px short of the middle so it never touches the
            // right column's label.
            int col = cw / 2;
            List<PowerProgress.Stat> stats = prog.stats();
            for (int i = 0; i < stats.size(); i += 2) {
                PowerProgress.Stat left = stats.get(i);
                g.drawString(font, left.label(), cx, cy, DIM);
                rightString(g, left.value().getString(), cx + col - 8, cy, TEXT);
                if (i + 1 < stats.size()) {
                    PowerProgress.Stat right = stats.get(i + 1);
                    g.drawString(font, right.label(), cx + col, cy, DIM);
                    rightString(g, right.value().getString(), cx + cw, cy, TEXT);
                }
                cy += 11;
            }
            cy += 6;
        }

        g.drawString(font, Component.translatable("awakened.screen.track").copy().withStyle(ChatFormatting.BOLD), cx, cy, theme);
        rightString(g, "Level " + state.masteryLevel(), cx + cw, cy, DIM);
        cy += STAT_ROW_H - 5;
        drawTrack(g, state, power, theme, cx, cy, cw);
        cy += 38;

        g.drawString(font, Component.translatable("awakened.screen.stats").copy().withStyle(ChatFormatting.BOLD), cx, cy, theme);
        cy += 13;
        statRow(g, cx, cw, cy, theme, "awakened.screen.stat_enemies", state.enemiesDefeated());
        cy += 11;
        statRow(g, cx, cw, cy, theme, "awakened.screen.stat_bosses", state.bossesDefeated());
        cy += 11;
        statRow(g, cx, cw, cy, theme, "awakened.screen.stat_awakened", state.timesAwakened());
        cy += 11;
        statRow(g, cx, cw, cy, theme, "awakened.screen.stat_highest", state.highestMastery());
    }

    /**
     * The milestone track: a thin line through a node per ability carrying that ability's icon, with the
     * unlock level below it — lit in the power's theme once reached, shaded while locked. The marker rides
     * the line at your continuous mastery (eased between the nodes it straddles).
     */
    private void drawTrack(GuiGraphics g, ClientPowerState state, Power power, int theme, int cx, int cy, int cw) {
        final int NODE_R = 8, ICON = 16;
        int n = power.abilityCount();
        int lineY = cy + 8;                       // icon-top + NODE_R = the line through the icons' centres

        // Faint full-width stub, then the theme-coloured segment up to the marker.
        g.fill(cx + NODE_R, lineY, cx + cw - NODE_R, lineY + 1, TRACK_DIM);
        // Computed before the nodes so the lit segment is drawn under the icons.
        int markerX = trackMarkerX(state, power, cx, cw, n);
        // Math.max keeps the lit segment from running backwards when the marker sits at or left of
        // the line's start.
        g.fill(cx + NODE_R, lineY, Math.max(cx + NODE_R, markerX), lineY + 1, theme);

        for (int i = 0; i < n; i++) {
            Ability a = power.ability(i);
            // A node is lit once the mastery level reaches its ability's unlock level.
            boolean unlocked = state.masteryLevel() >= a.unlockLevel();
            int nx = nodeX(cx, cw, n, i);
            int ix = nx - NODE_R, iy = cy;
            outline(g, ix - 1, iy - 1, ICON + 2, ICON + 2, unlocked ? theme : TRACK_DIM);
            g.blit(AbilityIcons.of(a.id()), ix, iy, 0, 0, ICON, ICON, ICON, ICON);
            if (!unlocked) g.fill(ix, iy, ix + ICON, iy + ICON, 0xB0000000); // shaded = not yet
            // The unlock level labels the icon; reached milestones glow in the power's colour.
            g.drawCenteredString(font, "Lv" + a.unlockLevel(), nx, iy + ICON + 2, unlocked ? theme : DIM);
        }

        // The marker — a bright square on the progress line.
        g.fill(markerX - 2, lineY - 2, markerX + 3, lineY + 3, 0xFF101014);
        g.fill(markerX - 1, lineY - 1, markerX + 2, lineY + 2, 0xFFFFFFFF);
    }

    /** The marker's x: eased across the interval between the two milestones the current mastery lies between,
     *  so it glides instead of jumping on each level-up. */
    private static int trackMarkerX(ClientPowerState state, Power power, int cx, int cw, int n) {
        // eff is the continuous mastery, the level plus the fraction toward the next. Level 7
        // halfway to 8 gives 7.5.
        float eff = state.masteryLevel() + MasteryFormula.fraction(state.masteryLevel(), state.masteryProgress());
        // Needs at least one ability, because the last slot is read unconditionally.
        int last = n - 1;
        // Past this return, eff is below the last unlock level, so every later step has a node i +
        // 1 to ride toward.
        if (eff >= power.ability(last).unlockLevel()) return nodeX(cx, cw, n, last); // past the end
        // i = the last milestone reached; the marker rides toward the next.
        int i = 0;
        // Picks the highest slot whose unlock level eff has reached. If none is reached, i stays 0
        // and the clamp below pins the marker to the first node.
        for (int k = 0; k < n; k++) if (power.ability(k).unlockLevel() <= eff) i = k;
        int u0 = power.ability(i).unlockLevel(), u1 = power.ability(i + 1).unlockLevel();
        // Example with unlocks 0, 5, 10 and eff 7.5: i = 1 and t = (7.5 − 5) / 5 = 0.5, so the
        // marker sits midway between nodes 1 and 2. Equal unlock levels give t = 0 rather than a
        // division by zero.
        float t = u1 > u0 ? (eff - u0) / (u1 - u0) : 0f;   // 0 → 1 across this interval only
        t = Math.max(0f, Math.min(1f, t));
        int x0 = nodeX(cx, cw, n, i), x1 = nodeX(cx, cw, n, i + 1);
        return Math.round(x0 + (x1 - x0) * t);
    }

    private void statRow(GuiGraphics g, int cx, int cw, int cy, int theme, String key, int value) {
        g.drawString(font, Component.translatable(key), cx, cy, TEXT);
        rightString(g, String.valueOf(value), cx + cw, cy, theme);
    }

    /** X of track node {@code i} when {@code n} nodes are spread evenly along the track. */
    private static int nodeX(int cx, int cw, int n, int i) {
        // Nodes sit at the centres of n equal slices. With n = 4 and cw = 310 they fall 38, 116,
        // 193 and 271 px past cx.
        return cx + (int) ((i + 0.5) / n * cw);
    }

    // ─── SKILLS tab ──────────────────────────────────────────────────────────────

    private int skillsContentHeight(Power power) {
        // header + XP bar and readout, one row per stat, separator, focused-stat readout, the reserved
        // ability power breakdown, and the respec chip. The breakdown's space is always reserved, so
        // focusing another stat cannot grow/shrink the panel.
        return 34 + Stat.count() * STAT_ROW_H + 8 + 26 + apKitReserve(power) + 12;
    }

    /** Fixed headroom for the whole ability power breakdown block (divider + title + one line per ability),
     *  kept constant so the respec chip doesn't move when switching focused stat. */
    private static int apKitReserve(Power power) {
        // Always reserved for a known power, whichever stat is focused. Example: 4 abilities
        // reserve 21 + 11 · 5 = 76px, which covers drawAbilityPowerKit's 15px lead-in, its title
        // row and one row per ability.
        return power != null ? 21 + KIT_ROW_H * (1 + power.abilityCount()) : 0;
    }

    /** SKILLS tab — character level, XP, and the stat rows with − / + buttons and point pips; a focused-stat
     *  readout below explains the hovered (or highest-invested) stat. The respec chip returns every spent point. */
    private void renderSkillsTab(GuiGraphics g, ClientPowerState state, int theme, int cx, int cy, int cw, int mouseX, int mouseY) {
        // ── header: the character level on the left, the spendable-points chip on the right. The
        //   chip glows green (GOOD) only when there's something to spend, dim otherwise.
        g.drawString(font, Component.translatable("awakened.screen.char_level", state.skillLevel()).copy()
                .withStyle(ChatFormatting.BOLD), cx, cy + 2, theme);
        // avail also gates every + button below.
        int avail = state.skillPointsAvailable();
        String pointsText = Component.translatable("awakened.screen.points_available", avail).getString();
        chip(g, cx + cw - font.width(pointsText) - 8, cy, font.width(pointsText) + 8, 12,
                pointsText, avail > 0 ? GOOD : DIM, avail > 0);
        cy += 14;

        // ── XP bar toward the next level (animated).
        float xpFrac = animate("xp", SkillFormula.fraction(state.skillLevel(), state.skillXp()));
        glossyBar(g, cx, cy, cw, BAR_H, xpFrac, theme);
        cy += BAR_H + 1;
        g.drawString(font, Component.translatable("awakened.screen.xp_readout").getString(), cx, cy, DIM);
        rightString(g, (int) state.skillXp() + " / " + (int) state.skillXpForNext(), cx + cw, cy, DIM);
        cy += STAT_ROW_H - 7;

        // ── the stat rows: marker label … effect [−][+] with pips under each.
        int focus = -1;
        for (Stat s : Stat.values()) {
            int i = s.ordinal();
            // STAT_COLORS has four entries indexed by ordinal. A stat added past these needs its
            // own colour.
            int color = STAT_COLORS[i];
            // Row tops and button boxes are written during render and read by handleSkillsClick,
            // so they always describe the last frame drawn.
            rowTop[i] = cy;

            int pts = state.statPoints(s);
            int maxPts = s.maxPoints();
            boolean canMinus = pts > 0;
            // These flags only grey out the buttons. handleSkillsClick tests the boxes, not these
            // flags.
            boolean canPlus = pts < maxPts && avail > 0;

            // Hovering anywhere on the row focuses the stat in the readout below.
            if (inBox(mouseX, mouseY, cx - 4, cy - 1, cx + cw + 4, cy + STAT_ROW_H - 3)) {
                focus = i;
                g.fill(cx - 4, cy - 1, cx + cw + 4, cy + STAT_ROW_H - 3, 0x18FFFFFF);
            }

            // Step buttons on the right, − left of +. Their rectangles are the hit boxes.
            plusX1[i] = cx + cw;
            plusX0[i] = plusX1[i] - BTN;
            minusX1[i] = plusX0[i] - 2;
            minusX0[i] = minusX1[i] - BTN;
            boolean hovMinus = inBox(mouseX, mouseY, minusX0[i], cy, minusX1[i], cy + BTN);
            boolean hovPlus = inBox(mouseX, mouseY, plusX0[i], cy, plusX1[i], cy + BTN);
            stepBox(g, minusX0[i], cy, "-", canMinus, hovMinus, color);
            stepBox(g, plusX0[i], cy, "+", canPlus, hovPlus, color);

            // Label: a small stat-color marker, then the name (white once trained).
            marker(g, cx + 1, cy + 3, color);
            g.drawString(font, s.displayName(), cx + 8, cy + 2, pts > 0 ? TEXT : DIM);

            // The total effect of the points spent so far.
            String eff = pts > 0 ? statEffect(s, pts) : "-";
            rightString(g, eff, minusX0[i] - 6, cy + 2, pts > 0 ? color : DIM);

            // Point pips under the label in the stat's color; hovering + previews the next pip.
            int preview = (hovPlus && canPlus) ? pts : -1;
            pips(g, cx, cy + BTN + 1, cw, pts, maxPts, color, preview);

            cy += STAT_ROW_H;
        }

        // ── the focused-stat readout.
        cy += 4;
        g.fill(cx, cy, cx + cw, cy + 1, DIVIDER);
        cy += 4;
        // drawStatDetail returns early on a null stat.
        Stat detailStat = focus >= 0 ? Stat.byId(focus) : defaultFocus(state);
        drawStatDetail(g, state, detailStat, cx, cy, cw);
        cy += DETAIL_H - 8;

        // ── the per-ability breakdown, shown while Ability Power is focused; its space is always reserved.
        Power power = PowerRegistry.get(state.powerId());
        if (detailStat == Stat.ABILITY_POWER && power != null) drawAbilityPowerKit(g, power, cx, cy, cw);
        // Advanced by the full reserve whether or not the kit was drawn, so the respec chip keeps
        // its place.
        cy += apKitReserve(power);

        // ── respec: only offered once a point has been spent.
        respecShown = avail < SkillFormula.pointsForLevel(state.skillLevel());
        // The respec box is set only while shown, and respecShown also guards the click, so old
        // coordinates are ignored.
        if (respecShown) {
            String label = Component.translatable("awakened.screen.respec").getString();
            int w = font.width(label) + 12;
            int rx = cx + cw - w;
            respecX0 = rx; respecX1 = rx + w; respecY0 = cy; respecY1 = cy + 12;
            boolean hov = inBox(mouseX, mouseY, respecX0, respecY0, respecX1, respecY1);
            chip(g, respecX0, respecY0, w, 12, label, hov ? theme : DIM, hov);
        }
    }

    /** The stat readout's default focus with no hover: your highest-invested stat (ties → the first). */
    private static Stat defaultFocus(ClientPowerState state) {
        // Strict > keeps the earliest stat on ties, so with nothing spent the first stat is shown.
        Stat best = Stat.values()[0];
        for (Stat s : Stat.values()) {
            if (state.statPoints(s) > state.statPoints(best)) best = s;
        }
        return best;
    }

    /**
     * Renders the focused-stat readout at {@code (cx, cy)} — a marker + bold name + the current effect and
     * points on the right, then up to two wrapped description lines from {@link Stat#description()}.
     */
    private void drawStatDetail(GuiGraphics g, ClientPowerState state, Stat s, int cx, int cy, int cw) {
        if (s == null) return;
        int color = STAT_COLORS[s.ordinal()];
        int pts = state.statPoints(s);

        marker(g, cx + 1, cy + 3, color);
        g.drawString(font, s.displayName().copy().withStyle(ChatFormatting.BOLD), cx + 8, cy, color);
        rightString(g, statEffect(s, pts) + "   " + pts + "/" + s.maxPoints(), cx + cw, cy,
                pts > 0 ? color : DIM);
        cy += 11;

        List<FormattedCharSequence> lines = font.split(s.description(), cw);
        // At most two description lines fit in DETAIL_H; any further lines are not drawn.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.drawString(font, lines.get(i), cx, cy + i * 9, DIM);
        }
    }

    /** The Ability Power breakdown: one compact line per ability listing its scaling aspects. */
    private void drawAbilityPowerKit(GuiGraphics g, Power power, int cx, int cy, int cw) {
        int gold = STAT_COLORS[Stat.ABILITY_POWER.ordinal()];
        cy += 8;
        g.fill(cx, cy, cx + cw, cy + 1, DIVIDER);
        cy += 7;
        g.drawString(font, Component.translatable("awakened.scaling.awakened.kit_header", power.displayName()),
                cx, cy, DIM);
        cy += KIT_ROW_H;
        for (int i = 0; i < power.abilityCount(); i++) {
            Ability a = power.ability(i);
            if (a == null) continue;
            boolean none = a.scalingInfo().isEmpty();
            g.drawString(font, a.displayName(), cx + 6, cy, none ? DIM : TEXT);
            rightString(g, aspectSummary(a.scalingInfo()), cx + cw, cy, none ? DIM : gold);
            cy += KIT_ROW_H;
        }
    }

    /** Compact aspect list for a breakdown row ("range · cap · duration"). */
    private static String aspectSummary(AbilityScaling scaling) {
        if (scaling.isEmpty()) return Component.translatable("awakened.scaling.awakened.none_short").getString();
        StringBuilder sb = new StringBuilder();
        for (AbilityScaling.Entry e : scaling.entries()) {
            if (sb.length() > 0) sb.append(" · ");
            // Each entry's own label, lower-cased.
            sb.append(e.label().getString().toLowerCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /** The total effect of {@code pts} points as a compact signed value: {@link Stat#perPoint()} times points. */
    private static String statEffect(Stat s, int pts) {
        float v = s.perPoint() * pts; // ability power is a fraction (0.12 → +12%); the others are whole units
        // A switch expression over the enum with no default. Adding a Stat constant fails
        // compilation here until it gets a case, and the same holds in relicBonusSummary.
        return switch (s) {
            case ABILITY_POWER -> "+" + Math.round(v * 100) + "%";
            case MAX_STAMINA -> "+" + (int) v;
            case MAX_HEALTH -> "+" + (int) v + " HP";
            case STAMINA_REGEN -> "+" + (int) v + "/s";
        };
    }

    /** A small filled diamond — the marker before stat and relic names. */
    private void marker(GuiGraphics g, int x, int y, int color) {
        // Three overlapping rectangles, 2, 4 and 6 px wide and centred, form a 6×6 diamond.
        g.fill(x + 2, y, x + 4, y + 6, color);
        g.fill(x + 1, y + 1, x + 5, y + 5, color);
        g.fill(x, y + 2, x + 6, y + 4, color);
    }

    private void chip(GuiGraphics g, int x, int y, int w, int h, String label, int color, boolean strong) {
        GuiPanels.chip(g, font, x, y, w, h, label, color, strong);
    }

    /** A step button: bordered box with − or +, dimmed when it can't be pressed. */
    private void stepBox(GuiGraphics g, int x, int y, String label, boolean enabled, boolean hovered, int theme) {
        // Disabled takes priority over hover, so a hovered disabled button stays dim.
        int border = !enabled ? BAR_BG : hovered ? theme : TRACK_DIM;
        int fill = enabled && hovered ? withAlpha(theme, 0x55) : 0x33000000; // theme-tinted on hover
        g.fill(x, y, x + BTN, y + BTN, fill);
        outline(g, x, y, BTN, BTN, border);
        g.drawCenteredString(font, label, x + BTN / 2, y + 2, enabled ? TEXT : DIM);
    }

    private static boolean inBox(int mx, int my, int x0, int y0, int x1, int y1) {
        // Both edges are inclusive, so a box from x0 to x1 accepts x1 − x0 + 1 px.
        return mx >= x0 && mx <= x1 && my >= y0 && my <= y1;
    }

    // ─── QUESTS tab ────────────────────────────────────────────────────────────

    /** Header, one line per quest, divider and the focused-quest readout. */
    private int questsContentHeight(ClientPowerState state) {
        // At least one row, for the "no quests" line drawn when the list is empty.
        int rows = Math.max(1, QuestRegistry.forPower(state.powerId()).size()); // an empty-state line when none
        return 13 + rows * QUEST_ROW_H + 8 + QUEST_DETAIL_H;
    }

    /** QUESTS tab — your power's quest list: a status glyph, the title, and progress.
     *  The status is never colour-alone: ◆ active, ✔ done, ✖ locked, ↻ repeatable already completed. */
    private void renderQuestsTab(GuiGraphics g, ClientPowerState state, int theme, int cx, int cy, int cw, int mouseX, int mouseY) {
        List<Quest> quests = orderedQuests(state);
        int done = 0;
        for (Quest q : quests) if (state.quest(q.id()).complete()) done++;
        g.drawString(font, Component.translatable("awakened.screen.quests_header").copy()
                .withStyle(ChatFormatting.BOLD), cx, cy, theme);
        if (!quests.isEmpty()) rightString(g, done + " / " + quests.size(), cx + cw, cy, DIM);
        cy += STAT_ROW_H - 8;

        if (quests.isEmpty()) { // no quests defined for the power
            g.drawString(font, Component.translatable("awakened.screen.quests_none"), cx, cy, DIM);
            return;
        }

        int hovered = -1;
        for (int i = 0; i < quests.size(); i++) {
            int rowY = cy + i * QUEST_ROW_H;
            // Hover is resolved for all rows before any is drawn, so exactly one row carries the
            // focus highlight.
            if (mouseX >= cx - 4 && mouseX <= cx + cw + 4 && mouseY >= rowY && mouseY < rowY + QUEST_ROW_H) hovered = i;
        }
        int focus = hovered >= 0 ? hovered : defaultQuestFocus(state, quests);
        for (int i = 0; i < quests.size(); i++) {
            drawQuestLine(g, state, quests.get(i), theme, cx, cw, cy + i * QUEST_ROW_H, i == focus);
        }

        cy += quests.size() * QUEST_ROW_H + 4;
        g.fill(cx, cy, cx + cw, cy + 1, DIVIDER);
        cy += 4;
        // The list is non-empty here, and both the hover index and defaultQuestFocus lie inside
        // it.
        drawQuestDetail(g, state, quests.get(focus), theme, cx, cy, cw);
    }

    /** The quest the detail box shows with no hover: the first available (unlocked, not finished) quest,
     *  otherwise the first one. */
    private static int defaultQuestFocus(ClientPowerState state, List<Quest> quests) {
        for (int i = 0; i < quests.size(); i++) if (questRank(state, quests.get(i)) == 0) return i;
        return 0;
    }

    /** Quest display order: available quests first, then locked ones, then finished one-shots. */
    private static List<Quest> orderedQuests(ClientPowerState state) {
        List<Quest> quests = new ArrayList<>(QuestRegistry.forPower(state.powerId()));
        // List.sort is stable, so quests of the same rank keep their registry order.
        quests.sort(Comparator.comparingInt(q -> questRank(state, q)));
        return quests;
    }

    /** 0 = the task you can do next, 1 = a prereq-locked one, 2 = a finished one-shot out of the way. */
    private static int questRank(ClientPowerState state, Quest q) {
        // Repeatable quests never reach rank 2. Once completed they stay in the available group
        // and show ↻.
        if (state.quest(q.id()).complete() && !q.repeatable()) return 2;
        // A quest with a prereq stays locked until that prereq has been completed at least once.
        boolean locked = q.prereq() != null && !state.quest(q.prereq()).complete();
        return locked ? 1 : 0;
    }

    /** One row: status glyph at a fixed column, title, and on the right the progress ({@code current / target})
     *  or the terminal state. Locked rows are drawn in DIM, finished one-shots in GOOD. */
    private void drawQuestLine(GuiGraphics g, ClientPowerState state, Quest q, int theme,
                               int cx, int cw, int rowY, boolean focused) {
        ClientPowerState.QuestView view = state.quest(q.id());
        boolean everDone = view.complete();
        boolean oneShotDone = everDone && !q.repeatable();
        boolean locked = q.prereq() != null && !state.quest(q.prereq()).complete();

        if (focused) {
            g.fill(cx - 4, rowY - 1, cx + cw + 4, rowY + QUEST_ROW_H - 2, withAlpha(theme, 0x22));
            g.fill(cx - 4, rowY - 1, cx - 2, rowY + QUEST_ROW_H - 2, theme);
        }

        // Precedence: a finished one-shot reads done even if its prereq is incomplete, locked
        // beats repeat-done, and ◆ covers the rest.
        String glyph = oneShotDone ? "✔" : locked ? "✖" : everDone ? "↻" : "◆";
        int glyphColor = oneShotDone ? GOOD : locked ? DIM : theme;
        g.drawString(font, glyph, cx, rowY, glyphColor);

        // Title: locked rows step back to DIM, finished one-shots read GOOD.
        int titleColor = locked ? DIM : oneShotDone ? GOOD : TEXT;
        g.drawString(font, q.title(), cx + STAT_ROW_H - 9, rowY, titleColor);

        String right;
        int rightColor;
        if (oneShotDone) {
            right = Component.translatable("awakened.screen.quest_done").getString();
            rightColor = GOOD;
        } else if (locked) {
            right = Component.translatable("awakened.screen.quest_locked_short").getString();
            rightColor = DIM;
        } else {
            // Repeatable quests show how often they've been completed before the current progress.
            right = (view.timesCompleted() > 0 ? "✓" + view.timesCompleted() + "  " : "")
                    + view.progress() + " / " + q.requiredFor(view.timesCompleted());
            rightColor = theme;
        }
        rightString(g, right, cx + cw, rowY, rightColor);
    }

    /** The readout for the focused quest: title + description, a progress bar with the numeric
     *  "current / target" beside it, and the reward line. */
    private void drawQuestDetail(GuiGraphics g, ClientPowerState state, Quest q, int theme, int cx, int cy, int cw) {
        ClientPowerState.QuestView view = state.quest(q.id());
        boolean everDone = view.complete();
        boolean oneShotDone = everDone && !q.repeatable();
        boolean locked = q.prereq() != null && !state.quest(q.prereq()).complete();
        int accent = oneShotDone ? GOOD : locked ? DIM : theme;

        g.drawString(font, q.title().copy().withStyle(ChatFormatting.BOLD), cx, cy, accent);
        if (q.repeatable() && view.timesCompleted() > 0) // lifetime count, like ↻ x3
            rightString(g, "↻ x" + view.timesCompleted(), cx + cw, cy, theme);
        cy += 11;

        Component body = locked ? Component.translatable("awakened.screen.quest_locked")
                : q.description(view.timesCompleted());
        List<FormattedCharSequence> lines = font.split(body, cw);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.drawString(font, lines.get(i), cx, cy + i * 9, DIM);
        }
        cy += 20;

        int target = q.requiredFor(view.timesCompleted());
        // Guarded against a zero target. A finished one-shot shows a full bar whatever its stored
        // progress.
        float frac = oneShotDone ? 1f : target > 0 ? (float) view.progress() / target : 0f;
        int barRight = cx + cw - 70;              // room for the right-aligned count on the same band
        bar(g, cx, cy + 1, barRight - cx, frac, oneShotDone ? GOOD : locked ? TRACK_DIM : theme);
        String count = oneShotDone ? Component.translatable("awakened.screen.quest_done").getString()
                : view.progress() + " / " + target;
        rightString(g, count, cx + cw, cy, oneShotDone ? GOOD : DIM);

        cy += 9;
        g.drawString(font, Component.translatable("awakened.screen.quest_reward",
                rewardLabel(q, view.timesCompleted(), view.xpClaimed())), cx, cy, DIM);
    }

    /** "+6 mastery, +20 XP", or "None" for a quest that pays nothing (XP is left out once claimed). */
    private static String rewardLabel(Quest q, int timesCompleted, boolean xpClaimed) {
        StringBuilder sb = new StringBuilder();
        // Example: mastery 6 and unclaimed XP 20 give "+6 mastery, +20 XP". Once the XP is claimed
        // it reads "+6 mastery"; with both rewards zero it reads "None".
        if (q.masteryRewardFor(timesCompleted) > 0) sb.append("+").append(q.masteryRewardFor(timesCompleted)).append(" mastery");
        if (!xpClaimed && q.xpRewardFor(timesCompleted) > 0) {
            if (sb.length() > 0) sb.append(", ");
            sb.append("+").append(q.xpRewardFor(timesCompleted)).append(" XP");
        }
        return sb.length() == 0 ? "None" : sb.toString();
    }

    // ─── RELICS tab ─────────────────────────────────────────────────────────────

    /** Description, belt status line, then either the three-slot block with its hint and button, or the hint. */
    private int relicsContentHeight(ClientPowerState state) {
        // Mirrors renderRelicsTab step for step: description lines at 9px plus 6, the header step
        // STAT_ROW_H − 8 = 13, then 6 after the divider.
        int descLines = font.split(Component.translatable("awakened.screen.relics_desc"), PANEL_W - 2 * PAD).size();
        int h = descLines * 9 + 6 + STAT_ROW_H - 8 + 6;
        // 60 is the attuned header (STAT_ROW_H − 9 = 12), the three-row frame (3 · 14 + 1 = 43)
        // and the 5px gap below it.
        if (state.hasRelicBelt()) {
            int hintLines = font.split(Component.translatable("awakened.screen.relics_manage_hint"), PANEL_W - 2 * PAD).size();
            h += 60 + hintLines * 9 + 4 + BTN + 1; // the three-slot block, the manage hint, then REMOVE underneath it
        } else {
            int hintLines = font.split(Component.translatable(
                    carryingBelt() ? "awakened.screen.relics_equip_hint" : "awakened.screen.relics_get_hint"),
                    PANEL_W - 2 * PAD).size();
            // The equip button's row is counted only when a belt is carried, matching the draw.
            h += hintLines * 9 + 4 + (carryingBelt() ? BTN + 1 : 0);
        }
        return h;
    }

    /** RELICS tab — with a Relic Belt worn it shows the three attuned relics as slots (click the block to open
     *  the belt) plus a REMOVE button. Without a worn belt it shows a hint: how to equip a carried belt (with an
     *  equip button), or how to get one. */
    private void renderRelicsTab(GuiGraphics g, ClientPowerState state, int theme, int cx, int cy, int cw, int mouseX, int mouseY) {
        beltButtons.clear(); // rebuilt by whatever this frame draws
        boolean hasBelt = state.hasRelicBelt();
        // Three slots are always drawn. A shorter list leaves the remaining slots empty.
        List<String> attuned = state.attunedRelics();

        List<FormattedCharSequence> desc = font.split(Component.translatable("awakened.screen.relics_desc"), cw);
        for (int i = 0; i < desc.size(); i++) g.drawString(font, desc.get(i), cx, cy + i * 9, DIM);
        cy += desc.size() * 9 + 6;

        // The belt header with its status right-aligned, then a divider.
        g.drawString(font, Component.translatable("awakened.screen.relics_belt").copy()
                .withStyle(ChatFormatting.BOLD), cx, cy, theme);
        String beltStatus = hasBelt ? "awakened.screen.relics_belt_on"
                : carryingBelt() ? "awakened.screen.relics_belt_off" : "awakened.screen.relics_belt_hint";
        rightString(g, Component.translatable(beltStatus).getString(), cx + cw, cy, hasBelt ? GOOD : DIM);
        cy += STAT_ROW_H - 8;
        g.fill(cx, cy, cx + cw, cy + 1, DIVIDER);
        cy += 6;

        if (!hasBelt) {
            // No belt worn — explain how to fix that.
            String hintKey = carryingBelt() ? "awakened.screen.relics_equip_hint" : "awakened.screen.relics_get_hint";
            List<FormattedCharSequence> hint = font.split(Component.translatable(hintKey), cw);
            for (int i = 0; i < hint.size(); i++) g.drawString(font, hint.get(i), cx, cy + i * 9, LOCKED);
            cy += hint.size() * 9 + 4;
            // A carried belt gets a button that opens it.
            if (carryingBelt()) beltButton(g, cx, cy, theme, mouseX, mouseY,
                    "awakened.screen.relics_belt_equip", BeltAction.OPEN);
            return;
        }

        // The attunement block — three slot rows inside a thin frame, the whole frame one clickable
        // target (brightening on hover) that opens the belt.
        g.drawString(font, Component.translatable("awakened.screen.relics_attuned").copy()
                .withStyle(ChatFormatting.BOLD), cx, cy, theme);
        rightString(g, attuned.size() + " / " + 3, cx + cw, cy, DIM);
        cy += STAT_ROW_H - 9;
        int blockTop = cy - 1;
        int blockBottom = blockTop + 3 * RELIC_ROW_H + 1;
        boolean blockHov = inBox(mouseX, mouseY, cx - 4, blockTop, cx + cw + 4, blockBottom);
        g.fill(cx - 4, blockTop, cx + cw + 4, blockBottom, blockHov ? 0x22FFFFFF : 0x0CFFFFFF);
        outline(g, cx - 4, blockTop, cw + 8, blockBottom - blockTop,
                withAlpha(theme, blockHov ? 0xCC : 0x70));
        for (int i = 0; i < 3; i++) {
            // Slots past the list's end pass null and draw as empty.
            String id = i < attuned.size() ? attuned.get(i) : null;
            drawRelicSlot(g, id, cx, cw, cy + i * RELIC_ROW_H);
        }
        // The whole frame is one OPEN target. REMOVE sits below the frame, so the two boxes never
        // overlap, and handleRelicsClick stops at the first hit.
        beltButtons.add(new BeltButton(cx - 4, blockTop, cx + cw + 4, blockBottom, BeltAction.OPEN));
        cy = blockBottom + 5;

        List<FormattedCharSequence> manage = font.split(
                Component.translatable("awakened.screen.relics_manage_hint"), cw);
        for (int i = 0; i < manage.size(); i++) g.drawString(font, manage.get(i), cx, cy + i * 9, blockHov ? GOOD : theme);
        cy += manage.size() * 9 + 4;
        beltButton(g, cx, cy, theme, mouseX, mouseY, "awakened.screen.relics_belt_remove", BeltAction.REMOVE);
    }

    /** One action button: a clickable chip reading {@code labelKey} + its click rectangle. */
    private int beltButton(GuiGraphics g, int x, int cy, int theme, int mouseX, int mouseY,
                           String labelKey, BeltAction action) {
        String label = Component.translatable(labelKey).getString();
        int w = font.width(label) + 8;
        // The hit box runs from cy − 1 to cy + BTN, matching the 12px chip drawn at cy − 1.
        boolean hov = inBox(mouseX, mouseY, x, cy - 1, x + w, cy + BTN);
        chip(g, x, cy - 1, w, 12, label, hov ? theme : DIM, hov);
        beltButtons.add(new BeltButton(x, cy - 1, x + w, cy + BTN, action));
        return w;
    }

    /** A Relic Belt anywhere in the player's inventory, so carrying-but-not-equipped and not-carrying read differently. */
    private boolean carryingBelt() {
        if (minecraft == null || minecraft.player == null) return false;
        Inventory inv = minecraft.player.getInventory();
        // Checks every slot the inventory reports, not only the hotbar. This runs both when
        // measuring and when drawing, so a frame can scan the inventory several times.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (inv.getItem(i).getItem() instanceof RelicBeltItem) return true;
        }
        return false;
    }

    /** One attunement slot: a filled framed row — marker + name, then the bonus summary (a trailing * marks a
     *  conditional bonus) — or the "(empty)" hollow line. */
    private void drawRelicSlot(GuiGraphics g, String id, int cx, int cw, int rowY) {
        Relic relic = RelicRegistry.get(id);
        if (relic == null) {
            outline(g, cx - 2, rowY - 1, cw + 4, RELIC_ROW_H - 1, withAlpha(TRACK_DIM, 0x88));
            g.drawString(font, Component.translatable("awakened.screen.relics_empty"),
                    cx + 6, rowY + 2, DIM);
            return;
        }
        g.fill(cx - 2, rowY - 1, cx + cw + 2, rowY + RELIC_ROW_H - 2, withAlpha(relic.themeColor(), 0x1F));
        outline(g, cx - 2, rowY - 1, cw + 4, RELIC_ROW_H - 1, withAlpha(relic.themeColor(), 0xAA));
        marker(g, cx + 1, rowY + 3, relic.themeColor());
        int nameX = cx + 9;
        g.drawString(font, relic.displayName(), nameX, rowY + 2, relic.themeColor());
        // Bonus summary beside the name: "+4 SP  +1/s*", "+10 HP", "+12% Pow".
        int afterName = nameX + font.width(relic.displayName().getString()) + 4;
        // The gap after the name is 8px in all: 4 in afterName and 4 more here.
        g.drawString(font, relicBonusSummary(relic), afterName + 4, rowY + 2, DIM);
    }

    /** The compact bonus line for a slot: {@code +4 SP  -1/s*} ({@code *} = conditional). */
    private static String relicBonusSummary(Relic relic) {
        StringBuilder sb = new StringBuilder();
        for (RelicEffect e : relic.effects()) {
            if (sb.length() > 0) sb.append("  ");
            float v = e.baseAmount();
            // Negative amounts already carry their minus, so only non-negative ones get "+". The
            // (int) casts truncate toward zero: 1.9 gives "+1/s" and −1.5 gives "-1/s". Ability
            // power is a fraction, so 0.12 gives "+12% Pow".
            String sign = v < 0 ? "" : "+";
            sb.append(switch (e.stat()) { // whole units, ability power as a percentage
                case MAX_STAMINA -> sign + (int) v + " SP";
                case MAX_HEALTH -> sign + (int) v + " HP";
                case STAMINA_REGEN -> sign + (int) v + "/s";
                case ABILITY_POWER -> sign + Math.round(v * 100) + "% Pow";
            });
            // Any effect whose condition is not "always" gets the *.
            if (!e.condition().isAlways()) sb.append("*");
        }
        return sb.toString();
    }

    /** @return true if the click landed on a belt button — the OPEN/REMOVE payload is sent here. */
    private boolean handleRelicsClick(int mx, int my) {
        // Holds only the buttons drawn in the last RELICS frame. handleClick calls this only while
        // that tab is active.
        for (BeltButton button : beltButtons) {
            if (inBox(mx, my, button.x0(), button.y0(), button.x1(), button.y1())) {
                switch (button.action()) {
                    case OPEN -> {
                        // Set before the open request is sent.
                        RelicBeltScreen.returnToCharacterScreen = true; // return to this screen afterwards
                        PacketDistributor.sendToServer(OpenBeltPayload.INSTANCE);
                    }
                    case REMOVE -> PacketDistributor.sendToServer(new EquipBeltPayload(false));
                }
                return true;
            }
        }
        return false;
    }

    // ─── RECIPES tab ──────────────────────────────────────────────────────────────

    /** The power's own craft recipes first, then the shared set — one list drives sizing and drawing. */
    private List<CraftRecipe> recipesFor(Power power) {
        List<CraftRecipe> own = power.recipes();
        List<CraftRecipe> common = CommonRecipes.list();
        // With no own recipes, the shared list itself is returned, not a copy. Callers only read
        // it.
        if (own.isEmpty()) return common;
        List<CraftRecipe> all = new ArrayList<>(own.size() + common.size());
        all.addAll(own);
        all.addAll(common);
        return all;
    }

    private int recipePageCount(Power power) {
        // Ceiling division: 9 recipes give (9 + 3) / 4 = 3 pages, and no recipes still count as
        // one page.
        return Math.max(1, (recipesFor(power).size() + RECIPES_PER_PAGE - 1) / RECIPES_PER_PAGE);
    }

    /** Header, one recipe block plus gap per entry on a full page, and the pager when there are several pages. */
    private int recipesContentHeight(Power power) {
        // Sized for a full page of up to four blocks, each 54 + 11 = 65px, matching the blank rows
        // renderRecipesTab leaves on a short page.
        int rows = Math.min(recipesFor(power).size(), RECIPES_PER_PAGE);
        int h = STAT_ROW_H - 8 + rows * (RECIPE_BLOCK_H + RECIPE_GAP);
        if (recipePageCount(power) > 1) h += PAGER_H;
        return h;
    }

    /** RECIPES tab — the active power's recipes plus the shared ones, four per page with a prev/next pager:
     *  the input grid, an arrow (through the required station first), and the result box with the item's
     *  name. Recipes whose mastery gate is above you show the required level instead. */
    private void renderRecipesTab(GuiGraphics g, Power power, int theme, int cx, int cy, int cw, int mouseX, int mouseY) {
        List<CraftRecipe> recipes = recipesFor(power);
        // Clamp first so a stale page stays valid after changing powers.
        int pages = recipePageCount(power);
        // This also brings back a page pushed past the end by → in handleKey, which sets no upper
        // bound.
        recipePage = Math.max(0, Math.min(recipePage, pages - 1));

        g.drawString(font, Component.translatable("awakened.screen.recipes_header").copy()
                .withStyle(ChatFormatting.BOLD), cx, cy, theme);
        if (pages > 1) rightString(g, (recipePage + 1) + " / " + pages, cx + cw, cy, DIM);
        cy += STAT_ROW_H - 8;

        int start = recipePage * RECIPES_PER_PAGE;
        int end = Math.min(recipes.size(), start + RECIPES_PER_PAGE);
        for (int i = start; i < end; i++) {
            drawRecipe(g, recipes.get(i), theme, cx, cy, cw, mouseX, mouseY);
            cy += RECIPE_BLOCK_H + RECIPE_GAP;
            // Dividers go only between recipes, 5px above the next block, inside the 11px gap.
            if (i < end - 1) g.fill(cx, cy - 5, cx + cw, cy - 5 + 1, DIVIDER);
        }

        // Reset every frame, so a single-page list leaves both arrows disabled and clicks on old
        // pager boxes are ignored.
        nextPageEnabled = false;
        prevPageEnabled = false;
        if (pages > 1) {
            // Unused rows on a short page stay blank so the pager never moves.
            int pagerY = cy + (RECIPES_PER_PAGE - (end - start)) * (RECIPE_BLOCK_H + RECIPE_GAP) + 2;
            drawPager(g, theme, cx, pagerY, cw, pages, mouseX, mouseY);
        }
    }

    /** One recipe: grid → (station →) arrow → the bordered result box; the name/status
     *  sits beside the result, vertically centred on the block. */
    private void drawRecipe(GuiGraphics g, CraftRecipe r, int theme, int cx, int cy, int cw, int mouseX, int mouseY) {
        // The grid of slots — occupied and empty cells are drawn identically.
        int gridTop = cy + (RECIPE_BLOCK_H - r.height() * CELL) / 2;
        int midY = cy + RECIPE_BLOCK_H / 2; // arrows + the result centre on the block
        for (int row = 0; row < r.height(); row++) {
            for (int col = 0; col < r.width(); col++) {
                int x0 = cx + col * CELL, y0 = gridTop + row * CELL;
                cell(g, x0, y0, 0x33000000, 0x22FFFFFF);
                // grid() is read row-major: index row · width + col.
                ItemStack stack = r.grid().get(row * r.width() + col);
                if (!stack.isEmpty()) {
                    g.renderItem(stack, x0 + 1, y0 + 1);
                    // The hover box matches the 17px cell actually drawn (CELL − 1).
                    if (inBox(mouseX, mouseY, x0, y0, x0 + CELL - 1, y0 + CELL - 1)) {
                        g.renderTooltip(font, stack, mouseX, mouseY);
                    }
                }
            }
        }

        // (station →) arrow → the result box in the power's accent; dimmed when the mastery gate is above you.
        int x = cx + r.width() * CELL + 6;
        g.drawString(font, "→", x, midY - 4, theme);
        x += font.width("→") + 6;
        if (r.hasStation()) {
            int sy = midY - CELL / 2;
            g.renderItem(r.station(), x + 1, sy + 1); // the required station
            if (inBox(mouseX, mouseY, x, sy, x + CELL - 1, sy + CELL - 1)) {
                g.renderTooltip(font, r.station(), mouseX, mouseY);
            }
            x += CELL;
            g.drawString(font, "→", x, midY - 4, theme);
            x += font.width("→") + 6;
        }
        // Locked only when the unlock level is above the current mastery level; an equal level is
        // unlocked.
        boolean locked = r.unlockLevel() > ClientPowerState.get().masteryLevel();
        int resY = midY - CELL / 2;
        cell(g, x, resY, withAlpha(theme, 0x22), withAlpha(theme, locked ? 0x44 : 0x88));
        g.renderItem(r.result(), x + 1, resY + 1);
        if (locked) g.fill(x + 1, resY + 1, x + CELL - 1, resY + CELL - 1, 0xB0000000); // dim the item
        if (inBox(mouseX, mouseY, x, resY, x + CELL - 1, resY + CELL - 1)) {
            g.renderTooltip(font, r.result(), mouseX, mouseY);
        }
        int nameX = x + CELL + 6;
        // The room left to the content edge; firstLine cuts the name to it.
        int nameMax = cx + cw - nameX;
        // The item's name on one line; when locked, the required level as a second line under it.
        g.drawString(font, firstLine(r.result().getHoverName(), nameMax), nameX,
                locked ? midY - CELL / 2 : midY - 4, locked ? LOCKED : TEXT);
        if (locked) g.drawString(font, Component.translatable(
                "awakened.screen.recipe_requires", r.unlockLevel()), nameX, midY + 2, LOCKED);
    }

    /** Prev/next pager row, disabled arrows dimmed, hit-boxes recorded for {@link #handleClick}. */
    private void drawPager(GuiGraphics g, int theme, int cx, int y, int cw, int pages, int mouseX, int mouseY) {
        // The flags and boxes written here are what handleRecipesClick tests.
        prevPageEnabled = recipePage > 0;
        nextPageEnabled = recipePage < pages - 1;
        pagerY0 = y - 1; pagerY1 = y + 10;
        Component prev = Component.translatable("awakened.screen.recipes_prev");
        Component next = Component.translatable("awakened.screen.recipes_next");

        prevPageX0 = cx; prevPageX1 = cx + font.width(prev);
        nextPageX0 = cx + cw - font.width(next); nextPageX1 = cx + cw;
        boolean hovPrev = prevPageEnabled && inBox(mouseX, mouseY, prevPageX0, pagerY0, prevPageX1, pagerY1);
        boolean hovNext = nextPageEnabled && inBox(mouseX, mouseY, nextPageX0, pagerY0, nextPageX1, pagerY1);
        g.drawString(font, prev, prevPageX0, y, prevPageEnabled ? (hovPrev ? theme : TEXT) : TRACK_DIM);
        g.drawString(font, next, nextPageX0, y, nextPageEnabled ? (hovNext ? theme : TEXT) : TRACK_DIM);
    }

    /** @return true if the click landed on a pager arrow and flipped the page. */
    private boolean handleRecipesClick(int mx, int my) {
        // The enabled flags keep recipePage between 0 and pages − 1 for clicks.
        if (prevPageEnabled && inBox(mx, my, prevPageX0, pagerY0, prevPageX1, pagerY1)) { recipePage--; return true; }
        if (nextPageEnabled && inBox(mx, my, nextPageX0, pagerY0, nextPageX1, pagerY1)) { recipePage++; return true; }
        return false;
    }

    /** One crafting-grid cell: a dark fill and a faint 1px rim. */
    private void cell(GuiGraphics g, int x, int y, int fill, int border) {
        g.fill(x, y, x + CELL - 1, y + CELL - 1, fill);
        outline(g, x, y, CELL - 1, CELL - 1, border);
    }

    // ─── SETTINGS tab (live toggles) ───────────────────────────────────────────

    /** Header plus every setting row, or the "no settings" line when there are none. */
    private int settingsContentHeight() {
        List<SettingRow> rows = currentSettings();
        if (rows.isEmpty()) return STAT_ROW_H + 18; // the explanatory "no settings" line
        int h = STAT_ROW_H - 8;
        for (SettingRow row : rows) h += settingRowHeight(row);
        return h;
    }

    private int settingRowHeight(SettingRow row) {
        int cw = PANEL_W - 2 * PAD;
        int descLines = font.split(Component.translatable(row.descKey()), cw).size();
        // STAT_ROW_H − 6 = 15 for the name line, 9 per description line, and 3 spacing, so a
        // 2-line description gives 36px. settingRow uses the same height for its hit box.
        return STAT_ROW_H - 6 + descLines * 9 + 3;
    }

    /** The rows for the current context: global HUD toggles first, then the active power's own settings. */
    private List<SettingRow> currentSettings() {
        Power power = currentPower();
        // Power ids are compared below; with no power the empty id matches none of them.
        String id = power == null ? "" : power.id();
        List<SettingRow> rows = new ArrayList<>();
        // HUD toggles shared by every power; these flip the client config values directly.
        rows.add(new SettingRow("awakened.screen.setting_hud_number_only", "awakened.screen.setting_hud_number_only_desc",
                ClientConfig.HUD_ABILITY_NUMBER_ONLY::get,
                () -> ClientConfig.HUD_ABILITY_NUMBER_ONLY.set(!ClientConfig.HUD_ABILITY_NUMBER_ONLY.get())));
        rows.add(new SettingRow("awakened.screen.setting_hud_hide_stamina_full", "awakened.screen.setting_hud_hide_stamina_full_desc",
                ClientConfig.HUD_HIDE_STAMINA_WHEN_FULL::get,
                () -> ClientConfig.HUD_HIDE_STAMINA_WHEN_FULL.set(!ClientConfig.HUD_HIDE_STAMINA_WHEN_FULL.get())));
        rows.add(new SettingRow("awakened.screen.setting_hud_icons_off", "awakened.screen.setting_hud_icons_off_desc",
                ClientConfig.HUD_ICONS_OFF::get,
                () -> ClientConfig.HUD_ICONS_OFF.set(!ClientConfig.HUD_ICONS_OFF.get())));
        // Every power declares its own passive toggles; their state and flipping go through PassiveToggleClient.
        if (power != null) {
            for (PassiveToggle toggle : power.passiveToggles()) {
                // Each lambda captures its own toggle, so every row reads and flips its own
                // passive.
                rows.add(new SettingRow(toggle.nameKey(), toggle.descKey(),
                        () -> PassiveToggleClient.enabled(toggle), () -> PassiveToggleClient.toggle(toggle)));
            }
        }
        if ("spider".equals(id)) {
            rows.add(new SettingRow("awakened.screen.setting_spider_sense", "awakened.screen.setting_spider_sense_desc",
                    ClientConfig.SPIDER_SENSE::get, () -> ClientConfig.SPIDER_SENSE.set(!ClientConfig.SPIDER_SENSE.get())));
        }
        if ("exosavant".equals(id)) {
            // The client's default flight mode (jet or not).
            rows.add(new SettingRow("awakened.screen.setting_exo_flight_jet", "awakened.screen.setting_exo_flight_jet_desc",
                    ExoClientState::defaultJet, ExoWheel::toggleDefaultFlight));
        }
        if ("reaper".equals(id)) {
            // Own aura visibility, separately for first- and third-person view.
            rows.add(new SettingRow("awakened.screen.setting_reaper_aura_first",
                    "awakened.screen.setting_reaper_aura_first_desc",
                    ClientConfig.REAPER_AURA_SELF_FIRST::get,
                    () -> ClientConfig.REAPER_AURA_SELF_FIRST.set(!ClientConfig.REAPER_AURA_SELF_FIRST.get())));
            rows.add(new SettingRow("awakened.screen.setting_reaper_aura_third",
                    "awakened.screen.setting_reaper_aura_third_desc",
                    ClientConfig.REAPER_AURA_SELF_THIRD::get,
                    () -> ClientConfig.REAPER_AURA_SELF_THIRD.set(!ClientConfig.REAPER_AURA_SELF_THIRD.get())));
        }
        return rows;
    }

    /** SETTINGS tab — one clickable toggle row per entry in {@link #currentSettings()}: a chip reading the
     *  live ON/OFF, the name, and a wrapped description. The chip text IS the state (never colour alone). */
    private void renderSettingsTab(GuiGraphics g, int theme, int cx, int cy, int cw, int mx, int my) {
        g.drawString(font, Component.translatable("awakened.screen.settings_header").copy()
                .withStyle(ChatFormatting.BOLD), cx, cy, theme);
        cy += STAT_ROW_H - 8;

        // Cached so handleSettingsClick indexes exactly the rows drawn this frame, even if
        // currentSettings would now build a different list.
        settingRows = currentSettings();
        settingHitBoxes.clear();
        if (settingRows.isEmpty()) {
            g.drawString(font, Component.translatable("awakened.screen.settings_none"), cx, cy + 3, DIM);
            return;
        }
        for (SettingRow row : settingRows) {
            settingRow(g, theme, cx, cy, cw, mx, my, row);
            cy += settingRowHeight(row);
        }
    }

    private void settingRow(GuiGraphics g, int theme, int cx, int cy, int cw, int mx, int my, SettingRow row) {
        boolean on = row.on().getAsBoolean();
        int rowH = settingRowHeight(row);
        int x0 = cx - 4, x1 = cx + cw + 4, y0 = cy - 1, y1 = cy + rowH - 3;
        // Boxes are added in row order, so box i belongs to settingRows.get(i).
        settingHitBoxes.add(new int[] {x0, y0, x1, y1});
        boolean hov = inBox(mx, my, x0, y0, x1, y1);
        if (hov) g.fill(x0, y0, x1, y1, 0x18FFFFFF);

        // The ON/OFF chip — bright theme when on, dim when off; the text is the state.
        String label = on ? "ON" : "OFF";
        int chipW = font.width(label) + 12;
        chip(g, cx + cw - chipW, cy + 1, chipW, 12, label, on ? theme : TRACK_DIM, on);

        g.drawString(font, Component.translatable(row.nameKey()).copy().withStyle(ChatFormatting.BOLD),
                cx, cy + 3, on ? TEXT : DIM);
        List<FormattedCharSequence> desc = font.split(Component.translatable(row.descKey()), cw);
        for (int i = 0; i < desc.size(); i++) g.drawString(font, desc.get(i), cx, cy + STAT_ROW_H - 6 + i * 9, DIM);
    }

    /** @return true if the click landed on a settings row and flipped it. */
    private boolean handleSettingsClick(int mx, int my) {
        // Bounded by both lists so neither is indexed past its end.
        for (int i = 0; i < settingHitBoxes.size() && i < settingRows.size(); i++) {
            int[] b = settingHitBoxes.get(i);
            if (inBox(mx, my, b[0], b[1], b[2], b[3])) {
                settingRows.get(i).toggle().run();
                return true;
            }
        }
        return false;
    }

    private record SettingRow(String nameKey, String descKey,
                              BooleanSupplier on, Runnable toggle) {}

    // ─── tabs ────────────────────────────────────────────────────────────────────

    private int visibleTabs(Power power) {
        // render never reaches here without a power, but handleClick and handleKey pass
        // currentPower(), which may be null. Then TAB and tab clicks reach only the first five
        // tabs.
        if (power == null) return BASE_TABS;
        return MAX_TABS;
    }

    /** The player's awakened power, or {@code null} when not awakened. */
    private Power currentPower() {
        ClientPowerState state = ClientPowerState.get();
        return state.awakened() ? PowerRegistry.get(state.powerId()) : null;
    }


    /** Tab title keys in screen order. */
    private static final String[] TAB_KEYS = {
            "awakened.screen.tab_power", "awakened.screen.tab_progress", "awakened.screen.tab_skills",
            "awakened.screen.tab_quests", "awakened.screen.tab_relics", "awakened.screen.tab_recipes",
            "awakened.screen.tab_settings"};

    private void drawTabs(GuiGraphics g, int x, int ty, int theme, int mouseX, int mouseY, int count) {
        tabsTop = ty - 3;
        tabsBottom = ty + 10;

        // Shrink the gap between tabs (down to a minimum) when the labels wouldn't fit the panel width.
        int avail = PANEL_W - 2 * PAD;
        int totalLabels = 0;
        // Widths come from tabLabel, so the bold active label's extra width is included.
        for (int i = 0; i < count; i++) totalLabels += font.width(tabLabel(i));
        // Math.max(1, …) avoids dividing by zero with a single tab.
        int gaps = Math.max(1, count - 1);
        int gap = TAB_GAP;
        // The gap shrinks evenly but never below TAB_GAP_MIN, so very wide labels can still run
        // past the content width. Example: 280px of labels in 310px with 6 gaps gives 280 + 60 >
        // 310, and (310 − 280) / 6 = 5 is raised to 7.
        if (totalLabels + gap * gaps > avail) gap = Math.max(TAB_GAP_MIN, (avail - totalLabels) / gaps);
        int tx = x;
        for (int i = 0; i < count; i++) {
            Component label = tabLabel(i);
            int w = font.width(label);
            tabX0[i] = tx;
            // Clicks test only this label span; the hover and active fills extend 4px further on
            // each side.
            tabX1[i] = tx + w;
            boolean active = tab == i;
            boolean hov = inBox(mouseX, mouseY, tx - 4, tabsTop, tx + w + 4, tabsBottom);
            if (active) g.fill(tx - 4, tabsTop, tx + w + 4, tabsBottom, withAlpha(theme, 0x22));
            else if (hov) g.fill(tx - 4, tabsTop, tx + w + 4, tabsBottom, 0x18FFFFFF);
            g.drawString(font, label, tx, ty, active ? theme : hov ? TEXT : DIM);
            if (active) g.fill(tabX0[i], ty + 10, tabX1[i], ty + 11, theme);
            tx += w + gap;
        }
    }

    /** A tab's label — bold when active. */
    private Component tabLabel(int i) {
        Component base = Component.translatable(TAB_KEYS[i]);
        return tab == i ? base.copy().withStyle(ChatFormatting.BOLD) : base;
    }

    // ─── interaction ─────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the parent.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int mx = (int) mouseX, my = (int) mouseY;

        if (handleClick(mx, my)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** @return true if the click landed on a tab (switching it) or on a control of the active tab. */
    private boolean handleClick(int mx, int my) {
        // Uses the scale and pivot left by the last render, so clicks are tested in the same
        // layout space the hit boxes were recorded in. This must happen before any hit box is
        // compared.
        mx = unscale(mx, uiPivotX);
        my = unscale(my, uiPivotY);
        // The tab row is checked first, so a click in it never reaches the active tab's controls.
        if (my >= tabsTop && my <= tabsBottom) {
            for (int i = 0; i < visibleTabs(currentPower()); i++) {
                if (mx >= tabX0[i] && mx <= tabX1[i]) {
                    tab = i;
                    return true;
                }
            }
        }
        if (tab == 2 && handleSkillsClick(mx, my)) return true;
        if (tab == RELICS_TAB && handleRelicsClick(mx, my)) return true;
        if (tab == SETTINGS_TAB && handleSettingsClick(mx, my)) return true;
        return tab == 5 && handleRecipesClick(mx, my); // 5 = RECIPES
    }

    /** @return true if the click hit a SKILLS-tab control — a stat's − / + or the respec chip —
     *  sending the matching {@link AllocateStatPayload} (stat ordinal with −1 or +1; stat −1 with 0 = respec). */
    private boolean handleSkillsClick(int mx, int my) {
        for (Stat s : Stat.values()) {
            int i = s.ordinal();
            int y0 = rowTop[i], y1 = y0 + BTN;
            // The hit band is the button row, rowTop to rowTop + BTN inclusive.
            if (my >= y0 && my <= y1) {
                if (mx >= minusX0[i] && mx <= minusX1[i]) return sendAllocate(s.ordinal(), -1);
                if (mx >= plusX0[i] && mx <= plusX1[i]) return sendAllocate(s.ordinal(), 1);
            }
        }
        if (respecShown && inBox(mx, my, respecX0, respecY0, respecX1, respecY1)) {
            // Stat −1 with delta 0 asks for a respec.
            return sendAllocate(-1, 0);
        }
        return false;
    }

    private boolean sendAllocate(int statId, int delta) {
        PacketDistributor.sendToServer(new AllocateStatPayload(statId, delta));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (handleKey(keyCode)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** @return true if the key was one the character screen handles (TAB cycles tabs, ← / → page recipes
     *  on the recipes tab). */
    private boolean handleKey(int key) {
        // Wraps around: from the last visible tab, TAB returns to POWER.
        if (key == GLFW.GLFW_KEY_TAB) { tab = (tab + 1) % visibleTabs(currentPower()); return true; }
        if (tab == 5) {
            if (key == GLFW.GLFW_KEY_LEFT) { recipePage = Math.max(0, recipePage - 1); return true; }
            // No upper bound here; renderRecipesTab clamps the page on the next frame.
            if (key == GLFW.GLFW_KEY_RIGHT) { recipePage++; return true; }
        }
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false; // let the game keep running
    }

    /** No awakened power yet (or unknown id) — a small panel with the title and an explanation. */
    private void renderEmpty(GuiGraphics g) {
        int w = 240, h = 60;
        int x = (this.width - w) / 2;
        int y = (this.height - h) / 2;
        panel(g, x, y, w, h, NEUTRAL);
        g.drawString(font, title.copy().withStyle(ChatFormatting.BOLD), x + 10, y + 10, NEUTRAL);
        List<FormattedCharSequence> lines = font.split(
                Component.translatable("awakened.screen.none"), w - 20);
        for (int i = 0; i < lines.size(); i++) {
            // Lines start TAB_H below the title at a 10px pitch. The panel stays a fixed 60px tall
            // whatever the text's length.
            g.drawString(font, lines.get(i), x + 10, y + 10 + TAB_H + i * 10, DIM);
        }
    }

    // ─── drawing helpers ─────────────────────────────────────────────────────────

    /** Delegated to {@link GuiPanels} so screens share one panel/bar/chip idiom. */
    private void panel(GuiGraphics g, int x, int y, int w, int h, int theme) {
        GuiPanels.panel(g, x, y, w, h, theme);
    }

    /** Thin readout bar of the standard height. */
    private void bar(GuiGraphics g, int x, int y, int w, float frac, int fill) {
        glossyBar(g, x, y, w, BAR_H, frac, fill);
    }

    private void glossyBar(GuiGraphics g, int x, int y, int w, int h, float frac, int fill) {
        GuiPanels.glossyBar(g, x, y, w, h, frac, fill);
    }

    /**
     * Stat-point pips: {@code total} short cells, the first {@code filled} lit and glossy;
     * pip {@code previewIndex} (if ≥ 0) drawn as a soft hollow "next allocation" cell. Gaps separate
     * cells so a full row stays readable at a glance.
     */
    private void pips(GuiGraphics g, int x, int y, int w, int filled, int total, int color, int previewIndex) {
        int gap = 2;
        // total must be at least 1. With w = 310 and 10 pips, each pip is (310 − 18) / 10 = 29px;
        // the division's remainder stays blank at the right.
        int pw = (w - gap * (total - 1)) / total;
        int ph = 6;
        int px = x;
        for (int i = 0; i < total; i++) {
            int x0 = px, x1 = px + pw;
            if (i < filled) {
                g.fillGradient(x0, y, x1, y + ph, lighten(color, 0.28f), darken(color, 0.12f));
                g.fill(x0, y, x1, y + 1, withAlpha(lighten(color, 0.55f), 0xCC));
            } else if (i == previewIndex) {
                g.fill(x0, y, x1, y + ph, withAlpha(color, 0x44));
                outline(g, x0, y, pw, ph, withAlpha(color, 0xBB));
            } else {
                g.fillGradient(x0, y, x1, y + ph, 0xFF22222A, 0xFF15151A);
            }
            px += pw + gap;
        }
    }

    /** Eases the named value toward the target, so bars glide to the new level. */
    private float animate(String key, float target) {
        // A key seen for the first time starts at its target, so bars open at their value instead
        // of filling from zero.
        float cur = anim.getOrDefault(key, target);
        // From 0 toward 1 the value goes 0.4, 0.64, 0.784 and so on.
        float next = cur + (target - cur) * 0.4f; // ease toward the target (frame-rate dependent glide)
        // Snaps once within 0.002, so the stored value actually reaches the target.
        if (Math.abs(target - next) < 0.002f) next = target;
        anim.put(key, next);
        return next;
    }

    private void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        GuiPanels.outline(g, x, y, w, h, color);
    }

    private void rightString(GuiGraphics g, String text, int rightX, int y, int color) {
        GuiPanels.rightString(g, font, text, rightX, y, color);
    }

    private FormattedCharSequence firstLine(Component text, int width) {
        List<FormattedCharSequence> lines = font.split(text, width);
        // Empty text gives no lines, so EMPTY is returned instead of calling get(0).
        return lines.isEmpty() ? FormattedCharSequence.EMPTY : lines.get(0);
    }

    private static int withAlpha(int rgb, int alpha) {
        return GuiPanels.withAlpha(rgb, alpha);
    }

    private static float clamp01(float v) {
        return GuiPanels.clamp01(v);
    }

    private static int lighten(int argb, float f) {
        return GuiPanels.lighten(argb, f);
    }

    private static int darken(int argb, float f) {
        return GuiPanels.darken(argb, f);
    }
}
