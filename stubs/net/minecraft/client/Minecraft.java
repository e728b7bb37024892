// Stand-in for Minecraft's Minecraft: the client singleton holding the local player, level, options, screen, camera entity and task queue; its tick ticks the open screen or handles the attack and use keys.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    @Nullable public HitResult hitResult;

    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this, renderBuffers);
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private final Thread gameThread;
    @Nullable private Entity cameraEntity;
    @Nullable private Music music;
    private static final Music GAME_MUSIC = new Music(Holder.direct(SoundEvent.createVariableRangeEvent(
            ResourceLocation.withDefaultNamespace("music.game"))), 12000, 24000, false);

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
        else handleKeybinds();
        boolean paused = isPaused();
        if (!paused) gameRenderer.tick();
        music = getSituationalMusic();
        mouseHandler.turnPlayer();
        if (level != null && !paused) {
            level.tickEntities();
            level.tick(() -> true);
            particleEngine.tick();
        }
        soundManager.tick(paused);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // ---- attack and use keys ----

    /** What an attack or use key press does once no listener cancelled it: the game mode's attack or item use, sent to the server. The host sets it. */
    public interface Interactions {
        /** The attack on the entity under the crosshair, or on nothing. */
        void attack(@Nullable Entity target);

        void useItem(InteractionHand hand);

        /** The use of the item in that hand on the block hit, as the server answers it. */
        InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit);
    }

    public Interactions interactions = new Interactions() {
        @Override public void attack(@Nullable Entity target) {}
        @Override public void useItem(InteractionHand hand) {}
        @Override public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    };

    /** Each pending click of the attack and use keys, as the game handles them while no screen is open; a held attack key goes on mining. */
    private void handleKeybinds() {
        pick();
        while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        continueAttack(options.keyAttack.isDown());
    }

    /** What the crosshair is on, as the game picks it: the nearest pickable entity within reach before the block, else the block within reach. */
    private void pick() {
        hitResult = null;
        if (player == null || level == null) return;
        HitResult block = player.pick(player.blockInteractionRange(), 1.0F, false);
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE)));
        double best = block.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceToSqr(block.getLocation());
        for (Entity e : level.getEntitiesOfClass(Entity.class, new AABB(eye, end).inflate(1.0), e -> e != player && e.isPickable())) {
            var hit = e.getBoundingBox().clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < best) {
                best = eye.distanceToSqr(hit.get());
                hitResult = new EntityHitResult(e, hit.get());
            }
        }
        if (hitResult == null) hitResult = block;
    }

    /** InteractionKeyMappingTriggered is posted first; a listener may cancel it (swinging or not), else a block under the crosshair starts being mined, or the attack happens, and the hand swings. */
    private void startAttack() {
        if (player == null) return;
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
            return;
        }
        if (hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK && !level.getBlockState(block.getBlockPos()).isAir()) {
            gameMode.startDestroyBlock(block.getBlockPos(), block.getDirection());
        } else {
            interactions.attack(hitResult instanceof EntityHitResult entity ? entity.getEntity() : null);
        }
        player.swing(InteractionHand.MAIN_HAND);
    }

    /** While the attack key is held on a block, mining goes on a tick; otherwise it stops. */
    private void continueAttack(boolean held) {
        if (player == null) return;
        if (held && hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(block.getBlockPos()).isAir()) {
            if (gameMode.continueDestroyBlock(block.getBlockPos(), block.getDirection())) player.swing(InteractionHand.MAIN_HAND);
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    /** For each hand in turn: the event is posted and may cancel the use; otherwise the item in that hand is used on the block under the crosshair, and unless that was done or refused, used alone. */
    private void startUseItem() {
        if (player == null) return;
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1, options.keyUse, hand);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            if (hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = gameMode.useItemOn(player, hand, block);
                if (result.consumesAction() || result == InteractionResult.FAIL) return;
            }
            if (player.getItemInHand(hand).isEmpty()) continue;
            interactions.useItem(hand);
            return;
        }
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

    /** The music the situation calls for (the game's, unless a SelectMusicEvent listener changes it); the music manager asks each tick. */
    @Nullable
    public Music getSituationalMusic() {
        return NeoForge.EVENT_BUS.post(new SelectMusicEvent(GAME_MUSIC, null)).getMusic();
    }

    /** The music selected on the last tick. */
    @Nullable
    public Music getMusic() {
        return music;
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
}
