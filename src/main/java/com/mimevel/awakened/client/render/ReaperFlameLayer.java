package com.mimevel.awakened.client.render;

import com.mimevel.awakened.client.ReaperAuraSettings;
import com.mimevel.awakened.client.ReaperAuraState;
import com.mimevel.awakened.content.reaper.ReaperAuraShape;
import com.mimevel.awakened.content.reaper.ReaperFx;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.joml.Vector3f;

/**
 * The Reaper's flame aura around the player, shaped by the equipped tier's
 * {@link ReaperAuraShape.Band}:
 * <ul>
 *   <li>{@link ReaperAuraShape.Band#CHEST} — a compact flickering brazier at the chest.</li>
 *   <li>{@link ReaperAuraShape.Band#BODY} — ribbons climbing up the body; tiers with lightning licks
 *       add crackling bolts over it.</li>
 * </ul>
 * Plus the shared fade: {@code shown} scales alpha (and, for the body band, height) so the flame
 * shrinks and vanishes as it drops.
 * <p>
 * Consumes {@link ReaperFx} (the aura palette/intensity) and the {@link ReaperAuraShape} mapping;
 * draws via {@link VfxDraw}.
 * <p>
 * Geometry is an N-ribbon ring around the body — each ribbon a {@code SEGS}-segment tapered
 * ribbon lapping up ({@link VfxGeometry#flameRibbon}), plus a shorter inner ring. The flicker
 * rides the flame's phase. The hot mid tone derives from {@link VfxColor#core}.
 */
public final class ReaperFlameLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    // ── Geometry / motion tuning ────────────────────────
    private static final int RIBBONS = 14;            // ribbons around the ring
    /**
     * Half of RIBBONS.
     */
    private static final int INNER_RIBBONS = 7;        // hotter core halves the count
    private static final int SEGS = 9;                 // segments per ribbon
    private static final float LEAN = 0.82f;           // how strongly the flames lick outward
    private static final float LICK_SPEED = 0.3f;      // lick phase speed per tick
    private static final float LICK_AMP = 0.55f;       // sway amplitude relative to the base radius
    private static final float RIBBON_W = 0.42f;       // ribbon width scale

    // Alpha envelopes (×255 ceiling).
    private static final float OUTER_ALPHA = 78f;
    private static final float INNER_ALPHA = 96f;
    /**
     * Compared with <=, so a shown value of exactly 0.01 already hides the flame.
     */
    private static final float MIN_SHOWN = 0.01f;      // shown at or below this hides the layer

    // Ribbon vertical layout in entity-local blocks.
    private static final float BASE_SINK = 0.12f;      // flame base pokes a touch under the base
    private static final float BASE_STAGGER = 0.22f;   // per-ribbon base jitter (organic row)

    public ReaperFlameLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partial, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        int tier;
        float shown;
        // Identity check: only the local player reads the settings value; everyone else uses the
        // tracked state by entity id.
        if (player == Minecraft.getInstance().player) {
            // Local player: own tier and the local settings value.
            tier = ReaperAuraState.localTier();
            shown = ReaperAuraSettings.get();
        } else {
            // Remote players: the tracked tier and shown value.
            tier = ReaperAuraState.trackedTier(player.getId());
            shown = ReaperAuraState.trackedShown(player.getId());
        }
        // Masking the id gives a seed of 0..255. At 0.61 rad per step, that shifts a player's
        // flicker phase by up to about 155.6 rad.
        drawFlame(ps, new VfxDraw.Sink(buffers), tier, shown, player.getBbHeight(), ageInTicks, player.getId() & 0xFF);
    }

    /** Equipped Reaper tier of the local player. */
    public static int localTier() {
        return ReaperAuraState.localTier();
    }

    /** Shown factor of the local player, from {@link ReaperAuraSettings}. */
    public static float localShown() {
        return ReaperAuraSettings.get();
    }

    /**
     * Draws the ribbon ring for one player. {@code bbHeight} scales the reach with the player's
     * height; {@code age} is the client clock that beats the licks; {@code seed} decorrelates
     * players (their flames don't beat in sync). Pure draw — tier/shown already resolved.
     */
    private static void drawFlame(PoseStack ps, VfxDraw.Sink sink, int tier, float shown, float bbHeight,
                                  float age, int seed) {
        // A negative tier means no aura.
        if (tier < 0 || shown <= MIN_SHOWN) return;
        // The tier picks the band and the shape; every band shares the same palette below.
        ReaperAuraShape.Band band = ReaperAuraShape.band(tier);
        if (band == ReaperAuraShape.Band.NONE) return;
        // Tier is scaled by 8 for the palette, e.g. tier 4 → 0.5.
        float tierF = tier / 8.0f;
        // Base → tip palette (tier body colour → core).
        int body = ReaperFx.auraBody(tierF);
        int core = ReaperFx.auraCore(tierF);
        // Geometry + brightness depend on the band.
        float baseR;
        float height;
        float intensity;
        if (band == ReaperAuraShape.Band.CHEST) {
            // Compact chest-high brazier.
            float flick = 0.9f + 0.1f * (float) Math.sin(age * 0.1);   // gentle candle flicker
            baseR = 0.5f * flick;
            height = 0.8f;
            intensity = ReaperFx.flameIntensityChest();
        } else {
            baseR = ReaperAuraShape.bodyRadius(tier);
            height = ReaperAuraShape.bodyHeight(tier, bbHeight, shown);
            intensity = ReaperFx.flameIntensityBody(tierF);
        }
        // The fade multiplies the tier/band intensity.
        intensity *= shown;
        // Zero radius or a faded-out body height draws nothing.
        if (baseR <= 0.001f || height <= 0.01f) return;           // fully faded → nothing

        // Hot mid-flame colour for the inner cone and the outer tips.
        int hot = VfxColor.core(body, core, 0.6f);

        int aOuter = VfxDraw.ia(OUTER_ALPHA, intensity);
        int aInner = VfxDraw.ia(INNER_ALPHA, intensity);
        // Alphas of 1 or below are invisible, so nothing is drawn.
        if (aOuter <= 1 && aInner <= 1) return;

        // baseR and height are assigned in branches, so they aren't effectively final; the lambda
        // needs these final copies.
        final float fBaseR = baseR;
        final float fHeight = height;
        // Flicker phase: smooth in time + per-player.
        float phase = age * LICK_SPEED + seed * 0.61f;
        float lean = baseR * LICK_AMP;
        float baseW = baseR * RIBBON_W;

        ps.pushPose();
        // Living-entity render layers run in the model's flipped space (scaled by -1,-1,1 and
        // shifted down by 1.501). This undoes both, putting the origin at the feet with +Y up.
        ps.translate(0.0f, 1.501f, 0.0f);
        // Un-flip so the +Y-up geometry stands along world Y.
        ps.scale(-1.0f, -1.0f, 1.0f);

        // For example, a 1.8-tall player gets a lift of 0.99 blocks.
        if (band == ReaperAuraShape.Band.CHEST) {
            // Small brazier: lift the whole cluster up to the chest.
            ps.translate(0.0f, bbHeight * 0.55f, 0.0f);
        }

        VfxDraw.additive(ps, sink, (pose, vc) -> {
            // OUTER ring — body colour, the full ribbon set.
            for (int i = 0; i < RIBBONS; i++) {
                // 14 ribbons are 2π/14 ≈ 0.449 rad apart.
                double a = (Math.PI * 2 * i) / RIBBONS;
                float bx = (float) (Math.cos(a) * fBaseR);
                float bz = (float) (Math.sin(a) * fBaseR);
                // Staggered base jitter keeps the ring organic instead of a perfect circle.
                float by = -BASE_SINK - BASE_STAGGER * hash01(i, 7);
                // Each ribbon gets its own lick phase so the licks don't beat in unison.
                float ph = phase + i * 0.7f;
                VfxGeometry.flameRibbon(pose, vc, bx, bz, by, fHeight,
                        baseW, SEGS, lean, ph, LEAN, body, hot, aOuter);
            }
            // INNER cone — the hot colour, SHORTER, SLIMMER, INSET.
            float innerR = fBaseR * 0.46f;
            float innerH = fHeight * 0.62f;
            float innerW = baseW * 0.85f;
            for (int i = 0; i < INNER_RIBBONS; i++) {
                // 7 inner ribbons are 2π/7 apart; the 0.4 rad offset keeps them from lining up
                // with the outer ones.
                double a = (Math.PI * 2 * i) / INNER_RIBBONS + 0.4;   // offset vs the outer ring
                float bx = (float) (Math.cos(a) * innerR);
                float bz = (float) (Math.sin(a) * innerR);
                // Base sits between -0.072 and -0.204, shallower than the outer ring's -0.12 to
                // -0.34.
                float by = -(BASE_SINK * 0.6f) - BASE_STAGGER * 0.6f * hash01(i, 13);
                float ph = phase * 1.25f + i * 0.9f;                  // faster inner flicker
                VfxGeometry.flameRibbon(pose, vc, bx, bz, by, innerH,
                        innerW, SEGS, lean * 0.7f, ph, LEAN * 0.7f, hot, hot, aInner);
            }
        });

        // Lightning licks crackle over the body flame, only for tiers that carry them.
        if (band == ReaperAuraShape.Band.BODY && ReaperAuraShape.hasLightningLicks(tier)) {
            // Called before popPose, so the bolts share the foot-origin, +Y-up frame set above.
            drawLightningLicks(ps, sink, tier, shown, bbHeight, baseR, age, body, core);
        }
        ps.popPose();
    }

    /**
     * Faint crackling bolts over the body flame: a few short jagged {@link VfxGeometry#arc}s fan
     * out from the torso to scattered points around it, re-seeded every two ticks so they jitter
     * in place. Additive, kept subtle (small, few, low alpha).
     */
    private static void drawLightningLicks(PoseStack ps, VfxDraw.Sink sink, int tier, float shown,
                                           float bbHeight, float baseR, float age,
                                           int body, int core) {
        // Density follows the tier and shown value (1-3 bolts).
        float strength = (tier / 8.0f) * shown;
        // For example, tier 8 at full shown gives 3 bolts; any strength below 0.5 gives 1.
        int tongues = 1 + (int) (strength * 2.0f);
        // Re-seed every two ticks so each bolt jitters in place.
        int crackle = (int) (age / 2.0f);
        int col = VfxColor.core(body, core, 0.4f);
        // The bolt alpha depends only on shown, not on tier.
        int alphaByte = VfxDraw.ia(70f, 0.35f * shown);
        if (alphaByte <= 1) return;
        // Replaces the colour's alpha byte with the faded one.
        int colorArgb = (alphaByte << 24) | (col & 0xFFFFFF);

        ps.pushPose();
        // Anchor on the torso.
        ps.translate(0.0, bbHeight * 0.5, 0.0);

        VfxDraw.additive(ps, sink, (pose, vc) -> {
            for (int i = 0; i < tongues; i++) {
                // A scattered direction + reach around the torso that drifts a touch per bolt.
                double a = crackle * 0.7 + i * (Math.PI * 2 / Math.max(1, tongues));
                // Reach is 0.6..1.1 and height (below) 0.25..0.6 around the torso anchor.
                float reach = 0.6f + 0.5f * hash01(crackle, i);
                float ex = (float) (Math.cos(a) * reach);
                float ez = (float) (Math.sin(a) * reach);
                float ey = 0.25f + 0.35f * hash01(crackle, i + 31);  // varied height
                Vector3f end = new Vector3f(ex, ey, ez);
                // Jagged zigzag bolt; thin and tight. Re-seeded by `crackle` so it flickers in place.
                VfxGeometry.arc(pose, vc, end, 0.08f, 4, 0.25f,
                        crackle * 131 + i * 17, colorArgb);
            }
        });
        ps.popPose();
    }

    /** Stable pseudo-random [0,1] from two ints — per-ribbon stagger without a per-frame RNG. */
    private static float hash01(int key, int salt) {
        // Integer overflow wraps by design. Equal inputs always give the same value, and the low
        // 16 bits over 65535 land in [0,1].
        int h = key * 374761393 + salt * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return (((h ^ (h >>> 16)) & 0xFFFF) / 65535.0f);
    }
}
