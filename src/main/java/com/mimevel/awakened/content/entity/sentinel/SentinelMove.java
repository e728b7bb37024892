package com.mimevel.awakened.content.entity.sentinel;

import com.mimevel.awakened.content.entity.boss.BossMove;

/**
 * A Sentinel ability — a move in the boss's kit, run by the shared boss move scheduler.
 */
public interface SentinelMove extends BossMove<SentinelEntity> {}
