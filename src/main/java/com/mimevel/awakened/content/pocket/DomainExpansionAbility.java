package com.mimevel.awakened.content.pocket;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.AwakenedAttachments;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.skill.Stat;
import com.mimevel.awakened.core.stamina.StaminaSystem;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Brightness;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Domain Expansion. A one-time stamina cost opens a dome of sculk panels around the caster, with a
 * radius that grows with ability power; it is then sustained by a per-tick stamina drain. The panels
 * are built bottom-up over a few ticks. Creatures near the wall are pushed back inward. Inside, the
 * caster gets night vision and everyone else darkness. Using the ability again, or running out of
 * stamina, collapses the dome panel by panel.
 */
public final class DomainExpansionAbility extends Ability {
    /** One-time cost to open it. */
    private static final float UPFRONT_COST = 30f;
    private static final int UNLOCK = 13;

    /** Stamina per tick drained while the dome holds. */
    private static final float DRAIN_PER_TICK = 0.45f;

    /** Base dome radius, grows with ability power. */
    private static final double BASE_RADIUS = 9.0;
    private static final double RADIUS_PER_AP = 1.2;
    private static final double MAX_RADIUS = 20.0;

    private static final int SYNC_INTERVAL = 5;     // push stamina to the client HUD
    private static final int RENDER_INTERVAL = 6;   // edge ring + particles
    private static final int EFFECT_REFRESH = 40;   // night vision / darkness refresh
    private static final int BUILD_TICKS = 26;      // ticks to grow the whole dome

    private static final float PANEL_THIN = 0.2f;   // panel thickness (along its normal)
    private static final double CENTER_LIFT = 1.0;  // dome centre, above the feet

    private static final DustParticleOptions EDGE_DUST = Fx.dust(0x8A4FFF, 1.6f);

    private final Map<UUID, Dome> domes = playerState(); // caster -> live dome

    private record PanelSpec(Vec3 pos, Vector3f normal, float size) {}

    /**
     * Panels are spawned in spec order, so list order is bottom-up and the last entry is always
     * the highest. built counts spawned panels during growth.
     */
    private static final class Dome {
        private final Vec3 center;
        private final double radius;
        private final List<PanelSpec> specs;
        private final List<Display.BlockDisplay> panels = new ArrayList<>();
        private int built;             // panels spawned so far
        private boolean collapsing;    // winding down: panels coming off one by one

        private Dome(Vec3 center, double radius, List<PanelSpec> specs) {
            this.center = center;
            this.radius = radius;
            this.specs = specs;
        }
    }

    public DomainExpansionAbility() {
        super("domain_expansion", UPFRONT_COST, UNLOCK);
    }

    /** The upfront cost is paid in activate(); nothing more is withheld on activation. */
    @Override
    public float staminaCost(ServerPlayer player) {
        return 0f;
    }

    /** Domain Expansion plays no generic cast animation; activate() plays its own. */
    @Override
    public String activationAnimation(ServerPlayer player) {
        return null;
    }

    @Override
    public boolean activate(ServerPlayer player) {
        UUID id = player.getUUID();
        if (domes.containsKey(id)) {
            // A second use while the dome is open starts the collapse at no cost; if it is already
            // collapsing, beginCollapse returns at once.
            beginCollapse(player, domes.get(id)); // paid the open, recalling it is free
            return true;
        }

        PowerData data = PowerService.data(player);
        // Infinite stamina skips both the check and the deduction.
        if (!data.infiniteStamina() && data.stamina() < UPFRONT_COST) return fail(player, "awakened.feedback.no_stamina");
        if (!data.infiniteStamina()) data.setStamina(data.stamina() - UPFRONT_COST);

        // With 0 ability-power points the radius is 9 and with 5 it is 15. It caps at 20 from
        // about 9.2 points on.
        double radius = Math.min(MAX_RADIUS, BASE_RADIUS + AwakenedAttachments.skill(player).points(Stat.ABILITY_POWER) * RADIUS_PER_AP);
        Vec3 center = player.position();
        ServerLevel level = player.serverLevel();
        // The centre is fixed at the caster's feet when cast; the dome does not follow the caster.
        Dome dome = new Dome(center, radius, computeSpecs(center, radius));
        domes.put(id, dome);
        DomainManager.set(id, new DomainManager.Dome(id, level.dimension(), center, radius));

        Fx.burst(level, ParticleTypes.SONIC_BOOM, center.add(0, CENTER_LIFT, 0), 1, 0, 0); // the bursting edge
        Fx.sound(level, center, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.45f, 0.55f);
        Fx.sound(level, center, SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 0.4f, 0.5f);
        Fx.sound(level, center, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.4f, 0.5f);
        applyEffects(player, level, dome);
        PowerService.playAnimation(player, "domain_expansion");
        player.displayClientMessage(Component.translatable("awakened.pocket.domain_open").withStyle(ChatFormatting.DARK_PURPLE), true);
        PowerService.sync(player);
        return true;
    }

    @Override
    public void serverTick(ServerPlayer player) {
        Dome dome = domes.get(player.getUUID());
        if (dome == null) return;
        ServerLevel level = player.serverLevel();

        // While collapsing there is no sealing, no effect refresh and no stamina drain.
        if (dome.collapsing) {                    // winding down: panels come off one by one
            // The bookkeeping is dropped one tick after the last panel goes.
            if (dome.panels.isEmpty()) finishCollapse(player, dome);
            else collapseStep(level, dome);
            return;
        }

        // Sealing works from the first tick at full radius, whether or not the panels have been
        // built yet.
        if (dome.built < dome.specs.size()) buildStep(level, dome); // batch-by-batch growth
        seal(player, level, dome);

        if (player.tickCount % RENDER_INTERVAL == 0) render(level, dome); // edge ring + particles
        if (player.tickCount % EFFECT_REFRESH == 0) applyEffects(player, level, dome);

        PowerData data = PowerService.data(player);
        if (!data.infiniteStamina()) {
            float remaining = StaminaSystem.drainSustained(data, level.getGameTime(), DRAIN_PER_TICK);
            // At 0.45 per tick the drain is 9 stamina per second at 20 ticks per second.
            if (remaining <= 0f) { beginCollapse(player, dome); return; } // ran dry
            if (player.tickCount % SYNC_INTERVAL == 0) PowerService.sync(player);
        }
    }

    /**
     * Builds the whole dome's panel layout up front: a Fibonacci sphere around the lifted centre,
     * each panel tangent to the surface (face along the outward normal). Stored bottom-up so the
     * build grows the dome upward.
     */
    private List<PanelSpec> computeSpecs(Vec3 center, double radius) {
        List<PanelSpec> specs = new ArrayList<>();
        // At radius 9 this gives 105 panels and at 12 it gives 187; at radius 20 it would be 520,
        // so it is capped at 200.
        int n = (int) Mth.clamp(radius * radius * 1.3, 90, 200);           // panel count scales with area
        double arc = Math.sqrt((4 * Math.PI) / n);                          // unit-sphere surface area, spread over n
        // For n = 105 the arc is sqrt(4π / 105) ≈ 0.346, so a panel at radius 9 is about 9 × 0.346
        // × 1.7 ≈ 5.3 blocks wide.
        float panel = (float) (radius * arc * 1.7);                         // panel overlap so the gaps close
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        Vec3 origin = center.add(0, CENTER_LIFT, 0);

        for (int i = 0; i < n; i++) {
            // Midpoint sampling keeps y strictly inside (-1, 1); the max(0, …) guards against
            // rounding before the square root.
            double y = 1.0 - (i + 0.5) * 2.0 / n;       // top of the shell -> bottom
            double ring = Math.sqrt(Math.max(0, 1.0 - y * y));
            double theta = golden * i;
            double nx = Math.cos(theta) * ring, nz = Math.sin(theta) * ring;
            Vector3f normal = new Vector3f((float) nx, (float) y, (float) nz);
            Vec3 pos = origin.add(nx * radius, y * radius, nz * radius);
            specs.add(new PanelSpec(pos, normal, panel));
        }
        // Both growth order and collapse order depend on this ascending-y sort.
        specs.sort((a, b) -> Double.compare(a.pos.y, b.pos.y)); // bottom-most panels first
        return specs;
    }

    /** Spawns the next batch of panels (bottom-up) and sweeps a ring at the building front. */
    private void buildStep(ServerLevel level, Dome dome) {
        // 105 panels take ceil(105 / 26) = 5 per tick, so they build in 21 ticks; 200 panels take
        // 8 per tick.
        int perTick = Math.max(1, (int) Math.ceil(dome.specs.size() / (double) BUILD_TICKS));
        int end = Math.min(dome.specs.size(), dome.built + perTick);
        double frontY = dome.center.y;
        for (int k = dome.built; k < end; k++) {
            PanelSpec s = dome.specs.get(k);
            dome.panels.add(spawnPanel(level, s.pos, s.normal, s.size));
            frontY = s.pos.y;
        }
        dome.built = end;
        sweepFront(level, dome, frontY);
        Fx.sound(level, dome.center, SoundEvents.SCULK_BLOCK_SPREAD, SoundSource.PLAYERS, 0.4f, 0.6f);
    }

    /** Sweeps a travelling ring around the dome's cross-section at {@code frontY}. */
    private void sweepFront(ServerLevel level, Dome dome, double frontY) {
        Vec3 origin = dome.center.add(0, CENTER_LIFT, 0);
        double dy = frontY - origin.y;
        // Near the poles the cross-section shrinks, so the ring radius is kept at 0.5 or more.
        double rr = Math.sqrt(Math.max(0.25, dome.radius * dome.radius - dy * dy));
        Vec3 u = new Vec3(1, 0, 0), v = new Vec3(0, 0, 1);
        int points = (int) Math.min(96, rr * 8);
        // The ring's phase completes a full turn every 40 game ticks.
        double phase = (level.getGameTime() % 40) / 40.0 * Math.PI * 2;
        Fx.ring(level, EDGE_DUST, new Vec3(origin.x, frontY, origin.z), u, v, rr, points, phase);
    }

    /** Spawns one sculk block-display panel, oriented so its face lies along {@code normal}. */
    private Display.BlockDisplay spawnPanel(ServerLevel level, Vec3 pos, Vector3f normal, float size) {
        Display.BlockDisplay d = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
        d.setPos(pos.x, pos.y, pos.z);
        d.setBlockState(Blocks.SCULK.defaultBlockState());
        // The block model spans 0 to 1 on each axis. After scaling and rotating, shifting by minus
        // the rotated half-size centres the panel on pos.
        Quaternionf rot = new Quaternionf().rotationTo(0, 0, 1f, normal.x, normal.y, normal.z); // +Z -> normal
        Vector3f off = rot.transform(new Vector3f(size / 2f, size / 2f, PANEL_THIN / 2f), new Vector3f());
        d.setTransformation(new Transformation(new Vector3f(-off.x, -off.y, -off.z), rot,
                new Vector3f(size, size, PANEL_THIN), new Quaternionf()));
        // Full block and sky light keep the panels lit in any surroundings.
        d.setBrightnessOverride(new Brightness(15, 15));
        d.setViewRange(3f);
        d.addTag("awakened_domain");
        level.addFreshEntity(d);
        return d;
    }

    /** Pushes everybody near or beyond the wall back inward. No escaping until collapse. */
    private void seal(ServerPlayer caster, ServerLevel level, Dome dome) {
        double r = dome.radius;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(dome.center, dome.center).inflate(r + 2),
                LivingEntity::isAlive)) {
            double dist = Math.sqrt(e.position().distanceToSqr(dome.center));
            // Anyone within 0.6 of the wall or beyond it (up to r + 2) is pushed, the caster
            // included. The 0.01 check avoids normalizing a zero vector.
            if (dist <= r - 0.6 || dist <= 0.01) continue; // safely inside - leave them wandering
            Vec3 inward = dome.center.subtract(e.position()).normalize().scale(0.6);
            // Horizontal velocity is replaced, not added to, and vertical motion is kept. Targets
            // above or below the centre move inward at less than 0.6.
            e.setDeltaMovement(inward.x, e.getDeltaMovement().y, inward.z);
            e.hurtMarked = true;
        }
    }

    /** Night vision for the caster, darkness for everyone else (caster exempt) inside the shell. */
    private void applyEffects(ServerPlayer caster, ServerLevel level, Dome dome) {
        // Night vision lasts 400 ticks and is refreshed every 40; it is removed when the dome
        // collapses or ends.
        caster.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false));
        double r = dome.radius;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(dome.center, dome.center).inflate(r),
                e2 -> e2 != caster && e2.isAlive() && e2.position().distanceToSqr(dome.center) <= r * r)) {
            // Darkness lasts 60 ticks and is refreshed every 40, so it stays continuous inside and
            // fades within 3 seconds of leaving or collapse.
            e.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0, false, false));
        }
    }

    /** Draws the violet sweeping ring at the dome's base and a few sculk soul motes. */
    private void render(ServerLevel level, Dome dome) {
        Vec3 u = new Vec3(1, 0, 0), v = new Vec3(0, 0, 1);
        int ringPoints = (int) Math.min(80, dome.radius * 4);
        double phase = (level.getGameTime() % 80) / 80.0 * Math.PI * 2;
        Fx.ring(level, EDGE_DUST, dome.center.add(0, 0.1, 0), u, v, dome.radius - 1.0, ringPoints, phase);
        Fx.burst(level, ParticleTypes.SCULK_SOUL, dome.center.add(0, CENTER_LIFT, 0), 4, dome.radius * 0.5, 0.02);
    }

    /** Starts the collapse: clears the domain zone and begins pulling the panels off one by one. */
    private void beginCollapse(ServerPlayer player, Dome dome) {
        if (dome.collapsing) return;
        dome.collapsing = true;
        DomainManager.clear(player.getUUID()); // zone lapses immediately; the panels still animate off
        ServerLevel level = player.serverLevel();
        // Only the caster's night vision is removed; others' darkness runs out on its own.
        player.removeEffect(MobEffects.NIGHT_VISION);
        PowerService.playAnimation(player, "domain_expansion_close");
        Fx.sound(level, dome.center, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.45f, 1.2f);
        Fx.sound(level, dome.center, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.4f, 0.6f);
        PowerService.sync(player);
    }

    /** Peels the next batch of panels (top-down, reverse of the build) and sweeps the collapsing front. */
    private void collapseStep(ServerLevel level, Dome dome) {
        int perTick = Math.max(1, (int) Math.ceil(dome.specs.size() / (double) BUILD_TICKS));
        double frontY = dome.center.y;
        for (int i = 0; i < perTick && !dome.panels.isEmpty(); i++) {
            // Only spawned panels are removed, so a dome collapsing mid-build peels from its
            // current top.
            Display.BlockDisplay panel = dome.panels.remove(dome.panels.size() - 1); // top-most panel comes off first
            frontY = panel.getY();
            panel.discard();
        }
        sweepFront(level, dome, frontY);
        Fx.sound(level, dome.center, SoundEvents.SCULK_BLOCK_SPREAD, SoundSource.PLAYERS, 0.4f, 0.5f);
    }

    /** Tears down the last dome bookkeeping once every panel has animated off. */
    private void finishCollapse(ServerPlayer player, Dome dome) {
        // Once removed from the map, serverTick stops handling this dome.
        domes.remove(player.getUUID());
        ServerLevel level = player.serverLevel();
        Fx.burst(level, ParticleTypes.REVERSE_PORTAL, dome.center.add(0, CENTER_LIFT, 0), 40, dome.radius * 0.3, 0.2);
        Fx.sound(level, dome.center, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.5f, 0.7f);
        PowerService.sync(player);
    }

    /** Instantly discards the panels and releases the domain zone (logout / teardown). */
    private void end(ServerPlayer player) {
        Dome dome = domes.remove(player.getUUID());
        DomainManager.clear(player.getUUID());
        if (dome == null) return;
        for (Display.BlockDisplay panel : dome.panels) panel.discard();
        player.removeEffect(MobEffects.NIGHT_VISION);
    }

    @Override
    protected boolean cancelsOnDimensionChange() {
        return true;
    }

    @Override
    public void clearPlayer(ServerPlayer player) {
        // Panels are discarded at once, with no collapse animation; the zone is cleared whether or
        // not a dome existed.
        if (domes.containsKey(player.getUUID())) end(player);
        DomainManager.clear(player.getUUID()); // drop any lingering zone too
        super.clearPlayer(player);
    }
}
