// Stand-in for Minecraft 1.20.1: EntityDataSerializers, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.npc.VillagerData;

public class EntityDataSerializers {
;
;
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { };
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() { };
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() { };
    /** VILLAGER_DATA */
    public static final EntityDataSerializer<VillagerData> f_135043_ = new EntityDataSerializer<>() { };
}
