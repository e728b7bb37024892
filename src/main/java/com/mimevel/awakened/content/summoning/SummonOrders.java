package com.mimevel.awakened.content.summoning;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Per-owner command orders for live minions: <em>attack a target</em> or
 * <em>hold at a spot</em>. In-memory only.
 */
public final class SummonOrders {
    private SummonOrders() {
    }

    private enum Mode { ATTACK, HOLD }

    private record Order(Mode mode, int targetId, Vec3 spot) {
    }

    /**
     * Each owner holds at most one order; issuing a new one replaces the old. Orders are lost when
     * the server stops.
     */
    private static final Map<UUID, Order> ORDERS = new ConcurrentHashMap<>();

    /** Command all minions to attack a specific target. */
    public static void attack(ServerPlayer owner, LivingEntity foe) {
        // Only the entity id is stored, so the target is looked up fresh each time and a dead or
        // missing foe yields no target.
        ORDERS.put(owner.getUUID(), new Order(Mode.ATTACK, foe.getId(), null));
    }

    /** Command all minions to hold at a spot. */
    public static void hold(ServerPlayer owner, Vec3 spot) {
        // targetId -1 is a placeholder; HOLD orders never read it.
        ORDERS.put(owner.getUUID(), new Order(Mode.HOLD, -1, spot));
    }

    public static void clear(ServerPlayer owner) {
        ORDERS.remove(owner.getUUID());
    }

    /** The live attack target for an owner's minions, or null if there is no attack order. */
    public static LivingEntity attackTarget(ServerLevel level, UUID owner) {
        Order order = ORDERS.get(owner);
        if (order == null || order.mode() != Mode.ATTACK) {
            return null;
        }
        // The lookup covers only the given level, so a foe in another dimension counts as no
        // target.
        return level.getEntity(order.targetId()) instanceof LivingEntity foe && foe.isAlive()
                ? foe : null;
    }

    /** Assert the owner's active order on one minion. */
    public static void apply(ServerPlayer owner, Mob minion) {
        Order order = ORDERS.get(owner.getUUID());
        if (order == null) {
            return;
        }
        // The current target is cleared before holding so the minion does not keep chasing.
        if (order.mode() == Mode.HOLD && order.spot() != null) {
            minion.setTarget(null);
            MinionSupport.setHolding(minion, order.spot());
        } else if (order.mode() == Mode.ATTACK && owner.level().getEntity(order.targetId()) instanceof LivingEntity foe && foe.isAlive()) {
            MinionSupport.setHolding(minion, false);
            minion.setTarget(foe);
        }
    }
}
