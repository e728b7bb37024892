// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, keyed by accessor id, with a dirty flag.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    /** Ids handed out per entity class; a subclass continues after its superclass's ids. */
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Object owner;
    private final Map<Integer, Object> values;
    private boolean dirty;

    private SynchedEntityData(Object owner, Map<Integer, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (ID_COUNTS) {
            int id = ID_COUNTS.containsKey(owner) ? ID_COUNTS.get(owner) : inheritedCount(owner.getSuperclass());
            if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            ID_COUNTS.put(owner, id + 1);
            return serializer.createAccessor(id);
        }
    }

    private static int inheritedCount(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            Integer n = ID_COUNTS.get(c);
            if (n != null) return n;
        }
        return 0;
    }

    public boolean hasItem(EntityDataAccessor<?> accessor) {
        return values.containsKey(accessor.id());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Data value id not defined: " + accessor.id() + " in " + owner);
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values.put(accessor.id(), accessor.serializer().copy(value));
            // This stub only marks the data dirty, while Minecraft also calls the entity's
            // onSyncedDataUpdated for the changed accessor.
            dirty = true;
        }
    }

    /**
     * Nothing here clears the flag; in Minecraft, packDirty resets it when it gathers the changed
     * values.
     */
    public boolean isDirty() { return dirty; }

    /** Takes the other entity's values, as a client copy does from the game's data packets. */
    public void assignValues(SynchedEntityData other) {
        // This copies every value at once, with no callback, while Minecraft's assignValues takes
        // a list of values and notifies the entity of each.
        values.putAll(other.values);
    }

    public static class Builder {
        private final Object owner;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values);
        }
    }
}
