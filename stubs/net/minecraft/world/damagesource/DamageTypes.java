// Stand-in for Minecraft's DamageTypes: the vanilla damage-type keys, and the values and tags they start with.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1f);
    public static final ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire", 0.0f);
    public static final ResourceKey<DamageType> LAVA = register("lava", "lava", 0.1f);
    public static final ResourceKey<DamageType> DROWN = register("drown", "drown", 0.0f);
    public static final ResourceKey<DamageType> FALL = register("fall", "fall", 0.0f);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("out_of_world", "outOfWorld", 0.0f);
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic", 0.0f);
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill", 0.0f);
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic", 0.0f);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic", 0.0f);
    public static final ResourceKey<DamageType> FALLING_BLOCK = register("falling_block", "fallingBlock", 0.1f);
    public static final ResourceKey<DamageType> FREEZE = register("freeze", "freeze", 0.0f);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1f);
    public static final ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob", 0.1f);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1f);
    public static final ResourceKey<DamageType> THROWN = register("thrown", "thrown", 0.1f);
    public static final ResourceKey<DamageType> THORNS = register("thorns", "thorns", 0.1f);

    private static ResourceKey<DamageType> register(String path, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", path));
        VANILLA.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    /** Puts the vanilla damage types (with their vanilla tags) into a damage-type registry, once. */
    public static synchronized void bootstrap(Registry<DamageType> registry) {
        for (Map.Entry<ResourceKey<DamageType>, DamageType> e : VANILLA.entrySet()) {
            if (registry.containsKey(e.getKey())) continue;
            Holder.Reference<DamageType> ref = registry.registerEntry(e.getKey(), e.getValue());
            List<TagKey<DamageType>> tags = new ArrayList<>();
            // Only these two tag memberships are bound; Minecraft's vanilla tag data also puts
            // in_fire, on_fire and lava in is_fire, and many of these types, such as magic, drown
            // and fall, in bypasses_armor, so those tag checks come out false here.
            if (e.getKey() == FELL_OUT_OF_WORLD || e.getKey() == GENERIC_KILL) tags.add(DamageTypeTags.BYPASSES_INVULNERABILITY);
            if (e.getKey() == FALL) tags.add(DamageTypeTags.IS_FALL);
            ref.bindTags(tags);
        }
    }
}
