// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: an entity's motion as the server set it, each axis held to ±3.9 in steps of 1/8000.
package net.minecraft.network.protocol.game;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements net.minecraft.network.protocol.Packet<Object> {
    private static final double LIMIT = 3.9;

    private final int id;
    private final int xa;
    private final int ya;
    private final int za;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this(entity.getId(), entity.getDeltaMovement());
    }

    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        this.xa = (int) (Mth.clamp(motion.x, -LIMIT, LIMIT) * 8000.0);
        this.ya = (int) (Mth.clamp(motion.y, -LIMIT, LIMIT) * 8000.0);
        this.za = (int) (Mth.clamp(motion.z, -LIMIT, LIMIT) * 8000.0);
    }

    public int getId() { return id; }
    public double getXa() { return xa / 8000.0; }
    public double getYa() { return ya / 8000.0; }
    public double getZa() { return za / 8000.0; }
}
