// Stand-in for Curios' ICurioStacksHandler: the slots of one curio slot type on one entity.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    String getIdentifier();

    int getSlots();

    IDynamicStackHandler getStacks();
}
