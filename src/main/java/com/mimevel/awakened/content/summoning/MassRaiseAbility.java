package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Raises a wave of minions from stored souls in rings around a ground spot ahead
 * of the caster.
 *
 * <p>The wave plan is the souls loadout if one is set; otherwise up to
 * {@link #DEFAULT_BATCH} of the active soul type. Raising stops at the minion cap
 * or when a soul type runs out.</p>
 */
public final class MassRaiseAbility extends Ability {

    private static final double AIM_RANGE = 8.0;
    private static final double RING_SPACING = 1.6; // blocks between concentric rings
    private static final int DEFAULT_BATCH = 5;

    public MassRaiseAbility() {
        super("mass_raise", 15, 6);
    }

    @Override
    public float staminaCost(ServerPlayer player) {
        // the price of exactly what this tap raises, minion-by-minion
        SoulData souls = SummonAttachments.souls(player);
        // Can be zero or negative at the cap. Every n is then at most 0 and the cost is 0.
        int remaining = SummonSouls.maxMinions(player) - MinionSupport.count(player);
        int total = 0;
        for (var entry : plannedWave(souls).entrySet()) {
            // Each type is capped by its plan, by the souls held and by the slots still free. For
            // example, plan 5, 3 souls and 2 free slots give 2.
            int n = Math.min(Math.min(entry.getValue(), souls.count(entry.getKey())), remaining);
            if (n <= 0) continue;
            total += SummonSouls.summonCost(entry.getKey()) * n;
            remaining -= n;
        }
        return total;
    }

    /** What this tap would raise, read-only — the same plan {@link #activate} executes. */
    private static Map<String, Integer> plannedWave(SoulData souls) {
        Map<String, Integer> loadout = souls.loadout();
        // A non-empty loadout is used as it is, even if some of its types have no souls left.
        if (!loadout.isEmpty()) return loadout;
        String active = souls.active();
        if (!active.isEmpty() && souls.count(active) > 0) {
            // For example, 3 souls give a batch of 3 and 9 souls give 5.
            return Map.of(active, Math.min(DEFAULT_BATCH, souls.count(active)));
        }
        return Map.of();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        SoulData souls = SummonAttachments.souls(player);
        Map<String, Integer> plan = plannedWave(souls);
        if (plan.isEmpty() || plan.keySet().stream().noneMatch(t -> souls.count(t) > 0)) {
            return fail(player, "awakened.summon.no_souls");
        }
        // Shared across all soul types in the plan, not counted per type.
        int headroom = SummonSouls.maxMinions(player) - MinionSupport.count(player);
        if (headroom <= 0) {
            return fail(player, "awakened.summon.at_capacity", SummonSouls.maxMinions(player));
        }

        ServerLevel level = player.serverLevel();
        Vec3 center = MinionSupport.groundSpot(player, AIM_RANGE);
        RandomSource rng = player.getRandom();
        double spin = rng.nextDouble() * Math.PI * 2; // a fresh orientation every wave
        int raised = 0;
        int spotIndex = 0;
        for (var entry : plan.entrySet()) {
            String type = entry.getKey();
            int want = entry.getValue();
            for (int i = 0; i < want && raised < headroom && souls.count(type) > 0; i++) {
                // The index moves on even if the spend or spawn fails, so a spot is never reused
                // in one wave.
                Vec3 spot = ringSpot(center, spotIndex++, spin, rng);
                if (!souls.spendOne(type)) break; // stack ran out mid-wave
                Mob mob = MinionSupport.spawnRising(player, type, spot);
                if (mob == null) {
                    souls.add(type, 1, 100); // spawn failed: refund the soul
                } else {
                    SummonFx.gather(level, mob.position());
                    raised++;
                }
            }
        }

        // Each spent soul either rose or was refunded, so nothing is lost when none rose.
        if (raised == 0) return fail(player, "awakened.summon.no_ground");
        player.setData(SummonAttachments.SOULS, souls);
        player.displayClientMessage(
                Component.translatable("awakened.souls.raised", raised), true);
        return true;
    }

    @Override
    public String activationAnimation(ServerPlayer player) {
        return "summon";
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of()
                .boosts("minion_health")
                .boosts("minion_damage")
                .build();
    }

    /** Spot N sits at roughly {@code RING_SPACING * ceil(sqrt(N + 1))} from the center, with random jitter. */
    private Vec3 ringSpot(Vec3 center, int index, double spin, RandomSource rng) {
        // Up to ±0.48 blocks of jitter on each axis (0.3 × 1.6).
        double jitterX = (rng.nextDouble() - 0.5) * RING_SPACING * 0.6;
        double jitterZ = (rng.nextDouble() - 0.5) * RING_SPACING * 0.6;
        if (index == 0) return center.add(jitterX, 0, jitterZ);

        // Index 0 is the center, 1–3 fall on ring 2 and 4–8 on ring 3. Ring 1 is never used, so
        // the first ring is 3.2 blocks out.
        int ring = (int) Math.ceil(Math.sqrt(index + 1));
        // Ring 2 has 12 slots and ring 3 has 18.
        int perRing = Math.max(6, ring * 6);
        double angle = spin + (Math.PI * 2) * (index % perRing) / perRing
                + (rng.nextDouble() - 0.5) * 0.4;
        // Between 85% and 115% of the ring distance, so ring 2 falls 2.72–3.68 blocks out.
        double radius = RING_SPACING * ring * (0.85 + rng.nextDouble() * 0.3);
        return center.add(Math.cos(angle) * radius + jitterX, 0, Math.sin(angle) * radius + jitterZ);
    }
}
