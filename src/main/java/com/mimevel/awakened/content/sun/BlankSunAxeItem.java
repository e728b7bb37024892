/*
 * Turns a held blank axe into the Sun Axe through an 80-tick channel that only runs in enough real
 * light. The use method checks power and light on the server before it starts the bow-style hold.
 * Then onUseTick builds particles and sound with charge progress and cancels the hold if the light
 * drops. If the player lets go early, releaseUsing explains why. When the full duration elapses,
 * finishUsingItem checks the light once more, plays the flourish and returns the Sun Axe stack in
 * place of the blank one.
 */
package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.net.AwakenScreenFxPayload;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Blank Sun Axe — hold to channel the sun; on full charge it flourishes into the Sun Axe. */
public final class BlankSunAxeItem extends Item {
	/**
	 * Channel length in ticks; it is both the use duration and the divisor for charge progress.
	 */
	private static final int CHANNEL = 80;
	/**
	 * Minimum ambient light from the solar helper, checked at start, on every channel tick, on
	 * release and at finish.
	 */
	private static final float ACTIVATE_LIGHT = 0.25f;

	public BlankSunAxeItem(Properties props) {
		super(props);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack held = player.getItemInHand(hand);
		// The checks run only for a ServerPlayer, so on the client the call falls through to
		// startUsingItem and the server decides whether the hold is kept.
		if (player instanceof ServerPlayer sp && !Solar.hasSunPower(sp)) {
			sp.displayClientMessage(Component.translatable("awakened.sun.axe_fail_power"), true);
			return InteractionResultHolder.fail(held);
		}
		if (player instanceof ServerPlayer sp && Solar.realAmbient(sp) < ACTIVATE_LIGHT) {
			sp.displayClientMessage(Component.translatable("awakened.sun.axe_fail"), true);
			return InteractionResultHolder.fail(held);
		}
		// Starting the use hands control to the per-tick hook, then to finishUsingItem after
		// CHANNEL ticks or to releaseUsing on early release.
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(held);
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return CHANNEL;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.BOW;
	}

	@Override
	public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
		if (!(level instanceof ServerLevel sl) || !(entity instanceof ServerPlayer sp))
			return;
		// Stopping the use here ends the channel without reaching finishUsingItem.
		if (Solar.realAmbient(sp) < ACTIVATE_LIGHT) { // too dark — stop channelling
			sp.stopUsingItem();
			return;
		}
		// Progress runs from 0 to 1 as remaining counts down; at remaining 20 it is 0.75, giving
		// 2+7=9 end-rod particles with spread 0.675 and 4 flame particles.
		float p = 1f - remaining / (float) CHANNEL;
		Vec3 at = sp.position().add(0, 1.7, 0);
		Fx.burst(sl, ParticleTypes.END_ROD, at, 2 + (int) (p * 10), 0.3 + p * 0.5, 0.02);
		if (p > 0.5f)
			Fx.burst(sl, ParticleTypes.FLAME, at, (int) (p * 6), 0.3, 0.01);
		// The hum plays only every sixth game tick, and its volume and pitch rise with progress
		// (0.85 volume at p 0.75).
		if (sl.getGameTime() % 6 == 0)
			Fx.sound(sl, sp.position(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.4f + p * 0.6f,
					0.8f + p * 0.9f);
	}

	@Override
	public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
		// A positive timeLeft means the hold ended before a full charge, and the message tells
		// darkness apart from letting go too early.
		if (entity instanceof ServerPlayer sp && timeLeft > 0) {
			String key = Solar.realAmbient(sp) < ACTIVATE_LIGHT ? "awakened.sun.axe_fail"
					: "awakened.sun.axe_fail_early";
			sp.displayClientMessage(Component.translatable(key), true);
			Fx.sound(sp.serverLevel(), sp.position(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.6f, 1f);
		}
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		if (!(entity instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl))
			return stack;
		// The light is checked again because the last channel tick may have passed just before it
		// fell.
		if (Solar.realAmbient(sp) < ACTIVATE_LIGHT) {
			sp.displayClientMessage(Component.translatable("awakened.sun.axe_fail"), true);
			return stack;
		}
		igniteFlourish(sl, sp);
		// The returned stack takes the place of the item in hand, so the blank axe is consumed
		// only on this path.
		return new ItemStack(AwakenedItems.SUN_AXE.get());
	}

	/**
	 * The activation flourish: solar VFX and sounds, plus a screen flash, a title and a chat
	 * message for the performing player.
	 */
	private static void igniteFlourish(ServerLevel sl, ServerPlayer sp) {
		Vec3 c = sp.position().add(0, 1.2, 0);
		Vfx.sphere(sl, c, 3.0, 0xFFE680, 24);
		Vfx.sphere(sl, c, 1.6, 0xFFC22E, 24);
		Vfx.ring(sl, sp.position().add(0, 0.1, 0), 4.0, 0xFFC22E, 20);
		Fx.burst(sl, ParticleTypes.END_ROD, c, 120, 1.2, 0.4);
		Fx.burst(sl, ParticleTypes.FLAME, c, 50, 1.0, 0.3);
		Fx.sound(sl, sp.position(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.4f, 1f);
		Fx.sound(sl, sp.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.2f, 0.6f);
		PacketDistributor.sendToPlayer(sp,
				new AwakenScreenFxPayload(0xFFE680, 50));
		// Title timings are fade-in, stay and fade-out in ticks, sent before the title text so
		// they apply to it.
		sp.connection.send(new ClientboundSetTitlesAnimationPacket(5, 50, 15));
		sp.connection.send(new ClientboundSetTitleTextPacket(
				Component.translatable("awakened.sun.axe_activated").withStyle(ChatFormatting.GOLD)));
		sp.displayClientMessage(Component.translatable("awakened.sun.axe_activated"), false);
	}
}
