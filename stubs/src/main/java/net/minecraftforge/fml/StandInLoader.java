// Stand-in for Forge 47 for Minecraft 1.20.1: StandInLoader, the host's mod loader (finds, constructs and sets up the mod).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import purification_night.PurificationNight;

/**
 * Loads the mod as the game's loader does: scans the mod's package on the class path for @Mod and
 * @Mod.EventBusSubscriber (reading the class files, without loading them), constructs the @Mod class with its mod
 * bus, registers the subscribers on their bus, fires registration, attributes, capabilities, config loading, common
 * setup and (client) client setup on the mod bus.
 */
public final class StandInLoader {
    public static final String MOD_PACKAGE = "io.github.valtetor.psychovillagers";
    private static final String MOD_DESC = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER_DESC = Type.getDescriptor(Mod.EventBusSubscriber.class);

    private record Subscriber(String className, Mod.EventBusSubscriber.Bus bus, List<Dist> dists) {
    }

    private static String modId;
    private static IEventBus modBus;
    private static List<Subscriber> subscribers = List.of();
    private static boolean clientLoaded;
    private static Path configDir;

    private StandInLoader() {
    }

    /**
     * Loads the mod once per JVM; a later call with another run folder moves the configs there (loads or writes
     * them, fires ModConfigEvent.Loading), and a later call with client=true adds the client side.
     */
    public static synchronized void loadMods(Path runDir, boolean client) {
        Path newConfigDir = runDir.toAbsolutePath().resolve("config");
        if (modBus != null) {
            if (!newConfigDir.equals(configDir)) {
                configDir = newConfigDir;
                loadConfigs();
            }
            if (client && !clientLoaded) clientSetup();
            return;
        }
        ClassLoader loader = StandInLoader.class.getClassLoader();
        String modClass = null;
        List<Subscriber> found = new ArrayList<>();
        for (ClassNode node : scan(loader)) {
            for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                Map<String, Object> values = values(a);
                if (a.desc.equals(MOD_DESC)) {
                    modClass = node.name.replace('/', '.');
                    modId = (String) values.get("value");
                } else if (a.desc.equals(SUBSCRIBER_DESC)) {
                    Object bus = values.get("bus");
                    Object dists = values.get("value");
                    found.add(new Subscriber(node.name.replace('/', '.'),
                            bus == null ? Mod.EventBusSubscriber.Bus.FORGE : Mod.EventBusSubscriber.Bus.valueOf(((String[]) bus)[1]),
                            dists == null ? List.of(Dist.values()) : ((List<?>) dists).stream()
                                    .map(d -> Dist.valueOf(((String[]) d)[1])).toList()));
                }
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class found in package " + MOD_PACKAGE + " on the class path");
        subscribers = found;

        ModList.get().addLoaded(modId);
        ModLoadingContext.get().setActiveModId(modId);
        modBus = new EventBus(modId);
        FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
        try {
            Class.forName(modClass, true, loader).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + modClass, e);
        }
        // DEDICATED_SERVER subscribers are registered here even when client is true, and
        // clientSetup later adds only the client-only ones, so a subscriber limited to
        // DEDICATED_SERVER also ends up registered on the client. FML registers a subscriber only
        // when its dists include the dist that is running.
        registerSubscribers(Dist.DEDICATED_SERVER);

        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        configDir = newConfigDir;
        loadConfigs();
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();

        Map<String, Long> perBus = subscribers.stream().filter(s -> s.dists().contains(Dist.DEDICATED_SERVER))
                .collect(Collectors.groupingBy(s -> s.bus().name(), TreeMap::new, Collectors.counting()));
        String entries = ForgeRegistries.all().stream()
                .map(r -> r.getRegistryName().toString().replace("minecraft:", "") + "=" + ((ForgeRegistry<?>) r).count(modId))
                .collect(Collectors.joining(" "));
        System.out.println("[forge] Loaded mod " + modId + " (" + modClass + "): subscriber classes "
                + perBus.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(" "))
                + "; registry entries " + entries);
        // Other mods named by the host setting that have a stand-in start after this one's setup.
        if (ModList.get().isLoaded(PurificationNight.MOD_ID)) PurificationNight.load();
        if (client) clientSetup();
    }

    /** The mod's event bus (null before loadMods). */
    public static IEventBus modBus() {
        return modBus;
    }

    /** Reads every config file again (as after an edit on disk) and fires ModConfigEvent.Reloading. */
    public static synchronized void reloadConfigs() {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.reload();
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    /**
     * Every registered config, SERVER-type ones included, is read from the run folder's config
     * directory at mod load and again whenever the run folder changes. FML instead loads SERVER
     * configs per world, from that world's serverconfig folder, when the server starts.
     */
    private static void loadConfigs() {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            boolean existed = Files.exists(configDir.resolve(config.getFileName()));
            config.load(configDir);
            System.out.println("[forge] Config " + configDir.resolve(config.getFileName())
                    + (existed ? " loaded" : " written with defaults"));
            modBus.post(new ModConfigEvent.Loading(config));
        }
    }

    private static void clientSetup() {
        clientLoaded = true;
        registerSubscribers(Dist.CLIENT);
        modBus.post(new FMLClientSetupEvent());
        try {
            // The client helper's entry point: posts the renderer, layer and overlay registration events.
            Class.forName("net.minecraftforge.client.StandInClient").getMethod("registerAll", IEventBus.class).invoke(null, modBus);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The stand-in client cannot register the mod's renderers", e);
        }
        long count = subscribers.stream().filter(s -> s.dists().size() == 1 && s.dists().contains(Dist.CLIENT)).count();
        System.out.println("[forge] Client setup done for " + modId + ": " + count + " client-only subscriber classes");
    }

    /** Registers the subscribers for dist; on the client only the client-only ones (the others are already in). */
    private static void registerSubscribers(Dist dist) {
        ClassLoader loader = StandInLoader.class.getClassLoader();
        for (Subscriber s : subscribers) {
            if (!s.dists().contains(dist)) continue;
            if (dist == Dist.CLIENT && s.dists().contains(Dist.DEDICATED_SERVER)) continue;
            Class<?> type;
            try {
                type = Class.forName(s.className(), true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    private static Map<String, Object> values(AnnotationNode a) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (a.values != null) {
            for (int i = 0; i < a.values.size(); i += 2) map.put((String) a.values.get(i), a.values.get(i + 1));
        }
        return map;
    }

    /** The class files of the mod's package, from class path directories and jars, by name. */
    private static List<ClassNode> scan(ClassLoader loader) {
        String dir = MOD_PACKAGE.replace('.', '/');
        Map<String, ClassNode> classes = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources(dir);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) {
                            if (entry.getName().startsWith(dir + "/") && entry.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    read(in, classes);
                                }
                            }
                        }
                    }
                } else if (url.getProtocol().equals("file")) {
                    try (Stream<Path> files = Files.walk(Path.of(url.toURI()))) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                            try (InputStream in = Files.newInputStream(file)) {
                                read(in, classes);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(classes.values());
    }

    private static void read(InputStream in, Map<String, ClassNode> classes) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        classes.putIfAbsent(node.name, node);
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) return r;
        if (t instanceof Error e) throw e;
        return new IllegalStateException(t);
    }
}
