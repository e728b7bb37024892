// Stand-in for NeoForge's IPayloadHandler: the handler called for each received payload of one type.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
