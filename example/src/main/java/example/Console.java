// The host's part: starts the stand-in server with the mod loaded, joins one operator and reads console lines.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.StandInLoader;

import lain.mods.cos.api.CosArmorAPI;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Lines: a command as the game's console takes it ("/pv get"), "console /cmd" for the server
 * console, and the player's actions: use, useon X Y Z, break X Y Z, interact SELECTOR,
 * attack SELECTOR, look X Y Z, slot N, key tab down|up, curios N, cosarmor N (the held item into
 * that slot), click LABEL[#N], type TEXT, press KEYCODE, screen, hud (with colours), render (draws
 * each entity near the player: render types and name tags with colours, a villager model's hidden
 * parts and whether a crossed-arms layer drew the held item; then the level stage after entities
 * and the block entities), entities, join NAME (another player; actions stay with
 * the first), reload (the config files), restart.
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
            case "key" -> StandInClient.holdPlayerListKey(rest.endsWith("down"));
            case "click" -> print(StandInClient.click(rest));
            case "type" -> StandInClient.type(rest);
            case "press" -> print(StandInClient.pressKey(Integer.parseInt(rest)));
            case "screen" -> StandInClient.screenLines().forEach(System.out::println);
            case "hud" -> StandInClient.hudColourLines().forEach(System.out::println);
            case "render" -> {
                player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(StandInClient.RENDER_DISTANCE), e -> true)
                        .forEach(e -> {
                            var drawn = StandInClient.renderEntity(e);
                            if (drawn != null) System.out.println("[render] " + e + " " + drawn.drawnTypes() + " name tag "
                                    + drawn.drawnText() + " " + drawn.drawnTextColours() + StandInClient.leftOut(e, drawn));
                        });
                var stage = StandInClient.renderLevelStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES);
                System.out.println("[render] level stage " + RenderLevelStageEvent.Stage.AFTER_ENTITIES + " " + stage.drawn().stream()
                        .map(b -> b.type() + " x" + b.buffer().vertices().size() / 4).toList());
                for (BlockEntity be : StandInClient.visibleBlockEntities()) {
                    BlockPos at = be.m_58899_();
                    System.out.println("[render] block entity " + be.getClass().getSimpleName() + " at " + at.m_123341_() + " "
                            + at.m_123342_() + " " + at.m_123343_() + " " + StandInClient.renderBlockEntity(be).drawnTypes());
                }
            }
            case "curios" -> equip("curios", CuriosApi.slots(player)::getStackInSlot, CuriosApi.slots(player)::setStackInSlot,
                    CuriosApi.SLOTS, Integer.parseInt(rest));
            case "cosarmor" -> equip("cosmeticarmorreworked", CosArmorAPI.getCAStacks(player.m_20148_())::getStackInSlot,
                    CosArmorAPI.getCAStacks(player.m_20148_())::setStackInSlot, CosArmorAPI.getCAStacks(player.m_20148_()).getSlots(),
                    Integer.parseInt(rest));
            case "join" -> print(server.joinPlayer(rest).m_7755_().getString() + " joined");
            case "reload" -> {
                StandInLoader.reloadConfigs();
                print("reloaded");
            }
            case "entities" -> player.m_9236_().m_6249_(null, player.m_20191_().m_82400_(256), e -> true)
                    .forEach(System.out::println);
            case "restart" -> {
                server.stop();
                start();
            }
            default -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
        }
    }

    /** Swaps the held item with a slot of the other mod's (when loaded) and prints the player's slots. */
    private static void equip(String mod, IntFunction<ItemStack> get, BiConsumer<Integer, ItemStack> set, int size, int slot) {
        if (!ModList.get().isLoaded(mod)) {
            System.out.println(mod + " is not loaded");
            return;
        }
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        player.m_21008_(InteractionHand.MAIN_HAND, get.apply(slot));
        set.accept(slot, held);
        StringBuilder slots = new StringBuilder("[" + mod + "] " + player.m_7755_().getString() + ":");
        for (int i = 0; i < size; i++) slots.append(" ").append(i).append("=").append(get.apply(i).m_41619_() ? "empty" : get.apply(i));
        System.out.println(slots);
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
