/*
 * Casts a line of fangs from the player toward the point they aim at, on right-click and only on
 * the server. The use method checks the side and the cooldown, then calls castFangLine and starts
 * the cooldown. castFangLine finds the aim point with FANG_RANGE as the range and passes
 * FANG_COUNT to ArchEvokerMoves.fangLineToward.
 */
package com.mimevel.awakened.content.item;

import com.mimevel.awakened.content.entity.archevoker.ArchEvokerMoves;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Arch-Evoker's staff. Right-click casts a line of fangs toward where you're looking.
 */
public final class ArchEvokerStaffItem extends Item {

    /**
     * Cooldown length in ticks: 55 ticks, about 2.75 seconds at 20 ticks per second.
     */
    private static final int FANG_COOLDOWN = 55;
    private static final double FANG_RANGE = 22;
    private static final int FANG_COUNT = 11;

    public ArchEvokerStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // On the client, use reports success but casts nothing, so only the server spawns fangs.
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.success(held);
        }
        // While the staff is cooling down, use fails without casting.
        if (sp.getCooldowns().isOnCooldown(this)) {
            return InteractionResultHolder.fail(held);
        }
        castFangLine(sp);
        // The cooldown is added only after a cast, so any use within the next 55 ticks takes the
        // fail branch above.
        sp.getCooldowns().addCooldown(this, FANG_COOLDOWN);
        sp.swing(hand);
        return InteractionResultHolder.success(held);
    }

    /** A fang line from the player toward the aimed spot. */
    private void castFangLine(ServerPlayer sp) {
        ServerLevel level = Dmg.serverLevel(sp);
        Vec3 aim = AimUtil.aimedPosition(sp, FANG_RANGE);
        ArchEvokerMoves.fangLineToward(level, sp, sp.position(), aim, FANG_COUNT, 1.6, 1.5, 1);
        Fx.sound(level, sp.position(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
