package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.summoning.MinionSupport;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Summons a stone mech for the player to pilot.
 *
 * <p>While the mech stands, stamina drains every tick once assembly is done;
 * when the stamina runs out the mech crumbles. Only one mech at a time: a
 * second summon while piloting is refused.
 */
public final class StoneMechAbility extends Ability {
    /** Stamina burned per server tick while the mech stands: ~3 / second. */
    private static final float DRAIN_PER_TICK = 0.15f;
    /** Ticks between stamina syncs to the client during the drain. */
    private static final int SYNC_EVERY = 4;

    public StoneMechAbility() {
        super("stone_mech", 40, 10);
    }

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().build();
    }

    @Override public boolean requiresFootingWhenRealistic() { return true; }

    @Override
    public boolean activate(ServerPlayer player) {
        // Only one mech at a time: a second summon while piloting is refused.
        if (StoneMechControl.isPiloting(player)) {
            return fail(player, "awakened.fail.busy");
        }
        ServerLevel level = player.serverLevel();
        net.minecraft.world.phys.Vec3 spot = MinionSupport.safeSpawnSpot(
                level, player.position(), AwakenedEntities.STONE_MECH.get());
        // safeSpawnSpot returns null when no spot fits the mech.
        if (spot == null) {
            return fail(player, "ability.awakened.stone_mech.blocked");
        }
        StoneMechEntity mech = new StoneMechEntity(
                AwakenedEntities.STONE_MECH.get(), level);
        mech.setPos(spot.x, spot.y, spot.z);
        // Face what the caster faces, with no interpolation from a default.
        float yaw = player.getYRot();
        mech.setYRot(yaw);
        mech.setYBodyRot(yaw);
        mech.setYHeadRot(yaw);
        // Setting the previous-tick rotations too means the first rendered frames don't swing from
        // a default yaw.
        mech.yRotO = yaw;
        mech.yBodyRotO = yaw;
        mech.yHeadRotO = yaw;
        // Added only after position and rotation are set, so it appears already placed.
        level.addFreshEntity(mech);
        EarthFx.mechAssemble(level, spot);
        StoneMechControl.begin(player, mech);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        if (!StoneMechControl.isPiloting(player)) return;
        // tick may end piloting, so the check is repeated.
        StoneMechControl.tick(player);
        if (!StoneMechControl.isPiloting(player)) return;
        if (StoneMechControl.isAssembling(player)) return; // no drain while assembling
        PowerData data = PowerService.data(player);
        if (data.infiniteStamina()) return;
        // At 20 ticks/s this is 3 stamina per second, so 30 stamina lasts 200 ticks.
        float s = data.stamina() - DRAIN_PER_TICK;
        // The mech crumbles as soon as the next drain would reach zero or below; the last fraction
        // is not subtracted.
        if (s <= 0f) {
            // Stamina ran dry: the mech crumbles.
            StoneMechControl.crumble(player);
            return;
        }
        data.setStamina(s);
        // Syncing every 4th tick limits packets, so the client's stamina can trail by up to 3
        // ticks.
        if (player.tickCount % SYNC_EVERY == 0) {
            PowerService.sync(player);
        }
    }

    @Override
    public boolean isActive(ServerPlayer player) {
        return StoneMechControl.isPiloting(player);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Called whether or not the player is piloting.
        StoneMechControl.crumble(player);
        super.clearPlayer(player);
    }
}
