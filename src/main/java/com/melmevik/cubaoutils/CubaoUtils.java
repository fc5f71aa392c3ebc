/*
 * Hooks the mod's server-side rules into Fabric events at startup. Block setup and packet
 * receivers are registered first, then commands, checks on breaking and placing blocks and on
 * bucket use, player join, leave and respawn hooks, and server start, tick and entity-load
 * callbacks. Every permission check requires CubaoLobbyProtection.canPlayerModify and the matching
 * CubaoGameManager rule to both pass. The join, leave and respawn handlers hand their work to
 * server.execute, so the game manager gets those calls through the server's own executor.
 */
package com.melmevik.cubaoutils;

import com.melmevik.cubaoutils.block.ModBlocks;
import com.melmevik.cubaoutils.block.NucleusBlock;
import com.melmevik.cubaoutils.command.CubaoCommands;
import com.melmevik.cubaoutils.game.CubaoGameManager;
import com.melmevik.cubaoutils.game.CubaoLobbyProtection;
import com.melmevik.cubaoutils.game.CubaoWorldSetupManager;
import com.melmevik.cubaoutils.network.CubaoNetwork;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_239;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric ModInitializer entry point that also holds the mod id and the logger shared by the rest
 * of the mod.
 */
public final class CubaoUtils implements ModInitializer {
    /**
     * Also names the SLF4J logger below.
     */
    public static final String MOD_ID = "cubaoutils";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModBlocks.initialize();
        CubaoNetwork.registerServerReceivers();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                CubaoCommands.register(dispatcher));

        // A false return from a BEFORE listener cancels the break. Only a serverPlayer is checked
        // and anyone else is let through. Because of the short-circuit &&, the game manager is not
        // consulted once lobby protection refuses.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (player instanceof class_3222 serverPlayer) {
                return CubaoLobbyProtection.canPlayerModify(serverPlayer, pos)
                        && CubaoGameManager.canBreakBlock(serverPlayer, pos, state);
            }
            return true;
        });

        // AFTER listeners fire only for breaks that went through. This one reports a broken
        // NucleusBlock's totem colour and position to the game manager, and does nothing when
        // world.method_8608() is true or the server is null.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world.method_8608()) {
                return;
            }
            class_2248 block = state.method_26204();
            if (block instanceof NucleusBlock nucleus) {
                MinecraftServer server = world.method_8503();
                if (server != null) {
                    CubaoGameManager.onNucleusBroken(server, nucleus.getTotemColor(), pos);
                }
            }
        });

        // Returns class_1269.field_5814 to refuse a use and class_1269.field_5811 in every other
        // case, including any player that is not a serverPlayer.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }

            class_1799 stack = player.method_5998(hand);
            // For placeable items, the position checked is the one given by the placement context
            // built from the hit, not the clicked block itself.
            if (stack.method_7909() instanceof class_1747) {
                class_1750 placementContext = new class_1750(player, hand, stack, hitResult);
                if (!CubaoLobbyProtection.canPlayerModify(serverPlayer, placementContext.method_8037())
                        || !CubaoGameManager.canPlaceNearTotem(serverPlayer, placementContext.method_8037())) {
                    return class_1269.field_5814;
                }
            }
            // Buckets affect both the clicked block and the neighbour on the clicked side
            if (stack.method_31574(class_1802.field_8705) || stack.method_31574(class_1802.field_8187)) {
                if (!CubaoLobbyProtection.canPlayerModify(serverPlayer, hitResult.method_17777())
                        || !CubaoLobbyProtection.canPlayerModify(serverPlayer, hitResult.method_17777().method_10093(hitResult.method_17780()))
                        || !CubaoGameManager.canPlaceNearTotem(serverPlayer, hitResult.method_17777())
                        || !CubaoGameManager.canPlaceNearTotem(serverPlayer, hitResult.method_17777().method_10093(hitResult.method_17780()))) {
                    return class_1269.field_5814;
                }
            }

            return class_1269.field_5811;
        });

        // Covers bucket use that reaches the item callback. It traces the look again with
        // player.method_5745 and, if the trace lands on a block, runs the same four position
        // checks as the block-use handler. It returns method_22431 to refuse and method_22430
        // otherwise.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            if (player instanceof class_3222 serverPlayer
                    && (stack.method_31574(class_1802.field_8705) || stack.method_31574(class_1802.field_8187))) {
                class_239 hit = player.method_5745(5.0D, 1.0F, true);
                if (hit instanceof class_3965 blockHit) {
                    if (!CubaoLobbyProtection.canPlayerModify(serverPlayer, blockHit.method_17777())
                            || !CubaoLobbyProtection.canPlayerModify(serverPlayer, blockHit.method_17777().method_10093(blockHit.method_17780()))
                            || !CubaoGameManager.canPlaceNearTotem(serverPlayer, blockHit.method_17777())
                            || !CubaoGameManager.canPlaceNearTotem(serverPlayer, blockHit.method_17777().method_10093(blockHit.method_17780()))) {
                        return class_1271.method_22431(stack);
                    }
                }
            }
            return class_1271.method_22430(stack);
        });

        // Both connection hooks pass the player from handler.method_32311() to the game manager
        // inside server.execute instead of calling it directly from the event.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> CubaoGameManager.onPlayerJoin(handler.method_32311())));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                server.execute(() -> CubaoGameManager.onPlayerDisconnect(handler.method_32311())));

        // The respawned player object is the one passed on, and nothing is queued if it has no
        // server.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            MinecraftServer server = newPlayer.method_5682();
            if (server != null) {
                server.execute(() -> CubaoGameManager.onPlayerRespawn(newPlayer));
            }
        });
        // Runs once the server has started and applies the world defaults.
        ServerLifecycleEvents.SERVER_STARTED.register(CubaoWorldSetupManager::applyDefaults);
        // Runs the game manager's per-tick logic at the end of each server tick.
        ServerTickEvents.END_SERVER_TICK.register(CubaoGameManager::tick);
        ServerEntityEvents.ENTITY_LOAD.register(CubaoGameManager::onEntityLoad);

        LOGGER.info("Cubão Utils 1.1.0-test4-fix7 carregado.");
    }
}
