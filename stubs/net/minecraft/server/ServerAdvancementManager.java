// Stand-in for Minecraft's ServerAdvancementManager: reads data/<namespace>/advancement/<path>.json from the classpath.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<AdvancementHolder>> loaded = new HashMap<>();

    public AdvancementHolder get(ResourceLocation id) {
        // Each file is read on its first lookup and cached, misses too, while Minecraft loads all
        // advancements from the data packs on reload.
        return loaded.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    private static Optional<AdvancementHolder> load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> criteria = new ArrayList<>();
            if (json.has("criteria")) {
                // Only criterion names are kept; the parent, display and rewards in the file are
                // ignored.
                json.getAsJsonObject("criteria").entrySet().forEach(e -> criteria.add(e.getKey()));
            }
            return Optional.of(new AdvancementHolder(id, criteria));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
