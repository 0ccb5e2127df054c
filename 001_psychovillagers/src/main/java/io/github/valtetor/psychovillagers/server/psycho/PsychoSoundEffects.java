/*
 * Plays the chase and attack sound cues for one psycho villager through ServerSoundUtil and a
 * network packet. It also raises player progress flags. The chase-start call sets the flags for a
 * chased player and for distant players who hear the echo scream. Later calls update and end the
 * chase music around the same target.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.PlayVillagerScreamSoundPacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.ServerSoundUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.network.PacketDistributor;

public class PsychoSoundEffects {
    private final Villager psychoVillager;

    public PsychoSoundEffects(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;
    }

    public void playChaseStartSounds(LivingEntity target) {
        ServerSoundUtil.makePsychoLaugh(psychoVillager);
        ServerSoundUtil.playChaseStartMusicNear(psychoVillager, target);

        if (target instanceof net.minecraft.world.entity.player.Player player) {
            PlayerProgressManager.triggerFlag(player, ProgressFlag.CHASED_BY_PSYCHO);
        }

        // Targets that are themselves psychos get no echo scream, except when DEBUG is on.
        if (CommonConfig.DEBUG || !isSerialKiller(target)) {
            ServerSoundUtil.playEntitySound(target, ModSounds.VILLAGER_ECHO_SCREAM_ID);
            if (target.m_9236_() instanceof ServerLevel serverLevel) {
                // Collects the server players inside the target's box grown by 60 in each
                // direction.
                serverLevel.m_6249_(target, target.m_20191_().m_82400_(60), e -> e instanceof ServerPlayer).stream().map(e -> (ServerPlayer) e).forEach(p -> {
                    int echoMinRange = 16;
                    double distance = p.m_20270_(target);
                    // Only listeners farther than 16 earn the flag. Example: a player 20 away gets
                    // HEARD_ECHO_SCREAM; one 10 away does not.
                    if (distance > echoMinRange) {
                        PlayerProgressManager.triggerFlag(p, ProgressFlag.HEARD_ECHO_SCREAM);
                    }
                });
            }
        }
    }

    public void updateChaseMusic(LivingEntity target) {
        ServerSoundUtil.updateChaseLoopMusicNear(psychoVillager, target);
    }

    public void playChaseEndSounds(LivingEntity target) {
        ServerSoundUtil.playChaseEndMusicNear(psychoVillager, target);
    }

    public void playFirstAttackSounds(LivingEntity target) {
        // Only non-psycho villager targets scream here; player targets get nothing from this call.
        if (target instanceof Villager && !isSerialKiller(target)) {
            // The packet goes to players tracking the psycho, not the target, and carries the
            // target's m_19879_ value.
            NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> psychoVillager), new PlayVillagerScreamSoundPacket(target.m_19879_()));
        }
    }

    /**
     * Reads the same "serial_killer" key as PsychoDataUtil.isSerialKiller.
     */
    private boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }
}
