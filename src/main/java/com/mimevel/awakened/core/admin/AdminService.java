/*
 * Carries out an admin request for a player: after the permission gate, the action picks which
 * power, stamina, mastery, skill, bleed, soul, haunt, relic or spawn helper runs. The five actions
 * that set or clear a power, refill or toggle stamina, or set mastery fall out of the switch and
 * then call the power and quest sync methods. Every other branch returns right after its helper
 * call. Spawn actions build the mob in the player's level and hand it to spawnInFront for
 * placement and adding to the world.
 */
package com.mimevel.awakened.core.admin;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.entity.ArbiterEntity;
import com.mimevel.awakened.content.entity.EnforcerEntity;
import com.mimevel.awakened.content.entity.OverseerEntity;
import com.mimevel.awakened.content.entity.StalkerEntity;
import com.mimevel.awakened.content.entity.SuppressorEntity;
import com.mimevel.awakened.content.entity.sentinel.SentinelEntity;
import com.mimevel.awakened.content.reaper.HauntControl;
import com.mimevel.awakened.content.reaper.ReaperAttachments;
import com.mimevel.awakened.content.regenerator.Bleed;
import com.mimevel.awakened.content.relic.RelicBeltItem;
import com.mimevel.awakened.content.relic.RelicItem;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.quest.QuestSystem;
import com.mimevel.awakened.core.relic.RelicRegistry;
import com.mimevel.awakened.core.skill.SkillSystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The authoritative server-side admin implementation. Every action re-checks that the player has
 * permission level 2 before touching anything, so a forged or stale client request can never invoke admin behavior.
 */
public final class AdminService {
    private AdminService() {}

    public static void handle(ServerPlayer player, AdminAction action, String powerId, int intArg) {
        // A missing player, or an action that could not be resolved, is ignored without any
        // message to the player.
        if (player == null || action == null) return;
        if (!isAllowed(player)) {
            player.displayClientMessage(Component.translatable("awakened.admin.denied"), false);
            return;
        }

        // Fetched once before the switch so the stamina and mastery branches edit the same object
        // in place.
        PowerData data = PowerService.data(player);
        switch (action) {
            case SET_POWER -> {
                // An unregistered power id changes nothing, yet control still reaches the sync
                // calls after the switch.
                if (PowerRegistry.get(powerId) != null) {
                    PowerService.setPower(player, powerId);
                    QuestSystem.resetForPowerChange(player);
                }
            }
            // Returns at once, so the sync calls after the switch do not run for a reroll.
            case REROLL -> { PowerService.reroll(player); return; }
            case CLEAR -> PowerService.clearPower(player);
            case REFILL_STAMINA -> data.setStamina(StaminaSystem.max(player));
            case TOGGLE_INFINITE_STAMINA -> {
                boolean on = !data.infiniteStamina();
                data.setInfiniteStamina(on);
                // Turning infinite stamina on also fills the bar to the current maximum; turning
                // it off leaves the current value as it is.
                if (on) data.setStamina(StaminaSystem.max(player));
            }
            case SET_MASTERY -> {
                // A negative level clamps to 0, so intArg -5 sets level 0; a player without a
                // power is left unchanged.
                if (data.hasPower()) data.currentMastery().set(Math.max(0, intArg), 0.0);
            }
            // Amounts below 1 are raised to 1, so intArg 0 or -3 still grants 1; the same floor
            // applies to bleed and soul grants below.
            case GRANT_XP -> { SkillSystem.award(player, Math.max(1, intArg)); return; }
            case BLEED_SELF -> { Bleed.inflictSelf(player, Math.max(1, intArg)); return; }
            case GRANT_SOULS -> { ReaperAttachments.add(player, Math.max(1, intArg)); return; }
            case RESET_SOULS -> { ReaperAttachments.set(player, 0L); return; }
            case HAUNT_SELF -> { HauntControl.previewSelf(player); return; }
            case SPAWN_SUPPRESSOR -> {
                spawnInFront(player, new SuppressorEntity(AwakenedEntities.SUPPRESSOR.get(), player.serverLevel()));
                return;
            }
            case SPAWN_STALKER -> {
                spawnInFront(player, new StalkerEntity(AwakenedEntities.STALKER.get(), player.serverLevel()));
                return;
            }
            case SPAWN_ENFORCER -> {
                spawnInFront(player, new EnforcerEntity(AwakenedEntities.ENFORCER.get(), player.serverLevel()));
                return;
            }
            case SPAWN_OVERSEER -> {
                spawnInFront(player, new OverseerEntity(AwakenedEntities.OVERSEER.get(), player.serverLevel()));
                return;
            }
            case SPAWN_ARBITER -> {
                spawnInFront(player, new ArbiterEntity(AwakenedEntities.ARBITER.get(), player.serverLevel()));
                return;
            }
            case SPAWN_SENTINEL -> {
                spawnInFront(player, new SentinelEntity(AwakenedEntities.SENTINEL.get(), player.serverLevel()));
                return;
            }
            case GRANT_RELIC -> {
                // intArg selects the relic by index into the registered-id list; a negative
                // or out-of-range index grants a random one.
                List<String> ids = RelicRegistry.ids();
                if (!ids.isEmpty()) {
                    // With 5 registered ids, intArg 2 picks the third id, while intArg 5 or -1
                    // draws a random index from 0 to 4.
                    int idx = (intArg >= 0 && intArg < ids.size()) ? intArg : player.getRandom().nextInt(ids.size());
                    RelicItem.give(player, ids.get(idx));
                }
                return;
            }
            case GRANT_BELT -> {
                RelicBeltItem.give(player, List.of());
                return;
            }
        }
        // Reached only by SET_POWER, CLEAR, REFILL_STAMINA, TOGGLE_INFINITE_STAMINA and
        // SET_MASTERY; every other case returns earlier.
        PowerService.sync(player);
        QuestSystem.sync(player);
    }

    /** Drops a mob ~4 blocks in front of the player, facing them. */
    private static void spawnInFront(ServerPlayer player, Entity entity) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        // Only the horizontal parts of the look vector are used, so the offset shrinks with pitch:
        // looking 60 degrees downward gives a horizontal length of 0.5 and a spawn 2 blocks away,
        // and looking straight up or down puts the mob almost on the player.
        Vec3 pos = player.position().add(look.x * 4.0, 0.0, look.z * 4.0);
        // Adding 180 to the player's yaw turns the mob back toward the player, with its pitch
        // level.
        entity.moveTo(pos.x, pos.y, pos.z, player.getYRot() + 180.0F, 0.0F);
        level.addFreshEntity(entity);
    }

    private static boolean isAllowed(ServerPlayer player) {
        // One gate covers every action; no action has its own permission level.
        return player.hasPermissions(2);
    }
}
