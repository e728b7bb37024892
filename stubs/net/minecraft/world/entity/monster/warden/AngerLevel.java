// Stand-in for Minecraft's AngerLevel: the Warden's mood bands by anger amount.
package net.minecraft.world.entity.monster.warden;

/**
 * Lacks the ambient and listening sounds Minecraft's AngerLevel gives each band.
 */
public enum AngerLevel {
    CALM(0),
    AGITATED(40),
    ANGRY(80);

    private final int minimumAnger;

    AngerLevel(int minimumAnger) {
        this.minimumAnger = minimumAnger;
    }

    public int getMinimumAnger() { return minimumAnger; }

    public boolean isAngry() { return this == ANGRY; }

    public static AngerLevel byAnger(int anger) {
        if (anger >= ANGRY.minimumAnger) return ANGRY;
        if (anger >= AGITATED.minimumAnger) return AGITATED;
        return CALM;
    }
}
