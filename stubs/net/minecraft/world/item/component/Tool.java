// Stand-in for Minecraft's Tool component: mining rules (block tag or blocks, speed, correct-for-drops).
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    /** The first rule that matches the block and says whether it drops decides; with none, it does not. */
    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops().isPresent() && rule.matches(state)) return rule.correctForDrops().get();
        }
        return false;
    }

    /** The speed of the first rule that matches the block and gives one; else the default. */
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed().isPresent() && rule.matches(state)) return rule.speed().get();
        }
        return defaultMiningSpeed;
    }

    public record Rule(TagKey<Block> tag, List<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(TagKey<Block> tag, float speed) {
            return new Rule(tag, List.of(), Optional.of(speed), Optional.of(true));
        }

        public static Rule minesAndDrops(List<Block> blocks, float speed) {
            return new Rule(null, blocks, Optional.of(speed), Optional.of(true));
        }

        boolean matches(BlockState state) {
            return tag != null ? state.is(tag) : blocks.contains(state.getBlock());
        }
    }
}
