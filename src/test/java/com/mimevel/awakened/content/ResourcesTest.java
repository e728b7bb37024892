/*
 * Loads the mod with no game running, once for the class, and then checks its resources against
 * what its code builds. The load creates a mod event bus, constructs Awakened on it, posts every
 * registration event and fills the power, quest and relic registries. One test resolves every name
 * and description text through en_us.json, another matches each code-listed crafting grid against
 * its recipe JSON cell by cell, and a third checks that ore and spawn data name registered ids.
 */
package com.mimevel.awakened.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimevel.awakened.Awakened;
import com.mimevel.awakened.core.power.Ability;
import com.mimevel.awakened.core.power.CraftRecipe;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.quest.Quest;
import com.mimevel.awakened.core.quest.QuestRegistry;
import com.mimevel.awakened.core.relic.Relic;
import com.mimevel.awakened.core.relic.RelicRegistry;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The language file and the recipe files against what the code builds and lists. */
class ResourcesTest {

    @BeforeAll
    static void loadTheMod() {
        IEventBus modBus = BusBuilder.builder().build();
        new Awakened(modBus, new ModContainer("awakened", modBus));
        // The events are posted only after the constructor has run, so whatever it registered on
        // modBus receives them; the power, quest and relic lists are filled after that.
        RegisterEvent.postAll(modBus);
        AwakenedPowers.registerAll();
        AwakenedQuests.registerAll();
        AwakenedRelics.registerAll();
    }

    @Test
    void everyKeyBuiltForPowersQuestsAndRelicsIsInTheLanguageFile() throws Exception {
        Map<String, String> lang = new HashMap<>();
        try (var in = ResourcesTest.class.getClassLoader().getResourceAsStream("assets/awakened/lang/en_us.json")) {
            new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
        }
        Set<String> missing = new TreeSet<>();
        // The hook answers each lookup from the parsed file and records any key it lacks,
        // returning null for it; the TreeSet keeps the failure message sorted.
        Component.setLanguage(key -> {
            String text = lang.get(key);
            if (text == null) missing.add(key);
            return text;
        });
        List<Component> texts = new ArrayList<>();
        for (Power power : PowerRegistry.all()) {
            texts.add(power.displayName());
            texts.add(power.description());
            for (Ability ability : power.abilities()) {
                texts.add(ability.displayName());
                texts.add(ability.description());
            }
        }
        for (Quest quest : QuestRegistry.all()) {
            texts.add(quest.title());
            // Only the quest description built with argument 0 is checked.
            texts.add(quest.description(0));
        }
        for (Relic relic : RelicRegistry.all()) {
            texts.add(relic.displayName());
            texts.add(relic.description());
        }
        // Nothing is looked up until getString resolves each component through the hook above,
        // which is what fills missing.
        texts.forEach(Component::getString);
        // The exact power count and non-empty quest and relic lists keep an empty registry from
        // passing the translation check with nothing to look up.
        assertTrue(PowerRegistry.all().size() == 20 && !QuestRegistry.all().isEmpty() && !RelicRegistry.all().isEmpty());
        assertTrue(missing.isEmpty(), "missing translations: " + missing);
    }

    @Test
    void everyListedRecipeHasItsFileWithTheSamePatternAndResult() throws Exception {
        Map<String, JsonObject> byResult = new HashMap<>();
        Path dir = Paths.get(ResourcesTest.class.getClassLoader().getResource("data/awakened/recipe").toURI());
        try (Stream<Path> files = Files.list(dir)) {
            // The stream's iterator is cast to Iterable for the for-each loop, while
            // try-with-resources closes the directory listing.
            for (Path file : (Iterable<Path>) files::iterator) {
                JsonObject json = new JsonParser().parse(Files.readString(file)).getAsJsonObject();
                // Files are indexed by the item id they produce, so a recipe in code finds its
                // file by result rather than by file name.
                if (json.has("result")) byResult.put(json.getAsJsonObject("result").get("id").getAsString(), json);
                // Four relics make one new relic: a special recipe whose result the code rolls.
                if (json.get("type").getAsString().equals("awakened:relic_upgrade")) byResult.put("awakened:relic", json);
            }
        }
        List<CraftRecipe> recipes = new ArrayList<>(CommonRecipes.list());
        PowerRegistry.all().forEach(p -> recipes.addAll(p.recipes()));
        for (CraftRecipe recipe : recipes) {
            if (recipe.hasStation()) continue; // furnace recipes have no grid to compare
            String result = id(recipe.result());
            JsonObject json = byResult.get(result);
            assertNotNull(json, "no recipe file makes " + result);
            // Files without a pattern are only required to exist; count and grid are compared for
            // patterned ones.
            if (!json.has("pattern")) continue;
            assertEquals(recipe.result().getCount(), json.getAsJsonObject("result").get("count").getAsInt(), result);
            List<JsonElement> pattern = new ArrayList<>();
            json.getAsJsonArray("pattern").forEach(pattern::add);
            JsonObject key = json.getAsJsonObject("key");
            // The grid is read row by row, cell row*width+col, and cells beyond a short pattern
            // row or past the pattern's last row count as blank; with width 3, the row "AB" gives
            // A, B then minecraft:air, the same id that id gives an empty stack.
            for (int row = 0; row < recipe.height(); row++) {
                String line = row < pattern.size() ? pattern.get(row).getAsString() : "";
                for (int col = 0; col < recipe.width(); col++) {
                    char c = col < line.length() ? line.charAt(col) : ' ';
                    String expected = c == ' ' ? "minecraft:air" : key.getAsJsonObject(String.valueOf(c)).get("item").getAsString();
                    assertEquals(expected, id(recipe.grid().get(row * recipe.width() + col)), result + " cell " + row + "," + col);
                }
            }
        }
    }

    /** The ore's generation and the threats' spawns name the mod's own block, feature and monster types. */
    @Test
    void theWorldgenAndSpawnDataNameRegisteredIds() throws Exception {
        String ore = read("data/awakened/worldgen/configured_feature/adamantium_ore.json");
        // These are plain substring checks, so they rely on the files writing each pair with one
        // space after the colon.
        assertTrue(ore.contains("\"Name\": \"awakened:adamantium_ore\"") && BuiltInRegistries.BLOCK.containsKey(
                net.minecraft.resources.ResourceLocation.parse("awakened:adamantium_ore")));
        assertTrue(read("data/awakened/worldgen/placed_feature/adamantium_ore.json").contains("\"feature\": \"awakened:adamantium_ore\""));
        assertTrue(read("data/awakened/neoforge/biome_modifier/adamantium_ore.json").contains("\"features\": \"awakened:adamantium_ore\""));
        JsonObject spawns = new JsonParser().parse(read("data/awakened/neoforge/biome_modifier/threat_spawns.json")).getAsJsonObject();
        for (JsonElement spawner : spawns.getAsJsonArray("spawners")) {
            // Each entry of the spawners array is checked, so one spawn of a non-monster category
            // fails the test with that entry printed.
            var type = BuiltInRegistries.ENTITY_TYPE.get(net.minecraft.resources.ResourceLocation.parse(
                    spawner.getAsJsonObject().get("type").getAsString()));
            assertEquals(net.minecraft.world.entity.MobCategory.MONSTER, type.getCategory(), spawner.toString());
        }
    }

    private static String read(String resource) throws Exception {
        return Files.readString(Paths.get(ResourcesTest.class.getClassLoader().getResource(resource).toURI()));
    }

    private static String id(ItemStack stack) {
        // An empty stack maps to minecraft:air so it compares equal to a blank pattern cell.
        return stack.isEmpty() ? "minecraft:air" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
