/*
 * Registers every item of the "awakened" namespace through one deferred item register and one
 * deferred creative tab, then lists those items in the mod's own tab and in several vanilla tabs.
 * Each public static field is a holder whose factory lambda runs only when the registry event
 * fires, which is why block items can fetch their blocks from AwakenedBlocks inside the lambda.
 * Helper methods build the repeated shapes: catalyst tiers, curio pieces, and slot-bound armor
 * whose modifiers come from exoArmorAttributes. register must be called with the mod event bus, or
 * neither register is attached, the tab listener never fires and calling get() on any holder
 * fails.
 */
package com.mimevel.awakened.content;

import com.mimevel.awakened.content.exosavant.ExoArmorPieceItem;
import com.mimevel.awakened.content.exosavant.ExoCurioItem;
import com.mimevel.awakened.content.hydro.VesselItem;
import com.mimevel.awakened.content.item.ArchEvokerStaffItem;
import com.mimevel.awakened.content.item.ExosavantWarhammerItem;
import com.mimevel.awakened.content.item.IaiBladeItem;
import com.mimevel.awakened.content.item.ReaperScytheItem;
import com.mimevel.awakened.content.reaper.SoulVesselItem;
import com.mimevel.awakened.content.relic.RelicBeltItem;
import com.mimevel.awakened.content.relic.RelicItem;
import com.mimevel.awakened.content.scaler.ContainmentJarItem;
import com.mimevel.awakened.content.shadow.ShadowBladeItem;
import com.mimevel.awakened.content.spider.WebGauntletsItem;
import com.mimevel.awakened.content.sun.BlankSunAxeItem;
import com.mimevel.awakened.core.AwId;
import com.mimevel.awakened.core.relic.RelicRegistry;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item and creative-tab registration.
 */
public final class AwakenedItems {
    /**
     * Item register for the "awakened" namespace; each registerItem call hands a fresh
     * Item.Properties to its factory, and the returned object becomes the registered item.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("awakened");
    /**
     * Creative tabs need their own register because they live in a separate vanilla registry from
     * items; TAB is its only entry.
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "awakened");

    /**
     * Single-stack base catalyst. The glint override forces the enchanted shine with no
     * enchantment present. Its stack is also the icon of TAB.
     */
    public static final DeferredItem<CatalystItem> CATALYST = ITEMS.registerItem(
            "catalyst",
            props -> new CatalystItem(props
                    .stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.catalyst.tooltip"))))));

    /** Registers one focused catalyst tier with its pick count and XP cost; the id also
     * names its tooltip key. */
    private static DeferredItem<FocusedCatalystItem> focusedCatalyst(String id, int picks, int xpCost) {
        // The tooltip key is built from the id, so "honed_catalyst" yields
        // "item.awakened.honed_catalyst.tooltip" and a new tier needs a matching lang entry; picks
        // and xpCost go to the FocusedCatalystItem constructor after the built properties.
        return ITEMS.registerItem(id,
                props -> new FocusedCatalystItem(props.stacksTo(1)
                        .rarity(Rarity.EPIC)
                        .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                        .component(DataComponents.LORE, new ItemLore(List.of(
                                Component.translatable("item.awakened." + id + ".tooltip")))),
                        picks, xpCost));
    }

    /**
     * The five tiers trade picks for cost: 5 picks at 20 XP, then 4 at 25, 3 at 30, 2 at 35 and 1
     * at 50, each tier losing one pick.
     */
    public static final DeferredItem<FocusedCatalystItem> FOCUSED_CATALYST =
            focusedCatalyst("focused_catalyst", 5, 20);
    public static final DeferredItem<FocusedCatalystItem> HONED_CATALYST =
            focusedCatalyst("honed_catalyst", 4, 25);
    public static final DeferredItem<FocusedCatalystItem> REFINED_CATALYST =
            focusedCatalyst("refined_catalyst", 3, 30);
    public static final DeferredItem<FocusedCatalystItem> PRECISE_CATALYST =
            focusedCatalyst("precise_catalyst", 2, 35);
    /**
     * Last tier: its cost rises by 15 over the previous tier, while each earlier step adds only 5.
     */
    public static final DeferredItem<FocusedCatalystItem> PERFECT_CATALYST =
            focusedCatalyst("perfect_catalyst", 1, 50);

    /**
     * The Shadow Blade.
     */
    public static final DeferredItem<ShadowBladeItem> SHADOW_BLADE = ITEMS.registerItem(
            "shadow_blade",
            props -> new ShadowBladeItem(props.stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3.0F, -2.4F))
                    .component(DataComponents.TOOL, SwordItem.createToolProperties())
                    .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.shadow_blade.tooltip"))))));

    /**
     * The ArchEvoker Staff.
     */
    public static final DeferredItem<ArchEvokerStaffItem> ARCHEVOKER_STAFF = ITEMS.registerItem(
            "archevoker_staff",
            props -> new ArchEvokerStaffItem(props.stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.archevoker_staff.tooltip"))))));

    /**
     * The Sun Axe.
     */
    public static final DeferredItem<Item> SUN_AXE = ITEMS.registerItem(
            "sun_axe",
            props -> new Item(props.stacksTo(1)
                    .rarity(Rarity.EPIC)
                    // Netherite-tier axe stats.
                    .attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 6.0F, -2.8F))
                    .component(DataComponents.TOOL, Tiers.NETHERITE.createToolProperties(BlockTags.MINEABLE_WITH_AXE))
                    .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.sun_axe.tooltip"))))));

    /** Dormant Core. */
    public static final DeferredItem<Item> DORMANT_CORE = ITEMS.registerItem(
            "dormant_core",
            props -> new Item(props.stacksTo(16)
                    .rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.dormant_core.tooltip"))))));

    /** Sun Axe head. */
    public static final DeferredItem<Item> SUN_AXE_HEAD = ITEMS.registerItem(
            "sun_axe_head",
            props -> new Item(props.rarity(Rarity.RARE)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.sun_axe_head.tooltip"))))));
    /** Sun Axe handle. */
    public static final DeferredItem<Item> SUN_AXE_HANDLE = ITEMS.registerItem(
            "sun_axe_handle",
            props -> new Item(props.rarity(Rarity.RARE)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.sun_axe_handle.tooltip"))))));

    /** The Blank Sun Axe — a wooden-tier axe. */
    public static final DeferredItem<BlankSunAxeItem> BLANK_SUN_AXE = ITEMS.registerItem(
            "blank_sun_axe",
            props -> new BlankSunAxeItem(props.stacksTo(1)
                    .rarity(Rarity.UNCOMMON)
                    .attributes(DiggerItem.createAttributes(Tiers.WOOD, 6.0F, -3.2F))
                    .component(DataComponents.TOOL, Tiers.WOOD.createToolProperties(BlockTags.MINEABLE_WITH_AXE))
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.blank_sun_axe.tooltip"))))));

    /** Cordon Core. */
    public static final DeferredItem<Item> CORDON_CORE = ITEMS.registerItem(
            "cordon_core",
            props -> new Item(props.stacksTo(16)
                    .rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.cordon_core.tooltip"))))));

    /**
     * The Cordon Spear — a fire-resistant Netherite-tier weapon.
     */
    public static final DeferredItem<Item> CORDON_SPEAR = ITEMS.registerItem(
            "cordon_spear",
            props -> new Item(props.attributes(SwordItem.createAttributes(Tiers.NETHERITE, 0.5F, -2.8F))
                    .component(DataComponents.TOOL, SwordItem.createToolProperties())
                    .fireResistant()
                    .rarity(Rarity.RARE)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.cordon_spear.tooltip"))))));

    /** Raw Adamantium. */
    public static final DeferredItem<Item> RAW_ADAMANTIUM = ITEMS.registerItem(
            "raw_adamantium",
            props -> new Item(props.rarity(Rarity.RARE)));

    /** Adamantium ingot. */
    public static final DeferredItem<Item> ADAMANTIUM_INGOT = ITEMS.registerItem(
            "adamantium_ingot",
            props -> new Item(props.rarity(Rarity.RARE)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.adamantium_ingot.tooltip"))))));

    /**
     * The Adamantium ore block item.
     */
    public static final DeferredItem<BlockItem> ADAMANTIUM_ORE = ITEMS.registerItem(
            "adamantium_ore", props -> new BlockItem(AwakenedBlocks.ADAMANTIUM_ORE.get(), props));

    /**
     * Relic — a stackable relic item.
     */
    public static final DeferredItem<RelicItem> RELIC = ITEMS.registerItem(
            "relic",
            props -> new RelicItem(props.stacksTo(16)
                    .rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));

    /**
     * The Tracker.
     */
    public static final DeferredItem<TrackerItem> TRACKER = ITEMS.registerItem(
            "tracker",
            props -> new TrackerItem(props.stacksTo(1)
                    .rarity(Rarity.UNCOMMON)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.tracker.tooltip"))))));

    /** Web Gauntlets. */
    public static final DeferredItem<WebGauntletsItem> WEB_GAUNTLETS = ITEMS.registerItem(
            "web_gauntlets",
            props -> new WebGauntletsItem(props.stacksTo(1)
                    .rarity(Rarity.UNCOMMON)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.web_gauntlets.tooltip"))))));

    /** Relic Belt. */
    public static final DeferredItem<RelicBeltItem> RELIC_BELT = ITEMS.registerItem(
            "relic_belt",
            props -> new RelicBeltItem(props.stacksTo(1)
                    .rarity(Rarity.RARE)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.relic_belt.tooltip"))))));

    /** Containment Jar. */
    public static final DeferredItem<ContainmentJarItem> CONTAINMENT_JAR = ITEMS.registerItem(
            "containment_jar",
            props -> new ContainmentJarItem(props.stacksTo(1)
                    .rarity(Rarity.UNCOMMON)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.containment_jar.tooltip"))))));

    /** Infusion Tank (block registered in [AwakenedBlocks]). */
    public static final DeferredItem<BlockItem> INFUSION_TANK = ITEMS.registerItem(
            "infusion_tank", props -> new BlockItem(AwakenedBlocks.INFUSION_TANK.get(),
                    props.rarity(Rarity.RARE)
                            .component(DataComponents.LORE, new ItemLore(List.of(
                                    Component.translatable("item.awakened.infusion_tank.tooltip"))))));

    // ── The Iai Blade ───────────────
    public static final DeferredItem<IaiBladeItem> IAI_BLADE = ITEMS.registerItem(
            "iai_blade",
            props -> new IaiBladeItem(props.stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 2.5F, -2.2F))
                    .component(DataComponents.TOOL, SwordItem.createToolProperties())));

    // ── The Reaper Scythe and its part ────────────────────

    /**
     * The Reaper Scythe.
     */
    public static final DeferredItem<ReaperScytheItem> REAPER_SCYTHE = ITEMS.registerItem(
            "reaper_scythe",
            props -> new ReaperScytheItem(props.stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 4.0F, -2.8F))
                    .component(DataComponents.TOOL, SwordItem.createToolProperties())
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.reaper_scythe.tooltip"))))));

    /** Scythe edge. */
    public static final DeferredItem<Item> SCYTHE_EDGE = ITEMS.registerItem(
            "scythe_edge",
            props -> new Item(props.rarity(Rarity.RARE)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.scythe_edge.tooltip"))))));
    // ── The Exosavant WarHammer and the Exosavant pieces ──
    /**
     * The Exosavant WarHammer.
     */
    public static final DeferredItem<ExosavantWarhammerItem> EXOSAVANT_WARHAMMER = ITEMS.registerItem(
            "exosavant_warhammer",
            props -> new ExosavantWarhammerItem(props.stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 5.0F, -3.4F))
                    .component(DataComponents.TOOL, SwordItem.createToolProperties())
                    .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.exosavant_warhammer.tooltip"))))));

    /**
     * Registers a single-stack ExoCurioItem whose tooltip key is derived from id as in
     * focusedCatalyst; the holder is typed DeferredItem<Item>, so callers see only Item and must
     * cast to reach ExoCurioItem members.
     */
    private static DeferredItem<Item> exosavantPiece(String id, Rarity rarity,
                                                     boolean epicGlint) {
        // The factory is a block lambda rather than a chained expression because the glint is
        // added only on one branch.
        return ITEMS.registerItem(id,
                props -> {
                    // Item.Properties setters change and return the same object, so the chain's
                    // result can be dropped and props still carries rarity, stack size and lore
                    // afterwards.
                    props.stacksTo(1)
                            .rarity(rarity)
                            .component(DataComponents.LORE, new ItemLore(List.of(
                                    Component.translatable("item.awakened." + id + ".tooltip"))));
                    // Only callers passing epicGlint true get the forced glint; of the two shown,
                    // the chip passes true and the gauntlets pass false.
                    if (epicGlint)
                        props.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
                    return new ExoCurioItem(props);
                });
    }

    /**
     * Registers an ExoArmorPieceItem bound to one equipment slot; the same slot chooses its
     * attribute modifiers, so the item and its modifiers always agree on where they apply.
     */
    private static DeferredItem<Item> exosavantArmor(String id, Rarity rarity, EquipmentSlot slot) {
        return ITEMS.registerItem(id,
                props -> {
                    // The modifiers are stored on the properties as the attribute-modifier data
                    // component, so every new stack of the piece starts with them.
                    props.stacksTo(1).rarity(rarity)
                            .attributes(exoArmorAttributes(slot))
                            .component(DataComponents.LORE, new ItemLore(List.of(
                                    Component.translatable("item.awakened." + id + ".tooltip"))));
                    // The slot is handed to the item as well as to exoArmorAttributes; both must
                    // stay in step if a caller's slot changes.
                    return new ExoArmorPieceItem(props, slot);
                });
    }

    // Armor value per slot, plus toughness 3 and knockback resistance 0.1 on every piece.
    private static ItemAttributeModifiers exoArmorAttributes(EquipmentSlot slot) {
        // These three locals have no initializer; every switch branch, default included, assigns
        // all three, which Java's definite-assignment rule needs before they are used below.
        EquipmentSlotGroup group;
        int armor;
        String idPath;
        switch (slot) {
            case HEAD -> { group = EquipmentSlotGroup.HEAD; armor = 3; idPath = "exo_armor_head"; }
            case CHEST -> { group = EquipmentSlotGroup.CHEST; armor = 8; idPath = "exo_armor_chest"; }
            case LEGS -> { group = EquipmentSlotGroup.LEGS; armor = 6; idPath = "exo_armor_legs"; }
            case FEET -> { group = EquipmentSlotGroup.FEET; armor = 3; idPath = "exo_armor_feet"; }
            // Any other slot, such as a hand or body, falls back to the ARMOR group with 0 armor,
            // so a piece built that way would still carry the toughness and knockback resistance.
            default -> { group = EquipmentSlotGroup.ARMOR; armor = 0; idPath = "exo_armor_other"; }
        }
        // Modifiers on one attribute are keyed by id, so pieces sharing an id would replace each
        // other and only one would count; a distinct path per slot lets a full set stack to
        // 3+8+6+3 = 20 armor, 4 × 3 = 12 toughness and 4 × 0.1 = 0.4 knockback resistance.
        ResourceLocation id = AwId.of(idPath);
        // ADD_VALUE adds a flat amount to the attribute's base rather than scaling it, so the
        // numbers below are added as is.
        var add = AttributeModifier.Operation.ADD_VALUE;
        // One id serves all three modifiers of a piece; this is allowed because an id only has to
        // be unique within one attribute.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ARMOR, new AttributeModifier(id, armor, add), group)
                .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, 3.0D, add), group)
                .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, 0.1D, add), group)
                .build();
    }

    /**
     * The gauntlets go through exosavantPiece, not exosavantArmor, so they get no slot, no
     * attribute modifiers from here and no forced glint.
     */
    public static final DeferredItem<Item> EXOSAVANT_GAUNTLETS =
            exosavantPiece("exosavant_gauntlets", Rarity.UNCOMMON, false);

    /**
     * FEET gives 3 armor; the boots are the only uncommon armor piece, the other three are rare.
     */
    public static final DeferredItem<Item> EXOSAVANT_BOOTS =
            exosavantArmor("exosavant_boots", Rarity.UNCOMMON, EquipmentSlot.FEET);
    /**
     * CHEST gives the largest armor value of the set, 8.
     */
    public static final DeferredItem<Item> EXOSAVANT_CHESTPLATE =
            exosavantArmor("exosavant_chestplate", Rarity.RARE, EquipmentSlot.CHEST);
    /**
     * LEGS gives 6 armor.
     */
    public static final DeferredItem<Item> EXOSAVANT_LEGGINGS =
            exosavantArmor("exosavant_leggings", Rarity.RARE, EquipmentSlot.LEGS);
    /**
     * HEAD gives 3 armor, the same as the boots.
     */
    public static final DeferredItem<Item> EXOSAVANT_HELMET =
            exosavantArmor("exosavant_helmet", Rarity.RARE, EquipmentSlot.HEAD);

    /**
     * The only exosavant piece with epic rarity and forced glint.
     */
    public static final DeferredItem<Item> EXOSAVANT_CHIP =
            exosavantPiece("exosavant_chip", Rarity.EPIC, true);

    // ── The Soul Vessel tiers ──
    public static final DeferredItem<SoulVesselItem> SOUL_VESSEL = ITEMS.registerItem("soul_vessel",
            props -> new SoulVesselItem(props.stacksTo(16).rarity(Rarity.UNCOMMON)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.soul_vessel.tooltip")))), false));

    /**
     * Same SoulVesselItem class as SOUL_VESSEL; the two differ in rarity, forced glint and the
     * last constructor argument, which is true here and false for the plain vessel.
     */
    public static final DeferredItem<SoulVesselItem> SOUL_CORE = ITEMS.registerItem("soul_core",
            props -> new SoulVesselItem(props.stacksTo(16).rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.awakened.soul_core.tooltip")))), true));

    // ── The Siege Altar ────────────
    public static final DeferredItem<BlockItem> SIEGE_ALTAR = ITEMS.registerItem("siege_altar",
            props -> new BlockItem(AwakenedBlocks.SIEGE_ALTAR.get(),
                    props.rarity(Rarity.UNCOMMON)
                            .component(DataComponents.LORE, new ItemLore(List.of(
                                    Component.translatable("item.awakened.siege_altar.tooltip"))))));

    /** The Challenge Post block item. */
    public static final DeferredItem<BlockItem> CHALLENGE_POST = ITEMS.registerItem("challenge_post",
            props -> new BlockItem(AwakenedBlocks.CHALLENGE_POST.get(),
                    props.rarity(Rarity.UNCOMMON)
                            .component(DataComponents.LORE, new ItemLore(List.of(
                                    Component.translatable("item.awakened.challenge_post.tooltip"))))));

    // ── The water vessels ───────────────
    public static final DeferredItem<VesselItem> WATER_FLASK = ITEMS.registerItem("water_flask",
            props -> new VesselItem(props.stacksTo(1).rarity(Rarity.COMMON), 4, 1));
    /**
     * Every vessel passes two ints that both grow with the tier: 4 and 1 for the flask, 10 and 2
     * here, 20 and 3, 32 and 4, then 100 and 5 for the core.
     */
    public static final DeferredItem<VesselItem> WATER_CANTEEN = ITEMS.registerItem("water_canteen",
            props -> new VesselItem(props.stacksTo(1).rarity(Rarity.UNCOMMON), 10, 2));
    public static final DeferredItem<VesselItem> WATER_RESERVOIR = ITEMS.registerItem("water_reservoir",
            props -> new VesselItem(props.stacksTo(1).rarity(Rarity.RARE), 20, 3));
    public static final DeferredItem<VesselItem> TIDAL_VESSEL = ITEMS.registerItem("tidal_vessel",
            props -> new VesselItem(props.stacksTo(1).rarity(Rarity.EPIC), 32, 4));
    /**
     * Top tier and the only vessel with forced glint; its first int, 100, is more than three times
     * the tidal vessel's 32.
     */
    public static final DeferredItem<VesselItem> RESERVOIR_CORE = ITEMS.registerItem("reservoir_core",
            props -> new VesselItem(props.stacksTo(1).rarity(Rarity.EPIC)
                    .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true), 100, 5));

    /**
     * The tab is registered as "main" with a translatable title; the icon supplier builds a
     * catalyst stack only when asked, and the displayItems callback runs whenever the tab's
     * contents are built, so the relic loop reads RelicRegistry as it is at that moment.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register(
            "main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.awakened"))
                    .icon(() -> new ItemStack(CATALYST.get()))
                    .displayItems((params, output) -> {
                        // The order of accept calls is the order shown in the tab, which differs
                        // from field order: for example the blank axe comes before the dormant
                        // core and the spear before its core.
                        output.accept(new ItemStack(CATALYST.get()));
                        output.accept(new ItemStack(FOCUSED_CATALYST.get()));
                        output.accept(new ItemStack(HONED_CATALYST.get()));
                        output.accept(new ItemStack(REFINED_CATALYST.get()));
                        output.accept(new ItemStack(PRECISE_CATALYST.get()));
                        output.accept(new ItemStack(PERFECT_CATALYST.get()));
                        output.accept(new ItemStack(SHADOW_BLADE.get()));
                        output.accept(new ItemStack(ARCHEVOKER_STAFF.get()));
                        output.accept(new ItemStack(SUN_AXE.get()));
                        output.accept(new ItemStack(BLANK_SUN_AXE.get()));
                        output.accept(new ItemStack(DORMANT_CORE.get()));
                        output.accept(new ItemStack(SUN_AXE_HEAD.get()));
                        output.accept(new ItemStack(SUN_AXE_HANDLE.get()));
                        output.accept(new ItemStack(CORDON_SPEAR.get()));
                        output.accept(new ItemStack(CORDON_CORE.get()));
                        output.accept(new ItemStack(TRACKER.get()));
                        output.accept(new ItemStack(WEB_GAUNTLETS.get()));
                        output.accept(new ItemStack(RELIC_BELT.get()));
                        output.accept(new ItemStack(CONTAINMENT_JAR.get()));
                        output.accept(new ItemStack(RAW_ADAMANTIUM.get()));
                        output.accept(new ItemStack(ADAMANTIUM_INGOT.get()));
                        // Block items go in like any other item; this holder resolves to the
                        // BlockItem that wraps AwakenedBlocks.ADAMANTIUM_ORE.
                        output.accept(new ItemStack(ADAMANTIUM_ORE.get()));
                        output.accept(new ItemStack(INFUSION_TANK.get()));
                        output.accept(new ItemStack(SIEGE_ALTAR.get()));
                        output.accept(new ItemStack(CHALLENGE_POST.get()));
                        output.accept(new ItemStack(IAI_BLADE.get()));
                        output.accept(new ItemStack(REAPER_SCYTHE.get()));
                        output.accept(new ItemStack(SCYTHE_EDGE.get()));
                        // The gauntlets through the chip follow in declaration order, so curio and
                        // armor pieces are mixed, not grouped by kind.
                        output.accept(new ItemStack(EXOSAVANT_GAUNTLETS.get()));
                        output.accept(new ItemStack(EXOSAVANT_BOOTS.get()));
                        output.accept(new ItemStack(EXOSAVANT_CHESTPLATE.get()));
                        output.accept(new ItemStack(EXOSAVANT_LEGGINGS.get()));
                        output.accept(new ItemStack(EXOSAVANT_HELMET.get()));
                        output.accept(new ItemStack(EXOSAVANT_CHIP.get()));
                        output.accept(new ItemStack(SOUL_VESSEL.get()));
                        output.accept(new ItemStack(SOUL_CORE.get()));
                        // the water vessels, shown filled.
                        output.accept(WATER_FLASK.get().filled());
                        // filled() returns a ready ItemStack, unlike the other entries which wrap
                        // the bare item; the same five calls appear in addToCreativeTabs, so a new
                        // vessel tier must be added in both places.
                        output.accept(WATER_CANTEEN.get().filled());
                        output.accept(WATER_RESERVOIR.get().filled());
                        output.accept(TIDAL_VESSEL.get().filled());
                        output.accept(RESERVOIR_CORE.get().filled());
                        // one stack per registered relic.
                        for (var relic : RelicRegistry.all()) {
                            // RelicItem.of builds one stack from a relic id; the RELIC item is
                            // never added as a bare stack, so only per-relic stacks appear and an
                            // empty registry adds none.
                            output.accept(RelicItem.of(relic.id()));
                        }
                    })
                    .build());

    /**
     * Holder of static registrations only; the private constructor stops instances from being
     * made.
     */
    private AwakenedItems() {
    }

    /**
     * Must run while the mod is being constructed, before the registry events fire, since a
     * deferred register only takes effect once attached to the bus.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        TABS.register(modEventBus);
        // vanilla tab contents are appended by listener.
        modEventBus.addListener(AwakenedItems::addToCreativeTabs);
    }

    /**
     * Called once for each tab being built, including tabs of other mods; the key is compared by
     * reference, which works because vanilla ResourceKey instances are interned. Tabs not matched
     * below get nothing from this mod.
     */
    private static void addToCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            // accept takes the holder itself as an item-like. Sword stats add the tier bonus to
            // the given value: 3.0 plus netherite's 4 is a +7 modifier on base 1, so 8 damage, and
            // -2.4 on base speed 4 leaves 1.6.
            event.accept(SHADOW_BLADE);
            // DiggerItem stats follow the same sum: 6.0 plus netherite's 4 gives a +10 modifier,
            // 11 damage, and -2.8 leaves 1.2 attack speed.
            event.accept(SUN_AXE);
            // Wood adds no damage bonus, so 6.0 gives 7 damage, and -3.2 leaves 0.8 attack speed.
            event.accept(BLANK_SUN_AXE);
            // 0.5 plus netherite's 4 gives 5.5 damage at 1.2 speed; the spear is also fire
            // resistant, so it survives fire and lava as a dropped item.
            event.accept(CORDON_SPEAR);
            // 2.5 plus 4 gives 7.5 damage; -2.2 leaves 1.8 speed, the fastest of the listed
            // weapons.
            event.accept(IAI_BLADE);
            // 4.0 plus 4 gives 9 damage at 1.2 speed.
            event.accept(REAPER_SCYTHE);
            // The six exosavant pieces share the combat tab with the weapons, curios and armor
            // alike.
            event.accept(EXOSAVANT_GAUNTLETS);
            event.accept(EXOSAVANT_BOOTS);
            event.accept(EXOSAVANT_CHESTPLATE);
            event.accept(EXOSAVANT_LEGGINGS);
            event.accept(EXOSAVANT_HELMET);
            event.accept(EXOSAVANT_CHIP);
        } else if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            // Catalysts, trackers, containers and soul vessels are all listed here, in the same
            // relative order as in TAB.
            event.accept(CATALYST);
            event.accept(FOCUSED_CATALYST);
            event.accept(HONED_CATALYST);
            event.accept(REFINED_CATALYST);
            event.accept(PRECISE_CATALYST);
            event.accept(PERFECT_CATALYST);
            event.accept(TRACKER);
            event.accept(WEB_GAUNTLETS);
            event.accept(RELIC_BELT);
            event.accept(CONTAINMENT_JAR);
            event.accept(SOUL_VESSEL);
            event.accept(SOUL_CORE);
            // the water vessels, shown filled.
            event.accept(WATER_FLASK.get().filled());
            // As in TAB, filled stacks are added so the vessels do not appear empty in this
            // vanilla tab.
            event.accept(WATER_CANTEEN.get().filled());
            event.accept(WATER_RESERVOIR.get().filled());
            event.accept(TIDAL_VESSEL.get().filled());
            event.accept(RESERVOIR_CORE.get().filled());
            // one stack per registered relic.
            for (var relic : RelicRegistry.all()) {
                // Each relic is added once per tab build; a relic registered after this runs
                // appears only the next time the tab is built.
                event.accept(RelicItem.of(relic.id()));
            }
        } else if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            // Crafting materials and parts: raw and smelted adamantium, the cores and the weapon
            // parts.
            event.accept(RAW_ADAMANTIUM);
            event.accept(ADAMANTIUM_INGOT);
            event.accept(CORDON_CORE);
            event.accept(DORMANT_CORE);
            event.accept(SUN_AXE_HEAD);
            event.accept(SUN_AXE_HANDLE);
            event.accept(SCYTHE_EDGE);
        } else if (event.getTabKey() == CreativeModeTabs.NATURAL_BLOCKS) {
            // Only the ore goes to natural blocks; the other block items are functional.
            event.accept(ADAMANTIUM_ORE);
        } else if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            // The tank, altar and post are block items placed in the functional-blocks tab.
            event.accept(INFUSION_TANK);
            event.accept(SIEGE_ALTAR);
            event.accept(CHALLENGE_POST);
        }
    }
}
