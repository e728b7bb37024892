package com.mimevel.awakened.core.command;

import com.mimevel.awakened.core.NearDeathAwaken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /awakened neardeathawaken <on|off|toggle>} — turns the server-wide gate
 * on the near-death awakening off or back on. Operator-gated like the other
 * {@code /awakened} subcommands, since it changes the experience for everyone on
 * the server.
 */
public final class NearDeathAwakenCommand {

    private NearDeathAwakenCommand() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(NearDeathAwakenCommand::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check gates the whole branch, including the bare status report.
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.literal("awakened")
                .then(Commands.literal("neardeathawaken")
                        .requires(RealisticMovementCommand::isOp)
                        .executes(ctx -> report(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> set(ctx.getSource(), true)))
                        .then(Commands.literal("off").executes(ctx -> set(ctx.getSource(), false)))
                        .then(Commands.literal("toggle").executes(ctx -> toggle(ctx.getSource()))));
        dispatcher.register(node);
    }

    /** Reports whether the near-death awakening is currently enabled. */
    private static int report(CommandSourceStack source) {
        // This is server-wide rather than per player, so it works from the console without a
        // player source.
        boolean on = NearDeathAwaken.enabled(source.getServer());
        source.sendSuccess(() -> Component.translatable("commands.awakened.neardeathawaken.status", state(on)), false);
        return on ? 1 : 0;
    }

    /** Flips the gate and reports the new state. */
    private static int toggle(CommandSourceStack source) {
        return set(source, !NearDeathAwaken.enabled(source.getServer()));
    }

    /** Enables or disables the gate, broadcasting the change to staff. */
    private static int set(CommandSourceStack source, boolean value) {
        MinecraftServer server = source.getServer();
        // This changes the gate for every player on the server.
        NearDeathAwaken.set(server, value);
        source.sendSuccess(() -> Component.translatable("commands.awakened.neardeathawaken.set", state(value)), true);
        // Returns 1 when enabled and 0 when disabled, the same as report.
        return value ? 1 : 0;
    }

    private static Component state(boolean on) {
        return on
                ? Component.translatable("commands.awakened.neardeathawaken.on").withStyle(ChatFormatting.GREEN)
                : Component.translatable("commands.awakened.neardeathawaken.off").withStyle(ChatFormatting.RED);
    }
}
