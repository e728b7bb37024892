package com.mimevel.awakened.core;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Shared read/write surface for "is this entity currently phasing through blocks",
 * tracked separately on the client (by entity id) and on the server (by UUID).
 */
public final class PhaseState {
    private PhaseState() {
    }

    /** Blocks that cannot be phased through. */
    public static final TagKey<Block> UNPHASABLE = BlockTags.create(AwId.of("unphasable"));

    /** Client-side set of phasing entity ids. */
    private static final Set<Integer> CLIENT = ConcurrentHashMap.newKeySet();
    /** Server-side set of phasing entity UUIDs. */
    private static final Set<UUID> SERVER = ConcurrentHashMap.newKeySet();

    /**
     * Entries are keyed by entity id. An id stays marked until it is set to false here.
     */
    public static void setClient(int id, boolean phasing) {
        if (phasing) {
            CLIENT.add(id);
        } else {
            CLIENT.remove(id);
        }
    }

    public static boolean clientPhasing(int id) {
        return CLIENT.contains(id);
    }

    /**
     * Keyed by UUID. An entry stays until it is set to false; this class removes nothing on its
     * own.
     */
    public static void setServer(UUID id, boolean phasing) {
        if (phasing) {
            SERVER.add(id);
        } else {
            SERVER.remove(id);
        }
    }

    public static boolean serverPhasing(UUID id) {
        return SERVER.contains(id);
    }
}
