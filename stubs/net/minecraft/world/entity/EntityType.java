// Stand-in for Minecraft's EntityType: factory, category, size and flags of a kind of entity, plus the vanilla types the mod names.
package net.minecraft.world.entity;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", MobCategory.MISC, 0.6F, 1.8F, 1.62F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, 0.2125F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F, 0.0F);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = vanilla("block_display", Display.BlockDisplay::new, MobCategory.MISC, 0.0F, 0.0F, 0.0F);
    /**
     * Minecraft gives each of these kinds its own entity class, while here every kind built with
     * GenericMob, GenericMonster or GenericArcher shares one.
     */
    public static final EntityType<Mob> AXOLOTL = vanilla("axolotl", GenericMob::new, MobCategory.AXOLOTLS, 0.75F, 0.42F, 0.2751F);
    public static final EntityType<Bat> BAT = vanilla("bat", Bat::new, MobCategory.AMBIENT, 0.5F, 0.9F, 0.45F);
    public static final EntityType<Blaze> BLAZE = vanilla("blaze", Blaze::new, MobCategory.MONSTER, 0.6F, 1.8F, 1.53F);
    public static final EntityType<Mob> BOGGED = vanilla("bogged", GenericArcher::new, MobCategory.MONSTER, 0.6F, 1.99F, 1.74F);
    public static final EntityType<Mob> CHICKEN = vanilla("chicken", GenericMob::new, MobCategory.CREATURE, 0.4F, 0.7F, 0.644F);
    public static final EntityType<Mob> COD = vanilla("cod", GenericMob::new, MobCategory.WATER_AMBIENT, 0.5F, 0.3F, 0.195F);
    public static final EntityType<Mob> DOLPHIN = vanilla("dolphin", GenericMob::new, MobCategory.WATER_CREATURE, 0.9F, 0.6F, 0.3F);
    public static final EntityType<Mob> DONKEY = vanilla("donkey", GenericMob::new, MobCategory.CREATURE, 1.3964844F, 1.5F, 1.425F);
    public static final EntityType<Drowned> DROWNED = vanilla("drowned", Drowned::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.74F);
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = vanilla("elder_guardian", ElderGuardian::new, MobCategory.MONSTER, 1.9975F, 1.9975F, 0.99875F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F, 6.8F);
    public static final EntityType<Mob> EVOKER = vanilla("evoker", GenericMonster::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.6575F);
    public static final EntityType<Ghast> GHAST = vanilla("ghast", Ghast::new, MobCategory.MONSTER, 4.0F, 4.0F, 2.6F);
    public static final EntityType<Mob> GLOW_SQUID = vanilla("glow_squid", GenericMob::new, MobCategory.UNDERGROUND_WATER_CREATURE, 0.8F, 0.8F, 0.4F);
    public static final EntityType<Guardian> GUARDIAN = vanilla("guardian", Guardian::new, MobCategory.MONSTER, 0.85F, 0.85F, 0.425F);
    public static final EntityType<Mob> HORSE = vanilla("horse", GenericMob::new, MobCategory.CREATURE, 1.3964844F, 1.6F, 1.52F);
    public static final EntityType<Mob> HUSK = vanilla("husk", GenericMonster::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.74F);
    public static final EntityType<Mob> MULE = vanilla("mule", GenericMob::new, MobCategory.CREATURE, 1.3964844F, 1.6F, 1.52F);
    public static final EntityType<Phantom> PHANTOM = vanilla("phantom", Phantom::new, MobCategory.MONSTER, 0.9F, 0.5F, 0.175F);
    public static final EntityType<Mob> PILLAGER = vanilla("pillager", GenericArcher::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.62F);
    public static final EntityType<Mob> PUFFERFISH = vanilla("pufferfish", GenericMob::new, MobCategory.WATER_AMBIENT, 0.7F, 0.7F, 0.455F);
    public static final EntityType<Mob> SALMON = vanilla("salmon", GenericMob::new, MobCategory.WATER_AMBIENT, 0.7F, 0.4F, 0.26F);
    public static final EntityType<Mob> SKELETON = vanilla("skeleton", GenericArcher::new, MobCategory.MONSTER, 0.6F, 1.99F, 1.74F);
    public static final EntityType<Mob> SKELETON_HORSE = vanilla("skeleton_horse", GenericMob::new, MobCategory.CREATURE, 1.3964844F, 1.6F, 1.52F);
    public static final EntityType<Mob> SQUID = vanilla("squid", GenericMob::new, MobCategory.WATER_CREATURE, 0.8F, 0.8F, 0.4F);
    public static final EntityType<Mob> STRAY = vanilla("stray", GenericArcher::new, MobCategory.MONSTER, 0.6F, 1.99F, 1.74F);
    public static final EntityType<Mob> STRIDER = vanilla("strider", GenericMob::new, MobCategory.CREATURE, 0.9F, 1.7F, 1.445F);
    public static final EntityType<Mob> TADPOLE = vanilla("tadpole", GenericMob::new, MobCategory.CREATURE, 0.4F, 0.3F, 0.195F);
    public static final EntityType<Mob> TROPICAL_FISH = vanilla("tropical_fish", GenericMob::new, MobCategory.WATER_AMBIENT, 0.5F, 0.4F, 0.26F);
    public static final EntityType<Mob> TURTLE = vanilla("turtle", GenericMob::new, MobCategory.CREATURE, 1.2F, 0.4F, 0.34F);
    public static final EntityType<Vex> VEX = vanilla("vex", Vex::new, MobCategory.MONSTER, 0.4F, 0.8F, 0.51875F);
    public static final EntityType<Mob> VINDICATOR = vanilla("vindicator", GenericMonster::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.6575F);
    public static final EntityType<WitherSkeleton> WITHER_SKELETON = vanilla("wither_skeleton", WitherSkeleton::new, MobCategory.MONSTER, 0.7F, 2.4F, 2.1F);
    public static final EntityType<Zombie> ZOMBIE = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, 1.74F);
    public static final EntityType<Warden> WARDEN = vanilla("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F, 2.465F);
    public static final EntityType<WitherBoss> WITHER = vanilla("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F, 2.975F);
    public static final EntityType<Mob> ZOMBIE_HORSE = vanilla("zombie_horse", GenericMob::new, MobCategory.CREATURE, 1.3964844F, 1.6F, 1.52F);

    @Nullable private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSerialize;
    private final boolean canSummon;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String id;
    @Nullable private Component description;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, boolean serialize, boolean summon,
                      boolean fireImmune, EntityDimensions dimensions, int clientTrackingRange, int updateInterval, String id) {
        this.factory = factory;
        this.category = category;
        this.canSerialize = serialize;
        this.canSummon = summon;
        this.fireImmune = fireImmune;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.id = id;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, MobCategory category, float w, float h, float eye) {
        return vanilla(name, null, category, w, h, eye);
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, @Nullable EntityFactory<T> factory, MobCategory category, float w, float h, float eye) {
        // Every vanilla type here can be saved and summoned, is not fire immune, and uses tracking
        // range 10 and update interval 3. Minecraft sets these per type, so its player can be
        // neither saved nor summoned, and its blaze, ghast and wither are fire immune.
        EntityType<T> type = new EntityType<>(factory, category, true, true, false,
                EntityDimensions.scalable(w, h).withEyeHeight(eye), 10, 3, "minecraft:" + name);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // An unregistered type falls back to its own id here, while Minecraft's entity registry,
        // which has a default, would answer with that default key.
        return key != null ? key : ResourceLocation.parse(type.id.contains(":") ? type.id : "minecraft:" + type.id);
    }

    @Nullable
    public T create(Level level) {
        // Minecraft also gives null when the type's feature flags are off in the level, and this
        // stub does not check them.
        if (factory == null) return null;
        return factory.create(this, level);
    }

    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> whenLoaded) {
        Entity entity = create(tag, level);
        if (entity == null) return null;
        entity = whenLoaded.apply(entity);
        if (entity != null && tag.contains("Passengers")) {
            // Passengers are read as a compound keyed by name, whereas Minecraft stores them as a
            // list tag.
            CompoundTag passengers = tag.getCompound("Passengers");
            for (String key : passengers.getAllKeys()) {
                Entity passenger = loadEntityRecursive(passengers.getCompound(key), level, whenLoaded);
                if (passenger != null) passenger.startRiding(entity, true);
            }
        }
        return entity;
    }

    @Nullable
    public static Entity create(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        // Minecraft returns an Optional here and logs a warning for an unknown id, while this stub
        // returns null without logging.
        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return null;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        Entity entity = type.create(level);
        if (entity != null) entity.load(tag);
        return entity;
    }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSerialize() { return canSerialize; }
    public boolean canSummon() { return canSummon; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }

    public String getDescriptionId() {
        ResourceLocation key = getKey(this);
        return "entity." + key.getNamespace() + "." + key.getPath();
    }

    public Component getDescription() {
        if (description == null) description = Component.translatable(getDescriptionId());
        return description;
    }

    @Override
    public String toString() { return getDescriptionId(); }

    /** A plain mob for vanilla kinds that have no class of their own here. */
    private static final class GenericMob extends PathfinderMob {
        @SuppressWarnings("unchecked")
        GenericMob(EntityType<Mob> type, Level level) {
            super((EntityType<? extends PathfinderMob>) (EntityType<?>) type, level);
        }
    }

    /**
     * A plain monster for hostile vanilla kinds that have no class of their own here: it goes for the
     * nearest player, or whoever hurt it, and hits it in melee.
     */
    private static class GenericMonster extends Monster {
        @SuppressWarnings("unchecked")
        GenericMonster(EntityType<Mob> type, Level level) {
            super((EntityType<? extends Monster>) (EntityType<?>) type, level);
        }

        @Override
        protected void registerGoals() {
            registerHostileGoals(new MeleeAttackGoal(this, 1.0, false));
        }
    }

    /** The bow and crossbow kinds: they keep their distance and shoot an arrow at the target every two seconds. */
    private static final class GenericArcher extends GenericMonster implements RangedAttackMob {
        GenericArcher(EntityType<Mob> type, Level level) {
            super(type, level);
        }

        @Override
        protected void registerGoals() {
            registerHostileGoals(new RangedAttackGoal(this, 1.0, 40, 15.0F));
        }

        /** The arrow leaves from the eyes at a third of the target's height, aimed higher the farther it flies. */
        @Override
        public void performRangedAttack(LivingEntity target, float velocity) {
            Arrow arrow = new Arrow(level(), this, new ItemStack(Items.ARROW), getMainHandItem());
            double dx = target.getX() - this.getX();
            double dy = target.getY(0.3333) - arrow.getY();
            double dz = target.getZ() - this.getZ();
            double lift = Math.sqrt(dx * dx + dz * dz) * 0.2;
            // Minecraft's skeleton narrows this spread as difficulty rises, and its strays and
            // bogged tip their arrows. Here every archer, pillagers too, fires a plain arrow with
            // spread 6 and plays the skeleton sound.
            arrow.shoot(dx, dy + lift, dz, 1.6F, 6.0F);
            this.playSound(SoundEvents.SKELETON_SHOOT, 1.0F, 1.0F);
            level().addFreshEntity(arrow);
        }
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private boolean serialize = true;
        private boolean summon = true;
        private boolean fireImmune;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
            // Minecraft derives this flag from the category only for spawning far from players and
            // leaves summon on by default, so unlike there, monster types built here cannot be
            // summoned.
            this.summon = category == MobCategory.CREATURE || category == MobCategory.MISC;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> fireImmune() { this.fireImmune = true; return this; }
        public Builder<T> clientTrackingRange(int range) { this.clientTrackingRange = range; return this; }
        public Builder<T> updateInterval(int interval) { this.updateInterval = interval; return this; }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, serialize, summon, fireImmune, dimensions, clientTrackingRange, updateInterval, id);
        }
    }
}
