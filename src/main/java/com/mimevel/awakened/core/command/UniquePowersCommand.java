/*
 * Gives the per-world unique-power flag from UniquePowerRoll the same command shape as the
 * realistic-movement control. The bare /awakened uniquepowers reports the flag, while on, off and
 * toggle write it through the source's server. It reuses RealisticMovementCommand.isOp, so both
 * settings need the same permission level. Every path returns 1 when the flag ends up on and 0
 * when it ends up off.
 */
package com.mimevel.awakened.core.command;

import com.mimevel.awakened.core.UniquePowerRoll;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator controls for the per-world unique-power roll.
 *
 * <pre>
 * /awakened uniquepowers          — say whether it is enabled here
 * /awakened uniquepowers on|off   — set it for this world
 * /awakened uniquepowers toggle   — flip it
 * </pre>
 *
 * Needs op level 2.
 */
public final class UniquePowersCommand {

    private UniquePowersCommand() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(UniquePowersCommand::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Shares the awakened root literal with the other command classes; brigadier merges their
        // children, so uniquepowers sits beside realisticmovement and skill.
        LiteralArgumentBuilder<CommandSourceStack> node =
                Commands.literal("awakened")
                        .then(Commands.literal("uniquepowers")
                                .requires(RealisticMovementCommand::isOp)
                                .executes(ctx -> report(ctx.getSource()))
                                .then(Commands.literal("on").executes(ctx -> set(ctx.getSource(), true)))
                                .then(Commands.literal("off").executes(ctx -> set(ctx.getSource(), false)))
                                .then(Commands.literal("toggle").executes(ctx -> toggle(ctx.getSource()))));
        dispatcher.register(node);
    }

    private static int report(CommandSourceStack source) {
        boolean on = UniquePowerRoll.enabled(source.getServer());
        // Status goes only to the invoker.
        source.sendSuccess(() -> Component.translatable("commands.awakened.uniquepowers.status", state(on)), false);
        return on ? 1 : 0;
    }

    private static int toggle(CommandSourceStack source) {
        // Reads, negates and writes through set; e.g. enabled leads to set(false), which gives
        // result 0 and an 'off' message.
        return set(source, !UniquePowerRoll.enabled(source.getServer()));
    }

    private static int set(CommandSourceStack source, boolean value) {
        // Writes first, then reports, so the message always shows the value just stored; broadcast
        // true lets operators see it.
        UniquePowerRoll.set(source.getServer(), value);
        source.sendSuccess(() -> Component.translatable("commands.awakened.uniquepowers.set", state(value)), true);
        return value ? 1 : 0;
    }

    /**
     * Supplies the coloured on or off word used by both report and set.
     */
    private static Component state(boolean on) {
        return on
                ? Component.translatable("commands.awakened.uniquepowers.on").withStyle(ChatFormatting.GREEN)
                : Component.translatable("commands.awakened.uniquepowers.off").withStyle(ChatFormatting.RED);
    }
}
