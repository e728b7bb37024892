/*
 * Freezes aimed living beings in place for a fixed time, then frees them when the time runs out,
 * when they stop being alive, or when the owner is cleared. activate checks the aim, an existing
 * freeze and a per-player cap, then freezes the target through ChronoSupport and records it with
 * its cast position. serverTick re-holds each recorded target at that anchor every tick, counts
 * down and releases. The held map, keyed by player UUID, is the state that activate, serverTick
 * and clearPlayer share.
 */
package com.mimevel.awakened.content.chronokinetic;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.TickFreeze;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.skill.Stat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Chronokinetic technique - <b>stasis</b>: freeze aimed living targets in a
 * gold time field. Targets are held at their cast position by
 * {@link ChronoSupport} for a fixed duration; base power binds one target, and
 * each Ability Power point binds one more.
 */
public final class StasisAbility extends Ability {

    private static final float COST = 18;
    private static final int UNLOCK = 5;
    private static final double AIM_RANGE = 24.0;
    /**
     * The countdown only moves while serverTick runs for the owner, so this is 100 of the owner's
     * ticks, not wall time.
     */
    private static final int DURATION_TICKS = 100;
    private static final int BASE_TARGETS = 1;

    /**
     * Each player's bound targets, in cast order. serverTick drops a list once it has emptied.
     */
    private final Map<UUID, List<Held>> held = new ConcurrentHashMap<>();

    public StasisAbility() { super("stasis", COST, UNLOCK); }

    @Override
    public boolean activate(ServerPlayer player) {
        LivingEntity target = AimUtil.aimedLivingEntity(player, AIM_RANGE);
        if (target == null) return fail(player, "awakened.chronokinetic.stasis_no_target");
        if (TickFreeze.isFrozen(target)) return fail(player, "awakened.chronokinetic.stasis_already");

        List<Held> list = held.computeIfAbsent(player.getUUID(), k -> new ArrayList<>());
        // The cap is checked before any freeze, so a full list leaves the target untouched. With 2
        // Ability Power points the cap is 1 + 2 = 3, and a fourth cast fails.
        if (list.size() >= maxTargets(player)) {
            return fail(player, "awakened.chronokinetic.stasis_full");
        }

        ServerLevel level = player.serverLevel();
        ChronoSupport.freeze(target);
        // The anchor is fixed at cast time, and serverTick pins the target back to this spot on
        // every tick.
        list.add(new Held(target, target.position()));
        castFeedback(level, player, target);
        MasterySystem.award(player, MasteryReason.HIT);
        return true;
    }

    private static int maxTargets(ServerPlayer player) {
        return BASE_TARGETS
                + AwakenedAttachments.skill(player).points(Stat.ABILITY_POWER);
    }

    private void castFeedback(ServerLevel level, ServerPlayer player, LivingEntity target) {
        ChronoSupport.shimmer(level, target.position().add(0, target.getBbHeight() * 0.5, 0), 30, 0.5);
        Fx.sound(level, target.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 0.4f);
        Fx.sound(level, target.position(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.5f, 2.0f);
        player.displayClientMessage(Component.translatable("awakened.chronokinetic.suspended")
                .withStyle(ChatFormatting.GOLD), true);
    }

    @Override
    public void serverTick(ServerPlayer player) {
        List<Held> list = held.get(player.getUUID());
        if (list == null || list.isEmpty()) return;

        Iterator<Held> it = list.iterator();
        while (it.hasNext()) {
            Held h = it.next();
            // A target that is missing or no longer alive is unfrozen without the release
            // particles or sound, and then dropped.
            if (h.target == null || !h.target.isAlive()) {
                if (h.target != null) ChronoSupport.release(h.target);
                it.remove();
                continue;
            }
            ChronoSupport.hold(h.target, h.anchor);
            // The halo is drawn on every third owner tick only, which keeps particle traffic down.
            if (player.tickCount % 3 == 0) haloParticles(player, h);
            // ticksLeft is decremented before the test, so from 100 the release happens on the
            // 100th tick in which hold ran.
            if (--h.ticksLeft <= 0) {
                release(player.serverLevel(), h.target);
                it.remove();
            }
        }
        if (list.isEmpty()) held.remove(player.getUUID());
    }

    private void haloParticles(ServerPlayer player, Held h) {
        Vec3 mid = h.anchor.add(0, h.target.getBbHeight() * 0.5, 0);
        // The ring sits just outside the body. A width of 0.6 gives 0.6 * 0.6 + 0.2 = 0.56.
        double r = h.target.getBbWidth() * 0.6 + 0.2;
        int points = 6;
        for (int i = 0; i < points; i++) {
            // The six points sit 60 degrees apart, and the tickCount term turns the whole ring a
            // little each tick.
            double a = (2 * Math.PI * i / points) + player.tickCount * 0.12;
            ChronoSupport.shimmer(player.serverLevel(), mid.add(Math.cos(a) * r, 0, Math.sin(a) * r), 1, 0);
        }
    }

    private void release(ServerLevel level, LivingEntity target) {
        ChronoSupport.release(target);
        Vec3 mid = target.position().add(0, target.getBbHeight() * 0.5, 0);
        ChronoSupport.shimmer(level, mid, 20, 0.5);
        Fx.sound(level, target.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    @Override
    protected boolean cancelsOnDimensionChange() { return true; }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // The list is removed from the map before its targets are released, so serverTick cannot
        // hold them again. The base class clears its own state afterwards.
        List<Held> list = held.remove(player.getUUID());
        if (list != null) {
            for (Held h : list) {
                if (h.target != null) ChronoSupport.release(h.target);
            }
        }
        super.clearPlayer(player);
    }

    /**
     * One bound target, with its fixed anchor and its own countdown.
     */
    private static final class Held {
        private final LivingEntity target;
        private final Vec3 anchor;
        private int ticksLeft = DURATION_TICKS;

        private Held(LivingEntity target, Vec3 anchor) {
            this.target = target;
            this.anchor = anchor;
        }
    }
}
