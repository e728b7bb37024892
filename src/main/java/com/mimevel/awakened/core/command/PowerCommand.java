/*
 * Registers operator-only /awakened power subcommands: give looks a power up by id in
 * PowerRegistry and assigns it, and take clears the target's power. Give validates the id before
 * touching any state. It then sets the power, resets rank and quest progress through
 * QuestSystem.resetForPowerChange, and only afterwards calls PowerService.sync and
 * QuestSystem.sync, so both see the finished change.
 */
package com.mimevel.awakened.core.command;

import com.mimevel.awakened.core.PowerService;
import com.mimevel.awakened.core.power.Power;
import com.mimevel.awakened.core.power.PowerRegistry;
import com.mimevel.awakened.core.quest.QuestSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator tooling to grant or remove a player's power directly. Gated via
 * {@link RealisticMovementCommand#isOp}.
 *
 * <pre>
 *   /awakened power give &lt;player&gt; &lt;powerId&gt;
 *   /awakened power take &lt;player&gt;
 * </pre>
 */
public final class PowerCommand {

    private PowerCommand() {}

    /**
     * Tab completion streams PowerRegistry.all() on every request, so suggestions follow whatever
     * the registry holds at that moment. The argument itself stays free text and is only checked
     * in give.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_POWERS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    PowerRegistry.all().stream().map(Power::id), builder);

    public static void register(IEventBus gameBus) {
        gameBus.addListener(PowerCommand::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The power argument is a Brigadier word, so an id must be typed as a single unquoted
        // token.
        dispatcher.register(Commands.literal("awakened")
                .then(Commands.literal("power")
                        .requires(RealisticMovementCommand::isOp)
                        .then(Commands.literal("give")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .then(Commands.argument("power", StringArgumentType.word())
                                                .suggests(SUGGEST_POWERS)
                                                .executes(ctx -> give(ctx.getSource(),
                                                        EntityArgument.getPlayer(ctx, "target"),
                                                        StringArgumentType.getString(ctx, "power"))))))
                        .then(Commands.literal("take")
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> take(ctx.getSource(),
                                                EntityArgument.getPlayer(ctx, "target")))))));
    }

    private static int give(CommandSourceStack source, ServerPlayer target, String powerId) {
        Power power = PowerRegistry.get(powerId);
        // An unknown id returns 0 before setPower runs, leaving the target's power and progress
        // untouched.
        if (power == null) {
            source.sendFailure(Component.translatable("commands.awakened.power.unknown", powerId));
            return 0;
        }
        PowerService.setPower(target, powerId);
        // A direct assignment is a power change — drop any carried rank/quest progress.
        QuestSystem.resetForPowerChange(target);
        // Both syncs come after the assignment and the reset, so one pass carries the new power
        // together with its cleared progress.
        PowerService.sync(target);
        QuestSystem.sync(target);
        source.sendSuccess(() -> Component.translatable("commands.awakened.power.given",
                target.getName(), power.displayName()), true);
        return 1;
    }

    private static int take(CommandSourceStack source, ServerPlayer target) {
        // Take has no hasPower check and always returns 1, so running it on a player without a
        // power still reports success. Unlike give, it does not call resetForPowerChange.
        PowerService.clearPower(target);
        PowerService.sync(target);
        QuestSystem.sync(target);
        source.sendSuccess(() -> Component.translatable("commands.awakened.power.taken", target.getName()), true);
        return 1;
    }
}
