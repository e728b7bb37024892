// Stand-in for NeoForge's IConfigScreenFactory: the mod-list extension that builds a mod's config screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}
