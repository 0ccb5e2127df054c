/*
 * Reacts to block right-clicks and to entities joining a level, both for headless villagers. When
 * a player uses a door whose f_52727_ property is false, a lever or a button, each nearby
 * HeadlessVillagerEntity that still has waitingForDoorOpen set is tested. One standing on the
 * other side from the player is released once, and blood, two progress flags, a seen-count
 * increment, a visibility packet, music and the player's door-opened data follow. On joining, a
 * headless villager gets a NEEDS_REMOVAL entry in its persistent data.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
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

/**
 * Logic for HeadlessVillagerEntity "waiting for door open" behavior.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WaitingForDoorOpenEvent {

    /**
     * Persistent-data key that onEntityJoinWorld writes on every HeadlessVillagerEntity that
     * joins.
     */
    public static final String NEEDS_REMOVAL = "NeedsRemoval";

    private static final Logger logger = LogUtils.getLogger();

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;

        Level world = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = world.m_8055_(pos);
        if (state.m_60713_(Blocks.f_50166_)) return;
        // Doors count only while their f_52727_ property is false; levers and buttons count in any
        // state.
        if ((state.m_60734_() instanceof DoorBlock && !state.m_61143_(DoorBlock.f_52727_)) ||
                state.m_60734_() instanceof LeverBlock ||
                state.m_60734_() instanceof ButtonBlock) {

            // Candidates come from the box around the clicked block grown by 3, so villagers
            // farther out are never tested.
            List<HeadlessVillagerEntity> villagers = world.m_45976_(HeadlessVillagerEntity.class, new AABB(pos).m_82400_(3));
            Vec3 doorCenter = pos.m_252807_();
            Player player = event.getEntity();

            for (HeadlessVillagerEntity villager : villagers) {
                if (!villager.waitingForDoorOpen) continue;

                // Both vectors are measured horizontally from the door centre (along the door's facing
                // for doors); a negative dot product means the two stand on opposite sides.
                Vec3 toPlayer = player.m_20182_().m_82546_(doorCenter).m_82542_(1, 0, 1);
                Vec3 toVillager = villager.m_20182_().m_82546_(doorCenter).m_82542_(1, 0, 1);
                if (state.m_60734_() instanceof DoorBlock) {
                    // For doors, both offsets are cut down to their part along the facing axis, so
                    // sideways position does not matter. Example: facing (0,0,1), player offset
                    // (2,0,-1.5) becomes (0,0,-1.5), villager offset (-1,0,0.8) becomes (0,0,0.8),
                    // and their dot product of -1.2 triggers the release. Levers and buttons keep
                    // the full horizontal offsets.
                    Vec3 facing = Vec3.m_82528_(state.m_61143_(DoorBlock.f_52726_).m_122436_());
                    toPlayer = facing.m_82490_(toPlayer.m_82526_(facing));
                    toVillager = facing.m_82490_(toVillager.m_82526_(facing));
                }

                // player and villager are on opposite sides of the door
                if (toPlayer.m_82526_(toVillager) < 0) {
                    // Clearing the flag first means a later click on the same door skips this
                    // villager, so the scare and the counter run once per villager.
                    villager.waitingForDoorOpen = false;
                    BloodManager.doSplatterAndBleed(villager);
                    PlayerProgressManager.triggerFlag(player, ProgressFlag.OPENED_DOOR_FOR_HEADLESS);
                    PlayerProgressManager.triggerFlag(player, ProgressFlag.SAW_HEADLESS_VILLAGER);
                    PlayerProgressManager.incrementHeadlessVillagersSeen(player);
                    // Sends value 1 under this key to the clients tracking the villager, not just
                    // to the clicking player.
                    NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                            new IntValuePacket(villager.m_20148_(), "headless_villager_is_visible", 1));

                    ServerSoundUtil.playMusicNear(villager, ModSounds.JUMPSCARE_LONG_ID);
                    PlayerDataUtil.setDoorOpened(event.getEntity(), true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;

        Entity entity = event.getEntity();
        if (entity instanceof HeadlessVillagerEntity) {
            CompoundTag data = entity.getPersistentData();
            // The first join finds no entry and writes false. A later join that finds false flips
            // it to true, and true stays true. So the entry reads true from the second join
            // onward.
            if (data.m_128441_(NEEDS_REMOVAL)) {
                if (!data.m_128471_(NEEDS_REMOVAL))
                    data.m_128379_(NEEDS_REMOVAL, true);
            } else
                data.m_128379_(NEEDS_REMOVAL, false);
        }
    }
}
