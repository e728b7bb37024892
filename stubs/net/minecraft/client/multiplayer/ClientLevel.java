// Stand-in for Minecraft's ClientLevel: the client's copy of a level; its local sounds go to the sound manager.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The client's copy of a level of that type, with or without the solid floor its server level has. */
    public ClientLevel(ResourceKey<Level> dimension, net.minecraft.world.level.dimension.DimensionType type, boolean solidFloor) {
        super(dimension, type, solidFloor, true);
    }

    /** A block as the server has it (a block update or chunk packet). */
    public void setServerVerifiedBlockState(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        setBlock(pos, state, flags);
    }

    /** One client tick of the level's clock. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
    }

    /** Every entity not riding another ticks once; its passengers ride along. */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) entity.tick();
            for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
                if (!passenger.isRemoved() && passenger.getVehicle() == entity) passenger.rideTick();
            }
        }
        pruneEntities();
    }

    /** A particle within 32 blocks of the camera (or forced) goes to the particle engine. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, false, x, y, z, dx, dy, dz);
    }

    @Override
    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft mc = Minecraft.getInstance();
        Entity camera = mc.getCameraEntity();
        if (force || camera == null || camera.distanceToSqr(x, y, z) <= 1024.0) mc.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    /** Every entity the client knows in this level. */
    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        mc.getSoundManager().play(new SimpleSoundInstance(sound, source, volume, pitch, SoundInstance.createUnseededRandom(), x, y, z));
    }

    /** On the client only the local player's own sounds are played here; the rest arrive from the server. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && except != null && except == mc.player) {
            playLocalSound(x, y, z, sound, source, volume, pitch, false);
        }
    }
}
