package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Summoning: consume the chosen {@link SoulData#active soul} to conjure one
 * minion at a targeted spot. The stamina cost scales with the chosen soul's max health
 * (see {@link #staminaCost(ServerPlayer)}); {@code minion_health} + {@code minion_damage}
 * upgrades scale the summon.
 */
public final class SummonAbility extends Ability {
    /** How far ahead to conjure the minion. */
    private static final double AIM_RANGE = 6.0;

    public SummonAbility() {
        // Cost label is overridden below to show the min-max range.
        super("summon", 3f, 0);
    }

    @Override
    public float staminaCost(ServerPlayer player) {
        // Health-based cost for the currently-chosen soul; the nominal base when unselected.
        String type = SummonAttachments.souls(player).active();
        return type.isEmpty() ? super.staminaCost() : SummonSouls.summonCost(type);
    }

    @Override
    public String costLabel() {
        // No single number without a viewer — show the possible health-based range.
        return SummonSouls.costRangeLabel();
    }

    @Override
    public String costLabel(Player viewer) {
        // The chosen soul's exact price when one is selected, else the range.
        String type = SummonAttachments.souls(viewer).active();
        return type.isEmpty() ? costLabel() : String.valueOf(SummonSouls.summonCost(type));
    }

    @Override
    public AbilityScaling scalingInfo() {
        // Lets the scaling display render the boosted minion stats.
        return AbilityScaling.of()
                .boosts("minion_health")
                .boosts("minion_damage")
                .build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        SoulData souls = SummonAttachments.souls(player);
        String active = souls.active();
        // An empty selection and a zero count both fail here, before capacity or ground checks
        // run.
        if (active.isEmpty() || souls.count(active) <= 0) {
            return fail(player, "awakened.summon.no_souls");
        }

        // The live-minion limit is checked before anything is spent, so a full roster costs the
        // player no soul.
        if (MinionSupport.count(player) >= SummonSouls.maxMinions(player)) {
            return fail(player, "awakened.summon.at_capacity", SummonSouls.maxMinions(player));
        }

        // Validate the spot before spending the soul.
        ServerLevel level = player.serverLevel();
        Vec3 spot = MinionSupport.groundSpot(player, AIM_RANGE);

        // The soul is taken only after both checks pass; a failed spend is reported the same way
        // as having no souls.
        if (!souls.spendOne(active)) {
            return fail(player, "awakened.summon.no_souls");
        }
        Mob minion = MinionSupport.spawnRising(player, active, spot);
        // The refund clamps to MAX_CAP, not to the player's mastery-based cap.
        if (minion == null) {
            souls.add(active, 1, SummonSouls.MAX_CAP); // refund — nowhere to put it
            return fail(player, "awakened.summon.no_ground");
        }
        SummonFx.gather(level, minion.position());
        // Only the success path stores the bank back on the player; every failure returns before
        // this.
        player.setData(SummonAttachments.SOULS, souls);
        return true;
    }
}
