// Stand-in for NeoForge's PacketDistributor: hands payloads to a pluggable sink that a host sets (by default they are dropped).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Unlike NeoForge, which writes payloads to network connections, this stub hands each payload, the
 * first and then the extras in order, to a settable sink that drops them until one is set.
 */
public final class PacketDistributor {
    /** Where sent payloads go; a host plugs in its own to deliver or record them. */
    public interface Sink {
        void toServer(CustomPacketPayload payload);

        void toPlayer(ServerPlayer player, CustomPacketPayload payload);

        void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, boolean includeSelf);
    }

    private static final Sink DROP = new Sink() {
        @Override
        public void toServer(CustomPacketPayload payload) {
        }

        @Override
        public void toPlayer(ServerPlayer player, CustomPacketPayload payload) {
        }

        @Override
        public void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, boolean includeSelf) {
        }
    };

    private static volatile Sink sink = DROP;

    private PacketDistributor() {
    }

    public static void setSink(Sink newSink) {
        sink = newSink == null ? DROP : newSink;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink.toServer(payload);
        for (CustomPacketPayload p : payloads) sink.toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink.toPlayer(player, payload);
        for (CustomPacketPayload p : payloads) sink.toPlayer(player, p);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sink.toPlayersTrackingEntity(entity, payload, true);
        for (CustomPacketPayload p : payloads) sink.toPlayersTrackingEntity(entity, p, true);
    }
}
