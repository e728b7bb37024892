/*
 * Defines the sun power: it lists five abilities and uses the Solar helper for its passive state.
 * It drives a vertical resource bar, adds stamina bonuses, and supplies crafting recipes.
 * passiveTick runs Solar.update first, so the bar fraction, mark, badge and stamina values read
 * this tick's solar state. It also pushes power data to the client on a throttled schedule. The
 * recipes chain together: the head, handle and dormant core outputs are the ingredients of the
 * blank sun axe.
 */
package com.mimevel.awakened.content.sun;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.content.vfx.Vfx;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.CraftRecipe;
import com.mimevel.awakened.core.power.Power;

import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class SunPower extends Power {

    public static final String ID = "sun";

    public SunPower() {
        super(ID, List.of(
                new SolarAscensionAbility(),
                new SunOrbAbility(),
                new SunPillarAbility(),
                new SolarOnslaughtAbility(),
                new PersonalSunAbility()
        ));
    }

    @Override
    public int themeColor() {
        // ARGB form of the pillar's outer colour 0xFFC22E, with full alpha.
        return 0xFFFFC22E;
    }

    @Override
    public int signatureSlot() {
        return 0;
    }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        super.passiveTick(player, data);
        Solar.update(player, data);
        // Syncs only every 4th tick, and only while solar level, steps or the personal sun is
        // active. This keeps network traffic down without a data change to trigger it, and an idle
        // player is not synced at all.
        if (player.tickCount % 4 == 0
                && (Solar.level(data) > 0.01F || Solar.steps(data) > 0
                || Solar.personalSun(player, data))) {
            PowerService.sync(player);
        }
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0, 1, 0);
        Vfx.sphere(level, center, 2.2, 0xFFC22E, 18);
        Vfx.ring(level, player.position().add(0, 0.1, 0), 3.0, 0xFFE680, 16);
        Fx.burst(level, ParticleTypes.END_ROD, center, 80, 1.0, 0.3);
        Fx.burst(level, ParticleTypes.FLAME, center, 30, 0.8, 0.2);
        Fx.sound(level, player.position(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2F, 1.2F);
        Fx.sound(level, player.position(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    @Override
    public boolean hasResourceBar() {
        return true;
    }

    @Override
    public int resourceBarColor() {
        return 0xFFFFC93A;
    }

    @Override
    public Component resourceBarLabel() {
        return Component.translatable("awakened.sun.bar");
    }

    @Override
    public float resourceBarFraction(ServerPlayer player, PowerData data) {
        return Solar.normalized(data);
    }

    @Override
    public float resourceBarMark(ServerPlayer player, PowerData data) {
        return Solar.ascensionMark(player, data);
    }

    @Override
    public boolean resourceBarVertical() {
        return true;
    }

    @Override
    public Component resourceBarBadge(Player player, float fraction) {
        // A non-negative bonus gets an explicit "+". String.valueOf already carries the minus sign
        // for a negative one, so 2.6 shows "+3" and −1.4 shows "-1".
        long bonus = Math.round(Solar.attackBonus(fraction, Solar.hasAxe(player)));
        return Component.literal(bonus >= 0 ? "+" + bonus : String.valueOf(bonus));
    }

    @Override
    public ItemStack resourceBarBadgeIcon(Player player) {
        return new ItemStack(Items.GOLDEN_SWORD);
    }

    // ── Stamina integration ──────────────────────────────────────────────────
    private static final float SUN_MAX_STAMINA = 50F;
    private static final float SUN_STAMINA_REGEN = 8F;
    private static final float AXE_STAMINA_MULT = 1.5F;

    /**
     * Scales with solar exposure, boosted 1.5× when holding the axe. For example, exposure 1 with
     * the axe gives 75 extra max stamina and 12 extra regen.
     */
    private static float staminaScale(ServerPlayer sp) {
        return Solar.exposure(sp, PowerService.data(sp)) * (Solar.hasAxe(sp) ? AXE_STAMINA_MULT : 1.0F);
    }

    @Override
    public float bonusMaxStamina(Player player) {
        // Only ServerPlayer has PowerService data here, so any other player, such as a client-side
        // instance, gets no bonus.
        return player instanceof ServerPlayer sp ? staminaScale(sp) * SUN_MAX_STAMINA : 0F;
    }

    @Override
    public float bonusStaminaRegen(Player player) {
        return player instanceof ServerPlayer sp ? staminaScale(sp) * SUN_STAMINA_REGEN : 0F;
    }

    @Override
    public List<CraftRecipe> recipes() {
        // The core is gold blocks ringing a nether star, the head is a 2×2 of gold blocks, and the
        // handle is a netherite ingot over two sticks. The blank axe lays head, core and handle
        // along a diagonal.
        return List.of(
                CraftRecipe.shaped(AwakenedItems.DORMANT_CORE.get(), List.of("GGG", "GNG", "GGG"),
                        Map.of('G', Blocks.GOLD_BLOCK, 'N', Items.NETHER_STAR)),
                CraftRecipe.shaped(AwakenedItems.SUN_AXE_HEAD.get(), List.of("GG", "GG"),
                        Map.of('G', Blocks.GOLD_BLOCK)),
                CraftRecipe.shaped(AwakenedItems.SUN_AXE_HANDLE.get(), List.of("I", "S", "S"),
                        Map.of('I', Items.NETHERITE_INGOT, 'S', Items.STICK)),
                CraftRecipe.shaped(AwakenedItems.BLANK_SUN_AXE.get(), List.of("H  ", " C ", "  L"),
                        Map.of('H', AwakenedItems.SUN_AXE_HEAD.get(),
                                'C', AwakenedItems.DORMANT_CORE.get(),
                                'L', AwakenedItems.SUN_AXE_HANDLE.get()))
        );
    }
}
