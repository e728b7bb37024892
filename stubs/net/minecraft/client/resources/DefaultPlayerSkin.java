// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skins, one picked per player UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = { "alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri" };
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        // Slim and wide skins alternate per name here, while Minecraft lists every slim skin and
        // then every wide one, so a UUID may pick another skin.
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i * 2] = skin(NAMES[i], PlayerSkin.Model.SLIM);
            SKINS[i * 2 + 1] = skin(NAMES[i], PlayerSkin.Model.WIDE);
        }
    }

    private static PlayerSkin skin(String name, PlayerSkin.Model model) {
        String folder = model == PlayerSkin.Model.SLIM ? "slim" : "wide";
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("textures/entity/player/" + folder + "/" + name + ".png");
        return new PlayerSkin(texture, null, null, null, model, true);
    }

    public static PlayerSkin get(UUID uuid) {
        return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
    }
}
