// Stand-in for Minecraft's MinecraftServer: its levels by dimension, players, tick counter, task queue and recipes (the vanilla food smelting ones loaded).
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameRules gameRules = new GameRules();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;
    private boolean running = true;

    /** A server with the overworld, the nether and the end. */
    public MinecraftServer() {
        this(List.of(Level.OVERWORLD, Level.NETHER, Level.END));
    }

    /** A server with a level for each of these dimensions (the overworld is always made). */
    public MinecraftServer(Collection<ResourceKey<Level>> dimensions) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        for (ResourceKey<Level> key : dimensions) levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
        this.playerList = new PlayerList(this);
        recipeManager.replaceRecipes(vanillaRecipes());
    }

    /** The vanilla data pack's recipes the stand-in knows: each raw food smelts into its cooked result. */
    public static List<RecipeHolder<?>> vanillaRecipes() {
        Item[][] cooking = {{Items.BEEF, Items.COOKED_BEEF}, {Items.PORKCHOP, Items.COOKED_PORKCHOP},
                {Items.CHICKEN, Items.COOKED_CHICKEN}, {Items.MUTTON, Items.COOKED_MUTTON}, {Items.RABBIT, Items.COOKED_RABBIT},
                {Items.COD, Items.COOKED_COD}, {Items.SALMON, Items.COOKED_SALMON}, {Items.POTATO, Items.BAKED_POTATO}};
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (Item[] pair : cooking) {
            recipes.add(new RecipeHolder<>(BuiltInRegistries.ITEM.getKey(pair[1]),
                    new SmeltingRecipe("", Ingredient.of(pair[0]), new ItemStack(pair[1]), 0.35F, 200)));
        }
        return recipes;
    }

    /** Makes the level of a dimension a data pack defines, as the server does at start for each one. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, net.minecraft.world.level.dimension.DimensionType type, boolean solidFloor) {
        return levels.computeIfAbsent(dimension, k -> new ServerLevel(this, k, type, solidFloor));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILTIN;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    /** Queues a task to run on the server thread at the start of the next tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks, including any they queue, until none are left. */
    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    /** One server tick: queued tasks run, every level ticks, then ServerTickEvent.Post is posted. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        runAllTasks();
        for (ServerLevel level : List.copyOf(levels.values())) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Saves every level (its entities and data, in memory). */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.save();
    }

    /** Stops the server: ServerStoppingEvent, players leave, data is saved, then ServerStoppedEvent. */
    public void stopServer() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        saveEverything();
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
