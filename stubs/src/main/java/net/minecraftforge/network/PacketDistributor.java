// Stand-in for Forge 47 for Minecraft 1.20.1: PacketDistributor, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Picks the players a server-to-client message goes to. */
public class PacketDistributor<T> {
    /** How far (blocks) a player tracks an entity in the stand-in. */
    private static final double TRACKING_RANGE = 160.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> {
        List<ServerPlayer> list = new ArrayList<>();
        if (p != null) {
            list.add(p);
            if (p.m_9236_() instanceof ServerLevel level) StandInNetwork.noteLevel(level);
        }
        return list;
    });

    /** Players near the entity in its level (not the entity itself). */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> tracking(e, false));

    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(key -> {
        MinecraftServer server = StandInNetwork.getServer();
        ServerLevel level = server == null ? null : server.m_129880_(key);
        return level == null ? new ArrayList<>() : players(level);
    });

    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(tp -> {
        MinecraftServer server = StandInNetwork.getServer();
        ServerLevel level = server == null ? null : server.m_129880_(tp.dim());
        List<ServerPlayer> list = new ArrayList<>();
        if (level == null) return list;
        for (ServerPlayer p : players(level)) {
            if (p == tp.excluded()) continue;
            double dx = tp.x() - p.m_20185_(), dy = tp.y() - p.m_20186_(), dz = tp.z() - p.m_20189_();
            if (dx * dx + dy * dy + dz * dz < tp.r2()) list.add(p);
        }
        return list;
    });

    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> {
        MinecraftServer server = StandInNetwork.getServer();
        return server == null ? new ArrayList<>() : new ArrayList<>(server.m_6846_().m_11314_());
    });

    private final Function<T, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolver) {
        this.resolver = resolver;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> resolver.apply(null));
    }

    private static List<ServerPlayer> players(ServerLevel level) {
        List<ServerPlayer> list = new ArrayList<>();
        for (Player p : level.m_6907_()) if (p instanceof ServerPlayer sp) list.add(sp);
        return list;
    }

    private static List<ServerPlayer> tracking(Entity entity, boolean self) {
        List<ServerPlayer> list = new ArrayList<>();
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel level)) return list;
        StandInNetwork.noteLevel(level);
        for (ServerPlayer p : players(level)) {
            if (p == entity) {
                if (self) list.add(p);
            } else if (p.m_20280_(entity) <= TRACKING_RANGE * TRACKING_RANGE) {
                list.add(p);
            }
        }
        return list;
    }

    /** The resolved set of receivers. */
    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** Host: the players the message goes to. */
        public List<ServerPlayer> getPlayers() {
            return players.get();
        }
    }

    public record TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            TargetPoint tp = new TargetPoint(x, y, z, r2, dim);
            return () -> tp;
        }
    }
}
