package com.mimevel.awakened.content.exosavant;

import com.mimevel.awakened.core.Fx;
import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.ExoGear;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.power.AbilityFeedback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The Exosavant suit: moves the suit pieces ({@link ExoPiece}) between the persistent store
 * ({@link ExoGear}), the inventory, the real armor slots and Curios, and derives the attack/speed
 * modifiers from what is actually worn plus the mastery level.
 * <p>{@link #toggle} summons whatever you own or dismisses what is worn. The modifiers are transient
 * and re-derived by {@link #update}; {@link #clear} drops the per-player state.
 */
public final class ExoSuit {
    /**
     * Utility holder; never instantiated.
     */
    private ExoSuit() {}

    /**
     * The fixed ids let setModifier remove the old modifier before adding a new one, so
     * re-applying replaces the buff instead of stacking it.
     */
    private static final ResourceLocation ATTACK_ID = id("exo_attack");
    private static final ResourceLocation SPEED_ID = id("exo_speed");
    private static final double SUIT_ATTACK_DAMAGE = 4.0;
    private static final double SUIT_SPEED_PENALTY = -0.15;
    /**
     * At mastery 13 and above the state is STATE_POWER; at 12 and below it is STATE_SUITED.
     */
    private static final int POWERUP_LEVEL = 13;             // mastery level for the powered state
    /**
     * Powered attack bonus is 4.0 × 1.25 = 5.0 instead of 4.0.
     */
    private static final double POWERUP_SCALE = 1.25;        // powered multiplier on the attack buff

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("awakened", path);
    }

    /**
     * Counts as suited when at least one piece is worn, not only the full set.
     */
    public static boolean isSuited(ServerPlayer who) {
        return ExoLoadout.anyEquipped(who);
    }

    /**
     * State codes are folded into the LAST_STATE key in update, so their values matter there.
     */
    private static final int STATE_STOWED = 0;
    private static final int STATE_SUITED = 1; // worn, mastery below POWERUP_LEVEL
    private static final int STATE_POWER  = 2; // worn, mastery POWERUP_LEVEL and up — attack buff scaled
    /** Last applied buff key per player (state and worn-piece count). */
    private static final Map<UUID, Integer> LAST_STATE = new ConcurrentHashMap<>();

    /** Ticks after a summon during which the suit is assembling: {@link #toggle} is refused and the
     *  player is slowed. {@link #summon} sets it; {@link #clear} drops it. */
    private static final int ASSEMBLY_WINDOW_TICKS = 25;
    private static final int ASSEMBLY_SLOW_AMPLIFIER = 5; // Slowness VI
    /**
     * The entry is never removed on expiry; isAssembling compares it with the game time, and a
     * stale entry reads as not assembling.
     */
    private static final Map<UUID, Long> ASSEMBLING_UNTIL = new ConcurrentHashMap<>();

    public static boolean isAssembling(ServerPlayer sp) {
        Long until = ASSEMBLING_UNTIL.get(sp.getUUID());
        // Assembling while game time < until. Opened at tick 1000, it blocks ticks 1000–1024 and
        // ends at 1025.
        return until != null && sp.serverLevel().getGameTime() < until;
    }

    /** Is the suit stowed? Kept in the power data. */
    public static boolean isStowed(ServerPlayer sp) {
        // Any nonzero value reads as stowed; a missing var defaults to 0, meaning not stowed.
        return PowerService.data(sp).var(K_STOWED, 0.0f) != 0.0f;
    }

    static void setStowed(ServerPlayer sp, boolean v) {
        PowerService.data(sp).setVar(K_STOWED, v ? 1.0f : 0.0f);
    }

    private static final String K_STOWED = "exo_suit_stowed";
    /** One-time-migration flag (store → inventory). */
    private static final String K_MIGRATED = "exo_gear_migrated";

    /** The whole-suit toggle: summon whatever you own, or stow what is out. */
    public static void toggle(ServerPlayer sp) {
        if (sp == null) return;
        // Checked first, so a second press during the 25-tick window neither dismisses nor
        // re-summons.
        if (isAssembling(sp)) {                         // mid-assembly: just reject
            AbilityFeedback.fail(sp, "awakened.exosavant.assembling");
            return;
        }
        // Wearing even one piece makes the toggle dismiss rather than top up the rest.
        if (isSuited(sp)) dismiss(sp);
        else summon(sp);
    }

    /** SUMMON — equip every owned plate at once, taken from the store or the inventory (armor pieces into
     *  their slot, the others into Curios). Clears the stowed flag. Plays the summon fx and opens the
     *  assembly window iff anything was placed or the suit was stowed. */
    public static void summon(ServerPlayer sp) {
        if (sp == null) return;
        PowerData data = PowerService.data(sp);
        if (!"exosavant".equals(data.powerId())) return;
        if (!ExoLoadout.chipInstalled(sp)) {                // a chip must be socketed to summon the suit
            AbilityFeedback.fail(sp, "awakened.exosavant.no_chip");
            return;
        }
        // Read before collectAndEquip, because collectAndEquip clears the stowed flag.
        boolean wasStowed = isStowed(sp);
        int placed = collectAndEquip(sp);

        // Checked after collecting, so pieces that were already worn still count as a successful
        // summon.
        if (!isSuited(sp)) {                                // not a single owned plate
            AbilityFeedback.fail(sp, "awakened.exosavant.summon_empty");
            return;
        }
        // If everything was already worn and the suit was not stowed, nothing changed, so no fx
        // and no assembly window.
        if (placed > 0 || wasStowed) {
            update(sp, data, true);                         // no assembly clank — summonFx plays instead
            openAssemblyWindow(sp);
            summonFx(sp);
        }
    }

    private static void openAssemblyWindow(ServerPlayer sp) {
        ASSEMBLING_UNTIL.put(sp.getUUID(), sp.serverLevel().getGameTime() + ASSEMBLY_WINDOW_TICKS);
        // Slowness lasts exactly the window length. The flags hide the particles and icon and mark
        // it non-ambient.
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ASSEMBLY_WINDOW_TICKS,
                ASSEMBLY_SLOW_AMPLIFIER, false, false, false));
    }

    /** DISMISS — move every worn piece into the store (or the inventory when its store slot is taken),
     *  mark the suit stowed and strip the buffs. Refused with feedback when no chip is installed. */
    public static void dismiss(ServerPlayer sp) {
        if (sp == null) return;
        PowerData data = PowerService.data(sp);
        if (!"exosavant".equals(data.powerId())) return;
        // Nothing worn means the call does nothing: no feedback, no fx, and the stowed flag is
        // left unchanged.
        if (!isSuited(sp)) return;                          // nothing worn
        if (!ExoLoadout.chipInstalled(sp)) {                // a chip is required to call the suit
            AbilityFeedback.fail(sp, "awakened.exosavant.no_chip");
            return;
        }

        // Works on a copy and writes it back only if a slot changed.
        ExoGear store = ExoGear.get(sp).copy();
        boolean storeChanged = false;
        for (ExoPiece p : ExoPiece.values()) {
            EquipmentSlot real = p.armorSlot();
            ItemStack held;
            if (real != null) {                             // real-armor piece: it lives in its armor slot
                held = sp.getItemBySlot(real);
                if (!held.is(p.item())) continue;           // wrong/empty — nothing to return for this piece
                // Copied before the slot is emptied, so the stored stack is a separate object from
                // the one in the slot.
                held = held.copy();
                sp.setItemSlot(real, ItemStack.EMPTY);
            } else {                                         // other pieces live in a Curios slot
                held = ExoCurios.take(sp, p);               // removes it from Curios
                if (held.isEmpty()) continue;               // not worn — nothing to return
            }
            // An occupied store slot is never overwritten. The worn duplicate goes to the
            // inventory or the ground instead.
            if (store.get(p.ordinal()).isEmpty()) {          // into the store for the next summon
                store.with(p.ordinal(), held);
                storeChanged = true;
            } else {                                         // store slot taken → return it, don't overwrite
                giveOrDrop(sp, held);
            }
        }
        if (storeChanged) ExoGear.write(sp, store);

        // Set before update, so desiredState sees nothing worn and update strips the buffs.
        setStowed(sp, true);
        update(sp, data);                                   // SUITED → STOWED (strips the buffs)
        dismissFx(sp);
    }

    static void callSuitOn(ServerPlayer sp, PowerData data) {
        collectAndEquip(sp);
        update(sp, data, true);                    // no assembly clank
    }

    private static int collectAndEquip(ServerPlayer sp) {
        // Cleared up front, even if nothing ends up being placed.
        setStowed(sp, false);
        ExoGear store = ExoGear.get(sp).copy();
        boolean storeChanged = false;
        int placed = 0;
        for (ExoPiece p : ExoPiece.values()) {
            // Skipping worn pieces avoids pulling a second copy out of the store or inventory.
            if (inPlace(sp, p)) continue;                // already worn
            ItemStack taken = ItemStack.EMPTY;
            // Only a matching item counts. A wrong item in the slot is left in the store.
            if (store.get(p.ordinal()).is(p.item())) {   // plate pulled back out of the store
                taken = store.get(p.ordinal());
                store.with(p.ordinal(), ItemStack.EMPTY);
                storeChanged = true;
            }
            // The store takes priority, so the inventory is only searched when the store slot held
            // nothing usable.
            if (taken.isEmpty()) taken = takeFromInventory(sp, p); // or an owned plate from your inventory
            if (taken.isEmpty()) continue;               // you don't own it
            EquipmentSlot real = p.armorSlot();
            if (real != null) {                          // real armor slot — move the old item out
                ItemStack worn = sp.getItemBySlot(real);
                // The displaced armor is copied out before it is overwritten, so it is not lost.
                if (!worn.isEmpty()) giveOrDrop(sp, worn.copy());
                sp.setItemSlot(real, taken);
            } else if (!ExoCurios.equip(sp, p, taken)) { // other pieces into Curios
                giveOrDrop(sp, taken);                    // no Curios slot: give it back, don't eat it
                continue;                                 // nothing was put on
            }
            placed++;
        }
        if (storeChanged) ExoGear.write(sp, store);
        return placed;
    }

    /** Is this piece already in its place on the body? Real pieces: that armor slot. Others: Curios. */
    private static boolean inPlace(ServerPlayer sp, ExoPiece p) {
        EquipmentSlot real = p.armorSlot();
        return real != null ? sp.getItemBySlot(real).is(p.item()) : ExoCurios.holds(sp, p);
    }

    /** Pull ONE of this piece out of the inventory. Does NOT touch any slot — the caller places it. */
    static ItemStack takeFromInventory(ServerPlayer sp, ExoPiece p) {
        Inventory inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Scans in slot-index order and takes the whole stack from the first matching slot.
            if (inv.getItem(i).is(p.item())) return inv.removeItemNoUpdate(i);
        }
        return ItemStack.EMPTY;
    }

    private static boolean hasInInventory(ServerPlayer sp, ExoPiece p) {
        Inventory inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(p.item())) return true;
        return false;
    }

    /** Does {@code who} own ANY suit plate that {@link #summon} can place — worn, in the store, or in
     *  the inventory? */
    public static boolean hasSummonablePlate(ServerPlayer who) {
        ExoGear store = ExoGear.get(who);
        for (ExoPiece p : ExoPiece.values()) {
            // Pieces that do not count as suit never make this true, even when owned.
            if (!p.countsAsSuit()) continue;             // only suit pieces count
            if (inPlace(who, p) || store.get(p.ordinal()).is(p.item()) || hasInInventory(who, p)) return true;
        }
        return false;
    }

    private static void giveOrDrop(ServerPlayer sp, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Inventory.add leaves in the stack whatever did not fit, and that remainder is dropped
        // into the world.
        if (!sp.getInventory().add(stack)) sp.drop(stack, false); // inventory full → to the world, never lost
    }

    /** The summon fx — metallic clank, servo whirr and a burst of dust. */
    private static void summonFx(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        Vec3 c = sp.position().add(0, 1.0, 0);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 0.90F, 0.7F); // whoosh
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.PLAYERS, 1.0F, 0.6F); // clank
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 1.0F, 0.9F); // servo whirr
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6F, 1.7F); // spark
        Fx.burst(level, ExoFx.dust(), c, 10, 0.5, 0.06);
    }

    /** The dismiss fx — the plates come off with a blast, a shatter and a power-down. */
    private static void dismissFx(ServerPlayer sp) {
        ServerLevel level = sp.serverLevel();
        Vec3 c = sp.position();
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.TRIDENT_RIPTIDE_2, SoundSource.PLAYERS, 0.8F, 1.15F); // blast
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.NETHERITE_BLOCK_BREAK, SoundSource.PLAYERS, 0.9F, 0.8F); // shatter
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6F, 1.5F); // power-down
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7F, 1.2F); // system chime
        Fx.burst(level, ExoFx.dust(), c.add(0, 1.6, 0), 10, 0.4, 0.08);
    }

    /** Recompute + assert the suit buffs, keyed off which pieces are actually worn. */
    public static void update(ServerPlayer sp, PowerData data) { update(sp, data, false); }

    /** @param suppressClank {@code true} plays no assembly sound (the caller plays its own);
     *  {@code false} clanks when the worn-piece count rises above the last applied one. */
    public static void update(ServerPlayer sp, PowerData data, boolean suppressClank) {
        // Dead players are skipped, and LAST_STATE is kept so the next live update compares
        // against it.
        if (!sp.isAlive()) return;
        if (isStowed(sp) && ExoLoadout.anyEquipped(sp)) setStowed(sp, false); // wearing = not stowed.
        // Runs only while the store still holds suit plates. Once they are moved out, it does not
        // repeat.
        if (!ExoLoadout.chipInstalled(sp) && storeHasPlates(sp)) collapseCloud(sp); // no chip → empty the store.

        int s = desiredState(sp, data);
        // Count is forced to 0 when stowed, and a zero count also forces the stowed state, so both
        // lead to key 0.
        int count = (s == STATE_STOWED) ? 0 : ExoLoadout.equippedCount(sp);
        if (count == 0) s = STATE_STOWED;                       // nothing actually on the body
        // Key = state × 8 + count. Powered with 3 pieces gives 19, suited with 4 gives 12, stowed
        // gives 0. Counts must stay below 8 for the key to decode.
        int want = (s == STATE_STOWED) ? 0 : (s * 8 + count);   // state and piece count in one key

        Integer last = LAST_STATE.get(sp.getUUID());
        if (last != null && last == want) return;               // unchanged

        // Recovers the count from the key: floorMod(19, 8) = 3. Key 0 or none means 0 pieces.
        int prevCount = (last == null || last == 0) ? 0 : Math.floorMod(last, 8);
        // Recorded before the buffs are applied, so an unchanged key returns early on the next
        // call.
        LAST_STATE.put(sp.getUUID(), want);
        if (s == STATE_STOWED) { clearBuffs(sp); return; }
        applyBuffs(sp, s, count);
        // last == null (first update after login or clear) never clanks; only a rise in worn
        // pieces does.
        if (!suppressClank && last != null && count > prevCount) playAssemblyClank(sp);
    }

    /** Powered from mastery {@link #POWERUP_LEVEL} on, otherwise suited; stowed when nothing is worn. */
    private static int desiredState(ServerPlayer sp, PowerData data) {
        if (!isSuited(sp)) return STATE_STOWED;
        return data.masteryLevel() >= POWERUP_LEVEL ? STATE_POWER : STATE_SUITED;
    }

    private static void playAssemblyClank(ServerPlayer sp) {
        sp.serverLevel().playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.PLAYERS, 1.0F, 0.7F);
        sp.serverLevel().playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.IRON_GOLEM_REPAIR, SoundSource.PLAYERS, 0.9F, 0.9F);
    }

    private static void applyBuffs(ServerPlayer sp, int s, int count) {
        // The buffs do not scale with count. Any nonzero number of pieces gets the full attack and
        // speed values.
        double attack = (s == STATE_POWER) ? SUIT_ATTACK_DAMAGE * POWERUP_SCALE : SUIT_ATTACK_DAMAGE;
        double speed = SUIT_SPEED_PENALTY;
        setModifier(sp, Attributes.ATTACK_DAMAGE, ATTACK_ID, attack, AttributeModifier.Operation.ADD_VALUE);
        // Multiplies total speed by 0.85, e.g. 0.10 becomes 0.085.
        setModifier(sp, Attributes.MOVEMENT_SPEED, SPEED_ID, speed, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    private static void clearBuffs(ServerPlayer sp) {
        removeModifier(sp, Attributes.ATTACK_DAMAGE, ATTACK_ID);
        removeModifier(sp, Attributes.MOVEMENT_SPEED, SPEED_ID);
    }

    static void setModifier(ServerPlayer sp, Holder<Attribute> attr,
                             ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = sp.getAttribute(attr);
        if (inst == null) return;
        inst.removeModifier(id);
        // A near-zero amount leaves the attribute with no modifier at all rather than a zero one.
        if (Math.abs(amount) > 1e-4) inst.addTransientModifier(new AttributeModifier(id, amount, op));
    }

    static void removeModifier(ServerPlayer sp, Holder<Attribute> attr, ResourceLocation id) {
        AttributeInstance inst = sp.getAttribute(attr);
        if (inst != null) inst.removeModifier(id);
    }

    /** Strip the buffs and drop the per-player suit state. Items are not touched. */
    public static void clear(ServerPlayer sp) {
        clearBuffs(sp);
        // With the key dropped, the next update reapplies the buffs, and that first reapply does
        // not clank.
        LAST_STATE.remove(sp.getUUID());
        ASSEMBLING_UNTIL.remove(sp.getUUID());
        ExoVisualState.clear(sp);
    }

    /** Does the store hold any suit plate? */
    private static boolean storeHasPlates(ServerPlayer sp) {
        ExoGear store = ExoGear.get(sp);
        for (ExoPiece p : ExoPiece.values()) if (p.countsAsSuit() && store.get(p.ordinal()).is(p.item())) return true;
        return false;
    }

    /** Move the suit plates in the store into your INVENTORY (worn suit untouched) — the cleanup
     *  {@link #update} runs when no chip is installed. Clears them from the store, so it is one-shot. */
    private static void collapseCloud(ServerPlayer sp) {
        // Clears the stowed flag too, since the stowed plates are leaving the store.
        setStowed(sp, false);
        ExoGear store = ExoGear.get(sp).copy();
        boolean changed = false;
        // Only suit pieces are moved. Other pieces stay in the store.
        for (ExoPiece p : ExoPiece.values()) if (p.countsAsSuit() && store.get(p.ordinal()).is(p.item())) {
            giveOrDrop(sp, store.get(p.ordinal()).copy());
            store.with(p.ordinal(), ItemStack.EMPTY); changed = true;
        }
        if (changed) ExoGear.write(sp, store);
    }

    /** ONE-TIME migration: returns whatever the legacy {@code ExoGear} store holds to the inventory and
     *  tells the player. Guarded by a flag; the parts are moved, never destroyed. */
    public static void migrateLegacyStore(ServerPlayer sp) {
        PowerData data = PowerService.data(sp);
        if (data.var(K_MIGRATED, 0.0f) != 0.0f) return;
        // Set before the empty check, so a player with an empty store is marked as migrated and
        // never checked again.
        data.setVar(K_MIGRATED, 1.0f);
        if (ExoGear.get(sp).isEmpty()) return;            // nothing legacy to drain
        drainStoreToInventory(sp);                        // → inventory, clears the store
        setStowed(sp, false);
        sp.displayClientMessage(Component.translatable("awakened.exosavant.gear_returned"), false);
    }

    /** Dump every {@link ExoGear} slot to your INVENTORY and clear the store. */
    public static void drainStoreToInventory(ServerPlayer sp) {
        ExoGear store = ExoGear.get(sp);
        // Covers six fixed slots. giveOrDrop ignores the empty ones.
        for (int i = 0; i < 6; i++) giveOrDrop(sp, store.get(i).copy());
        ExoGear.clear(sp);
    }
}
