package com.mimevel.awakened.content.summoning;

import com.mimevel.awakened.core.AimUtil;
import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.stamina.StaminaSystem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers for living, player-owned summons. A minion is tagged with {@link MinionData}
 * pointing at its owner's UUID; this class queries, consumes and manages them.
 */
public final class MinionSupport {

    private MinionSupport() {}

    // Minion upkeep. While minions are out, each one drains stamina per second in proportion
    // to the summon cost of its soul. When stamina runs dry the farthest recallable minion is
    // recalled to a soul.
    private static final float DRAIN_PER_SECOND_PER_COST = 0.05F;
    /**
     * 5 ticks is a quarter second at 20 ticks per second, so power data syncs four times a second
     * while minions are out.
     */
    private static final int UPKEEP_SYNC_TICKS = 5;
    /**
     * 20 ticks is one second, so at most one minion is recalled per second while stamina stays
     * empty.
     */
    private static final int UPKEEP_RECALL_TICKS = 20;

    /** Radius used to enumerate a summoner's minions. */
    private static final double QUERY_RADIUS = 96.0;

    /** Power bonuses at or below this are treated as none. */
    static final float MIN_BONUS = 0.0001F;

    // --- allegiance queries ---------------------------------------------------------------

    /** The summoning player if {@code mob} is an allegiance-tagged minion and they are alive, else {@code null}. */
    public static LivingEntity owner(Mob mob) {
        MinionData data = SummonAttachments.minion(mob);
        if (!data.isMinion()) return null;
        // The owner is looked up only in the minion's own level, so an owner who is offline, dead
        // or in another dimension yields null.
        var p = mob.level().getPlayerByUUID(data.owner());
        return (p != null && p.isAlive()) ? p : null;
    }

    /**
     * The UUID of the player {@code mob} fights for: its own owner, or the owner of the minion
     * that spawned it; {@code null} when it belongs to no one.
     */
    public static UUID allegianceOwner(Mob mob) {
        MinionData self = SummonAttachments.minion(mob);
        if (self.isMinion()) return self.owner();
        // Only the direct spawner is checked; a mob counts as allied only if the mob that made it
        // is itself tagged.
        if (mob instanceof TraceableEntity traceable && traceable.getOwner() instanceof Mob summoner) {
            MinionData parent = SummonAttachments.minion(summoner);
            if (parent.isMinion()) return parent.owner();
        }
        return null;
    }

    /** True when {@code target} is the attacker's owner or another minion of the same owner. */
    public static boolean alliedSummonForbidden(LivingEntity attacker, LivingEntity target) {
        if (target != null && attacker instanceof Mob mob) {
            UUID ownerId = allegianceOwner(mob);
            if (ownerId == null) return false;
            // The owner is matched by UUID, so this holds even while the owner is offline.
            if (target instanceof Player player && player.getUUID().equals(ownerId)) return true;
            return SummonAttachments.minion(target).isOwnedBy(ownerId);
        }
        return false;
    }

    /** An owned mob picks its own targets only among hostile non-allies. */
    public static boolean autonomousTargetForbidden(LivingEntity attacker, LivingEntity target) {
        if (target != null && attacker instanceof Mob mob && allegianceOwner(mob) != null) {
            // Besides allies, anything that is not an Enemy (animals, villagers, other players) is
            // refused as a self-chosen target.
            return alliedSummonForbidden(attacker, target) || !(target instanceof Enemy);
        }
        return false;
    }

    // --- holding ---------------------------------------------------------------------------

    /**
     * Servants ordered to hold stay at a spot rather than following. Session-only,
     * server-side state keyed by the mob's UUID; it is not persisted.
     */
    private static final java.util.Map<java.util.UUID, net.minecraft.world.phys.Vec3> HOLDING =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** True while a holding order keeps this servant at its spot. */
    public static boolean isHolding(Mob mob) {
        return HOLDING.containsKey(mob.getUUID());
    }

    /** The spot a holding servant holds, or {@code null} when it is not holding. */
    public static net.minecraft.world.phys.Vec3 holdSpot(Mob mob) {
        return HOLDING.get(mob.getUUID());
    }

    /**
     * ConcurrentHashMap rejects null values, so a null spot throws; use the boolean overload to
     * clear.
     */
    public static void setHolding(Mob mob, net.minecraft.world.phys.Vec3 spot) {
        HOLDING.put(mob.getUUID(), spot);
    }

    /** Sets the holding order at the mob's current position, or clears it. */
    public static void setHolding(Mob mob, boolean holding) {
        if (holding) HOLDING.put(mob.getUUID(), mob.position());
        else HOLDING.remove(mob.getUUID());
    }

    /** All of {@code player}'s living minions near them. */
    public static java.util.List<Mob> minionsOf(ServerPlayer player) {
        java.util.UUID id = player.getUUID();
        // The box reaches 96 blocks each way; count, nearestMinion, upkeep and the order clearing
        // in recall see only minions inside it.
        AABB box = player.getBoundingBox().inflate(QUERY_RADIUS);
        return player.serverLevel().getEntitiesOfClass(Mob.class, box,
                m -> m.isAlive() && SummonAttachments.minion(m).isOwnedBy(id));
    }

    /** Every living minion of {@code owner} in {@code level}, regardless of distance. */
    public static java.util.List<? extends Mob> minionsIn(ServerLevel level, ServerPlayer owner) {
        java.util.UUID id = owner.getUUID();
        // Unlike minionsOf, this scans every entity in the level, so it also finds minions far
        // from the owner.
        return level.getEntities(net.minecraft.world.level.entity.EntityTypeTest.forClass(Mob.class),
                m -> m.isAlive() && SummonAttachments.minion(m).isOwnedBy(id));
    }

    /** How many minions the player currently has out. */
    public static int count(ServerPlayer player) {
        return minionsOf(player).size();
    }

    /** The player's own minion in their crosshair, generously snapped by {@link AimUtil}. */
    public static Mob aimedMinion(ServerPlayer player, double range) {
        LivingEntity aimed = AimUtil.aimedLivingCone(player, range, 10.0,
                e -> e instanceof Mob m && SummonAttachments.minion(m).isOwnedBy(player.getUUID()));
        return aimed instanceof Mob m ? m : null;
    }

    /** The nearest of the player's minions, or {@code null}. */
    public static Mob nearestMinion(ServerPlayer player) {
        Mob best = null;
        // Starting at Double.MAX_VALUE makes the first minion win; on equal distances the earlier
        // one in the list is kept.
        double bestSqr = Double.MAX_VALUE;
        for (Mob m : minionsOf(player)) {
            double d = m.distanceToSqr(player);
            if (d < bestSqr) { bestSqr = d; best = m; }
        }
        return best;
    }

    // --- spawning & marking ---------------------------------------------------------------

    /** The point minions are summoned to: where the summoner aims, settled onto solid ground. */
    public static Vec3 groundSpot(ServerPlayer player, double range) {
        Vec3 aim = AimUtil.aimedPosition(player, range);
        ServerLevel level = player.serverLevel();
        BlockPos.MutableBlockPos pos =
                new BlockPos.MutableBlockPos(Mth.floor(aim.x), Mth.floor(aim.y), Mth.floor(aim.z));
        int steps = 0;
        // Drops at most 6 blocks, stopping once the block below is not empty or when pos itself is
        // occupied. Aiming at y 70.4 over a floor whose top block is 66 steps 70, 69, 68, 67 and
        // returns y 67.
        while (steps++ < 6 && level.isEmptyBlock(pos) && level.isEmptyBlock(pos.below())) {
            pos.move(0, -1, 0);
        }
        // x and z keep the aim's fractional values; only y snaps to a block.
        return new Vec3(aim.x, pos.getY(), aim.z);
    }

    /**
     * Spawns a loyal minion of the given soul type and has it rise from the earth at the
     * nearest safe spot around {@code spot}. Returns {@code null} when the soul type is unknown
     * or there is nowhere clear to spawn.
     */
    public static Mob spawnRising(ServerPlayer owner, String soulType, Vec3 spot) {
        EntityType<?> type = SummonSouls.type(soulType);
        if (type == null) return null;
        Vec3 safe = safeSpawnSpot(com.mimevel.awakened.core.Dmg.serverLevel(owner), spot, type);
        // The allegiance tag is set inside create, before the entity joins the world.
        if (safe == null) return null; // nowhere clear to manifest
        Mob mob = create(owner, soulType, safe);
        if (mob == null) return null;
        SummonFx.rise(mob, safe);
        owner.level().addFreshEntity(mob);
        // Orders apply only after the mob is in the world.
        SummonOrders.apply(owner, mob); // recorded orders apply to the new minion
        return mob;
    }

    /**
     * The first standable spot in the column from 3 blocks above down to 6 blocks below
     * {@code desired}: a floor beneath and clear space for the type's height. {@code null}
     * when there is none.
     */
    public static net.minecraft.world.phys.Vec3 safeSpawnSpot(net.minecraft.server.level.ServerLevel level,
                                                               net.minecraft.world.phys.Vec3 desired,
                                                               net.minecraft.world.entity.EntityType<?> type) {
        // At least one block of clearance; a height of 1.99 needs 2 blocks, 0.6 needs 1.
        int height = Math.max(1, Mth.ceil(type.getHeight()));
        int bx = Mth.floor(desired.x);
        int bz = Mth.floor(desired.z);
        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        // Ten candidates, highest first, so a spot up to 3 blocks above wins over one below.
        for (int dy = 3; dy >= -6; dy--) {
            pos.set(bx, Mth.floor(desired.y) + dy, bz);
            if (standable(level, pos, height)) {
                return new net.minecraft.world.phys.Vec3(desired.x, pos.getY(), desired.z);
            }
        }
        return null;
    }

    private static boolean standable(net.minecraft.server.level.ServerLevel level,
                                     net.minecraft.core.BlockPos pos, int height) {
        net.minecraft.core.BlockPos below = pos.below();
        net.minecraft.world.level.block.state.BlockState floor = level.getBlockState(below);
        // The floor is accepted if its top face is sturdy or it has any collision shape at all, so
        // slabs and fences count.
        if (!floor.isFaceSturdy(level, below, net.minecraft.core.Direction.UP)
                && floor.getCollisionShape(level, below).isEmpty()) return false;
        for (int h = 0; h < height; h++) {
            net.minecraft.core.BlockPos p = pos.above(h);
            net.minecraft.world.level.block.state.BlockState s = level.getBlockState(p);
            // Any collision shape in the body column rejects the spot, even a partial one.
            if (s.isSuffocating(level, p) || !s.getCollisionShape(level, p).isEmpty()) return false;
        }
        return true;
    }

    private static Mob create(ServerPlayer owner, String soulType, Vec3 pos) {
        EntityType<?> type = SummonSouls.type(soulType);
        if (type == null) return null;
        var entity = type.create(owner.level());
        // A type that creates no Mob is discarded so nothing half-built is left behind; null means
        // the type could not be created.
        if (!(entity instanceof Mob mob)) {
            if (entity != null) entity.discard();
            return null;
        }
        // Faces the owner's yaw with level pitch.
        mob.moveTo(pos.x, pos.y, pos.z, owner.getYRot(), 0.0F);
        markMinion(mob, owner, soulType);
        return mob;
    }

    /**
     * Marks a living mob as the summoner's minion of {@code soulType}, storing the owner's
     * power bonus with its allegiance.
     */
    public static void markMinion(Mob mob, ServerPlayer owner, String soulType) {
        // The owner's mastery mass bonus plus their ability power.
        float bonus = ownerPowerBonus(owner);
        // Stored before anything else so later steps and applyStoredScaling can read the owner,
        // soul and bonus from the tag.
        mob.setData(SummonAttachments.MINION, new MinionData(owner.getUUID(), soulType, bonus));
        // A summoned creature must never despawn out from under its wielder.
        mob.setPersistenceRequired();
        // Skeleton kinds get a bow, pillagers a crossbow, wither skeletons a stone sword.
        equipSignatureWeapon(mob);
        // Max health grows with the owner's power.
        applyOwnerScaling(mob, bonus);
        // Goals go in last, once the allegiance tag is present.
        ensureAllyGoals(mob);
    }

    /** The owner's mastery mass bonus plus their ability power. */
    public static float ownerPowerBonus(ServerPlayer owner) {
        int level = com.mimevel.awakened.core.data.AwakenedAttachments.get(owner).masteryLevel();
        return com.mimevel.awakened.core.progression.MasteryScaling.massBonus(level)
                + com.mimevel.awakened.core.progression.MasteryScaling.abilityPower(owner);
    }

    private static final ResourceLocation MINION_HEALTH_ID =
            ResourceLocation.fromNamespaceAndPath("awakened", "minion_power_health");

    /** Grows a soul-forged body's max health with the summoner's strength. */
    private static void applyOwnerScaling(Mob mob, float bonus) {
        // With no bonus, an existing modifier from an earlier call is left in place.
        if (bonus <= MIN_BONUS) return;
        scaleAttribute(mob, Attributes.MAX_HEALTH, MINION_HEALTH_ID, bonus);
        // Start at full health.
        mob.setHealth(mob.getMaxHealth());
    }

    /** Re-applies the power bonus stored in a minion's allegiance to its max health. */
    public static void applyStoredScaling(Mob mob) {
        applyOwnerScaling(mob, SummonAttachments.minion(mob).powerBonus());
    }

    private static void scaleAttribute(Mob mob, net.minecraft.core.Holder<Attribute> attr,
                                       ResourceLocation id, float bonus) {
        AttributeInstance inst = mob.getAttribute(attr);
        if (inst == null) return;
        // Adding a modifier whose id is already present would fail, so the old one is removed
        // first.
        inst.removeModifier(id); // replaces any earlier modifier with this id
        // ADD_MULTIPLIED_BASE adds base times bonus: base 20 with bonus 0.5 gives 20 + 10 = 30 max
        // health.
        inst.addPermanentModifier(new AttributeModifier(id, bonus,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    /** Equips the signature weapon of the mob's kind into the main hand.
     *  Only bare hands are ever filled, and the item is never dropped on death. */
    private static void equipSignatureWeapon(Mob mob) {
        // An existing main-hand item is never replaced.
        if (!mob.getMainHandItem().isEmpty()) return;
        net.minecraft.world.entity.EntityType<?> type = mob.getType();
        net.minecraft.world.item.Item weapon = null;
        if (type == net.minecraft.world.entity.EntityType.SKELETON
                || type == net.minecraft.world.entity.EntityType.STRAY
                || type == net.minecraft.world.entity.EntityType.BOGGED) {
            weapon = net.minecraft.world.item.Items.BOW;
        } else if (type == net.minecraft.world.entity.EntityType.PILLAGER) {
            weapon = net.minecraft.world.item.Items.CROSSBOW;
        } else if (type == net.minecraft.world.entity.EntityType.WITHER_SKELETON) {
            weapon = net.minecraft.world.item.Items.STONE_SWORD;
        }
        if (weapon != null) {
            mob.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                    new net.minecraft.world.item.ItemStack(weapon));
            // Drop chance 0 keeps the summoned weapon from being farmed off dead minions.
            mob.setDropChance(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0.0F);
        }
    }

    /**
     * Gives a mob spawned by a minion the same owner, with the soul kind of its own type.
     * No-op when the parent is no minion or its owner is not online and alive.
     */
    public static void inheritAllegiance(Mob parent, Mob child) {
        MinionData data = SummonAttachments.minion(parent);
        if (!data.isMinion()) return;
        // Requires the owner to be alive, in the parent's level and a ServerPlayer; otherwise the
        // child stays unowned.
        if (owner(parent) instanceof ServerPlayer ownerPlayer) {
            markMinion(child, ownerPlayer, SummonSouls.typeId(child));
        }
    }

    /**
     * Installs the ally goals: {@link MinionFollowGoal} (+ {@link MinionAssistGoal}) for
     * ordinary servants and {@link WardenMinionGoal} for the brain-driven warden. A mob with
     * stopped AI is woken unless it is piloted or still rising. A mob that already carries its
     * kind's goal is left untouched; otherwise its target goals and target are cleared first.
     */
    public static void ensureAllyGoals(Mob mob) {
        keepWardenFromBurrowing(mob);
        // Piloted and rising bodies keep their AI off because something else is driving them.
        if (mob.isNoAi() && !PossessControl.isPiloted(mob) && !SummonFx.isRising(mob)) {
            mob.setNoAi(false);
        }
        boolean brain = isBrainControlled(mob);
        Class<?> marker = brain ? WardenMinionGoal.class : MinionFollowGoal.class;
        for (var goal : mob.goalSelector.getAvailableGoals()) {
            // Detection goes by goal class, so calling this repeatedly never stacks duplicate
            // goals.
            if (marker.isInstance(goal.getGoal())) return; // a previously installed ally — untouched
        }
        // Every target goal goes, including the vanilla hostile ones, so the mob stops hunting
        // players; only MinionAssistGoal is put back.
        mob.targetSelector.removeAllGoals(g -> true);
        mob.setTarget(null);
        if (brain) {
            // The cast holds because isBrainControlled checks for Warden.
            mob.goalSelector.addGoal(1, new WardenMinionGoal((net.minecraft.world.entity.monster.warden.Warden) mob,
                    1.0));
        } else {
            mob.goalSelector.addGoal(2, new MinionFollowGoal(mob, 1.0));
            mob.targetSelector.addGoal(1, new MinionAssistGoal(mob));
        }
    }

    /** Wardens get the brain-driven warden goal instead of the ordinary ally goals. */
    private static boolean isBrainControlled(Mob mob) {
        return mob instanceof net.minecraft.world.entity.monster.warden.Warden;
    }

    /**
     * Who a servant assists its owner against: the mob the owner last hurt first, the latest
     * attacker of the owner second, and the servant's own last attacker last — but never one
     * of the owner's own minions.
     */
    public static LivingEntity assistTarget(Mob mob, LivingEntity owner) {
        LivingEntity c = validAssistTarget(mob, owner, owner.getLastHurtMob());
        if (c != null) return c;
        c = validAssistTarget(mob, owner, owner.getLastHurtByMob());
        if (c != null) return c;
        // The order matters: the owner's own attack is followed before retaliation.
        return validAssistTarget(mob, owner, mob.getLastHurtByMob());
    }

    /** What a servant works against: the target of the standing {@link SummonOrders} attack
     *  order if there is one, else the owner-assist candidates; never an ally. */
    public static LivingEntity commandedOrAssistTarget(Mob mob, LivingEntity owner) {
        LivingEntity foe = mob.level() instanceof net.minecraft.server.level.ServerLevel level
                ? SummonOrders.attackTarget(level, owner.getUUID()) : null;
        if (foe == null) foe = assistTarget(mob, owner);
        // An ordered target that fails these checks gives null; it does not fall back to the
        // assist candidates.
        return foe != null && !alliedSummonForbidden(mob, foe) && mob.canAttack(foe) ? foe : null;
    }

    private static LivingEntity validAssistTarget(Mob mob, LivingEntity owner, LivingEntity candidate) {
        // The owner and the servant itself are never candidates.
        if (candidate == null || !candidate.isAlive() || candidate == owner || candidate == mob) return null;
        if (SummonAttachments.minion(candidate).isOwnedBy(owner.getUUID())) return null;
        return mob.canAttack(candidate) ? candidate : null;
    }

    /**
     * Keeps a warden servant from burrowing by setting its {@code DIG_COOLDOWN} memory for
     * 1200 ticks; this is renewed whenever the ally goals are ensured.
     */
    private static void keepWardenFromBurrowing(Mob mob) {
        if (mob instanceof net.minecraft.world.entity.monster.warden.Warden) {
            mob.getBrain().setMemoryWithExpiry(
                    net.minecraft.world.entity.ai.memory.MemoryModuleType.DIG_COOLDOWN, net.minecraft.util.Unit.INSTANCE,
                    1200L);
        }
    }

    // --- recall & dissolution --------------------------------------------------------------

    /**
     * Re-absorbs one of the player's minions: one soul of its type goes back to the owner and
     * the body dissolves.
     */
    public static void recall(ServerPlayer owner, Mob mob) {
        String soulType = SummonAttachments.minion(mob).soulType();
        SoulData souls = SummonAttachments.souls(owner);
        souls.add(soulType, 1, 100);
        // Written back with setData so the change is stored on the owner.
        owner.setData(SummonAttachments.SOULS, souls);
        // A recalled servant no longer holds its spot, is not under possession, and has
        // no in-flight summoning animation to resolve.
        setHolding(mob, false);
        PossessControl.stopPiloting(mob);
        SummonFx.cancel(mob);
        // Effects read the mob's position, so they run before discard.
        if (mob.level() instanceof ServerLevel level) dissolveFx(level, mob);
        mob.discard();
        // Once the last minion nearby is gone, clear the standing orders.
        if (minionsOf(owner).isEmpty()) SummonOrders.clear(owner);
    }

    /** Dark exhale as a servant dissolves back into a soul. */
    public static void dissolveFx(ServerLevel level, Mob mob) {
        Vec3 c = mob.position().add(0, mob.getBbHeight() * 0.5, 0);
        Fx.burst(level, ParticleTypes.SCULK_SOUL, c, 18, 0.3, 0.02);
        Fx.burst(level, ParticleTypes.SMOKE, mob.position().add(0, 0.1, 0), 10, 0.25, 0.01);
        Fx.sound(level, mob.position(), SoundEvents.SOUL_ESCAPE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, 0.5F);
    }

    // --- time-based upkeep ----------------------------------------------------------------

    /**
     * Per-tick stamina upkeep for the minions. While any minion is out, stamina drains at the
     * sum of their summon costs; while stamina is empty, the farthest recallable minion is
     * recalled once a second. Also drives the minion ambience and periodic power sync.
     */
    public static void tick(ServerPlayer player, PowerData data) {
        java.util.List<Mob> minions = minionsOf(player);
        if (minions.isEmpty()) return;

        // Ambient minion magic — a faint soul shimmer about each servant, cheap and periodic.
        if (player.serverLevel() instanceof ServerLevel level && player.tickCount % 4 == 0) {
            for (Mob m : minions) {
                level.sendParticles(ParticleTypes.SCULK_SOUL, m.getX(), m.getY() + 0.08, m.getZ(),
                        1, 0.18, 0.02, 0.18, 0.0);
            }
        }

        // Infinite stamina also skips the recall check and the periodic sync below.
        if (data.infiniteStamina()) return; // no upkeep with infinite stamina

        // The per-second rate is split over 20 ticks: minions costing 10 and 30 give 40 × 0.05 = 2
        // stamina a second, 0.1 a tick.
        StaminaSystem.drainSustained(data, player.serverLevel().getGameTime(),
                armyDrainPerSecond(minions) / 20.0F);

        // Out of stamina: recall the farthest minion back to a soul.
        if (data.stamina() <= 0.0F && player.tickCount % UPKEEP_RECALL_TICKS == 0) {
            Mob farthest = farthestRecallable(player, minions);
            if (farthest != null) {
                recall(player, farthest);
                player.displayClientMessage(Component.translatable("awakened.summon.upkeep_recall"), true);
            }
        }

        if (player.tickCount % UPKEEP_SYNC_TICKS == 0) PowerService.sync(player);
    }

    /** Stamina per second the current minions consume. */
    private static float armyDrainPerSecond(java.util.List<Mob> minions) {
        float cost = 0;
        for (Mob m : minions) {
            cost += SummonSouls.summonCost(m.getType());
        }
        return cost * DRAIN_PER_SECOND_PER_COST;
    }

    /** The most distant minion, or {@code null} when every minion is being piloted. */
    private static Mob farthestRecallable(ServerPlayer player, java.util.List<Mob> minions) {
        Mob best = null;
        // Starting at -1 lets a minion at distance 0 still be chosen.
        double bestSqr = -1;
        for (Mob m : minions) {
            if (PossessControl.isPiloted(m)) continue; // the piloted body is never recalled
            double d = m.distanceToSqr(player);
            if (d > bestSqr) { bestSqr = d; best = m; }
        }
        return best;
    }
}
