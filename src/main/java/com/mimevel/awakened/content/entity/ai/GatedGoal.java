package com.mimevel.awakened.content.entity.ai;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Runs {@code inner} only while {@code gate} holds: it may neither start nor continue once the gate
 * closes. Flags and timing are the inner goal's.
 */
public final class GatedGoal extends Goal {

    private final Goal inner;
    private final BooleanSupplier gate;

    public GatedGoal(Goal inner, BooleanSupplier gate) {
        this.inner = inner;
        this.gate = gate;
        setFlags(inner.getFlags());
    }

    @Override
    public boolean canUse() { return gate.getAsBoolean() && inner.canUse(); }

    @Override
    public boolean canContinueToUse() { return gate.getAsBoolean() && inner.canContinueToUse(); }

    @Override
    public boolean isInterruptable() { return inner.isInterruptable(); }

    @Override
    public void start() { inner.start(); }

    @Override
    public void stop() { inner.stop(); }

    @Override
    public boolean requiresUpdateEveryTick() { return inner.requiresUpdateEveryTick(); }

    @Override
    public void tick() { inner.tick(); }
}
