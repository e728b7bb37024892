package com.mimevel.awakened.content.entity.duelist;

import com.mimevel.awakened.content.entity.boss.BossMove;

/**
 * A boss move specialized to Varkos.
 */
public interface VarkosMove extends BossMove<VarkosEntity> {
}
