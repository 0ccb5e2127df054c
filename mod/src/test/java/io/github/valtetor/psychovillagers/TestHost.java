package io.github.valtetor.psychovillagers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.StandInClient;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.loading.StandInLauncher;

/**
 * Starts the stand-in server with the mod loaded the way the example does, joins one operator and
 * records what the console prints.
 */
final class TestHost implements AutoCloseable {
    private static final PrintStream REAL_OUT = System.out;
    private static final ByteArrayOutputStream CAPTURED = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                REAL_OUT.write(b);
                synchronized (CAPTURED) {
                    CAPTURED.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
    }

    final Path dir;
    final MinecraftServer server;
    final ServerPlayer player;

    private TestHost(Path dir) {
        this.dir = dir;
        StandInLoader.loadMods(dir, true);
        server = new MinecraftServer(dir);
        server.start();
        player = server.joinPlayer("Dev");
        StandInClient.joinClient(player);
        StandInClient.setRespawnHandler(ServerPlayer::respawn);
        clearOutput();
    }

    static TestHost start() {
        try {
            return new TestHost(Files.createTempDirectory("pv-test"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static TestHost start(Path dir) {
        return new TestHost(dir);
    }

    /**
     * Runs the static method of test inside the game as the example starts it: through StandInLauncher, whose class
     * loader applies the mod's mixins. There, this class, the test class and the whole game are that loader's own
     * copies, with their own state.
     */
    static void withMixins(Class<?> test, String method) throws Throwable {
        StandInLauncher.launch(TestHost.class.getName(), new String[] {test.getName(), method});
    }

    /** The launcher's entry inside the game: args are the test class and its method. */
    static void main(String[] args) throws Throwable {
        Method method = Class.forName(args[0]).getDeclaredMethod(args[1]);
        method.setAccessible(true);
        try {
            method.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    ServerLevel overworld() {
        return server.m_129783_();
    }

    /** A console line on the player's behalf. */
    int run(String line) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** A console line on the server console's behalf. */
    int console(String line) {
        return server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    static String output() {
        synchronized (CAPTURED) {
            return CAPTURED.toString(StandardCharsets.UTF_8);
        }
    }

    static List<String> lines() {
        return output().lines().toList();
    }

    static void clearOutput() {
        synchronized (CAPTURED) {
            CAPTURED.reset();
        }
    }

    @Override
    public void close() {
        server.stop();
    }
}
