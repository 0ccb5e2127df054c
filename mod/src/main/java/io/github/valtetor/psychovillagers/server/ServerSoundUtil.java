/*
 * Sends sound playback packets from the server. They go to clients tracking an entity, to players
 * near it, or, for chase music, to a chosen audience around a psycho.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.network.stc.PlayEntitySoundPacket;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/// Convenience wrapper for the server-to-client entity sound packets.
public class ServerSoundUtil {
    /**
     * Radius in blocks for chase music, compared squared, so 12 gives 144.
     */
    public static final int CHASE_MUSIC_RANGE = 12;

    /// Play a sound from an entity's position via tracking packet (by string ResourceLocation).
    public static void playEntitySound(Entity entity, String soundId) {
        PlayEntitySoundPacket.sendToTracking(entity, soundId);
    }

    /// Play a sound from an entity's position via tracking packet (by SoundEvent).
    public static void playEntitySound(Entity entity, SoundEvent sound) {
        // Sends the m_11660_ value as a string, the same form the string overload takes.
        PlayEntitySoundPacket.sendToTracking(entity, sound.m_11660_().toString());
    }

    /// Make a psycho laugh.
    public static void makePsychoLaugh(Entity entity) {
        PlayEntitySoundPacket.sendToTracking(entity, ModSounds.VILLAGER_PSYCHO_LAUGH_SOUND_ID);
    }

    public static void playChaseStartMusicNear(Entity entity, LivingEntity target) {
        sendChaseSoundToAudience(entity, target, ModSounds.CHASE_START_ID);
    }

    public static void updateChaseLoopMusicNear(Entity entity, LivingEntity target) {
        sendChaseSoundToAudience(entity, target, ModSounds.CHASE_LOOP_ID);
    }

    public static void playChaseEndMusicNear(Entity entity, LivingEntity target) {
        sendChaseSoundToAudience(entity, target, ModSounds.CHASE_END_ID);
    }

    /**
     * Sends the sound tied to the psycho's m_19879_ id to each player in its server level who is
     * the target player or within CHASE_MUSIC_RANGE; does nothing outside a server level.
     */
    private static void sendChaseSoundToAudience(Entity psycho, LivingEntity target, String soundId) {
        if (!(psycho.m_9236_() instanceof ServerLevel serverLevel)) return;

        double rangeSq = CHASE_MUSIC_RANGE * CHASE_MUSIC_RANGE;
        for (ServerPlayer player : serverLevel.m_6907_()) {
            // The target player is handled first so it hears the music at any distance, and the
            // continue keeps it from getting a second packet.
            if (target instanceof Player targetPlayer && player == targetPlayer) {
                PlayEntitySoundPacket.sendToPlayer(player, psycho.m_19879_(), soundId);
                continue;
            }

            double distSq = player.m_20280_(psycho);
            if (distSq <= rangeSq) {
                PlayEntitySoundPacket.sendToPlayer(player, psycho.m_19879_(), soundId);
            }
        }
    }

    /// Play a sound near an entity.
    public static void playMusicNear(Entity entity, String soundId) {
        // Uses a fixed radius of 10.
        PlayEntitySoundPacket.sendNearEntity(entity, soundId, 10.0);
    }

    /// Make a villager scream.
    public static void makeVillagerScream(Entity entity) {
        PlayEntitySoundPacket.sendToTracking(entity, ModSounds.VILLAGER_SCREAM_SOUND_ID);
    }
}
