package com.mimevel.awakened.content.earth;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Earth's four materials, each carrying its own item, block state and combat tuning (damage, area damage and radius,
 * knockback, launch speed, stagger and blindness durations, pellet count and lift factor). The ground under the feet
 * picks the material.
 */
public enum EarthMaterial {
    /**
     * The hardest hit and the longest stagger.
     */
    //            item                  state                                                 dmg   aoe  rad   kb   spd stagger blind pel lift
    STONE(Items.COBBLESTONE, Blocks.COBBLESTONE.defaultBlockState(),
            8.0f, 2.0f, 2.0f, 0.95f, 1.7, 14, 0, 0, 1.0),
    /**
     * Splits into pellets, with the widest area.
     */
    GRAVEL(Items.GRAVEL, Blocks.GRAVEL.defaultBlockState(),
            6.0f, 3.0f, 3.2f, 0.5f, 1.7, 6, 0, 6, 0.85),
    /**
     * Light, and blinds what it hits.
     */
    SAND(Items.SAND, Blocks.SAND.defaultBlockState(),
            5.0f, 2.0f, 3.0f, 0.5f, 1.6, 8, 70, 0, 0.85),
    /**
     * The weakest, but the fastest launch.
     */
    DIRT(Items.DIRT, Blocks.DIRT.defaultBlockState(),
            4.0f, 1.0f, 1.6f, 0.4f, 2.4, 4, 0, 0, 0.65);

    private final Item item;
    private final BlockState state;

    private final float damage;
    private final float aoeDamage;
    private final float aoeRadius;
    private final float knockback;

    private final double launchSpeed;
    private final int staggerTicks;
    private final int blindTicks;
    private final int pellets;
    private final double liftFactor;

    EarthMaterial(Item item, BlockState state, float damage, float aoeDamage, float aoeRadius, float knockback,
                  double launchSpeed, int staggerTicks, int blindTicks, int pellets, double liftFactor) {
        this.item = item;
        this.state = state;
        this.damage = damage;
        this.aoeDamage = aoeDamage;
        this.aoeRadius = aoeRadius;
        this.knockback = knockback;
        this.launchSpeed = launchSpeed;
        this.staggerTicks = staggerTicks;
        this.blindTicks = blindTicks;
        this.pellets = pellets;
        this.liftFactor = liftFactor;
    }

    public Item item() {
        return item;
    }

    public BlockState state() {
        return state;
    }

    public float damage() {
        return damage;
    }

    public float aoeDamage() {
        return aoeDamage;
    }

    public float aoeRadius() {
        return aoeRadius;
    }

    public float knockback() {
        return knockback;
    }

    public double launchSpeed() {
        return launchSpeed;
    }

    public int staggerTicks() {
        return staggerTicks;
    }

    public int blindTicks() {
        return blindTicks;
    }

    public int pellets() {
        return pellets;
    }

    public boolean blinds() {
        return blindTicks > 0;
    }

    /**
     * Multiplier on the lift applied at impact.
     */
    public double liftFactor() {
        return liftFactor;
    }

    /**
     * Apply this material's on-hit debuffs (slowness stagger, and blindness for SAND) to the struck foe.
     */
    public void stagger(LivingEntity foe) {
        if (staggerTicks > 0) foe.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, staggerTicks, 3, false, true));
        if (blindTicks > 0) foe.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, blindTicks, 0));
    }

    /**
     * The material under the player's feet: gravel, sand and dirt by block and tag, anything else as stone.
     */
    public static EarthMaterial under(ServerPlayer player) {
        return under((Entity) player);
    }

    /**
     * The material under any entity's feet. Same read as the player overload.
     */
    public static EarthMaterial under(Entity entity) {
        Level level = entity.level();
        BlockPos foot = entity.blockPosition();
        BlockState bs = level.getBlockState(foot.below());
        if (bs.isAir()) bs = level.getBlockState(foot); // nothing below: read what's at the feet instead
        if (bs.is(Blocks.GRAVEL)) return GRAVEL;
        if (bs.is(BlockTags.SAND)) return SAND;
        if (bs.is(BlockTags.DIRT)) return DIRT;
        return STONE;
    }

    /**
     * Whether the player stands on the ground on a block whose top face is sturdy and which is neither leaves nor a log.
     */
    public static boolean standingOnEarth(ServerPlayer player) {
        if (!player.onGround()) return false;
        BlockPos below = BlockPos.containing(player.getX(), player.getBoundingBox().minY - 0.02, player.getZ());
        BlockState bs = player.serverLevel().getBlockState(below);
        return bs.isFaceSturdy(player.serverLevel(), below, Direction.UP)
                && !bs.is(BlockTags.LEAVES) && !bs.is(BlockTags.LOGS);
    }
}
