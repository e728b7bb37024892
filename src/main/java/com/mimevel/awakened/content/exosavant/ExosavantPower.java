package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.content.AwakenedItems;
import com.mimevel.awakened.core.AbilityGate;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.CraftRecipe;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerProgress;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** The Exosavant — five abilities and the progressively crafted suit. */
public final class ExosavantPower extends Power {
    public static final String ID = "exosavant";

    /** Knockback applied by a suited punch. */
    private static final double PUNCH_KNOCKBACK = 0.5;
    /**
     * Incoming damage per hit at or above this, from a hostile source, while suited, awards survival mastery.
     * Fall damage never counts.
     */
    private static final float TANK_THRESHOLD = 6f;

    public ExosavantPower() {
        super(ID, List.of(
                new RocketAbility(),
                new RocketChargeAbility(),
                new ChestBeamAbility(),
                new ScanPulseAbility(),
                new ArtilleryBarrageAbility()
        ));
        // Hold every power hotkey while the suit is assembling.
        AbilityGate.register(ExoSuit::isAssembling);
    }

    @Override
    public int themeColor() {
        return 0xFFC8E6FF;
    }

    /** The progress panel: one cell per piece, and a bar toward the next unbuilt piece. */
    @Override
    public PowerProgress progress(Player player, int masteryLevel) {
        // One read covers both the built plates and the chip.
        ExoVisual v = player.getData(AwakenedAttachments.EXO_VISUAL);
        int builtMask = v.builtMask();
        boolean chip = v.chipInstalled();
        List<PowerProgress.Stat> cells = new ArrayList<>();
        ExoPiece next = null;
        int built = 0;
        for (ExoPiece p : ExoPiece.values()) {
            // The chip is not a suit plate, so its cell reads the chip flag rather than a mask
            // bit.
            boolean isBuilt = p.countsAsSuit() ? (builtMask & p.bit()) != 0 : chip;
            boolean craftable = masteryLevel >= p.threshold();
            if (isBuilt) built++;
            else if (next == null) next = p;
            cells.add(new PowerProgress.Stat(p.shortName(), cellStatus(isBuilt, craftable, p.threshold())));
        }
        Component barLeft;
        Component barRight;
        float frac;
        if (next == null) {
            barLeft = Component.translatable("awakened.exosavant.progress.complete");
            barRight = Component.literal(built + " / " + ExoPiece.values().length);
            frac = 1f;
        } else {
            barLeft = Component.translatable("awakened.exosavant.progress.next", next.shortName());
            // The threshold is reached but the piece is not built yet, so the bar shows full.
            if (masteryLevel >= next.threshold()) {
                barRight = Component.translatable("awakened.exosavant.progress.ready");
                frac = 1f;
            } else {
                barRight = Component.translatable("awakened.exosavant.progress.to_go", next.threshold(), next.threshold() - masteryLevel);
                frac = gapFraction(masteryLevel, next);
            }
        }
        return new PowerProgress(frac, barLeft, barRight, cells);
    }

    /** One kit-cell word: built beats everything; an unbuilt cell says whether it's craftable yet, or what to reach. */
    private static Component cellStatus(boolean built, boolean craftable, int threshold) {
        if (built) return Component.literal("✔");
        return craftable
                ? Component.translatable("awakened.exosavant.progress.cell_ready")
                : Component.translatable("awakened.exosavant.progress.cell_locked", threshold);
    }

    /** How far {@code mastery} has walked from the previous threshold (or 0) to {@code next.threshold()}, 0..1, for the bar. */
    private static float gapFraction(int mastery, ExoPiece next) {
        // Treats the previous declared piece's threshold as the start of the span. For example,
        // previous 5, next 10 and mastery 7 give 0.4.
        int prev = next.ordinal() > 0 ? ExoPiece.values()[next.ordinal() - 1].threshold() : 0;
        int span = next.threshold() - prev;
        // Equal or falling thresholds would divide by zero or give a negative span, so the bar
        // shows full.
        if (span <= 0) return 1f;
        // Clamped so that mastery below the previous threshold reads 0.
        return Math.max(0f, Math.min(1f, (mastery - prev) / (float) span));
    }

    /** The shaped recipes for the Exosavant pieces. */
    @Override
    public List<CraftRecipe> recipes() {
        return suitRecipes();
    }

    /** The Exosavant six-piece recipe set, each gated at its own mastery tier. */
    public static List<CraftRecipe> suitRecipes() {
        return List.of(
                CraftRecipe.shaped(AwakenedItems.EXOSAVANT_GAUNTLETS.get(),
                                List.of("G G", "R R", "I I"),
                                Map.of('G', Items.GUNPOWDER, 'R', Items.REDSTONE, 'I', Items.IRON_BLOCK))
                        .withUnlock(ExoPiece.GAUNTLETS.threshold()),
                CraftRecipe.shaped(AwakenedItems.EXOSAVANT_BOOTS.get(),
                                List.of("D D", "CIC", "GIG"),
                                Map.of('D', Items.DIAMOND, 'C', Items.COPPER_BLOCK, 'I', Items.IRON_BLOCK, 'G', Items.GUNPOWDER))
                        .withUnlock(ExoPiece.BOOTS.threshold()),
                CraftRecipe.shaped(AwakenedItems.EXOSAVANT_CHESTPLATE.get(),
                                List.of("LBL", "RXR", "LBL"),
                                Map.of('L', Items.LAPIS_LAZULI, 'B', Items.BLUE_STAINED_GLASS, 'R', Items.REDSTONE, 'X', Items.DIAMOND_BLOCK))
                        .withUnlock(ExoPiece.CHESTPLATE.threshold()),
                CraftRecipe.shaped(AwakenedItems.EXOSAVANT_LEGGINGS.get(),
                                List.of("PAP", "AXA", "CPC"),
                                Map.of('P', Items.BLAZE_POWDER, 'A', Items.AMETHYST_SHARD, 'X', Items.DIAMOND_BLOCK, 'C', Items.COPPER_INGOT))
                        .withUnlock(ExoPiece.LEGGINGS.threshold()),
                CraftRecipe.shaped(AwakenedItems.EXOSAVANT_HELMET.get(),
                                List.of("ABA", "OSN", "R R"),
                                Map.of('A', Items.AMETHYST_SHARD, 'B', Items.BLUE_STAINED_GLASS, 'O', Items.GOLD_BLOCK,
                                        'S', Items.SPYGLASS, 'N', Items.NETHERITE_INGOT, 'R', Items.REDSTONE))
                        .withUnlock(ExoPiece.HELMET.threshold()),
                CraftRecipe.shaped(AwakenedItems.EXOSAVANT_CHIP.get(),
                                List.of("RCR", "NON", "RCR"),
                                Map.of('R', Items.REDSTONE, 'C', Items.COPPER_INGOT, 'N', Items.NETHERITE_INGOT, 'O', Items.GOLD_BLOCK))
                        .withUnlock(ExoPiece.CHIP.threshold())
        );
    }

    /** Switching off the Exosavant returns the stored plates to inventory. */
    @Override
    public void onReplaced(ServerPlayer player) {
        ExoSuit.drainStoreToInventory(player);
    }

    /** Migrates the legacy suit store on login, then sends the flight preference. */
    @Override
    public void onLogin(ServerPlayer player, PowerData data) {
        ExoSuit.migrateLegacyStore(player);
        ExoFlight.pushPref(player);
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ExoFlight.pushPref(player);
    }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        super.passiveTick(player, data);
        ExoSuit.update(player, data);
        ExoFlight.tick(player, data);
        ExoTags.tick(player);
        ScanReveal.tick(player);
        ExoAnalysis.tick(player, data);
        Failsafe.tick(player, data);
        // Synced last, so the broadcast snapshot reflects this tick's suit, flight, tag, scan,
        // analysis and Failsafe updates.
        ExoVisualState.sync(player, data);
    }

    /**
     * Suited: immune to fall damage, and heavy hits from hostile sources award survival mastery.
     * Unsuited: a lethal hit may be caught by the {@link Failsafe}.
     */
    @Override
    public float onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        // The base reduction is applied first, and everything below works on its result.
        float result = super.onIncomingDamage(player, source, amount);
        boolean suited = ExoSuit.isSuited(player);
        // Returns 0 before the mastery check, so a fall never awards survival mastery, however
        // heavy it is.
        if (suited && source.is(DamageTypeTags.IS_FALL)) {
            return 0.0F;
        }
        // Read after the base reduction, so only the damage that actually lands counts.
        if (suited) {
            // For example, a 7-point hit after reduction from a hostile source awards mastery, and
            // a 5-point hit does not.
            if (result >= TANK_THRESHOLD && isHostileThreat(player, source)) {
                MasterySystem.award(player, MasteryReason.SURVIVAL);
            }
            return result;
        }
        // Unsuited hits pass the already-reduced amount to the Failsafe, which compares it with
        // health plus absorption.
        return Failsafe.onLethal(player, source, result, PowerService.data(player));
    }

    /** Whether the damage source's entity is a hostile threat, by the shared {@link ExoTags#isHostileThreat} rule. */
    private static boolean isHostileThreat(ServerPlayer player, DamageSource source) {
        return ExoTags.isHostileThreat(source.getEntity(), player);
    }

    @Override
    public void onDealDamage(ServerPlayer attacker, LivingEntity victim) {
        super.onDealDamage(attacker, victim);
        // Hits on hostile threats award mastery regardless of suit state.
        if (ExoTags.isHostileThreat(victim, attacker)) {
            MasterySystem.award(attacker, MasteryReason.HIT);
        }
        // A suited punch adds knockback and an impact effect.
        if (!ExoSuit.isSuited(attacker)) {
            return;
        }
        // Only a direct melee hit from this attacker counts as a punch.
        DamageSource last = victim.getLastDamageSource();
        // Projectiles and other indirect hits fail the direct-entity check, so only a melee swing
        // gets the knockback.
        if (last == null || !last.is(DamageTypes.PLAYER_ATTACK)
                || last.getDirectEntity() != attacker) {
            return;
        }
        // The direction is attacker minus victim. Knockback pushes away from that direction, so
        // the victim is sent away from the attacker.
        victim.knockback(PUNCH_KNOCKBACK, attacker.getX() - victim.getX(), attacker.getZ() - victim.getZ());
        ServerLevel level = Dmg.serverLevel(attacker);
        // Effects are centred at mid-height of the victim's bounding box.
        Vec3 at = victim.position().add(0, victim.getBbHeight() * 0.5, 0);
        Fx.sound(level, at, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.4f, 1.6f);
        Fx.burst(level, ParticleTypes.CRIT, at, 8, 0.3, 0.1);
    }
}
