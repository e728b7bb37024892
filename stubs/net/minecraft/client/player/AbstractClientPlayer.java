// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its tab-list entry, skin and field-of-view modifier.
package net.minecraft.client.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * A client player whose skin comes from its tab-list entry, or the default skin when no entry is
 * known.
 */
public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    @Nullable
    protected PlayerInfo getPlayerInfo() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc == null ? null : mc.getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    /** The field-of-view factor the game derives from flying and speed, handed to ComputeFovModifierEvent for listeners to change. */
    public float getFieldOfViewModifier() {
        // Drawing a bow or scoping with a spyglass never changes the factor here, unlike
        // Minecraft's player, which narrows the view for both.
        float modifier = getAbilities().flying ? 1.1F : 1.0F;
        float walkingSpeed = getAbilities().getWalkingSpeed();
        if (walkingSpeed != 0.0F) modifier *= ((float) getAttributeValue(Attributes.MOVEMENT_SPEED) / walkingSpeed + 1.0F) / 2.0F;
        if (Float.isNaN(modifier) || Float.isInfinite(modifier)) modifier = 1.0F;
        ComputeFovModifierEvent event = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(this, modifier));
        return event.getNewFovModifier();
    }

    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }
}
