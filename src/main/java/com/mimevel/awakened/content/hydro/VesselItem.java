package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.core.Fx;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Tiered water vessel holding its own water charge. The charge is stored in the stack
 * (custom-data {@code water}), capped by the vessel's capacity, and shown on the
 * durability bar. The player fills a vessel by right-clicking water with it, using it
 * while submerged, or using it while looking at a water source; the stored water can
 * then be counted ({@link #available}) and spent ({@link #drain}) across the inventory.
 */
public final class VesselItem extends Item {

    /** NBT key for the stored charge. */
    private static final String WATER_KEY = "water";

    /** Charge-bar colour. */
    private static final int BAR_COLOR = 0x2E8DFF;

    /**
     * Maximum charge. setCharges clamps every write to it, and capacityOf reports 0 for any
     * non-vessel stack.
     */
    private final int capacity;
    /**
     * Only tier 4 and above take part in passiveRefill.
     */
    private final int tier;

    public VesselItem(Properties props, int capacity, int tier) {
        super(props);
        this.capacity = capacity;
        this.tier = tier;
    }

    public int capacity() { return capacity; }

    public int tier() { return tier; }

    /**
     * Returns 0 for any non-vessel item, so setCharges on such a stack clamps the stored value to
     * 0.
     */
    public static int capacityOf(ItemStack stack) {
        return stack.getItem() instanceof VesselItem v ? v.capacity : 0;
    }

    public static int tierOf(ItemStack stack) {
        return stack.getItem() instanceof VesselItem v ? v.tier : 0;
    }

    // ------------------------------------------------------------- stored water

    /** A stack's stored water (0 for a non-vessel or an empty one). */
    public static float charges(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or without the key, reads as 0, since a missing NBT float
        // reads 0.
        return cd == null ? 0f : cd.copyTag().getFloat(WATER_KEY);
    }

    /** Sets a vessel stack's charge, clamped to its tier capacity. */
    public static void setCharges(ItemStack stack, float value) {
        // Clamps to [0, capacity]. With capacity 8, a value of 9.5 is stored as 8 and -1 as 0.
        float clamped = Math.max(0f, Math.min(capacityOf(stack), value));
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // Copy, edit and set again, so any other keys in the stack's custom data are kept.
        CompoundTag tag = cd == null ? new CompoundTag() : cd.copyTag();
        tag.putFloat(WATER_KEY, clamped);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** A freshly-filled stack of this vessel. */
    public ItemStack filled() {
        ItemStack s = new ItemStack(this);
        setCharges(s, capacity);
        return s;
    }

    // ------------------------------------------------------------ vessel pool

    /** Total stored water across every vessel in the player's inventory. */
    public static float available(Player player) {
        Inventory inv = player.getInventory();
        float total = 0f;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof VesselItem) total += charges(s);
        }
        return total;
    }

    /**
     * Spends up to {@code amount} from the vessels in inventory slot order; returns how
     * much was actually drawn (less than {@code amount} if the vessels run dry).
     */
    public static float drain(Player player, float amount) {
        Inventory inv = player.getInventory();
        float remaining = amount;
        float drawn = 0f;
        // A zero or negative amount never enters the loop, draws nothing and returns 0.
        for (int i = 0; i < inv.getContainerSize() && remaining > 0f; i++) {
            ItemStack s = inv.getItem(i);
            if (!(s.getItem() instanceof VesselItem) || charges(s) <= 0f) continue;
            // Vessels holding 1.0 and 0.5, asked for 1.2, give 1.0 then 0.2 and return 1.2. Asked
            // for 2.0, both run dry and 1.5 is returned.
            float take = Math.min(charges(s), remaining);
            setCharges(s, charges(s) - take);
            drawn += take;
            remaining -= take;
        }
        return drawn;
    }

    /**
     * The vessel with the largest capacity, fuller charge breaking ties;
     * {@code null} when the player carries no vessel.
     */
    public static ItemStack best(Player player) {
        Inventory inv = player.getInventory();
        ItemStack best = null;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!(s.getItem() instanceof VesselItem)) continue;
            // Strict comparisons keep the earlier slot when both capacity and charge tie.
            if (best == null
                    || capacityOf(s) > capacityOf(best)
                    || (capacityOf(s) == capacityOf(best) && charges(s) > charges(best))) {
                best = s;
            }
        }
        return best;
    }

    /** Adds {@code amount} to the first tier-4+ vessel that isn't full, capped at its capacity. */
    public static void passiveRefill(Player player, float amount) {
        // lower tiers never refill passively
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof VesselItem && tierOf(s) >= 4) {
                float cur = charges(s);
                // Only the first tier-4+ vessel below capacity gets the amount, and any excess is
                // clamped off rather than passed on. Capacity 10 at 9.5 given 1.0 ends at 10, and
                // the other 0.5 is lost.
                if (cur < capacityOf(s)) {
                    setCharges(s, cur + amount);
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- filling

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos clicked = ctx.getClickedPos();
        // right-clicking water with a vessel (the clicked block or the one beside the clicked face) fills it
        if (isWater(level, clicked) || isWater(level, clicked.relative(ctx.getClickedFace()))) {
            // The client also returns SUCCESS so the hand swings, but only the server changes the
            // charge and plays the sound.
            if (!level.isClientSide()) fillAndChime(level, ctx.getItemInHand(), Vec3.atCenterOf(clicked));
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // filling at hand: submerged in a body of water, or looking at a water source
        Vec3 fillAt = player.position();
        boolean canFill = player.isInWater();
        if (!canFill) {
            // A 5-block ray. SOURCE_ONLY ignores flowing water, and OUTLINE lets a block in the
            // way end the ray first, so the isWater check below still has to confirm the hit.
            BlockHitResult hit = level.clip(new ClipContext(player.getEyePosition(),
                    player.getEyePosition().add(player.getLookAngle().scale(5.0)),
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, player));
            if (hit.getType() == HitResult.Type.BLOCK && isWater(level, hit.getBlockPos())) {
                canFill = true;
                fillAt = Vec3.atCenterOf(hit.getBlockPos());
            }
        }
        if (!canFill) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide()) fillAndChime(level, stack, fillAt);
        return InteractionResultHolder.success(stack);
    }

    /** Tops the vessel up to capacity and plays the fill sound — only when it wasn't
     *  already full, so using a full vessel near water stays quiet. */
    private void fillAndChime(Level level, ItemStack stack, Vec3 at) {
        if (charges(stack) < capacity) {
            setCharges(stack, capacity);
            Fx.sound(level, at, SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 0.8f, 1.0f);
        }
    }

    private static boolean isWater(Level level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    // ------------------------------------------------------------- durability

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Always shown, so an empty vessel still shows a zero-width bar.
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int cap = capacityOf(stack);
        // 13 is the full bar width. Capacity 8 holding 3 gives round(4.875) = 5. The capacity
        // guard avoids dividing by zero.
        return cap <= 0 ? 0 : Math.round(13f * charges(stack) / cap);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return BAR_COLOR;
    }

    // ---------------------------------------------------------------- tooltip

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.awakened.vessel.water", round(charges(stack)), capacity)
                .withStyle(ChatFormatting.AQUA));
        tip.add(Component.translatable("item.awakened.vessel.fill").withStyle(ChatFormatting.DARK_GRAY));
    }

    private static String round(float v) {
        // Whole values print without a decimal (3.0 gives "3"), and others get one decimal (2.25
        // gives "2.3").
        return v == Math.rint(v) ? Integer.toString((int) v) : String.format("%.1f", v);
    }
}
