/*
 * Reacts to server-side Forge events for the psycho villagers. Hurt events refresh a psycho's
 * attack timer, tag lethal psycho kills and notify nearby players' progress, and start fleeing
 * after hits from a corpse-dropping item. They also make roleplay murder-weapon victims scream,
 * record a player's first psycho encounter and may grant a psycho a second wind. Death events
 * stamp the kill tick that opens the second-wind window, and living ticks silence hunting psychos.
 * Player ticks check psycho proximity every 60 game ticks and the scheduled paranoia event every
 * 200. Timestamps and flags are kept in the entities' persistent NBT data.
 */
package io.github.valtetor.psychovillagers.server;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthManager;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.ParanoiaPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayEntitySoundPacket;
import io.github.valtetor.psychovillagers.network.stc.PlayVillagerScreamSoundPacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoStateMachine;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber()
public class ServerEventListener {

    // Ticks after a kill during which the second wind can fire without cooldown, and the cooldown otherwise.
    private static final int SECOND_WIND_POST_KILL_WINDOW_TICKS = 120;
    /**
     * These two timings work together. For example, a hit 100 ticks after a kill is inside the
     * 120-tick window and ignores the 200-tick cooldown.
     */
    private static final int SECOND_WIND_COOLDOWN_TICKS = 200;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) return;

        // Runs for every hit on a psycho, lethal or not, before the second-wind logic further
        // down.
        if (event.getEntity() instanceof Villager hurtVillager && PsychoDataUtil.isSerialKiller(hurtVillager)) {
            PsychoKillerGoal psychoGoal = PsychoKillerGoal.getKillerMurderGoal(hurtVillager);
            if (psychoGoal != null) psychoGoal.refreshAttackTimer();
        }

        if (event.getEntity() instanceof Villager || event.getEntity() instanceof Animal) {
            LivingEntity beingHit = event.getEntity();
            // A hit counts as lethal when current health minus the event amount is at or below
            // zero. For example, 4 health and 4 damage gives 0, which is lethal.
            if (beingHit.m_21223_() - event.getAmount() <= 0) {
                if (event.getSource().m_7639_() instanceof Villager murderer && PsychoDataUtil.isSerialKiller(murderer)) {
                    beingHit.getPersistentData().m_128379_("pv_killed_by_psycho", true);
                    
                    // Trigger "WITNESSED_PSYCHO_KILL" for players near the violent event
                    if (beingHit.m_9236_() instanceof ServerLevel serverLevel) {
                        // Every server player inside the victim's box grown by 20 gets the flag.
                        // Line of sight is not checked.
                        serverLevel.m_6249_(beingHit, beingHit.m_20191_().m_82400_(20.0D), e -> e instanceof ServerPlayer)
                                .stream().map(e -> (ServerPlayer)e)
                                .forEach(p -> PlayerProgressManager.triggerFlag(p, ProgressFlag.WITNESSED_PSYCHO_KILL));
                    }
                }
            }

            // Fires for any hit on a villager or animal, lethal or not, whenever the attacking
            // player holds a corpse-dropping item in the main hand.
            if (event.getSource().m_7639_() instanceof Player player && CorpseOnDeathEventHandler.hasCorpseDroppingItemInMainHand(player)) {
                PsychoStateMachine.fleeFromKillTarget(player, beingHit);
            }

            if (beingHit instanceof Villager hitVillager && !PsychoDataUtil.isSerialKiller(hitVillager)) {
                if (event.getSource().m_7639_() instanceof Player attacker
                        && (CommonConfig.ROLEPLAY.get() && CommonConfig.PLAY_JUMPSCARE_SOUNDS.get() && MurderWeapon.isHoldingMurderWeapon(attacker))
                        && !attacker.m_7500_() && !attacker.m_5833_()
                        && hitVillager.getPersistentData().m_128454_("pv_last_murder_scream") + 200L < hitVillager.m_9236_().m_46467_()) {

                    // The new time is stored before sending, so further hits within 200 ticks stay
                    // silent. For example, after a scream at tick 1000, a hit at 1200 fails (1200
                    // < 1200 is false) and a hit at 1201 screams. A missing tag reads as 0.
                    hitVillager.getPersistentData().m_128356_("pv_last_murder_scream", hitVillager.m_9236_().m_46467_());

                    // The packet goes to clients tracking the villager, and the echo scream is
                    // also played through the server sound helper.
                    NetworkHandler.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> hitVillager), new PlayVillagerScreamSoundPacket(hitVillager.m_19879_()));
                    ServerSoundUtil.playEntitySound(hitVillager, ModSounds.VILLAGER_ECHO_SCREAM_ID);
                }
            }
        }

        if (event.getEntity() instanceof Player player) {
            if (event.getSource().m_7639_() != null && event.getSource().m_7639_() instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager)) {
                PlayerProgressManager.triggerFlag(player, ProgressFlag.ENCOUNTERED_PSYCHO);
                PlayerProgressManager.triggerFlag(player, ProgressFlag.CHASED_BY_PSYCHO);

                if (!PlayerDataUtil.hasEncounteredPsycho(player)) {
                    // first time encounter by player
                    // setup an event for later
                    PlayerDataUtil.setEncounteredPsycho(player, true);
                    // Because the encounter flag is set here, the event is scheduled only once per
                    // player, between 6000 and 47999 ticks after the first hit.
                    PlayerDataUtil.setNextParanoidEventTime(player,
                            player.m_9236_().m_46467_() + 6000L + ThreadLocalRandom.current().nextInt(42000));
                }
            }
        } else if (event.getEntity() instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager)) {
            // The else-if limits the second wind to psycho villagers; a player being hit never
            // reaches it.
            tryPsychoSecondWind(event, villager);
        }
    }

    // Second wind: the psycho heals up fully and turns on its attacker, cancelling a lethal hit.
    private static void tryPsychoSecondWind(LivingHurtEvent event, Villager villager) {
        if (!CommonConfig.PSYCHO_SECOND_WIND.get()) return;
        // Never interfere with labyrinth copies or a pending death.
        if (LabyrinthCopy.isCopy(villager) || LabyrinthManager.isPendingDeath(villager)) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == villager) return;

        long now = villager.m_9236_().m_46467_();

        boolean lethal = villager.m_21223_() - event.getAmount() <= 0;
        long lastKill = villager.getPersistentData().m_128454_("psycho_last_kill_tick");
        // The lastKill > 0 guard stops a missing tag, which reads as 0, from counting as a recent
        // kill. For example, a kill at 5000 and a hit at 5100 gives 100 ≤ 120, so justKilled is
        // true.
        boolean justKilled = lastKill > 0 && now - lastKill <= SECOND_WIND_POST_KILL_WINDOW_TICKS;

        if (!lethal && !justKilled) return; // only a lethal hit or the aftermath of a kill

        // Inside the post-kill window the heal-up is not limited by the cooldown; outside it, it is.
        boolean gatedByCooldown = !justKilled;
        long lastHealUp = villager.getPersistentData().m_128454_("psycho_last_healed_up");
        // For example, with a last heal-up at 8000, a hit at 8200 is blocked (8200 >= 8200) and
        // one at 8201 passes.
        if (gatedByCooldown && lastHealUp + SECOND_WIND_COOLDOWN_TICKS >= now) return;

        // Don't heal up if the attacker is the one he's currently hunting.
        IVillagerPsychoCapability data = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO).orElse(null);
        UUID targetUUID = data == null ? null : data.getTargetUUID();
        // A hit from the psycho's current target never triggers the second wind, so the fight
        // continues.
        if (targetUUID != null && targetUUID.equals(attacker.m_20148_())) return;

        if (gatedByCooldown) {
            // Only heal-ups outside the post-kill window stamp the cooldown. Heals within the
            // window do not delay the next gated heal.
            villager.getPersistentData().m_128356_("psycho_last_healed_up", now);
        }

        // The heal, panic reset and forced attack are queued on the server executor instead of
        // running inside the hurt handler. The order matters: resetPanic stops the goals first,
        // then forcePsychoAttack restarts the hunt aimed at the attacker.
        villager.m_20194_().execute(() -> {
            villager.m_21153_(villager.m_21233_());
            PsychoKillerGoal.resetPanic(villager);
            PsychoKillerGoal.forcePsychoAttack(villager, attacker);
        });

        if (lethal) {
            // Only a lethal hit is cancelled. A non-lethal hit within the post-kill window still
            // lands, and the heal follows.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // A kill starts the post-kill window so the heal-up can fire in its aftermath.
        if (event.getSource().m_7639_() instanceof Villager killer
                && PsychoDataUtil.isSerialKiller(killer) && killer != event.getEntity()) {
            // Self-kills are excluded, so they never open the post-kill window.
            killer.getPersistentData().m_128356_("psycho_last_kill_tick", killer.m_9236_().m_46467_());
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // keep the psycho quiet while it hunts.
        if (event.getEntity() instanceof Villager villager && !villager.m_9236_().f_46443_
                && PsychoDataUtil.isSerialKiller(villager) && PsychoKillerGoal.isHunting(villager)) {
            // Rewritten on every living tick while the hunt lasts. Each call also looks the goal
            // up again through isHunting.
            villager.f_21363_ = -villager.m_8100_(); // zero ambient noise all hunt
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick on the server only, and never in the labyrinth dimension.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side.isClient()) return;
        if (LabyrinthDimension.isLabyrinth(event.player.m_9236_())) return;

        ServerPlayer player = (ServerPlayer) event.player;

        // Timing uses the level's tick count, not a per-player counter, so all players in a level
        // are checked on the same ticks.
        if (event.player.m_9236_().m_46467_() % 60 == 0) {
            // Once set, the NBT flag skips the scan for good, so the progress flag fires at most
            // once per player.
            if (!event.player.getPersistentData().m_128471_("pv_was_near_psycho")) {
                List<Entity> closeVillagers = player.m_284548_().m_6249_(player, player.m_20191_()
                                        .m_82400_(16.0D),
                                e -> e instanceof Villager v && player.m_142582_(e) && PsychoDataUtil.isSerialKiller(v));

                if (!closeVillagers.isEmpty()) {
                    event.player.getPersistentData().m_128379_("pv_was_near_psycho", true);
                    PlayerProgressManager.triggerFlag(event.player, ProgressFlag.WAS_NEAR_PSYCHO);
                }
            }
        }

        if (event.player.m_9236_().m_46467_() % 200 == 0) {
            long nextParanoid = PlayerDataUtil.getNextParanoidEventTime(event.player);
            // -1 means no event is pending. Because this is checked only every 200 ticks, the
            // event can come up to 200 ticks after the scheduled time, and it keeps retrying every
            // 200 ticks until the conditions hold.
            if (nextParanoid != -1 && event.player.m_9236_().m_46467_() > nextParanoid) {
                List<Entity> closeVillagers = player.m_284548_().m_6249_(player, player.m_20191_()
                                        .m_82400_(16.0D),
                                e -> e instanceof Villager && player.m_142582_(e));

                List<Entity> nearbyPsychoVillagers = player.m_284548_().m_6249_(player, player.m_20191_()
                                        .m_82400_(80.0D),
                                e -> e instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager));

                // Psychos count toward the three close villagers, so a psycho alone is not enough
                // but can help reach the count. At least one psycho must also be within the box
                // grown by 80.
                if (closeVillagers.size() >= 3 && !nearbyPsychoVillagers.isEmpty()) {
                    // Resetting to -1 makes the paranoia event fire at most once per scheduled
                    // time.
                    PlayerDataUtil.setNextParanoidEventTime(event.player, -1L);
                    PlayerProgressManager.triggerFlag(event.player, ProgressFlag.EXPERIENCED_PARANOIA);

                    // The effect lasts 400 ticks at amplifier 0 and is added only if the player
                    // does not already have it. The paranoia packet uses the same 400.
                    if (!player.m_21023_(MobEffects.f_19604_))
                        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 400, 0, false, false, true));

                    ParanoiaPacket.sendTo(player, 400L);
                    PlayEntitySoundPacket.sendToPlayer(player, ModSounds.PARANOIA_ID);
                }
            }
        }
    }

}
