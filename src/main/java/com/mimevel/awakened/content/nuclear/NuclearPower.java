/*
 * Turns damage the player takes into a heat value stored in their power data, and blows the player
 * up when heat reaches 1. onIncomingDamage adds heat and stamps the hit time; passiveTick then
 * cools heat after a quiet spell, shows heat cues, detonates at the ceiling and pushes heat
 * changes to the client. passiveTick also advances the shared mushroom clouds and fallout zones,
 * and NuclearFx.tickAll ignores repeat calls within one server tick. The resource bar reads the
 * same stored heat.
 */
package com.mimevel.awakened.content.nuclear;

import com.mimevel.awakened.content.AwakenedParticles;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.PassiveToggle;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.progression.MasteryReason;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.progression.MasterySystem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Nuclear — heat-build reactor. Taking hits builds heat, which cools passively once left alone for a while;
 * reaching full heat detonates a close-range blast and leaves a lingering {@link Fallout} zone.
 */
public final class NuclearPower extends Power {
    private static final String HEAT = "heat";

    /**
     * Heat added per point of damage: a 10-damage hit adds 0.45, so three such hits reach the 1.0
     * cap and trigger a detonation.
     */
    private static final float HEAT_PER_DAMAGE = 0.045f;   // taking hits drives the heat toward the burst
    private static final int COOL_DELAY_TICKS = 60;        // cooling starts this long after the last hit
    /**
     * Once cooling starts, full heat drains to zero in about 112 ticks (1 / 0.009 ≈ 111.1).
     */
    private static final float COOL_PER_TICK = 0.009f;     // heat lost per tick while cooling
    private static final double DETONATE_RADIUS = 5.0;
    private static final float DETONATE_DAMAGE = 12.0f;
    private static final int FALLOUT_TICKS = 160;          // fallout duration
    private static final float FALLOUT_DAMAGE = 2.5f;

    private static final PassiveToggle OVERHEAT = new PassiveToggle("overheat",
            "awakened.screen.setting_nuclear_overheat", "awakened.screen.setting_nuclear_overheat_desc", true);

    /**
     * Game time of each player's last heat-adding hit; a player with no entry reads as 0, so their
     * heat cools without delay.
     */
    private final Map<UUID, Long> lastHit = new ConcurrentHashMap<>();
    /**
     * Heat last sent to each client; a missing entry reads as -1, so the first call counts as a
     * change.
     */
    private final Map<UUID, Float> lastSyncedHeat = new ConcurrentHashMap<>();

    public NuclearPower() {
        super("nuclear", List.of(new ClusterBurstAbility(), new ExplosiveDashAbility(),
                new HowitzerAbility(), new ExcavateAbility(), new NukeAbility()));
    }

    @Override
    public int themeColor() {
        return 0xFFFFA01E; // warm ember
    }

    @Override
    public int signatureSlot() {
        return 0;
    }

    @Override
    public List<PassiveToggle> passiveToggles() {
        return List.of(OVERHEAT);
    }

    @Override
    public void onAwaken(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 c = player.position().add(0, 1, 0);
        // awakening announces itself with a blast, camera shake included
        com.mimevel.awakened.content.nuclear.NuclearFx.boom(level, c, 3.0,
                com.mimevel.awakened.content.nuclear.NuclearFx.Kind.COMBAT);
        com.mimevel.awakened.content.nuclear.NuclearFx.screenShake(level, c, 24.0, 14);
        Fx.sound(level, c, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2f, 0.7f);
    }

    @Override
    public void passiveTick(ServerPlayer player, PowerData data) {
        super.passiveTick(player, data);
        // advance the server-side mushroom clouds and fallout zones
        MinecraftServer fxServer = player.serverLevel().getServer();
        // The server can be null, and then only the two effect ticks are skipped; heat handling
        // still runs.
        if (fxServer != null) {
            NuclearFx.tickAll(fxServer);
            Fallout.tickAll(fxServer);
        }
        float heat = data.var(HEAT, 0f);
        // With the overheat toggle off, heat is forced to 0 and the 0 is synced, so the bar
        // empties.
        if (!OVERHEAT.enabled(data)) {
            if (heat != 0f) data.setVar(HEAT, 0f);
            maybeSyncHeat(player, 0f);
            return;
        }

        long now = player.serverLevel().getGameTime();
        long hitAt = lastHit.getOrDefault(player.getUUID(), 0L);
        // Cooling waits until 60 ticks have passed since the last hit; each new hit restarts the
        // wait.
        if (heat > 0f && now - hitAt >= COOL_DELAY_TICKS) {
            heat = Math.max(0f, heat - COOL_PER_TICK);
            data.setVar(HEAT, heat);
        }

        // the danger telegraph: as heat climbs, the player radiates — warm embers, then sparks and a fizzing
        // warning — so the ceiling never comes as a surprise.
        emitHeatTells(player, heat);

        // detonate clears the stored heat; the local reset makes the sync below send 0 instead of
        // the old value.
        if (heat >= 1f) {
            // overheat → detonate around the player, leave ground fallout, vent the heat
            detonate(player, data);
            heat = 0f;
        }
        maybeSyncHeat(player, heat);
    }

    /** Sync on real change, throttled to every 3 ticks while climbing. */
    private void maybeSyncHeat(ServerPlayer player, float heat) {
        float last = lastSyncedHeat.getOrDefault(player.getUUID(), -1f);
        // Worked example: on the first call last is -1 and heat is 0, so settled is false and the
        // difference is 1, which syncs 0 at once; later calls with 0 and 0 are settled and send
        // nothing.
        boolean settled = heat == 0f && last == 0f;
        boolean changed = Math.abs(heat - last) >= 0.02f || (heat == 0f && last > 0f);
        // Rises and small drops sync only on every third tick and only once heat has moved by
        // 0.02, but a fall to 0 is sent on any tick.
        if (!settled && changed && (player.tickCount % 3 == 0 || heat == 0f)) {
            lastSyncedHeat.put(player.getUUID(), heat);
            PowerService.sync(player);
        }
    }

    /** Rising heat shows as embers, then sparks and a hiss near the ceiling. */
    private void emitHeatTells(ServerPlayer player, float heat) {
        // Below 0.15 heat the player shows nothing.
        if (heat < 0.15f) return;
        ServerLevel level = player.serverLevel();
        Vec3 c = player.position().add(0, player.getBbHeight() * 0.5, 0);
        double r = player.getBbWidth() * 0.6 + 0.2;
        // Embers every third tick, 1 + (int)(heat * 3) of them: 2 at heat 0.5, 3 at 0.99.
        if (player.tickCount % 3 == 0) {
            NuclearFx.scatter(level, com.mimevel.awakened.content.AwakenedParticles.EMBER,
                    c, 0.35, 1 + (int) (heat * 3), r);
        }
        if (heat > 0.7f) {
            NuclearFx.scatter(level, com.mimevel.awakened.content.AwakenedParticles.SPARK,
                    c, 0.3, 1 + (int) (heat * 2), r * 1.1);
            if (player.tickCount % 10 == 0) {
                // Hiss louder and higher as heat rises: at heat 0.9, volume 0.76 and pitch 1.5.
                Fx.sound(level, player.position(), SoundEvents.BLAZE_BURN, SoundSource.PLAYERS,
                        0.4f + heat * 0.4f, 0.6f + heat);
            }
        }
    }

    private void detonate(ServerPlayer player, PowerData data) {
        // Heat is cleared before anything else so the reset holds even if a later step fails.
        data.setVar(HEAT, 0f);
        ServerLevel level = player.serverLevel();
        Vec3 c = player.position().add(0, 1, 0);
        NuclearFx.boom(level, c, DETONATE_RADIUS, NuclearFx.Kind.COMBAT);
        com.mimevel.awakened.content.nuclear.NuclearFx.screenShake(level, c, 28.0, 16);
        DamageSource src = Dmg.by(player, DamageTypes.MAGIC);
        boolean caught = false;
        for (LivingEntity e : AimUtil.livingAround(player, c, DETONATE_RADIUS)) {
            // Damage is scaled by mastery again for each target rather than once per blast.
            float dmg = MasteryScaling.scaledDamage(DETONATE_DAMAGE, player, "NuclearDetonate");
            Dmg.hurt(e, level, src, dmg);
            Vec3 out = e.position().subtract(c);
            // A target at the blast center has no direction, so it is pushed along +z instead of
            // normalizing a zero vector.
            if (out.lengthSqr() < 1.0e-4) out = new Vec3(0, 0, 1);
            out = out.normalize();
            e.push(out.x * 1.1, 0.5, out.z * 1.1);
            // Marks the entity so the knockback is sent to its client.
            e.hurtMarked = true;
            caught = true;
        }
        // radioactivity: lingering field where you stood
        Fallout.add(player, level, player.position(), DETONATE_RADIUS,
                FALLOUT_TICKS, MasteryScaling.scaledDamage(FALLOUT_DAMAGE, player, "NuclearFallout"));
        // Mastery is awarded once per detonation, no matter how many entities were hit.
        if (caught) MasterySystem.award(player, MasteryReason.HIT);
        player.displayClientMessage(Component.translatable("awakened.nuclear.overheat"), true);
    }

    @Override
    public float onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        PowerData data = PowerService.data(player);
        // Zero damage, or damage taken with overheat off, adds no heat and leaves the cooling
        // timer alone.
        if (amount > 0f && OVERHEAT.enabled(data)) {
            // Heat is capped at 1 here; the detonation itself waits for the next passiveTick.
            float heat = Math.min(1f, data.var(HEAT, 0f) + amount * HEAT_PER_DAMAGE);
            data.setVar(HEAT, heat);
            lastHit.put(player.getUUID(), player.serverLevel().getGameTime());
        }
        return super.onIncomingDamage(player, source, amount);
    }

    @Override
    public boolean hasResourceBar() {
        return true;
    }

    @Override
    public int resourceBarColor() {
        return 0xFFFF5A1E;
    }

    @Override
    public Component resourceBarLabel() {
        return Component.translatable("awakened.nuclear.heat");
    }

    @Override
    public float resourceBarFraction(ServerPlayer player, PowerData data) {
        return data.var(HEAT, 0f);
    }
}
