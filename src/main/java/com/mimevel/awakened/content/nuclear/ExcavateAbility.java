package com.mimevel.awakened.content.nuclear;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Excavate — a mining beam. Activating carves a sphere out of the stone being
 * aimed at; while the key is held, every few ticks it carves again a little
 * further along the look direction, as if drilling. Each drilling pulse costs
 * stamina — run dry and it stops. Releasing the key ends the drill.
 *
 * <p>Stamina regen is suppressed every tick while drilling.
 */
public final class ExcavateAbility extends Ability {
    private static final int UNLOCK = 8;
    private static final float COST = 5.0F;
    private static final double SPHERE_RADIUS = 2.4;
    private static final double REACH = 5.0;

    /** The beam drills slowly forward into the rock it's held on. */
    private static final int DRILL_INTERVAL = 5;
    private static final double DRILL_ADVANCE = 1.6;
    private static final float DRILL_PULSE_COST = 6.0F;

    /** Stone that doesn't carry the base_stone_overworld tag but should still dig. */
    private static final Set<Block> EXTRA_STONE = Set.of(
            Blocks.COBBLESTONE,
            Blocks.MOSSY_COBBLESTONE,
            Blocks.COBBLED_DEEPSLATE,
            Blocks.DRIPSTONE_BLOCK,
            Blocks.BLACKSTONE,
            Blocks.NETHERRACK);

    /** Players currently drilling (hold key down). */
    private final Map<UUID, Boolean> drilling = playerState();

    public ExcavateAbility() {
        super("excavate", COST, UNLOCK);
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // The first carve happens at once, whether or not any stone is in reach.
        carve(player, digFace(player));
        drilling.put(player.getUUID(), Boolean.TRUE);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        // Only activate sets TRUE; a missing entry means no drill is running.
        if (!Boolean.TRUE.equals(drilling.get(player.getUUID()))) return;

        PowerData data = PowerService.data(player);
        long now = player.serverLevel().getGameTime();
        // Runs before the interval check, so regen stays blocked on the ticks between pulses as
        // well.
        StaminaSystem.suppressRegen(data, now);

        // Pulses follow the player's tickCount phase, so the first drill pulse comes 1 to 5 ticks
        // after activation.
        if (player.tickCount % DRILL_INTERVAL != 0) return;
        if (!data.infiniteStamina()) {
            // The drill stops rather than taking stamina below zero; infinite stamina skips the
            // cost entirely.
            if (data.stamina() < DRILL_PULSE_COST) {
                stopDrill(player);
                return;
            }
            StaminaSystem.drainSustained(data, now, DRILL_PULSE_COST);
            PowerService.sync(player);
        }
        // Recomputed from the current aim every pulse, 1.6 blocks past the aimed point, so the
        // drill follows the crosshair and digs deeper as the aimed blocks disappear.
        Vec3 face = digFace(player).add(player.getLookAngle().scale(DRILL_ADVANCE));
        carve(player, face);
    }

    /** Key-up stops the drill. */
    @Override
    public void onRelease(ServerPlayer player) {
        stopDrill(player);
    }

    /** Ends the drill and plays the end animation if it was running. */
    private void stopDrill(ServerPlayer player) {
        // The end animation plays only if a drill was running, so releasing the key after stamina
        // already stopped it plays nothing more.
        if (drilling.remove(player.getUUID()) != null) {
            PowerService.playAnimation(player, "excavate_end");
        }
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        drilling.remove(player.getUUID());
        super.clearPlayer(player);
    }

    private Vec3 digFace(ServerPlayer player) {
        return AimUtil.aimedPosition(player, REACH);
    }

    private void carve(ServerPlayer player, Vec3 center) {
        ServerLevel level = player.serverLevel();
        BlockPos origin = BlockPos.containing(center);
        // r = 3 for radius 2.4: the loop scans a 7×7×7 cube and keeps offsets with squared length
        // ≤ 5.76, e.g. (2,1,0) = 5 is kept and (2,1,1) = 6 is not.
        int r = (int) Math.ceil(SPHERE_RADIUS);
        double r2 = SPHERE_RADIUS * SPHERE_RADIUS;
        boolean broke = false;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if ((dx * dx + dy * dy + dz * dz) > r2) continue;
                    BlockPos pos = origin.offset(dx, dy, dz);
                    BlockState st = level.getBlockState(pos);
                    if (!isStone(st)) continue;
                    // Drops items, with the player as the breaking entity.
                    level.destroyBlock(pos, true, player);
                    broke = true;
                }
            }
        }
        NuclearFx.boom(level, center, SPHERE_RADIUS, NuclearFx.Kind.DUST);
        // A softer, higher pitch pop marks a carve that broke nothing.
        if (!broke) {
            Fx.sound(level, center, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.5f, 1.7f); // didn't crack anything
        }
    }

    private static boolean isStone(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || EXTRA_STONE.contains(state.getBlock());
    }
}
