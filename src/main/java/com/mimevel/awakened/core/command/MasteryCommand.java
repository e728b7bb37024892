/*
 * Registers operator-only /awakened mastery subcommands that edit the mastery of a target's
 * current power. Add grants points through MasterySystem.grant, set writes an exact rank and
 * progress, and remove resets the record. Each handler first checks PowerData.hasPower; if the
 * target has no power, it sends a nopower failure and returns 0. Set and remove change the
 * PowerData mastery directly and then call PowerService.sync and QuestSystem.sync, while add
 * leaves everything after the grant to MasterySystem.
 */
package com.mimevel.awakened.core.command;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.data.PowerData;
import com.mimevel.awakened.core.progression.MasterySystem;
import com.mimevel.awakened.core.quest.QuestSystem;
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
 * Operator tooling for testing the mastery/quest loop: {@code /awakened mastery add}
 * to grant points directly, {@code set} to jump to an exact rank and
 * {@code remove} to start a player over. Gated like the power command.
 *
 * <pre>
 * /awakened mastery add &lt;player&gt; &lt;points&gt;
 * /awakened mastery set &lt;player&gt; &lt;level&gt; [progress]
 * /awakened mastery remove &lt;player&gt;
 * </pre>
 */
public final class MasteryCommand {

    private MasteryCommand() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(MasteryCommand::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The isOp requirement sits on the mastery node, so it gates add, set and remove without
        // affecting sibling awakened subcommands. Sources that fail it neither see nor run the
        // subtree. Every numeric argument has a floor of 0, so the parser rejects negative points,
        // levels and progress before any handler runs.
        dispatcher.register(Commands.literal("awakened")
                .then(Commands.literal("mastery")
                        .requires(RealisticMovementCommand::isOp)
                        .then(Commands.literal("add")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .then(Commands.argument("points", DoubleArgumentType.doubleArg(0))
                                                .executes(ctx -> add(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "target"),
                                                        DoubleArgumentType.getDouble(ctx, "points"))))))
                        // Jump a player to an exact rank + progress.
                        .then(Commands.literal("set")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .then(Commands.argument("level", IntegerArgumentType.integer(0))
                                                .executes(ctx -> set(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "target"),
                                                        IntegerArgumentType.getInteger(ctx, "level"), 0))
                                                .then(Commands.argument("progress", DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> set(ctx.getSource(),
                                                                EntityArgument.getPlayer(ctx, "target"),
                                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                                DoubleArgumentType.getDouble(ctx, "progress")))))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> remove(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "target")))))));
    }

    /**
     * Points always arrive non-negative from the parser. Unlike set and remove, no sync calls
     * follow the grant in this method.
     */
    private static int add(CommandSourceStack source, ServerPlayer target, double points) {
        if (!PowerService.data(target).hasPower()) {
            source.sendFailure(Component.translatable("commands.awakened.mastery.nopower", target.getName()));
            return 0;
        }
        MasterySystem.grant(target, points);
        // The true flag also broadcasts the confirmation to other operators, so they see which
        // player received how many points.
        source.sendSuccess(() -> Component.translatable("commands.awakened.mastery.added", points, target.getName()),
                true);
        return 1;
    }

    /** Sets the rank and progress of the current power's mastery directly. */
    private static int set(CommandSourceStack source, ServerPlayer target, int level, double progress) {
        PowerData data = PowerService.data(target);
        if (!data.hasPower()) {
            source.sendFailure(Component.translatable("commands.awakened.mastery.nopower", target.getName()));
            return 0;
        }
        // The form without a progress argument passes 0, so "/awakened mastery set <player> 3"
        // puts the player at rank 3 with no progress toward the next rank. Only the current
        // power's mastery record is written.
        data.currentMastery().set(level, progress);
        // Both syncs run after the write, so they pick up the new rank rather than the old one.
        PowerService.sync(target);
        QuestSystem.sync(target);
        source.sendSuccess(() -> Component.translatable("commands.awakened.mastery.set", target.getName(), level),
                true);
        return 1;
    }

    private static int remove(CommandSourceStack source, ServerPlayer target) {
        PowerData data = PowerService.data(target);
        if (!data.hasPower()) {
            source.sendFailure(Component.translatable("commands.awakened.mastery.nopower", target.getName()));
            return 0;
        }
        // Only the current power's mastery record is reset here. The power itself is not cleared,
        // which is what the hasPower check above relies on.
        data.currentMastery().reset();
        PowerService.sync(target);
        QuestSystem.sync(target);
        source.sendSuccess(() -> Component.translatable("commands.awakened.mastery.removed", target.getName()), true);
        return 1;
    }
}
