package com.mimevel.awakened.content.block;

import com.mimevel.awakened.content.AwakenedBlockEntities;
import com.mimevel.awakened.content.regenerator.AdamantiumBonding;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.InfusionPosePayload;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The bath lifecycle: empty → charging (charge is stored in the block state, so
 * every client sees the fill level) → bath (the occupant lies pinned inside; damage
 * every half second floored at 2 HP, plus healing every tick, for 10 seconds) →
 * coated (bonding granted, charge drained). The occupant is held in a sleeping pose
 * in place; while not yet bathing, shift stands them up. If the occupant dies or
 * leaves, the occupancy is simply cleared.
 */
public final class InfusionTankBlockEntity extends BlockEntity {
    /**
     * Maximum charge. addCharge never stores more than this.
     */
    public static final int CAPACITY = 4;

    private static final int DURATION = 200;          // 10s bath
    private static final int DAMAGE_INTERVAL = 10;    // every half second
    private static final float DAMAGE = 4.0f;         // 2 hearts per beat
    private static final float HEAL_PER_TICK = 0.3f;  // ~6 HP/s lent back
    private static final float HP_FLOOR = 2.0f;       // the bath's damage never goes below this

    private UUID occupant;
    private boolean infusing;
    private int ticksRemaining;

    public InfusionTankBlockEntity(BlockPos pos, BlockState state) {
        super(AwakenedBlockEntities.INFUSION_TANK.get(), pos, state);
    }

    /* ====================================================================== */
    /*  Charge                                                                */
    /* ====================================================================== */

    public int charge() {
        // Charge lives in the block state, not in this block entity's fields.
        return getBlockState().getValue(InfusionTankBlock.CHARGE);
    }

    public boolean isFull() { return charge() >= CAPACITY; }

    /**
     * Clamped to 0..1. For example, charge 3 gives 0.75.
     */
    public float chargeFraction() { return Math.max(0f, Math.min(1f, charge() / (float) CAPACITY)); }

    public boolean isInfusing() { return infusing; }

    /** Add up to {@code ingots} of charge; returns how many were actually accepted. */
    public int addCharge(int ingots) {
        int current = charge();
        // Accepts only what fits. At charge 3, offering 5 accepts 1.
        int accepted = Math.min(ingots, CAPACITY - current);
        if (accepted > 0) setCharge(current + accepted);
        return accepted;
    }

    private void setCharge(int value) {
        if (level == null) return;
        BlockState foot = getBlockState();
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(worldPosition, foot.setValue(InfusionTankBlock.CHARGE, value), 3);
        // Mirror onto the head half so either half reads the same state.
        BlockPos head = worldPosition.relative(foot.getValue(InfusionTankBlock.FACING));
        BlockState headState = level.getBlockState(head);
        // The head is written only if it is still this tank's block, so a lone foot never rewrites
        // a neighbour.
        if (headState.is(foot.getBlock())) {
            level.setBlock(head, headState.setValue(InfusionTankBlock.CHARGE, value), 3);
        }
    }

    /* ====================================================================== */
    /*  Occupancy                                                             */
    /* ====================================================================== */

    /** Allowed while not bathing and either empty or already yours. */
    public boolean tryEnter(ServerPlayer player) {
        // No one can enter mid-bath. The current occupant may enter again.
        if (infusing) return false;
        if (occupant != null && !occupant.equals(player.getUUID())) return false;
        occupant = player.getUUID();
        return true;
    }

    /**
     * Begin bonding. Requires an awakened regenerator who is not yet maxed and a
     * full tank. Returns false with a reason shown to the player otherwise.
     */
    public boolean tryBegin(ServerPlayer player) {
        // An already running bath refuses silently. The other refusals each explain why.
        if (infusing) return false;
        PowerData data = AwakenedAttachments.get(player);
        if (!data.awakened() || !data.powerId().equals("regenerator")) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("awakened.infusion.not_regenerator"), true);
            return false;
        }
        if (AdamantiumBonding.isMaxed(data)) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("awakened.adamantium.maxed"), true);
            return false;
        }
        if (!isFull()) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("awakened.infusion.need_charge"), true);
            return false;
        }
        // Claims the tank even if another player had entered it; that player is stood up first.
        if (occupant != null && !occupant.equals(player.getUUID()) && level instanceof ServerLevel sl
                && sl.getPlayerByUUID(occupant) instanceof ServerPlayer previous) {
            standUp(previous);
        }
        occupant = player.getUUID();
        infusing = true;
        ticksRemaining = DURATION;
        if (level instanceof ServerLevel server) {
            Vec3 c = center();
            Fx.burst(server, ParticleTypes.ENCHANT, c, 40, 0.6, 0.3);
            Fx.sound(server, c, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.9f, 0.7f);
            Fx.sound(server, c, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.7f, 0.6f);
        }
        player.displayClientMessage(net.minecraft.network.chat.Component.translatable("awakened.adamantium.bonding_start"), true);
        return true;
    }

    /* ====================================================================== */
    /*  Server tick                                                           */
    /* ====================================================================== */

    public void serverTick(ServerLevel level) {
        if (occupant == null) return;
        // The UUID lookup only sees players in this level, so leaving the dimension also releases
        // the tank.
        if (!(level.getPlayerByUUID(occupant) instanceof ServerPlayer player)
                || !player.isAlive() || player.isRemoved()) {
            release(); // occupant gone or dead
            return;
        }
        player.setForcedPose(Pose.SLEEPING);
        // Lie along the basin.
        float lyingYaw = InfusionTankBlock.lyingYaw(getBlockState().getValue(InfusionTankBlock.FACING));
        player.setYBodyRot(lyingYaw);
        player.setYHeadRot(lyingYaw);
        Vec3 c = center();
        // 0.04 is 0.2 blocks squared. The occupant is teleported only after drifting farther than
        // that, not every tick.
        if (player.distanceToSqr(c) > 0.04) player.teleportTo(c.x, c.y, c.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();

        if (!infusing) {
            // Shift only works before the bath starts. Once it is running, the occupant cannot
            // rise by sneaking.
            if (player.isShiftKeyDown()) { // rise: charge stays, try again anytime
                standUp(player);
                release();
            }
            return;
        }

        // Rises from 0 toward 1. Bubble count goes from 4 up to 16.
        float progress = (DURATION - ticksRemaining) / (float) DURATION;
        Fx.burst(level, ParticleTypes.BUBBLE, c.add(0, 0.2, 0), 4 + Math.round(progress * 12), 0.35, 0.02);
        Fx.burst(level, ParticleTypes.ENCHANT, c.add(0, 0.4, 0), 2, 0.3, 0.05);

        // Healing comes ahead of the damage.
        if (player.getHealth() < player.getMaxHealth()) player.heal(HEAL_PER_TICK);

        int elapsed = DURATION - ticksRemaining;
        // elapsed runs 0..199, so damage lands at 10, 20, … 190: 19 beats, none on the first tick.
        if (elapsed > 0 && elapsed % DAMAGE_INTERVAL == 0) {
            // Capped so the hit alone never takes health below 2. At 5 HP it deals 3, and at 2 HP
            // or less it deals nothing.
            float dmg = Math.min(DAMAGE, Math.max(0f, player.getHealth() - HP_FLOOR));
            if (dmg > 0) Dmg.hurt(player, level, level.damageSources().magic(), dmg);
            // The tank answers its hit; the effects grow as the bath progresses.
            Fx.burst(level, ParticleTypes.CRIT, c.add(0, 0.3, 0), 10 + Math.round(progress * 20), 0.4, 0.1);
            Fx.burst(level, ParticleTypes.ELECTRIC_SPARK, c.add(0, 0.3, 0), 6, 0.4, 0.05);
            Fx.sound(level, c, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.5f, 1.1f + progress * 0.8f);
        }

        // Completes on the 200th bath tick.
        if (--ticksRemaining <= 0) complete(player);
    }

    private void complete(ServerPlayer player) {
        standUp(player);
        AdamantiumBonding.grantCoating(player, AwakenedAttachments.get(player));
        // Charge is spent only here. Death, leaving or standing up keeps it.
        setCharge(0); // the bath spent its charge on the coating
        release();
    }

    /** Clear the occupant and the bath state. */
    private void release() { occupant = null; infusing = false; ticksRemaining = 0; }

    private static void standUp(ServerPlayer player) {
        player.setForcedPose(null);
        // Tells the client the forced lying pose is over.
        PacketDistributor.sendToPlayer(player, new InfusionPosePayload(false, 0));
    }

    /** When the tank is removed, stands the occupant up so they aren't left lying. */
    @Override
    public void setRemoved() {
        // Stands the occupant up but does not clear the occupancy fields.
        super.setRemoved();
        if (occupant != null && level instanceof ServerLevel server
                && server.getPlayerByUUID(occupant) instanceof ServerPlayer player) {
            standUp(player);
        }
    }

    /** Approximate middle of the bath, offset from the foot block against the facing. */
    private Vec3 center() {
        // Shifts 0.45 opposite the facing. Facing east gives x + 0.05, facing west gives x + 0.95.
        Direction facing = getBlockState().getValue(InfusionTankBlock.FACING);
        return new Vec3(worldPosition.getX() + 0.5 - facing.getStepX() * 0.45,
                        worldPosition.getY() + 0.35,
                        worldPosition.getZ() + 0.5 - facing.getStepZ() * 0.45);
    }
}
