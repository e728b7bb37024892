// Stand-in for NeoForge's loader (FML) FMLEnvironment: the side this process runs as; a host may set it.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
