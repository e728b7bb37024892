// Stand-in for NeoForge's loader (FML) Dist: which side (client or dedicated server) the code runs on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
