// Stand-in for Minecraft's PlayerInfo: a tab-list entry, the player's profile and skin.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;
    private PlayerSkin skin;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
        this.skin = DefaultPlayerSkin.get(profile.getId());
    }

    public GameProfile getProfile() { return profile; }
    public PlayerSkin getSkin() { return skin; }
    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
