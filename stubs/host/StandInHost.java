// Stand-in for the NeoForge loader and a game server: loads the mod as FML does, then runs a one-level server driven by console lines.
package host;

import com.google.gson.JsonElement;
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
import java.lang.reflect.ParameterizedType;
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
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerCommandPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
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
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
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
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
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
    private int playerPacketsSeen;
    private final List<Object> fromClient = new ArrayList<>();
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

    @SuppressWarnings("unchecked")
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
        // The run directory is run/ unless -Dhost.runDir names another; configs load from its config/ folder.
        Path configDir = Paths.get(System.getProperty("host.runDir", "run"), "config");
        // Only COMMON and CLIENT configs are read, once, at load. NeoForge also has SERVER
        // configs, which it loads for each world as its server starts. None are read here, not
        // even when restart starts a new server.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
        if (dist == Dist.CLIENT) ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);
        RegisterEvent.postAll(modBus);
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        // Only EntityAttributeCreationEvent is posted. NeoForge follows it with
        // EntityAttributeModificationEvent, so attributes that a listener adds to existing entity
        // types there never reach DefaultAttributes here.
        attributes.getAttributes().forEach(DefaultAttributes::put);
        RegisterSpawnPlacementsEvent spawnPlacements = new RegisterSpawnPlacementsEvent();
        modBus.post(spawnPlacements);
        spawnPlacements.getPlacements().forEach((type, p) -> SpawnPlacements.register((EntityType<Entity>) type, p.placementType(),
                p.heightmap(), (SpawnPlacements.SpawnPredicate<Entity>) p.predicate()));
        // Common setup is the only lifecycle event posted after registration. FML also posts the
        // client or dedicated-server setup event, the inter-mod enqueue and process events and the
        // load-complete event, and no listener receives those here.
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
        registerCommands();
        if (dist == Dist.CLIENT) loadClient();
    }

    /** A new dispatcher with the mod's commands, as each server start registers them. */
    private void registerCommands() {
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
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
        // The renderer map handed to AddLayers holds only the renderers the mod registered, while
        // the player renderers go in the separate skins map. In the game this map holds every
        // entity type's renderer, vanilla ones included.
        modBus.post(new EntityRenderersEvent.AddLayers(built, skins, models));
        modBus.post(particleProviders);
        System.out.println("[host] client: " + KeyMapping.all().size() + " key mappings, " + guiLayers.getLayers().size()
                + " GUI layers, " + built.size() + " entity renderers");
    }

    /** A new server on the world: the server data, the server, its recipes and a level for each dimension. */
    private void newServer() throws Exception {
        loadServerData();
        server = new MinecraftServer();
        loadRecipes();
        loadDimensions();
    }

    private void start() throws Exception {
        newServer();
        PacketDistributor.setSink(new PacketDistributor.Sink() {
            @Override public void toServer(CustomPacketPayload payload) { fromClient(payload); }
            @Override public void toPlayer(ServerPlayer player, CustomPacketPayload payload) { toClient(player, payload); }
            @Override public void toPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, boolean includeSelf) {
                // Every player on the server gets the payload, whatever their distance or level.
                // NeoForge sends only to players tracking the entity, that is, within its tracking
                // range in the same level.
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (p != entity || includeSelf) toClient(p, payload);
                }
            }
        });
        NeoForge.EVENT_BUS.addListener(LivingDeathEvent.class, e ->
                System.out.println("[died] " + describe(e.getEntity()) + " (" + e.getSource().type().msgId() + ")"));
        NeoForge.EVENT_BUS.addListener(AdvancementEvent.AdvancementEarnEvent.class, e ->
                System.out.println("[" + e.getEntity().getName().getString() + " advancement] " + e.getAdvancement().id()));
        dev = new ServerPlayer(server, server.overworld(), profile("Dev"));
        dev.setPermissionLevel(Commands.LEVEL_OWNERS);
        dev.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        if (dist == Dist.CLIENT) startClient();
        server.getPlayerList().placeNewPlayer(dev);
        System.out.println("[host] server started; Dev logged in at " + pos(dev.position()));
        flush();
        if (minecraft != null) handleFromClient();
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
        player.connection.setServer(this::fromClient);
        level.addFreshEntity(player);
        minecraft.player = player;
        minecraft.options.setServerRenderDistance(server.getPlayerList().getViewDistance());
        minecraft.interactions = new Minecraft.Interactions() {
            @Override public void attack(Entity target) { attackPicked(target); }

            @Override
            public void useItem(InteractionHand hand) {
                dev.gameMode.useItem(dev, dev.serverLevel(), dev.getItemInHand(hand), hand);
            }

            @Override
            public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
                return dev.gameMode.useItemOn(dev, dev.serverLevel(), dev.getItemInHand(hand), hand, hit);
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
                handleFromClient();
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
                ResourceLocation id = ResourceLocation.parse(a[1]);
                if (!BuiltInRegistries.ITEM.containsKey(id)) {
                    System.out.println("[host] unknown item " + id);
                    return;
                }
                dev.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(BuiltInRegistries.ITEM.get(id), a.length > 2 ? Integer.parseInt(a[2]) : 1));
                System.out.println("[host] " + dev.getName().getString() + " holds " + held());
            }
            case "use" -> use(a);
            case "release" -> dev.releaseUsingItem();
            case "attack" -> {
                Entity target = dev.serverLevel().getEntityOrPart(Integer.parseInt(a[1]));
                if (target == null) System.out.println("[host] no entity " + a[1]);
                else {
                    dev.attack(target);
                    dev.swing(InteractionHand.MAIN_HAND);
                }
            }
            case "hurt" -> dev.hurt(dev.damageSources().generic(), Float.parseFloat(a[1]));
            case "sneak" -> {
                if (minecraft != null && minecraft.player.getId() == dev.getId()) sneakOnClient(a[1].equals("on"));
                else dev.setShiftKeyDown(a[1].equals("on"));
            }
            case "look" -> {
                if (minecraft != null && minecraft.player.getId() == dev.getId()) lookOnClient(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                else {
                    dev.absMoveTo(dev.getX(), dev.getY(), dev.getZ(), Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                    dev.setYHeadRot(dev.getYRot());
                }
            }
            case "xp" -> dev.giveExperienceLevels(Integer.parseInt(a[1]));
            case "offhand" -> {
                ItemStack offhand = dev.getOffhandItem();
                dev.setItemInHand(InteractionHand.OFF_HAND, dev.getMainHandItem());
                dev.setItemInHand(InteractionHand.MAIN_HAND, offhand);
                dev.stopUsingItem();
            }
            case "drop" -> {
                if (a.length < 2) dev.drop(true);
                else for (int i = Integer.parseInt(a[1]); i > 0; i--) dev.drop(false);
            }
            case "interact" -> {
                Entity target = dev.serverLevel().getEntityOrPart(Integer.parseInt(a[1]));
                if (target == null) System.out.println("[host] no entity " + a[1]);
                else if (dev.interactOn(target, InteractionHand.MAIN_HAND).consumesAction()) dev.swing(InteractionHand.MAIN_HAND);
            }
            case "curio" -> curio(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 0);
            case "click" -> {
                if (dev.containerMenu == null) System.out.println("[host] " + dev.getName().getString() + " has no menu open");
                else {
                    boolean shift = a.length > 2 && a[2].equals("shift");
                    List<ItemStack> before = menuStacks();
                    dev.containerMenu.clicked(Integer.parseInt(a[1]), a.length > 2 && !shift ? Integer.parseInt(a[2]) : 0,
                            shift ? ClickType.QUICK_MOVE : ClickType.PICKUP, dev);
                    printSlots(Integer.parseInt(a[1]), before);
                }
            }
            case "respawn" -> {
                if (dev.isAlive()) System.out.println("[host] " + dev.getName().getString() + " is alive");
                else {
                    dev = server.getPlayerList().respawn(dev, false, Entity.RemovalReason.KILLED);
                    System.out.println("[host] " + dev.getName().getString() + " respawned at " + pos(dev.position()));
                }
            }
            case "op" -> {
                dev.setPermissionLevel(Integer.parseInt(a[1]));
                if (minecraft != null && minecraft.player.getId() == dev.getId()) minecraft.player.setPermissionLevel(Integer.parseInt(a[1]));
            }
            case "join" -> {
                ServerPlayer player = new ServerPlayer(server, server.overworld(), profile(a[1]));
                player.moveTo(Vec3.atBottomCenterOf(server.overworld().getSharedSpawnPos()));
                server.getPlayerList().placeNewPlayer(player);
                System.out.println("[host] " + a[1] + " logged in as #" + player.getId() + " at " + pos(player.position()));
            }
            case "as" -> {
                ServerPlayer player = server.getPlayerList().getPlayerByName(a[1]);
                if (player == null) System.out.println("[host] no player " + a[1]);
                else {
                    ServerPlayer self = dev;
                    dev = player;
                    try {
                        execute(line.split("\\s+", 3)[2]);
                    } finally {
                        dev = self;
                    }
                }
            }
            case "relog" -> {
                server.getPlayerList().remove(dev);
                logDevInAgain(dev.serverLevel());
                System.out.println("[host] Dev logged in again as #" + dev.getId() + " at " + pos(dev.position()));
            }
            case "restart" -> restart();
            case "close" -> {
                dev.doCloseContainer();
                if (minecraft != null) minecraft.setScreen(null);
            }
            case "state" -> state();
            case "tab" -> creativeTab(ResourceLocation.parse(a[1]));
            case "tooltip" -> tooltip();
            case "setblock" -> setBlock(blockPos(a, 1), a[4]);
            case "break" -> breakBlock(blockPos(a, 1));
            case "craft" -> craft(List.of(a).subList(1, a.length));
            case "naturalspawn" -> naturalSpawn(a[1], blockPos(a, 2));
            default -> System.out.println("[host] unknown line: " + line);
        }
    }

    /** Leaving the world and opening it again, as single-player does: the server stops as at the console's end (its players leave with their data saved, every level is saved), then a new server on the same world reads back each level and the players' saved data, registers the commands again and Dev logs in. */
    private void restart() {
        MinecraftServer previous = server;
        ResourceKey<Level> dimension = dev.serverLevel().dimension();
        previous.stopServer();
        try {
            newServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (ServerLevel each : server.getAllLevels()) each.readSavedFrom(previous.getLevel(each.dimension()));
        server.getPlayerList().readSavedFrom(previous.getPlayerList());
        registerCommands();
        logDevInAgain(server.getLevel(dimension));
        System.out.println("[host] server started again on the same world; Dev logged in as #" + dev.getId() + " at " + pos(dev.position()));
    }

    /** Dev logs in again there, a new player of the same profile keeping his permission level (the player list loads his saved data). */
    private void logDevInAgain(ServerLevel level) {
        int permission = Commands.LEVEL_OWNERS;
        while (permission > 0 && !dev.hasPermissions(permission)) permission--;
        dev = new ServerPlayer(server, level, dev.getGameProfile());
        dev.setPermissionLevel(permission);
        server.getPlayerList().placeNewPlayer(dev);
        if (minecraft != null) minecraft.player.setId(dev.getId());
    }

    private void tick() {
        // The server and the client each tick once, strictly in turn. In the game the integrated
        // server runs on its own thread, so server and client ticks interleave in no fixed order.
        server.tickServer(() -> true);
        if (minecraft == null) return;
        deliverParticles();
        deliverPlayerPackets();
        mirrorDevToClient();
        mirrorEntitiesToClient();
        minecraft.tick();
        handleFromClient();
    }

    /** What the game's entity packets carry: every other server entity has a client copy with its id, place, footing, health and synced data. */
    private void mirrorEntitiesToClient() {
        ClientLevel level = minecraft.level;
        Set<Integer> present = new HashSet<>();
        // Every entity of Dev's level is mirrored on every tick, whatever its distance. The game
        // sends entity packets only to players within the entity's tracking range, and sends
        // synced data only when it changes.
        for (Entity entity : dev.serverLevel().getAllEntities()) {
            if (entity == dev) continue;
            present.add(entity.getId());
            Entity copy = clientCopy(entity);
            if (copy == null) continue;
            copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.setOnGround(entity.onGround());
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

    /** What the game's player packets carry to the client each tick: Dev's attributes, health, effects and equipment (the local player moves itself). */
    private void mirrorDevToClient() {
        LocalPlayer local = minecraft.player;
        // Every attribute is copied with its modifiers. The game's attribute packet carries only
        // attributes marked as synced to the client, so a server-only attribute shows on the local
        // player here but not in the game.
        for (AttributeInstance attribute : dev.getAttributes().getInstances()) {
            AttributeInstance copy = local.getAttribute(attribute.getAttribute());
            if (copy == null) continue;
            copy.setBaseValue(attribute.getBaseValue());
            copy.removeModifiers();
            attribute.getModifiers().forEach(copy::addTransientModifier);
        }
        // Only health is copied. The game's health packet also carries food level and saturation,
        // which the local player never takes here.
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
        // Layers are skipped while a screen is open. In the game the HUD is still drawn each
        // frame, underneath the open screen.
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
        KeyMapping mapping = keyMapping(name);
        if (mapping == null) return;
        mapping.press();
        for (int i = 0; i < ticks; i++) tick();
        mapping.release();
        tick();
    }

    /** Only presses a key mapping (down) or only lets it go (up), then runs one client tick: a key held across lines. */
    private void keyHalf(String name, boolean down) {
        KeyMapping mapping = keyMapping(name);
        if (mapping == null) return;
        if (down) mapping.press();
        else mapping.release();
        tick();
    }

    /** The key mapping of that name (the mod's by its short name), or null, said, when there is none or no client. */
    private KeyMapping keyMapping(String name) {
        KeyMapping mapping = KeyMapping.byName(name.contains(".") ? name : "key.awakened." + name);
        if (minecraft == null || mapping == null) {
            System.out.println("[host] no key mapping " + name + (minecraft == null ? " (start with --client)" : ""));
            return null;
        }
        return mapping;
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

    /** The attack key's vanilla attack, as its packet reaches the server: Dev hits the entity the client picked under the crosshair (by its id), and swings. */
    private void attackPicked(Entity picked) {
        // No reach check is made here. The game's server refuses an attack on an entity outside
        // the player's interaction range.
        Entity target = picked == null ? null : dev.serverLevel().getEntityOrPart(picked.getId());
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
        // The fog event starts from a fixed colour. The game first computes the fog colour from
        // the sky, biome, weather and time of day, then posts ComputeFogColor.
        ViewportEvent.ComputeFogColor color = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(minecraft.gameRenderer, camera, 1.0,
                0.75F, 0.85F, 1.0F));
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(minecraft.gameRenderer, camera, 1.0, near, far));
        out.accept(String.format(java.util.Locale.ROOT, "[frame] fog %.1f to %.1f, colour %.2f %.2f %.2f",
                fog.isCanceled() ? fog.getNearPlaneDistance() : near, fog.isCanceled() ? fog.getFarPlaneDistance() : far,
                color.getRed(), color.getGreen(), color.getBlue()));

        Vec3 eye = camera.getPosition();
        Matrix4f rotation = new Matrix4f().rotation(new Quaternionf().rotationYXZ((float) Math.PI - camera.getYRot() * Mth.DEG_TO_RAD,
                -camera.getXRot() * Mth.DEG_TO_RAD, 0.0F).conjugate());
        // The aspect ratio comes from the fixed 427 by 240 GUI size. The game uses the window's
        // width over its height, with the same 0.05 near plane and a far plane of four times the
        // render distance in blocks.
        Matrix4f projection = new Matrix4f().perspective((float) fov * Mth.DEG_TO_RAD, (float) GUI_WIDTH / GUI_HEIGHT, 0.05F, far * 4.0F);
        Frustum frustum = new Frustum(rotation, projection);
        frustum.prepare(eye.x, eye.y, eye.z);
        // Only entities are drawn into this frame. The game's frame also draws chunks, block
        // entities, sky, weather and particles.
        List<Entity> entities = new ArrayList<>();
        minecraft.level.entitiesForRendering().forEach(entities::add);
        if (!entities.contains(minecraft.player)) entities.add(0, minecraft.player);
        for (Entity entity : entities) {
            // The camera entity is skipped unless the camera is detached. The game also draws it
            // when it is a living entity that is sleeping.
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            EntityRenderer renderer = entity instanceof AbstractClientPlayer p ? skins.get(p.getSkin().model()) : built.get(entity.getType());
            // An entity whose type has no renderer in the map is skipped, which covers every
            // non-player type the mod did not register. The game draws every entity type through
            // its own renderer.
            if (renderer == null || !renderer.shouldRender(entity, frustum, eye.x, eye.y, eye.z)) continue;
            Map<RenderType, BufferBuilder> buffers = new HashMap<>();
            PoseStack pose = new PoseStack();
            pose.translate(entity.getX() - eye.x, entity.getY() - eye.y, entity.getZ() - eye.z);
            // The renderer is called directly. The game's entity render dispatcher also applies
            // the renderer's render offset and draws the shadow, the fire overlay and, when
            // enabled, the hitbox, none of which is counted in these vertices.
            renderer.render(entity, entity.getViewYRot(1.0F), 1.0F, pose,
                    type -> buffers.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format())), renderer.getPackedLightCoords(entity, 1.0F));
            int vertices = buffers.values().stream().mapToInt(BufferBuilder::vertexCount).sum();
            out.accept("[frame] " + (entity == minecraft.player ? "Dev" : "#" + entity.getId() + " " + EntityType.getKey(entity.getType()))
                    + ": " + renderer.getClass().getSimpleName() + ", " + vertices + " vertices"
                    + (minecraft.shouldEntityAppearGlowing(entity) ? String.format(", glowing #%06X", entity.getTeamColor()) : ""));
        }
        // Only three stages are posted here, each with a new pose stack. NeoForge posts
        // RenderLevelStageEvent at more stages, such as after the sky, the block passes, block
        // entities, particles and weather, with the frame's own pose stack.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_LEVEL)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, minecraft.levelRenderer, new PoseStack(), DeltaTracker.ONE, camera));
        }
        minecraft.renderBuffers().bufferSource().endBatch();

        if (!view.isFirstPerson()) return;
        LocalPlayer player = minecraft.player;
        int light = LevelRenderer.getLightColor(minecraft.level, BlockPos.containing(player.getEyePosition()));
        // Both hands are considered on every first-person frame. The game skips the hands while
        // the player sleeps, in spectator mode or with the GUI hidden, and draws only one hand
        // while some items are in use, a bow among them.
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

    /** The server's packets to Dev's own player since the last look, handled by the client: teleports (after a change of dimension, into a new client level first), motion and changed blocks. */
    private void deliverPlayerPackets() {
        List<Object> sent = List.copyOf(dev.connection.sentPackets());
        for (Object packet : sent.subList(playerPacketsSeen, sent.size())) {
            if (packet instanceof ClientboundPlayerPositionPacket position) {
                if (dev.level().dimension() != minecraft.level.dimension()) enterClientLevel(dev.serverLevel());
                minecraft.getConnection().handleMovePlayer(position);
            } else if (packet instanceof ClientboundSetEntityMotionPacket motion) {
                minecraft.getConnection().handleSetEntityMotion(motion);
            } else if (packet instanceof ClientboundBlockUpdatePacket block && dev.level().dimension() == minecraft.level.dimension()) {
                minecraft.getConnection().handleBlockUpdate(block);
            }
        }
        playerPacketsSeen = sent.size();
    }

    /** Dev changed dimension: the client takes a new level of that dimension with the server level's blocks, as the game's respawn and chunk packets give it. */
    private void enterClientLevel(ServerLevel level) {
        ClientLevel client = new ClientLevel(level.dimension(), level.dimensionType(), level.hasSolidFloor());
        level.forEachBlockSet((pos, state) -> client.setServerVerifiedBlockState(pos, state, 19));
        LocalPlayer player = minecraft.player;
        client.addFreshEntity(player);
        minecraft.level = client;
        minecraft.particleEngine.setLevel(client);
    }

    /** A packet or payload the client sent: the server handles it once the client's work in hand is done (after its tick or the console line), as the server thread would. */
    private void fromClient(Object packet) {
        if (minecraft == null) deliverToServer((CustomPacketPayload) packet);
        else fromClient.add(packet);
    }

    /**
     * What the client sent, in order, handled by Dev's connection on the server: payloads by their handlers, moves, player
     * commands, menu clicks (printed as the click line prints them) and closes, and a block the client finished mining,
     * broken as the break line does.
     */
    private void handleFromClient() {
        while (!fromClient.isEmpty()) {
            Object packet = fromClient.remove(0);
            // Other packet kinds, and clicks that arrive with no menu open, leave the queue
            // without being handled. The game's server handles every packet kind the client sends.
            if (packet instanceof CustomPacketPayload payload) deliverToServer(payload);
            else if (packet instanceof ServerboundMovePlayerPacket move) dev.connection.handleMovePlayer(move);
            else if (packet instanceof ServerboundPlayerCommandPacket command) dev.connection.handlePlayerCommand(command);
            else if (packet instanceof ServerboundSetCarriedItemPacket carried) dev.connection.handleSetCarriedItem(carried);
            else if (packet instanceof ServerboundContainerClosePacket close) dev.connection.handleContainerClose(close);
            else if (packet instanceof ServerboundContainerClickPacket click && dev.containerMenu != null) {
                List<ItemStack> before = menuStacks();
                dev.connection.handleContainerClick(click);
                printSlots(click.getSlotNum(), before);
            } else if (packet instanceof ServerboundPlayerActionPacket action && action.getAction() == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK) {
                breakBlock(action.getPos());
            }
        }
    }

    /** The mouse turns the local player (Entity.turn) from where it looks to that yaw and pitch; the turn reaches the server in a movement packet. */
    private void lookOnClient(float yaw, float pitch) {
        LocalPlayer player = minecraft.player;
        minecraft.mouseHandler.onMove((yaw - player.getYRot()) / 0.15, (pitch - player.getXRot()) / 0.15);
        minecraft.mouseHandler.turnPlayer();
        player.connection.send(new ServerboundMovePlayerPacket.Rot(player.getYRot(), player.getXRot(), player.onGround()));
    }

    /** The sneak key goes down or up; the local player's shift key follows and the server is told, as the player-command packet does. */
    private void sneakOnClient(boolean down) {
        minecraft.options.keyShift.setDown(down);
        minecraft.player.setShiftKeyDown(down);
        minecraft.player.connection.send(new ServerboundPlayerCommandPacket(minecraft.player, down
                ? ServerboundPlayerCommandPacket.Action.PRESS_SHIFT_KEY : ServerboundPlayerCommandPacket.Action.RELEASE_SHIFT_KEY));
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

    /** The mouse wheel turns by that amount over the open screen, where the mouse last was, or in the world. */
    private void scroll(double amount) {
        if (minecraft == null && noScreen()) return;
        renderScreenQuietly();
        minecraft.mouseHandler.onScroll(mouseX, mouseY, amount);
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
                if (types[i] == List.class) {
                    Class<?> element = (Class<?>) ((ParameterizedType) parts[i].getGenericType()).getActualTypeArguments()[0];
                    List<Object> list = new ArrayList<>();
                    for (String item : args.get(next++).split(",")) if (!item.isEmpty()) list.add(parse(element, item));
                    values[i] = list;
                } else if (types[i] == BlockPos.class) {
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
        if (a.length < 4) {
            dev.gameMode.useItem(dev, dev.serverLevel(), stack, InteractionHand.MAIN_HAND);
            return;
        }
        BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        dev.gameMode.useItemOn(dev, dev.serverLevel(), stack, InteractionHand.MAIN_HAND, hit);
    }

    private void state() {
        System.out.println("[state] " + dev.getName().getString() + " at " + pos(dev.position())
                + " health " + dev.getHealth() + "/" + dev.getMaxHealth()
                + " holding " + held() + (dev.getOffhandItem().isEmpty() ? "" : ", off hand " + stack(dev.getOffhandItem())));
        System.out.println(String.format(java.util.Locale.ROOT, "[state] %s box %.2f x %.2f", dev.getName().getString(), dev.getBbWidth(), dev.getBbHeight()));
        System.out.println("[state] day time " + dev.serverLevel().getDayTime());
        List<String> worn = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor() && !dev.getItemBySlot(slot).isEmpty()) worn.add(slot.getName() + " " + stack(dev.getItemBySlot(slot)));
        }
        CuriosApi.getCuriosInventory(dev).ifPresent(inv -> inv.getCurios().forEach((type, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack curio = handler.getStacks().getStackInSlot(i);
                if (!curio.isEmpty()) worn.add("curio " + type + " " + i + " " + stack(curio));
            }
        }));
        if (!worn.isEmpty()) System.out.println("[state] " + dev.getName().getString() + " wears " + String.join(", ", worn));
        printEffects(dev, "[state]   ");
        for (Entity e : dev.serverLevel().getEntitiesOfClass(Entity.class, new AABB(dev.position(), dev.position()).inflate(32.0),
                e -> e != dev)) {
            System.out.println("[state]   " + describe(e));
            if (e.isMultipartEntity()) {
                for (PartEntity<?> part : e.getParts()) System.out.println("[state]     part #" + part.getId() + " at " + pos(part.position()));
            }
            if (e instanceof LivingEntity living) printEffects(living, "[state]     ");
        }
    }

    private static void printEffects(LivingEntity entity, String prefix) {
        for (MobEffectInstance effect : entity.getActiveEffects()) {
            System.out.println(prefix + "effect " + effect.getEffect().unwrapKey().map(k -> k.location().toString()).orElse("?")
                    + " amplifier " + effect.getAmplifier() + " for " + effect.getDuration() + " ticks");
        }
    }

    /** As the Curios inventory does: the held stack goes into that curio slot and what was there comes to the hand. */
    private void curio(String type, int index) {
        IDynamicStackHandler stacks = CuriosApi.getCuriosInventory(dev).flatMap(inv -> inv.getStacksHandler(type))
                .map(ICurioStacksHandler::getStacks).orElse(null);
        if (stacks == null || index < 0 || index >= stacks.getSlots()) {
            System.out.println("[host] no curio slot " + type + " " + index);
            return;
        }
        ItemStack worn = stacks.getStackInSlot(index);
        // The stack goes into the slot unchecked. A Curios slot accepts only an item that the slot
        // type allows and whose curio permits equipping.
        stacks.setStackInSlot(index, dev.getMainHandItem());
        dev.setItemInHand(InteractionHand.MAIN_HAND, worn);
        System.out.println("[host] curio " + type + " " + index + " holds " + stack(stacks.getStackInSlot(index)) + "; "
                + dev.getName().getString() + " holds " + held());
    }

    /** An offline-mode profile, as a server without authentication gives a player of that name. */
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A packet as the client reads it: its class and each field's value (texts as their string, holders as their id, records by their parts). */
    private static String fields(Object packet) {
        StringBuilder text = new StringBuilder(packet.getClass().getSimpleName());
        for (Field f : packet.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.setAccessible(true);
                text.append(' ').append(f.getName()).append('=').append(shown(f.get(packet)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }

    private static String shown(Object v) throws IllegalAccessException {
        if (v instanceof Component c) return c.getString();
        if (v instanceof Holder<?> h) return h.unwrapKey().map(k -> k.location().toString())
                .orElseGet(() -> h.value() instanceof SoundEvent sound ? sound.getLocation().toString() : "?");
        if (v == null || !v.getClass().isRecord()) return String.valueOf(v);
        List<String> parts = new ArrayList<>();
        for (RecordComponent part : v.getClass().getRecordComponents()) {
            try {
                parts.add(part.getName() + "=" + shown(part.getAccessor().invoke(v)));
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
        return v.getClass().getSimpleName() + "[" + String.join(", ", parts) + "]";
    }

    /** What a slot of Dev's open menu and the cursor hold after a click. */
    private void printSlot(int slot) {
        System.out.println("[host] slot " + slot + " holds " + stack(dev.containerMenu.getSlot(slot).getItem())
                + "; cursor holds " + stack(dev.containerMenu.getCarried()));
    }

    /** What each slot of Dev's open menu holds, copied. */
    private List<ItemStack> menuStacks() {
        return dev.containerMenu.slots.stream().map(slot -> slot.getItem().copy()).toList();
    }

    /** After a click: the clicked slot and the cursor, then each other slot whose stack changed (where a quick move put it). */
    private void printSlots(int clicked, List<ItemStack> before) {
        printSlot(clicked);
        for (int i = 0; i < before.size() && dev.containerMenu != null; i++) {
            ItemStack now = dev.containerMenu.getSlot(i).getItem();
            if (i != clicked && !ItemStack.matches(before.get(i), now)) System.out.println("[host] slot " + i + " holds " + stack(now));
        }
    }

    /** Builds a creative tab as opening the creative inventory does: its own stacks, then BuildCreativeModeTabContentsEvent on the mod bus with its key, whose stacks are appended. */
    private void creativeTab(ResourceLocation id) {
        net.minecraft.world.item.CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
        if (tab == null) {
            System.out.println("[host] unknown creative tab " + id);
            return;
        }
        // The operator-items flag comes from the permission level alone. The game also requires
        // creative mode and the operator items tab option.
        tab.buildContents(new net.minecraft.world.item.CreativeModeTab.ItemDisplayParameters(dev.hasPermissions(Commands.LEVEL_GAMEMASTERS),
                server.registryAccess()));
        List<ItemStack> stacks = new ArrayList<>(tab.getDisplayItems());
        // The event's parent entries are appended after the tab's own stacks. In NeoForge the
        // event is posted while the tab builds, and its ordered entries, where listeners may
        // insert before or after a stack, become the tab's items.
        stacks.addAll(modBus.post(new net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent(tab,
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, id))).getParentEntries());
        System.out.println("[tab] " + id + " \"" + tab.getDisplayName().getString() + "\", icon " + stack(tab.getIconItem()) + ", "
                + stacks.size() + " stacks");
        for (ItemStack s : stacks) System.out.println("[tab]   " + stack(s) + " (" + s.getHoverName().getString() + ")");
    }

    /** The held stack's tooltip as hovering shows it (its name, its item's lines, its lore), and the bar drawn under it when its item shows one. */
    private void tooltip() {
        ItemStack held = dev.getMainHandItem();
        if (held.isEmpty()) {
            System.out.println("[host] " + dev.getName().getString() + " holds nothing");
            return;
        }
        for (Component line : held.getTooltipLines(Item.TooltipContext.of(dev.level()), dev, net.minecraft.world.item.TooltipFlag.NORMAL)) {
            System.out.println("[tooltip] " + line.getString());
        }
        if (held.isBarVisible()) System.out.println(String.format("[tooltip] bar %d/13, colour #%06X", held.getBarWidth(), held.getBarColor()));
    }

    private static String stack(ItemStack stack) {
        return stack.isEmpty() ? "nothing" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    // ---- what a player sees ----

    private void flush() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.connection == null) continue;
            String name = p.getName().getString();
            if (p == dev && minecraft != null) deliverPlayerPackets();
            for (Object packet : p.connection.sentPackets()) {
                if (packet instanceof ClientboundSetTitleTextPacket title) System.out.println("[" + name + " title] " + title.text().getString());
                else if (packet instanceof ClientboundSetSubtitleTextPacket sub) System.out.println("[" + name + " subtitle] " + sub.text().getString());
                else if (packet instanceof ClientboundOpenScreenPacket open && p == dev) openScreen(open);
                else if (packet instanceof ClientboundPlayerAbilitiesPacket abilities && p == dev && minecraft != null) {
                    System.out.println("[to " + name + "] " + fields(packet));
                    minecraft.getConnection().handlePlayerAbilities(abilities);
                }
                else if (packet instanceof ClientboundLevelParticlesPacket || packet instanceof ClientboundPlayerPositionPacket
                        || packet instanceof ClientboundSetEntityMotionPacket || packet instanceof ClientboundBlockUpdatePacket) continue;
                else System.out.println("[to " + name + "] " + fields(packet));
            }
            p.connection.clearSentPackets();
            if (p == dev) particlePacketsSeen = playerPacketsSeen = 0;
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
        minecraft.player.containerMenu = menu;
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
        String text = "#" + e.getId() + " " + EntityType.getKey(e.getType()) + (e instanceof Player p ? " " + p.getName().getString() : "")
                + " at " + pos(e.position());
        if (e instanceof ItemEntity item) return text + " of " + stack(item.getItem());
        return e instanceof LivingEntity living ? text + " health " + living.getHealth() : text;
    }

    private String held() {
        return stack(dev.getMainHandItem());
    }

    private static String pos(Vec3 v) {
        return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
    }

    // ---- helpers ----

    /** The mod's data pack as far as the game reads it at load: damage types and Curios slot types. */
    private static void loadData() throws Exception {
        Registry<DamageType> damageTypes = RegistryAccess.dataRegistry(Registries.DAMAGE_TYPE);
        // Only message_id and exhaustion are read. A damage type's scaling, effects and
        // death_message_type, which the game reads from the same file, are not read here.
        forEachJson("data/awakened/damage_type", (name, json) -> Registry.register(damageTypes,
                ResourceLocation.fromNamespaceAndPath("awakened", name),
                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        forEachJson("data/awakened/curios/slots", (name, json) ->
                CuriosApi.registerSlotType(name, json.has("size") ? json.get("size").getAsInt() : 1));
    }

    /** The server's data pack, read at its start as the game does: block tags and loot tables. */
    private static void loadServerData() throws Exception {
        Map<ResourceLocation, List<String>> blockTags = new HashMap<>();
        // Entries from every class-path root are merged and "replace" is not read. In the game, a
        // tag file with replace set drops the entries that lower packs gave that tag. Only block
        // tags are loaded at all.
        forEachData("tags/block", (id, json) -> {
            List<String> values = blockTags.computeIfAbsent(id, k -> new ArrayList<>());
            json.getAsJsonArray("values").forEach(v -> values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString()));
        });
        blockTags.keySet().forEach(id -> tagBlocks(TagKey.create(Registries.BLOCK, id), id, blockTags));
        forEachData("loot_table", (id, json) -> LootTable.register(id, LootTable.fromJson(json)));
    }

    /** Puts every block a tag names (through the tags it names) into that tag. */
    private static void tagBlocks(TagKey<Block> tag, ResourceLocation id, Map<ResourceLocation, List<String>> tags) {
        for (String value : tags.getOrDefault(id, List.of())) {
            if (value.startsWith("#")) tagBlocks(tag, ResourceLocation.parse(value.substring(1)), tags);
            else if (BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(value))) BuiltInRegistries.BLOCK.get(ResourceLocation.parse(value)).tag(tag);
        }
    }

    private void setBlock(BlockPos pos, String id) {
        if (!BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(id))) {
            System.out.println("[host] unknown block " + id);
            return;
        }
        dev.serverLevel().setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)).defaultBlockState(), 3);
        System.out.println("[host] " + pos.toShortString() + " is " + dev.serverLevel().getBlockState(pos));
    }

    /** Dev mines the block, as the game's player game mode does: the break event, then the drops when the held tool may harvest it. */
    private void breakBlock(BlockPos pos) {
        ServerLevel level = dev.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.canEntityDestroy(level, pos, dev)) {
            System.out.println("[host] nothing Dev can break at " + pos.toShortString());
            return;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, dev)).isCanceled()) {
            System.out.println("[host] the break at " + pos.toShortString() + " was cancelled");
            return;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = dev.getMainHandItem().copy();
        boolean canHarvest = dev.hasCorrectToolForDrops(state);
        Set<Entity> before = new HashSet<>(level.getAllEntities());
        level.removeBlock(pos, false);
        // The held tool takes no wear and no experience drops here. The game's player game mode
        // also calls playerWillDestroy before removing the block, calls mineBlock on the held
        // stack and drops the block's experience.
        if (canHarvest) state.getBlock().playerDestroy(level, dev, pos, state, blockEntity, tool);
        List<String> drops = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (!before.contains(e) && e instanceof ItemEntity item) {
                drops.add(stack(item.getItem()));
            }
        }
        System.out.println("[host] Dev broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) + " at " + pos.toShortString()
                + "; drops: " + (drops.isEmpty() ? "nothing" : String.join(", ", drops)));
    }

    /** The data packs' recipes (the vanilla ones the stand-in knows, then the mod's), as the server's recipe manager loads them at start. */
    private void loadRecipes() throws Exception {
        List<RecipeHolder<?>> recipes = new ArrayList<>(MinecraftServer.vanillaRecipes());
        forEachData("recipe", (id, json) -> {
            Recipe<?> recipe = recipe(json);
            if (recipe != null) recipes.add(new RecipeHolder<>(id, recipe));
        });
        server.getRecipeManager().replaceRecipes(recipes);
    }

    /** A recipe from its JSON: shaped, shapeless, smelting, or a special kind whose registered serializer builds it from its category. */
    private static Recipe<?> recipe(JsonObject json) {
        CraftingBookCategory category = CraftingBookCategory.valueOf(
                (json.has("category") ? json.get("category").getAsString() : "misc").toUpperCase(java.util.Locale.ROOT));
        switch (json.get("type").getAsString()) {
            case "minecraft:crafting_shaped" -> {
                List<String> rows = new ArrayList<>();
                json.getAsJsonArray("pattern").forEach(row -> rows.add(row.getAsString()));
                int width = rows.stream().mapToInt(String::length).max().orElse(0);
                JsonObject key = json.getAsJsonObject("key");
                List<Ingredient> grid = new ArrayList<>();
                for (String row : rows) {
                    for (int x = 0; x < width; x++) {
                        char c = x < row.length() ? row.charAt(x) : ' ';
                        // Rows shorter than the widest are padded with empty cells. The game
                        // rejects a pattern whose rows differ in width. It also trims empty outer
                        // rows and columns, which stay in the grid here.
                        grid.add(c == ' ' ? Ingredient.EMPTY : ingredient(key.get(String.valueOf(c))));
                    }
                }
                return new ShapedRecipe(category, width, rows.size(), grid, resultStack(json));
            }
            case "minecraft:crafting_shapeless" -> {
                List<Ingredient> ingredients = new ArrayList<>();
                json.getAsJsonArray("ingredients").forEach(e -> ingredients.add(ingredient(e)));
                return new ShapelessRecipe(json.has("group") ? json.get("group").getAsString() : "", category, resultStack(json), ingredients);
            }
            case "minecraft:smelting" -> {
                return new SmeltingRecipe(json.has("group") ? json.get("group").getAsString() : "", ingredient(json.get("ingredient")),
                        resultStack(json), json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                        json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200);
            }
            default -> {
                // Any other type, such as blasting, smoking, campfire cooking, stonecutting,
                // smithing or a mod's own serializer, gives null and is dropped unless its
                // serializer is a simple crafting one. The game reads each type through its
                // registered serializer's codec.
                return BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()))
                        instanceof SimpleCraftingRecipeSerializer<?> special ? special.create(category) : null;
            }
        }
    }

    private static Ingredient ingredient(JsonElement json) {
        List<Item> items = new ArrayList<>();
        (json.isJsonArray() ? json.getAsJsonArray() : List.of(json)).forEach(e ->
                items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(e.getAsJsonObject().get("item").getAsString()))));
        return Ingredient.of(items.toArray(Item[]::new));
    }

    private static ItemStack resultStack(JsonObject json) {
        JsonObject result = json.getAsJsonObject("result");
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(result.get("id").getAsString())),
                result.has("count") ? result.get("count").getAsInt() : 1);
    }

    /**
     * Fills the open crafting menu's grid, row by row, with one of each named item (taken from Dev's inventory when Dev has one,
     * else a new one; {@code -} leaves a slot empty), then takes the result into Dev's inventory as a click on it would.
     */
    private void craft(List<String> ids) {
        if (!(dev.containerMenu instanceof CraftingMenu menu)) {
            System.out.println("[host] no crafting menu is open");
            return;
        }
        for (int i = 0; i < 9; i++) {
            String id = i < ids.size() ? ids.get(i) : "-";
            menu.getSlot(i + 1).set(id.equals("-") ? ItemStack.EMPTY : takeFromDev(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))));
        }
        Slot resultSlot = menu.getSlot(CraftingMenu.RESULT_SLOT);
        if (!resultSlot.hasItem()) {
            System.out.println("[host] the grid makes nothing");
            for (int i = 1; i <= 9; i++) {
                ItemStack back = menu.getSlot(i).remove(64);
                if (!back.isEmpty()) dev.getInventory().add(back);
            }
            return;
        }
        ItemStack result = resultSlot.remove(resultSlot.getItem().getCount());
        resultSlot.onTake(dev, result);
        System.out.println("[host] Dev crafted " + result.getCount() + " " + BuiltInRegistries.ITEM.getKey(result.getItem())
                + " (" + result.getHoverName().getString() + ")");
        dev.getInventory().add(result);
    }

    private ItemStack takeFromDev(Item item) {
        for (int i = 0; i < dev.getInventory().items.size(); i++) {
            if (dev.getInventory().items.get(i).is(item)) return dev.getInventory().removeItem(i, 1);
        }
        return new ItemStack(item);
    }

    /** A level for each dimension in the data pack, of its dimension type; a flat generator with no layers makes a void. */
    private void loadDimensions() throws Exception {
        Map<ResourceLocation, JsonObject> types = new HashMap<>();
        forEachData("dimension_type", types::put);
        forEachData("dimension", (id, json) -> {
            JsonObject type = types.get(ResourceLocation.parse(json.get("type").getAsString()));
            JsonObject generator = json.getAsJsonObject("generator");
            boolean flatVoid = generator.get("type").getAsString().equals("minecraft:flat")
                    && generator.getAsJsonObject("settings").getAsJsonArray("layers").size() == 0;
            server.createLevel(ResourceKey.create(Registries.DIMENSION, id), type == null ? DimensionType.OVERWORLD
                    : new DimensionType(type.get("has_skylight").getAsBoolean(), type.get("has_ceiling").getAsBoolean(),
                    type.get("ultrawarm").getAsBoolean(), type.get("min_y").getAsInt(), type.get("height").getAsInt()), !flatVoid);
        });
    }

    /** What the natural spawner does at one position: the type's placement and spawn rule, then the mob's own check. */
    private void naturalSpawn(String id, BlockPos pos) {
        ServerLevel level = dev.serverLevel();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
        Entity entity = null;
        if (type != null && SpawnPlacements.isSpawnPositionOk(type, level, pos)
                && SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.getRandom())) {
            entity = type.create(level);
        }
        if (entity != null) entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // Only the type's placement, its spawn rule and the mob's own rule are checked. The game's
        // natural spawner also requires the biome's spawn list, a collision-free box, the mob's
        // spawn-obstruction check, distance from players and the category's mob cap.
        if (entity == null || entity instanceof Mob mob && !mob.checkSpawnRules(level, MobSpawnType.NATURAL)) {
            System.out.println("[host] the spawn rules refuse " + id + " at " + pos.toShortString());
            return;
        }
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        level.addFreshEntity(entity);
    }

    private static BlockPos blockPos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /** Every JSON file under {@code data/<namespace>/<kind>/} in every class-path root, with its id ({@code namespace:path}). */
    private static void forEachData(String kind, BiConsumer<ResourceLocation, JsonObject> action) throws Exception {
        for (URL url : Collections.list(StandInHost.class.getClassLoader().getResources("data"))) {
            URI root = url.toURI();
            FileSystem jar = root.getScheme().equals("jar") ? FileSystems.newFileSystem(root, Map.of()) : null;
            Path data = jar != null ? jar.getPath("data") : Paths.get(root);
            try (Stream<Path> files = Files.walk(data)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path rel = data.relativize(file);
                    String path = rel.getNameCount() > 2 ? rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/') : "";
                    if (!Files.isRegularFile(file) || !path.startsWith(kind + "/") || !path.endsWith(".json")) continue;
                    action.accept(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), path.substring(kind.length() + 1, path.length() - 5)),
                            new JsonParser().parse(Files.readString(file)).getAsJsonObject());
                }
            } finally {
                if (jar != null) jar.close();
            }
        }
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
        // This takes the first public constructor and passes null for any parameter that is not an
        // IEventBus, ModContainer or Dist. NeoForge's mod container requires exactly one public
        // constructor, also accepts its own FMLModContainer type and refuses any other parameter
        // type.
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = ctor.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? modBus : p == ModContainer.class ? container : p == Dist.class ? dist : null;
        }
        ctor.newInstance(args);
    }
}
