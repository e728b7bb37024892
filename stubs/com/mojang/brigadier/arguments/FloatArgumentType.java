// Stand-in for Brigadier's FloatArgumentType: a float argument with optional minimum and maximum.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier's class also has getMinimum, getMaximum and getExamples; this stub has none of them.
 */
public class FloatArgumentType implements com.mojang.brigadier.arguments.ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg() {
        return floatArg(-Float.MAX_VALUE);
    }

    public static FloatArgumentType floatArg(float min) {
        return floatArg(min, Float.MAX_VALUE);
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float result = reader.readFloat();
        if (result < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Float must not be less than " + minimum + ", found " + result, reader.getString(), start);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Float must not be more than " + maximum + ", found " + result, reader.getString(), start);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatArgumentType t && t.minimum == minimum && t.maximum == maximum;
    }

    @Override
    public int hashCode() { return 31 * Float.hashCode(minimum) + Float.hashCode(maximum); }

    /**
     * Always prints both bounds as floatArg(min, max), whereas Brigadier prints float() or
     * float(min) when the bounds are the defaults.
     */
    @Override
    public String toString() { return "floatArg(" + minimum + ", " + maximum + ")"; }
}
