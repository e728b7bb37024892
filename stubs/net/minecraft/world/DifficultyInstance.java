// Stand-in for Minecraft's DifficultyInstance: the local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }

    public boolean isHard() {
        return effectiveDifficulty >= Difficulty.HARD.ordinal();
    }

    public boolean isHarderThan(float value) {
        return effectiveDifficulty > value;
    }

    /** 0..1 scale of how hard things are beyond the base (used for spawn equipment chances). */
    public float getSpecialMultiplier() {
        if (effectiveDifficulty < 2.0f) return 0.0f;
        return effectiveDifficulty > 4.0f ? 1.0f : (effectiveDifficulty - 2.0f) / 2.0f;
    }

    /** Grows from 0.75x to 1.25x the base level as the world ages and the moon brightens. */
    private static float calculate(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        if (base == Difficulty.PEACEFUL) return 0.0f;
        float age = Math.max(0.0f, Math.min(1.0f, levelTime / 1_440_000.0f));
        float inhabited = Math.max(0.0f, Math.min(1.0f, chunkInhabitedTime / 3_600_000.0f));
        float scale = 0.75f + 0.25f * age + 0.15f * inhabited + 0.1f * Math.max(0.0f, Math.min(1.0f, moonBrightness));
        return base.getId() * scale;
    }
}
