package com.mimevel.awakened.content.spider;

import com.mimevel.awakened.content.AwakenedEntities;
import com.mimevel.awakened.content.kineticcharger.KineticProjectile;
import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Dmg;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.progression.AbilityScaling;
import com.mimevel.awakened.core.progression.MasteryScaling;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Shoot Web: a rapid stream of webbing bolts. Holding fires one bolt every {@link #FIRE_INTERVAL} ticks,
 * each thrown from a hand toward the crosshair. Every bolt costs half the loaded type's stamina.
 */
public final class WebShotAbility extends Ability {

    public static final String ID = "web_shot";

    private static final double AIM_DISTANCE = 48.0;
    /** Minimum impact trigger radius. */
    private static final double CONTACT = 0.6;
    /** One bolt every this many server ticks, i.e. ~4 shots/sec held. */
    private static final int FIRE_INTERVAL = 5;
    private static final float IMPACT_DAMAGE = 4.0f;

    /** Bolt stamina cost = the type's cost × {@code COST_FACTOR}. */
    public static final float COST_FACTOR = 0.5f;

    /** What one bolt of {@code type} costs. */
    public static float perShotCost(WebType type) {
        // For example, a type costing 8 makes each bolt cost 4.
        return type.cost() * COST_FACTOR;
    }

    /** playerId → ticks since the last bolt; the entry's presence means firing is held. */
    private final Map<UUID, int[]> firing = activeState();

    public WebShotAbility() {
        // The base cost passed here is SPLAT's full cost, but staminaCost overrides it with the
        // loaded type's per-bolt cost.
        super(ID, WebType.SPLAT.cost(), 3);
    }

    @Override
    public float staminaCost(ServerPlayer player) {
        return perShotCost(SpiderTypeSync.loaded(PowerService.data(player)));
    }

    @Override
    public String activationAnimation(ServerPlayer player) {
        return null; // each bolt plays its own throw clip
    }

    @Override
    public AbilityScaling scalingInfo() {
        return AbilityScaling.of().damage(IMPACT_DAMAGE).build();
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    /** Fire the first bolt immediately, then keep firing on the tick while held. */
    @Override
    public boolean activate(ServerPlayer player) {
        PowerData data = PowerService.data(player);
        WebType type = SpiderTypeSync.loaded(data);
        if (!type.isUnlocked(data, SpiderTypeSync.hasGauntlets(player))) return fail(player, "awakened.spider.type_locked"); // gate: locked or no gauntlets → this web can't be shot
        fireBolt(player, data, type);
        // The counter starts at 0 after the first bolt, so with a start at tick T the next bolts
        // fire at T+5, T+10 and so on.
        firing.put(player.getUUID(), new int[]{0});
        SpiderTypeSync.push(player);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        int[] c = firing.get(player.getUUID());
        if (c == null) return; // not held — nothing to fire
        // Pre-increment means the counter reaches FIRE_INTERVAL on the fifth tick after a reset,
        // giving exactly one bolt per 5 ticks.
        if (++c[0] < FIRE_INTERVAL) return;
        c[0] = 0;
        PowerData data = PowerService.data(player);
        // Per-bolt unlock and stamina gate.
        WebType type = SpiderTypeSync.loaded(data);
        // The type is re-read and re-checked for every bolt, so swapping type or removing
        // gauntlets mid-hold takes effect on the next bolt. A lock ends the hold without a failure
        // message.
        if (!type.isUnlocked(data, SpiderTypeSync.hasGauntlets(player))) { firing.remove(player.getUUID()); return; } // a lock slipped in mid-hold → stop firing, don't drain
        float cost = effectiveCost(player);
        if (!data.infiniteStamina()) {
            // Running dry removes the entry, so firing only resumes on a fresh press.
            // Infinite-stamina players skip both the check and the drain.
            if (!StaminaSystem.canAfford(data, cost)) { firing.remove(player.getUUID()); fail(player, "awakened.feedback.no_stamina"); return; }
            StaminaSystem.drainSustained(data, ((ServerLevel) player.level()).getGameTime(), cost);
        }
        fireBolt(player, data, type);
        // While held, this syncs after every bolt, about 4 times a second.
        PowerService.sync(player);
    }

    /** Released — stop firing. */
    @Override
    public void onRelease(ServerPlayer player) {
        firing.remove(player.getUUID());
    }

    /**
     * Fires one bolt from the throwing hand toward the crosshair. Consumes nothing; the caller owns the stamina
     * decision and passes the resolved web {@code type}, which supplies the bolt's speed, gravity, contact
     * radius, flight effects and impact behavior.
     */
    private void fireBolt(ServerPlayer player, PowerData data, WebType type) {
        ServerLevel level = (ServerLevel) player.level();
        // Damage is fixed when the bolt is fired, not when it lands.
        float damage = MasteryScaling.scaledDamage(IMPACT_DAMAGE, player, balanceKey());
        // The same side that plays the throw clip sets the spawn point, so the bolt leaves the
        // animated hand.
        boolean left = SpiderAnim.playThrow(player);
        Vec3 hand = AimUtil.handPosition(player, left);
        // Fluids are ignored. A miss still yields a point at the end of the 48-block ray.
        Vec3 aim = player.pick(AIM_DISTANCE, 1.0f, false).getLocation(); // crosshair target
        // This aims from the hand, not the eye, so the line crosses the crosshair point. Drop is
        // not compensated, so types with gravity fall short at range.
        Vec3 dir = aim.subtract(hand); // free direction, no gravity compensation
        KineticProjectile bolt = new KineticProjectile(AwakenedEntities.WEB_SHOT.get(), player, level, ItemStack.EMPTY);
        bolt.setPos(hand.x, hand.y, hand.z);
        bolt.configure(0f, 0f, 0f, 0f); // the web type drives the bolt instead
        bolt.setCustomDetonation(true);
        bolt.setGravity(type.gravity());
        // A type's radius is raised to at least 0.6. For example, 0.3 still triggers at 0.6.
        bolt.setContactRadius(Math.max(type.contactRadius(), CONTACT));
        bolt.setOnTick(pos -> type.flightFx(level, pos, bolt.getDeltaMovement()));
        bolt.setOnDetonate(pos -> {
            // Resolve a multipart hit to its parent; the shooter never counts as a target.
            Entity struck = bolt.directHit();
            if (struck instanceof PartEntity<?> part) struck = part.getParent();
            // A non-living hit or the shooter yields a null target.
            LivingEntity target = struck instanceof LivingEntity living && living != player ? living : null;
            if (target != null) {
                Dmg.hurtRapid(target, level, Dmg.by(player, DamageTypes.PLAYER_ATTACK), damage);
                // Hit burst for a surviving target, kill burst if this bolt finished it.
                Vec3 contact = target.getBoundingBox().getCenter();
                // This is checked after the damage, so a lethal bolt gets the kill burst.
                if (target.isDeadOrDying()) SpiderFx.shotKill(level, contact);
                else SpiderFx.shotHit(level, contact);
            }
            // This runs on every detonation, with a null target on a miss, so every type's apply
            // must accept null.
            type.apply(player, level, target, pos); // the web applies its own effect here
        });
        bolt.shoot(dir.x, dir.y, dir.z, type.velocity(), 1f);
        level.addFreshEntity(bolt);
        SpiderFx.shotLaunch(level, hand);
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Webbing, deployables and animation state are cleared before the base cleanup.
        Webbing.clear(player);
        SpiderDeployables.clear(player);
        SpiderAnim.clear(player);
        super.clearPlayer(player);
    }
}
