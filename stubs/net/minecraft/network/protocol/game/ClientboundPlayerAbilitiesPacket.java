// Stand-in for Minecraft's ClientboundPlayerAbilitiesPacket: a player's ability flags and speeds sent to their client.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Abilities;

public class ClientboundPlayerAbilitiesPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final boolean invulnerable;
    private final boolean isFlying;
    private final boolean canFly;
    private final boolean instabuild;
    private final float flyingSpeed;
    private final float walkingSpeed;

    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        this.invulnerable = abilities.invulnerable;
        this.isFlying = abilities.flying;
        this.canFly = abilities.mayfly;
        this.instabuild = abilities.instabuild;
        this.flyingSpeed = abilities.getFlyingSpeed();
        this.walkingSpeed = abilities.getWalkingSpeed();
    }

    public boolean isInvulnerable() { return invulnerable; }
    public boolean isFlying() { return isFlying; }
    public boolean canFly() { return canFly; }
    public boolean canInstabuild() { return instabuild; }
    public float getFlyingSpeed() { return flyingSpeed; }
    public float getWalkingSpeed() { return walkingSpeed; }

    @Override
    public String toString() {
        return "ClientboundPlayerAbilitiesPacket[flying=" + isFlying + ", mayfly=" + canFly + ", flyingSpeed=" + flyingSpeed
                + ", walkingSpeed=" + walkingSpeed + ", invulnerable=" + invulnerable + ", instabuild=" + instabuild + "]";
    }
}
