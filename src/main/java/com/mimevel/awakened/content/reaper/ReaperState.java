package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.AwakenScreenFxPayload;
import com.mimevel.awakened.core.net.SolarHealthFxPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Applies and removes the Reaper passive's effects as the soul count changes.
 *
 * <p>{@link #update} scales max-health with the souls gathered in {@link ReaperAttachments}
 * and fires a milestone cinematic when a new soul milestone is crossed upward.
 * {@link #clear} drops the health modifier and re-arms the milestone detection.
 *
 * <p>Max-health changes are applied as a delta: {@code adjustMaxHealth} tracks the last
 * applied value and shifts current health by the same amount, clamped to the new maximum.
 */
public final class ReaperState {

    /** PowerData var storing the milestone index last seen by detectMilestone. */
    private static final String K_LAST_MS = "reaper_last_ms";

    private ReaperState() {}

    private static final ResourceLocation HEALTH_ID = id("reaper_health");

    /** Last max-health we applied per player; delta drives the health compensation. */
    private static final Map<UUID, Integer> LAST_HP = new ConcurrentHashMap<>();

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("awakened", path);
    }

    /** Per-tick upkeep for a living Reaper. */
    public static void update(ServerPlayer player, PowerData data) {
        // Dead players are skipped entirely, so LAST_HP and the milestone latch keep their values
        // until the player is alive again or clear runs.
        if (!player.isAlive()) return;
        long souls = ReaperAttachments.souls(player).souls();
        adjustMaxHealth(player, souls);
        detectMilestone(player, data, souls);
    }

    /**
     * Sets max-health from the soul count (see {@link ReaperScaling#maxHealthHp}) and moves
     * current health by the same delta, clamped between 1 and the new maximum.
     */
    private static void adjustMaxHealth(ServerPlayer player, long souls) {
        // Quantise to 2 HP so the modifier changes less often.
        int targetMaxHp = (int) (Math.round(ReaperScaling.maxHealthHp(souls) / 2.0) * 2);
        // 20 is the player's base max health and the baseline the modifier is measured from. With
        // no entry yet, a first target of 24 gives a delta of +4.
        int last = LAST_HP.getOrDefault(player.getUUID(), 20);
        // An unchanged target sends no packet and leaves both the modifier and the health
        // untouched.
        if (targetMaxHp == last) return;

        int delta = targetMaxHp - last;
        // This is sent before the modifier or the health change, so the client has the notice
        // before the change arrives.
        notifyBenignHealth(player);
        // Health is read before the max changes, so the delta is applied to the value the player
        // actually had.
        float before = player.getHealth();
        setModifier(player, Attributes.MAX_HEALTH, HEALTH_ID, targetMaxHp - 20.0,
                AttributeModifier.Operation.ADD_VALUE);
        // Example: last 20, target 26, health 15 gives 21. Dropping by 6 at health 3 gives -3,
        // which is clamped to 1, so losing souls never kills.
        float compensated = Mth.clamp(before + delta, 1.0f, player.getMaxHealth());
        player.setHealth(compensated);
        // The new value is recorded only after it has been applied, so the next delta is measured
        // from what the player really got.
        LAST_HP.put(player.getUUID(), targetMaxHp);
    }

    /**
     * Fires the cinematic when the soul total crosses a milestone upward. A per-player
     * last-seen index, stored as a power var, latches the feedback: several milestones
     * crossed in one tick produce one cinematic for the highest one. When the index drops
     * the latch is re-seeded silently, so climbing back fires the milestone again.
     */
    private static void detectMilestone(ServerPlayer player, PowerData data, long souls) {
        int current = ReaperScaling.milestoneIndex(souls);
        // The latch is stored as a float, so it is rounded back to an index. A value of -1 means
        // unset.
        int lastIdx = Math.round(data.var(K_LAST_MS, -1f));
        // The latch is unset on a first run or after clear. Seeding it fires nothing for the
        // milestone the player already holds.
        if (lastIdx < 0) {
            data.setVar(K_LAST_MS, current); // unset latch: seed silently
            return;
        }
        if (current > lastIdx) {
            data.setVar(K_LAST_MS, current);
            fireMilestoneCinematic(player, current);
        } else if (current < lastIdx) {
            data.setVar(K_LAST_MS, current); // soul loss: re-seed so the next climb fires
        }
    }

    /** A title, a screen flash, particles and a heartbeat sound. */
    private static void fireMilestoneCinematic(ServerPlayer player, int idx) {
        Component title = Component.translatable("awakened.reaper.milestone_title",
                Component.translatable(ReaperScaling.milestoneTitleKey(idx)))
                .withStyle(ChatFormatting.AQUA);
        // Title timing is fade-in 8, stay 30 and fade-out 22 ticks. It is sent before the text so
        // that the title uses it.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 30, 22));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        PacketDistributor.sendToPlayer(player, new AwakenScreenFxPayload(ReaperFx.SOUL_BLUE, 30));
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0, 1.0, 0);
        ReaperFx.milestoneIgnite(level, center, player.position().add(0, 0.1, 0));
        Fx.sound(level, player.position(), SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.PLAYERS, 1.3f, 0.5f);
    }

    /** Tells the client that the imminent health change is benign. */
    private static void notifyBenignHealth(ServerPlayer player) {
        if (player.connection != null) PacketDistributor.sendToPlayer(player, new SolarHealthFxPayload());
    }

    private static void setModifier(ServerPlayer player, Holder<Attribute> attr,
            ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // The old modifier is always removed first so the same id can be added again with the new
        // amount.
        inst.removeModifier(id);
        // A near-zero amount leaves no modifier at all. A target of 20 gives 20 - 20 = 0, which is
        // the plain base health.
        if (Math.abs(amount) > 1.0E-4) {
            inst.addTransientModifier(new AttributeModifier(id, amount, op));
        }
    }

    /** Remove all modifiers; safe if none present. */
    public static void clear(ServerPlayer player) {
        // The notice is sent only if a health value had been applied, because only then does
        // removing the modifier change max health.
        if (LAST_HP.remove(player.getUUID()) != null && player.connection != null)
            notifyBenignHealth(player);
        AttributeInstance inst = player.getAttribute(Attributes.MAX_HEALTH);
        if (inst != null) inst.removeModifier(HEALTH_ID);
        ReaperSouls.forget(player.getUUID());
        // Resetting to -1 makes the next update seed the latch silently instead of firing a
        // cinematic.
        PowerService.data(player).setVar(K_LAST_MS, -1f); // re-arm the milestone detector
    }
}
