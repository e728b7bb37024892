// Stand-in for Minecraft's PlayerInfo: a tab-list entry with the player's skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private PlayerSkin skin;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.skin = DefaultPlayerSkin.get(profile.getId());
    }

    public PlayerSkin getSkin() { return skin; }
}
