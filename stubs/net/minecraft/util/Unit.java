// Stand-in for Minecraft's Unit: the single "no value" value.
package net.minecraft.util;

public enum Unit {
    INSTANCE;
}
