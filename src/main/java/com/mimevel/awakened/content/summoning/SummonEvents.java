package com.mimevel.awakened.content.summoning;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Game-bus handlers for Summoning: restore minion allegiance goals when they join a level,
 * apply their owner's power bonus to outgoing damage, block friendly fire and griefing by
 * allied summons, and drop a soul for the owner when a minion kills a harvestable mob.
 */
public final class SummonEvents {
    private SummonEvents() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SummonEvents::onJoin);
        gameBus.addListener(SummonEvents::onDeath);
        gameBus.addListener(SummonEvents::onIncomingDamage);
        gameBus.addListener(SummonEvents::onMobGriefing);
        gameBus.addListener(SummonEvents::onConverted);
        gameBus.addListener(SummonEvents::onChangedDimension);
    }

    /** Keep summons with their owner: minions stranded in the dimension the player left are
     *  recalled. */
    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The departed dimension may no longer be loaded. Then there is nothing to recall
            // from.
            ServerLevel from = player.serverLevel().getServer().getLevel(event.getFrom());
            if (from == null) {
                return;
            }
            List<? extends Mob> stranded = MinionSupport.minionsIn(from, player);
            // The recall message is shown only when at least one minion was actually brought back.
            if (stranded.isEmpty()) {
                return;
            }
            for (Mob mob : stranded) {
                MinionSupport.recall(player, mob);
            }
            player.displayClientMessage(Component.translatable("awakened.summon.dimension_recall"), true);
        }
    }

    /** Re-apply the allegiance goals whenever a minion (re)enters a level, e.g. on chunk
     *  reload, since goals are not persisted. */
    private static void onJoin(EntityJoinLevelEvent event) {
        // Goals exist only on the server copy, so client-side joins are skipped.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob && SummonAttachments.minion(mob).isMinion()) {
            MinionSupport.ensureAllyGoals(mob);
        }
    }

    private static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Players never yield souls, minion victims are excluded by harvestable, and client-side
        // deaths are ignored.
        if (victim instanceof Player || !(victim.level() instanceof ServerLevel level)
                || !SummonSouls.harvestable(victim)) {
            return;
        }
        // The soul is credited to the minion's owner. SummoningPower.onKill skips kills whose last
        // hit came from the killer's own minion, so this is where those souls come from.
        if (event.getSource().getEntity() instanceof Mob killer
                && SummonAttachments.minion(killer).isMinion()) {
            SummonSouls.dropSoul(level, victim, SummonAttachments.minion(killer).owner());
        }
    }

    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only damage caused by a mob is considered; for projectiles getEntity is the shooter, so
        // a minion's arrows also count.
        if (!(event.getSource().getEntity() instanceof Mob source)) {
            return;
        }
        // Cancelled hits return early, so no power bonus is ever applied to them.
        if (MinionSupport.alliedSummonForbidden(source, event.getEntity())) {
            // Backstop for any damage path the allegiance goals don't cover.
            event.setCanceled(true);
            return;
        }
        float bonus = SummonAttachments.minion(source).powerBonus();
        // The small threshold skips a no-op multiply. A bonus of 0.25 turns 8 damage into 10.
        if (bonus > 0.0001f) {
            event.setAmount(event.getAmount() * (1f + bonus));
        }
    }

    /** Allied summons never grief: a creeper minion must not blast its master's base,
     *  nor may projectiles fired by allied summons. */
    private static void onMobGriefing(EntityMobGriefingEvent event) {
        // This only ever switches griefing off; it never enables it when the game would already
        // forbid it.
        if (event.canGrief() && firedByAlliedSummon(event.getEntity())) {
            event.setCanGrief(false);
        }
    }

    private static boolean firedByAlliedSummon(Entity entity) {
        // Any mob with an allegiance owner counts, whether it acts directly or through a
        // projectile it fired.
        if (entity instanceof Mob mob && MinionSupport.allegianceOwner(mob) != null) {
            return true;
        }
        return entity instanceof Projectile proj
                && proj.getOwner() instanceof Mob shooter
                && MinionSupport.allegianceOwner(shooter) != null;
    }

    /** Carry a minion's summoner data across conversions so it stays owned, tagged and
     *  allied, and re-apply its scaling and AI goals. */
    private static void onConverted(LivingConversionEvent.Post event) {
        // Both the original and the result must be mobs; other conversions are left alone.
        if (!(event.getEntity() instanceof Mob original)
                || !(event.getOutcome() instanceof Mob outcome)) {
            return;
        }
        MinionData data = SummonAttachments.minion(original);
        if (data.isMinion()) {
            // The same MinionData moves to the new mob. Persistence is set so the converted minion
            // does not despawn.
            outcome.setData(SummonAttachments.MINION, data);
            outcome.setPersistenceRequired();
            MinionSupport.applyStoredScaling(outcome);
            MinionSupport.ensureAllyGoals(outcome);
        }
    }
}
