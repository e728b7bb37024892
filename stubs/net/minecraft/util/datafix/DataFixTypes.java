// Stand-in for Minecraft's DataFixTypes: the kind of data a saved file holds (no data fixing happens here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE;
}
