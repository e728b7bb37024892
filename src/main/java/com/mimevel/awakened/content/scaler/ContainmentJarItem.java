/*
 * Captures a small living creature into an item stack and lets it out again later. Capture runs
 * through interactLivingEntity: the target must be alive, at most MAX_CAPTURE_SCALE and not a
 * boss, and must not already be seized or jarred. A mob is then saved as an NBT snapshot with its
 * type id and discarded, while a player is recorded only by UUID and handed to JarControl. Release
 * runs through useOn (against a clicked block face) or use (in the air ahead of the carrier); both
 * call release, which empties the stack first and then respawns the mob or frees the player.
 * Whether the CUSTOM_DATA component is present is the filled flag that every path checks.
 */
package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.power.AbilityFeedback;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The <b>Containment Jar</b>. Used on a small enough living creature it
 * captures it; used on a block or in the air it releases the captive again.
 * Players can be captured too (see {@link JarControl}).
 *
 * <p>State lives on the stack as a {@code CUSTOM_DATA} blob; a filled jar also
 * gets custom model data 1.
 *
 * <p>Bosses and anything above {@link #MAX_CAPTURE_SCALE} are refused (see
 * {@link #interactLivingEntity}). A captured mob is stored as its full
 * {@code saveWithoutId} snapshot and reappears in the carrier's level where
 * the jar is opened.
 */
public final class ContainmentJarItem extends Item {

    /** Largest entity scale the jar accepts. */
    public static final float MAX_CAPTURE_SCALE = 0.27f;
    /** Ticks passed to {@link RayEffects#resume} when a mob is released. */
    public static final int RESUME_CAP_TICKS = 100;

    /**
     * Horizontal offset along the look direction for an air release. The vertical look is ignored,
     * so a carrier at (0,64,0) looking due east gets the spot (1.5,64.1,0).
     */
    private static final double AIR_RELEASE_DISTANCE = 1.5;
    /**
     * Tag keys inside the custom data: a filled jar holds either K_ENTITY or K_PLAYER, and both
     * kinds also store K_NAME.
     */
    private static final String K_ENTITY = "jar_entity";
    private static final String K_PLAYER = "jar_player";
    private static final String K_NAME = "jar_name";

    public ContainmentJarItem(Properties properties) { super(properties); }

    /** Whether the jar holds a captive. */
    public static boolean isFilled(ItemStack stack) {
        // Any CUSTOM_DATA component counts as filled, whatever it contains; fill always sets it
        // and empty always removes it.
        return stack.has(DataComponents.CUSTOM_DATA);
    }

    /** The jarred player's id, or null. */
    public static UUID jarredPlayerId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        // getString gives an empty string for a missing key, so a mob jar yields null here, and a
        // malformed id also yields null through the catch.
        String id = data.copyTag().getString(K_PLAYER);
        try {
            return id.isEmpty() ? null : UUID.fromString(id);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** The captured mob's snapshot, or null. */
    public static CompoundTag capturedEntityTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag root = data.copyTag();
        return root.contains(K_ENTITY) ? root.getCompound(K_ENTITY) : null;
    }

    private static String captiveName(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // An empty name makes getName fall back to the item's default name.
        if (data == null) return "";
        return data.copyTag().getString(K_NAME);
    }

    private static void fill(ItemStack stack, CompoundTag root) {
        // Overwrites any earlier captive data; capture only reaches this on an empty jar, because
        // interactLivingEntity passes on filled stacks.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(1));
    }

    /** Clears the captive data and the filled model. */
    public static void empty(ItemStack stack) {
        stack.remove(DataComponents.CUSTOM_DATA);
        stack.remove(DataComponents.CUSTOM_MODEL_DATA);
    }

    // --- Name: a filled jar shows its captive's name ---

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        String name = captiveName(stack);
        // For example, a jar holding a mob shown as "Rabbit" uses the filled translation key with
        // "Rabbit" as its argument.
        return name.isEmpty()
                ? super.getName(stack)
                : net.minecraft.network.chat.Component.translatable(
                        "item.awakened.containment_jar.filled", name);
    }

    // --- Capture: use the jar on the creature ---

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player user,
                                                  LivingEntity target, InteractionHand usedHand) {
        // A filled jar passes the click on rather than replacing its captive.
        if (isFilled(stack)) return InteractionResult.PASS;
        // Computed before the side check so client and server agree on success or failure; a
        // target at scale 0.25 fits, while one at 0.3 is refused.
        boolean fits = target.isAlive()
                && target.getScale() <= MAX_CAPTURE_SCALE
                && !RayEffects.isBoss(target);
        if (!(user instanceof ServerPlayer carrier)) {
            // Client side only predicts the outcome; no stack or world state changes here.
            return fits ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        if (!fits) {
            AbilityFeedback.fail(carrier, "awakened.scaler.jar_too_big");
            return InteractionResult.FAIL;
        }
        // Keeps one creature from being held by a seize and a jar at once, or from being put into
        // two jars.
        if (SeizeControl.isSeizedVictim(target) || JarControl.isJarred(target)) {
            AbilityFeedback.fail(carrier, "awakened.scaler.jar_taken");
            return InteractionResult.FAIL;
        }
        if (target instanceof ServerPlayer victim) {
            return capturePlayer(carrier, stack, victim);
        }
        return captureMob(carrier, stack, target);
    }

    private static InteractionResult captureMob(ServerPlayer carrier, ItemStack stack,
                                                LivingEntity target) {
        CompoundTag entityTag = new CompoundTag();
        // The snapshot is taken while the entity is still in the world, since it is discarded at
        // the end of this method.
        target.saveWithoutId(entityTag);
        // saveWithoutId omits the type id, which loadEntityRecursive needs at release.
        entityTag.putString("id", EntityType.getKey(target.getType()).toString());
        CompoundTag root = new CompoundTag();
        root.put(K_ENTITY, entityTag);
        root.putString(K_NAME, target.getDisplayName().getString());
        fill(stack, root);
        // Paused by UUID before the discard; release later resumes the reloaded entity.
        RayEffects.pause(target.getUUID());
        // Effects are centred halfway up the target's bounding box.
        captureFx(carrier, target.position().add(0, target.getBbHeight() * 0.5, 0));
        target.discard();
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult capturePlayer(ServerPlayer carrier, ItemStack stack,
                                                   ServerPlayer victim) {
        // Self-capture and spectators are refused without any feedback message.
        if (victim == carrier || victim.isSpectator()) {
            return InteractionResult.FAIL;
        }
        CompoundTag root = new CompoundTag();
        root.putString(K_PLAYER, victim.getUUID().toString());
        root.putString(K_NAME, victim.getName().getString());
        fill(stack, root);
        // The victim player is not removed from the world; the stack keeps only the UUID, and
        // JarControl takes charge of the player.
        JarControl.capture(carrier, victim);
        captureFx(carrier, victim.position().add(0, victim.getBbHeight() * 0.5, 0));
        return InteractionResult.SUCCESS;
    }

    private static void captureFx(ServerPlayer carrier, Vec3 pos) {
        ServerLevel level = Dmg.serverLevel(carrier);
        Fx.burst(level, ParticleTypes.CLOUD, pos, 8, 0.25, 0.05);
        Fx.burst(level, Fx.dust(ScalerFx.MINT, 1.0f), pos, 6, 0.2, 0.03);
        Fx.sound(level, pos, SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 0.9f, 1.3f);
    }

    // --- Release: right-click releases it in the world ---

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        if (!isFilled(stack)) return InteractionResult.PASS;
        if (!(context.getPlayer() instanceof ServerPlayer carrier)) {
            return InteractionResult.SUCCESS; // client prediction
        }
        // Bottom centre of the block next to the clicked face: clicking the top of the block at
        // (4,63,7) gives (4.5,64,7.5).
        Vec3 spot = Vec3.atBottomCenterOf(
                context.getClickedPos().relative(context.getClickedFace()));
        release(carrier, stack, spot);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        if (!isFilled(stack)) return InteractionResultHolder.pass(stack);
        if (!(user instanceof ServerPlayer carrier)) {
            return InteractionResultHolder.success(stack); // client prediction
        }
        release(carrier, stack, airSpot(carrier));
        return InteractionResultHolder.success(stack);
    }

    private static Vec3 airSpot(ServerPlayer carrier) {
        Vec3 look = carrier.getLookAngle();
        return carrier.position().add(look.x * AIR_RELEASE_DISTANCE, 0.1, look.z * AIR_RELEASE_DISTANCE);
    }

    private static void release(ServerPlayer carrier, ItemStack stack, Vec3 spot) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return;
        CompoundTag root = data.copyTag();
        // Read before empty clears the component, because jarredPlayerId reads the stack, not
        // root.
        UUID playerId = jarredPlayerId(stack);
        // Emptied before any respawn attempt, so a failed load or a missing player still leaves an
        // empty jar and only the jar_gone message is shown.
        empty(stack);
        ServerLevel level = Dmg.serverLevel(carrier);
        if (playerId != null) {
            releasePlayer(carrier, level, playerId, spot);
            return;
        }
        CompoundTag entityTag = root.contains(K_ENTITY) ? root.getCompound(K_ENTITY) : null;
        if (entityTag == null) return;
        // The callback moves each loaded entity to the release spot and keeps its stored yaw and
        // pitch.
        Entity released = EntityType.loadEntityRecursive(entityTag, level, e -> {
            e.moveTo(spot.x, spot.y, spot.z, e.getYRot(), e.getXRot());
            return e;
        });
        if (released == null) {
            carrier.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("awakened.scaler.jar_gone"), true);
            return;
        }
        // Adds the loaded entity together with any passengers rebuilt from the snapshot.
        level.addFreshEntityWithPassengers(released);
        if (released instanceof LivingEntity living) {
            // Only living entities are resumed, using the RESUME_CAP_TICKS cap of 100 ticks.
            RayEffects.resume(living, RESUME_CAP_TICKS);
        }
        releaseFx(level, spot);
    }

    /**
     * Puts a jarred player back at the release spot, or tells the carrier the
     * captive is gone if that player is offline or no longer jarred.
     */
    private static void releasePlayer(ServerPlayer carrier, ServerLevel level, UUID playerId, Vec3 spot) {
        // Looked up in the server-wide player list, so the victim is found whatever level they are
        // in.
        ServerPlayer victim = level.getServer().getPlayerList().getPlayer(playerId);
        // The isJarred check covers a victim who has been freed some other way since the capture.
        if (victim == null || !JarControl.isJarred(victim)) {
            carrier.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("awakened.scaler.jar_gone"), true);
            return;
        }
        SeizeControl.pinTo(victim, spot);
        JarControl.free(victim, null);
        releaseFx(level, spot);
    }

    private static void releaseFx(ServerLevel level, Vec3 spot) {
        // The cloud burst is raised 0.2 above the release spot, while the sound plays at the spot
        // itself.
        Fx.burst(level, ParticleTypes.CLOUD, spot.add(0, 0.2, 0), 8, 0.25, 0.05);
        Fx.sound(level, spot, SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 0.9f, 1.1f);
    }
}
