// Stand-in for the NeoForge loader and a game server: loads the mod as FML does, then runs a one-level server driven by console lines.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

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
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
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
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.payload.SyncAttachmentPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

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
        ModContainer container = new ModContainer("awakened", modBus);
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
        Map<EntityType<?>, EntityRenderer<?>> built = new HashMap<>();
        renderers.getRenderers().forEach((type, provider) -> built.put(type, ((EntityRendererProvider) provider).create(context)));
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new HashMap<>();
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) {
            skins.put(model, new PlayerRenderer(context, model == PlayerSkin.Model.SLIM));
        }
        modBus.post(new EntityRenderersEvent.AddLayers(built, skins, models));
        modBus.post(new RegisterParticleProvidersEvent());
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
        NeoForge.EVENT_BUS.addListener(AdvancementEvent.AdvancementEarnEvent.class, e ->
                System.out.println("[" + e.getEntity().getName().getString() + " advancement] " + e.getAdvancement().id()));
        dev = new ServerPlayer(server, server.overworld(), profile("Dev"));
        dev.setPermissionLevel(Commands.LEVEL_OWNERS);
        dev.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        if (dist == Dist.CLIENT) startClient();
        server.getPlayerList().placeNewPlayer(dev);
        System.out.println("[host] server started; Dev logged in at " + pos(dev.position()));
        flush();
    }

    /** The client beside the integrated server: its level and Dev's local player, sharing Dev's entity id. */
    private void startClient() {
        minecraft = new Minecraft();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        minecraft.level = level;
        LocalPlayer player = new LocalPlayer(minecraft, level, new ClientPacketListener(minecraft, dev.getGameProfile()));
        player.setId(dev.getId());
        player.setPermissionLevel(Commands.LEVEL_OWNERS);
        player.moveTo(dev.getX(), dev.getY(), dev.getZ(), dev.getYRot(), dev.getXRot());
        minecraft.player = player;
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
            case "key" -> key(a[1]);
            case "screen" -> screen();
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
            case "sneak" -> dev.setShiftKeyDown(a[1].equals("on"));
            case "look" -> {
                dev.absMoveTo(dev.getX(), dev.getY(), dev.getZ(), Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                dev.setYHeadRot(dev.getYRot());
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
                    dev.containerMenu.clicked(Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0, ClickType.PICKUP, dev);
                    System.out.println("[host] slot " + a[1] + " holds " + stack(dev.containerMenu.getSlot(Integer.parseInt(a[1])).getItem())
                            + "; cursor holds " + stack(dev.containerMenu.getCarried()));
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
                ServerPlayer back = new ServerPlayer(server, dev.serverLevel(), dev.getGameProfile());
                int level = Commands.LEVEL_OWNERS;
                while (level > 0 && !dev.hasPermissions(level)) level--;
                back.setPermissionLevel(level);
                dev = back;
                server.getPlayerList().placeNewPlayer(dev);
                if (minecraft != null) minecraft.player.setId(dev.getId());
                System.out.println("[host] Dev logged in again as #" + dev.getId() + " at " + pos(dev.position()));
            }
            case "close" -> {
                dev.doCloseContainer();
                if (minecraft != null) minecraft.setScreen(null);
            }
            case "state" -> state();
            default -> System.out.println("[host] unknown line: " + line);
        }
    }

    private void tick() {
        server.tickServer(() -> true);
        if (minecraft == null) return;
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
            Entity copy = level.getEntity(entity.getId());
            if (copy == null) {
                copy = entity.getType().create(level);
                if (copy == null) continue;
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                level.addFreshEntity(copy);
            }
            copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copy.setDeltaMovement(entity.getDeltaMovement());
            copy.getEntityData().assignValues(entity.getEntityData());
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) livingCopy.setHealth(living.getHealth());
        }
        for (Entity copy : level.getAllEntities()) {
            if (copy != minecraft.player && !present.contains(copy.getId())) copy.discard();
        }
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

    /** Draws a frame: the camera is set up at its entity as the game does before rendering, then every registered GUI layer draws once; the text they draw is printed. */
    private void drawGui() {
        if (minecraft == null || minecraft.screen != null) return;
        CameraType view = minecraft.options.getCameraType();
        minecraft.gameRenderer.getMainCamera().setup(minecraft.level, minecraft.getCameraEntity(), !view.isFirstPerson(), view.isMirrored(), 1.0F);
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        guiLayers.getLayers().forEach((id, layer) -> layer.render(graphics, DeltaTracker.ONE));
    }

    /** Holds a key mapping down for one client tick, as the keyboard would. */
    private void key(String name) {
        KeyMapping mapping = KeyMapping.byName(name.contains(".") ? name : "key.awakened." + name);
        if (minecraft == null || mapping == null) {
            System.out.println("[host] no key mapping " + name + (minecraft == null ? " (start with --client)" : ""));
            return;
        }
        mapping.press();
        tick();
        mapping.release();
        tick();
    }

    /** Renders the open screen once: its text is printed. */
    private void screen() {
        if (minecraft == null || minecraft.screen == null) {
            System.out.println("[host] no screen is open");
            return;
        }
        System.out.println("[screen] " + minecraft.screen.getClass().getSimpleName());
        minecraft.screen.render(new GuiGraphics(GUI_WIDTH, GUI_HEIGHT), 0, 0, 0.0F);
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
        boolean coolingDown = dev.getCooldowns().isOnCooldown(stack.getItem());
        if (a.length < 4) {
            if (coolingDown) return;
            ItemStack result = stack.use(dev.serverLevel(), dev, InteractionHand.MAIN_HAND).getObject();
            if (result != stack) dev.setItemInHand(InteractionHand.MAIN_HAND, result);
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
        System.out.println("[state] " + dev.getName().getString() + " at " + pos(dev.position())
                + " health " + dev.getHealth() + "/" + dev.getMaxHealth()
                + " holding " + held() + (dev.getOffhandItem().isEmpty() ? "" : ", off hand " + stack(dev.getOffhandItem())));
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
        if (v instanceof Holder<?> h) return h.unwrapKey().map(k -> k.location().toString()).orElse("?");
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

    private static String stack(ItemStack stack) {
        return stack.isEmpty() ? "nothing" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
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
                else System.out.println("[to " + name + "] " + fields(packet));
            }
            p.connection.clearSentPackets();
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
