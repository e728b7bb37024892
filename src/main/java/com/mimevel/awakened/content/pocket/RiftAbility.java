package com.mimevel.awakened.content.pocket;

import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Pocket Dimension: aim at a nearby living thing to swallow it into the rift; aim at nothing
 * to open a gate in front of you that carries you and anything walking through into the rift.
 * Inside the rift, aiming at a living thing expels it, and otherwise a gate opens that carries
 * you home and expels others. Shift+R opens the stash.
 */
public final class RiftAbility extends Ability {

    private static final float ENTER_COST = 12f;
    private static final float RETURN_COST = 8f;
    /** Swallowing an aimed entity costs this fraction of the base stamina maximum. */
    private static final float ENTITY_COST_FRACTION = 0.5f;
    private static final int UNLOCK = 0;
    private static final double ENTITY_RANGE = 22;
    private static final double SEND_RANGE = 5.5; // reach for swallowing an enemy into the rift
    private static final int PORTAL_TICKS = 120;
    /** After the owner passes through, the gate stays open at most this long. */
    private static final int FOLLOW_TICKS = 40;
    private static final double PORTAL_FORWARD = 2.0;
    private static final double PORTAL_HALF_WIDTH = 1.0;
    private static final double PORTAL_HEIGHT = 3.0;
    /** Radius of the gate visual. */
    private static final double PORTAL_RADIUS = 1.1;

    /**
     * One gate and one pending swallow per player.
     */
    private final Map<UUID, RiftPortal> portals = playerState();
    private final Map<UUID, PendingSwallow> swallows = playerState();

    public RiftAbility() {
        super("rift", ENTER_COST, UNLOCK);
    }

    @Override
    public float staminaCost(ServerPlayer player) {
        // Stamina is priced with the same checks, in the same order, as activate, so the cost
        // matches the action taken.
        if (player.isShiftKeyDown()) return 0f; // the stash never drains you
        if (RiftSpace.isInRift(player)) return RETURN_COST;
        // Swallowing an aimed enemy costs a fraction; opening a gate costs the full base maximum.
        return AimUtil.aimedLivingEntity(player, SEND_RANGE) != null
                ? StaminaSystem.baseMax() * ENTITY_COST_FRACTION
                : StaminaSystem.baseMax();
    }

    @Override
    public boolean activate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Shift+R is the stash — always free, works even inside the rift.
        if (player.isShiftKeyDown()) {
            openStash(player, level);
            return true;
        }
        if (RiftSpace.isInRift(player)) {
            // Inside the rift, aiming at a living enemy pulls it out to the open world;
            // otherwise R opens a return gate.
            LivingEntity trapped = AimUtil.aimedLivingEntity(player, ENTITY_RANGE);
            if (trapped != null) {
                // Only a pending swallow blocks a new one. Opening a gate is never blocked.
                if (swallows.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
                beginSwallow(player, level, trapped, false);
                player.displayClientMessage(
                        Component.translatable("awakened.pocket.evicted", trapped.getDisplayName()), true);
                return true;
            }
            open(player, level, true);
            return true;
        }
        LivingEntity foe = AimUtil.aimedLivingEntity(player, SEND_RANGE);
        if (foe != null) {
            if (swallows.containsKey(player.getUUID())) return fail(player, "awakened.fail.busy");
            beginSwallow(player, level, foe, true);
            return true;
        }
        open(player, level, false);
        return true;
    }

    /**
     * A swallow resolves after a short delay: the maw opens, non-player foes are frozen in place,
     * then the tick function sends the foe into the rift or out of it a few ticks later.
     */
    private void beginSwallow(ServerPlayer player, ServerLevel level, LivingEntity foe, boolean intoRift) {
        Vec3 center = RiftFx.swallowOpen(level, foe.position(), foe.getBbWidth(), foe.getBbHeight(),
                -player.getYRot());
        // Players are never frozen. Only non-player foes are held in place during the delay.
        if (!(foe instanceof ServerPlayer)) TickFreeze.freeze(foe);
        // The foe's size is captured now, so the vanish effect matches the size at the start of
        // the swallow.
        swallows.put(player.getUUID(),
                new PendingSwallow(level, foe, center, foe.getBbWidth(), foe.getBbHeight(), intoRift, 4));
        player.swing(InteractionHand.MAIN_HAND);
    }

    private void tickSwallow(ServerPlayer player) {
        PendingSwallow s = swallows.get(player.getUUID());
        if (s == null) return;
        LivingEntity foe = s.foe;
        // A foe that died, was removed or changed level cancels the swallow with no effect. The
        // freeze is released in every case.
        if (!foe.isAlive() || foe.isRemoved() || foe.level() != s.level) {
            TickFreeze.release(foe);
            swallows.remove(player.getUUID());
            return;
        }
        // With ticksLeft 4, the swallow resolves on the 4th tick after it began.
        if (--s.ticksLeft > 0) return;
        swallows.remove(player.getUUID());
        // The entry is removed and the foe released before the transfer, so a refused transfer
        // leaves nothing frozen or pending.
        TickFreeze.release(foe);
        boolean ok = s.intoRift
                ? RiftSpace.sendEntity(foe, player.getUUID(), s.level.getServer(), true)
                : RiftSpace.evict(foe, player, true);
        if (ok) {
            RiftFx.swallowVanish(s.level, s.center, s.width, s.height);
            MasterySystem.award(player, MasteryReason.HIT);
        } else {
            player.displayClientMessage(Component.translatable("awakened.pocket.rift_refused"), true);
        }
    }

    private void openStash(ServerPlayer player, ServerLevel level) {
        // Both worlds share one inventory, so items stored outside are reachable inside.
        RiftStashData stash = RiftAttachments.stash(player); // same data inside or out of the rift
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> ChestMenu.threeRows(id, inv, stash),
                Component.translatable("container.awakened.pocket_stash")));
        Fx.burst(level, ParticleTypes.PORTAL, player.getEyePosition(), 20, 0.5, 0.1);
        Fx.sound(level, player.position(), SoundEvents.ENDER_CHEST_OPEN, SoundSource.PLAYERS, 0.7f, 1.1f);
    }

    private void open(ServerPlayer player, ServerLevel level, boolean returnPortal) {
        // A flattened look direction, so looking up or down does not tilt the gate's position.
        Vec3 forward = AimUtil.horizontalDir(player.position(), player.position().add(player.getLookAngle()));
        Vec3 base = player.position().add(forward.scale(PORTAL_FORWARD));
        Vec3 gateCenter = base.add(0, PORTAL_RADIUS * 1.35, 0);
        VfxEntity gate = RiftFx.gate(level, gateCenter, PORTAL_RADIUS, PORTAL_TICKS, -player.getYRot());
        // Replaces any gate this player already had in the map.
        RiftPortal previous = portals.put(player.getUUID(), new RiftPortal(level, base, PORTAL_TICKS, returnPortal, gate));
        if (previous != null) previous.closeGate();
        player.swing(InteractionHand.MAIN_HAND);
        Fx.sound(level, base, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.35f, 0.7f);
        Fx.sound(level, base, SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 0.4f, 0.9f);
        player.displayClientMessage(
                Component.translatable(returnPortal ? "awakened.pocket.rift_return" : "awakened.pocket.rift_open"),
                true);
    }

    @Override
    public void serverTick(ServerPlayer player) {
        tickSwallow(player);
        RiftPortal portal = portals.get(player.getUUID());
        if (portal == null) return;
        ServerLevel level = portal.level;
        // Ambient sound plays once per 20 player ticks.
        if (player.tickCount % 20 == 0) {
            Fx.sound(level, portal.base, SoundEvents.PORTAL_AMBIENT, SoundSource.PLAYERS, 0.2f, 0.9f);
        }
        // An axis-aligned box, not rotated with the gate. Half-extents are 1.3 in x, 1.5 in y and
        // 0.7 in z, spanning from the base up to 3 blocks above it.
        AABB region = new AABB(portal.base.add(0, PORTAL_HEIGHT / 2, 0), portal.base.add(0, PORTAL_HEIGHT / 2, 0))
                .inflate(PORTAL_HALF_WIDTH + 0.3, PORTAL_HEIGHT / 2, PORTAL_HALF_WIDTH - 0.3);
        // Checked every tick: any living thing inside the box is transferred.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, region, LivingEntity::isAlive)) {
            if (e == player) {
                if (portal.returnPortal) RiftSpace.returnHome(player);
                else RiftSpace.enter(player);
                // Once the owner passes through, the gate stays open at most FOLLOW_TICKS longer.
                // A shorter remaining time is kept.
                if (portal.ticksLeft > FOLLOW_TICKS) portal.ticksLeft = FOLLOW_TICKS;
            } else if (portal.returnPortal) {
                RiftSpace.evict(e, player, false); // others walking through a return gate are expelled
            } else {
                RiftSpace.sendEntity(e, player.getUUID(), level.getServer(), false);
            }
        }
        // An unused gate closes after PORTAL_TICKS (120).
        if (--portal.ticksLeft <= 0) {
            portals.remove(player.getUUID());
            portal.closeGate();
            Fx.burst(level, ParticleTypes.REVERSE_PORTAL, portal.base.add(0, PORTAL_HEIGHT / 2, 0), 30, 0.6, 0.1);
        }
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        RiftPortal portal = portals.remove(player.getUUID());
        if (portal != null) portal.closeGate();
        PendingSwallow swallow = swallows.remove(player.getUUID());
        // Releases the freeze so a foe is not left frozen once its swallow is dropped.
        if (swallow != null) TickFreeze.release(swallow.foe);
        super.clearPlayer(player);
    }

    private static final class RiftPortal {
        private final ServerLevel level;
        private final Vec3 base;
        private final boolean returnPortal;
        private final VfxEntity gate;
        private int ticksLeft;

        private RiftPortal(ServerLevel level, Vec3 base, int ticksLeft, boolean returnPortal, VfxEntity gate) {
            this.level = level;
            this.base = base;
            this.ticksLeft = ticksLeft;
            this.returnPortal = returnPortal;
            this.gate = gate;
        }

        private void closeGate() {
            // Tolerates a null gate and one that has already expired.
            if (gate != null && gate.isAlive()) gate.discard();
        }
    }

    /**
     * A swallow under way: resolves after {@code ticksLeft} ticks into the rift or out of it.
     */
    private static final class PendingSwallow {
        private final ServerLevel level;
        private final LivingEntity foe;
        private final Vec3 center;
        private final double width;
        private final double height;
        private final boolean intoRift;
        private int ticksLeft;

        private PendingSwallow(ServerLevel level, LivingEntity foe, Vec3 center, double width,
                               double height, boolean intoRift, int ticksLeft) {
            this.level = level;
            this.foe = foe;
            this.center = center;
            this.width = width;
            this.height = height;
            this.intoRift = intoRift;
            this.ticksLeft = ticksLeft;
        }
    }
}
