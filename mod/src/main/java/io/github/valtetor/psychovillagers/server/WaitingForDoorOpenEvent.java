/*
 * Handles right-clicks on blocks and headless villagers joining a level, on the server side only.
 * In a labyrinth level, a click on a door whose open property is false is passed to
 * LabyrinthManager. A click on such a door, or on any lever or button, can trigger a scare: a
 * nearby HeadlessVillagerEntity with waitingForDoorOpen set fires once the player stands on the
 * far side from it. The same click releases kidnapped villagers nearby. The join handler keeps a
 * NeedsRemoval flag in each headless villager's persistent data.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.labyrinth.KidnappedFollowGoal;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthManager;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WaitingForDoorOpenEvent {

    /**
     * Key of the boolean kept in each headless villager's persistent data; public so other code
     * can read the same key.
     */
    public static final String NEEDS_REMOVAL = "NeedsRemoval";
    private static final Logger logger = LogUtils.getLogger();

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled()) return;

        if (event.getLevel().m_5776_()) return;

        Level world = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = world.m_8055_(pos);

        // Clicks on this one block type are ignored before any other check.
        if (state.m_60713_(Blocks.f_50166_)) {
            return;
        }

        // The state is read as the event fires, so a door whose open property is false is the one
        // this click is acting on.
        if (state.m_60734_() instanceof DoorBlock) {
            boolean open = state.m_61143_(DoorBlock.f_52727_);
            if (!open) {
                if (event.getEntity() instanceof ServerPlayer player && LabyrinthDimension.isLabyrinth(world)) {
                    LabyrinthManager.onDoorOpened(player);
                }
            }
        }

        // && binds tighter than ||, so only doors must be closed; levers and buttons qualify in
        // any state.
        if (state.m_60734_() instanceof DoorBlock && !state.m_61143_(DoorBlock.f_52727_)
                || state.m_60734_() instanceof LeverBlock
                || state.m_60734_() instanceof ButtonBlock) {

            List<HeadlessVillagerEntity> entities = world.m_45976_(HeadlessVillagerEntity.class, new AABB(pos).m_82400_(3));

            Vec3 doorVector = pos.m_252807_();
            Player player = event.getEntity();

            for (HeadlessVillagerEntity entity : entities) {
                if (entity.waitingForDoorOpen) {
                    // check if the villager and the player are on opposite sides of the door
                    Vec3 playerDoorVec = player.m_20182_().m_82546_(doorVector).m_82542_(1, 0, 1);
                    Vec3 doorHeadlessVec = entity.m_20182_().m_82546_(doorVector).m_82542_(1, 0, 1);
                    if (state.m_60734_() instanceof DoorBlock) {
                        // For doors, both offsets are projected onto the door's facing axis, so
                        // only front versus back counts. With facing (1,0,0), a player offset of
                        // (2,0,3) becomes (2,0,0) and the sideways 3 is dropped.
                        Vec3 facing = Vec3.m_82528_(state.m_61143_(DoorBlock.f_52726_).m_122436_());
                        playerDoorVec = facing.m_82490_(playerDoorVec.m_82526_(facing));
                        doorHeadlessVec = facing.m_82490_(doorHeadlessVec.m_82526_(facing));
                    }

                    // A negative dot product means the player and the villager sit on opposite
                    // sides of the door centre, measured horizontally (along the door's facing for
                    // doors). For example, offsets (+1,0,0) and (-1,0,0) give -1. Exactly 0 does
                    // not trigger.
                    double dot = playerDoorVec.m_82526_(doorHeadlessVec);
                    if (dot < 0) {
                        // Cleared before the effects run, so this villager fires once and is
                        // skipped on later clicks.
                        entity.waitingForDoorOpen = false;

                        BloodManager.doSplatterAndBleed(entity);

                        PlayerProgressManager.triggerFlag(player, ProgressFlag.OPENED_DOOR_FOR_HEADLESS);
                        PlayerProgressManager.triggerFlag(player, ProgressFlag.SAW_HEADLESS_VILLAGER);
                        PlayerProgressManager.incrementHeadlessVillagersSeen(player);

                        // Tells every client tracking this villager to set its
                        // "headless_villager_is_visible" value to 1.
                        NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), new IntValuePacket(entity.m_20148_(), "headless_villager_is_visible", 1));

                        ServerSoundUtil.playMusicNear(entity, ModSounds.JUMPSCARE_LONG_ID);

                        PlayerDataUtil.setDoorOpened(event.getEntity(), true);
                    }
                }
            }

            // Uses a wider box than the headless search. The filter takes only villagers that are
            // kidnapped and not yet released, so each villager is released once.
            List<Villager> kidnappedList = world.m_6443_(
                    Villager.class,
                    new AABB(pos).m_82400_(6),
                    v -> v.getPersistentData().m_128471_("pv_kidnapped") && !v.getPersistentData().m_128471_("pv_kidnapped_released")
            );

            for (Villager v : kidnappedList) {
                // Marked released first, so a later click in range no longer matches this
                // villager.
                v.getPersistentData().m_128379_("pv_kidnapped_released", true);

                v.m_21557_(false);

                // drop every goal except the follow goal, then add a fresh follow goal
                v.f_21345_.m_262460_(goal -> !(goal instanceof KidnappedFollowGoal));
                // The filter removes any existing follow goal too, so each villager ends up with
                // exactly one fresh KidnappedFollowGoal, at priority 0.
                v.f_21345_.m_25352_(0, new KidnappedFollowGoal(v));

                v.m_6274_().m_147343_();
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        Entity entity = event.getEntity();
        if (entity instanceof HeadlessVillagerEntity) {
            CompoundTag data = entity.getPersistentData();

            // The flag moves through three steps across joins. At the first join the key is absent
            // and it is written as false. At the next join false becomes true. From then on it
            // stays true.
            if (!data.m_128441_(NEEDS_REMOVAL)) {
                data.m_128379_(NEEDS_REMOVAL, false);
            } else {
                if (!data.m_128471_(NEEDS_REMOVAL)) {
                    data.m_128379_(NEEDS_REMOVAL, true);
                }
            }
        }
    }
}
