// Stand-in for the NeoForge loader and a game server: loads the mod as FML does, then runs a one-level server driven by console lines.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.payload.SyncAttachmentPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import top.theillusivec4.curios.api.CuriosApi;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class StandInHost {
    private static final String MOD_PACKAGE = "com/mimevel/awakened";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private final Dist dist;
    private final IEventBus modBus = BusBuilder.builder().build();
    private final Map<String, Class<?>> payloadClasses = new HashMap<>();
    private MinecraftServer server;
    private Commands commands;
    private ServerPlayer dev;
    private final RegisterMenuScreensEvent menuScreens = new RegisterMenuScreensEvent();
    private final RegisterGuiLayersEvent guiLayers = new RegisterGuiLayersEvent();
    private Minecraft minecraft;
    private double mouseX, mouseY;
    private final Map<EntityType<?>, EntityRenderer<?>> built = new HashMap<>();
    private final RegisterParticleProvidersEvent particleProviders = new RegisterParticleProvidersEvent();
    private int particlePacketsSeen;
    private final List<String> hud = new ArrayList<>();
    private ModContainer container;
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new HashMap<>();

    private StandInHost(Dist dist) {
        this.dist = dist;
    }

    public static void run(boolean client) throws Exception {
        StandInHost host = new StandInHost(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        host.load();
        host.start();
        host.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    // ---- loading, as FML does ----

    private void load() throws Exception {
        FMLEnvironment.dist = dist;
        loadLanguage();
        loadData();
        List<ClassNode> modClasses = scanModClasses();
        container = new ModContainer("awakened", modBus);
        ModList.get().addLoaded("awakened");
        for (ClassNode node : modClasses) {
            AnnotationNode mod = annotation(node, MOD_ANNOTATION);
            if (mod != null && forDist(mod, "dist")) construct(loadClass(node), container);
        }
        for (ClassNode node : modClasses) {
            AnnotationNode sub = annotation(node, SUBSCRIBER_ANNOTATION);
            if (sub == null || !forDist(sub, "value")) continue;
            boolean modBusSubscriber = "MOD".equals(enumValue(sub, "bus"));
            (modBusSubscriber ? modBus : NeoForge.EVENT_BUS).register(loadClass(node));
        }
        RegisterEvent.postAll(modBus);
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        attributes.getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ClassNode node : modClasses) {
            if (node.interfaces.contains("net/minecraft/network/protocol/common/custom/CustomPacketPayload")) {
                Class<?> payload = loadClass(node);
                Field type = payload.getDeclaredField("TYPE");
                type.setAccessible(true);
                payloadClasses.put(((CustomPacketPayload.Type<?>) type.get(null)).id().toString(), payload);
            }
        }
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        if (dist == Dist.CLIENT) loadClient();
    }

    /** The client's registration events, so each key mapping, screen factory, HUD layer, model and renderer is created. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadClient() {
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(menuScreens);
        modBus.post(guiLayers);
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(layers);
        Map<ModelLayerLocation, LayerDefinition> definitions = new HashMap<>();
        layers.getLayerDefinitions().forEach((location, supplier) -> definitions.put(location, supplier.get()));
        EntityModelSet models = new EntityModelSet(definitions);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models, new BlockRenderDispatcher());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        renderers.getRenderers().forEach((type, provider) -> built.put(type, ((EntityRendererProvider) provider).create(context)));
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) {
            skins.put(model, new PlayerRenderer(context, model == PlayerSkin.Model.SLIM));
        }
        modBus.post(new EntityRenderersEvent.AddLayers(built, skins, models));
        modBus.post(particleProviders);
        System.out.println("[host] client: " + KeyMapping.all().size() + " key mappings, " + guiLayers.getLayers().size()
                + " GUI layers, " + built.size() + " entity renderers");
    }

    private void start() {
        server = new MinecraftServer();
        PacketDistributor.setSink(new PacketDistributor.Sink() {
            @Override public void toServer(CustomPacketPayload payload) { deliverToServer(payload); }
            @Override public void toPlayer(ServerPlayer player, CustomPacketPayload payload) { toClient(player, payload); }
            @Override public void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, boolean includeSelf) {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (p != entity || includeSelf) toClient(p, payload);
                }
            }
        });
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, e ->
                System.out.println("[died] " + describe(e.getEntity()) + " (" + e.getSource().type().msgId() + ")"));
        dev = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        dev.setPermissionLevel(Commands.LEVEL_OWNERS);
        dev.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        if (dist == Dist.CLIENT) startClient();
        server.getPlayerList().placeNewPlayer(dev);
        System.out.println("[host] server started; Dev logged in at " + pos(dev.position()));
        flush();
    }

    /** The client beside the integrated server: its level, its particle engine with the registered providers, and Dev's local player, sharing Dev's entity id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startClient() {
        minecraft = new Minecraft();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        minecraft.level = level;
        minecraft.particleEngine.setLevel(level);
        particleProviders.getSpecial().forEach((type, provider) -> minecraft.particleEngine.register((ParticleType) type, (ParticleProvider) provider));
        particleProviders.getSpriteSets().forEach((type, sprites) -> minecraft.particleEngine.register((ParticleType) type,
                (RegisterParticleProvidersEvent.SpriteParticleRegistration) sprites));
        LocalPlayer player = new LocalPlayer(minecraft, level, new ClientPacketListener(minecraft, dev.getGameProfile()));
        player.setId(dev.getId());
        player.setPermissionLevel(Commands.LEVEL_OWNERS);
        player.moveTo(dev.getX(), dev.getY(), dev.getZ(), dev.getYRot(), dev.getXRot());
        minecraft.player = player;
        minecraft.options.setServerRenderDistance(server.getPlayerList().getViewDistance());
        minecraft.interactions = new Minecraft.Interactions() {
            @Override public void attack() { attackAhead(); }

            @Override
            public void useItem(InteractionHand hand) {
                ItemStack stack = dev.getItemInHand(hand);
                if (!dev.getCooldowns().isOnCooldown(stack.getItem())) stack.use(dev.serverLevel(), dev, hand);
            }
        };
    }

    private void toClient(ServerPlayer player, CustomPacketPayload payload) {
        if (payload instanceof SyncAttachmentPayload sync) {
            if (minecraft != null && player == dev) syncToClient(sync);
            return;
        }
        System.out.println("[to " + player.getName().getString() + "] " + payload.type().id() + " " + payload);
        if (minecraft != null && player == dev) deliverToClient(payload);
    }

    /** Hands a server-to-client payload, through its stream codec, to the handler the client registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverToClient(CustomPacketPayload payload) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.get(payload.type().id());
        if (registration == null || registration.direction() != PayloadRegistrar.Direction.TO_CLIENT) return;
        // An entity's spawn packet goes out as it is added, so entities added before this payload have their client copies first.
        dev.serverLevel().getAllEntities().forEach(this::clientCopy);
        registration.handler().handle(roundTrip(registration.codec(), payload), new IPayloadContext() {
            @Override public Player player() { return minecraft.player; }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                minecraft.execute(task);
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    // ---- console ----

    private void console(BufferedReader in) throws IOException {
        Map<Integer, Entity> before = entities();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                execute(line);
            } catch (RuntimeException e) {
                System.out.println("[host] error: " + e);
            }
            flush();
            before = reportEntities(before);
        }
        if (minecraft != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        server.stopServer();
    }

    private void execute(String line) {
        String[] a = line.split("\\s+");
        switch (line.startsWith("/") ? "/" : a[0]) {
            case "/" -> commands.performPrefixedCommand(CommandSourceStack.forPlayer(dev), line);
            case "send" -> send(a[1], List.of(a).subList(2, a.length));
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
                drawGui();
            }
            case "key" -> {
                if (a.length > 2 && (a[2].equals("down") || a[2].equals("up"))) keyHalf(a[1], a[2].equals("down"));
                else key(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            }
            case "screen" -> screen();
            case "mouse" -> mouse(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "scroll" -> scroll(Double.parseDouble(a[1]));
            case "press" -> press(a[1]);
            case "config" -> openConfigScreen();
            case "hud" -> {
                if (hud.isEmpty()) System.out.println("[hud] nothing drawn in the last frame");
                hud.forEach(System.out::println);
            }
            case "frame" -> {
                if (minecraft == null) System.out.println("[host] no client (start with --client)");
                else {
                    renderWorld(System.out::println);
                    printParticles();
                }
            }
            case "spawn" -> spawn(a[1], Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
                dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
                System.out.println("[host] Dev holds " + held());
            }
            case "use" -> use(a);
            case "release" -> dev.releaseUsingItem();
            case "attack" -> {
                Entity target = dev.serverLevel().getEntity(Integer.parseInt(a[1]));
                if (target == null) System.out.println("[host] no entity " + a[1]);
                else {
                    dev.attack(target);
                    dev.swing(InteractionHand.MAIN_HAND);
                }
            }
            case "hurt" -> dev.hurt(dev.damageSources().generic(), Float.parseFloat(a[1]));
            case "state" -> state();
            default -> System.out.println("[host] unknown line: " + line);
        }
    }

    private void tick() {
        server.tickServer(() -> true);
        if (minecraft == null) return;
        deliverParticles();
        mirrorDevToClient();
        mirrorEntitiesToClient();
        minecraft.tick();
    }

    /** What the game's entity packets carry: every other server entity has a client copy with its id, place, health and synced data. */
    private void mirrorEntitiesToClient() {
        ClientLevel level = minecraft.level;
        Set<Integer> present = new HashSet<>();
        for (Entity entity : dev.serverLevel().getAllEntities()) {
            if (entity == dev) continue;
            present.add(entity.getId());
            Entity copy = clientCopy(entity);
            if (copy == null) continue;
            copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.getEntityData().assignValues(entity.getEntityData());
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) livingCopy.setHealth(living.getHealth());
        }
        for (Entity copy : level.getAllEntities()) {
            if (copy != minecraft.player && !present.contains(copy.getId())) copy.discard();
        }
    }

    /** The entity's client copy; a new one is made as the game's spawn packet makes it: id, place, rotation and motion, then its extra spawn data. */
    private Entity clientCopy(Entity entity) {
        ClientLevel level = minecraft.level;
        Entity copy = level.getEntity(entity.getId());
        if (copy != null || entity == dev) return copy;
        copy = entity.getType().create(level);
        if (copy == null) return null;
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        copy.setDeltaMovement(entity.getDeltaMovement());
        copy.getEntityData().assignValues(entity.getEntityData());
        if (entity instanceof IEntityWithComplexSpawn spawn && copy instanceof IEntityWithComplexSpawn copySpawn) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
            spawn.writeSpawnData(buf);
            copySpawn.readSpawnData(buf);
        }
        level.addFreshEntity(copy);
        return copy;
    }

    /** What the game's player packets carry to the client each tick: Dev's place, attributes, health, effects and equipment. */
    private void mirrorDevToClient() {
        LocalPlayer local = minecraft.player;
        local.moveTo(dev.getX(), dev.getY(), dev.getZ(), dev.getYRot(), dev.getXRot());
        local.setDeltaMovement(dev.getDeltaMovement());
        local.setOnGround(dev.onGround());
        for (AttributeInstance attribute : dev.getAttributes().getInstances()) {
            AttributeInstance copy = local.getAttribute(attribute.getAttribute());
            if (copy == null) continue;
            copy.setBaseValue(attribute.getBaseValue());
            copy.removeModifiers();
            attribute.getModifiers().forEach(copy::addTransientModifier);
        }
        local.setHealth(dev.getHealth());
        for (MobEffectInstance effect : List.copyOf(local.getActiveEffects())) {
            if (!dev.hasEffect(effect.getEffect())) local.removeEffect(effect.getEffect());
        }
        for (MobEffectInstance effect : dev.getActiveEffects()) local.addEffect(new MobEffectInstance(effect));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!ItemStack.matches(local.getItemBySlot(slot), dev.getItemBySlot(slot))) local.setItemSlot(slot, dev.getItemBySlot(slot).copy());
        }
    }

    /** Draws a frame: the camera is set up at its entity as the game does before rendering, then every registered GUI layer draws once; the text they draw is printed, and what each drew is kept for the hud line. */
    private void drawGui() {
        if (minecraft == null) return;
        renderWorld(text -> {});
        renderScreenQuietly();
        if (minecraft.screen != null) return;
        hud.clear();
        guiLayers.getLayers().forEach((id, layer) -> {
            List<String> text = new ArrayList<>();
            GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT, line -> {
                System.out.println(line);
                text.add(line);
            }, false);
            layer.render(graphics, DeltaTracker.ONE);
            if (graphics.shapes() > 0 || !text.isEmpty()) {
                hud.add("[hud] " + id + ": " + graphics.shapes() + " shapes" + (text.isEmpty() ? "" : ", text " + String.join(" | ", text)));
            }
        });
    }

    /** Holds a key mapping down for that many client ticks, as the keyboard would, then lets it go for one. */
    private void key(String name, int ticks) {
        KeyMapping mapping = KeyMapping.byName(name.contains(".") ? name : "key.awakened." + name);
        if (minecraft == null || mapping == null) {
            System.out.println("[host] no key mapping " + name + (minecraft == null ? " (start with --client)" : ""));
            return;
        }
        mapping.press();
        for (int i = 0; i < ticks; i++) tick();
        mapping.release();
        tick();
    }

    /** Only presses a key mapping (down) or only lets it go (up), then runs one client tick: a key held across lines. */
    private void keyHalf(String name, boolean down) {
        KeyMapping mapping = KeyMapping.byName(name.contains(".") ? name : "key.awakened." + name);
        if (minecraft == null || mapping == null) {
            System.out.println("[host] no key mapping " + name + (minecraft == null ? " (start with --client)" : ""));
            return;
        }
        if (down) mapping.press();
        else mapping.release();
        tick();
    }

    /** Renders the open screen once: its text is printed. */
    private void screen() {
        if (minecraft == null || minecraft.screen == null) {
            System.out.println("[host] no screen is open");
            return;
        }
        System.out.println("[screen] " + minecraft.screen.getClass().getSimpleName());
        minecraft.screen.render(new GuiGraphics(GUI_WIDTH, GUI_HEIGHT, System.out::println, true), (int) mouseX, (int) mouseY, 0.0F);
        for (AbstractWidget widget : minecraft.screen.children()) {
            if (widget.visible) System.out.println("[widget] " + widget.getMessage().getString() + (widget.active ? "" : " (inactive)") + " ["
                    + widget.getX() + "," + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight() + "]");
        }
    }

    /** The attack key's vanilla attack, as its packet reaches the server: Dev hits the nearest pickable entity under the crosshair within reach, and swings. */
    private void attackAhead() {
        Vec3 eye = dev.getEyePosition();
        Vec3 end = eye.add(dev.getViewVector(1.0F).scale(dev.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE)));
        Entity target = null;
        double best = Double.MAX_VALUE;
        for (Entity e : dev.serverLevel().getEntitiesOfClass(Entity.class, new AABB(eye, end).inflate(1.0), e -> e != dev && e.isPickable())) {
            var hit = e.getBoundingBox().clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < best) {
                best = eye.distanceToSqr(hit.get());
                target = e;
            }
        }
        if (target != null) dev.attack(target);
        dev.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * The world part of a frame, as the game renders it: the camera set up at its entity and turned by ComputeCameraAngles,
     * the fog (ComputeFogColor, RenderFog), every client entity inside the view through its registered renderer (with its
     * glowing outline's team colour), the level stages, the hands (RenderHandEvent, RenderArmEvent) and the screen effect
     * in first person; what it computed goes to {@code out}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderWorld(java.util.function.Consumer<String> out) {
        Camera camera = minecraft.gameRenderer.getMainCamera();
        CameraType view = minecraft.options.getCameraType();
        camera.setup(minecraft.level, minecraft.getCameraEntity(), !view.isFirstPerson(), view.isMirrored(), 1.0F);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(minecraft.gameRenderer,
                camera, 1.0, camera.getYRot(), camera.getXRot(), 0.0F));
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        double fov;
        try {
            java.lang.reflect.Method getFov = GameRenderer.class.getDeclaredMethod("getFov", Camera.class, float.class, boolean.class);
            getFov.setAccessible(true);
            fov = (double) getFov.invoke(minecraft.gameRenderer, camera, 1.0F, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        out.accept(String.format(java.util.Locale.ROOT, "[frame] camera at " + pos(camera.getPosition()) + " yaw %.1f pitch %.1f roll %.1f, fov %.1f", camera.getYRot(),
                camera.getXRot(), angles.getRoll(), fov));
        float far = minecraft.options.getEffectiveRenderDistance() * 16.0F;
        float near = far - Mth.clamp(far / 10.0F, 4.0F, 64.0F);
        ViewportEvent.ComputeFogColor color = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(minecraft.gameRenderer, camera, 1.0,
                0.75F, 0.85F, 1.0F));
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(minecraft.gameRenderer, camera, 1.0, near, far));
        out.accept(String.format(java.util.Locale.ROOT, "[frame] fog %.1f to %.1f, colour %.2f %.2f %.2f",
                fog.isCanceled() ? fog.getNearPlaneDistance() : near, fog.isCanceled() ? fog.getFarPlaneDistance() : far,
                color.getRed(), color.getGreen(), color.getBlue()));

        Vec3 eye = camera.getPosition();
        Matrix4f rotation = new Matrix4f().rotation(new Quaternionf().rotationYXZ((float) Math.PI - camera.getYRot() * Mth.DEG_TO_RAD,
                -camera.getXRot() * Mth.DEG_TO_RAD, 0.0F).conjugate());
        Matrix4f projection = new Matrix4f().perspective((float) fov * Mth.DEG_TO_RAD, (float) GUI_WIDTH / GUI_HEIGHT, 0.05F, far * 4.0F);
        Frustum frustum = new Frustum(rotation, projection);
        frustum.prepare(eye.x, eye.y, eye.z);
        List<Entity> entities = new ArrayList<>();
        minecraft.level.entitiesForRendering().forEach(entities::add);
        if (!entities.contains(minecraft.player)) entities.add(0, minecraft.player);
        for (Entity entity : entities) {
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            EntityRenderer renderer = entity instanceof AbstractClientPlayer p ? skins.get(p.getSkin().model()) : built.get(entity.getType());
            if (renderer == null || !renderer.shouldRender(entity, frustum, eye.x, eye.y, eye.z)) continue;
            Map<RenderType, BufferBuilder> buffers = new HashMap<>();
            PoseStack pose = new PoseStack();
            pose.translate(entity.getX() - eye.x, entity.getY() - eye.y, entity.getZ() - eye.z);
            renderer.render(entity, entity.getViewYRot(1.0F), 1.0F, pose,
                    type -> buffers.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format())), renderer.getPackedLightCoords(entity, 1.0F));
            int vertices = buffers.values().stream().mapToInt(BufferBuilder::vertexCount).sum();
            out.accept("[frame] " + (entity == minecraft.player ? "Dev" : "#" + entity.getId() + " " + EntityType.getKey(entity.getType()))
                    + ": " + renderer.getClass().getSimpleName() + ", " + vertices + " vertices"
                    + (minecraft.shouldEntityAppearGlowing(entity) ? String.format(", glowing #%06X", entity.getTeamColor()) : ""));
        }
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, minecraft.levelRenderer, new PoseStack(), DeltaTracker.ONE, camera));
        }
        minecraft.renderBuffers().bufferSource().endBatch();

        if (!view.isFirstPerson()) return;
        LocalPlayer player = minecraft.player;
        int light = LevelRenderer.getLightColor(minecraft.level, BlockPos.containing(player.getEyePosition()));
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (hand == InteractionHand.OFF_HAND && stack.isEmpty()) continue;
            PoseStack pose = new PoseStack();
            if (NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, minecraft.renderBuffers().bufferSource(), light, 1.0F, stack)).isCanceled()) {
                out.accept("[frame] " + hand.name().toLowerCase(java.util.Locale.ROOT) + ": not drawn");
            } else if (stack.isEmpty()) {
                if (player.isInvisible()) continue;
                boolean arm = !NeoForge.EVENT_BUS.post(new RenderArmEvent(pose, minecraft.renderBuffers().bufferSource(), light, player,
                        player.getMainArm())).isCanceled();
                out.accept("[frame] main_hand: " + (arm ? "arm drawn" : "arm not drawn"));
            } else {
                out.accept("[frame] " + hand.name().toLowerCase(java.util.Locale.ROOT) + ": " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " drawn");
            }
        }
        ScreenEffectRenderer.takeDrawn();
        ScreenEffectRenderer.renderScreenEffect(minecraft, new PoseStack());
        out.accept("[frame] screen effect " + (ScreenEffectRenderer.takeDrawn() > 0 ? "drawn" : "not drawn"));
        out.accept("[frame] music " + (minecraft.getMusic() == null ? "none" : minecraft.getMusic().getEvent().value().getLocation()));
        Map<String, Integer> sounds = new java.util.TreeMap<>();
        for (SoundInstance sound : minecraft.getSoundManager().getPlaying()) sounds.merge(sound.getLocation().toString(), 1, Integer::sum);
        if (!sounds.isEmpty()) out.accept("[frame] sounds " + sounds);
    }

    /** The particles asked for since the last frame line, by type, and the live ones, by class. */
    private void printParticles() {
        Map<ResourceLocation, Integer> added = minecraft.particleEngine.takeAdded();
        if (!added.isEmpty()) System.out.println("[frame] particles added " + added);
        Map<String, Integer> live = new java.util.TreeMap<>();
        for (Particle particle : minecraft.particleEngine.getParticles()) live.merge(particle.getClass().getSimpleName(), 1, Integer::sum);
        if (!live.isEmpty()) System.out.println("[frame] particles live " + live);
    }

    /** Particles the server sent Dev since the last look reach the client level, spread as the game's particle packet handler spreads them. */
    private void deliverParticles() {
        List<Object> sent = List.copyOf(dev.connection.sentPackets());
        RandomSource random = RandomSource.create();
        for (Object packet : sent.subList(particlePacketsSeen, sent.size())) {
            if (!(packet instanceof ClientboundLevelParticlesPacket p)) continue;
            if (p.getCount() == 0) {
                minecraft.level.addParticle(p.getParticle(), p.isOverrideLimiter(), p.getX(), p.getY(), p.getZ(),
                        p.getMaxSpeed() * p.getXDist(), p.getMaxSpeed() * p.getYDist(), p.getMaxSpeed() * p.getZDist());
                continue;
            }
            for (int i = 0; i < p.getCount(); i++) {
                minecraft.level.addParticle(p.getParticle(), p.isOverrideLimiter(), p.getX() + random.nextGaussian() * p.getXDist(),
                        p.getY() + random.nextGaussian() * p.getYDist(), p.getZ() + random.nextGaussian() * p.getZDist(),
                        random.nextGaussian() * p.getMaxSpeed(), random.nextGaussian() * p.getMaxSpeed(), random.nextGaussian() * p.getMaxSpeed());
            }
        }
        particlePacketsSeen = sent.size();
    }

    /** Opens the config screen the mod registered, as the mods list's config button does (the mods list being the parent). */
    private void openConfigScreen() {
        Optional<IConfigScreenFactory> factory = minecraft == null ? Optional.empty() : container.getCustomExtension(IConfigScreenFactory.class);
        if (factory.isEmpty()) {
            System.out.println("[host] no config screen" + (minecraft == null ? " (start with --client)" : ""));
            return;
        }
        minecraft.setScreen(factory.get().createScreen(container, minecraft.screen));
    }

    /** Draws the open screen once without printing, as each frame does; its hit boxes follow what it draws. */
    private void renderScreenQuietly() {
        if (minecraft != null && minecraft.screen != null) {
            minecraft.screen.render(new GuiGraphics(GUI_WIDTH, GUI_HEIGHT, text -> {}, false), (int) mouseX, (int) mouseY, 0.0F);
        }
    }

    /** The mouse moves to (x, y) on the open screen and clicks there: pressed, then released. */
    private void mouse(double x, double y, int button) {
        if (noScreen()) return;
        mouseX = x;
        mouseY = y;
        renderScreenQuietly();
        minecraft.screen.mouseClicked(x, y, button);
        if (minecraft.screen != null) minecraft.screen.mouseReleased(x, y, button);
        renderScreenQuietly();
    }

    /** The mouse wheel turns by that amount over the open screen, where the mouse last was. */
    private void scroll(double amount) {
        if (noScreen()) return;
        renderScreenQuietly();
        minecraft.screen.mouseScrolled(mouseX, mouseY, 0.0, amount);
        renderScreenQuietly();
    }

    /** A key ({@code tab}, {@code escape}, {@code enter}, {@code backspace}, {@code space}, an arrow such as {@code left}, a letter or a digit) is pressed on the open screen. */
    private void press(String name) {
        if (noScreen()) return;
        int code = switch (name.toLowerCase(java.util.Locale.ROOT)) {
            case "tab" -> GLFW.GLFW_KEY_TAB;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            default -> name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))
                    ? Character.toUpperCase(name.charAt(0)) : GLFW.GLFW_KEY_UNKNOWN;
        };
        if (code == GLFW.GLFW_KEY_UNKNOWN) {
            System.out.println("[host] no key " + name);
            return;
        }
        renderScreenQuietly();
        minecraft.screen.keyPressed(code, 0, 0);
        renderScreenQuietly();
    }

    private boolean noScreen() {
        if (minecraft != null && minecraft.screen != null) return false;
        System.out.println("[host] no screen is open");
        return true;
    }

    /** Builds a client-to-server payload from the arguments, sends it through its stream codec and hands it to its handler. */
    private void send(String id, List<String> args) {
        ResourceLocation key = id.contains(":") ? ResourceLocation.parse(id) : ResourceLocation.fromNamespaceAndPath("awakened", id);
        Class<?> type = payloadClasses.get(key.toString());
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.get(key);
        if (type == null || registration == null) {
            System.out.println("[host] unknown payload " + key);
            return;
        }
        deliverToServer(build(type, args));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverToServer(CustomPacketPayload payload) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.get(payload.type().id());
        if (registration == null || registration.direction() != PayloadRegistrar.Direction.TO_SERVER) {
            System.out.println("[host] no server handler for " + payload.type().id());
            return;
        }
        registration.handler().handle(roundTrip(registration.codec(), payload), new IPayloadContext() {
            @Override public ServerPlayer player() { return dev; }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                server.execute(task);
                server.runAllTasks();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    /** The client's copy of Dev takes the synced attachment's value, as its stream codec carries it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void syncToClient(SyncAttachmentPayload sync) {
        AttachmentType type = sync.attachment();
        minecraft.player.setData(type, roundTrip(type.syncCodec(), sync.value()));
    }

    /** A payload or value as the other side receives it: encoded into a buffer by its stream codec and decoded back. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object roundTrip(StreamCodec codec, Object value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        codec.encode(buf, value);
        return codec.decode(buf);
    }

    private static CustomPacketPayload build(Class<?> type, List<String> args) {
        try {
            if (!type.isRecord() || type.getRecordComponents().length == 0) {
                for (Field f : type.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
                        f.setAccessible(true);
                        return (CustomPacketPayload) f.get(null);
                    }
                }
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                return (CustomPacketPayload) ctor.newInstance();
            }
            RecordComponent[] parts = type.getRecordComponents();
            Class<?>[] types = new Class<?>[parts.length];
            Object[] values = new Object[parts.length];
            int next = 0;
            for (int i = 0; i < parts.length; i++) {
                types[i] = parts[i].getType();
                if (types[i] == BlockPos.class) {
                    values[i] = new BlockPos(Integer.parseInt(args.get(next)), Integer.parseInt(args.get(next + 1)),
                            Integer.parseInt(args.get(next + 2)));
                    next += 3;
                } else {
                    values[i] = parse(types[i], args.get(next++));
                }
            }
            Constructor<?> ctor = type.getDeclaredConstructor(types);
            ctor.setAccessible(true);
            return (CustomPacketPayload) ctor.newInstance(values);
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("too few arguments for " + type.getSimpleName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(Class<?> type, String text) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == byte.class || type == Byte.class) return Byte.parseByte(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type == String.class) return text;
        if (type == UUID.class) return UUID.fromString(text);
        if (type == ResourceLocation.class) return ResourceLocation.parse(text);
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, text.toUpperCase(java.util.Locale.ROOT));
        throw new IllegalArgumentException("cannot read a " + type.getSimpleName() + " from the console");
    }

    private void spawn(String id, double x, double y, double z) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
        Entity entity = type == null ? null : type.create(dev.serverLevel());
        if (entity == null) {
            System.out.println("[host] unknown entity type " + id);
            return;
        }
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        dev.serverLevel().addFreshEntity(entity);
    }

    private void use(String[] a) {
        ItemStack stack = dev.getMainHandItem();
        boolean coolingDown = dev.getCooldowns().isOnCooldown(stack.getItem());
        if (a.length < 4) {
            if (!coolingDown) stack.use(dev.serverLevel(), dev, InteractionHand.MAIN_HAND);
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        BlockState state = dev.serverLevel().getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ItemInteractionResult result = state.useItemOn(stack, dev.serverLevel(), dev, InteractionHand.MAIN_HAND, hit);
        if (result.consumesAction()) return;
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                && state.useWithoutItem(dev.serverLevel(), dev, hit).consumesAction()) return;
        if (!stack.isEmpty() && !coolingDown) stack.useOn(new UseOnContext(dev, InteractionHand.MAIN_HAND, hit));
    }

    private void state() {
        System.out.println("[state] Dev at " + pos(dev.position()) + " health " + dev.getHealth() + "/" + dev.getMaxHealth()
                + " holding " + held());
        for (MobEffectInstance effect : dev.getActiveEffects()) {
            System.out.println("[state]   effect " + effect.getEffect().unwrapKey().map(k -> k.location().toString()).orElse("?")
                    + " amplifier " + effect.getAmplifier() + " for " + effect.getDuration() + " ticks");
        }
        for (Entity e : dev.serverLevel().getEntitiesOfClass(Entity.class, new AABB(dev.position(), dev.position()).inflate(32.0),
                e -> e != dev)) {
            System.out.println("[state]   " + describe(e));
        }
    }

    // ---- what a player sees ----

    private void flush() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.connection == null) continue;
            String name = p.getName().getString();
            for (Object packet : p.connection.sentPackets()) {
                if (packet instanceof ClientboundSetTitleTextPacket title) System.out.println("[" + name + " title] " + title.text().getString());
                else if (packet instanceof ClientboundSetSubtitleTextPacket sub) System.out.println("[" + name + " subtitle] " + sub.text().getString());
                else if (packet instanceof ClientboundOpenScreenPacket open && p == dev) openScreen(open);
                else if (packet instanceof ClientboundLevelParticlesPacket) continue;
                else System.out.println("[to " + name + "] " + packet);
            }
            p.connection.clearSentPackets();
            if (p == dev) particlePacketsSeen = 0;
        }
    }

    /** A menu the server opened for Dev; on the client its screen is built by the factory the mod registered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openScreen(ClientboundOpenScreenPacket open) {
        System.out.println("[Dev opened] " + open.title().getString() + " (" + dev.containerMenu.getClass().getSimpleName()
                + ", " + dev.containerMenu.slots.size() + " slots)");
        MenuScreens.ScreenConstructor factory = menuScreens.getScreens().get(open.type());
        if (minecraft == null || factory == null) return;
        AbstractContainerMenu menu = open.type().create(open.containerId(), minecraft.player.getInventory());
        minecraft.setScreen(factory.create(menu, minecraft.player.getInventory(), open.title()));
    }

    private Map<Integer, Entity> entities() {
        Map<Integer, Entity> all = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) if (e != dev) all.put(e.getId(), e);
        }
        return all;
    }

    private Map<Integer, Entity> reportEntities(Map<Integer, Entity> before) {
        Map<Integer, Entity> now = entities();
        now.forEach((id, e) -> { if (!before.containsKey(id)) System.out.println("[added] " + describe(e)); });
        before.forEach((id, e) -> { if (!now.containsKey(id)) System.out.println("[removed] " + describe(e)); });
        return now;
    }

    private static String describe(Entity e) {
        String text = "#" + e.getId() + " " + EntityType.getKey(e.getType()) + " at " + pos(e.position());
        return e instanceof LivingEntity living ? text + " health " + living.getHealth() : text;
    }

    private String held() {
        ItemStack stack = dev.getMainHandItem();
        return stack.isEmpty() ? "nothing" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private static String pos(Vec3 v) {
        return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }

    // ---- helpers ----

    /** The mod's data pack as far as the game reads it at load: damage types and Curios slot types. */
    private static void loadData() throws Exception {
        Registry<DamageType> damageTypes = RegistryAccess.dataRegistry(Registries.DAMAGE_TYPE);
        forEachJson("data/awakened/damage_type", (name, json) -> Registry.register(damageTypes,
                ResourceLocation.fromNamespaceAndPath("awakened", name),
                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        forEachJson("data/awakened/curios/slots", (name, json) ->
                CuriosApi.registerSlotType(name, json.has("size") ? json.get("size").getAsInt() : 1));
    }

    private static void forEachJson(String dir, BiConsumer<String, JsonObject> action) throws Exception {
        forEachResource(dir, 1, file -> {
            String name = file.getFileName().toString();
            if (name.endsWith(".json")) action.accept(name.substring(0, name.length() - 5),
                    new JsonParser().parse(Files.readString(file)).getAsJsonObject());
        });
    }

    private interface FileAction {
        void accept(Path file) throws IOException;
    }

    /** Every file under {@code dir} (to {@code depth} levels) in every class-path root, folder or jar. */
    private static void forEachResource(String dir, int depth, FileAction action) throws Exception {
        for (URL url : Collections.list(StandInHost.class.getClassLoader().getResources(dir))) {
            URI root = url.toURI();
            FileSystem jar = root.getScheme().equals("jar") ? FileSystems.newFileSystem(root, Map.of()) : null;
            try (Stream<Path> files = Files.walk(jar != null ? jar.getPath(dir) : Paths.get(root), depth)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    if (Files.isRegularFile(file)) action.accept(file);
                }
            } finally {
                if (jar != null) jar.close();
            }
        }
    }

    /** Reads the mod's English language file, so printed messages show the text rather than the key. */
    private static void loadLanguage() throws IOException {
        Map<String, String> lang = new HashMap<>();
        try (InputStream in = StandInHost.class.getClassLoader().getResourceAsStream("assets/awakened/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
        }
        Component.setLanguage(lang::get);
    }

    /** Every class of the mod in every class-path root (mixins left out: Mixin applies them), read with ASM so none is loaded. */
    private static List<ClassNode> scanModClasses() throws Exception {
        List<ClassNode> nodes = new ArrayList<>();
        forEachResource(MOD_PACKAGE, Integer.MAX_VALUE, file -> {
            if (!file.toString().endsWith(".class") || file.toString().contains("/mixin/")) return;
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            nodes.add(node);
        });
        nodes.sort((x, y) -> x.name.compareTo(y.name));
        return nodes;
    }

    private static AnnotationNode annotation(ClassNode node, String desc) {
        if (node.visibleAnnotations == null) return null;
        for (AnnotationNode a : node.visibleAnnotations) if (a.desc.equals(desc)) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String name) {
        if (a.values == null) return null;
        for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(name)) return a.values.get(i + 1);
        return null;
    }

    private static String enumValue(AnnotationNode a, String name) {
        Object v = value(a, name);
        return v instanceof String[] e ? e[1] : null;
    }

    /** Whether a @Mod or @EventBusSubscriber's dist list (all dists when absent) holds this host's dist. */
    private boolean forDist(AnnotationNode a, String name) {
        Object v = value(a, name);
        if (!(v instanceof List<?> dists)) return true;
        for (Object d : dists) if (((String[]) d)[1].equals(dist.name())) return true;
        return false;
    }

    private static Class<?> loadClass(ClassNode node) throws ClassNotFoundException {
        return Class.forName(Type.getObjectType(node.name).getClassName(), true, StandInHost.class.getClassLoader());
    }

    /** Calls the @Mod class's constructor with what it asks for: the mod bus, the container and the dist. */
    private void construct(Class<?> modClass, ModContainer container) throws ReflectiveOperationException {
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = ctor.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? modBus : p == ModContainer.class ? container : p == Dist.class ? dist : null;
        }
        ctor.newInstance(args);
    }
}
