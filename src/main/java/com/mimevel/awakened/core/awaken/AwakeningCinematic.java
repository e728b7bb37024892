package com.mimevel.awakened.core.awaken;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.net.AwakenScreenFxPayload;
import com.mimevel.awakened.core.power.Power;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Plays a short cutscene the moment a player awakens their power. It is driven
 * by the SERVER's own tick loop, so every particle and sound is emitted
 * server-side and seen by all players near the Awakener.
 *
 * <p>Sequence per player, paced in ticks:
 * <ol>
 *   <li>Build-up — swirling theme motes rise around the player with the beacon loop.</li>
 *   <li>Eruption — explosion + totem burst, the power's own awaken hook, title reveal.</li>
 *   <li>Settle — the motes thin out and the field fades to an ambient accent.</li>
 * </ol>
 */
public final class AwakeningCinematic {

    /**
     * The eruption lands on the advance where the tick index equals this value. beginDelayed
     * subtracts it from the requested lead time, so changing it moves where the build-up starts
     * but keeps the eruption on time.
     */
    private static final int BUILDUP_TICKS = 22;
    /**
     * The cinematic finishes when the tick index reaches BUILDUP_TICKS + SETTLE_TICKS. With 22 and
     * 30, settle runs for indices 23..52, which is 30 calls.
     */
    private static final int SETTLE_TICKS = 30;

    /** How long the full-screen theme overlay lingers after it erupts. */
    private static final int SCREEN_FX_TICKS = 24;

    /**
     * Holds at most one cinematic per player UUID. A new begin replaces the old entry, and the
     * tick loop removes finished or orphaned entries while it iterates.
     */
    private static final Map<UUID, Active> ACTIVE = new ConcurrentHashMap<>();

    private AwakeningCinematic() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(AwakeningCinematic::onServerTick);
        gameBus.addListener(AwakeningCinematic::onLogout);
        gameBus.addListener(AwakeningCinematic::onServerStopping);
    }

    /**
     * The power of a player's running cinematic whose continuation has not run
     * yet, or {@code null} if there is none.
     */
    public static Power pendingPower(UUID playerId) {
        Active active = ACTIVE.get(playerId);
        // This is also null while the effects are still playing if the continuation already ran,
        // either at the eruption or through skipDelay.
        return active != null && active.onReveal != null ? active.power : null;
    }

    /**
     * Drops the player's cinematic and runs its continuation right away, if one
     * is still waiting.
     */
    public static void flushPending(ServerPlayer player) {
        Active active = ACTIVE.get(player.getUUID());
        if (active != null && active.onReveal != null) {
            // The entry is removed before reveal. If the continuation starts a new cinematic, its
            // fresh entry is kept rather than deleted. The dropped cinematic's eruption effects
            // never play.
            ACTIVE.remove(player.getUUID());
            active.reveal(player);
        }
    }

    /** Starts the cinematic for this player now. Replaces one that is already running. */
    public static void begin(ServerPlayer player, Power power) {
        beginDelayed(player, power, 0);
    }

    /**
     * Starts the cinematic so the eruption lands about that many ticks from now;
     * the build-up is held back until it can finish right on that tick. The
     * charge sound still plays immediately.
     */
    public static void beginDelayed(ServerPlayer player, Power power, int ticksUntilEruption) {
        beginDelayed(player, power, ticksUntilEruption, null);
    }

    /**
     * {@link #beginDelayed} with an optional {@code onReveal} callback that runs
     * on the server once the eruption resolves. Fires exactly once: either on the
     * eruption tick, or from whichever teardown path (replacement, skip, logout,
     * server stop) beats it.
     */
    public static void beginDelayed(ServerPlayer player, Power power, int ticksUntilEruption,
                                    Consumer<ServerPlayer> onReveal) {
        Active active = new Active(power, onReveal);
        // Example: a lead of 40 gives delay 18. After 18 held ticks and 22 build-up ticks, the
        // eruption is the 41st advance. Any lead at or below 22 gives delay 0, so the eruption
        // can't come sooner than the 23rd advance.
        active.delay = Math.max(0, ticksUntilEruption - BUILDUP_TICKS);
        // The new entry is registered before the old continuation runs. From inside that callback,
        // pendingPower already reports the new power.
        Active replaced = ACTIVE.put(player.getUUID(), active);
        if (replaced != null) {
            // A new cinematic superseded one whose continuation may not have run —
            // still deliver it so it isn't lost.
            replaced.reveal(player);
        }
        // A deep "power rising" tone at the moment the cinematic is committed.
        Fx.sound(player.serverLevel(), player.position(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /** Ends any remaining delay and runs the pending continuation now. */
    public static void skipDelay(ServerPlayer player) {
        if (player == null) {
            return;
        }
        Active active = ACTIVE.get(player.getUUID());
        if (active != null) {
            // The entry stays in place. Build-up and eruption effects still play on schedule, and
            // the eruption's own reveal becomes a no-op because the continuation is already
            // cleared.
            active.delay = 0;
            active.reveal(player);
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // Entries whose player is no longer online are dropped here without running their
        // continuation. Otherwise an entry is removed once advance reports it finished.
        ACTIVE.entrySet().removeIf(entry -> {
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                return true; // left the server — drop the cinematic
            }
            return advance(player, entry.getValue());
        });
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Removed before reveal so the tick loop can't advance this entry again after the
            // continuation has run.
            Active active = ACTIVE.remove(player.getUUID());
            if (active != null) {
                active.reveal(player);
            }
        }
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        // Don't strand continuations behind a server shutdown — flush whichever
        // cinematics are still waiting.
        ACTIVE.forEach((uuid, active) -> {
            // Only online players get their continuation. Offline entries are cleared below
            // without it.
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(uuid);
            if (player != null) {
                active.reveal(player);
            }
        });
        ACTIVE.clear();
    }

    /** Advances one player's cinematic by a tick. Returns true once it has finished. */
    private static boolean advance(ServerPlayer player, Active active) {
        // The delay counts down one per tick before the build-up's first tick. While it lasts,
        // nothing but the charge sound from beginDelayed is played.
        if (active.delay > 0) {
            active.delay--;
            return false;
        }
        // The post-increment makes t this tick's index, starting at 0.
        int t = active.tick++;
        if (t < BUILDUP_TICKS) {
            buildUp(player, active.power, t);
        } else if (t == BUILDUP_TICKS) {
            // Run the continuation first, then the eruption effects in the same tick.
            active.reveal(player);
            erupt(player, active.power);
        } else {
            settle(player, active.power, t - BUILDUP_TICKS);
        }
        // The entry finishes right after the settle call for t = 52, so the eruption tick itself
        // never ends the cinematic.
        return t >= BUILDUP_TICKS + SETTLE_TICKS;
    }

    private static void buildUp(ServerPlayer player, Power power, int t) {
        ServerLevel level = player.serverLevel();
        // The mask keeps only the low 24 RGB bits of the theme color. The same mask is used for
        // every dust and the screen overlay.
        DustParticleOptions dust = Fx.dust(power.themeColor() & 0xFFFFFF, 1.0F);
        Vec3 base = player.position();
        // frac runs from 0 up to 21/22 and never reaches 1. The radius shrinks from 2.6 to about
        // 0.31 and the height rises from 0.1 to about 1.91.
        float frac = t / (float) BUILDUP_TICKS;

        // Motes spiralling UP from the player's feet, tightening as they climb —
        // the "energy gathering" read.
        double radius = 2.4 * (1.0 - frac) + 0.2;
        double height = 0.1 + frac * 1.9;
        int motes = 7;
        for (int i = 0; i < motes; i++) {
            // Each tick turns the spiral 0.55 rad. The seven motes stay evenly spaced, 2π/7 apart.
            double angle = t * 0.55 + i * (Math.PI * 2 / motes);
            double x = base.x + Math.cos(angle) * radius;
            double z = base.z + Math.sin(angle) * radius;
            // Count 1 with zero spread and speed puts one particle exactly on the computed point.
            level.sendParticles(dust, x, base.y + height, z, 1, 0, 0, 0, 0);
        }
        // A faint core glow at the player's feet.
        level.sendParticles(ParticleTypes.ENCHANT, base.x, base.y + 0.2, base.z, 2, 0.25, 0.1, 0.25, 0.4);

        // This fires once, at tick 11, halfway through the build-up.
        if (t == BUILDUP_TICKS / 2) {
            Fx.sound(level, base, SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.9F, 1.4F);
        }
    }

    private static void erupt(ServerPlayer player, Power power) {
        ServerLevel level = player.serverLevel();
        Vec3 chest = player.position().add(0, 1.0, 0);

        // The burst itself — visible to everyone near the awakener.
        Fx.burst(level, ParticleTypes.EXPLOSION, chest, 1, 0, 0);
        Fx.burst(level, ParticleTypes.END_ROD, chest, 80, 0.6, 0.25);
        Fx.burst(level, ParticleTypes.ENCHANT, player.position().add(0, 1.2, 0), 60, 0.8, 0.5);
        DustParticleOptions dust = Fx.dust(power.themeColor() & 0xFFFFFF, 1.4F);
        ring(level, dust, player.position().add(0, 0.1, 0), 2.6, 40);

        Fx.sound(level, player.position(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
        Fx.sound(level, player.position(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.2F);
        Fx.sound(level, player.position(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7F, 0.7F);

        // Let the power react to its awakening, then show the title + subtitle.
        power.onAwaken(player);

        // Title timing in ticks: 8 to fade in, 50 held, 20 to fade out. The title outlasts the
        // 30-tick settle.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 50, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(power.displayName()));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("awakened.awakening.subtitle")));

        // Full-screen wash in this power's theme on the awakener's own client.
        PacketDistributor.sendToPlayer(
                player, new AwakenScreenFxPayload(power.themeColor() & 0xFFFFFF, SCREEN_FX_TICKS));
    }

    private static void settle(ServerPlayer player, Power power, int t) {
        ServerLevel level = player.serverLevel();
        // A thinning ambient accent that fades out over the settle window.
        DustParticleOptions dust = Fx.dust(power.themeColor() & 0xFFFFFF, 0.9F);
        Vec3 base = player.position();
        // Integer division thins the motes. Ticks 1–7 give 5, 8–15 give 4, 16–23 give 3, and 24–30
        // give 2. The floor of 1 is never reached within the window.
        int motes = Math.max(1, 5 - t / 8);
        level.sendParticles(dust, base.x, base.y + 1.1, base.z, motes, 0.6, 0.8, 0.6, 0.02);
    }

    private static void ring(ServerLevel level, DustParticleOptions dust, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Points are spaced evenly, so 40 points sit 9° apart. Zero points draws nothing.
            double angle = i * (Math.PI * 2 / points);
            level.sendParticles(dust, center.x + Math.cos(angle) * radius, center.y,
                    center.z + Math.sin(angle) * radius, 1, 0, 0.05, 0, 0);
        }
    }

    /**
     * @param onReveal deferred continuation run at the eruption moment, or
     *                 {@code null} when the caller only wants the plain
     *                 build-up->eruption burst.
     */
    private static final class Active {
        private final Power power;
        private int tick;
        /** Ticks to hold before the build-up begins, so the eruption can land later. */
        private int delay;
        /** Continuation run exactly once when the eruption resolves (then cleared). */
        private Consumer<ServerPlayer> onReveal;

        /**
         * onReveal may be null when only the visual effects are wanted.
         */
        private Active(Power power, Consumer<ServerPlayer> onReveal) {
            this.power = power;
            this.onReveal = onReveal;
        }

        /** Runs and clears the pending continuation, guaranteeing a single delivery. */
        private void reveal(ServerPlayer player) {
            if (onReveal != null) {
                // The field is cleared before the callback runs. If the callback re-enters reveal
                // through skipDelay or flushPending, it finds null and can't deliver twice.
                Consumer<ServerPlayer> swap = onReveal;
                onReveal = null;
                swap.accept(player);
            }
        }
    }
}
