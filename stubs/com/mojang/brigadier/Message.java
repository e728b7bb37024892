// Stand-in for Brigadier's Message: a text shown to the user (Minecraft's Component is one too).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
