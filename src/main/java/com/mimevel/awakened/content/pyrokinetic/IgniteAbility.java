/*
 * Lights whatever the caster is dealing with, trying three cases in a fixed order. Raw food in the
 * offhand is swapped for its smelted form, stack count multiplied; failing that, a living entity
 * aimed at within 24 blocks is damaged, set burning and scorched with heat stacks; failing that, a
 * block hit by the look ray gets a fire placed on its struck face. Only the branded target feeds
 * mastery. Branding and ground fire share the spark lance drawn from the hand and the emit finish
 * of sound, swing and animation, while cooking uses its own offhand effects.
 */
package com.mimevel.awakened.content.pyrokinetic;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Ignite: light the thing before you.
 *
 * <ul>
 *   <li>A held cookable food in the offhand is <b>cooked in a flash</b> (vanilla smelting recipe).</li>
 *   <li>A mob under your crosshair is <b>branded</b> - burning, and tagged with heat stacks.</li>
 *   <li>Otherwise you <b>lance a spark</b> at the block you're looking at, setting a flame there if
 *       the spot is free and something backs it.</li>
 * </ul>
 */
public final class IgniteAbility extends PyroAbility {

    /**
     * Shared by the entity aim and the block ray, so a spark can land on a block exactly as far
     * away as a mob it could brand.
     */
    private static final double RANGE = 24.0;

    private static final float DAMAGE = 3.0f;
    private static final int SCORCH = 3;

    /**
     * Burn length set on a branded target, on top of the instant hit.
     */
    private static final int IGNITE_SECONDS = 4;

    public IgniteAbility() {
        super("ignite", 9.0f, 0); // available from the start
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(DAMAGE).build();
    }

    @Override
    protected boolean perform(ServerPlayer player) {
        // Cooking comes first, so while raw food sits in the offhand the cast cooks it and never
        // brands or lights anything in front of the player.
        if (cookOffhand(player)) return true;

        LivingEntity target = AimUtil.aimedLivingEntity(player, RANGE);
        // Branding cannot fail once a target is found; the block ray below runs only when no
        // living entity is under the aim.
        if (target != null) return brand(player, target);

        // The last argument leaves fluids out of the ray, so aiming at water or lava hits whatever
        // block lies beyond or under it.
        HitResult hit = player.pick(RANGE, 1.0f, false);
        if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult block) {
            return igniteGround(player, block);
        }
        return fail(player, "awakened.pyrokinetic.ignite_air");
    }

    private boolean brand(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.serverLevel();
        // Aims the spark at the target's mid-height rather than its feet.
        Vec3 to = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
        lance(level, AimUtil.handPosition(player), to);
        Dmg.hurt(target, level, Dmg.by(player, DamageTypes.ON_FIRE), MasteryScaling.scaledDamage(DAMAGE, player, balanceKey()));
        target.igniteForSeconds(IGNITE_SECONDS);
        target.hurtMarked = true; // sync the hit to the victim's client
        PyroHeat.scorch(player, target, SCORCH);
        Fx.sound(level, target.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8f, 1.5f);
        emit(player);
        MasterySystem.award(player, MasteryReason.HIT); // lighting a living target feeds the mastery curve
        return true;
    }

    private boolean cookOffhand(ServerPlayer player) {
        ItemStack raw = player.getOffhandItem();
        // Only items carrying a food component are tried, so smeltable non-food such as ore drops
        // through to the aiming branches.
        if (!raw.isEmpty() && raw.has(DataComponents.FOOD)) {
            ServerLevel level = player.serverLevel();
            SingleRecipeInput input = new SingleRecipeInput(raw);
            Optional<RecipeHolder<SmeltingRecipe>> recipe = level.getServer().getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, input, level);
            if (recipe.isEmpty()) return false; // not cookable (e.g. already cooked) - fall through
            ItemStack cookedOne = recipe.get().value().assemble(input, level.registryAccess());
            if (cookedOne.isEmpty()) return false;
            // With a stack of 12 raw items and a recipe yielding 1, the offhand ends up holding 12
            // cooked items.
            ItemStack cooked = cookedOne.copy();
            cooked.setCount(cookedOne.getCount() * raw.getCount()); // cook the whole stack
            player.setItemInHand(InteractionHand.OFF_HAND, cooked);
            Vec3 hand = AimUtil.handPosition(player, true);
            Fx.burst(level, ParticleTypes.FLAME, hand, 14, 0.22, 0.02);
            Fx.burst(level, ParticleTypes.SMOKE, hand, 6, 0.18, 0.01);
            Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.7f, 1.4f);
            player.swing(InteractionHand.OFF_HAND);
            // This path skips emit and the mastery award, so cooking gives no main-hand swing,
            // cast animation or mastery.
            return true;
        }
        return false;
    }

    private boolean igniteGround(ServerPlayer player, BlockHitResult block) {
        ServerLevel level = player.serverLevel();
        Vec3 spot = block.getLocation();
        lance(level, AimUtil.handPosition(player), spot); // the spark leaps even when it can't catch
        // The flame goes into the neighbour across the struck face; hitting the top of a block
        // aims at the space above it.
        BlockPos firePos = block.getBlockPos().relative(block.getDirection());
        // Fails after the lance is already drawn, so a missed catch still shows the spark reaching
        // the block.
        if (placeFire(level, firePos) == 0) return fail(player, "awakened.pyrokinetic.wont_catch");
        Fx.burst(level, ParticleTypes.FLAME, spot, 16, 0.4, 0.05);
        Fx.sound(level, spot, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.9f, 1.2f);
        emit(player);
        return true;
    }

    /** Lights the spot if it is air and the block below is not. 1 if a flame caught. */
    private static int placeFire(ServerLevel level, BlockPos pos) {
        // Support is judged only by the block directly below, so a spot against a wall with air
        // beneath it will not catch; getState picks the fire variant suited to that position.
        if (level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir()) {
            level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
            return 1;
        }
        return 0;
    }

    private static void lance(ServerLevel level, Vec3 from, Vec3 to) {
        PyroFx.lance(level, from, to);
    }

    /**
     * Common finish for branding and ground fire.
     */
    private static void emit(ServerPlayer player) {
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.6f, 1.6f);
        player.swing(InteractionHand.MAIN_HAND);
        PowerService.playAnimation(player, "ignite");
    }
}
