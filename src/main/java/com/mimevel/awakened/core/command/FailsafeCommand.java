/*
 * Registers a player-facing /awakened failsafe command with no operator gate. Its bare form
 * reports the caller's failsafe flag, and its on, off and toggle forms write it through
 * Failsafe.setEnabled. Reads go through Failsafe.enabled on the caller's PowerService data. Every
 * branch resolves the caller with getPlayerOrException, so a console or command-block source fails
 * with a syntax exception instead of changing anything.
 */
package com.mimevel.awakened.core.command;

import com.mimevel.awakened.content.exosavant.Failsafe;
import com.mimevel.awakened.core.PowerService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /awakened failsafe <on|off|toggle>} — lets a player turn their own
 * Exo-Savant survival reflex off or back on, or report its state.
 */
public final class FailsafeCommand {

    private FailsafeCommand() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(FailsafeCommand::onRegister);
    }

    /**
     * Command trees can only be built once RegisterCommandsEvent fires, so the public register
     * just subscribes here and this hands the event's dispatcher to the private overload.
     */
    private static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // No requires predicate is attached, unlike the power, mastery and near-death subtrees, so
        // any player can run this. Brigadier merges this awakened literal with the ones the other
        // commands register.
        dispatcher.register(Commands.literal("awakened")
                .then(Commands.literal("failsafe")
                        .executes(ctx -> report(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> set(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> set(ctx.getSource(), false)))
                        .then(Commands.literal("toggle").executes(ctx -> toggle(ctx.getSource())))));
    }

    /** Reports whether the player's failsafe reflex is currently on. */
    private static int report(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        boolean on = Failsafe.enabled(PowerService.data(player));
        source.sendSuccess(() -> Component.translatable("commands.awakened.failsafe.status", state(on)), false);
        // Returns 1 when on and 0 when off, so command blocks and execute store can read the state
        // from the result.
        return on ? 1 : 0;
    }

    /** Flips the failsafe reflex and reports the new state. */
    private static int toggle(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Toggle only reads the current flag and delegates to set, so its message and return value
        // match an explicit on or off.
        return set(source, !Failsafe.enabled(PowerService.data(player)));
    }

    /** Enables or disables the failsafe, confirming the new state back to the player. */
    private static int set(CommandSourceStack source, boolean value) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Failsafe.setEnabled(player, value);
        // Passing false shows the confirmation only to the caller instead of also broadcasting it
        // to operators.
        source.sendSuccess(() -> Component.translatable("commands.awakened.failsafe.set", state(value)), false);
        return value ? 1 : 0;
    }

    private static Component state(boolean on) {
        return on
                ? Component.translatable("commands.awakened.failsafe.on").withStyle(ChatFormatting.GREEN)
                : Component.translatable("commands.awakened.failsafe.off").withStyle(ChatFormatting.RED);
    }
}
