// Stand-in for NeoForge's loader (FML) ModConfig: a config registered by a mod for one side, kept in its file.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        ConfigTracker.INSTANCE.registerConfig(this);
    }

    public Type getType() {
        return type;
    }

    public String getModId() {
        return modId;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** The config's file name, {@code <mod id>-<type>.toml}. */
    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }
}
