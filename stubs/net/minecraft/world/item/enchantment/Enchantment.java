// Stand-in for Minecraft's Enchantment: an enchantment (held through Holder<Enchantment>); no effects modelled.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
