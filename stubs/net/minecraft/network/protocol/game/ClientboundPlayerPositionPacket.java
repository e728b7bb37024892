// Stand-in for Minecraft's ClientboundPlayerPositionPacket: the server moved the client's player (a teleport); the client takes the place and rotation.
package net.minecraft.network.protocol.game;

public class ClientboundPlayerPositionPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;

    public ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
}
