package com.mimevel.awakened.content.scaler;

import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.Fx;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks tiny players held in a carrier's Containment Jar. While the carrier is alive, in the same level,
 * and holds the victim's jar, {@link #tick} pins the victim at the carrier's chest and keeps them invisible;
 * otherwise the victim is freed.
 */
public final class JarControl {

    /** Jarred players struggle this many times to break out. */
    private static final int ESCAPE_PRESSES = 12;
    /** Carried at roughly chest height. */
    private static final double CARRY_HEIGHT_FRAC = 0.45;
    /** Invisibility duration; refreshed every tick while carried. */
    private static final int INVIS_REFRESH_TICKS = 12;
    private static final float BURST_SCALE_MARGIN = 0.01F;

    private JarControl() {}

    private static final class Jarred {
        private final UUID carrier;
        private int struggles;
        Jarred(UUID carrier) { this.carrier = carrier; }
    }

    /** jarred victim id -> carrier state. */
    private static final Map<UUID, Jarred> JARRED = new ConcurrentHashMap<>();

    public static boolean isJarred(LivingEntity entity) {
        return entity instanceof Player && JARRED.containsKey(entity.getUUID());
    }

    /** Puts a victim in the carrier's jar: drops any ride or seize, pauses ray effects. */
    public static void capture(ServerPlayer carrier, ServerPlayer victim) {
        HitchControl.detach(victim, false);
        SeizeControl.clearPlayer(victim);
        RayEffects.pause(victim.getUUID());
        JARRED.put(victim.getUUID(), new Jarred(carrier.getUUID()));
        RayEffects.syncRestraint(victim);
        victim.displayClientMessage(Component.translatable("awakened.scaler.jarred_hint"), true);
    }

    /**
     * Release from the jar: restores visibility and ray effects, and empties the carrier's jar if the carrier
     * is present.
     */
    public static void free(ServerPlayer victim, ServerPlayer carrier) {
        // Returns early if the victim is not jarred, so a second free does nothing and the carrier
        // message shows only once.
        if (JARRED.remove(victim.getUUID()) == null) return;
        victim.removeEffect(MobEffects.INVISIBILITY);
        victim.setDeltaMovement(Vec3.ZERO);
        victim.fallDistance = 0f;
        RayEffects.resume(victim, 100);
        RayEffects.syncRestraint(victim);
        if (carrier != null) {
            clearJarFor(carrier, victim.getUUID());
            carrier.displayClientMessage(Component.translatable("awakened.scaler.jar_escaped"), true);
        }
    }

    /** Carrier upkeep: pin every victim they carry, and free victim-side if our own carrier is gone. */
    public static void tick(ServerPlayer ticking) {
        if (JARRED.isEmpty()) return;
        // tickCarried and free remove entries during this loop. The ConcurrentHashMap iterator
        // allows that without throwing.
        for (Map.Entry<UUID, Jarred> e : JARRED.entrySet()) {
            if (e.getValue().carrier.equals(ticking.getUUID())) tickCarried(ticking, e.getKey());
        }
        Jarred mine = JARRED.get(ticking.getUUID());
        if (mine != null) {
            ServerPlayer carrier = player(ticking, mine.carrier);
            // Victim-side check for a carrier who logged off or died. With a null carrier the jar
            // is not emptied here.
            if (carrier == null || !carrier.isAlive()) {
                free(ticking, carrier);
                ticking.displayClientMessage(Component.translatable("awakened.scaler.broke_free"), true);
            }
        }
    }

    private static void tickCarried(ServerPlayer carrier, UUID victimId) {
        ServerPlayer victim = player(carrier, victimId);
        // The victim is offline, so there is no one to free. Drop the entry and empty the jar
        // directly.
        if (victim == null) {
            JARRED.remove(victimId);
            clearJarFor(carrier, victimId);
            return;
        }
        // Any failed check frees the victim: death of either side, a different level, growing
        // above scale 0.28, or the jar leaving the carrier's inventory.
        boolean valid = victim.isAlive() && carrier.isAlive() && victim.level() == carrier.level()
                && victim.getScale() <= 0.28F && findJar(carrier, victimId) != null;
        if (!valid) {
            free(victim, carrier);
            victim.displayClientMessage(Component.translatable("awakened.scaler.broke_free"), true);
            return;
        }
        Vec3 spot = carrier.position().add(0, carrier.getBbHeight() * CARRY_HEIGHT_FRAC, 0);
        SeizeControl.pinTo(victim, spot);
        // Lasts 12 ticks with particles hidden and is re-added every tick; free removes it at
        // once.
        victim.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, INVIS_REFRESH_TICKS, 0, false, false));
    }

    /** Counts a struggle; after enough of them the victim breaks out and is pushed away from the carrier. */
    public static void struggle(ServerPlayer victim) {
        Jarred jarred = JARRED.get(victim.getUUID());
        if (jarred == null) return;
        // Pre-increment: presses 1 to 11 only show particles, and the 12th breaks out.
        if (++jarred.struggles < ESCAPE_PRESSES) {
            Fx.burst(Dmg.serverLevel(victim), ParticleTypes.CRIT,
                    victim.position().add(0, victim.getBbHeight() * 0.5, 0), 2, 0.2, 0.05);
            return;
        }
        ServerPlayer carrier = player(victim, jarred.carrier);
        // Freeing zeroes the victim's velocity, so the push below must come after it.
        free(victim, carrier);
        victim.displayClientMessage(Component.translatable("awakened.scaler.broke_free"), true);
        Fx.sound(Dmg.serverLevel(victim), victim.position(), SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS, 0.7f, 1.4f);
        if (carrier != null) {
            Vec3 out = victim.position().subtract(carrier.position()).multiply(1, 0, 1);
            // Pinned at the carrier's chest, the horizontal offset can be almost zero (under 0.01
            // blocks). In that case the carrier's look direction is used.
            out = out.lengthSqr() < 1.0E-4 ? carrier.getLookAngle() : out.normalize();
            victim.setDeltaMovement(out.x * 0.4, 0.4, out.z * 0.4);
            // Makes the new velocity reach the victim's client.
            victim.hurtMarked = true;
        }
    }

    /**
     * Returns the first jar whose stored id matches, or null if the carrier holds none.
     */
    private static ItemStack findJar(ServerPlayer carrier, UUID victimId) {
        Inventory inv = carrier.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.getItem() instanceof ContainmentJarItem && victimId.equals(ContainmentJarItem.jarredPlayerId(stack))) {
                return stack;
            }
        }
        return null;
    }

    private static void clearJarFor(ServerPlayer carrier, UUID victimId) {
        ItemStack jar = findJar(carrier, victimId);
        if (jar != null) ContainmentJarItem.empty(jar);
    }

    private static ServerPlayer player(ServerPlayer context, UUID id) {
        // With no server every lookup yields null, which callers treat as offline.
        return context.level().getServer() == null ? null : context.level().getServer().getPlayerList().getPlayer(id);
    }
}
