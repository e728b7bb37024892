// Stand-in for Minecraft's LootTable: pools of item entries read from data/*/loot_table, rolled into the stacks something drops.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    /** What a missing table yields: nothing. */
    public static final LootTable EMPTY = new LootTable(List.of());
    private static final Map<ResourceLocation, LootTable> TABLES = new HashMap<>();

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** The loaded table with this id (e.g. {@code awakened:blocks/adamantium_ore}), or {@link #EMPTY}. */
    public static LootTable byId(ResourceLocation id) {
        return TABLES.getOrDefault(id, EMPTY);
    }

    public static void register(ResourceLocation id, LootTable table) {
        TABLES.put(id, table);
    }

    /**
     * Reads a table's JSON: each pool rolls its {@code rolls} times and picks one {@code minecraft:item} entry by weight.
     * The only condition the data uses, {@code survives_explosion}, holds for anything not blown up.
     */
    public static LootTable fromJson(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                List<Entry> entries = new ArrayList<>();
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (!entry.get("type").getAsString().equals("minecraft:item")) continue;
                    entries.add(new Entry(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())),
                            entry.has("weight") ? entry.get("weight").getAsInt() : 1));
                }
                pools.add(new Pool(pool.has("rolls") ? pool.get("rolls").getAsInt() : 1, entries));
            }
        }
        return new LootTable(pools);
    }

    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            int total = pool.entries.stream().mapToInt(Entry::weight).sum();
            for (int roll = 0; roll < pool.rolls && total > 0; roll++) {
                int pick = random.nextInt(total);
                for (Entry entry : pool.entries) {
                    pick -= entry.weight;
                    if (pick < 0) {
                        out.add(new ItemStack(entry.item));
                        break;
                    }
                }
            }
        }
        return out;
    }

    private record Pool(int rolls, List<Entry> entries) {
    }

    private record Entry(Item item, int weight) {
    }
}
