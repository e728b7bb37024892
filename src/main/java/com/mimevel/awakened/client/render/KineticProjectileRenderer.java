package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.kineticcharger.KineticProjectile;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;

/**
 * Renders the kinetic projectile as its item, at full scale and full-bright.
 */
public final class KineticProjectileRenderer extends ThrownItemRenderer<KineticProjectile> {
    public KineticProjectileRenderer(EntityRendererProvider.Context context) {
        // Scale 1.0 draws the item at normal size. True makes it full-bright, ignoring the light
        // at the projectile's position.
        super(context, 1.0F, true);
    }
}
