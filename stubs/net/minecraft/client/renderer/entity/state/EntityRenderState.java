// Stand-in for the newer Minecraft EntityRenderState (not in 1.21.1): an empty per-frame data holder the mod's state classes extend.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public EntityRenderState() {
    }
}
