// Stand-in for Minecraft's FluidState: which fluid a block holds, how much, and whether it is a source.
package net.minecraft.world.level.material;

import java.util.Collection;
import java.util.Set;
import net.minecraft.tags.TagKey;

public class FluidState {
    /** No fluid at all (what every non-fluid block holds). */
    public static final FluidState EMPTY = new FluidState(null, 0, false, Set.of());

    private final Fluid type;
    private final int amount;
    private final boolean source;
    private final Set<TagKey<Fluid>> tags;

    public FluidState(Fluid type, int amount, boolean source, Collection<TagKey<Fluid>> tags) {
        this.type = type;
        this.amount = amount;
        this.source = source;
        this.tags = Set.copyOf(tags);
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == null || amount <= 0;
    }

    public boolean isSource() {
        return source && !isEmpty();
    }

    public int getAmount() {
        return amount;
    }

    public boolean is(TagKey<Fluid> tag) {
        return !isEmpty() && tags.contains(tag);
    }

    /** The block this fluid state stands as: its liquid block, or air for no fluid. */
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() {
        return type == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : type.createLegacyBlock(this);
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }
}
