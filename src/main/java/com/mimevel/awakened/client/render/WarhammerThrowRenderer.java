package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.exosavant.WarhammerThrowEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * Client renderer for the thrown {@link WarhammerThrowEntity}: vanilla's {@link ThrownItemRenderer} draws the
 * entity's item at 1.5x scale; {@code fullBright = false} so it is lit by the world.
 */
public final class WarhammerThrowRenderer extends ThrownItemRenderer<WarhammerThrowEntity> {

    public WarhammerThrowRenderer(EntityRendererProvider.Context context) {
        // Arguments are item scale and full-bright. The model comes from the entity's item, so the
        // hammer shows whatever item the entity carries.
        super(context, 1.5F, false);
    }
}
