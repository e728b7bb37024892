// Stand-in for Minecraft's DefaultAttributes: the attribute set each living entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaLoaded;

    private static synchronized Map<EntityType<?>, AttributeSupplier> suppliers() {
        // The map is filled on first use and holds only the types listed here, so any other type,
        // cow included, gets null from getSupplier, while Minecraft's table has a set for every
        // vanilla living type.
        if (!vanillaLoaded) {
            vanillaLoaded = true;
            SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
            SUPPLIERS.put(EntityType.BAT, Bat.createAttributes().build());
            SUPPLIERS.put(EntityType.BLAZE, Blaze.createAttributes().build());
            SUPPLIERS.put(EntityType.DROWNED, Zombie.createAttributes().build());
            SUPPLIERS.put(EntityType.ELDER_GUARDIAN, ElderGuardian.createAttributes().build());
            SUPPLIERS.put(EntityType.ENDER_DRAGON, EnderDragon.createAttributes().build());
            SUPPLIERS.put(EntityType.GHAST, Ghast.createAttributes().build());
            SUPPLIERS.put(EntityType.GUARDIAN, Guardian.createAttributes().build());
            SUPPLIERS.put(EntityType.PHANTOM, Phantom.createAttributes().build());
            SUPPLIERS.put(EntityType.VEX, Vex.createAttributes().build());
            SUPPLIERS.put(EntityType.WITHER_SKELETON, WitherSkeleton.createAttributes().build());
            SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
            SUPPLIERS.put(EntityType.WARDEN, net.minecraft.world.entity.monster.warden.Warden.createAttributes().build());
            SUPPLIERS.put(EntityType.WITHER, net.minecraft.world.entity.boss.wither.WitherBoss.createAttributes().build());
            // Vanilla kinds whose classes are not stood in: their usual health and speed.
            plain(EntityType.AXOLOTL, 14.0, 1.0);
            plain(EntityType.BOGGED, 16.0, 0.25);
            plain(EntityType.CHICKEN, 4.0, 0.25);
            plain(EntityType.COD, 3.0, 0.7);
            plain(EntityType.DOLPHIN, 10.0, 1.2);
            plain(EntityType.DONKEY, 53.0, 0.175);
            plain(EntityType.EVOKER, 24.0, 0.5);
            plain(EntityType.GLOW_SQUID, 10.0, 0.7);
            plain(EntityType.HORSE, 53.0, 0.225);
            plain(EntityType.HUSK, 20.0, 0.23);
            plain(EntityType.MULE, 53.0, 0.175);
            plain(EntityType.PILLAGER, 24.0, 0.35);
            plain(EntityType.PUFFERFISH, 3.0, 0.7);
            plain(EntityType.SALMON, 3.0, 0.7);
            plain(EntityType.SKELETON, 20.0, 0.25);
            plain(EntityType.SKELETON_HORSE, 15.0, 0.2);
            plain(EntityType.SQUID, 10.0, 0.7);
            plain(EntityType.STRAY, 20.0, 0.25);
            plain(EntityType.STRIDER, 20.0, 0.175);
            plain(EntityType.TADPOLE, 6.0, 1.0);
            plain(EntityType.TROPICAL_FISH, 3.0, 0.7);
            plain(EntityType.TURTLE, 30.0, 0.25);
            plain(EntityType.VINDICATOR, 24.0, 0.35);
            plain(EntityType.ZOMBIE_HORSE, 15.0, 0.2);
        }
        return SUPPLIERS;
    }

    private static void plain(EntityType<?> type, double health, double speed) {
        // Each type added here gets attack damage at its default of 2, so passive ones such as
        // chicken or cod have it, unlike in Minecraft, and husk lacks the zombie extras Minecraft
        // gives it.
        SUPPLIERS.put(type, Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, health)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.ATTACK_DAMAGE)
                .build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        return suppliers().get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return suppliers().containsKey(type);
    }

    /** Records a type's attribute set, as the attribute creation event does for mod entity types. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        suppliers().put(type, supplier);
    }
}
