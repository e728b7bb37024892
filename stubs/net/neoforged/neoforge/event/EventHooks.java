// Stand-in for NeoForge's EventHooks: helpers that post a game event and answer what its listeners decided.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;

public class EventHooks {
    private EventHooks() {
    }

    /** Whether {@code entity} may change the world; the game's mobGriefing rule (on by default) is the starting answer. */
    public static boolean canEntityGrief(Level level, Entity entity) {
        return NeoForge.EVENT_BUS.post(new EntityMobGriefingEvent(level, entity, true)).canGrief();
    }

    /** Whether {@code entity} may break the block at {@code pos}; false when a listener cancels. */
    public static boolean onEntityDestroyBlock(LivingEntity entity, BlockPos pos, BlockState state) {
        return !NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(entity, pos, state)).isCanceled();
    }
}
