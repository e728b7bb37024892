package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.SpiderVisual;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Single read/write funnel for the spider build's {@link SpiderVisual} attachment, so every caller derives
 * the visual flags from one place.
 */
public final class SpiderVisualState {

    private SpiderVisualState() {
    }

    public static SpiderVisual get(Player player) {
        return player.getData(AwakenedAttachments.SPIDER_VISUAL);
    }

    /** Writes {@code next} only when it differs from the current value. */
    private static void apply(ServerPlayer player, SpiderVisual next) {
        // An unchanged value is never written, so callers can call any setter every tick without
        // comparing first. This relies on SpiderVisual's equals.
        if (!get(player).equals(next)) player.setData(AwakenedAttachments.SPIDER_VISUAL, next);
    }

    /** Worn gauntlets — the web-shooting pose. */
    public static void setGauntlets(ServerPlayer player, boolean equipped) {
        // Each setter starts from the current value and changes only its own fields, so gauntlets,
        // gliding and tether flags don't overwrite each other.
        apply(player, get(player).withGauntlets(equipped));
    }

    /** Wings up while gliding. */
    public static void setGliding(ServerPlayer player, boolean gliding) {
        apply(player, get(player).withGliding(gliding));
    }

    /** Swing tether (type 1) toward {@code anchor}, from the given arm, optionally hanging. */
    public static void setSwing(ServerPlayer player, boolean hanging, boolean left, Vec3 anchor) {
        apply(player, get(player).withTether(1, hanging, left,
                anchor.x, anchor.y, anchor.z));
    }

    /** Toggles hanging on the current tether without re-stating the anchor. */
    public static void setHanging(ServerPlayer player, boolean hanging) {
        apply(player, get(player).withHanging(hanging));
    }

    /** Zip tether (type 2) toward {@code anchor}, from the given arm. */
    public static void setZip(ServerPlayer player, boolean left, Vec3 anchor) {
        apply(player, get(player).withTether(2, false, left,
                anchor.x, anchor.y, anchor.z));
    }

    /** Tether released (type 0). */
    public static void clearTether(ServerPlayer player) {
        // Releasing also zeroes the anchor and clears hanging and the arm, so no stale tether data
        // outlives the line.
        apply(player, get(player).withTether(0, false, false, 0.0, 0.0, 0.0));
    }

    /** Strip every visual flag. */
    public static void clearAll(ServerPlayer player) {
        // Unlike clearTether, this replaces the whole value, gauntlets flag included.
        apply(player, SpiderVisual.NONE);
    }
}
