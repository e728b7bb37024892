package com.mimevel.awakened.content.pocket;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The rift stash: one 27-slot inventory per player, shown in a three-row chest menu and kept as a
 * player attachment (saved through {@link #MAP_CODEC}, copied on death).
 */
public final class RiftStashData extends SimpleContainer {

    public static final int SIZE = 27;

    /** Every slot in order, empty ones included, so slot positions survive a save. */
    public static final MapCodec<RiftStashData> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(RiftStashData::stacks))
            .apply(i, RiftStashData::new));

    public RiftStashData() {
        super(SIZE);
    }

    private RiftStashData(List<ItemStack> stacks) {
        this();
        for (int slot = 0; slot < Math.min(SIZE, stacks.size()); slot++) setItem(slot, stacks.get(slot));
    }

    private List<ItemStack> stacks() {
        List<ItemStack> out = new ArrayList<>(SIZE);
        for (int slot = 0; slot < SIZE; slot++) out.add(getItem(slot));
        return out;
    }
}
