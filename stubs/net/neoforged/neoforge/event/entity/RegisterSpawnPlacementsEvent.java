// Stand-in for NeoForge's RegisterSpawnPlacementsEvent: collects per-entity-type spawn placement rules.
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

public class RegisterSpawnPlacementsEvent extends net.neoforged.bus.api.Event {
    public enum Operation {
        OR,
        AND,
        REPLACE;
    }

    public record Placement(SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<?> predicate) {
    }

    private final Map<EntityType<?>, Placement> placements;

    public RegisterSpawnPlacementsEvent() {
        this(new LinkedHashMap<>());
    }

    public RegisterSpawnPlacementsEvent(Map<EntityType<?>, Placement> existing) {
        this.placements = existing;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        Placement old = placements.get(type);
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (old != null && operation != Operation.REPLACE) {
            SpawnPlacements.SpawnPredicate<T> prev = (SpawnPlacements.SpawnPredicate) old.predicate();
            combined = operation == Operation.AND
                    ? (t, l, r, p, rnd) -> prev.test(t, l, r, p, rnd) && predicate.test(t, l, r, p, rnd)
                    : (t, l, r, p, rnd) -> prev.test(t, l, r, p, rnd) || predicate.test(t, l, r, p, rnd);
            placementType = old.placementType();
            heightmap = old.heightmap();
        }
        placements.put(type, new Placement(placementType, heightmap, combined));
    }

    public Map<EntityType<?>, Placement> getPlacements() {
        return Collections.unmodifiableMap(placements);
    }
}
