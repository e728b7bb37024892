// Stand-in for Minecraft's MobCategory: spawn categories with their friendliness, persistence and despawn distance.
package net.minecraft.world.entity;

/**
 * Unlike Minecraft's MobCategory, these constants carry no per-chunk spawn cap, so there is no
 * getMaxInstancesPerChunk.
 */
public enum MobCategory {
    MONSTER("monster", false, false, 128),
    CREATURE("creature", true, true, 128),
    AMBIENT("ambient", true, false, 128),
    AXOLOTLS("axolotls", true, false, 128),
    UNDERGROUND_WATER_CREATURE("underground_water_creature", true, false, 128),
    WATER_CREATURE("water_creature", true, false, 128),
    WATER_AMBIENT("water_ambient", true, false, 64),
    MISC("misc", true, true, 128);

    private final String name;
    private final boolean isFriendly;
    private final boolean isPersistent;
    private final int despawnDistance;

    MobCategory(String name, boolean isFriendly, boolean isPersistent, int despawnDistance) {
        this.name = name;
        this.isFriendly = isFriendly;
        this.isPersistent = isPersistent;
        this.despawnDistance = despawnDistance;
    }

    public String getName() { return name; }
    public boolean isFriendly() { return isFriendly; }
    public boolean isPersistent() { return isPersistent; }
    public int getDespawnDistance() { return despawnDistance; }
}
