// Stand-in for Brigadier's IntegerArgumentType: an int argument with optional minimum and maximum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier's class also has getMinimum, getMaximum and getExamples; this stub has none of them.
 */
public class IntegerArgumentType implements com.mojang.brigadier.arguments.ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() {
        return integer(Integer.MIN_VALUE);
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + result, reader.getString(), start);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + result, reader.getString(), start);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntegerArgumentType t && t.minimum == minimum && t.maximum == maximum;
    }

    @Override
    public int hashCode() { return 31 * Integer.hashCode(minimum) + Integer.hashCode(maximum); }

    /**
     * Always prints both bounds as integer(min, max), whereas Brigadier prints integer() or
     * integer(min) when the bounds are the defaults.
     */
    @Override
    public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
