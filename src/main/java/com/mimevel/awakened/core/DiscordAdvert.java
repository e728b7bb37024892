/*
 * Sends a clickable chat invite to the community server on login, unless the config disables it or
 * the line was shown within the configured cooldown. The last showing is kept as an
 * epoch-millisecond player data attachment. It is updated before the message goes out.
 * buildMessage joins a prefix, body, link and tail in that order.
 */
package com.mimevel.awakened.core;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.core.data.AwakenedAttachments;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Rate-limited "join our Discord" line, sent on login at most once per player per
 * configured cooldown (last-shown time persisted per player), opening the invite link when clicked.
 */
public final class DiscordAdvert {

    private DiscordAdvert() {}

    public static void onLogin(ServerPlayer player) {
        if (!Config.DISCORD_ADVERT_ENABLED.get()) return;

        long now = System.currentTimeMillis();
        long last = player.getData(AwakenedAttachments.DISCORD_LAST_SHOWN);
        long cooldownMs = (long) (Config.DISCORD_ADVERT_COOLDOWN_HOURS.get() * 3_600_000.0);
        // A stored 0 means never shown, so a first login always passes. Example: a 24-hour
        // cooldown gives 86,400,000 ms, and a login 23 hours after the last showing returns here.
        if (last != 0L && now - last < cooldownMs) return;

        player.setData(AwakenedAttachments.DISCORD_LAST_SHOWN, now);
        player.sendSystemMessage(buildMessage());
    }

    private static Component buildMessage() {
        String url = Config.DISCORD_INVITE_URL.get();

        MutableComponent prefix = Component.literal("[Awakened] ")
                .withStyle(s -> s.withColor(ChatFormatting.GOLD).withBold(true));
        MutableComponent body = Component
                .literal("Enjoying your powers? Join the community on ")
                .withStyle(ChatFormatting.GRAY);
        // Clicking opens the configured invite URL, and hovering shows that URL below "Click to
        // open".
        MutableComponent link = Component.literal("Discord")
                .withStyle(s -> s.withColor(0x58_65_F2)
                        .withBold(true).withUnderlined(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.literal("Click to open\n" + url)
                                        .withStyle(ChatFormatting.GRAY))));
        MutableComponent tail = Component
                .literal(". Say hi, share your feedback, and get the latest news!")
                .withStyle(ChatFormatting.GRAY);

        return prefix.append(body).append(link).append(tail);
    }
}
