/*
 * Defines the reaper power: five abilities, three crafting recipes, awakening effects, and hooks
 * that scale the player by their harvested soul count. Each hook reads the count from
 * ReaperAttachments and turns it into multipliers through ReaperScaling, so damage taken, stamina
 * and the progress screen all follow the same curves. Each passive tick updates this player's
 * reaper state and aura, then advances the haunt and death-mark controllers. Kills and deaths are
 * forwarded to ReaperSouls, which awards and refunds souls.
 */
package com.mimevel.awakened.content.reaper;

import com.mimevel.awakened.Config;
import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.AwakenScreenFxPayload;
import com.mimevel.awakened.core.power.CraftRecipe;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerProgress;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ReaperPower extends Power
{
    public static final String ID = "reaper";
    private static final int THEME = 0xFF5FB4D6;

    public ReaperPower()
    {
        super(ID, List.of(
                new SoulBoltAbility(),
                new SpectralDriftAbility(),
                new SoulTetherAbility(),
                new WailingSoulsAbility(),
                new DeathMarkAbility()
        ));
    }

    @Override public int themeColor() { return THEME; }
    @Override public int signatureSlot() { return 0; }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data)
    {
        super.passiveTick(player, data);
        ReaperState.update(player, data);
        ReaperAura.tick(player, data);
        // These two controllers are given the whole server rather than this player, and they run
        // on every reaper player's passive tick.
        HauntControl.tickAll(player.serverLevel().getServer());
        DeathMarkControl.tickAll(player.serverLevel().getServer());
    }

    @Override
    public void onKill(ServerPlayer killer, LivingEntity victim)
    {
        ReaperSouls.onKill(killer, victim);
    }

    @Override
    public void onDeath(ServerPlayer victim, DamageSource source)
    {
        ReaperSouls.onPlayerDeath(victim, source);
    }

    @Override
    public float onIncomingDamage(ServerPlayer player, DamageSource source, float in)
    {
        long souls = ReaperAttachments.souls(player).souls();
        // Scales whatever the base Power computes: 0 souls gives 1.30x, 100 souls gives 1.00x, and
        // 3000 or more gives 0.70x.
        return super.onIncomingDamage(player, source, in) * (float) ReaperScaling.damageTaken(souls);
    }

    @Override
    public float bonusMaxStamina(Player player)
    {
        if (player instanceof ServerPlayer sp) {
            long souls = ReaperAttachments.souls(sp).souls();
            // Turns the multiplier into an offset from the base maximum: at 0 souls (0.5x) it
            // subtracts half of it, and at the cap (3.0x) it adds twice it.
            float bonus = (ReaperScaling.staminaMult(souls) - 1f) * StaminaSystem.baseMax();
            // Keeps at least a tenth of the base maximum if the multiplier ever drops below 0.1.
            return Math.max(bonus, -StaminaSystem.baseMax() * 0.9f);
        } else {
            // Only server-side players are scaled; any other Player gets no bonus.
            return 0f;
        }
    }

    @Override
    public float bonusStaminaRegen(Player player)
    {
        if (player instanceof ServerPlayer sp) {
            long souls = ReaperAttachments.souls(sp).souls();
            float baseRegen = Config.STAMINA_REGEN_PER_SECOND.get().floatValue();
            // Only half the multiplier's deviation applies to regen: at the cap (3.0x) it adds one
            // full configured rate, and at 0 souls it removes a quarter of it.
            return (ReaperScaling.staminaMult(souls) - 1f) * baseRegen * 0.5f;
        } else {
            return 0f;
        }
    }

    @Override
    public PowerProgress progress(Player player, int masteryLevel)
    {
        long souls = ReaperAttachments.souls(player).souls();
        // For 450 souls the index is 2 (threshold 300), the bar fills to (450 - 300) / (600 - 300)
        // = 0.5, and the right label reads "450 / 600".
        int idx = ReaperScaling.milestoneIndex(souls);
        Component tier = Component.translatable(ReaperScaling.milestoneTitleKey(idx));
        // At or past ReaperScaling.CAP_SOULS the bar is full and no next target is shown.
        boolean capped = souls >= ReaperScaling.CAP_SOULS;
        float frac = capped ? 1f : ReaperScaling.progressToNext(souls);
        Component right = capped
                ? Component.translatable("awakened.reaper.progress.max", souls)
                : Component.literal(souls + " / " + ReaperScaling.nextThreshold(souls));
        // Health is shown as 2 HP hearts and rounded, so 0 souls gives 10 HP, shown as 5.
        int hearts = (int) Math.round(ReaperScaling.maxHealthHp(souls) / 2.0);
        List<PowerProgress.Stat> stats = List.of(
                new PowerProgress.Stat(Component.translatable("awakened.reaper.stat.damage_l"), Component.literal(fmt(ReaperScaling.offense(souls)) + "x")),
                new PowerProgress.Stat(Component.translatable("awakened.reaper.stat.health_l"),
                        Component.translatable("awakened.reaper.stat.health_v", hearts)),
                new PowerProgress.Stat(Component.translatable("awakened.reaper.stat.dmg_taken_l"), Component.literal(fmt(ReaperScaling.damageTaken(souls)) + "x")),
                new PowerProgress.Stat(Component.translatable("awakened.reaper.stat.stamina_l"), Component.literal(fmt(ReaperScaling.staminaMult(souls)) + "x")));
        return new PowerProgress(frac, tier, right, stats);
    }

    private static String fmt(double v)
    {
        // Locale.ROOT keeps the decimal point a dot whatever the server's locale, and one decimal
        // place shows 0.70 as "0.7".
        return String.format(Locale.ROOT, "%.1f", v);
    }

    @Override
    public List<CraftRecipe> recipes()
    {
        return List.of(
                CraftRecipe.shapeless(AwakenedItems.SCYTHE_EDGE.get(), List.of(Items.NETHERITE_INGOT)),
                CraftRecipe.shaped(AwakenedItems.SOUL_VESSEL.get(),
                        List.of("GIG", "GBG", " G "),
                        Map.of('G', Items.GLASS, 'I', Items.IRON_INGOT, 'B', Items.BONE)),
                CraftRecipe.shaped(AwakenedItems.REAPER_SCYTHE.get(),
                        List.of("EBS", " CB", "B  "),
                        Map.of('E', AwakenedItems.SCYTHE_EDGE.get(), 'B', Items.BONE,
                                'S', Items.WITHER_SKELETON_SKULL, 'C', AwakenedItems.SOUL_CORE.get()))
        );
    }

    @Override
    public void onAwaken(ServerPlayer player)
    {
        ServerLevel level = player.serverLevel();
        Vec3 center = player.position().add(0.0D, 1.0D, 0.0D);
        ReaperFx.awaken(level, center, player.position().add(0.0D, 0.1D, 0.0D));
        // The screen effect packet goes only to the awakening player, while the particles and
        // sound are placed in the level at their position.
        PacketDistributor.sendToPlayer(player, new AwakenScreenFxPayload(ReaperFx.SOUL_BLUE, 30));
        Fx.sound(
                level,
                player.position(),
                SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.PLAYERS,
                1.2F,
                0.5F
        );
    }
}
