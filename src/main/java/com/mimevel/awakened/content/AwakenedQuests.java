/*
 * Declares the quest catalogue and passes every quest to QuestRegistry.register in the order
 * written: a first group of seven universal quests, five universal follow-ups, then one chain for
 * each of fifteen power ids. Quest.universal takes no power id, while Quest.of takes a power id
 * string as its second argument; both then take a trigger and three integers that are passed
 * through as written. A quest joins a chain through after, which names the id of a quest
 * registered earlier in this same method, and once marks it; both are called on the built Quest
 * before it reaches the registry. Every per-power chain ends in a REACH_MASTERY quest marked once.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.core.quest.Quest;
import com.mimevel.awakened.core.quest.QuestRegistry;
import com.mimevel.awakened.core.quest.QuestTrigger;

/**
 * Registers the universal quests and each power's quest chain with {@link QuestRegistry}. Later
 * quests in a chain name their predecessor via {@code after}.
 */
public final class AwakenedQuests {

    /**
     * Private constructor; everything here is static.
     */
    private AwakenedQuests() {}

    /**
     * Registers the whole catalogue in one pass. Because each after argument is a plain string, a
     * misspelt id is not caught by the compiler; every predecessor id used here matches an id
     * registered above the line that names it.
     */
    public static void registerAll() {
        // ==========================================================================
        // Universal quests — open to every player regardless of power.
        // ==========================================================================

        QuestRegistry.register(Quest.universal("first_blood", QuestTrigger.DEFEAT_ENEMIES, 5, 60, 100));
        // nemesis is the only quest here with the DEFEAT_BOSS trigger, and its first numeric
        // argument is 1.
        QuestRegistry.register(Quest.universal("nemesis", QuestTrigger.DEFEAT_BOSS, 1, 150, 400));
        // deep_delver heads the mining line: mother_lode and then master_miner each name the
        // previous id in after. The first numeric argument climbs 400, 1500, 4000 along that line.
        QuestRegistry.register(Quest.universal("deep_delver", QuestTrigger.MINE_BLOCKS, 400, 60, 140));
        // mother_lode is the only quest in the first universal group that has a predecessor; it is
        // registered right after deep_delver, so the id it names already exists when it is passed
        // in.
        QuestRegistry.register(
                Quest.universal("mother_lode", QuestTrigger.MINE_BLOCKS, 1500, 110, 300)
                        .after("deep_delver"));
        // once is applied to every CRAFT_ITEMS quest in this method: forge_hand, its follow-up
        // artisan, and sun_3 in the Sun chain.
        QuestRegistry.register(
                Quest.universal("forge_hand", QuestTrigger.CRAFT_ITEMS, 10, 50, 120).once());
        // far_walker's 6000 is the largest first numeric argument in the first group; its
        // follow-up globetrotter raises it to 20000.
        QuestRegistry.register(Quest.universal("far_walker", QuestTrigger.TRAVEL_DISTANCE, 6000, 70, 160));
        // long_dark uses SURVIVE_NIGHTS with 5; night_warden continues the same trigger at 15.
        QuestRegistry.register(Quest.universal("long_dark", QuestTrigger.SURVIVE_NIGHTS, 5, 90, 220));

        // ==========================================================================
        // Universal follow-ups — larger goals that unlock after an earlier universal quest.
        // ==========================================================================

        QuestRegistry.register(
                Quest.universal("executioner", QuestTrigger.DEFEAT_ENEMIES, 150, 140, 320).after("first_blood"));
        // master_miner names mother_lode rather than deep_delver, so it sits third in the mining
        // line and unlocks only after both earlier mining quests.
        QuestRegistry.register(Quest.universal("master_miner", QuestTrigger.MINE_BLOCKS, 4000, 150, 360)
                .after("mother_lode"));
        // artisan takes both after and once, so it carries a predecessor and the once mark at the
        // same time, as sun_3 does further down.
        QuestRegistry.register(
                Quest.universal("artisan", QuestTrigger.CRAFT_ITEMS, 30, 90, 220).after("forge_hand").once());
        // globetrotter keeps far_walker's TRAVEL_DISTANCE trigger and raises 6000 to 20000; the
        // other two numbers also rise, 70 to 120 and 160 to 300.
        QuestRegistry.register(Quest.universal("globetrotter", QuestTrigger.TRAVEL_DISTANCE, 20000, 120, 300)
                .after("far_walker"));
        // night_warden is the last universal quest; each of the five follow-ups keeps the trigger
        // of the quest it names in after.
        QuestRegistry.register(
                Quest.universal("night_warden", QuestTrigger.SURVIVE_NIGHTS, 15, 140, 360).after("long_dark"));

        // ==========================================================================
        // Per-power chains, each ending in a one-time mastery quest.
        // ==========================================================================

        // Regenerator.
        QuestRegistry.register(Quest.of("regenerator_1", "regenerator", QuestTrigger.LAND_HITS, 25, 50, 80));
        // Per-power chains share one shape: step N names step N-1 in after, ids are the power id
        // with a numbered suffix, and the power id string is repeated in every step. In the
        // Regenerator chain the third numeric argument rises 80, 140, 170, 200, 350.
        QuestRegistry.register(Quest.of("regenerator_2", "regenerator", QuestTrigger.DEFEAT_ENEMIES, 20, 75, 140)
                .after("regenerator_1"));
        QuestRegistry.register(Quest.of("regenerator_3", "regenerator", QuestTrigger.USE_SIGNATURE, 35, 90, 170)
                .after("regenerator_2"));
        QuestRegistry.register(Quest.of("regenerator_4", "regenerator", QuestTrigger.CLUTCH_SURVIVE, 6, 100, 200)
                .after("regenerator_3"));
        // Mastery step: as in every REACH_MASTERY quest here, the second numeric argument is 0,
        // and once closes the chain.
        QuestRegistry.register(Quest.of("regenerator_5", "regenerator", QuestTrigger.REACH_MASTERY, 8, 0, 350)
                .after("regenerator_4")
                .once());

        // Pyrokinetic.
        QuestRegistry.register(Quest.of("pyrokinetic_1", "pyrokinetic", QuestTrigger.LAND_HITS, 25, 55, 90));
        QuestRegistry.register(Quest.of("pyrokinetic_2", "pyrokinetic", QuestTrigger.DEFEAT_ENEMIES, 22, 75, 150)
                .after("pyrokinetic_1"));
        // Pyrokinetic puts CLUTCH_SURVIVE third and USE_SIGNATURE fourth, the reverse of the
        // Regenerator order; Cryokinetic, Storm Caller and Kinetic Charger follow the Pyrokinetic
        // order.
        QuestRegistry.register(Quest.of("pyrokinetic_3", "pyrokinetic", QuestTrigger.CLUTCH_SURVIVE, 5, 90, 180)
                .after("pyrokinetic_2"));
        QuestRegistry.register(Quest.of("pyrokinetic_4", "pyrokinetic", QuestTrigger.USE_SIGNATURE, 22, 100, 210)
                .after("pyrokinetic_3"));
        QuestRegistry.register(Quest.of("pyrokinetic_5", "pyrokinetic", QuestTrigger.REACH_MASTERY, 8, 0, 340)
                .after("pyrokinetic_4")
                .once());

        // Cryokinetic.
        QuestRegistry.register(Quest.of("cryokinetic_1", "cryokinetic", QuestTrigger.LAND_HITS, 25, 55, 90));
        QuestRegistry.register(
                Quest.of("cryokinetic_2", "cryokinetic", QuestTrigger.DEFEAT_ENEMIES, 22, 80, 150)
                        .after("cryokinetic_1"));
        QuestRegistry.register(Quest.of("cryokinetic_3", "cryokinetic", QuestTrigger.CLUTCH_SURVIVE, 6, 95, 190)
                .after("cryokinetic_2"));
        QuestRegistry.register(Quest.of("cryokinetic_4", "cryokinetic", QuestTrigger.USE_SIGNATURE, 24, 100, 210)
                .after("cryokinetic_3"));
        // cryokinetic_5 uses 9 as its first numeric argument where most mastery quests use 8;
        // Kinetic Charger, Hydrokinetic and Scaler also use 9.
        QuestRegistry.register(Quest.of("cryokinetic_5", "cryokinetic", QuestTrigger.REACH_MASTERY, 9, 0, 350)
                .after("cryokinetic_4")
                .once());

        // Storm Caller.
        QuestRegistry.register(Quest.of("storm_caller_1", "storm_caller", QuestTrigger.LAND_HITS, 25, 50, 80));
        QuestRegistry.register(
                Quest.of("storm_caller_2", "storm_caller", QuestTrigger.DEFEAT_ENEMIES, 20, 75, 140)
                        .after("storm_caller_1"));
        QuestRegistry.register(Quest.of("storm_caller_3", "storm_caller", QuestTrigger.CLUTCH_SURVIVE, 5, 90, 170)
                .after("storm_caller_2"));
        QuestRegistry.register(Quest.of("storm_caller_4", "storm_caller", QuestTrigger.USE_SIGNATURE, 22, 95, 200)
                .after("storm_caller_3"));
        QuestRegistry.register(Quest.of("storm_caller_5", "storm_caller", QuestTrigger.REACH_MASTERY, 8, 0, 330)
                .after("storm_caller_4")
                .once());

        // Teleporter.
        QuestRegistry.register(Quest.of("teleporter_1", "teleporter", QuestTrigger.LAND_HITS, 25, 55, 90));
        QuestRegistry.register(Quest.of("teleporter_2", "teleporter", QuestTrigger.DEFEAT_ENEMIES, 20, 75, 140)
                .after("teleporter_1"));
        // Teleporter and Graviton keep the Regenerator order, USE_SIGNATURE before CLUTCH_SURVIVE;
        // teleporter_3's 35 matches regenerator_3's.
        QuestRegistry.register(Quest.of("teleporter_3", "teleporter", QuestTrigger.USE_SIGNATURE, 35, 90, 160)
                .after("teleporter_2"));
        QuestRegistry.register(Quest.of("teleporter_4", "teleporter", QuestTrigger.CLUTCH_SURVIVE, 6, 100, 190)
                .after("teleporter_3"));
        QuestRegistry.register(Quest.of("teleporter_5", "teleporter", QuestTrigger.REACH_MASTERY, 8, 0, 340)
                .after("teleporter_4")
                .once());

        // Kinetic Charger.
        QuestRegistry.register(
                Quest.of("kinetic_charger_1", "kinetic_charger", QuestTrigger.LAND_HITS, 25, 55, 90));
        QuestRegistry.register(Quest.of("kinetic_charger_2", "kinetic_charger", QuestTrigger.DEFEAT_ENEMIES, 22, 75, 150)
                .after("kinetic_charger_1"));
        QuestRegistry.register(Quest.of("kinetic_charger_3", "kinetic_charger", QuestTrigger.CLUTCH_SURVIVE, 5, 95, 180)
                .after("kinetic_charger_2"));
        QuestRegistry.register(Quest.of("kinetic_charger_4", "kinetic_charger", QuestTrigger.USE_SIGNATURE, 24, 100, 210)
                .after("kinetic_charger_3"));
        QuestRegistry.register(Quest.of("kinetic_charger_5", "kinetic_charger", QuestTrigger.REACH_MASTERY, 9, 0, 350)
                .after("kinetic_charger_4")
                .once());

        // Graviton.
        QuestRegistry.register(Quest.of("graviton_1", "graviton", QuestTrigger.LAND_HITS, 25, 55, 90));
        QuestRegistry.register(
                Quest.of("graviton_2", "graviton", QuestTrigger.DEFEAT_ENEMIES, 20, 75, 140)
                        .after("graviton_1"));
        QuestRegistry.register(Quest.of("graviton_3", "graviton", QuestTrigger.USE_SIGNATURE, 32, 90, 180)
                .after("graviton_2"));
        QuestRegistry.register(Quest.of("graviton_4", "graviton", QuestTrigger.CLUTCH_SURVIVE, 6, 100, 190)
                .after("graviton_3"));
        QuestRegistry.register(Quest.of("graviton_5", "graviton", QuestTrigger.REACH_MASTERY, 8, 0, 340)
                .after("graviton_4")
                .once());

        // Chronokinetic.
        QuestRegistry.register(Quest.of("chronokinetic_1", "chronokinetic", QuestTrigger.LAND_HITS, 25, 55, 90));
        // The Chronokinetic chain has four steps, not five: it has no USE_SIGNATURE step,
        // CLUTCH_SURVIVE comes second, and chronokinetic_4 is already the mastery quest, so a step
        // inserted before mastery would need chronokinetic_4's after to name it.
        QuestRegistry.register(
                Quest.of("chronokinetic_2", "chronokinetic", QuestTrigger.CLUTCH_SURVIVE, 5, 95, 190)
                        .after("chronokinetic_1"));
        QuestRegistry.register(
                Quest.of("chronokinetic_3", "chronokinetic", QuestTrigger.DEFEAT_ENEMIES, 22, 80, 160)
                        .after("chronokinetic_2"));
        QuestRegistry.register(Quest.of("chronokinetic_4", "chronokinetic", QuestTrigger.REACH_MASTERY, 8, 0, 330)
                .after("chronokinetic_3")
                .once());

        // Shadow.
        QuestRegistry.register(Quest.of("shadow_1", "shadow", QuestTrigger.LAND_HITS, 25, 55, 90));
        QuestRegistry.register(
                Quest.of("shadow_2", "shadow", QuestTrigger.DEFEAT_ENEMIES, 20, 75, 140).after("shadow_1"));
        QuestRegistry.register(
                Quest.of("shadow_3", "shadow", QuestTrigger.USE_SIGNATURE, 30, 90, 180).after("shadow_2"));
        // shadow_4 reuses LAND_HITS, the trigger of shadow_1, raising 25 to 60; Hydrokinetic and
        // Nuclear repeat this with their fourth steps at 60.
        QuestRegistry.register(
                Quest.of("shadow_4", "shadow", QuestTrigger.LAND_HITS, 60, 100, 210).after("shadow_3"));
        QuestRegistry.register(Quest.of("shadow_5", "shadow", QuestTrigger.REACH_MASTERY, 10, 0, 360)
                .after("shadow_4")
                .once());

        // Sun.
        QuestRegistry.register(Quest.of("sun_1", "sun", QuestTrigger.USE_SIGNATURE, 15, 55, 90));
        QuestRegistry.register(
                Quest.of("sun_2", "sun", QuestTrigger.DEFEAT_ENEMIES, 20, 75, 150).after("sun_1"));
        // sun_3 is the only per-power step before mastery that is marked once, and the only
        // per-power CRAFT_ITEMS quest; the Sun chain opens with USE_SIGNATURE and has no LAND_HITS
        // step.
        QuestRegistry.register(
                Quest.of("sun_3", "sun", QuestTrigger.CRAFT_ITEMS, 8, 80, 160).after("sun_2").once());
        QuestRegistry.register(
                Quest.of("sun_4", "sun", QuestTrigger.USE_SIGNATURE, 30, 95, 200).after("sun_3"));
        QuestRegistry.register(
                Quest.of("sun_5", "sun", QuestTrigger.REACH_MASTERY, 10, 0, 360).after("sun_4").once());

        // Summoning.
        QuestRegistry.register(Quest.of("summoning_1", "summoning", QuestTrigger.DEFEAT_ENEMIES, 15, 55, 90));
        // Summoning also has four steps and no LAND_HITS quest; DEFEAT_ENEMIES appears twice, 15
        // and then 35, before summoning_4 closes the chain.
        QuestRegistry.register(
                Quest.of("summoning_2", "summoning", QuestTrigger.USE_SIGNATURE, 20, 80, 150).after("summoning_1"));
        QuestRegistry.register(
                Quest.of("summoning_3", "summoning", QuestTrigger.DEFEAT_ENEMIES, 35, 90, 180)
                        .after("summoning_2"));
        QuestRegistry.register(Quest.of("summoning_4", "summoning", QuestTrigger.REACH_MASTERY, 10, 0, 350)
                .after("summoning_3")
                .once());

        // Hydrokinetic.
        QuestRegistry.register(Quest.of("hydrokinetic_1", "hydrokinetic", QuestTrigger.LAND_HITS, 25, 55, 90));
        QuestRegistry.register(
                Quest.of("hydrokinetic_2", "hydrokinetic", QuestTrigger.DEFEAT_ENEMIES, 22, 75, 150)
                        .after("hydrokinetic_1"));
        QuestRegistry.register(
                Quest.of("hydrokinetic_3", "hydrokinetic", QuestTrigger.USE_SIGNATURE, 30, 90, 180)
                        .after("hydrokinetic_2"));
        QuestRegistry.register(Quest.of("hydrokinetic_4", "hydrokinetic", QuestTrigger.LAND_HITS, 60, 100, 210)
                .after("hydrokinetic_3"));
        QuestRegistry.register(Quest.of("hydrokinetic_5", "hydrokinetic", QuestTrigger.REACH_MASTERY, 9, 0, 350)
                .after("hydrokinetic_4")
                .once());

        // Pocket.
        QuestRegistry.register(Quest.of("pocket_1", "pocket", QuestTrigger.USE_SIGNATURE, 15, 55, 90));
        // Pocket opens with USE_SIGNATURE, so its LAND_HITS step comes second rather than first,
        // as in Scaler.
        QuestRegistry.register(
                Quest.of("pocket_2", "pocket", QuestTrigger.LAND_HITS, 25, 75, 140).after("pocket_1"));
        QuestRegistry.register(
                Quest.of("pocket_3", "pocket", QuestTrigger.DEFEAT_ENEMIES, 20, 85, 160).after("pocket_2"));
        QuestRegistry.register(Quest.of("pocket_4", "pocket", QuestTrigger.CLUTCH_SURVIVE, 6, 100, 190)
                .after("pocket_3"));
        QuestRegistry.register(Quest.of("pocket_5", "pocket", QuestTrigger.REACH_MASTERY, 10, 0, 360)
                .after("pocket_4")
                .once());

        // Nuclear.
        QuestRegistry.register(Quest.of("nuclear_1", "nuclear", QuestTrigger.LAND_HITS, 25, 55, 90));
        QuestRegistry.register(Quest.of("nuclear_2", "nuclear", QuestTrigger.DEFEAT_ENEMIES, 22, 75, 150)
                .after("nuclear_1"));
        QuestRegistry.register(Quest.of("nuclear_3", "nuclear", QuestTrigger.USE_SIGNATURE, 22, 95, 200)
                .after("nuclear_2"));
        QuestRegistry.register(Quest.of("nuclear_4", "nuclear", QuestTrigger.LAND_HITS, 60, 100, 210)
                .after("nuclear_3"));
        // nuclear_5 has the largest first numeric argument among mastery quests, 11, and the
        // largest third one, 370.
        QuestRegistry.register(Quest.of("nuclear_5", "nuclear", QuestTrigger.REACH_MASTERY, 11, 0, 370)
                .after("nuclear_4")
                .once());

        // Scaler.
        QuestRegistry.register(Quest.of("scaler_1", "scaler", QuestTrigger.USE_SIGNATURE, 15, 55, 90));
        QuestRegistry.register(
                Quest.of("scaler_2", "scaler", QuestTrigger.LAND_HITS, 25, 75, 150).after("scaler_1"));
        QuestRegistry.register(
                Quest.of("scaler_3", "scaler", QuestTrigger.CLUTCH_SURVIVE, 5, 90, 180).after("scaler_2"));
        // scaler_4 places DEFEAT_ENEMIES fourth, after CLUTCH_SURVIVE, the reverse of Pocket's
        // third and fourth steps.
        QuestRegistry.register(
                Quest.of("scaler_4", "scaler", QuestTrigger.DEFEAT_ENEMIES, 22, 95, 200).after("scaler_3"));
        QuestRegistry.register(Quest.of("scaler_5", "scaler", QuestTrigger.REACH_MASTERY, 9, 0, 350)
                .after("scaler_4")
                .once());
    }
}
