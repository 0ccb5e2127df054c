// Stand-in for Minecraft 1.20.1: ServerLevelAccessor, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.level;

/** A server-side level (ServerLevel implements it); finalizeSpawn takes one. */
public interface ServerLevelAccessor extends LevelAccessor {
    net.minecraft.server.level.ServerLevel m_6018_();
}
