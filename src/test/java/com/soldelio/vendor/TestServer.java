package com.soldelio.vendor;

import com.soldelio.vendor.reg.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Starts the mod the way the launcher does and drives players through the host's own entry points:
 * their hands, the blocks and entities they use, and the screens on their client side.
 */
public final class TestServer {
    /**
     * Static helpers only; never instantiated.
     */
    private TestServer() {}

    /** Boots the mod once per JVM, then a server on {@code world} with {@code players} joined. */
    public static MinecraftServer start(Path world, String... players) {
        return Launcher.start(world, players);
    }

    public static ServerPlayer player(MinecraftServer server, String name) {
        // Null when no player of that name has joined.
        return server.getPlayerList().getPlayerByName(name);
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Ticks run one after another on the calling thread; the server loop is not running on
            // its own.
            server.tickServer();
        }
    }

    /** Puts {@code stack} in the player's main hand and uses it on the top face of {@code on}. */
    public static InteractionResult useItemOn(ServerPlayer player, ItemStack stack, BlockPos on) {
        // Replaces whatever the main hand held.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return useHeldItemOn(player, on);
    }

    /** Uses whatever the player holds on the top face of {@code on}. */
    public static InteractionResult useHeldItemOn(ServerPlayer player, BlockPos on) {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        // The held stack itself is used, so a successful placement takes from the hand's count.
        return held.useOn(new UseOnContext(player.level(), player, InteractionHand.MAIN_HAND, held, topOf(on)));
    }

    /** Places a desk from the player's hand on top of {@code on}; returns where it stands. */
    public static BlockPos placeDesk(ServerPlayer player, BlockPos on) {
        useItemOn(player, new ItemStack(ModBlocks.MERCHANTS_DESK_ITEM), on);
        // Returned without checking the placement; a spot where a desk already stands still yields
        // its position.
        return on.above();
    }

    /** Uses the block at {@code pos} with an empty hand. */
    public static InteractionResult useBlock(ServerPlayer player, BlockPos pos) {
        // Calls the block state's use handler directly, so its result comes back unchanged.
        return player.level().getBlockState(pos).useWithoutItem(player.level(), pos, player, topOf(pos));
    }

    private static BlockHitResult topOf(BlockPos pos) {
        // The centre of the top face, e.g. (0, 63, 0) gives (0.5, 64.0, 0.5).
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    /** The screen open on the player's client side, or null. */
    public static Screen screen(ServerPlayer player) {
        return player.client().screen;
    }

    /** Everything the player's open screen draws, as text. */
    public static String screenText(ServerPlayer player) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Mouse at (0, 0), outside the panel, so no hover tooltip is drawn.
        screen(player).extractRenderState(graphics, 0, 0, 0.0F);
        return graphics.allText();
    }

    /** A mouse click on the player's open screen, at screen coordinates. */
    public static boolean click(ServerPlayer player, int x, int y, int button) {
        // false marks the click as not a double click.
        return screen(player).mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    /** The messages as the player reads them. */
    public static List<String> read(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }
}
