package com.mimevel.awakened.content.shadow;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PhaseState;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.TeleportUtil;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.net.MeldHidePayload;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shadow Meld — fuse with the shadows. While melded you are invisible, invulnerable
 * and phased; light or an empty stamina pool ends the meld, and using it again surfaces.
 */
public final class ShadowMeldAbility extends Ability {

    private static final float COST = 8f;
    /** Sustained stamina drained while melded. */
    private static final float MELD_COST = 0.5f;
    private static final int UNLOCK = 5;
    /** Radius in which mobs targeting the melded player lose their target. */
    private static final double AGGRO_CLEAR_RADIUS = 24;

    /** Melded players ({@code true}). */
    private final Map<UUID, Boolean> melded = playerState();

    public ShadowMeldAbility() {
        super("shadow_meld", COST, UNLOCK);
    }

    /**
     * Because this returns 0, a second use (surfacing) costs nothing. Only entering the meld pays
     * COST, inside activate.
     */
    @Override
    public float staminaCost(ServerPlayer player) {
        // The fusion cost is paid in activate; melding itself drains
        // sustained stamina while submerged (see serverTick).
        return 0f;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        // Checked before the light and stamina checks, so surfacing always works, even in light or
        // with an empty pool.
        if (melded.containsKey(player.getUUID())) {
            surface(player, null);  // second use surfaces
            return true;
        }
        if (lit(player)) {
            return fail(player, "awakened.shadow.too_bright");
        }
        PowerData data = PowerService.data(player);
        // Infinite stamina skips both the check and the deduction.
        if (!data.infiniteStamina() && data.stamina() < COST) {
            return fail(player, "awakened.feedback.no_stamina");
        }
        if (!data.infiniteStamina()) {
            data.setStamina(data.stamina() - COST);
        }
        melded.put(player.getUUID(), Boolean.TRUE);
        PhaseState.setServer(player.getUUID(), true);
        player.setInvulnerable(true);  // phased out of this plane — take nothing
        broadcastHidden(player, true);
        phaseFx(player);
        submerge(player);
        return true;
    }

    /** Keeps the player melded while it stays dark and stamina lasts. */
    @Override
    public void serverTick(ServerPlayer player) {
        if (!melded.containsKey(player.getUUID())) return;
        ServerLevel level = player.serverLevel();
        // Light is checked before stamina, so a lit spot ends the meld with the eject sound and
        // message.
        if (lit(player)) {
            // light breaks the meld
            eject(player);
            return;
        }
        PowerData data = PowerService.data(player);
        long gameTime = level.getGameTime();
        // melding blocks stamina regen and drains it over time — an empty
        // pool ends the meld
        StaminaSystem.suppressRegen(data, gameTime);
        if (!data.infiniteStamina()) {
            // The pool must cover a full tick's drain. Below 0.5 the meld ends instead of draining
            // to a partial amount.
            if (data.stamina() < MELD_COST) {
                surface(player, "awakened.shadow.meld_drained");
                return;
            }
            StaminaSystem.drainSustained(data, gameTime, MELD_COST);
        }

        // Re-applied every tick so the 12-tick invisibility never lapses while melded.
        submerge(player);
        // Stamina is synced every 4 ticks rather than every tick.
        if (player.tickCount % 4 == 0) PowerService.sync(player);
    }

    /** (Re-)asserts the melded state: concealment, invulnerability and the aggro sweep. */
    private void submerge(ServerPlayer player) {
        // keep the phase state set while melded
        PhaseState.setServer(player.getUUID(), true);
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 12, 0, false, false));
        player.setInvulnerable(true);
        // Stops fall distance from building up while melded, which would otherwise hurt the player
        // once invulnerability is lifted.
        player.resetFallDistance();
        ServerLevel level = player.serverLevel();
        // a faint squid-ink wisp where the melded player hangs
        if (player.tickCount % 4 == 0) {
            Vec3 c = player.position().add(0, player.getBbHeight() * 0.45, 0);
            level.sendParticles(ParticleTypes.SQUID_INK, c.x, c.y, c.z, 1, 0.25, 0.35, 0.25, 0.0);
        }
        // nearby mobs targeting the melded player lose track of them
        for (Mob mob : level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(AGGRO_CLEAR_RADIUS),
                m -> m.getTarget() == player)) {
            // The search box is a cube inflated by 24 blocks, not a sphere.
            mob.setTarget(null);
        }
    }

    private static void phaseFx(ServerPlayer player) {
        if (!(player.serverLevel() instanceof ServerLevel level)) return;
        Vec3 at = player.position().add(0, player.getBbHeight() * 0.5, 0);
        level.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y, at.z, 14, 0.3, 0.5, 0.3, 0.01);
        Fx.sound(level, at, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    private static void broadcastHidden(ServerPlayer player, boolean hidden) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new MeldHidePayload(player.getId(), hidden));
    }

    /** Light forced the player out of the meld. */
    private void eject(ServerPlayer player) {
        Fx.sound(player.serverLevel(), player.position(),
                SoundEvents.ENDERMAN_SCREAM, SoundSource.PLAYERS, 0.7f, 1.3f);
        surface(player, "awakened.shadow.meld_eject");
    }

    /** Drops out of the meld; optionally tells the player why. */
    private void surface(ServerPlayer player, String messageKey) {
        // Removal returns null when not melded, so repeat calls do nothing and cannot clear
        // invulnerability twice.
        if (melded.remove(player.getUUID()) == null) return;
        PhaseState.setServer(player.getUUID(), false);
        player.removeEffect(MobEffects.INVISIBILITY);
        player.setInvulnerable(false);  // exposed again
        broadcastHidden(player, false);
        // Runs after the hidden flag is cleared, so any teleport happens in the visible position.
        ejectFromWall(player);  // don't reappear inside solid blocks
        phaseFx(player);
        if (messageKey != null) {
            player.displayClientMessage(Component.translatable(messageKey), true);
        }
        PowerService.sync(player);
    }

    /**
     * Finds clear standing space just above the player, so they don't
     * surface inside walls.
     */
    private static void ejectFromWall(ServerPlayer player) {
        if (TeleportUtil.fits(player, player.position())) return;
        // Tries 12 heights in 0.5 steps up to 6 blocks. If none fit, the player stays where they
        // are.
        for (double up = 0.5; up <= 6.0; up += 0.5) {
            Vec3 c = player.position().add(0, up, 0);
            if (TeleportUtil.fits(player, c)) {
                player.teleportTo(c.x, c.y, c.z);
                player.resetFallDistance();
                return;
            }
        }
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Unlike surface, this skips the wall check, effects, message and sync, and only undoes
        // the melded state.
        if (melded.remove(player.getUUID()) != null) {
            PhaseState.setServer(player.getUUID(), false);
            player.removeEffect(MobEffects.INVISIBILITY);
            player.setInvulnerable(false);
            broadcastHidden(player, false);
        }
        super.clearPlayer(player);
    }

    /** Whether the player's position is too bright to stay melded (raw light 8 or more). */
    private static boolean lit(ServerPlayer player) {
        // Raw light of 7 or less keeps the meld.
        return player.serverLevel().getMaxLocalRawBrightness(player.blockPosition()) >= 8;
    }
}
