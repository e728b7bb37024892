package com.mimevel.awakened.core.command;

import com.mimevel.awakened.content.teleporter.TeleFx;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Dev preview for the TELEPORTER portal ({@link TeleFx#gate} / {@link TeleFx#gateFlat}),
 * driven from {@code /awakened}.
 *
 * <pre>
 * /awakened portal                                upright portal, default size, ~8s
 * /awakened portal upright [radius] [seconds]     upright portal with that radius (and duration)
 * /awakened portal flat [radius] [seconds]        flat ground portal with that radius (and duration)
 * </pre>
 *
 * <p>The portal spawns {@value #AHEAD} blocks ahead of the caller. Tuning a new visual goes in
 * {@link TeleFx}; this command only offers a stable way to see it. OP-gated.</p>
 */
public final class PortalPreviewCommand {

    /**
     * Used by the bare command and any variant without a radius.
     */
    private static final double DEFAULT_RADIUS = 1.6;
    private static final double DEFAULT_SECONDS = 8.0;
    /** Distance in front of the caller where the portal opens. */
    private static final double AHEAD = 4.0;

    private PortalPreviewCommand() {}

    public static void register(IEventBus gameBus) {
        gameBus.addListener(PortalPreviewCommand::onRegister);
    }

    private static void onRegister(RegisterCommandsEvent event) {
        // Shares the "awakened" root with other preview commands; Brigadier merges the literal.
        event.getDispatcher().register(Commands.literal("awakened")
                .then(Commands.literal("portal").requires(RealisticMovementCommand::isOp)
                        // /awakened portal → upright portal, default size + duration
                        .executes(ctx -> spawn(ctx.getSource(), false, DEFAULT_RADIUS, DEFAULT_SECONDS))
                        .then(variant("upright", false))
                        .then(variant("flat", true))));
    }

    /** A {@code portal <variant> [radius] [seconds]} branch building the requested portal type. */
    private static LiteralArgumentBuilder<CommandSourceStack> variant(String name, boolean flat) {
        // Brigadier enforces radius 0.4..8 and seconds 0.5..120. Seconds can only be given after a
        // radius.
        return Commands.literal(name)
                .executes(ctx -> spawn(ctx.getSource(), flat, DEFAULT_RADIUS, DEFAULT_SECONDS))
                .then(Commands.argument("radius", DoubleArgumentType.doubleArg(0.4, 8.0))
                        .executes(ctx -> spawn(ctx.getSource(), flat,
                                DoubleArgumentType.getDouble(ctx, "radius"), DEFAULT_SECONDS))
                        .then(Commands.argument("seconds", DoubleArgumentType.doubleArg(0.5, 120.0))
                                .executes(ctx -> spawn(ctx.getSource(), flat,
                                        DoubleArgumentType.getDouble(ctx, "radius"),
                                        DoubleArgumentType.getDouble(ctx, "seconds")))));
    }

    private static int spawn(CommandSourceStack source, boolean flat, double radius, double seconds)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        // 20 ticks per second: 8 s gives 160 ticks, 0.5 s gives 10.
        int ticks = (int) Math.round(seconds * 20.0);
        // Degrees to radians (π / 180).
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw)); // horizontal, the way the caller faces

        if (flat) {
            // Sits 0.15 above the caller's feet height, not above the ground at the portal spot.
            Vec3 center = player.position().add(forward.scale(AHEAD)).add(0, 0.15, 0);
            TeleFx.gateFlat(level, center, radius, ticks);
        } else {
            // Centre rises with the radius: the default 1.6 puts it 2.16 above the caller's feet.
            Vec3 center = player.position().add(forward.scale(AHEAD)).add(0, radius * 1.35, 0);
            // the portal's horizontal heading, derived from the caller's yaw
            TeleFx.gate(level, center, radius, ticks, -player.getYRot());
        }
        source.sendSuccess(() -> Component.translatable("commands.awakened.portal.spawned"), false);
        return 1;
    }
}
