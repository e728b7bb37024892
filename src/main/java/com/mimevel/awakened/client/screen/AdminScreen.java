package com.mimevel.awakened.client.screen;

import com.mimevel.awakened.core.admin.AdminAction;
import com.mimevel.awakened.core.net.AdminActionPayload;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The admin panel, opened with the admin key by players with permission level 2. It has one button
 * per {@link AdminAction}; each press sends an {@link AdminActionPayload} that the server checks
 * and carries out ({@code AdminService}). Three selectors above the buttons feed the arguments:
 * the power for Set power, the relic for Grant relic (or a random one), and the amount used by Set
 * mastery, Grant XP, Bleed self and Grant souls. The selections are kept for the session.
 *
 * <p>The panel stays open after a press, so several actions can be sent in a row; the world keeps
 * running behind it.
 */
public final class AdminScreen extends AwakenedScreen {

    private static final int COLS = 4;
    private static final int BTN_W = 100;
    private static final int BTN_H = 20;
    private static final int GAP = 4;
    private static final int ROW = BTN_H + GAP;
    private static final int PAD = 10;
    private static final int HEADER_H = 24;
    private static final int ARROW_W = 24;
    private static final int STEP_W = 30;
    private static final int HINT_H = 12;
    private static final int MAX_AMOUNT = 9999;

    private static final int THEME = 0xFFFF5C6A;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DIM = 0xFFA8A8B0;

    /** Selected entry in the power list. */
    private static int powerIndex;
    /** Selected index into {@link RelicRegistry#ids()}; -1 grants a random relic. */
    private static int relicIndex = -1;
    /** The amount sent with the amount-based actions. */
    private static int amount = 1;

    private final List<String> powerIds = new ArrayList<>();
    private List<String> relicIds = List.of();

    // Layout of the last init, shared with render.
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int selectorsY;
    private int valueX0;
    private int valueX1;

    public AdminScreen() {
        super(Component.translatable("awakened.admin.title"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        super.init();
        powerIds.clear();
        for (Power p : PowerRegistry.all()) {
            powerIds.add(p.id());
        }
        relicIds = RelicRegistry.ids();
        powerIndex = powerIds.isEmpty() ? 0 : Mth.clamp(powerIndex, 0, powerIds.size() - 1);
        relicIndex = Mth.clamp(relicIndex, -1, relicIds.size() - 1);

        AdminAction[] actions = AdminAction.values();
        int rows = (actions.length + COLS - 1) / COLS;
        panelW = COLS * BTN_W + (COLS - 1) * GAP + 2 * PAD;
        panelH = HEADER_H + 3 * ROW + GAP + rows * ROW + HINT_H + PAD;
        panelX = (width - panelW) / 2;
        panelY = Math.max(8, (height - panelH) / 2);

        int x0 = panelX + PAD;
        // The selectors take the three right-hand columns; the first column holds their labels.
        int areaX = x0 + BTN_W + GAP;
        int areaW = (COLS - 1) * BTN_W + (COLS - 2) * GAP;
        valueX0 = areaX + STEP_W + GAP + ARROW_W + GAP;
        valueX1 = areaX + areaW - STEP_W - GAP - ARROW_W - GAP;
        selectorsY = panelY + HEADER_H;

        // Power selector.
        int y = selectorsY;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> cyclePower(-1))
                .bounds(areaX, y, ARROW_W, BTN_H).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> cyclePower(1))
                .bounds(areaX + areaW - ARROW_W, y, ARROW_W, BTN_H).build());

        // Relic selector: the step before the first relic is "random".
        y += ROW;
        addRenderableWidget(Button.builder(Component.literal("<"), b -> cycleRelic(-1))
                .bounds(areaX, y, ARROW_W, BTN_H).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> cycleRelic(1))
                .bounds(areaX + areaW - ARROW_W, y, ARROW_W, BTN_H).build());

        // Amount: coarse steps outside, fine steps inside.
        y += ROW;
        addRenderableWidget(Button.builder(Component.literal("-10"), b -> stepAmount(-10))
                .bounds(areaX, y, STEP_W, BTN_H).build());
        addRenderableWidget(Button.builder(Component.literal("-1"), b -> stepAmount(-1))
                .bounds(areaX + STEP_W + GAP, y, ARROW_W, BTN_H).build());
        addRenderableWidget(Button.builder(Component.literal("+1"), b -> stepAmount(1))
                .bounds(areaX + areaW - STEP_W - GAP - ARROW_W, y, ARROW_W, BTN_H).build());
        addRenderableWidget(Button.builder(Component.literal("+10"), b -> stepAmount(10))
                .bounds(areaX + areaW - STEP_W, y, STEP_W, BTN_H).build());

        // One button per action, in ordinal order, filling rows left to right.
        int gridY = selectorsY + 3 * ROW + GAP;
        for (int i = 0; i < actions.length; i++) {
            AdminAction action = actions[i];
            int bx = x0 + (i % COLS) * (BTN_W + GAP);
            int by = gridY + (i / COLS) * ROW;
            addRenderableWidget(Button.builder(Component.literal(label(action)), b -> send(action))
                    .bounds(bx, by, BTN_W, BTN_H).build());
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        GuiPanels.panel(g, panelX, panelY, panelW, panelH, THEME);
        super.render(g, mouseX, mouseY, partialTick);

        int x0 = panelX + PAD;
        g.drawString(font, title.copy().withStyle(ChatFormatting.BOLD), x0, panelY + 8, THEME);
        GuiPanels.rightString(g, font, "op only", panelX + panelW - PAD, panelY + 8, DIM);

        int textDy = (BTN_H - font.lineHeight) / 2 + 1;
        int valueMid = (valueX0 + valueX1) / 2;
        int y = selectorsY;
        g.drawString(font, "Power", x0, y + textDy, DIM);
        g.drawCenteredString(font, selectedPowerName(), valueMid, y + textDy, TEXT);
        y += ROW;
        g.drawString(font, "Relic", x0, y + textDy, DIM);
        g.drawCenteredString(font, selectedRelicName(), valueMid, y + textDy, TEXT);
        y += ROW;
        g.drawString(font, "Amount", x0, y + textDy, DIM);
        g.drawCenteredString(font, Integer.toString(amount), valueMid, y + textDy, TEXT);

        g.drawString(font, "Amount: Set mastery, Grant XP, Bleed self, Grant souls",
                x0, panelY + panelH - PAD - font.lineHeight + 1, DIM);
    }

    private void cyclePower(int step) {
        if (powerIds.isEmpty()) return;
        powerIndex = Math.floorMod(powerIndex + step, powerIds.size());
    }

    private void cycleRelic(int step) {
        // Indices -1 (random) .. size-1, wrapping.
        int span = relicIds.size() + 1;
        relicIndex = Math.floorMod(relicIndex + 1 + step, span) - 1;
    }

    private void stepAmount(int step) {
        amount = Mth.clamp(amount + step, 0, MAX_AMOUNT);
    }

    private Component selectedPowerName() {
        if (powerIds.isEmpty()) return Component.literal("(none)");
        Power power = PowerRegistry.get(powerIds.get(powerIndex));
        return power != null ? power.displayName() : Component.literal(powerIds.get(powerIndex));
    }

    private Component selectedRelicName() {
        if (relicIndex < 0 || relicIndex >= relicIds.size()) return Component.literal("Random");
        Relic relic = RelicRegistry.get(relicIds.get(relicIndex));
        return relic != null ? relic.displayName() : Component.literal(relicIds.get(relicIndex));
    }

    /** Sends the action with the arguments it uses; the others go as an empty id and 0. */
    private void send(AdminAction action) {
        String powerId = action == AdminAction.SET_POWER && !powerIds.isEmpty() ? powerIds.get(powerIndex) : "";
        PacketDistributor.sendToServer(new AdminActionPayload(action.ordinal(), powerId, intArg(action)));
    }

    private static int intArg(AdminAction action) {
        return switch (action) {
            case SET_MASTERY, GRANT_XP, BLEED_SELF, GRANT_SOULS -> amount;
            case GRANT_RELIC -> relicIndex;
            default -> 0;
        };
    }

    private static String label(AdminAction action) {
        return switch (action) {
            case SET_POWER -> "Set power";
            case REROLL -> "Reroll power";
            case CLEAR -> "Clear power";
            case REFILL_STAMINA -> "Refill stamina";
            case TOGGLE_INFINITE_STAMINA -> "Inf. stamina";
            case SET_MASTERY -> "Set mastery";
            case GRANT_XP -> "Grant XP";
            case BLEED_SELF -> "Bleed self";
            case SPAWN_SUPPRESSOR -> "Spawn Suppressor";
            case SPAWN_STALKER -> "Spawn Stalker";
            case SPAWN_ENFORCER -> "Spawn Enforcer";
            case SPAWN_OVERSEER -> "Spawn Overseer";
            case SPAWN_ARBITER -> "Spawn Arbiter";
            case SPAWN_SENTINEL -> "Spawn Sentinel";
            case GRANT_RELIC -> "Grant relic";
            case GRANT_BELT -> "Grant belt";
            case GRANT_SOULS -> "Grant souls";
            case RESET_SOULS -> "Reset souls";
            case HAUNT_SELF -> "Haunt self";
        };
    }
}
