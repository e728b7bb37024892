package com.mimevel.awakened.client;

import com.mimevel.awakened.content.spider.WebStrikeAbility;
import com.mimevel.awakened.content.spider.WebWingsAbility;
import com.mimevel.awakened.content.spider.WebZipAbility;
import com.mimevel.awakened.core.RealisticMovement;
import com.mimevel.awakened.core.net.SpiderStrikePayload;
import com.mimevel.awakened.core.net.SpiderSwingPayload;
import com.mimevel.awakened.core.net.SpiderZipPayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client half of the spider web abilities: swing, zip, strike and wings.
 *
 * <ul>
 *   <li>Press <b>Activate</b> on the swing slot to throw a web; release to <b>fling</b> along the swing.</li>
 *   <li>The zip slot pulls the player to the aimed block, or yanks the aimed entity.</li>
 *   <li>The strike slot dashes the player at a living target.</li>
 *   <li>The wings slot toggles gliding, which starts on a jump in mid-air.</li>
 *   <li>In hang: movement keys detach; <b>Sneak</b> lets the rope out, <b>Jump</b> reels it in.</li>
 * </ul>
 *
 * <p>With {@code realisticMovement} on, a web needs a block to anchor to and a miss only plays a
 * fail sound. Without it, a swing that misses anchors in the sky and a zip that misses pulls
 * toward a point in the air ahead.
 */
public final class SpiderSwingController {

    // how far the swing web reaches
    private static final double MAX_RANGE = 56;
    private static final double MIN_ROPE = 4;
    private static final double MAX_ROPE = 48;
    private static final double MIN_ANCHOR_DY = -1.5;          // a block anchor may sit at most this far below the eyes
    private static final double SKY_MIN_UP = 0.45;              // minimum upward component of a sky anchor's direction
    private static final double SKY_BASE = 26;                  // base sky rope length
    private static final double SKY_PER_SPEED = 11;
    private static final double SKY_MAX = 56;
    private static final double SKY_HANG_UP = 22;               // hang anchor height above the player
    private static final double SUBSTEP_DIST = 0.10;
    private static final int MIN_SUBSTEPS = 6;
    private static final int MAX_SUBSTEPS = 40;
    private static final double GRAVITY = 0.07;
    private static final double PUMP = 0.018;                    // forward thrust to build speed
    private static final double DRAG_REAL = 0.9995;             // drag with a block anchor
    private static final double DRAG_SKY = 0.998;
    private static final double MAX_SPEED = 2.0;                // swing and flight speed cap
    private static final double LAUNCH_BOOST = 1.25;            // fling oomph
    private static final double START_KICK = 0.4;               // forward push if starting slow
    private static final double START_KICK_BELOW = 0.32;        // horizontal speed under which the push applies
    private static final double DEAD_SPEED = 0.25;
    private static final int DEAD_DELAY = 10;

    // throw-flight (after release) — ends on landing or after a timeout
    private static final double FLIGHT_DRAG = 0.995;
    private static final double FLIGHT_MIN = 0.25;
    private static final int FLIGHT_MAX = 200;
    private static final double REEL_STEP = 0.45;
    private static final int REEL_EVERY = 2;
    // ── one-handed zip-line shot ──
    private static final double ZIP_RANGE = 48;
    private static final double ZIP_CONE_DEG = 5;       // multi-ray cone half-angle
    private static final double ZIP_MIN = 1.5;          // closer block hits are ignored
    private static final double ZIP_MAX = 1.6;          // pull speed cap
    private static final double ZIP_SHOOT_SPEED = 14;   // reach divided by this gives the wind-up ticks
    private static final int ZIP_SHOOT_MIN = 1, ZIP_SHOOT_MAX = 3;   // wind-up ticks; distance scales it
    private static final double ZIP_SHOOT_DRAG = 0.85;  // drag on the player's motion during the wind-up...
    private static final double ZIP_SHOOT_SINK = 0.03;  // ...plus a slight sink
    private static final double ZIP_YANK_IMPULSE = 0.7; // pull speed once the line attaches
    private static final double ZIP_PULL_ACCEL = 0.18;  // per-tick pull speed ramp
    private static final double ZIP_ARRIVE = 0.9;
    private static final double ZIP_RELEASE_DIST = 2.6;
    private static final double ZIP_RELEASE_UP = 0.28;  // vertical boost on release
    private static final double ZIP_CLIMB = 0.5;        // when pulled into a wall, climb the face
    private static final int ZIP_TIMEOUT = 40;           // hard cap; the stall watchdog should fire first
    private static final int ZIP_STALL = 7;             // pull wedged on geometry → release
    // air throw: distance of the target point along the look
    private static final double AIR_ZIP_DIST = 14;
    private static final double YANK_CONE_DEG = 6;      // grab-anything cone around the aim ray
    // ── web strike ── dashes the player at a living target and connects
    private static final double STRIKE_RANGE = 24;
    private static final double STRIKE_CONE_DEG = 7;
    private static final double STRIKE_PULL = 2.6;      // dash speed per tick
    private static final double STRIKE_CONTACT = 1.4;
    private static final int STRIKE_TIMEOUT = 24;
    private static final double STRIKE_MAX_SPEED = 2.2; // impact speed cap, also the camera intensity ceiling
    private static final double STRIKE_HOP_BACK = 0.55;
    private static boolean active;

    public static boolean active() { return active || zipping || striking || gliding; }
    private static boolean flight;
    private static Vec3 anchor = Vec3.ZERO;
    private static double ropeLen;
    private static boolean sky;
    private static boolean left;
    private static boolean hanging;
    private static Vec3 vel = Vec3.ZERO;
    private static int stillTicks;
    private static int groundTicks;
    private static int flightTicks;
    private static int swayPhase;
    private static boolean lastLeft;
    private static boolean activateHeld;
    private static int reelTick;
    // ── one-handed zip-line ──
    private static boolean zipping;
    private static boolean zipShooting;   // wind-up: line fires out after it
    private static int zipShootTicks;
    private static int zipShootTotal;     // full wind-up — drives the pose ease-in curve
    private static Vec3 zipTarget = Vec3.ZERO;
    private static int zipTicks;
    private static double zipPrevDist;
    private static int zipStallTicks;     // consecutive pull ticks with no distance progress
    private static Vec3 zipVel = Vec3.ZERO;
    // render hint for a yanked entity
    private static final int YANK_RENDER_TICKS = 8;
    private static int yankRenderId = -1;
    private static int yankRenderTicks;
    // ── glide (spider wings) ── release hands the glide velocity back to vanilla
    private static final double GLIDE_GRAVITY = 0.08;
    private static final double GLIDE_STEER = 0.1;
    private static final int FIREWORK_BOOST_TICKS = 20;
    private static boolean gliding;
    private static int glideBoostTicks;
    private static boolean wingsEnabled;  // spider's toggleable wings
    public static boolean wingsEnabled() { return wingsEnabled; }
    private static boolean jumpHeld;
    private static boolean wasOnGround;
    // body pitch while gliding: this base plus the clamped view pitch
    private static final double GLIDE_BASE_PITCH = Math.toRadians(90.0);
    private static final double GLIDE_TILT_FACTOR = 1.0;
    private static final double GLIDE_TILT_CLAMP = 70.0;
    // dive tuck ramps in between these view pitches
    private static final double TUCK_START = 25.0, TUCK_FULL = 72.0;
    private static final double SPEED_TUCK_START = 1, SPEED_TUCK_FULL = 1.9;
    private static final float SPEED_TUCK_MAX = 0.6f;          // most tuck speed alone can give
    // ── glide pose angles for the renderer ──
    public static final double GLIDE_ARM_SPREAD_DEG = 72, GLIDE_ARM_TUCK_DEG = 48, GLIDE_LEG_SPREAD_DEG = 22, GLIDE_LEG_TUCK_DEG = 16;
    // body and camera banking are disabled (bank angles are 0)
    private static final double GLIDE_SLIP_FULL = 30;
    private static final double GLIDE_BODY_BANK_DEG = 0;
    private static final double GLIDE_CAM_BANK_DEG = 0;
    private static float glideLean, glideLeanPrev;
    private static float smoothVelYaw; private static boolean velYawInit;
    private static final double VEL_YAW_SMOOTH = 1;
    private static boolean striking;
    private static LivingEntity strikeTarget;
    private static double strikeImpactSpeed;
    private static int strikeTicks;
    private static final int ZIP_POSE_SETTLE = 8;   // ticks the web pose lingers after a zip ends

    public static double glidePitchRadians(float xRotDeg) {
        // Example: xRot 30 gives 90 + 30 = 120° ≈ 2.09 rad. xRot -90 is clamped to -70, giving
        // 20°.
        double clamped = Math.max(-GLIDE_TILT_CLAMP, Math.min(GLIDE_TILT_CLAMP, xRotDeg));
        return GLIDE_BASE_PITCH + Math.toRadians(clamped) * GLIDE_TILT_FACTOR;
    }

    // 0 = spread, 1 = fully tucked; the larger of dive tuck and speed tuck
    public static float glideTuck(float xRotDeg, double speed) {
        // Example: xRot 48.5 gives a dive tuck of (48.5 - 25) / 47 = 0.5. Speed 1.45 gives a speed
        // tuck of 0.5 × 0.6 = 0.3, so the result is 0.5. Speed alone never exceeds 0.6.
        float dive = xRotDeg <= TUCK_START ? 0f : (float) Math.min(1.0, (xRotDeg - TUCK_START) / (TUCK_FULL - TUCK_START));
        float fast = speed <= SPEED_TUCK_START ? 0f
                : (float) Math.min(1.0, (speed - SPEED_TUCK_START) / (SPEED_TUCK_FULL - SPEED_TUCK_START)) * SPEED_TUCK_MAX;
        return Math.max(dive, fast);
    }

    // banking is off; while gliding the body and head follow the view yaw
    private static void updateGlideLean(Minecraft mc) {
        // The lean values are zeroed every tick, so glideLean(partialTick) always interpolates 0
        // to 0.
        glideLeanPrev = 0;
        glideLean = 0;
        velYawInit = false;
        if (!gliding) return;
        float viewYaw = mc.player.getYRot();
        mc.player.yBodyRot = viewYaw;
        mc.player.yHeadRot = viewYaw;
    }

    public static float glideLean(float partialTick) {
        return glideLeanPrev + (glideLean - glideLeanPrev) * partialTick;
    }

    public static double glideBodyRollRadians(float partialTick) {
        return Math.toRadians(glideLean(partialTick) * GLIDE_BODY_BANK_DEG);
    }

    public static float glideCameraRollDeg(float partialTick) {
        return glideLean(partialTick) * (float) GLIDE_CAM_BANK_DEG;
    }

    private SpiderSwingController() {}

    public static boolean gliding() { return gliding; }

    public static void fireworkBoost() {
        if (gliding) glideBoostTicks = FIREWORK_BOOST_TICKS;
    }

    public static boolean swinging() { return active && !flight; }

    public static boolean hanging() { return hanging; }

    public static boolean zipping() { return zipping; }

    // the zip arm pose: on while zipping, and kept for a few ticks after it ends
    // so touchdown doesn't snap straight to vanilla
    private static long zipPoseEndTick = -10000;
    public static boolean zipPoseActive() {
        if (zipping) return true;
        if (active || striking || gliding) return false;   // another pose owns the arms
        ClientLevel lvl = Minecraft.getInstance().level;
        // This counts game ticks since the end. The -10000 start keeps the pose off until a zip
        // has ended.
        return lvl != null && lvl.getGameTime() - zipPoseEndTick < ZIP_POSE_SETTLE;
    }
    private static void markZipPoseEnded() {
        ClientLevel lvl = Minecraft.getInstance().level;
        if (lvl != null) zipPoseEndTick = lvl.getGameTime();
    }

    public static boolean zipShooting() { return zipShooting; }
    // arm pose blends 0 → 1 across the 1-3 tick wind-up
    public static float zipAttachProgress() {
        // With a 3-tick wind-up, the result goes 0, 0.33, 0.67 as zipShootTicks counts down. It is
        // 1 once the wind-up is over. The zipShootTotal > 0 check guards the division.
        return zipShooting && zipShootTotal > 0 ? 1f - (float) zipShootTicks / zipShootTotal : 1f;
    }

    // id + age of a yanked entity, for the arm's line render (-1 = none)
    public static int yankRenderId() { return yankRenderTicks > 0 ? yankRenderId : -1; }
    /**
     * The age counts up 0..8 as yankRenderTicks counts down.
     */
    public static int yankRenderAge() { return YANK_RENDER_TICKS - yankRenderTicks; }
    // pulling toward the anchor, wind-up done
    public static boolean zipPulling() { return zipping && !zipShooting; }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SpiderSwingController::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player all state is dropped, including the Activate edge. A press held across
        // a world change does not fire again.
        if (mc.player == null) { clearLocal(); activateHeld = false; reelTick = 0; glideLeanPrev = 0; glideLean = 0; return; }
        updateGlideLean(mc);

        if (yankRenderTicks > 0) yankRenderTicks--;
        // A null id here (not awakened, no power, or empty slot) matches none of the slot names,
        // so the tick only tracks keys.
        String abilityId = activeSpiderAbilityId(mc);
        boolean spider = "spider".equals(ClientPowerState.get().powerId());
        boolean swingSlot = "web_swing".equals(abilityId);
        boolean zipSlot = "web_zip".equals(abilityId);
        boolean strikeSlot = "web_strike".equals(abilityId);
        boolean wingsSlot = "web_wings".equals(abilityId);
        // a fresh jump press while airborne (and not on the ground last tick) starts a glide;
        // not in water, not during another web move, and not with an elytra on
        boolean jumpDown = mc.options.keyJump.isDown() && mc.screen == null;
        boolean onGround = mc.player.onGround();
        // A glide needs a fresh jump press, and the player must not have been on the ground last
        // tick. The jump that leaves the ground therefore never starts a glide; a second press in
        // the air does. A swing already in its flight phase does not block it.
        if (spider && wingsEnabled && jumpDown && !jumpHeld && !onGround && !wasOnGround
                && !mc.player.isInWater() && !gliding
                && (!active || flight) && !zipping && !striking && !hasElytra(mc.player)) {
            startGlide(mc);
        }
        jumpHeld = jumpDown;
        wasOnGround = onGround;
        if ((!spider || !wingsEnabled) && gliding) stopGlide(true);   // lost spider/wings → cancel
        if (!swingSlot && !zipSlot && !strikeSlot && !wingsSlot) {
            // activateHeld is still tracked here. Switching to a web slot with Activate held does
            // not count as a new press.
            activateHeld = AwakenedKeybinds.ACTIVATE.isDown() && mc.screen == null;   // not our slot: only track the key
            return;
        }
        boolean down = AwakenedKeybinds.ACTIVATE.isDown() && mc.screen == null;
        if (swingSlot) {
            // Swing acts on both edges: a press throws and a release of a live swing flings.
            if (down && !activateHeld) tryStart(mc);
            else if (!down && activateHeld && active && !flight) end(true);
        } else if (zipSlot) {
            // one throw per press
            if (down && !activateHeld && !zipping) tryZip(mc);
        } else if (strikeSlot) {
            if (down && !activateHeld && !striking) tryStrike(mc);
        } else {
            if (down && !activateHeld) toggleWings(mc);
        }
        activateHeld = down;

        // hang controls: any movement key detaches, sneak lets the rope out, jump reels it in
        if (active && hanging && mc.screen == null) {
            if (mc.options.keyUp.isDown() || mc.options.keyDown.isDown()
                    || mc.options.keyLeft.isDown() || mc.options.keyRight.isDown()) {
                exitHang();
                reelTick = 0;
                return;
            }
            boolean reelDown = mc.options.keyShift.isDown();
            boolean reelUp = mc.options.keyJump.isDown();
            if (!reelDown && !reelUp) {
                reelTick = 0;
            } else if (reelTick++ % REEL_EVERY == 0) {
                // Rope changes happen on every other tick while a key is held, 0.45 blocks each.
                // Letting out is capped at 1.8 blocks past the current distance, so the slack
                // never grows far beyond where the player hangs.
                if (reelDown) ropeLen = Math.min(ropeLen + REEL_STEP, anchor.distanceTo(mc.player.position()) + 1.8);
                // The rope is never reeled shorter than MIN_ROPE.
                if (reelUp) ropeLen = Math.max(MIN_ROPE, ropeLen - REEL_STEP);
            }
        }
    }

    private static String activeSpiderAbilityId(Minecraft mc) {
        ClientPowerState state = ClientPowerState.get();
        if (!state.awakened()) return null;
        Power power = PowerRegistry.get(state.powerId());
        if (power == null) return null;
        Ability ability = power.ability(state.activeSlot());
        return ability == null ? null : ability.id();
    }

    private static int slotOf(String id) {
        Power power = PowerRegistry.get(ClientPowerState.get().powerId());
        if (power == null) return -1;
        // Returns the first slot whose ability has this id, or -1 when the power has none.
        for (int i = 0; i < power.abilityCount(); i++) if (id.equals(power.ability(i).id())) return i;
        return -1;
    }

    private static int swingSlot() {
        return slotOf("web_swing");
    }

    private static void tryStart(Minecraft mc) {
        if ((active && !flight) || gliding || mc.player == null || mc.level == null) return;
        Player player = mc.player;
        boolean wantHang = false;
        Vec3 anchorPoint;
        boolean isSky;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 endPoint = eye.add(look.scale(MAX_RANGE));
        BlockHitResult hit = mc.level.clip(new ClipContext(eye, endPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The ray reaches 56 blocks, but a block hit is only used within 48 of the feet and no
        // more than 1.5 below the eyes. Any other hit is handled like a miss.
        if (hit.getType() == HitResult.Type.BLOCK
                && hit.getLocation().y >= eye.y + MIN_ANCHOR_DY
                && hit.getLocation().distanceTo(player.position()) <= MAX_ROPE) {
            anchorPoint = hit.getLocation();
            isSky = false;
        } else if (RealisticMovement.clientEnabled()) {
            // strict mode: throws connect to blocks only — and say so
            if (mc.level != null) mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.2f, false);
            return;
        } else if (wantHang) {
            // hang: anchor straight above the player
            anchorPoint = player.position().add(0, SKY_HANG_UP, 0);
            isSky = true;
        } else {
            // no block in reach: anchor in the sky. The aim is raised to at least SKY_MIN_UP,
            // and the rope grows with horizontal speed.
            Vec3 dir = look;
            if (dir.y < SKY_MIN_UP) {
                Vec3 flat = new Vec3(dir.x, 0, dir.z);
                flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
                // The direction is rebuilt as a unit vector with an upward part of exactly 0.45.
                // Its horizontal part is scaled by sqrt(1 - 0.45²) ≈ 0.893. Looking straight up or
                // down falls back to +z.
                dir = flat.scale(Math.sqrt(1 - SKY_MIN_UP * SKY_MIN_UP)).add(0, SKY_MIN_UP, 0);
            }
            dir = dir.normalize();
            Vec3 dm = player.getDeltaMovement();
            double hSpeedIn = Math.sqrt(dm.x * dm.x + dm.z * dm.z);
            // Example: a horizontal speed of 1.0 gives 26 + 11 = 37 blocks. From about 2.73 upward
            // it stays at the 56 cap.
            double skyLen = Math.min(SKY_BASE + hSpeedIn * SKY_PER_SPEED, SKY_MAX);
            anchorPoint = player.position().add(dir.scale(skyLen));
            isSky = true;
        }
        double len = anchorPoint.distanceTo(player.position());
        // Anchors closer than 4 blocks are dropped before any state changes, so nothing is sent
        // for them.
        if (len < MIN_ROPE) return;

        int slot = swingSlot();
        // The slot is looked up after the anchor is computed. Without a swing slot on the current
        // power, nothing changes.
        if (slot < 0) return;

        anchor = anchorPoint;
        ropeLen = len;
        sky = isSky;
        // alternate the web-pose arm per shot
        left = !lastLeft;
        lastLeft = left;
        hanging = wantHang;
        flight = false;
        flightTicks = 0;
        stillTicks = 0;
        groundTicks = 0;
        vel = player.getDeltaMovement();
        double hSpeed = Math.sqrt(vel.x * vel.x + vel.z * vel.z);
        // A slow start gets a forward shove of 0.4 along the flat look, with a slight 0.1 dip.
        if (!wantHang && hSpeed < START_KICK_BELOW) vel = vel.add(forwardKick(look));
        active = true;
        // arm the pose and the anchor locally before the server answers
        SpiderClientState.set(true, wantHang, anchor.x, anchor.y, anchor.z, left);
        // Mode 5 is sent for a hang and 0 for a swing, together with the anchor and arm side.
        send(new SpiderSwingPayload(wantHang ? SpiderSwingPayload.START_HANG : SpiderSwingPayload.START, slot, anchor.x, anchor.y, anchor.z, left));
    }

    // release flings with the swing's velocity; ending a hang drops the player softly
    private static void end(boolean released) {
        Minecraft mc = Minecraft.getInstance();
        if (!active) return;
        boolean wasHanging = hanging;

        Player player = mc.player;
        boolean onGround = player != null && player.onGround();
        int slot = swingSlot();
        // a hang ends in a soft drop, not a swing-speed launch
        Vec3 launch = vel;
        if (wasHanging) {
            Vec3 look = player != null ? player.getLookAngle() : new Vec3(0, 0, 1);
            // The drop is a fixed 0.2 along the look horizontally and 0.2 down, whatever the swing
            // speed was.
            launch = new Vec3(look.x * 0.2, -0.2, look.z * 0.2);
        } else if (released) {
            // Example: a release at speed 1.2 leaves at 1.5.
            launch = launch.scale(LAUNCH_BOOST);
        }
        if (player != null) player.setDeltaMovement(launch);   // client-authoritative: carry the fling
        // tell the server the outcome: fling (released swing) or plain stop
        if (slot >= 0 && !flight) send(SpiderSwingPayload.of(released && !wasHanging ? SpiderSwingPayload.END_RELEASE : SpiderSwingPayload.END_DIVE, slot));
        if (released && !wasHanging && mc.level != null && mc.player != null) {
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.6f, 1.3f, false);
        }
        boolean inWater = player != null && player.isInWater();
        // only a released, airborne swing with enough speed becomes a flight
        if (released && !wasHanging && !onGround && !inWater && launch.length() >= DEAD_SPEED) {
            // The swing keeps active = true so tickMovement runs tickFlight. The boosted launch
            // becomes the flight velocity.
            flight = true;
            hanging = false;
            flightTicks = 0;
            vel = launch;
            active = true;
            SpiderClientState.reset();   // no web during ballistic flight — the pose belongs to the swing only
        } else {
            clearLocal();
        }
    }

    private static Vec3 forwardKick(Vec3 look) {
        Vec3 h = new Vec3(look.x, 0, look.z);
        h = h.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : h.normalize();
        return h.scale(START_KICK).add(0, -0.1, 0);
    }

    private static void toggleWings(Minecraft mc) {
        wingsEnabled = !wingsEnabled;
        if (!wingsEnabled && gliding) stopGlide(true);
        if (mc.player != null) {
            Component msg = wingsEnabled && hasElytra(mc.player)
                    ? Component.translatable("awakened.spider.wings_on_elytra")
                            .withStyle(ChatFormatting.YELLOW)   // wings don't start a glide while an elytra is worn
                    : Component.translatable(
                            wingsEnabled ? "awakened.spider.wings_on" : "awakened.spider.wings_off")
                            .withStyle(wingsEnabled ? ChatFormatting.GREEN : ChatFormatting.GRAY);
            mc.player.displayClientMessage(msg, true);
            mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(),
                    SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.PLAYERS, 0.6f,
                    wingsEnabled ? 1.4f : 0.9f, false);
        }
    }

    private static boolean hasElytra(Player player) {
        return player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA);
    }

    private static void startGlide(Minecraft mc) {
        Player player = mc.player;
        if (player == null || mc.level == null) return;
        // check stamina client-side so a glide the server would refuse never starts
        if (!ClientPowerState.get().infiniteStamina()
                && ClientPowerState.get().stamina() < WebWingsAbility.cost()) return;
        // The stamina check reads only client state. Nothing is sent or changed if it fails.
        int slot = slotOf("web_wings");
        if (slot < 0) return;
        gliding = true;
        // a swing in progress gives way to the glide
        active = false;
        flight = false;
        flightTicks = 0;
        vel = player.getDeltaMovement();   // keep the current motion as the glide base
        if (vel.horizontalDistance() < 0.1) {   // dead-still jump: a little forward shove
            Vec3 look = player.getLookAngle();
            vel = vel.add(look.x * 0.25, 0, look.z * 0.25);
        }
        send(SpiderSwingPayload.of(SpiderSwingPayload.WINGS_START, slot));
        mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.7f, 0.8f, false);
    }

    private static void stopGlide(boolean notifyServer) {
        if (!gliding) return;
        gliding = false;
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            player.setDeltaMovement(vel);          // hand your speed back to vanilla
            // hurtMarked is set alongside the handed-back velocity.
            player.hurtMarked = true;
        }
        if (notifyServer) {
            int slot = slotOf("web_wings");
            if (slot >= 0) send(SpiderSwingPayload.of(SpiderSwingPayload.WINGS_END, slot));
        }
    }

    // elytra-style glide; landing or water ends it
    private static void tickGlide(Player player) {
        if (player.onGround() || player.isInWater()) { stopGlide(true); return; }
        Vec3 look = player.getLookAngle();
        double pitch = Math.toRadians(player.getXRot());
        double horizLook = Math.sqrt(look.x * look.x + look.z * look.z);
        double horizVel = vel.horizontalDistance();
        double cos = Math.cos(pitch);
        double cosSq = cos * cos;
        // The added vertical velocity is 0.08 × (-1 + 0.75·cos²(pitch)). Looking level that is
        // -0.02 per tick; looking straight down it is the full -0.08.
        vel = vel.add(0, GLIDE_GRAVITY * (-1 + cosSq * 0.75), 0);
        if (vel.y < 0 && horizLook > 0) {  // falling turns into forward speed along the look
            // The lift is 10% of the fall speed, scaled by cos². For example, falling at -1.0
            // while level adds 0.1 forward and 0.1 up.
            double lift = vel.y * -0.10 * cosSq;
            vel = vel.add(look.x * lift / horizLook, lift, look.z * lift / horizLook);
        }
        if (pitch < 0 && horizLook > 0) {  // climbing trades horizontal speed for height
            // Negative xRot means looking up. The thrust is horizVel × sin(up angle) × 0.04, taken
            // from horizontal speed and added upward 3.2 times over.
            double thrust = horizVel * -Math.sin(pitch) * 0.04;
            vel = vel.add(-look.x * thrust / horizLook, thrust * 3.2, -look.z * thrust / horizLook);
        }
        // steer the horizontal velocity toward the look direction
        if (horizLook > 0) {
            // Steering keeps the horizontal speed and turns it toward the look. It closes 10% of
            // the gap each tick.
            vel = vel.add((look.x / horizLook * horizVel - vel.x) * GLIDE_STEER, 0,
                    (look.z / horizLook * horizVel - vel.z) * GLIDE_STEER);
        }
        vel = vel.multiply(0.99, 0.98, 0.99);
        // firework rocket in progress: push toward a target speed along the look
        if (glideBoostTicks > 0) {
            glideBoostTicks--;
            // During a rocket boost, each tick closes half the gap to 1.5 along the look, plus a
            // 0.1 shove. This lasts for the 20 ticks set by fireworkBoost.
            double target = 1.5;
            vel = vel.add(
                    look.x * 0.1 + (look.x * target - vel.x) * 0.5,
                    look.y * 0.1 + (look.y * target - vel.y) * 0.5,
                    look.z * 0.1 + (look.z * target - vel.z) * 0.5);
        }
        vel = moveAndReconcile(player, vel, vel);
    }

    private static void tryZip(Minecraft mc) {
        if (zipping || mc.player == null || mc.level == null) return;
        if (!ClientPowerState.get().infiniteStamina()
                && ClientPowerState.get().stamina() < WebZipAbility.cost()) return;
        int slot = slotOf("web_zip");
        if (slot < 0) return;
        Player player = mc.player;
        // an aimed entity wins unless the terrain hit is clearly nearer
        Vec3 terrain = zipRaycast(mc, player);
        Entity yank = yankPick(mc, player);
        if (yank != null && betterThanTerrain(player, yank, terrain)) {
            // yank the picked entity; the server applies the pull
            send(SpiderZipPayload.yank(slot, yank.getId()));
            yankRenderId = yank.getId();
            yankRenderTicks = YANK_RENDER_TICKS;
            mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                    SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.7f, 1.6f, false);
            return;
        }
        Vec3 hit = terrain;
        if (hit != null) {
            if (hit.distanceTo(player.position()) < ZIP_MIN) return;   // already on top of it
            startZip(mc, player, slot, hit, true);
            return;
        }
        if (RealisticMovement.clientEnabled()) {
            // realistic mode: no block, no zip — and say so
            mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.6f, 1.2f, false);
            return;
        }
        // otherwise zip toward a point in the air ahead
        startZip(mc, player, slot, airZipPoint(player), false);
    }

    // air-zip point: AIR_ZIP_DIST along the look from the eyes
    private static Vec3 airZipPoint(Player player) {
        return player.getEyePosition().add(player.getLookAngle().scale(AIR_ZIP_DIST));
    }

    // shared start of every zip: claim the state, remember the target, tell the server
    private static void startZip(Minecraft mc, Player player, int slot, Vec3 anchor, boolean grace) {
        // a glide or swing in progress yields to the zip
        stopGlide(true);
        endSwingState();
        zipTarget = anchor;
        zipping = true;
        zipTicks = 0;
        zipStallTicks = 0;
        zipPrevDist = Double.MAX_VALUE;
        zipVel = Vec3.ZERO;
        // redirect the incoming motion onto the target line, capped at ZIP_MAX
        Vec3 incoming = player.getDeltaMovement();
        double incomingSpeed = incoming.length();
        Vec3 toAnchor = anchor.subtract(player.position());
        if (incomingSpeed > 1.0e-4 && toAnchor.lengthSqr() > 1.0e-4) {
            // Incoming motion is turned onto the line to the target with its speed kept, capped at
            // 1.6. Example: 2.5 becomes 1.6 toward the target.
            player.setDeltaMovement(toAnchor.normalize().scale(Math.min(incomingSpeed, ZIP_MAX)));
        }
        // wind-up length grows with reach, ZIP_SHOOT_MIN to ZIP_SHOOT_MAX ticks
        double reach = anchor.distanceTo(player.position());
        zipShooting = true;
        // Example: a reach of 30 gives round(30 / 14) = 2 wind-up ticks. A reach of 5 rounds to 0
        // and is raised to 1. The 48 range gives round(3.43) = 3.
        zipShootTotal = (int) Math.max(ZIP_SHOOT_MIN, Math.min(ZIP_SHOOT_MAX, Math.round(reach / ZIP_SHOOT_SPEED)));
        zipShootTicks = zipShootTotal;
        // The arm side alternates with the swing throws through the shared lastLeft.
        SpiderClientState.setZip(true, anchor.x, anchor.y, anchor.z, !lastLeft);
        lastLeft = !lastLeft;   // same arm alternation as the web swing
        mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.7f, 1.5f, false);
        // The second argument is false for a block target and true for an air zip.
        send(SpiderZipPayload.self(slot, !grace));
    }

    // nearest living entity or item along the aim: a direct ray hit wins, otherwise
    // the one closest to the aim inside the yank cone
    private static Entity yankPick(Minecraft mc, Player player) {
        ClientLevel level = mc.level;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(ZIP_RANGE));
        AABB search = player.getBoundingBox().expandTowards(look.scale(ZIP_RANGE)).inflate(1.0);
        // cos(6°) ≈ 0.9945. Starting the best value at this bound means a cone pick only counts
        // inside the 6° cone.
        double coneCos = Math.cos(Math.toRadians(YANK_CONE_DEG));
        Entity rayBest = null; double rayBestDistSqr = ZIP_RANGE * ZIP_RANGE;
        Entity coneBest = null; double coneBestCos = coneCos;
        for (Entity e : level.getEntitiesOfClass(Entity.class, search,
                c -> c != player && c.isAlive()
                        && (c instanceof LivingEntity || c instanceof ItemEntity))) {
            // exact ray test: AABB.clip returns the near face, so this is the range gate too
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(eye, end);
            // A ray hit counts only within ZIP_RANGE of the eyes, and the nearest ray hit beats
            // any cone pick.
            if (hit.isPresent()) {
                double distSqr = eye.distanceToSqr(hit.get());
                if (distSqr < rayBestDistSqr) { rayBestDistSqr = distSqr; rayBest = e; }
            }
            Vec3 toCenter = e.getBoundingBox().getCenter().subtract(eye);
            double dist = toCenter.length();
            // An entity centred on the eyes is skipped to avoid a division by near-zero.
            if (dist > ZIP_RANGE || dist < 1.0e-3) continue;
            double cos = toCenter.scale(1 / dist).dot(look);
            if (cos > coneBestCos) { coneBestCos = cos; coneBest = e; }
        }
        return rayBest != null ? rayBest : coneBest;
    }

    // the entity wins unless the terrain hit is more than a block nearer
    private static boolean betterThanTerrain(Player player, Entity target, Vec3 terrain) {
        if (terrain == null) return true;
        double toTarget = target.getBoundingBox().getCenter().distanceTo(player.getEyePosition());
        double toTerrain = terrain.distanceTo(player.getEyePosition());
        // Example: an entity 10 blocks away beats terrain at 9.5, but not terrain at 8.5.
        return toTarget <= toTerrain + 1.0;
    }

    // nearest block hit among five rays: the look itself plus up/down/left/right
    // tilted by ZIP_CONE_DEG
    private static Vec3 zipRaycast(Minecraft mc, Player player) {
        ClientLevel level = mc.level;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 best = null;
        double bestDist = Double.MAX_VALUE;
        // The sideways rays add sin(5°) ≈ 0.087 of a perpendicular axis before normalizing, which
        // tilts each about 5° off the look. Looking straight up or down falls back to a +z flat
        // direction for the axes.
        double s = Math.sin(Math.toRadians(ZIP_CONE_DEG));
        Vec3 flat = new Vec3(look.x, 0, look.z);
        flat = flat.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flat.normalize();
        Vec3 rightAxis = flat.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 upAxis = rightAxis.cross(look).normalize();
        Vec3[] dirs = {
            look,
            look.add(upAxis.scale(s)).normalize(),
            look.add(upAxis.scale(-s)).normalize(),
            look.add(rightAxis.scale(s)).normalize(),
            look.add(rightAxis.scale(-s)).normalize(),
        };
        for (Vec3 dir : dirs) {
            BlockHitResult res = level.clip(new ClipContext(eye, eye.add(dir.scale(ZIP_RANGE)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (res.getType() == HitResult.Type.BLOCK) {
                double d = res.getLocation().distanceTo(eye);
                if (d < bestDist) { bestDist = d; best = res.getLocation(); }
            }
        }
        return best;
    }

    public static void forceStop() {
        clearLocal();
    }

    // drop only the swing state, leaving zip/strike/glide alone
    private static void endSwingState() {
        active = false;
        flight = false;
        hanging = false;
        flightTicks = 0;
        vel = Vec3.ZERO;
    }

    private static void clearLocal() {
        // markZipPoseEnded must run before zipping is cleared, since it is the check.
        if (zipping) markZipPoseEnded();   // the zip pose lingers, same as an arrival
        active = false;
        flight = false;
        hanging = false;
        zipping = false;
        zipShooting = false;
        zipShootTicks = 0;
        zipTicks = 0;
        striking = false;
        strikeTicks = 0;
        strikeTarget = null;
        strikeImpactSpeed = 0;
        gliding = false;
        glideBoostTicks = 0;
        vel = Vec3.ZERO;
        stillTicks = 0;
        groundTicks = 0;
        flightTicks = 0;
        SpiderClientState.reset();
    }

    private static void exitHang() {
        hanging = false;
        stillTicks = 0;
        Player player = Minecraft.getInstance().player;
        // Leaving a hang with almost no speed gets the same start shove as a slow throw.
        if (player != null && vel.length() < START_KICK_BELOW) vel = vel.add(forwardKick(player.getLookAngle()));
        SpiderClientState.set(true, false, anchor.x, anchor.y, anchor.z, left);   // same rope, swing pose back
        int slot = swingSlot();
        if (slot >= 0) send(SpiderSwingPayload.of(SpiderSwingPayload.UNHANG, slot));
    }

    public static void tickMovement(Player player) {
        // Only one mode moves the player per tick, in this order: strike, then zip, then glide,
        // then swing.
        if (striking) { tickStrike(player); return; }
        if (zipping) { tickZip(player); return; }
        if (gliding) { tickGlide(player); return; }
        if (!active) return;
        if (hanging) tickHang(player);
        else if (flight) tickFlight(player);
        else tickSwing(player);
    }

    // the client moves the player; the server is told when the line attaches and when it stops
    private static void tickZip(Player player) {
        if (zipShooting) {
            // wind-up: coast under drag with a slight sink
            Vec3 v = player.getDeltaMovement();
            Vec3 hang = new Vec3(v.x * ZIP_SHOOT_DRAG, v.y * ZIP_SHOOT_DRAG - ZIP_SHOOT_SINK,
                    v.z * ZIP_SHOOT_DRAG);
            zipVel = moveAndReconcile(player, hang, hang);
            if (--zipShootTicks <= 0) {
                // zipAttachProgress reads 1 from this tick on.
                zipShooting = false;
                // line attached: start pulling toward the anchor, with a camera dip
                Vec3 pull = zipTarget.subtract(player.position());
                // The line attaches on the tick the wind-up count reaches 0. The pull starts from
                // a fixed 0.7 toward the target, whatever speed was left after the drag.
                zipVel = pull.lengthSqr() < 1.0e-4 ? Vec3.ZERO : pull.normalize().scale(ZIP_YANK_IMPULSE);
                SpiderCamera.triggerZipDip();
                if (Minecraft.getInstance().level != null)
                    Minecraft.getInstance().level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                            SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 0.8f, 0.7f, false);
                int slot = slotOf("web_zip");
                if (slot >= 0) send(SpiderZipPayload.pull(slot));
            }
            return;
        }
        Vec3 remaining = zipTarget.subtract(player.position());
        double dist = remaining.length();
        // The pull ends with a fling within 2.6 blocks of the target, or after 40 pull ticks.
        // After the first pull tick, the distance must shrink by at least 0.08 each tick. Seven
        // ticks in a row without that drop the player instead.
        if (dist <= ZIP_RELEASE_DIST || ++zipTicks >= ZIP_TIMEOUT) {
            releaseZip(player, true);
            return;
        }
        // stall watch: no progress for ZIP_STALL ticks drops the player off the line
        if (zipTicks > 1 && dist > zipPrevDist - 0.08) { if (++zipStallTicks >= ZIP_STALL) { releaseZip(player, false); return; } }
        else zipStallTicks = 0;
        zipPrevDist = dist;
        Vec3 dir = dist > 1.0e-4 ? remaining.scale(1 / dist) : new Vec3(0, 1, 0);
        // The pull speed grows by 0.18 per tick up to 1.6. From the 0.7 attach impulse that is
        // 0.88, 1.06, 1.24, 1.42, then 1.6 on the fifth tick.
        double speed = Math.min(ZIP_MAX, zipVel.length() + ZIP_PULL_ACCEL);
        zipVel = dir.scale(speed);
        Vec3 moved = moveAndReconcile(player, zipVel, zipVel);
        // The climb applies only against a wall, more than 1.9 blocks out, and with the target
        // more than half a block above the feet. Near the end, or with the target level or below,
        // the player keeps sliding along the face.
        if (player.horizontalCollision && dist > 1.9 && zipTarget.y > player.getY() + 0.5) {
            // pulled into a wall below the anchor: climb the face
            player.setDeltaMovement(moved.x, ZIP_CLIMB, moved.z);
            player.move(MoverType.SELF, new Vec3(0, ZIP_CLIMB, 0));
            player.resetFallDistance();
        }
    }

    private static void releaseZip(Player player, boolean fling) {
        zipping = false;
        zipShooting = false;
        zipTicks = 0;
        markZipPoseEnded();   // keep the pose briefly after the zip
        if (player != null) {
            // A fling keeps the pull's horizontal speed and floors its vertical part at 0 before
            // adding 0.28. A pull heading down at -0.5 therefore leaves at +0.28.
            if (fling) {
                // keep the pull and add a small upward boost
                player.setDeltaMovement(zipVel.x, Math.max(zipVel.y, 0) + ZIP_RELEASE_UP, zipVel.z);
                player.hurtMarked = true;
            } else {
                // stalled: drop, keeping only downward motion
                Vec3 v = player.getDeltaMovement();
                // All horizontal motion is dropped and upward motion is zeroed. Only a fall is
                // kept.
                player.setDeltaMovement(0, Math.min(v.y, 0), 0);
            }
        }
        int slot = slotOf("web_zip");
        if (slot >= 0) send(SpiderZipPayload.stop(slot));
        SpiderClientState.reset();
    }

    // ── web strike ── dash along the line at a picked living target and connect on contact
    private static void tryStrike(Minecraft mc) {
        if (striking || mc.player == null || mc.level == null) return;
        if (!ClientPowerState.get().infiniteStamina()
                && ClientPowerState.get().stamina() < WebStrikeAbility.cost()) return;
        int slot = slotOf("web_strike");
        if (slot < 0) return;
        Player player = mc.player;
        LivingEntity target = strikePick(mc, player);
        if (target == null) {
            // whiff: let the slot key answer when it has nothing to bite
            mc.level.playLocalSound(player.getX(), player.getY(), player.getZ(),
                    SoundEvents.FENCE_GATE_OPEN, SoundSource.PLAYERS, 0.4f, 1.6f, false);
            return;
        }
        // The impact speed is the player's speed when the strike starts, capped at 2.2.
        strikeImpactSpeed = Math.min(player.getDeltaMovement().length(), STRIKE_MAX_SPEED);
        stopGlide(true);
        endSwingState();   // yield any swing in progress, exactly like the zip does
        strikeTarget = target;
        striking = true;
        strikeTicks = 0;
        // reuse the zip visual for the cable
        Vec3 c = target.getBoundingBox().getCenter();
        // The cable starts at the target centre and follows it each tick in tickStrike.
        SpiderClientState.setZip(true, c.x, c.y, c.z, !lastLeft);
        lastLeft = !lastLeft;
        send(SpiderStrikePayload.start(slot));
    }

    // like yankPick, but living targets only and only with a clear line of sight
    private static LivingEntity strikePick(Minecraft mc, Player player) {
        ClientLevel level = mc.level;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(STRIKE_RANGE));
        AABB search = player.getBoundingBox().expandTowards(look.scale(STRIKE_RANGE)).inflate(1.0);
        double coneCos = Math.cos(Math.toRadians(STRIKE_CONE_DEG));
        LivingEntity rayBest = null; double rayBestDistSqr = STRIKE_RANGE * STRIKE_RANGE;
        LivingEntity coneBest = null; double coneBestCos = coneCos;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, search,
                c -> c != player && c.isAlive())) {
            // Targets behind blocks are dropped before either the ray test or the cone test.
            if (!clearShot(level, eye, e, player)) continue;
            Optional<Vec3> hit = e.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isPresent()) {
                double distSqr = eye.distanceToSqr(hit.get());
                if (distSqr < rayBestDistSqr) { rayBestDistSqr = distSqr; rayBest = e; }
            }
            Vec3 toCenter = e.getBoundingBox().getCenter().subtract(eye);
            double dist = toCenter.length();
            if (dist > STRIKE_RANGE || dist < 1.0e-3) continue;
            double cos = toCenter.scale(1 / dist).dot(look);
            if (cos > coneBestCos) { coneBestCos = cos; coneBest = e; }
        }
        return rayBest != null ? rayBest : coneBest;
    }

    private static boolean clearShot(Level level, Vec3 eye, Entity target, Player player) {
        Vec3 to = target.getBoundingBox().getCenter();
        BlockHitResult hit = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // A block hit still counts as clear if its squared distance is within 0.5 of the target
        // centre's. Terrain right at the target does not block it.
        return hit.getType() == HitResult.Type.MISS
                || eye.distanceToSqr(hit.getLocation()) >= eye.distanceToSqr(to) - 0.5;
    }

    private static void tickStrike(Player player) {
        if (strikeTarget == null || !strikeTarget.isAlive() || strikeTarget.isRemoved()
                || ++strikeTicks > STRIKE_TIMEOUT) { endStrike(player, false); return; }
        Vec3 tc = strikeTarget.getBoundingBox().getCenter();
        SpiderClientState.setZip(true, tc.x, tc.y, tc.z, SpiderClientState.leftArm());
        // The distance is measured from the player's mid-height to the target's centre. Contact is
        // within 1.4 blocks.
        Vec3 remaining = tc.subtract(player.position().add(0, player.getBbHeight() * 0.5, 0));
        double dist = remaining.length();
        if (dist <= STRIKE_CONTACT) { connect(player); return; }
        // fly straight at the target at a fixed speed
        Vec3 dir = dist > 1.0e-4 ? remaining.scale(1 / dist) : player.getLookAngle();
        Vec3 v = dir.scale(STRIKE_PULL);
        Vec3 moved = moveAndReconcile(player, v, v);
        // climb out of a geometry snag
        if (player.horizontalCollision && Math.abs(moved.x) + Math.abs(moved.z) < 0.05) {
            // The climb applies only when a wall stopped almost all horizontal motion, less than
            // 0.05 on x and z combined.
            player.setDeltaMovement(moved.x, 0.5, moved.z);
            player.move(MoverType.SELF, new Vec3(0, 0.5, 0));
            player.resetFallDistance();
        }
    }

    // contact: tell the server, kick the camera, and hop back off the target
    private static void connect(Player player) {
        int slot = slotOf("web_strike");
        if (slot >= 0 && strikeTarget != null) {
            send(SpiderStrikePayload.hit(slot, strikeTarget.getId(), strikeImpactSpeed));
        }
        // Example: an impact speed of 1.1 gives intensity 0.5. The speed is fixed at the start of
        // the strike, not at contact.
        float intensity = (float) Math.min(1.0, strikeImpactSpeed / STRIKE_MAX_SPEED);
        SpiderCamera.triggerStrikeFlip(intensity);
        if (strikeTarget != null) {
            Vec3 back = new Vec3(player.getX() - strikeTarget.getX(), 0, player.getZ() - strikeTarget.getZ());
            back = back.lengthSqr() < 1.0e-4 ? player.getLookAngle().scale(-1) : back.normalize();
            // The hop is 0.55 horizontally away from the target plus 0.32 up. A target at the same
            // x and z gives a hop straight back from the look.
            player.setDeltaMovement(back.x * STRIKE_HOP_BACK, 0.32, back.z * STRIKE_HOP_BACK);
        }
        endStrike(player, true);
    }

    private static void endStrike(Player player, boolean connected) {
        striking = false;
        strikeTicks = 0;
        strikeTarget = null;
        strikeImpactSpeed = 0;
        if (player != null && !connected) {
            // missed: fall plainly, keeping only downward motion
            Vec3 v = player.getDeltaMovement();
            player.setDeltaMovement(0, Math.min(v.y, 0), 0);
        }
        SpiderClientState.reset();
    }

    private static void tickFlight(Player player) {
        if (player.isInWater()) { clearLocal(); return; }
        // Gravity is applied before drag, and the result is capped at 2.0. The flight also ends in
        // water, on landing, or after 200 ticks.
        Vec3 v = vel.add(0, -GRAVITY, 0).scale(FLIGHT_DRAG);
        double speed = v.length();
        if (speed > MAX_SPEED) v = v.scale(MAX_SPEED / speed);
        apply(player, v);
        if (player.onGround() || ++flightTicks >= FLIGHT_MAX) clearLocal();
    }

    private static void tickSwing(Player player) {
        // sub-stepped pendulum: gravity and pump each step, with the rope as a length
        // limit that strips outward velocity; the result is then moved and reconciled
        Vec3 startPos = player.position();
        Vec3 pos = startPos;
        Vec3 v = vel;
        Vec3 look = player.getLookAngle();
        // The step count follows the speed, about one step per 0.10 blocks, clamped to 6..40. A
        // speed of 1.5 gives ceil(15) = 15 steps; a speed of 0.3 would give 3, so it is raised to
        // 6.
        int subSteps = (int) Math.max(MIN_SUBSTEPS, Math.min(MAX_SUBSTEPS, Math.ceil(vel.length() / SUBSTEP_DIST)));
        // Gravity and pump are split evenly across the sub-steps, so a tick adds the same total
        // whatever the step count. With 15 steps, gravity is 0.07 / 15 ≈ 0.0047 per step.
        double gPer = GRAVITY / subSteps;
        double pumpPer = PUMP / subSteps;
        for (int i = 0; i < subSteps; i++) {
            v = v.add(0, -gPer, 0);
            Vec3 toAnchor = anchor.subtract(pos);
            double dist = toAnchor.length();
            Vec3 radialDir = dist > 1.0e-4 ? toAnchor.scale(1 / dist) : new Vec3(0, 1, 0);
            // The pump is the look direction with its component along the rope removed. It can
            // only push around the arc, never along the rope.
            Vec3 tangent = look.subtract(radialDir.scale(look.dot(radialDir)));
            if (tangent.lengthSqr() > 1.0e-4) v = v.add(tangent.normalize().scale(pumpPer));
            Vec3 predicted = pos.add(v.scale(1.0 / subSteps));
            Vec3 fromAnchor = predicted.subtract(anchor);
            double pd = fromAnchor.length();
            // Only the outward part of the velocity is removed when the rope is taut. Inward
            // motion is kept, so the rope limits length like a rope rather than holding it fixed
            // like a rod.
            if (pd > ropeLen && pd > 1.0e-4) {
                pos = anchor.add(fromAnchor.scale(ropeLen / pd));
                Vec3 ropeDir = pos.subtract(anchor).scale(1.0 / ropeLen);
                double radialOut = v.dot(ropeDir);
                if (radialOut > 0) v = v.subtract(ropeDir.scale(radialOut));
            } else {
                pos = predicted;   // slack rope → projectile segment
            }
        }
        v = v.scale(sky ? DRAG_SKY : DRAG_REAL);
        double speed = v.length();
        if (speed > MAX_SPEED) { v = v.scale(MAX_SPEED / speed); speed = MAX_SPEED; }

        Vec3 p = startPos;
        // This is measured from the position before this tick's move. With ropeLen = 20, the
        // player counts as low only when more than 12 blocks below the anchor.
        boolean belowAnchorNow = anchor.y - p.y > ropeLen * 0.6;   // hanging low under the anchor
        Vec3 motion = pos.subtract(startPos);

        vel = moveAndReconcile(player, motion, v);
        speed = vel.length();

        // end when nearly still low under the anchor, or after a few ticks on the ground
        if (speed < DEAD_SPEED && belowAnchorNow && !player.onGround()) {
            // The swing ends only after 10 ticks in a row that are slow, low and airborne. One
            // fast tick resets the count.
            if (++stillTicks >= DEAD_DELAY) { end(false); return; }
        } else {
            stillTicks = 0;
        }
        if (player.onGround()) {
            // The swing ends after 3 ground ticks in a row, so a brief touch mid-arc does not end
            // it.
            if (++groundTicks >= 3) end(false);
        } else {
            groundTicks = 0;
        }
    }

    private static void tickHang(Player player) {
        Vec3 p = player.position();
        // Sway is ±0.04 blocks along x. Each tick closes a quarter of the gap to the hang point,
        // capped at 0.4 blocks.
        double sway = Math.sin((player.tickCount + swayPhase) * 0.08) * 0.04;
        Vec3 hangPoint = anchor.add(sway, -ropeLen, 0);
        Vec3 toward = hangPoint.subtract(p).scale(0.25);
        if (toward.length() > 0.4) toward = toward.normalize().scale(0.4);
        apply(player, toward);
    }

    private static void apply(Player player, Vec3 v) {
        vel = moveAndReconcile(player, v, v);
    }

    // Move the player along the intended motion, keep only the momentum that survived, and clear
    // fall distance. Used by swing, flight, hang, zip, strike and glide.
    private static Vec3 moveAndReconcile(Player player, Vec3 displacement, Vec3 modelVel) {
        Vec3 before = player.position();
        player.move(MoverType.SELF, displacement);
        Vec3 moved = player.position().subtract(before);
        // drive the walk/bob animation from the movement
        player.calculateEntityAnimation(false);
        // apply the model velocity but zero out any axis the collision resolved — the bounce
        double vx = modelVel.x;
        double vy = modelVel.y;
        double vz = modelVel.z;
        // An axis keeps its model velocity only if the move covered the requested distance on that
        // axis, give or take 0.001. For example, asking for x = 0.5 and stopping at 0.2 against a
        // wall gives vx = 0, so the next tick does not push into the wall again.
        if (Math.abs(moved.x) + 0.001 < Math.abs(displacement.x)) vx = 0;
        if (Math.abs(moved.y) + 0.001 < Math.abs(displacement.y)) vy = 0;
        if (Math.abs(moved.z) + 0.001 < Math.abs(displacement.z)) vz = 0;
        Vec3 reconciled = new Vec3(vx, vy, vz);
        player.setDeltaMovement(reconciled);
        player.resetFallDistance();
        return reconciled;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
