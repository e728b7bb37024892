package com.mimevel.awakened.client;

import com.mimevel.awakened.content.exosavant.ExoPiece;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.ExoVisual;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Hides the vanilla player model parts covered by built exosuit pieces for the
 * duration of one player render, restoring their visibility afterwards.
 */
public final class ExoSuitHide {

    /** Assembly progress at or above which covered body parts are hidden. */
    public static final float COVERED_MIN_ASSEMBLY = 0.97f;

    /** The one model this frame hid, set by onPre and cleared by onPost (same frame). */
    private static PlayerModel<?> hiddenModel;
    /**
     * A single saved set, so each Pre must be followed by its Post before the next Pre.
     */
    private static boolean vHead, vHat, vBody, vJacket, vLeftArm, vRightArm;
    private static boolean vLeftSleeve, vRightSleeve, vLeftLeg, vRightLeg, vLeftPants, vRightPants;


    private ExoSuitHide() {
    }

    /** Hides the core model parts covered by {@code mask}; does nothing unless suited. */
    public static void hideCovered(
            ModelPart head, ModelPart hat, ModelPart body,
            ModelPart leftArm, ModelPart rightArm,
            ModelPart leftLeg, ModelPart rightLeg,
            boolean suited, int mask) {
        // An unsuited player keeps every part as it is.
        if (!suited) return;
        if (headCovered(mask)) head.visible = false;
        if (hatCovered(mask)) hat.visible = false;
        if (bodyCovered(mask)) body.visible = false;
        if (armsCovered(mask)) { leftArm.visible = false; rightArm.visible = false; }
        if (legsCovered(mask)) { leftLeg.visible = false; rightLeg.visible = false; }
    }

    // Body-part coverage predicates for a built-piece mask.

    /** The head is never covered; the helmet only hides the hat layer. */
    public static boolean headCovered(int mask) {
        return false;
    }

    public static boolean hatCovered(int mask) {
        return (mask & ExoPiece.HELMET.bit()) != 0;
    }

    public static boolean bodyCovered(int mask) {
        return (mask & ExoPiece.CHESTPLATE.bit()) != 0;
    }

    public static boolean armsCovered(int mask) {
        return (mask & ExoPiece.GAUNTLETS.bit()) != 0;
    }

    public static boolean legsCovered(int mask) {
        // Legs hide only when both leggings and boots are built; either one alone leaves them
        // visible.
        int legMask = ExoPiece.LEGGINGS.bit() | ExoPiece.BOOTS.bit();
        return (mask & legMask) == legMask;
    }

    /** Subscribes the per-render pre/post handlers to the game bus. */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(ExoSuitHide::onPre);
        gameBus.addListener(ExoSuitHide::onPost);
    }

    private static void onPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        ExoVisual vis = player.getData(AwakenedAttachments.EXO_VISUAL);
        // Passing true steps the shared assembly entry toward 1 as a side effect; hiding waits
        // until it reaches 0.97.
        if (!vis.suited() || ExoSuitAssembly.progress(player.getId(), true) < COVERED_MIN_ASSEMBLY) {
            // Cleared so Post restores nothing for this render.
            hiddenModel = null;
            return; // untouched / mid-reveal — vanilla parts stay
        }
        PlayerModel<?> model = event.getRenderer().getModel();
        // All twelve flags are saved before anything is hidden, so Post restores the exact prior
        // state, including parts other code had already hidden.
        vHead = model.head.visible;
        vHat = model.hat.visible;
        vBody = model.body.visible;
        vJacket = model.jacket.visible;
        vLeftArm = model.leftArm.visible;
        vRightArm = model.rightArm.visible;
        vLeftSleeve = model.leftSleeve.visible;
        vRightSleeve = model.rightSleeve.visible;
        vLeftLeg = model.leftLeg.visible;
        vRightLeg = model.rightLeg.visible;
        vLeftPants = model.leftPants.visible;
        vRightPants = model.rightPants.visible;
        // Set before hiding so Post knows which model to restore.
        hiddenModel = model;
        int mask = vis.builtMask();
        hideCovered(model.head, model.hat, model.body,
                model.leftArm, model.rightArm, model.leftLeg, model.rightLeg, true, mask);
        // The second-layer parts (jacket/sleeve/pant) render on top of the core
        // parts and would poke through the gear, so hide them for the same
        // regions the core parts cover.
        if (bodyCovered(mask)) model.jacket.visible = false;
        if (armsCovered(mask)) { model.leftSleeve.visible = false; model.rightSleeve.visible = false; }
        if (legsCovered(mask)) { model.leftPants.visible = false; model.rightPants.visible = false; }
    }

    private static void onPost(RenderPlayerEvent.Post event) {
        if (hiddenModel == null) return;   // untouched, or Pre was gated off
        hiddenModel.head.visible = vHead;
        hiddenModel.hat.visible = vHat;
        hiddenModel.body.visible = vBody;
        hiddenModel.jacket.visible = vJacket;
        hiddenModel.leftArm.visible = vLeftArm;
        hiddenModel.rightArm.visible = vRightArm;
        hiddenModel.leftSleeve.visible = vLeftSleeve;
        hiddenModel.rightSleeve.visible = vRightSleeve;
        hiddenModel.leftLeg.visible = vLeftLeg;
        hiddenModel.rightLeg.visible = vRightLeg;
        hiddenModel.leftPants.visible = vLeftPants;
        hiddenModel.rightPants.visible = vRightPants;
        // Cleared so a later Post without a matching Pre does nothing.
        hiddenModel = null;
    }
}
