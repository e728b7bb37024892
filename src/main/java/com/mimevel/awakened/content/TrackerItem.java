/*
 * Using the item on the server starts a cooldown, then searches a box around the player for living
 * monsters that implement AwakenedThreat and keeps the closest one by squared distance. The action
 * bar then shows that threat's name, its distance rounded to whole blocks and the compass
 * direction from the player. A beacon sound plays at the player, pitched higher the nearer the
 * threat is. With nothing found it shows a gray message and a low tone instead, and on the client
 * the use just reports success.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.core.AwakenedThreat;
import com.mimevel.awakened.core.Fx;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Awakened Tracker.
 *
 * <p>Using it reveals the nearest awakened threat within {@value #SCAN_RADIUS} blocks in the action bar: how
 * far away it is and the cardinal direction to head.
 */
public final class TrackerItem extends Item {

    /**
     * Because the bounding box is inflated by this on every axis, the search area is a cube, and a
     * threat in its corner can be farther than 256 blocks away.
     */
    private static final double SCAN_RADIUS = 256.0;
    /**
     * At 20 ticks per second this is 1.5 seconds, and it is set before the search so it applies
     * whether or not a threat is found.
     */
    private static final int COOLDOWN_TICKS = 30;

    /**
     * The order follows the index worked out in cardinal(), starting at east and turning
     * clockwise.
     */
    private static final String[] CARDINALS = {"e", "se", "s", "sw", "w", "nw", "n", "ne"};

    public TrackerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel server) {
            sp.getCooldowns().addCooldown(held.getItem(), COOLDOWN_TICKS);

            LivingEntity nearest = findNearestThreat(server, sp);
            if (nearest == null) {
                // Nothing in range: a low deactivation tone.
                sp.displayClientMessage(
                        Component.translatable("awakened.tracker.none").withStyle(ChatFormatting.GRAY), true);
                Fx.sound(server, sp.position(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7f, 0.7f);
                return InteractionResultHolder.success(held);
            }

            // The comparison in findNearestThreat uses squared distance, so the square root is
            // taken only here, for display and pitch.
            double dist = Math.sqrt(sp.distanceToSqr(nearest));
            Component dir = Component.translatable("awakened.tracker.dir."
                    + cardinal(nearest.getX() - sp.getX(), nearest.getZ() - sp.getZ()));
            sp.displayClientMessage(Component.translatable("awakened.tracker.found", nearest.getDisplayName(),
                    (int) Math.round(dist), dir).withStyle(ChatFormatting.RED), true);
            // The pitch rises as the threat gets closer.
            float pitch = (float) (0.7 + (1.0 - Math.min(1.0, dist / SCAN_RADIUS)) * 0.9);
            Fx.sound(server, sp.position(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.9f, pitch);
            return InteractionResultHolder.success(held);
        }
        return InteractionResultHolder.success(held);
    }

    /**
     * Returns null when the list is empty. The strict comparison means that of two threats at
     * equal distance, the one listed first is kept.
     */
    private static LivingEntity findNearestThreat(ServerLevel level, Player player) {
        AABB box = player.getBoundingBox().inflate(SCAN_RADIUS);
        List<Monster> found = level.getEntitiesOfClass(Monster.class, box,
                e -> e instanceof AwakenedThreat && e.isAlive());
        LivingEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (Monster m : found) {
            double sq = player.distanceToSqr(m);
            if (sq < bestSq) {
                bestSq = sq;
                best = m;
            }
        }
        return best;
    }

    private static String cardinal(double dx, double dz) {
        // Minecraft space: +X east, +Z south. Index 0 = east, then clockwise in 45° steps.
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        int step = (int) Math.round(angle / 45.0);
        // Java's % keeps the sign of its left operand, so adding 8 and taking % 8 again moves
        // negative steps into 0–7. For example, dx = -1 and dz = -1 give an angle of -135°, step
        // -3, index 5, which is "nw". With dx = dz = 0, atan2 returns 0 and the result is "e".
        return CARDINALS[((step % 8) + 8) % 8];
    }
}
