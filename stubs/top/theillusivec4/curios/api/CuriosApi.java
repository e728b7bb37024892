// Stand-in for Curios' CuriosApi: per-player curio slot storage (Curios' default slot types plus any a host adds).
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Keeps each player's curio slots in a weak map keyed by the entity, built on first request from
 * the slot types registered at that moment (ten one-slot defaults plus registerSlotType
 * additions); findFirstCurio returns the first non-empty matching stack in slot-type then slot
 * order.
 */
public class CuriosApi {
    public static final String MODID = "curios";

    private static final Map<String, Integer> SLOT_TYPES = new LinkedHashMap<>();
    private static final Map<LivingEntity, Inventory> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        for (String id : new String[] {"back", "belt", "body", "bracelet", "charm", "curio", "hands", "head", "necklace", "ring"}) {
            SLOT_TYPES.put(id, 1);
        }
    }

    private CuriosApi() {
    }

    /** Adds (or resizes) a slot type that players get; affects inventories created afterwards. */
    public static void registerSlotType(String identifier, int size) {
        synchronized (SLOT_TYPES) {
            SLOT_TYPES.put(identifier, size);
        }
    }

    /** The entity's curio slots; players have them, other entities none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, Inventory::new));
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity wearer;
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        Inventory(LivingEntity wearer) {
            this.wearer = wearer;
            synchronized (SLOT_TYPES) {
                SLOT_TYPES.forEach((id, size) -> curios.put(id, new StacksHandler(wearer, id, size)));
            }
        }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return Collections.unmodifiableMap(curios);
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(curios.get(identifier));
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            for (ICurioStacksHandler handler : curios.values()) {
                IDynamicStackHandler stacks = handler.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStackInSlot(i);
                    if (!stack.isEmpty() && filter.test(stack)) {
                        return Optional.of(new SlotResult(new SlotContext(handler.getIdentifier(), wearer, i, false, true), stack));
                    }
                }
            }
            return Optional.empty();
        }
    }

    private static final class StacksHandler implements ICurioStacksHandler, IDynamicStackHandler {
        private final LivingEntity wearer;
        private final String identifier;
        private final ItemStack[] stacks;

        StacksHandler(LivingEntity wearer, String identifier, int size) {
            this.wearer = wearer;
            this.identifier = identifier;
            this.stacks = new ItemStack[size];
            java.util.Arrays.fill(stacks, ItemStack.EMPTY);
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        /** Puts the stack in; when the item changes, the old curio item's onUnequip and the new one's onEquip run. */
        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            ItemStack prev = stacks[slot];
            stacks[slot] = stack == null ? ItemStack.EMPTY : stack;
            ItemStack now = stacks[slot];
            // Curios calls these hooks from a per-tick check of worn stacks; this stub calls them
            // during the set, and a new count or data on the same item triggers neither.
            boolean changed = prev.isEmpty() != now.isEmpty() || (!prev.isEmpty() && prev.getItem() != now.getItem());
            if (!changed) return;
            SlotContext ctx = new SlotContext(identifier, wearer, slot, false, true);
            if (!prev.isEmpty() && prev.getItem() instanceof ICurioItem old) old.onUnequip(ctx, now, prev);
            if (!now.isEmpty() && now.getItem() instanceof ICurioItem curio) curio.onEquip(ctx, prev, now);
        }
    }
}
