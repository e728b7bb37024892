package com.mimevel.awakened.content.summoning;

/**
 * Marks a ranged-capable summon that possession should drive as a melee fighter — {@link PossessAttacks}
 * skips its generic arrow volley and swings it instead.
 */
public interface PossessMelee {}
