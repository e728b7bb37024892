// Stand-in for Minecraft's MobEffectInstance: an effect with duration, amplifier and display flags that counts down.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.equals(other) || effect.value() == other.value();
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    /** Merges a newly applied instance of the same effect: the stronger or longer one wins. Returns true if anything changed. */
    public boolean update(MobEffectInstance other) {
        // A weaker but longer new instance is dropped here, while Minecraft keeps it as a hidden
        // effect that resumes once the stronger one runs out.
        if (!is(other.effect)) return false;
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longerThan(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && (changed || !other.ambient)) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longerThan(int a, int b) {
        if (a == INFINITE_DURATION) return b != INFINITE_DURATION;
        return b != INFINITE_DURATION && a > b;
    }

    public void onEffectStarted(LivingEntity entity) {
        effect.value().onEffectStarted(entity, amplifier);
    }

    /** One tick: applies the effect when due and counts down. Returns false once the effect has run out. */
    public boolean tick(LivingEntity entity, Runnable onExpire) {
        // onExpire is never run here; Minecraft runs its callback when a kept hidden effect takes
        // over at zero duration.
        if (duration == 0) return false;
        if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier)
                && !effect.value().applyEffectTick(entity, amplifier)) {
            duration = 0;
            return false;
        }
        if (!isInfiniteDuration()) duration--;
        return duration != 0;
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        if (ambient != other.ambient) return ambient ? 1 : -1;
        if (duration != other.duration) return Integer.compare(duration, other.duration);
        return Integer.compare(effect.value().getColor(), other.effect.value().getColor());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MobEffectInstance m)) return false;
        return duration == m.duration && amplifier == m.amplifier && ambient == m.ambient
                && visible == m.visible && showIcon == m.showIcon && effect.equals(m.effect);
    }

    @Override
    public int hashCode() {
        int h = effect.hashCode();
        h = 31 * h + duration;
        h = 31 * h + amplifier;
        return 31 * h + (ambient ? 1 : 0);
    }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
