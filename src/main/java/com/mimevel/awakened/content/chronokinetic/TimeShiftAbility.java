package com.mimevel.awakened.content.chronokinetic;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Chronokinetic sustained technique - <b>shift time</b>.
 *
 * <ul>
 *   <li>{@code X} - hasten time (day progresses fast).</li>
 *   <li>{@code Shift + X} - rewind time (day regresses).</li>
 * </ul>
 *
 * <p>The speed begins slow and <em>accelerates</em> the longer the movement is
 * held: 16 day-ticks per tick, climbing +4 every held tick up to a cap of
 * 1000/tick. Mastery scales the rate. The cost is a small upfront hit plus a
 * steady stamina drain (the {@code staminaCost} base cost is deducted manually;
 * the sustained drain runs every tick while active). Running out of stamina ends
 * it. Time pushed this way <em>persists</em> after release.
 */
public final class TimeShiftAbility extends Ability {

    private static final float UPFRONT_COST = 2;        // taking hold of time
    private static final float DRAIN_PER_TICK = 0.12f;
    private static final long START_RATE = 16;          // day ticks added per tick (slow start)
    private static final long ACCEL = 4;                // +this every held tick
    private static final long MAX_RATE = 1000;
    private static final int SYNC_INTERVAL = 5;         // resend power data every N ticks while draining

    private final Map<UUID, Shift> shifts = new ConcurrentHashMap<>();

    public TimeShiftAbility() { super("time_shift", UPFRONT_COST, 0); }

    /**
     * Returning 0 stops the base class from charging. activate checks and deducts UPFRONT_COST
     * itself, and skips that under infinite stamina.
     */
    @Override public float staminaCost(ServerPlayer player) { return 0; } // upfront handled manually

    @Override
    public boolean activate(ServerPlayer player) {
        // Re-activating mid-shift is a no-op: no charge, and the direction does not change.
        if (shifts.containsKey(player.getUUID())) return true; // already shifting
        PowerData data = PowerService.data(player);
        if (!data.infiniteStamina() && data.stamina() < UPFRONT_COST) {
            return fail(player, "awakened.feedback.no_stamina");
        }
        if (!data.infiniteStamina()) data.setStamina(data.stamina() - UPFRONT_COST);
        boolean rewind = player.isShiftKeyDown();
        // Direction is fixed at activation; sneaking later has no effect until the next
        // activation.
        shifts.put(player.getUUID(), new Shift(rewind ? -1 : 1));
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, rewind ? 0.5f : 1.4f);
        player.displayClientMessage(Component.translatable(
                rewind ? "awakened.chronokinetic.time_rewind" : "awakened.chronokinetic.time_hasten")
                .withStyle(ChatFormatting.GOLD), true);
        PowerService.sync(player);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Shift shift = shifts.get(player.getUUID());
        if (shift == null) return;
        ServerLevel level = player.serverLevel();

        // Accelerate the longer it's held, then apply the day-time change.
        long rate = Math.min(MAX_RATE, START_RATE + shift.heldTicks * ACCEL);
        rate = Math.max(1, Math.round(MasteryScaling.scaled(rate, player)));
        level.setDayTime(level.getDayTime() + rate * shift.dir);
        // Incremented after use, so the first tick applies START_RATE.
        shift.heldTicks++;

        // Send the new clock to everyone in the level.
        ClientboundSetTimePacket timePacket = new ClientboundSetTimePacket(
                level.getGameTime(), level.getDayTime(), true);
        // Sent to every player in the level each tick so clients follow the jump at once.
        for (ServerPlayer viewer : level.players()) {
            viewer.connection.send(timePacket);
        }

        // Sustained stamina drain (skipped under infinite stamina). End on exhaustion.
        PowerData data = PowerService.data(player);
        if (!data.infiniteStamina()) {
            // Hitting zero stamina ends the shift immediately.
            float remaining = StaminaSystem.drainSustained(data, level.getGameTime(), DRAIN_PER_TICK);
            if (remaining <= 0) {
                end(player);
                return;
            }
            // Throttled resync while draining; start and end always sync at once.
            if (player.tickCount % SYNC_INTERVAL == 0) PowerService.sync(player);
        }
    }

    @Override
    public void onRelease(ServerPlayer player) { end(player); }

    private void end(ServerPlayer player) {
        // Returns early if not shifting, so a release after exhaustion does nothing.
        if (shifts.remove(player.getUUID()) == null) return;
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.5f, 1.0f);
        PowerService.sync(player);
    }

    private static final class Shift {
        private final int dir;       // +1 hasten, -1 rewind
        private int heldTicks;
        private Shift(int dir) { this.dir = dir; }
    }
}
