/*
 * Toggles a per-player seismic sense and, while it is on, makes every other living entity near the
 * player glow. toggle flips a float var in the player's PowerData, but only for the "geokinetic"
 * power, and shows an on/off message. tick reads the same var and does nothing while it is off.
 */
package com.mimevel.awakened.content.earth;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/** 地震感 (可开关): 开启后, 范围内其他生物获得发光效果, 范围随熟练度增长。 */
public final class GeoSeismic {
    private static final String ID = "geokinetic";
    private static final String VAR = "geo_sense";
    private static final double BASE_RANGE = 12.0;
    private static final double RANGE_PER_MASTERY = 1.5;

    private GeoSeismic() {
    }

    public static boolean active(PowerData data) {
        // The flag is a float, so 1 counts as on and the default 0 as off.
        return data.var(VAR, 0f) > 0.5f;
    }

    public static void toggle(ServerPlayer player) {
        if (player == null || !ID.equals(PowerService.data(player).powerId())) {
            return;
        }
        PowerData data = PowerService.data(player);
        boolean now = !active(data);
        data.setVar(VAR, now ? 1f : 0f);
        player.displayClientMessage(
                Component.translatable(now ? "geokinetic.sense.on" : "geokinetic.sense.off"), true);
    }

    public static void tick(ServerPlayer player, PowerData data) {
        if (!active(data)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // Radius grows linearly with mastery: mastery 4 gives 12 + 6 = 18 blocks, inflated on
        // every side of the player's box, so corners reach further.
        double r = BASE_RANGE + data.masteryLevel() * RANGE_PER_MASTERY;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(r),
                o -> o != player && o.isAlive())) {
            // A 10-tick glow with no particles or icon; it has to be renewed by repeated ticks and
            // lapses soon after the sense is turned off or the target leaves range.
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 10, 0, false, false, false));
        }
    }
}
