package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * EARTH — Geokinetic. Five abilities: rock throw, upheave, fault line, great maul and stone mech, with the seismic
 * sense ticking passively alongside them.
 */
public final class EarthPower extends Power {
    public EarthPower() {
        super("geokinetic",
                List.of(new RockThrowAbility(), new UpheaveAbility(), new FaultLineAbility(), new GreatMaulAbility(), new StoneMechAbility()));
    }

    // Earth's theme colour (ARGB).
    @Override
    public int themeColor() {
        return 0xFF8A7B5C;
    }

    /// The rock throw is the signature ability.
    @Override
    public int signatureSlot() {
        return 0;
    }

    /**
     * Runs the base passive tick, then the seismic sense.
     */
    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        super.passiveTick(player, data);
        GeoSeismic.tick(player, data);
    }
}
