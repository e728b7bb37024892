package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Power;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * THE SPIDER. Five abilities:
 *
 * <ul>
 *   <li>{@code 0} <b>Web Swing</b> — see {@link WebSwingAbility}.</li>
 *   <li>{@code 1} <b>Web Shot</b> — the loaded {@link WebType} sets the
 *       effect; see {@link WebShotAbility}.</li>
 *   <li>{@code 2} <b>Web Zip</b> — see {@link WebZipAbility}.</li>
 *   <li>{@code 3} <b>Web Strike</b> — see {@link WebStrikeAbility}.</li>
 *   <li>{@code 4} <b>Web Wings</b> — see {@link WebWingsAbility}.</li>
 * </ul>
 *
 * <p>The passive tick runs the spider-sense, keeps the gauntlet state in sync
 * with the client and announces web types as mastery unlocks them.
 */
public final class SpiderPower extends Power {

    public static final String ID = "spider";
    private static final String GAUNTLET_FLAG = "spider.had_gauntlets";
    /** Last mastery level whose web-type unlocks were announced. */
    private static final String TYPES_ANNOUNCED = "spider.types_announced";

    public SpiderPower() {
        super(ID, List.of(new WebSwingAbility(), new WebShotAbility(), new WebZipAbility(),
                new WebStrikeAbility(), new WebWingsAbility()));
    }

    @Override
    public int themeColor() {
        return 0xFFD2333A; // arachnid red
    }

    @Override
    public int signatureSlot() {
        return 0; // the swing
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 c = player.position().add(0, 1, 0);
        Fx.sound(level, player.position(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.sendParticles(ParticleTypes.CRIT, c.x, c.y, c.z, 30, 0.6, 0.8, 0.6, 0.1);
        // fresh bond: the default (Splat) web is loaded and the owner's client
        // shows it immediately
        PowerData data = PowerService.data(player);
        // Every awaken overwrites any previously loaded type with Splat.
        data.setStrVar(SpiderTypeSync.LOADED_TYPE, WebType.SPLAT.key());
        // Push must follow the write so the snapshot carries Splat, not the old type.
        SpiderTypeSync.push(player);
    }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        // The base tick runs before the spider logic.
        super.passiveTick(player, data);
        SpiderSense.tick(player, data);
        // every 8 ticks: re-sync the client when the gauntlets go on or come off
        if ((player.tickCount & 7) == 0) {
            boolean now = SpiderTypeSync.hasGauntlets(player);
            // The gauntlet flag is kept as a float var; anything above 0.5 reads as worn.
            boolean was = data.var(GAUNTLET_FLAG, 0f) > 0.5f;
            if (now != was) {
                data.setVar(GAUNTLET_FLAG, now ? 1f : 0f);
                SpiderTypeSync.push(player);
            }
            // The visual state is refreshed on every check, not only when the flag flips.
            SpiderVisualState.setGauntlets(player, now);
        }
        // Runs every tick, but returns at once unless mastery rose past the last announced level.
        announceTypeUnlocks(player, data);
    }

    /** Chat: web types whose unlock level was reached since the last announcement. */
    private static void announceTypeUnlocks(ServerPlayer player, PowerData data) {
        int level = data.masteryLevel();
        int from = (int) data.var(TYPES_ANNOUNCED, 0f);
        // If mastery drops, the mark is not lowered. Types below the old mark are not announced
        // again after re-leveling.
        if (level <= from) return;
        for (WebType t : WebType.values()) {
            int gate = t.unlockLevel();
            // Only gates in the window (from, level] are announced. Gates of 0 or less are
            // starting types and never announced; from 2 to level 4 announces gates 3 and 4.
            if (gate <= 0 || gate <= from || gate > level) continue;
            String key = t.gauntletGated() ? "awakened.spider.type_unlocked_gauntlet"
                    : "awakened.spider.type_unlocked";
            player.displayClientMessage(Component.translatable(key,
                    t.displayName()).withStyle(ChatFormatting.GOLD), false);
        }
        data.setVar(TYPES_ANNOUNCED, level);
    }
}
