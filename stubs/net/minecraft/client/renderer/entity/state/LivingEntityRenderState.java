// Stand-in for the newer Minecraft LivingEntityRenderState (not in 1.21.1): an empty per-frame data holder for living entities.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends net.minecraft.client.renderer.entity.state.EntityRenderState {
    public LivingEntityRenderState() {
    }
}
