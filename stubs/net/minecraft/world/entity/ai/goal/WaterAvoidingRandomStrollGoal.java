// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: a random stroll that does not pick spots in water.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 0.001F);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
        this.probability = probability;
    }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        // Ignores probability, which Minecraft's version uses to sometimes pick a land-only spot.
        for (int tries = 0; tries < 10; tries++) {
            Vec3 pos = super.getPosition();
            if (pos != null && mob.level().getFluidState(BlockPos.containing(pos)).isEmpty()) return pos;
        }
        return null;
    }
}
