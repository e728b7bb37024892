// Stand-in for NeoForge's IPayloadContext: what a payload handler learns about the packet it handles (sender, main-thread queue).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player who sent the payload (on the server) or the local player (on the client). */
    Player player();

    /** Runs {@code task} on the main thread; a host implements this with its own queue. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
