// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, made from its supplier on first use.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance inst = instances.get(attribute);
        if (inst == null && supplier != null) {
            inst = supplier.createInstance(attribute);
            if (inst != null) instances.put(attribute, inst);
        }
        return inst;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.containsKey(attribute) || (supplier != null && supplier.hasAttribute(attribute));
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        // Reads go through getInstance, so a read creates and keeps the instance, which then
        // appears in getInstances and save, while Minecraft's map reads the supplier and creates
        // nothing.
        AttributeInstance inst = getInstance(attribute);
        return inst != null && inst.hasModifier(id);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return inst.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return inst.getBaseValue();
    }

    public Collection<AttributeInstance> getInstances() { return instances.values(); }

    /** Each instance's base value and permanent modifiers. */
    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : instances.values()) list.add(inst.save());
        return list;
    }

    /** Takes back what {@link #save} gave, by attribute id. */
    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            // ResourceLocation.parse throws on a malformed id, while Minecraft's load skips it.
            BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(tag.getString("id"))).map(this::getInstance)
                    .ifPresent(inst -> inst.load(tag));
        }
    }
}
