/*
 * Draws two additive effects, the mushroom cloud and the dust dome, and register() binds each to
 * its VfxEntity kind in VfxComposites. Each drawer reads scale, age and intensity from the render
 * state plus a life fraction. From these it derives sizes and alpha-faded ARGB colors, then emits
 * layered geometry inside one VfxDraw.additive call.
 */
package com.mimevel.awakened.client.render;

import com.mimevel.awakened.content.vfx.VfxEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;

/**
 * Additive composites for the nuclear effects: the mushroom cloud and the
 * dust dome, both driven by a single {@code life} fraction.
 */
public final class NuclearComposites {

    private static final int WHITE      = 0xFFF5D2;
    private static final int GOLD       = 0xFFC846;
    private static final int AMBER      = 0xFF821E;
    private static final int DUST       = 0x96785A;

    private NuclearComposites() {}

    public static void register() {
        VfxComposites.register(VfxEntity.Kind.MUSHROOM, NuclearComposites::mushroom);
        VfxComposites.register(VfxEntity.Kind.DUST_DOME, NuclearComposites::dustDome);
    }

    private static void mushroom(PoseStack ps, VfxDraw.Sink c, VfxRenderState st, float life) {
        float s = st.scale;
        float age = st.ageInTicks;
        float i = st.intensity;

        // An ease-out of life: life 0.5 gives 1 - 0.25 = 0.75, so most growth happens early and it
        // flattens at 1.
        float grow = 1f - (1f - life) * (1f - life); // fast rise, smooth
        float stemH = s * (0.5f + 2.3f * grow);
        // Full alpha until life 0.78, then linear to 0 at life 1; life 0.89 gives 0.5.
        float fade = life < 0.78f ? 1f : 1f - (life - 0.78f) / 0.22f;
        // The cap widens only between life 0.15 and 0.70; life 0.425 gives 0.5, so capR = s * 1.4.
        float rise = Mth.clamp((life - 0.15f) / 0.55f, 0f, 1f);
        float capR = s * (0.6f + 1.6f * rise);
        // Truncating age * 0.5 keeps the roughness seed fixed for two ticks at a time, so the
        // jagged outline steps rather than changing every frame.
        int seed = (int) (age * 0.5f);
        float rough = 0.28f;
        int stem = VfxColor.argb(VfxDraw.ia(95f  * fade, i), AMBER);
        int capGold = VfxColor.argb(VfxDraw.ia(120f * fade, i), GOLD);

        int capCore = VfxColor.argb(VfxDraw.ia(100f * fade, i), WHITE);
        int lip = VfxColor.argb(VfxDraw.ia(78f  * fade, i), AMBER);
        // The white flash sphere starts at full strength and is gone by life 0.25.
        float flash = life < 0.25f ? 1f - life / 0.25f : 0f;
        int white = VfxColor.argb(VfxDraw.ia(150f * flash, i), WHITE);

        VfxDraw.additive(ps, c, (pose, vc) -> {
            if (flash > 0f) VfxGeometry.sphere(pose, vc, s * 0.4f, s * 0.8f, 8, 12, white);
            // stem, then cap, hot core and lower lip as layered domes.
            VfxGeometry.cylinder(pose, vc, 0.1f, s * 0.55f, stemH, s * 0.32f, 16, rough, seed, stem);
            // The cap domes start a little below the stem top, at fractions of capR, so they
            // overlap the stem instead of floating above it.
            VfxGeometry.dome(pose, vc, stemH - capR * 0.15f, capR, 9, 20, rough, seed + 7, capGold);
            VfxGeometry.dome(pose, vc, stemH - capR * 0.1f, capR * 0.62f, 7, 16, rough * 0.6f, seed + 13, capCore);
            VfxGeometry.dome(pose, vc, stemH - capR * 0.28f, capR * 1.05f, 5, 22, rough * 1.3f, seed + 19, lip);

            // Ground shock ring, shaking hard right after the impact.
            float impact = Math.max(0f, 1f - age / 9f);
            // impact falls from 1 at age 0 to 0 at age 9, so the ring radii wobble by up to 13
            // percent only right after spawn.
            float shake = 1f + impact * 0.13f * Mth.sin(age * 2.2f);
            float ri = s * (0.4f + 1.7f * grow) * shake;
            float ro = s * (0.75f + 1.7f * grow) * shake;
            // Ring alpha starts at 120 + 150 * impact and is scaled by (1 - life), so it is
            // brightest at impact and fades out over the whole lifetime.
            int ringA = VfxColor.argb(VfxDraw.ia((120f + 150f * impact) * (1f - life), i), GOLD);
            VfxGeometry.ring(pose, vc, 0.12f, ri, ro, 44, 0.3f, seed + 31, ringA);
            // The inner flash ring is drawn only while impact exceeds 0.05, which holds until
            // about age 8.5.
            if (impact > 0.05f) {
                int flashA = VfxColor.argb(VfxDraw.ia(200f * impact, i), WHITE);
                VfxGeometry.ring(pose, vc, 0.14f, ri * 0.4f, ri * 0.85f, 40, 0.35f, seed + 53, flashA);
            }
        });
    }

    private static void dustDome(PoseStack ps, VfxDraw.Sink c, VfxRenderState st, float life) {
        float s = st.scale;
        float i = st.intensity;
        // The dome radius goes from 0.5 * s to 1.4 * s along the same ease-out used by the
        // mushroom.
        float grow = 1f - (1f - life) * (1f - life);
        float r = s * (0.5f + 0.9f * grow);
        int a = VfxDraw.ia(70f * (1f - life), i);
        int dust = VfxColor.argb(a, DUST);
        int ringC = VfxColor.argb(VfxDraw.ia(150f * (1f - life), i), GOLD);

        float coreA = life < 0.4f ? 1f - life / 0.4f : 0f;
        int core = VfxColor.argb(VfxDraw.ia(150f * coreA, i), WHITE);
        VfxDraw.additive(ps, c, (pose, vc) -> {
            // Dust with an alpha of 0 or 1 is not drawn.
            if (a > 1) {
                VfxGeometry.sphere(pose, vc, 0f, r, 9, 16, dust);
            }
            if (coreA > 0f) VfxGeometry.sphere(pose, vc, 0f, s * 0.5f, 8, 14, core);
            // The ring spans r - 0.3s to r + 0.2s, and the inner edge is clamped to 0 so it never
            // goes negative.
            VfxGeometry.ring(pose, vc, 0.05f, Math.max(0f, r - s * 0.3f), r + s * 0.2f, 32, 0.22f, 3, ringC);
        });
    }
}
