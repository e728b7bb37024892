// Stand-in for Brigadier's DoubleArgumentType: a double argument with optional minimum and maximum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier's class also has getMinimum, getMaximum and getExamples; this stub has none of them.
 */
public class DoubleArgumentType implements com.mojang.brigadier.arguments.ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() {
        return doubleArg(-Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min) {
        return doubleArg(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        if (result < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + result, reader.getString(), start);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be more than " + maximum + ", found " + result, reader.getString(), start);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleArgumentType t && t.minimum == minimum && t.maximum == maximum;
    }

    @Override
    public int hashCode() { return 31 * Double.hashCode(minimum) + Double.hashCode(maximum); }

    /**
     * Always prints both bounds as doubleArg(min, max), whereas Brigadier prints double() or
     * double(min) when the bounds are the defaults.
     */
    @Override
    public String toString() { return "doubleArg(" + minimum + ", " + maximum + ")"; }
}
