package com.mimevel.awakened.content.entity.archevoker;

import com.mimevel.awakened.content.entity.boss.BossMove;

/**
 * One Arch-Evoker spell, as a {@link BossMove} bound to {@link ArchEvokerEntity}.
 */
public interface ArchEvokerMove extends BossMove<ArchEvokerEntity> {
}
