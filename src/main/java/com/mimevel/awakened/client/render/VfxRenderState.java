package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.vfx.VfxEntity;

import net.minecraft.world.phys.Vec3;

/**
 * Per-frame render data for a VFX instance. Field names match {@link VfxEntity}.
 */
public class VfxRenderState {
    /** Entity age in ticks. */
    public float ageInTicks;
    /**
     * An uninitialised state renders as a sphere.
     */
    public VfxEntity.Kind kind = VfxEntity.Kind.SPHERE;
    public float scale = 1.0f;
    public Vec3 secondary = Vec3.ZERO;
    /**
     * Lifetime in ticks.
     */
    public int lifetime = 20;
    public float intensity = 1.0f;
    /**
     * Stored as RGB with no alpha; VfxColor.argb adds the alpha when drawing.
     */
    public int color = 0xFFC53A;
    /** Core colour override; -1 = derive from {@link #color}. */
    public int color2 = -1;
    /** Facing yaw. */
    public float yaw;
    /** Facing pitch. */
    public float pitch;
    /** Per-instance seed for deterministic layer variety. */
    public int seed;
    /** Owner entity id (-1 = none). Used by {@link VfxOwnerHide} to hide VFX by owner. */
    public int ownerId = -1;
    /** True renders with no depth test so the effect shows through walls and ground. */
    public boolean noDepth = false;
    /**
     * Defaults to 0, so no delay unless it is set.
     */
    public int delay = 0;
}
