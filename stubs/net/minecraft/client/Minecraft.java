// Stand-in for Minecraft's Minecraft: the client singleton holding the local player, level, options, screen, camera entity and task queue.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Font font = new Font();

    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this, renderBuffers);
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer(20.0F, System.currentTimeMillis());
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private final Thread gameThread;
    @Nullable private Entity cameraEntity;

    /** The new client becomes the instance {@link #getInstance()} answers. */
    public Minecraft() {
        this.gameThread = Thread.currentThread();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // ---- tasks ----

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /** Runs now on the client thread; from any other thread, queued for the next {@link #runAllTasks()}. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
        }
    }

    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    /** One client tick: queued tasks run, the open screen ticks, the level and its entities tick unless paused, sounds tick; ClientTickEvent.Pre/Post around it. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        runAllTasks();
        if (screen != null) screen.tick();
        boolean paused = isPaused();
        mouseHandler.turnPlayer();
        if (level != null && !paused) {
            level.tickEntities();
            level.tick(() -> true);
        }
        soundManager.tick(paused);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // ---- state ----

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /** The old screen is told it was removed; the new one is initialised at the window's GUI size. */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        if (old != null && screen != old) old.removed();
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    @Nullable
    public Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    /** Whether the entity is drawn with a glowing outline. */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.isCurrentlyGlowing();
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public SoundManager getSoundManager() { return soundManager; }
    public Window getWindow() { return window; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public DeltaTracker getTimer() { return timer; }
}
