package com.mimevel.awakened.core.data;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The six stored Exo gear pieces — gauntlets, boots, chestplate, leggings, helm, chip — persisted
 * through its codec and kept on death.
 *
 * <p>Owner-private, so it is <b>not</b> synced to watchers; the client reads only {@link
 * ExoVisual}.
 */
public final class ExoGear {

    /** One slot per piece, in the gauntlets, boots, chestplate, leggings, helm, chip order. */
    public static final int SIZE = 6;

    /**
     * Key order must match slot indices 0 to 5. Renaming a key makes saves written under the old
     * name load that slot as empty.
     */
    private static final String[] KEYS =
            {"gauntlets", "boots", "chestplate", "leggings", "helmet", "chip"};

    /**
     * A missing field decodes to ItemStack.EMPTY, so a partial save still loads all six slots.
     */
    public static final MapCodec<ExoGear> MAP_CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf(KEYS[0], ItemStack.EMPTY).forGetter(g -> g.get(0)),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf(KEYS[1], ItemStack.EMPTY).forGetter(g -> g.get(1)),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf(KEYS[2], ItemStack.EMPTY).forGetter(g -> g.get(2)),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf(KEYS[3], ItemStack.EMPTY).forGetter(g -> g.get(3)),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf(KEYS[4], ItemStack.EMPTY).forGetter(g -> g.get(4)),
                    ItemStack.OPTIONAL_CODEC.optionalFieldOf(KEYS[5], ItemStack.EMPTY).forGetter(g -> g.get(5))
            ).apply(instance, ExoGear::of));

    private final ItemStack[] slots;

    public ExoGear() {
        slots = new ItemStack[SIZE];
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /**
     * The array is stored without copying. Callers pass only freshly built arrays.
     */
    private ExoGear(ItemStack[] slots) {
        this.slots = slots;
    }

    /**
     * The parameter order must follow KEYS, since the codec hands fields over positionally.
     */
    private static ExoGear of(ItemStack g, ItemStack b, ItemStack c, ItemStack l, ItemStack h, ItemStack ch) {
        return new ExoGear(new ItemStack[]{g, b, c, l, h, ch});
    }

    /**
     * The index must be 0 to 5. The live stack is returned, so changing it changes the stored
     * gear.
     */
    public ItemStack get(int index) {
        return slots[index];
    }

    /** Fluent setter that stores a copy of the stack; returns {@code this}. */
    public ExoGear with(int index, ItemStack stack) {
        // The stack is copied so later edits to the caller's stack don't reach this slot. A null
        // stack throws here.
        slots[index] = stack.copy();
        return this;
    }

    public boolean isEmpty() {
        for (ItemStack s : slots) {
            if (!s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deep copy. Every stack is copied, not just the array.
     */
    public ExoGear copy() {
        ItemStack[] out = new ItemStack[SIZE];
        for (int i = 0; i < SIZE; i++) {
            out[i] = slots[i].copy();
        }
        return new ExoGear(out);
    }

    public static ExoGear get(Player player) {
        return player.getData(AwakenedAttachments.EXO_GEAR);
    }

    /** Persist a copy of {@code gear} for {@code player}. */
    public static void write(ServerPlayer player, ExoGear gear) {
        // A copy is stored, so the caller may keep editing its own ExoGear without touching the
        // attachment.
        player.setData(AwakenedAttachments.EXO_GEAR, gear.copy());
    }

    /** Reset the stored set to empty. */
    public static void clear(ServerPlayer player) {
        player.setData(AwakenedAttachments.EXO_GEAR, new ExoGear());
    }
}
