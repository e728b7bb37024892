/*
 * Registers /awakened skill add, set and remove, each parsing one online player plus numeric
 * arguments, passing them to SkillSystem and reporting back to the invoker. The level-2 check is
 * borrowed from RealisticMovementCommand.isOp and placed on the skill node, so every subcommand
 * inherits it. As in the other command classes, register(IEventBus) only adds a listener, and the
 * tree is built once RegisterCommandsEvent supplies the dispatcher.
 */
package com.mimevel.awakened.core.command;

import com.mimevel.awakened.core.skill.SkillSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator hooks for the skill/levelling system.
 *
 * <pre>
 * /awakened skill add &lt;target&gt; &lt;xp&gt;   — grant skill xp
 * /awakened skill set &lt;target&gt; &lt;level&gt; [&lt;xp&gt;] — set the level (+ xp within it)
 * /awakened skill remove &lt;target&gt;             — reset the character
 * </pre>
 *
 * <p>Needs op level 2; each successful command sends feedback to the invoker.
 */
public final class SkillCommand {

    private SkillCommand() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(SkillCommand::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("awakened")
                .then(Commands.literal("skill").requires(RealisticMovementCommand::isOp)
                        .then(Commands.literal("add")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .then(Commands.argument("xp", DoubleArgumentType.doubleArg(0))
                                                .executes(ctx -> add(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "target"),
                                                        DoubleArgumentType.getDouble(ctx, "xp"))))))
                        .then(Commands.literal("set")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .then(Commands.argument("level", IntegerArgumentType.integer(1))
                                                .executes(ctx -> set(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "target"),
                                                        IntegerArgumentType.getInteger(ctx, "level"), 0))
                                                .then(Commands.argument("xp", DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> set(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "target"),
                                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                                DoubleArgumentType.getDouble(ctx, "xp")))))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> remove(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "target")))))));
    }

    /**
     * Result is 1 whenever award returns. The feedback shows xp as the raw double and is broadcast
     * to operators as well as the invoker.
     */
    private static int add(CommandSourceStack source, ServerPlayer target, double xp) {
        SkillSystem.award(target, xp);
        source.sendSuccess(() -> Component.translatable("commands.awakened.skill.added", xp, target.getName()),
                true);
        return 1;
    }

    /**
     * The level and xp arrive already bounded by the argument types; the feedback names the target
     * and level but not the xp.
     */
    private static int set(CommandSourceStack source, ServerPlayer target, int level, double xp) {
        SkillSystem.setLevel(target, level, xp);
        source.sendSuccess(() -> Component.translatable("commands.awakened.skill.set", target.getName(), level),
                true);
        return 1;
    }

    private static int remove(CommandSourceStack source, ServerPlayer target) {
        // Takes only the player, so no amount or level is involved.
        SkillSystem.resetCharacter(target);
        source.sendSuccess(() -> Component.translatable("commands.awakened.skill.removed", target.getName()),
                true);
        // Like the other handlers, returns 1 once the SkillSystem call returns.
        return 1;
    }
}
