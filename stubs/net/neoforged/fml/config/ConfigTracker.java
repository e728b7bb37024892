// Stand-in for NeoForge's loader (FML) ConfigTracker: loads each registered config from its TOML file, writing it when missing or corrected.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() {
    }

    void registerConfig(ModConfig config) {
        configs.add(config);
    }

    /** Loads every config of that type from {@code <configBasePath>/<mod id>-<type>.toml}. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            Path file = configBasePath.resolve(config.getFileName());
            try {
                Files.createDirectories(configBasePath);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            try (CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
                data.load();
                if (config.getSpec().correct(data)) {
                    data.save();
                    LOGGER.info("Wrote config file {}", file);
                }
                // Only hands the data to the spec: unlike NeoForge, no loading event is posted and
                // the file is not watched for later edits.
                config.getSpec().acceptConfig(data);
            }
        }
    }
}
