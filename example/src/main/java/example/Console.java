// The host's part: starts the stand-in server with the mod loaded, joins one operator and reads console lines.
package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.fml.StandInLoader;

public final class Console {

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(System.getProperty("run.dir", "run"));
        StandInLoader.loadMods(runDir, true);
        MinecraftServer server = new MinecraftServer(runDir);
        server.start();
        ServerPlayer player = server.joinPlayer(System.getProperty("player", "Dev"));
        StandInClient.joinClient(player);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.startsWith("console ")) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(8));
            } else {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            }
        }
        server.stop();
    }
}
