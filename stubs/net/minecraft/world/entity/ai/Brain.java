// Stand-in for Minecraft's Brain: remembered values by memory type, some with a time to live in ticks.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private static final class Memory {
        final Object value;
        long ttl;

        Memory(Object value, long ttl) {
            this.value = value;
            this.ttl = ttl;
        }
    }

    private final Map<MemoryModuleType<?>, Memory> memories = new HashMap<>();

    public Brain() {}

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Memory m = memories.get(type);
        // A type that was never set reads as empty here, while Minecraft's Brain throws for a
        // memory type it was not created with.
        return m == null ? Optional.empty() : Optional.of((U) m.value);
    }

    public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) {
        if (value == null) memories.remove(type);
        else memories.put(type, new Memory(value, Long.MAX_VALUE));
    }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) {
        setMemory(type, (U) value.orElse(null));
    }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ttl) {
        memories.put(type, new Memory(value, ttl));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) { memories.remove(type); }

    /** Ages the memories that expire and forgets those whose time ran out. */
    public void tick(ServerLevel level, E entity) {
        // Only the memories age here, while Minecraft's Brain tick also updates its sensors and
        // runs its behaviors.
        Iterator<Memory> it = memories.values().iterator();
        while (it.hasNext()) {
            Memory m = it.next();
            if (m.ttl == Long.MAX_VALUE) continue;
            if (--m.ttl <= 0) it.remove();
        }
    }
}
