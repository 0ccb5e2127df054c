// The host's part: starts the stand-in server with the mod loaded, joins one operator and reads console lines.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.fml.StandInLoader;

/**
 * Lines: a command as the game's console takes it ("/pv get"), "console /cmd" for the server
 * console, and the player's actions: use, useon X Y Z, break X Y Z, interact SELECTOR,
 * attack SELECTOR, look X Y Z, slot N, key tab down|up, click LABEL, type TEXT, press KEYCODE,
 * screen, hud, render (draws each entity near the player: render types and name tags), entities,
 * restart.
 */
public final class Console {
    private static Path runDir;
    private static MinecraftServer server;
    private static ServerPlayer player;

    public static void main(String[] args) throws Exception {
        runDir = Path.of(System.getProperty("run.dir", "run"));
        StandInLoader.loadMods(runDir, true);
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                handle(line);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        }
        server.stop();
    }

    private static void start() {
        server = new MinecraftServer(runDir);
        server.start();
        player = server.joinPlayer(System.getProperty("player", "Dev"));
        StandInClient.joinClient(player);
        StandInClient.setRespawnHandler(ServerPlayer::respawn);
    }

    private static void handle(String line) throws CommandSyntaxException {
        String[] w = line.split(" ", 2);
        String rest = w.length > 1 ? w[1] : "";
        player = StandInClient.serverPlayer() != null ? StandInClient.serverPlayer() : player;
        switch (w[0]) {
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest);
            case "use" -> print(player.useItem(InteractionHand.MAIN_HAND));
            case "useon" -> print(player.useItemOn(pos(rest), Direction.UP, InteractionHand.MAIN_HAND));
            case "break" -> print(player.breakBlock(pos(rest)));
            case "interact" -> print(player.m_36157_(entity(rest), InteractionHand.MAIN_HAND));
            case "attack" -> player.m_5706_(entity(rest));
            case "look" -> {
                String[] c = rest.split(" ");
                player.lookAt(Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2]));
            }
            case "slot" -> player.m_150109_().f_35977_ = Integer.parseInt(rest);
            case "drop" -> {
                ItemStack held = player.m_21205_();
                player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                print(player.m_36176_(held, true));
            }
            case "key" -> StandInClient.holdPlayerListKey(rest.endsWith("down"));
            case "click" -> print(StandInClient.click(rest));
            case "type" -> StandInClient.type(rest);
            case "press" -> print(StandInClient.pressKey(Integer.parseInt(rest)));
            case "screen" -> StandInClient.screenLines().forEach(System.out::println);
            case "hud" -> StandInClient.hudLines().forEach(System.out::println);
            case "render" -> player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(StandInClient.RENDER_DISTANCE), e -> true)
                    .forEach(e -> {
                        var drawn = StandInClient.renderEntity(e);
                        if (drawn != null) System.out.println("[render] " + e + " " + drawn.drawnTypes() + " name tag " + drawn.drawnText());
                    });
            case "entities" -> player.m_9236_().m_6249_(null, player.m_20191_().m_82400_(256), e -> true)
                    .forEach(System.out::println);
            case "restart" -> {
                server.stop();
                start();
            }
            default -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        }
    }

    private static void print(Object result) {
        System.out.println("= " + result);
    }

    private static BlockPos pos(String xyz) {
        String[] c = xyz.split(" ");
        return new BlockPos(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
    }

    private static Entity entity(String selector) throws CommandSyntaxException {
        return EntitySelector.parse(new StringReader(selector)).findSingleEntity(player.createCommandSourceStack());
    }
}
