package com.mimevel.awakened.core.power;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A power's optional progress block: an optional bar ({@code barFraction >= 0}) with
 * {@link #barLeft}/{@link #barRight} captions, and read-only {@link #stats} lines.
 */
public record PowerProgress(
        float barFraction,
        Component barLeft,
        Component barRight,
        List<Stat> stats) {

    /** One read-only {@code label … value} line. */
    public record Stat(Component label, Component value) {
    }

    /** No progress block. */
    public static final PowerProgress NONE = new PowerProgress(
            -1.0F, Component.empty(), Component.empty(), List.of());

    /** Whether this block carries a bar. */
    public boolean hasBar() {
        // Any negative fraction means there is no bar, and NONE uses -1. A fraction of 0 still
        // draws an empty bar.
        return this.barFraction >= 0.0F;
    }

    /** Whether this block draws anything at all. */
    public boolean isEmpty() {
        // A bar without stats, or stats without a bar, still counts as drawing something.
        return !hasBar() && this.stats.isEmpty();
    }
}
