package com.mimevel.awakened.content.shadow;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Shadow values scale with the darkness of a spot, derived from its local light
 *  level. */
public final class ShadowDark {
    /** Light level used to eject a player from the Meld. */
    public static final int MELD_EJECT_LIGHT = 8;

    private ShadowDark() {}

    /** 0 in a fully lit spot, 1 in pitch black. */
    public static float darkness(Level level, BlockPos pos) {
        int light = level.getMaxLocalRawBrightness(pos);
        // Light runs from 0 to 15; light 6 gives darkness 0.6, and the clamp keeps the result
        // within 0 to 1.
        return Mth.clamp(1f - light / 15f, 0f, 1f);
    }

    public static float darkness(Level level, Vec3 pos) {
        // The position is rounded down to the block that contains it.
        return darkness(level, BlockPos.containing(pos));
    }

    public static float darkness(ServerPlayer player) {
        // Darkness is measured at the block the player stands in.
        return darkness(player.serverLevel(), player.blockPosition());
    }

    /** A field value interpolated by the darkness at the player's feet. */
    public static float scale(ServerPlayer player, float dimValue, float darkValue) {
        return Mth.lerp(darkness(player), dimValue, darkValue);
    }

    public static float scaleAt(Level level, Vec3 pos, float dimValue, float darkValue) {
        // At darkness 0.5 this returns the midpoint of the dim and dark values.
        return Mth.lerp(darkness(level, pos), dimValue, darkValue);
    }
}
