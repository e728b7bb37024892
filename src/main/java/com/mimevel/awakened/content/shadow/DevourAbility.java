package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Devour — opens a shadow zone exactly where the player aims. Its radius and
 *  duration scale with how dark the aimed spot is. */
public final class DevourAbility extends Ability {
    private static final float COST = 80f;
    private static final int UNLOCK = 10;

    private static final double AIM_RANGE = 28;
    private static final double RADIUS_DIM = 3.5;
    private static final double RADIUS_DARK = 7.0;
    private static final int TICKS_DIM = 80;
    private static final int TICKS_DARK = 160;
    private static final float DPS_DARK = 3.5f;

    public DevourAbility() {
        super("devour", COST, UNLOCK);
    }

    @Override public AbilityScaling scalingInfo() {
        return AbilityScaling.of().boostsDamage().boostsRadius().build();
    }

    @Override public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 spot = AimUtil.aimedPosition(player, AIM_RANGE);
        if (spot == null) return false;   // nothing in reach to place the zone on
        float dark = ShadowDark.darkness(level, spot);
        // Ability Power from mastery widens the zone.
        float apScale = 1f + MasteryScaling.abilityPower(player);
        // Darkness picks the radius between 3.5 and 7, then Ability Power scales it; e.g. darkness
        // 0.5 gives 5.25, and with 0.2 Ability Power 6.3.
        double radius = Mth.lerp(dark, RADIUS_DIM, RADIUS_DARK) * apScale;
        // Duration depends on darkness alone, not Ability Power; darkness 0.5 gives 120 ticks, and
        // the cast truncates any fraction.
        int ticks = (int) Mth.lerp(dark, TICKS_DIM, TICKS_DARK);
        // The zone is centered slightly above the aimed point.
        Vec3 center = spot.add(0, 0.2, 0);
        ShadowZones.open(player, level, center, radius, ticks, DPS_DARK, true, true, true, balanceKey());
        return true;
    }
}
