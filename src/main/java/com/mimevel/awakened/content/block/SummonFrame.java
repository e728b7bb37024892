package com.mimevel.awakened.content.block;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

/**
 * The shared summoning-altar frame — a 3x3 floor below the pedestal plus a corner
 * block with a topper on each diagonal at pedestal height:
 * <pre>
 *   floor (y-1)   pedestal level (y)
 *   F F F         C . C      F = floor      C = corner (topper above)
 *   F F F         . P .      P = pedestal   . = open
 *   F F F         C . C
 * </pre>
 * One slot list drives both the "what's missing?" hologram
 * ({@link FrameHolograms}) and the offering check, so both agree on the same frame.
 */
final class SummonFrame {

    private SummonFrame() {}

    /** One frame configuration — the three block roles and the fault message namespace. */
    record Spec(Block floor, Block corner, Block topper, String keyPrefix) {}

    /** A single required block: world position, the block it must be, the lang-suffix naming the part. */
    record Slot(BlockPos pos, Block required, String roleSuffix) {
        /**
         * Needs an exact block match; any other block in the slot, including air, counts as
         * missing.
         */
        boolean satisfied(ServerLevel level) {
            return level.getBlockState(pos).is(required);
        }
    }

    /** The full 17-slot frame, derived purely from the pedestal pos (deterministic ordering). */
    static List<Slot> slots(BlockPos pedestal, Spec spec) {
        // 17 slots: 9 floor blocks, then 4 corners, each followed by its topper.
        List<Slot> slots = new ArrayList<>(17);
        BlockPos floorCenter = pedestal.below();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The floor includes the block directly under the pedestal (dx = dz = 0).
                slots.add(new Slot(floorCenter.offset(dx, 0, dz), spec.floor(), ".floor"));
            }
        }
        // This order, together with the floor-first loop, decides which missing block firstFault
        // reports.
        int[][] corners = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int[] c : corners) {
            BlockPos cornerPos = pedestal.offset(c[0], 0, c[1]);
            slots.add(new Slot(cornerPos, spec.corner(), ".corner"));
            // The corner is added before its topper, so a missing corner is reported before the
            // topper above it.
            slots.add(new Slot(cornerPos.above(), spec.topper(), ".top"));
        }
        return slots;
    }

    /** Slots that are not yet satisfied, in stable construction order. */
    static List<Slot> missing(ServerLevel level, BlockPos pedestal, Spec spec) {
        List<Slot> missing = new ArrayList<>();
        for (Slot slot : slots(pedestal, spec)) {
            if (!slot.satisfied(level)) missing.add(slot);
        }
        return missing;
    }

    /**
     * The fault for the FIRST unsatisfied slot, keyed by role and carrying its exact
     * world position as arguments, or {@code null} when the frame is complete.
     */
    static @Nullable Component firstFault(ServerLevel level, BlockPos pedestal, Spec spec) {
        for (Slot slot : slots(pedestal, spec)) {
            if (!slot.satisfied(level)) {
                // The key is the prefix plus the role, e.g.
                // "awakened.siege_altar.incomplete.floor", with the slot's x, y and z as
                // arguments.
                return Component.translatable(spec.keyPrefix() + slot.roleSuffix(),
                        slot.pos().getX(), slot.pos().getY(), slot.pos().getZ());
            }
        }
        return null;
    }
}
