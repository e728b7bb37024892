// Stand-in for Minecraft's ClientboundLevelParticlesPacket: particles the server sends a player: the option, where, the spread, the speed and how many.
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;

public class ClientboundLevelParticlesPacket implements net.minecraft.network.protocol.Packet<Object> {
    private final ParticleOptions particle;
    private final boolean overrideLimiter;
    private final double x, y, z;
    private final float xDist, yDist, zDist, maxSpeed;
    private final int count;

    public ClientboundLevelParticlesPacket(ParticleOptions particle, boolean overrideLimiter, double x, double y, double z,
                                           float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.particle = particle;
        this.overrideLimiter = overrideLimiter;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xDist = xDist;
        this.yDist = yDist;
        this.zDist = zDist;
        this.maxSpeed = maxSpeed;
        this.count = count;
    }

    public ParticleOptions getParticle() { return particle; }
    public boolean isOverrideLimiter() { return overrideLimiter; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXDist() { return xDist; }
    public float getYDist() { return yDist; }
    public float getZDist() { return zDist; }
    public float getMaxSpeed() { return maxSpeed; }
    public int getCount() { return count; }
}
