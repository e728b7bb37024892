/*
 * Runs a timed frost aura centred on the caster that follows them as they move. The blizzards map
 * holds each caster's remaining ticks: activate seeds it and plays the onset effects. serverTick
 * draws ambience every tick, deals scaled freeze damage and frostbite to everyone in range every
 * tenth tick, and counts down until the entry is removed.
 */
package com.mimevel.awakened.content.cryokinetic;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Blizzard aura: sustained freeze damage and frostbite pulses around the caster for a fixed duration.
 */
public final class BlizzardAbility extends Ability {
    private static final int UNLOCK = 10;
    private static final float COST = 50f;
    /**
     * 130 countdown ticks contain exactly 13 multiples of DAMAGE_INTERVAL, so one blizzard deals
     * 13 pulses.
     */
    private static final int DURATION_TICKS = 130;
    private static final int DAMAGE_INTERVAL = 10; // twice a second
    private static final double RADIUS = 6.5;
    private static final float DAMAGE = 3.5f; // 1.75 hearts per pulse before scaling, x2/sec

    private final Map<UUID, Integer> blizzards = playerState();

    public BlizzardAbility() {
        super("blizzard", COST, UNLOCK);
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        if (blizzards.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
        blizzards.put(player.getUUID(), DURATION_TICKS);
        CryoFx.blizzardOnset(player.serverLevel(), player.position(), RADIUS);
        PowerService.playAnimation(player, "blizzard");
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Integer ticks = blizzards.get(player.getUUID());
        if (ticks == null) return;
        ServerLevel level = player.serverLevel();
        // Read afresh every tick, so the aura moves with the caster.
        Vec3 center = player.position();
        CryoFx.blizzardTick(level, center, RADIUS, player.tickCount);
        // Keyed to the caster's tickCount rather than the cast, so the first pulse lands 0 to 9
        // ticks after casting.
        if (player.tickCount % DAMAGE_INTERVAL == 0) {
            float damage = MasteryScaling.scaledDamage(DAMAGE, player, balanceKey());
            int hits = 0;
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(RADIUS),
                    e -> e != player && e.isAlive() && e.distanceToSqr(player) <= (RADIUS * RADIUS))) {
                Dmg.hurt(target, level, Dmg.by(player, DamageTypes.FREEZE), damage);
                Frostbite.apply(player, target, 1);
                // Flags the target so its motion is resent to clients after the hit.
                target.hurtMarked = true;
                hits++;
            }
            // Mastery is awarded once per pulse that hits anyone, not once per target.
            if (hits > 0) MasterySystem.award(player, MasteryReason.HIT);
        }
        // An entry seeded at 130 is removed on the 130th tick call.
        if (ticks - 1 <= 0) blizzards.remove(player.getUUID());
        else blizzards.put(player.getUUID(), ticks - 1);
    }
}
