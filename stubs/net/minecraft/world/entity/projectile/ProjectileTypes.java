// Stand-in for the entity types of Minecraft's projectiles (snowball, arrow, fireball and the like), which the mod builds by constructor only.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

final class ProjectileTypes {
    static final EntityType<Snowball> SNOWBALL = make("snowball", Snowball::new, 0.25F, 0.25F);
    static final EntityType<LlamaSpit> LLAMA_SPIT = make("llama_spit", LlamaSpit::new, 0.25F, 0.25F);
    static final EntityType<Arrow> ARROW = make("arrow", Arrow::new, 0.5F, 0.5F);
    static final EntityType<ThrownTrident> TRIDENT = make("trident", ThrownTrident::new, 0.5F, 0.5F);
    static final EntityType<LargeFireball> FIREBALL = make("fireball", LargeFireball::new, 1.0F, 1.0F);
    static final EntityType<SmallFireball> SMALL_FIREBALL = make("small_fireball", SmallFireball::new, 0.3125F, 0.3125F);
    static final EntityType<WitherSkull> WITHER_SKULL = make("wither_skull", WitherSkull::new, 0.3125F, 0.3125F);
    static final EntityType<ShulkerBullet> SHULKER_BULLET = make("shulker_bullet", ShulkerBullet::new, 0.3125F, 0.3125F);
    static final EntityType<EvokerFangs> EVOKER_FANGS = make("evoker_fangs", EvokerFangs::new, 0.5F, 0.8F);

    private ProjectileTypes() {}

    /**
     * Sets only category and size; Minecraft's entries for these types also set a client tracking
     * range and update interval.
     */
    private static <T extends net.minecraft.world.entity.Entity> EntityType<T> make(
            String name, EntityType.EntityFactory<T> factory, float width, float height) {
        return EntityType.Builder.of(factory, MobCategory.MISC).sized(width, height).build(name);
    }
}
