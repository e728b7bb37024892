package com.mimevel.awakened.content.relic;

import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicEffect;
import com.mimevel.awakened.core.skill.Stat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Formats a relic's {@link RelicEffect}s into tooltip lines. Each line is the signed amount + stat,
 * plus the gating condition when the condition describes itself.
 *
 * <p>Colour follows the sign of {@link RelicEffect#baseAmount()}: red for negative amounts, green
 * otherwise.
 */
public final class RelicTooltip {

    private RelicTooltip() {
    }

    /** One formatted line per effect, in declaration order. */
    public static List<Component> effectLines(Relic relic) {
        List<Component> lines = new ArrayList<>(relic.effects().size());
        for (RelicEffect effect : relic.effects()) {
            lines.add(line(effect));
        }
        return lines;
    }

    private static Component line(RelicEffect effect) {
        float amount = effect.baseAmount();
        // Zero counts as non-negative, so it shows green with a plus sign.
        ChatFormatting color = amount < 0 ? ChatFormatting.RED : ChatFormatting.GREEN;
        MutableComponent line = Component.literal(value(effect.stat(), amount) + " ")
                .append(effect.stat().displayName())
                .withStyle(color);
        Component when = effect.condition().describe();
        // A null description marks an unconditional effect, which gets no suffix.
        if (when != null) {
            line.append(Component.literal(" ").append(when).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        return line;
    }

    /** Signed amount, shown as a percentage for ability power and as a plain number otherwise. */
    private static String value(Stat stat, float amount) {
        String sign = amount < 0 ? "" : "+"; // negative amounts carry their own minus sign
        if (stat == Stat.ABILITY_POWER) {
            // Ability power is stored as a fraction: 0.15 shows "+15%" and -0.1 shows "-10%".
            return sign + Math.round(amount * 100) + "%";
        }
        // Whole values drop the decimal: 2.0 shows "+2", while 1.5 shows "+1.5".
        return sign + (amount == Math.rint(amount) ? Integer.toString((int) amount) : Float.toString(amount));
    }
}
