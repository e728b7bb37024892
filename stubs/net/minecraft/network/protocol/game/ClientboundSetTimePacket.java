// Stand-in for Minecraft's ClientboundSetTimePacket: holds the game time and day time sent to a client.
package net.minecraft.network.protocol.game;

public class ClientboundSetTimePacket implements net.minecraft.network.protocol.Packet<Object> {
    private final long gameTime;
    private final long dayTime;
    private final boolean doDaylightCycle;

    public ClientboundSetTimePacket(long gameTime, long dayTime, boolean doDaylightCycle) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
        this.doDaylightCycle = doDaylightCycle;
    }

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public boolean doDaylightCycle() { return doDaylightCycle; }
}
