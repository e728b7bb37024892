// Stand-in for NeoForge's ClientTickEvent: posted before (Pre) and after (Post) each client tick.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent extends net.neoforged.bus.api.Event {
    public static class Pre extends net.neoforged.neoforge.client.event.ClientTickEvent {
    }
    public static class Post extends net.neoforged.neoforge.client.event.ClientTickEvent {
    }
}
