/*
 * Reacts to two server events for the psycho villager features. On each hurt, it refreshes a
 * psycho's attack timer and marks villagers and animals a psycho kills, crediting nearby players
 * as witnesses. It also makes a kill target flee from a player striking with a corpse-dropping
 * item and records a player's first psycho encounter with a delayed paranoia timer. A psycho that
 * a non-target player would kill instead heals and counter-attacks. Each player tick, it
 * periodically checks whether the player saw a psycho and whether a pending paranoia episode
 * should fire.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.network.stc.ParanoiaPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayEntitySoundPacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoStateMachine;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ServerEventListener {
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        //region COOLDOWN TIMER
        if (event.getEntity() instanceof Villager victim &&
                (PsychoDataUtil.isSerialKiller(victim))) {

            // A hurt psycho refreshes its attack timer through its goal, if it has one.
            PsychoKillerGoal psychoGoal = PsychoKillerGoal.getKillerMurderGoal(victim);
            if (psychoGoal != null) {
                psychoGoal.refreshAttackTimer();
            }
        }

        if (event.getEntity() instanceof Villager || event.getEntity() instanceof Animal) {
            var entity = event.getEntity();

            // The hit counts as lethal when the amount brings the entity's m_21223_ value to zero
            // or below: a value of 4 with an amount of 5 gives -1, so it qualifies.
            if (entity.m_21223_() - event.getAmount() <= 0){
                if (event.getSource().m_7639_() instanceof Villager v && PsychoDataUtil.isSerialKiller(v)) {
                    // Flags the victim in its persistent data, then credits every server player
                    // inside a box grown by 20 around it with witnessing a psycho kill.
                    entity.getPersistentData().m_128379_("pv_killed_by_psycho", true);

                    if (entity.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_6249_(entity,
                                entity.m_20191_().m_82400_(20.0),
                                e -> e instanceof ServerPlayer)
                                .stream()
                                .map(e -> (ServerPlayer) e)
                                .forEach(p -> PlayerProgressManager.triggerFlag(p, ProgressFlag.WITNESSED_PSYCHO_KILL));
                    }
                }
            }

            //region TARGET ESCAPE
            // Attacker player holding a corpse-dropping item
            if (event.getSource().m_7639_() instanceof Player player) {
                // Any hit on a villager or animal by a player holding a corpse-dropping item in
                // the main hand makes that entity flee, lethal or not.
                if (CorpseOnDeathEventHandler.hasCorpseDroppingItemInMainHand(player)) {
                    PsychoStateMachine.fleeFromKillTarget(player, entity);
                }
            }
            //endregion
        }
        //endregion

        //region TARGET (PLAYER)
        if (event.getEntity() instanceof Player player) {
            //region PSYCHO ENCOUNTER
            if (event.getSource().m_7639_() != null) {
                if (event.getSource().m_7639_() instanceof Villager villager) {
                    if (PsychoDataUtil.isSerialKiller(villager)) {
                        PlayerProgressManager.triggerFlag(player, ProgressFlag.ENCOUNTERED_PSYCHO);
                        PlayerProgressManager.triggerFlag(player, ProgressFlag.CHASED_BY_PSYCHO);

                        // Flags trigger on every hit, but the encounter marker and the paranoia
                        // timer are set only once. The timer lands 12000 plus a random 0 to 35999
                        // ticks ahead, so at tick 1000 with a roll of 6000 it is 19000.
                        if (!PlayerDataUtil.hasEncounteredPsycho(player)) {
                            PlayerDataUtil.setEncounteredPsycho(player, true);
                            PlayerDataUtil.setNextParanoidEventTime(player,
                                    player.m_9236_().m_46467_() + 12000 + ThreadLocalRandom.current().nextInt(36000));
                        }
                    }
                }
            }
            //endregion
        }
        //endregion

        //region SURVIVED (PSYCHO)
        else if (event.getEntity() instanceof Villager villager) {
            if (PsychoDataUtil.isSerialKiller(villager)) {
                if (event.getSource().m_7639_() != null) {
                    if (event.getSource().m_7639_() instanceof Player player) {
                        long lastHealUp = villager.getPersistentData().m_128454_("psycho_last_healed_up");
                        // A lethal player hit is averted only if more than 200 ticks (10 * 20)
                        // have passed since the last save. For example, a save at 1000 with now at
                        // 1150 gives 1200 < 1150, which is false, so the hit lands. A missing
                        // timestamp reads as 0.
                        if (villager.m_21223_() - event.getAmount() <= 0 && lastHealUp + 10 * 20 < player.m_9236_().m_46467_()) {
                            villager.getCapability(ModCapabilities.VILLAGER_PSYCHO).ifPresent(cap -> {
                                IVillagerPsychoCapability psychoCap = (IVillagerPsychoCapability) cap;
                                // The psycho's own current target gets no such protection, and the
                                // hit goes through.
                                if (psychoCap.getTargetUUID() != null && psychoCap.getTargetUUID().equals(player.m_20148_())) {
                                    return;
                                }

                                // The timestamp is written first, so further hits within the
                                // cooldown are refused even before the deferred task runs.
                                villager.getPersistentData().m_128356_("psycho_last_healed_up", player.m_9236_().m_46467_());
                                // Heal, panic reset and forced attack run later on the server
                                // executor, with the reset before the attack so its clearing does
                                // not undo the new target. The event is cancelled at once, so this
                                // hit deals no damage.
                                villager.m_20194_().execute(() -> {
                                    villager.m_21153_(villager.m_21233_());
                                    PsychoKillerGoal.resetPanic(villager);
                                    PsychoKillerGoal.forcePsychoAttack(villager, player);
                                });
                                event.setCanceled(true);
                            });
                        }
                    }
                }
            }
        }
        //endregion
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase on the server side passes, which is what makes the ServerPlayer cast
        // below hold.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side.isClient()) return;

        ServerPlayer player = (ServerPlayer) event.player;

        //region WITNESS
        if (event.player.m_9236_().m_46467_() % 60L == 0 && !event.player.getPersistentData().m_128471_("pv_was_near_psycho")) {
            var closeVillagers = player.m_284548_().m_6249_(player,
                    player.m_20191_().m_82400_(16.0),
                    e -> e instanceof Villager v && (player.m_142582_(e) && PsychoDataUtil.isSerialKiller(v)));

            if (!closeVillagers.isEmpty()) {
                event.player.getPersistentData().m_128379_("pv_was_near_psycho", true);
                PlayerProgressManager.triggerFlag(event.player, ProgressFlag.WAS_NEAR_PSYCHO);
            }
        }
        //endregion

        //region PARANOIA
        if (event.player.m_9236_().m_46467_() % 200L == 0) {
            long nextParanoid = PlayerDataUtil.getNextParanoidEventTime(event.player);

            // A stored -1 means no episode is pending; the two box searches run only after the
            // stored time has passed.
            if (nextParanoid != -1 && event.player.m_9236_().m_46467_() > nextParanoid) {
                // Optimization: Only run heavy AABB check if timer is up
                var closeVillagers = player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(16),
                        e -> e instanceof Villager && player.m_142582_(e));

                var nearbyPsychoVillagers = player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(80),
                        e -> e instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager));

                // Fires only with at least three villagers within 16 passing m_142582_ and at
                // least one psycho within 80. Resetting the timer to -1 stops repeats until a new
                // timer is set.
                if (closeVillagers.size() >= 3 && !nearbyPsychoVillagers.isEmpty()) {
                    PlayerDataUtil.setNextParanoidEventTime(event.player, -1);
                    PlayerProgressManager.triggerFlag(event.player, ProgressFlag.EXPERIENCED_PARANOIA);
                    // The effect lasts 400 ticks, matching the 400 sent in the packet, and is not
                    // reapplied while one is present.
                    if (!player.m_21023_(MobEffects.f_19604_)) {
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 400, 0, false, false, true));
                    }
                    ParanoiaPacket.sendTo(player, 400L);
                    PlayEntitySoundPacket.sendToPlayer(player, ModSounds.PARANOIA_ID);
                }
            }
        }
        //endregion
    }
}
