package com.mimevel.awakened.content.item;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.progression.MasteryScaling;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Iai Blade. Hold right-click to <b>coil</b>, then release to <b>cut</b> along the look: you dash in your
 * facing and the blade crosses <b>every enemy on that line</b>, up to three, nearest first. Each takes the
 * scaled blow plus knockback.
 * <p>
 * The charge is <b>read on release</b> from the hold duration. Below {@link #MIN_COIL_TICKS} the release is a
 * sheathed tap; at the minimum it cuts.
 */
public final class IaiBladeItem extends Item {

    // Minimum hold (0.5s) before a release cuts.
    public static final int MIN_COIL_TICKS = 10;
    /**
     * Long enough that a hold never runs out by itself. Every charge is read as USE_DURATION minus
     * the ticks left.
     */
    private static final int USE_DURATION = 72000;

    // Slash path: length of the line swept. The half-width is the only aim grace along it.
    private static final double DASH_LENGTH = 8;
    // Push along the facing.
    private static final double DASH_SPEED = 1.7;
    /**
     * Added on all sides of each target's box before the clip test, and sideways to the search
     * box, so a target counts if it is within about 0.6 of the line.
     */
    private static final double LINE_HALF_WIDTH = 0.6;

    private static final float DASH_DAMAGE = 12f;
    // Balance id for per-mastery damage tuning.
    private static final String DASH_BALANCE_KEY = "IaiBladeDash";
    /**
     * Counts only blows that land. A target that refuses the hit leaves its slot to the next one.
     */
    private static final int MAX_TARGETS = 3;
    // Shoves each cut enemy out of the slash path.
    private static final double KNOCKBACK = 1.1;

    // Brief slowness after the cut.
    private static final int RECOVERY_TICKS = 15;
    // Item cooldown after a cut.
    private static final int COOLDOWN_TICKS = 160;

    // Cap on the upward component of the dash, so it travels mostly along the ground.
    private static final double MAX_RISE = 0.3;

    // Animation ids.
    private static final String ANIM_COIL = "iai_blade_coil";
    private static final String ANIM_CUT = "iai_blade_cut";

    // Players riding out a cut, and players holding the coil.
    private static final Set<UUID> DASHED = ConcurrentHashMap.newKeySet();
    /**
     * Both are keyed by player UUID. DASHED tells onStopUsing that a cut took over the animation.
     * COILING marks a loop the safety net may still need to stop.
     */
    private static final Set<UUID> COILING = ConcurrentHashMap.newKeySet();

    public IaiBladeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A rider can't start a coil, and a release while mounted doesn't cut.
        if (player.isPassenger()) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        startCoil(player);
        return InteractionResultHolder.consume(stack);
    }

    // Coil the blade and start its looping animation (server side only).
    private static void startCoil(Player player) {
        if (player instanceof ServerPlayer sp) {
            // Clears a flag left by an earlier cut, so this coil's own stop drops its loop.
            DASHED.remove(sp.getUUID());
            COILING.add(sp.getUUID());
            PowerService.playAnimation(sp, ANIM_COIL);
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        // The moment the coil hits its minimum: the loading sound.
        if (level instanceof ServerLevel server && entity instanceof ServerPlayer player) {
            // The exact equality makes the ready sound play once per hold, on the tick the hold
            // reaches MIN_COIL_TICKS.
            int used = USE_DURATION - remainingUseDuration;
            if (used == MIN_COIL_TICKS) Fx.sound(server, player.position(), SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 0.8f, 1.3f);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        release(stack, level, entity, timeLeft);
    }

    /**
     * The single release path. The charge is derived from how long the hold was, never from a stored value;
     * {@link #onStopUsing} is only cleanup.
     */
    private static void release(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof ServerPlayer player)) return;
        // For example, timeLeft 71990 gives held 10, which cuts. 71991 gives 9, which is a tap.
        int held = USE_DURATION - timeLeft;
        // A hold that is too short or mounted gets a quieter, lower click, with no dash and no
        // cooldown.
        if (held < MIN_COIL_TICKS || player.isPassenger()) {
            Fx.sound(server, player.position(), SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 0.6f, 0.8f);
            return;
        }
        dashStrike(server, player, stack);
    }

    // The one cleanup for every way a use ends. The coil loop is stopped here unless a cut replaced it.
    @Override
    public void onStopUsing(ItemStack stack, LivingEntity entity, int count) {
        if (!(entity instanceof ServerPlayer player)) return;
        // remove() reports whether a cut set the flag and clears it in the same step.
        boolean dashed = DASHED.remove(player.getUUID());
        COILING.remove(player.getUUID());
        if (!dashed) PowerService.stopAnimation(player);
    }

    // The coil's safety net: a coil that ends without the player still using this blade drops its loop.
    private static void coilSafetyNet(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        if (!COILING.contains(player.getUUID())) return;
        // A live hold on this blade keeps the loop. Any other use, or none, ends it.
        if (player.isUsingItem() && player.getUseItem().getItem() instanceof IaiBladeItem) return;
        COILING.remove(player.getUUID());
        PowerService.stopAnimation(player);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // Runs on the server every tick, but only while a blade sits in the player's inventory.
        if (!level.isClientSide()) coilSafetyNet(entity);
    }

    // Dash along the look and cross every enemy on the line (up to MAX_TARGETS).
    private static void dashStrike(ServerLevel level, ServerPlayer player, ItemStack stack) {
        // Set before the animation swap so onStopUsing leaves the cut animation running instead of
        // stopping it.
        DASHED.add(player.getUUID());
        COILING.remove(player.getUUID());
        PowerService.stopAnimation(player); // drop the coil's loop at the handoff — the cut plays below
        PowerService.playAnimation(player, ANIM_CUT);

        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking almost straight up or down leaves a horizontal part under 0.01 long. The body
        // yaw then supplies the heading.
        flat = flat.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0, player.getYRot()) : flat.normalize();
        // The upward tilt is half the look's y, clamped to 0..MAX_RISE, so looking down gives 0.
        // For example, look.y 0.8 gives 0.4, which is capped to 0.3. After normalizing, the dash
        // climbs at about 17 degrees.
        double rise = Math.max(0.0, Math.min(MAX_RISE, look.y * 0.5));
        Vec3 dir = new Vec3(flat.x, rise, flat.z).normalize();

        // The line starts at mid-body, not at the feet or the eyes.
        Vec3 from = player.position().add(0, player.getBbHeight() * 0.5, 0);
        Vec3 to = from.add(dir.scale(DASH_LENGTH));

        // The slash path. Up to MAX_TARGETS enemies on the line are cut in order, nearer first.
        AABB sweep = new AABB(from, to).inflate(LINE_HALF_WIDTH, 1.0, LINE_HALF_WIDTH);
        List<LivingEntity> onLine = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, sweep,
                entity -> entity != player && entity.isAlive() && entity.attackable() && !entity.isAlliedTo(player))) {
            // The search box is only a coarse pass with a 1.0 vertical margin. This test of the
            // segment against the grown box decides who is on the line.
            AABB box = e.getBoundingBox().inflate(LINE_HALF_WIDTH);
            if (box.contains(from) || box.clip(from, to).isPresent()) onLine.add(e);
        }
        // Targets nearest the start come first, so when more than MAX_TARGETS are on the line, the
        // farther ones are spared.
        onLine.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from)));
        int cut = 0;
        // Computed once per cut, so every target takes the same scaled amount.
        float dashDamage = MasteryScaling.scaledDamage(DASH_DAMAGE, player, DASH_BALANCE_KEY);
        for (LivingEntity e : onLine) {
            if (cut >= MAX_TARGETS) break;
            if (!e.hurt(level.damageSources().playerAttack(player), dashDamage)) continue; // hit didn't land
            // Knockback pushes away from the given x/z. Passing the negated dash direction
            // therefore drives the target forward along the dash.
            e.knockback(KNOCKBACK, -dir.x, -dir.z); // shove each cut out of the path
            Fx.burst(level, ParticleTypes.CRIT, e.position().add(0, e.getBbHeight() * 0.5, 0), 10, 0.4, 0.1);
            cut++;
        }

        // Travel: set the velocity and flag it for sync to the owner.
        player.setDeltaMovement(dir.scale(DASH_SPEED).add(0, 0.08, 0));
        player.hurtMarked = true;
        // A cut made while falling also wipes the fall distance built up so far.
        player.resetFallDistance();

        // Recovery + cooldown: brief footing slow, and the item greys out.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, RECOVERY_TICKS, 1, false, false));
        // 160 ticks is 8 seconds. It applies on every cut, even one that hits nothing.
        player.getCooldowns().addCooldown(stack.getItem(), COOLDOWN_TICKS);

        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.4f, 0.5f);
        // The pitch is lower when nothing was cut.
        Fx.sound(level, player.position(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0f, cut > 0 ? 0.9f : 0.6f);
        // Motion streaks down the line.
        for (int i = 1; i <= 4; i++) {
            // i over 4 places the puffs at 2, 4, 6 and 8 blocks along the line.
            Fx.burst(level, ParticleTypes.SWEEP_ATTACK, from.add(dir.scale(DASH_LENGTH * i / 4)), 1, 0.2, 0);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.awakened.iai_blade.tooltip")
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        tooltip.add(Component.translatable("item.awakened.iai_blade.tooltip.hint").withStyle(ChatFormatting.GRAY));
    }
}
