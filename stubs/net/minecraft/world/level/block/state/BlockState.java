// Stand-in for Minecraft's BlockState: a block plus one value per property; answers from the block's behaviour.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.isIn(tag);
    }

    public boolean is(Holder<Block> holder) {
        return owner == holder.value();
    }

    // ---- properties ----

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        if (value.equals(values.get(property))) return this;
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.getStateDefinition().getState(next);
    }

    // ---- behaviour ----

    public boolean isAir() {
        return owner.properties().isAir;
    }

    /**
     * Minecraft works this out from the state's shape; this stub uses only the block's collision,
     * air and replaceable flags.
     */
    public boolean isSolid() {
        BlockBehaviour.Properties p = owner.properties();
        return p.hasCollision && !p.isAir && !p.replaceable;
    }

    public boolean canOcclude() {
        return owner.properties().canOcclude;
    }

    public boolean blocksMotion() {
        return isSolid();
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return owner.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /**
     * Minecraft's default checks blocksMotion and a full collision shape at the position; this
     * stub reads only the block's properties.
     */
    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        BlockBehaviour.Properties p = owner.properties();
        return p.hasCollision && p.canOcclude && !p.isAir;
    }

    /** Whether the given face is a full solid face (something can rest on or hang from it). */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        // The face, level and position are ignored here, so a solid, occluding block counts as
        // sturdy on every side, while Minecraft checks the shape of the given face.
        return isSolid() && canOcclude();
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        // Minecraft tests whether the collision shape at the position fills the whole block; here
        // it reuses isSuffocating.
        return isSuffocating(level, pos);
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public SoundType getSoundType() {
        return owner.getSoundType(this);
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties().requiresCorrectToolForDrops;
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    /** The block's hardness (-1 for one that cannot be broken). */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    /** How much of the block one tick of mining breaks: the player's dig speed over the hardness, a thirtieth with the right tool, else a hundredth. */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float hardness = getDestroySpeed(level, pos);
        if (hardness == -1.0F) return 0.0F;
        int divisor = player.hasCorrectToolForDrops(this) ? 30 : 100;
        return player.getDigSpeed(this, pos) / hardness / divisor;
    }

    /** NeoForge: whether this entity may break the block (unbreakable blocks refuse). */
    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
        // This stub ignores the entity and refuses only negative hardness; NeoForge's default
        // looks at the entity instead, with special rules for the ender dragon and the wither.
        return owner.properties().destroyTime >= 0;
    }

    /** NeoForge: a block may draw its own sprint particles; true means it did. */
    public boolean addRunningEffects(Level level, BlockPos pos, Entity entity) {
        return false;
    }

    // ---- calls the level makes ----

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(owner.toString());
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().getName()).append('=').append(e.getValue());
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
