/*
 * Exercises the progression formulas directly, without the host. It covers the mastery threshold
 * per level, the skill XP and point rewards per level, and the fraction each formula reports for a
 * progress bar.
 */
package com.mimevel.awakened.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mimevel.awakened.core.progression.MasteryFormula;
import com.mimevel.awakened.core.skill.SkillFormula;
import org.junit.jupiter.api.Test;

class ProgressionFormulaTest {

    @Test
    void masteryThresholdGrowsLinearlyAndFractionClamps() {
        assertEquals(100.0, MasteryFormula.progressForNext(0));
        // The asserted thresholds fit 100 plus 50 per level: 100 + 50 × 10 = 600.
        assertEquals(600.0, MasteryFormula.progressForNext(10));
        assertEquals(0.5f, MasteryFormula.fraction(0, 50));
        assertEquals(1.0f, MasteryFormula.fraction(0, 500));
        assertEquals(0.0f, MasteryFormula.fraction(0, -5));
        assertEquals(1.0f, MasteryFormula.fraction(-2, 0), "a non-positive threshold counts as complete");
    }

    @Test
    void skillLevelsCostMoreAndGivePointsFromLevelTwo() {
        assertEquals(100.0, SkillFormula.xpForNext(1));
        assertEquals(200.0, SkillFormula.xpForNext(3));
        assertEquals(0, SkillFormula.pointsForLevel(1));
        assertEquals(4, SkillFormula.pointsForLevel(5));
        // Level 2 needs 150 XP, so 37.5 of it is a quarter of the way.
        assertEquals(0.25f, SkillFormula.fraction(2, 37.5));
        assertEquals(1.0f, SkillFormula.fraction(1, 1000));
    }
}
