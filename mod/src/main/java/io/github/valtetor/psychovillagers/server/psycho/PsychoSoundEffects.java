/*
 * Sends the sound and music cues for one psycho's chase and attack, and records player progress
 * flags along the way. The chase start, loop and end calls do nothing for a labyrinth copy of the
 * psycho, while the first-attack and tension calls do not check for copies. Chase start plays a
 * laugh and the start music, flags a chased player, and plays an echo scream from the target
 * unless the target is itself a serial killer. startRisingTension and stopRisingTension send the
 * tension cue, or its stop cue, to a player target.
 */
package io.github.valtetor.psychovillagers.server.psycho;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.PlayEntitySoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayVillagerScreamSoundPacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.ServerSoundUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Handles all sound effects related to psycho villager behavior
 */
public class PsychoSoundEffects {

    private final Villager psychoVillager;

    public PsychoSoundEffects(Villager psychoVillager) {
        this.psychoVillager = psychoVillager;
    }

    /**
     * Plays sounds when chase starts
     */
    public void playChaseStartSounds(LivingEntity target) {
        if (LabyrinthCopy.isCopy(psychoVillager)) return;

        // Play psycho laugh
        ServerSoundUtil.makePsychoLaugh(psychoVillager);

        // Play chase start music
        ServerSoundUtil.playChaseStartMusicNear(psychoVillager, target);
        // The chase flag is set before the echo check, so a player is flagged even when no scream
        // plays.
        if (target instanceof Player player) {
            PlayerProgressManager.triggerFlag(player, ProgressFlag.CHASED_BY_PSYCHO);}

        // Play echo scream unless the target is a psycho
        if (CommonConfig.DEBUG || !isSerialKiller(target)) {
            ServerSoundUtil.playEntitySound(target, ModSounds.VILLAGER_ECHO_SCREAM_ID);

            if (target.m_9236_() instanceof ServerLevel serverLevel) {
                int echoMinRange = 16;
                // Only players found around the target at a distance greater than 16 get the
                // heard-scream flag, so players close to the chase are not flagged.
                serverLevel.m_6249_(target, target.m_20191_().m_82400_(60), e -> e instanceof ServerPlayer).stream().map(e -> (ServerPlayer) e).forEach(p -> {
                    double distance = p.m_20270_(target);
                    if (distance > echoMinRange) {
                        PlayerProgressManager.triggerFlag(p, ProgressFlag.HEARD_ECHO_SCREAM);
                    }
                });
            }
        }
    }

    /**
     * Updates chase loop music
     */
    public void updateChaseMusic(LivingEntity target) {
        if (LabyrinthCopy.isCopy(psychoVillager)) return;

        ServerSoundUtil.updateChaseLoopMusicNear(psychoVillager, target);
    }

    /**
     * Plays chase end music
     */
    public void playChaseEndSounds(LivingEntity target) {
        if (LabyrinthCopy.isCopy(psychoVillager)) return;

        ServerSoundUtil.playChaseEndMusicNear(psychoVillager, target);
    }

    /**
     * Plays first attack sounds (villager scream for other villagers)
     */
    public void playFirstAttackSounds(LivingEntity target) {
        // Sent to every client tracking the psycho and carries the target's entity id.
        // Non-villager and psycho targets produce no scream.
        if (target instanceof Villager && !isSerialKiller(target)) {
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY.with(() -> psychoVillager),
                    new PlayVillagerScreamSoundPacket(target.m_19879_())
            );
        }
    }

    public void startRisingTension(LivingEntity target) {
        // Roleplay mode blocks the cue before the music options are checked.
        if (CommonConfig.ROLEPLAY.get()) return;
        if (CommonConfig.PLAY_HORROR_MUSIC.get() && CommonConfig.PLAY_RISING_TENSION.get()) {
            if (target instanceof ServerPlayer player) {
                boolean chasedBefore = PlayerProgressManager.hasFlag(player, ProgressFlag.CHASED_BY_PSYCHO);
                // A player's first chase always gets the cue; later chases need low health.
                // Example with max health 20: no armor needs health below 13.33, armor 1 or 2
                // needs below 10, and any armor needs below 6.67.
                if (chasedBefore) {
                    float health = player.m_21223_();
                    float maxHealth = player.m_21233_();
                    int armor = player.m_21230_();

                    boolean qualifies = (armor == 0 && health < maxHealth * 2.0f / 3.0f) || // 1. Fully unarmored and health under 2/3
                            (armor < 3 && health < maxHealth * 0.5f) ||                          // 2. Partially armored and health under half
                            (health < maxHealth / 3.0f);                                         // 3. Health under 1/3

                    if (!qualifies) return;
                }

                PlayEntitySoundPacket.sendToPlayer(player, psychoVillager.m_19879_(), ModSounds.RISING_TENSION_ID);
            }
        }
    }

    public void stopRisingTension(LivingEntity target) {
        // The stop cue ignores the config options, so a cue started before the options changed can
        // still be stopped.
        if (target instanceof ServerPlayer player) {
            PlayEntitySoundPacket.sendToPlayer(player, psychoVillager.m_19879_(), ModSounds.RISING_TENSION_STOP_ID);
        }
    }

    /**
     * Checks the same flag as PsychoDataUtil.isSerialKiller.
     */
    private boolean isSerialKiller(LivingEntity villager) {
        return villager.getPersistentData().m_128471_("serial_killer");
    }
}
