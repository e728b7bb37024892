// Stand-in for Minecraft's ItemStack: an item, a count, a damage value and a map of data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    /** A non-empty stack as {id, count, components}. */
    public static final Codec<ItemStack> CODEC = new StackCodec(false);
    /** Like CODEC, but the empty stack is written as an empty map and read back from one. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new StackCodec(true);

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new LinkedHashMap<>();
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.item.components());
    }

    private ItemStack(Item item, int count, int damage, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.damage = damage;
        this.components = new LinkedHashMap<>(components);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player p) || !p.getAbilities().instabuild) shrink(amount);
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, damage, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(count);
        return c;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().isIn(tag);
    }

    public int getMaxStackSize() {
        // Read from the item alone, as is getMaxDamage below, so a max stack size or max damage
        // component set on one stack changes nothing here, though the game reads both from the
        // stack.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // ---- components (an empty stack has none) ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return isEmpty() ? null : (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        Object v = get(type);
        return v == null ? fallback : (T) v;
    }

    public boolean has(DataComponentType<?> type) {
        return !isEmpty() && components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        if (value == null) return (T) components.remove(type);
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        return (T) components.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        Object v = get(type);
        return set(type, updater.apply(v == null ? fallback : (T) v));
    }

    // ---- damage ----

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0 && !has(DataComponents.UNBREAKABLE);
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        // Returned as stored, without the clamp to 0 through the max damage that the game applies.
        return damage;
    }

    /** Adds damage (not for creative players); at full damage one item of the stack breaks. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Unlike the game, enchantments such as Unbreaking do not reduce the damage, and the
        // holder is not told the item broke, so no break sound or particles follow.
        if (entity instanceof Player p && p.getAbilities().instabuild) return;
        if (!isDamageableItem() || amount <= 0) return;
        int next = damage + amount;
        if (next >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        } else {
            damage = next;
        }
    }

    // ---- names and looks ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public Component getDisplayName() {
        // The game also adds the rarity colour and a hover event showing the item to this
        // bracketed name.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    /** The hovered stack's tooltip: its name, the lines its item adds, then its lore. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Much shorter than the game's tooltip, which also lists enchantments, attribute modifiers
        // and, for advanced tooltips, durability and the item id.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.styledLines());
        return lines;
    }

    public boolean isBarVisible() {
        return getItem().isBarVisible(this);
    }

    public int getBarWidth() {
        return getItem().getBarWidth(this);
    }

    public int getBarColor() {
        return getItem().getBarColor(this);
    }

    // ---- forwarding to the item's hooks ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public float getDestroySpeed(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(net.minecraft.world.level.block.state.BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Forwarded straight to the item, whereas the game first checks adventure-mode placement
        // rules and counts the use in the player's statistics.
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public void inventoryTick(Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        getItem().inventoryTick(this, level, entity, slot, selected);
    }

    /** Each attribute modifier the item gives while in that slot. */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        // Only the item's defaults are read here; the game also reads the stack's own attribute
        // modifier component and adds modifiers from enchantments.
        for (ItemAttributeModifiers.Entry entry : getItem().getDefaultAttributeModifiers().modifiers()) {
            if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
        }
    }

    public boolean hurtEnemy(LivingEntity target, Player attacker) {
        return getItem().hurtEnemy(this, target, attacker);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    // ---- comparisons ----

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    private static final String DAMAGE_KEY = "minecraft:damage";

    private record StackCodec(boolean optional) implements Codec<ItemStack> {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) {
                return optional ? DataResult.success(ops.createMap(new LinkedHashMap<>()))
                        : DataResult.error(() -> "Item stack must not be empty");
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (id == null) return DataResult.error(() -> "Unregistered item " + stack.getItem());
            Map<T, T> out = new LinkedHashMap<>();
            out.put(ops.createString("id"), ops.createString(id.toString()));
            out.put(ops.createString("count"), ops.createInt(stack.getCount()));
            Map<T, T> patch = new LinkedHashMap<>();
            Map<DataComponentType<?>, Object> defaults = stack.getItem().components();
            for (Map.Entry<DataComponentType<?>, Object> e : stack.components.entrySet()) {
                if (Objects.equals(defaults.get(e.getKey()), e.getValue())) continue;
                Codec codec = e.getKey().codec();
                ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (codec == null || key == null) continue;
                DataResult<T> value = codec.encodeStart(ops, e.getValue());
                if (value.isError()) return DataResult.error(() -> "Bad component " + key + ": " + value.error().get().message());
                patch.put(ops.createString(key.toString()), value.getOrThrow());
            }
            for (DataComponentType<?> type : defaults.keySet()) {
                ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (!stack.components.containsKey(type) && key != null) {
                    patch.put(ops.createString("!" + key), ops.createMap(new LinkedHashMap<>()));
                }
            }
            if (stack.damage > 0) patch.put(ops.createString(DAMAGE_KEY), ops.createInt(stack.damage));
            if (!patch.isEmpty()) out.put(ops.createString("components"), ops.createMap(patch));
            return DataResult.success(ops.createMap(out));
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringMap(input).flatMap(fields -> {
                if (fields.isEmpty() && optional) return DataResult.success(Pair.of(EMPTY, ops.empty()));
                T idValue = fields.get("id");
                if (idValue == null) return DataResult.error(() -> "Item stack has no id");
                DataResult<String> idText = ops.getStringValue(idValue);
                if (idText.isError()) return DataResult.error(() -> "Item id is not a string");
                ResourceLocation id = ResourceLocation.tryParse(idText.getOrThrow());
                Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
                if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item: " + idText.getOrThrow());
                int count = 1;
                T countValue = fields.get("count");
                if (countValue != null) {
                    DataResult<Number> n = ops.getNumberValue(countValue);
                    if (n.isError()) return DataResult.error(() -> "Item count is not a number");
                    // Any count is accepted here, including 0 or a negative one, while the game's
                    // codec rejects counts outside 1 to 99.
                    count = n.getOrThrow().intValue();
                }
                ItemStack stack = new ItemStack(item, count);
                T comps = fields.get("components");
                if (comps != null) {
                    DataResult<Map<String, T>> patch = ops.getStringMap(comps);
                    if (patch.isError()) return DataResult.error(() -> "Item components are not a map");
                    for (Map.Entry<String, T> e : patch.getOrThrow().entrySet()) {
                        String key = e.getKey();
                        if (key.equals(DAMAGE_KEY)) {
                            // A damage value that is not a number is skipped without error, where
                            // the game's codec would fail to read the whole stack.
                            ops.getNumberValue(e.getValue()).ifSuccess(n -> stack.damage = n.intValue());
                            continue;
                        }
                        boolean removed = key.startsWith("!");
                        ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                        DataComponentType type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                        if (type == null) return DataResult.error(() -> "Unknown item component: " + key);
                        if (removed) {
                            stack.components.remove(type);
                        } else if (type.codec() != null) {
                            DataResult value = type.codec().parse(ops, e.getValue());
                            if (value.isError()) return DataResult.error(() -> "Bad component " + key);
                            stack.components.put(type, value.getOrThrow());
                        }
                    }
                }
                return DataResult.success(Pair.of(stack, ops.empty()));
            });
        }
    }
}
