package com.mimevel.awakened.content.hydro;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.CraftRecipe;
import com.mimevel.awakened.core.power.Power;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * <b>Hydrokinetic Paradigm</b> — directional control of water itself, with a
 * craft line of water vessels.
 *
 * <p>Passive: never runs out of air, mines at full speed in water, and
 * refills vessels while near free water. Signature: Water Lance.</p>
 */
public final class HydrokineticPower extends Power {

    // Vessel refill cadence [ticks] and amount while touching a free source.
    private static final int REFILL_INTERVAL = 30;
    /**
     * Each refill adds 0.5 every 30 ticks, which is one charge per 60 ticks, or 3 seconds at 20
     * ticks per second.
     */
    private static final float REFILL_AMOUNT = 0.5f;

    public HydrokineticPower() {
        // The class doc names Water Lance the signature, and signatureSlot returns 0, so it has to
        // stay first in this list.
        super("hydrokinetic", List.of(
                new WaterLanceAbility(),
                new GeyserAbility(),
                new WaveRiderAbility(),
                new TideHookAbility(),
                new TsunamiAbility()
        ));
    }

    @Override
    public int themeColor() {
        // ARGB with full alpha. The RGB part is the same as Hydro.WATER_DUST and resourceBarColor.
        return 0xFF2E8DFF;
    }

    @Override
    public int signatureSlot() {
        return 0;
    }

    @Override
    public List<CraftRecipe> recipes() {
        return List.of(
                // Water flask, in leather.
                CraftRecipe.shaped(AwakenedItems.WATER_FLASK.get(),
                        List.of("L L", "L L", " L "), Map.of('L', Items.LEATHER)),
                // Water canteen, in iron.
                CraftRecipe.shaped(AwakenedItems.WATER_CANTEEN.get(),
                        List.of(" I ", "I I", " I "), Map.of('I', Items.IRON_INGOT)),
                // Water reservoir, in gold and diamond.
                CraftRecipe.shaped(AwakenedItems.WATER_RESERVOIR.get(),
                        List.of("GDG", "G G", " G "), Map.of('G', Items.GOLD_INGOT, 'D', Items.DIAMOND)),
                // Tidal vessel, upgraded from the reservoir.
                CraftRecipe.shaped(AwakenedItems.TIDAL_VESSEL.get(),
                        List.of(" N ", "PRP", " P "),
                        Map.of('N', Items.NETHERITE_INGOT,
                                'R', AwakenedItems.WATER_RESERVOIR.get(),
                                'P', Items.PRISMARINE_SHARD)),
                // Reservoir core, upgraded from the tidal vessel.
                CraftRecipe.shaped(AwakenedItems.RESERVOIR_CORE.get(),
                        List.of(" N ", " V ", " P "),
                        Map.of('N', Items.NETHERITE_BLOCK,
                                'V', AwakenedItems.TIDAL_VESSEL.get(),
                                'P', Items.PRISMARINE)));
    }

    /**
     * Keeps the air supply full and, every {@link #REFILL_INTERVAL} ticks,
     * refills vessels while rain, standing water or a nearby water body is
     * available.
     */
    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        // The base passive runs first, then the hydro effects are added on top.
        super.passiveTick(player, data);
        // Swimming without holding your breath.
        if (player.getAirSupply() < player.getMaxAirSupply()) {
            // Runs every tick, so the air supply never drops below its maximum.
            player.setAirSupply(player.getMaxAirSupply());
        }
        // Fires on ticks where the player's own tickCount is a multiple of 30.
        if (player.tickCount % REFILL_INTERVAL == 0) {
            Hydro.Source src = Hydro.resolve(player);
            // The same set as Source.free(). A vessel-only source never refills vessels.
            if (src == Hydro.Source.RAIN || src == Hydro.Source.STANDING
                    || src == Hydro.Source.NEARBY) {
                VesselItem.passiveRefill(player, REFILL_AMOUNT);
            }
        }
    }

    /**
     * In water, undoes the submerged mining penalty and the off-ground penalty.
     * Applied on top of vanilla so the effect comes and goes with the power.
     */
    @Override
    public float modifyBreakSpeed(Player player, float speed) {
        if (!player.isInWater()) {
            return speed;
        }
        float restored = speed;
        // Applies only with the eyes in water. Dividing by the submerged mining attribute cancels
        // it, so a value of 0.2 gives a factor of 5.
        if (player.isEyeInFluid(FluidTags.WATER)) {
            double submerged = player.getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
            // The range check avoids dividing by zero and never lowers speed when the value is 1
            // or more.
            if (submerged > 0.0 && submerged < 1.0) {
                restored /= (float) submerged;
            }
        }
        // Vanilla divides break speed by 5 when off the ground; multiplying by 5 cancels that.
        if (!player.onGround()) {
            restored *= 5.0f;
        }
        return restored;
    }

    /* ---- HUD: the best vessel's charge, as the power's bar (no vessel → 0) ---- */

    @Override
    public boolean hasResourceBar() {
        return true;
    }

    @Override
    public int resourceBarColor() {
        return 0xFF2E8DFF;
    }

    @Override
    public net.minecraft.network.chat.Component resourceBarLabel() {
        return net.minecraft.network.chat.Component.translatable("awakened.hydrokinetic.water");
    }

    @Override
    public float resourceBarFraction(ServerPlayer player, PowerData data) {
        ItemStack best = VesselItem.best(player);
        if (best == null) {
            return 0f;
        }
        int cap = VesselItem.capacityOf(best);
        // Guards the division below against a capacity of zero or less.
        if (cap <= 0) {
            return 0f;
        }
        // Clamped so the bar never shows more than full.
        return Math.min(1f, VesselItem.charges(best) / cap);
    }

    @Override
    public int resourceBarTier(ServerPlayer player, PowerData data) {
        ItemStack best = VesselItem.best(player);
        return best == null ? 0 : VesselItem.tierOf(best);
    }

    /* ---- Awakening ---- */

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Fx.burst(level, ParticleTypes.SPLASH, player.position().add(0, 1.0, 0), 60, 0.8, 0.2);
        Fx.burst(level, ParticleTypes.BUBBLE, player.position().add(0, 1.0, 0), 40, 0.7, 0.15);
        Fx.sound(level, player.position(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 1.2f, 0.7f);
        // false sends this to chat, not the action bar.
        player.displayClientMessage(Component.translatable("awakened.hydrokinetic.hint")
                .withStyle(ChatFormatting.AQUA), false);
    }
}
