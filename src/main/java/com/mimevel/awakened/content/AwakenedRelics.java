/*
 * Defines the built-in relics and registers each one with RelicRegistry when registerAll runs.
 * Each relic starts from Relic.builder with a string id, gets a rarity, a colour and one or more
 * stat entries, then is built and registered. A stat entry with a third argument ties it to one of
 * the private Condition constants, which read health, water or sprint state from a RelicContext;
 * entries without one carry no condition. The five signature relics also call signature(), and
 * their ids are public constants so other code can name them.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.core.relic.Condition;
import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicContext;
import com.mimevel.awakened.core.relic.RelicRegistry;
import com.mimevel.awakened.core.skill.Stat;

import net.minecraft.world.item.Rarity;

/**
 * Built-in relics, registered with {@link RelicRegistry}. Conditional bonuses ({@link Condition}s)
 * read the {@link RelicContext}.
 */
public final class AwakenedRelics {

    /**
     * Private constructor; the class has only static members.
     */
    private AwakenedRelics() {}

    // ---- Signature relic ids ---------------------------------------------------------------

    public static final String WARDENS_EYE = "wardens_eye";
    /**
     * These constants are the same strings passed to Relic.builder for the signature relics; the
     * plain stat relics use inline string literals instead.
     */
    public static final String SCALES_OF_JUDGMENT = "scales_of_judgment";
    public static final String FANGBINDER_SIGIL = "fangbinder_sigil";
    public static final String TIDECALLER_PEARL = "tidecaller_pearl";
    public static final String DUELISTS_EDGE = "duelists_edge";

    // ---- Condition predicates (read RelicContext) -------------------------------------------

    /** Active while at or above three-quarters health. */
    private static final Condition WHILE_HEALTHY =
            Condition.gate("while_healthy", ctx -> ctx.healthFraction() >= 0.75f);
    /** Scales with the fraction of health that is missing. */
    private static final Condition WHEN_WOUNDED =
            Condition.scale("when_wounded", ctx -> ctx.missingHealthFraction());
    /** Active while in water. */
    private static final Condition WHILE_IN_WATER =
            Condition.gate("while_in_water", ctx -> ctx.inWater());
    /** Active while sprinting. */
    private static final Condition WHILE_SPRINTING =
            Condition.gate("while_sprinting", ctx -> ctx.sprinting());

    /**
     * Registers ten plain stat relics and then five signature relics. Amounts follow two scales:
     * ABILITY_POWER is written as a fraction, 0.22 for the +22% of Warden's Eye, while MAX_HEALTH,
     * MAX_STAMINA and STAMINA_REGEN take flat amounts such as 2.0 or 20.0.
     */
    public static void registerAll() {
        // ---- Plain stat relics -------------------------------------------------------------

        RelicRegistry.register(Relic.builder("iron_charm")
                .rarity(Rarity.COMMON)
                .color(0xFFB0B0B8)
                .stat(Stat.MAX_HEALTH, 2.0f)
                .build());

        // swift_cells sets the stamina baseline of 20.0, doubled by stamina_matrix at 40.0;
        // Tidecaller Pearl sits between them at 30.0.
        RelicRegistry.register(Relic.builder("swift_cells")
                .rarity(Rarity.COMMON)
                .color(0xFF8FD6FF)
                .stat(Stat.MAX_STAMINA, 20.0f)
                .build());

        // warding_plate doubles iron_charm's health bonus from 2.0 to 4.0, and vital_core triples
        // it at 6.0.
        RelicRegistry.register(Relic.builder("warding_plate")
                .rarity(Rarity.UNCOMMON)
                .color(0xFFE07A7A)
                .stat(Stat.MAX_HEALTH, 4.0f)
                .build());

        // STAMINA_REGEN rises from 3.0 here to 6.0 at flux_conduit; two signature relics each add
        // a further 2.0.
        RelicRegistry.register(Relic.builder("kinetic_band")
                .rarity(Rarity.UNCOMMON)
                .color(0xFF7FE3D0)
                .stat(Stat.STAMINA_REGEN, 3.0f)
                .build());

        // 0.08 is the smallest ABILITY_POWER bonus; power_prism nearly doubles it to 0.15.
        RelicRegistry.register(Relic.builder("focus_lens")
                .rarity(Rarity.UNCOMMON)
                .color(0xFFB48BFF)
                .stat(Stat.ABILITY_POWER, 0.08f)
                .build());

        // vital_core is EPIC while stamina_matrix and flux_conduit below are RARE; rarity is set
        // for each relic by hand and is not derived from its amount.
        RelicRegistry.register(Relic.builder("vital_core")
                .rarity(Rarity.EPIC)
                .color(0xFFE5495B)
                .stat(Stat.MAX_HEALTH, 6.0f)
                .build());

        RelicRegistry.register(Relic.builder("stamina_matrix")
                .rarity(Rarity.RARE)
                .color(0xFF38C6FF)
                .stat(Stat.MAX_STAMINA, 40.0f)
                .build());

        RelicRegistry.register(Relic.builder("flux_conduit")
                .rarity(Rarity.RARE)
                .color(0xFF66E0FF)
                .stat(Stat.STAMINA_REGEN, 6.0f)
                .build());

        RelicRegistry.register(Relic.builder("power_prism")
                .rarity(Rarity.EPIC)
                .color(0xFFC77DFF)
                .stat(Stat.ABILITY_POWER, 0.15f)
                .build());

        // titans_heart is the only plain relic with two stat entries, 4.0 health plus 0.10 power,
        // each below the single-stat epics vital_core at 6.0 and power_prism at 0.15.
        RelicRegistry.register(Relic.builder("titans_heart")
                .rarity(Rarity.EPIC)
                .color(0xFFFFAA33)
                .stat(Stat.MAX_HEALTH, 4.0f)
                .stat(Stat.ABILITY_POWER, 0.10f)
                .build());

        // ---- Signature relics ---------------------------------------------------------------

        // Warden's Eye — +22% power at or above three-quarters health.
        RelicRegistry.register(Relic.builder(WARDENS_EYE)
                .signature()
                .rarity(Rarity.EPIC)
                .color(0xFF63C7E8)
                .stat(Stat.ABILITY_POWER, 0.22f, WHILE_HEALTHY)
                .build());

        // Scales of Judgment — +30% power, -4 max health.
        RelicRegistry.register(Relic.builder(SCALES_OF_JUDGMENT)
                .signature()
                .rarity(Rarity.EPIC)
                .color(0xFFE8C447)
                .stat(Stat.ABILITY_POWER, 0.30f)
                .stat(Stat.MAX_HEALTH, -4.0f)
                .build());

        // Fangbinder Sigil — up to +40% power, scaled by missing health.
        RelicRegistry.register(Relic.builder(FANGBINDER_SIGIL)
                .signature()
                .rarity(Rarity.EPIC)
                .color(0xFF8FE6B0)
                .stat(Stat.ABILITY_POWER, 0.40f, WHEN_WOUNDED)
                .build());

        // Tidecaller Pearl — +30 stamina and +2 stamina regen; a further +8 regen while in water.
        RelicRegistry.register(Relic.builder(TIDECALLER_PEARL)
                .signature()
                .rarity(Rarity.EPIC)
                .color(0xFF2E8BD6)
                .stat(Stat.MAX_STAMINA, 30.0f)
                .stat(Stat.STAMINA_REGEN, 2.0f)
                .stat(Stat.STAMINA_REGEN, 8.0f, WHILE_IN_WATER)
                .build());

        // Duelist's Edge — +2 stamina regen; +25% power while sprinting.
        RelicRegistry.register(Relic.builder(DUELISTS_EDGE)
                .signature()
                .rarity(Rarity.EPIC)
                .color(0xFFD8483F)
                .stat(Stat.STAMINA_REGEN, 2.0f)
                .stat(Stat.ABILITY_POWER, 0.25f, WHILE_SPRINTING)
                .build());
    }
}
