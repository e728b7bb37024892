package com.mimevel.awakened.mixin;

import net.minecraft.client.model.PlayerModel;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Empty mixin target on {@link PlayerModel}; it applies no changes.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerSuitHideMixin {
}
