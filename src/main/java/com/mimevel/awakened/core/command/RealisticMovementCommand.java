/*
 * Registers a brigadier command tree under /awakened realisticmovement that reads or writes the
 * per-world flag held by RealisticMovement. register(IEventBus) only adds a listener; when the
 * server fires RegisterCommandsEvent, onRegister hands its dispatcher to the private builder. Each
 * branch reaches the flag through the server taken from the command source and sends feedback. The
 * flag's resulting value becomes the command's integer result: 1 for on, 0 for off.
 */
package com.mimevel.awakened.core.command;

import com.mimevel.awakened.core.RealisticMovement;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator controls for the per-world "realistic movement" setting.
 *
 * <pre>
 * /awakened realisticmovement          — say whether it's on
 * /awakened realisticmovement on|off   — set it for this world
 * /awakened realisticmovement toggle   — flip it
 * </pre>
 *
 * Needs op level 2.
 */
public final class RealisticMovementCommand {

    /**
     * Static-only holder; the private constructor stops instances.
     */
    private RealisticMovementCommand() {}

    /**
     * The tree is built later, when the event fires, so this listener must be on the bus before
     * the server registers its commands.
     */
    public static void register(IEventBus gameBus) {
        gameBus.addListener(RealisticMovementCommand::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * The requires check sits on the realisticmovement node, so the bare report and the on, off
     * and toggle children are all hidden and refused below level 2. The root literal awakened is
     * also registered by the other command classes; brigadier merges children of same-named
     * literals, so the subcommands end up side by side.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> node =
                Commands.literal("awakened")
                        .then(Commands.literal("realisticmovement")
                                .requires(RealisticMovementCommand::isOp)
                                .executes(ctx -> report(ctx.getSource()))
                                .then(Commands.literal("on").executes(ctx -> set(ctx.getSource(), true)))
                                .then(Commands.literal("off").executes(ctx -> set(ctx.getSource(), false)))
                                .then(Commands.literal("toggle").executes(ctx -> toggle(ctx.getSource()))));
        dispatcher.register(node);
    }

    /**
     * Package-private so the other command classes reuse this same level-2 check.
     */
    static boolean isOp(CommandSourceStack src) {
        return src.hasPermission(Commands.LEVEL_GAMEMASTERS);
    }

    private static int report(CommandSourceStack source) {
        boolean on = RealisticMovement.enabled(source.getServer());
        // Broadcast flag false: only the invoker sees the status line.
        source.sendSuccess(() -> Component.translatable("commands.awakened.realisticmovement.status", state(on)),
                false);
        // Returning 1 or 0 lets command blocks or execute store read the state as a number.
        return on ? 1 : 0;
    }

    private static int toggle(CommandSourceStack source) {
        // Reads the current flag and writes its negation through set, which supplies the feedback
        // and result; e.g. flag on leads to set(false), which returns 0.
        return set(source, !RealisticMovement.enabled(source.getServer()));
    }

    private static int set(CommandSourceStack source, boolean value) {
        RealisticMovement.set(source.getServer(), value);
        // Broadcast flag true: the change may also be announced to other operators, per the
        // server's feedback settings.
        source.sendSuccess(() -> Component.translatable("commands.awakened.realisticmovement.set", state(value)),
                true);
        return value ? 1 : 0;
    }

    /**
     * Builds the coloured word inserted into both the status and set messages: green for on, red
     * for off.
     */
    private static Component state(boolean on) {
        return on
                ? Component.translatable("commands.awakened.realisticmovement.on").withStyle(ChatFormatting.GREEN)
                : Component.translatable("commands.awakened.realisticmovement.off").withStyle(ChatFormatting.RED);
    }
}
