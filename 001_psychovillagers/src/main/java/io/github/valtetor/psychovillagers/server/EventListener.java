/*
 * Server-side Forge event handlers that carry out the psycho-villager rules. They decide which
 * villagers become psychos at spawn and give villagers their goals when they join a level. They
 * turn deaths into memories, witness reports, drops, progress flags and purge score, and let
 * players examine corpses with a notepad or bury them with a shovel. Every handler is static, and
 * they share a few static fields: a queue of delayed tasks drained each server tick, a flag that
 * makes the purge siren play once per window, and counters that steer the psycho roll across
 * successive spawns. A psycho wanderer that kills a player is given a despawn tick in
 * onPlayerDeath, and onEntityTick later acts on it. Most handlers return early on the client.
 */
package io.github.valtetor.psychovillagers.server;

import com.mojang.logging.LogUtils;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModItems;
import io.github.valtetor.psychovillagers.ModSounds;
import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.common.CorpseUtil;
import io.github.valtetor.psychovillagers.common.IAnimalCorpse;
import io.github.valtetor.psychovillagers.common.PlayerDataUtil;
import io.github.valtetor.psychovillagers.dialogue.DialogueManager;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.network.NetworkHandler;
import io.github.valtetor.psychovillagers.network.stc.IntValuePacket;
import io.github.valtetor.psychovillagers.network.stc.PlayEntitySoundPacket;
import io.github.valtetor.psychovillagers.progress.PlayerProgressManager;
import io.github.valtetor.psychovillagers.progress.ProgressFlag;
import io.github.valtetor.psychovillagers.server.psycho.PsychoDataUtil;
import io.github.valtetor.psychovillagers.server.psycho.PsychoPersistence;
import io.github.valtetor.psychovillagers.villager.VillagerData;
import io.github.valtetor.psychovillagers.villager.VillagerMemory;
import io.github.valtetor.psychovillagers.villager.VillagerNaming;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EventListener {

    /**
     * Used for the spawn-time psycho roll and the nostalgic name picks, separate from any level's
     * own random source.
     */
    private static final Random RANDOM = new Random();
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Counts failed psycho rolls since the last forced psycho. A successful roll leaves it
     * unchanged, so it counts failures overall rather than consecutive ones. On the 11th failure
     * the villager is made a psycho anyway and the count resets to zero.
     */
    private static int chanceFailedTimes = 0;
    /**
     * Psychos spawned since the last non-psycho spawn; once it exceeds 2, the next spawn is forced
     * to be a non-psycho. These counters live only in memory and are shared by every level on the
     * server.
     */
    private static int psychosInARow = 0;
    private static boolean nextIsNotPsychoGuaranteed = false;
    /**
     * Set when the siren plays and cleared only in the quiet parts of the day, so that each siren
     * window plays the sound once.
     */
    private static boolean purgeSoundPlayed = false;

    /**
     * Tasks held for a later server tick. The server runs a task handed to it as soon as it has
     * time, whatever the task's tick, so each one waits here until the tick count reaches its tick.
     */
    private static final List<net.minecraft.server.TickTask> LATER_TASKS = new ArrayList<>();

    @SubscribeEvent
    public static void onLivingSetAttackTarget(LivingChangeTargetEvent event) {
        LivingEntity attacker = event.getEntity();
        var target = event.getNewTarget();
        // A null new target means the entity is dropping its target, so there is nothing to block.
        if (target == null) return;

        // A hostile mob may not target a serial killer while the killer's capability holds a
        // target UUID, so a hunt in progress is not broken up by monsters. Without the capability
        // or a target, the event falls through unchanged.
        if (attacker instanceof Monster && target instanceof Villager villager) {
            if (PsychoDataUtil.isSerialKiller(villager)) {
                LazyOptional<IVillagerPsychoCapability> capOptional = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO, null);
                if (capOptional.isPresent()) {
                    // The value was checked with isPresent just above, so orElseThrow cannot throw
                    // here.
                    IVillagerPsychoCapability cap = capOptional.orElseThrow(IllegalStateException::new);
                    if (cap.getTargetUUID() != null) {
                        event.setCanceled(true);
                        return;
                    }
                }
            }
        }

        // Iron golems are never allowed to target any villager, psychos included.
        if (attacker instanceof IronGolem && target instanceof Villager) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both the START and END phases; filtering to END runs the task
        // queue and the siren check once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        int tick = event.getServer().getTickCount();
        // Looping over a copy lets a running task add new tasks without a
        // ConcurrentModificationException, and running a task only when remove returns true means
        // it runs at most once. Example: a task queued at tick 1000 for tick 1020 is skipped on
        // every tick until the count reaches 1020.
        for (net.minecraft.server.TickTask task : new ArrayList<>(LATER_TASKS)) {
            if (task.getTick() <= tick && LATER_TASKS.remove(task)) task.run();
        }
        handlePurgeSiren(event);
    }

    private static void handlePurgeSiren(TickEvent.ServerTickEvent event) {
        if (!PurgeConfig.enabled) return;

        // The overworld's day time modulo 24000 gives the position in the day cycle, from 0 to
        // 23999, and that one value drives the siren for every player on the server.
        long dayTime = event.getServer().overworld().getDayTime() % 24000L;

        if (!purgeSoundPlayed) {
            // There are two windows, 13301–13899 and 23001–23899. Example: at 13500 every online
            // player gets the siren and the progress flag, and the flag is set, so later ticks in
            // the same window return early.
            if ((dayTime > 13300 && dayTime < 13900) || (dayTime > 23000 && dayTime < 23900)) {
                event.getServer().getPlayerList().getPlayers().forEach(player -> {
                    PlayEntitySoundPacket.sendToPlayer(player, ModSounds.SIREN_ID);
                    PlayerProgressManager.triggerFlag(player, ProgressFlag.HEARD_PURGE_SIREN);
                });
                purgeSoundPlayed = true;
            }
            return;
        }

        // The flag is cleared only outside both windows. Trace: after playing at 13301 it stays
        // set until 14001; the siren plays again from 23001, and the flag stays set through the
        // wrap to 0, where it is cleared.
        if (dayTime < 12000 || (dayTime > 14000 && dayTime < 22000)) {
            purgeSoundPlayed = false;
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Goals and delayed packets are set up only on the server.
        if (event.getLevel().isClientSide) return;
        if (!(event.getEntity() instanceof Villager villager)) return;

        // These two goals are added on every join of any villager, psycho or not.
        villager.goalSelector.addGoal(3, new LookAtSunriseGoal(villager));
        villager.goalSelector.addGoal(2, new NotepadAttentionGoal(villager));

        if (villager.getPersistentData().getBoolean("pv_wanderer")) {
            // The wanderer flag is sent 20 ticks after the join event rather than during it. This
            // lets tracking clients that are not yet listening receive it.
            LATER_TASKS.add(new net.minecraft.server.TickTask(event.getLevel().getServer().getTickCount() + 20, () ->
                NetworkHandler.CHANNEL.send(
                    net.minecraftforge.network.PacketDistributor.TRACKING_ENTITY.with(() -> villager),
                    new IntValuePacket(villager.getUUID(), "pv_wanderer", 1)
                )
            ));
        }

        // This reads the raw persistent flag rather than going through PsychoDataUtil.
        if (villager.getPersistentData().getBoolean("serial_killer")) {
            PsychoPersistence persistence = new PsychoPersistence(villager);
            // A killer that joins again starts with no chase state, no chase timers and an empty
            // main hand, so it doesn't resume an old chase or appear armed.
            persistence.resetChaseState();
            persistence.clearChaseTimers();
            villager.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

            // Prevent duplicate goal registration
            if (PsychoKillerGoal.getKillerMurderGoal(villager) != null) return;

            // The lurking goal is given this same killer goal instance.
            PsychoKillerGoal goal = new PsychoKillerGoal(villager);
            villager.goalSelector.addGoal(2, goal);
            villager.goalSelector.addGoal(3, new PsychoLurkingGoal(villager, goal));
        }
    }

    @SubscribeEvent
    public static void onItemPickUp(EntityItemPickupEvent event) {
    }

    /**
     * Highest priority lets these rules cancel an interaction before lower-priority listeners and
     * the entity's own interaction handling run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        Level level = event.getLevel();

        // On the client nothing is cancelled here, so only the server applies these rules.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)) return;
        ServerLevel serverLevel = (ServerLevel) level;

        // Any shovel buries any corpse type. This is checked first, so holding a shovel never
        // leads to an examination.
        if (CorpseUtil.isCorpse(event.getTarget()) && stack.getItem() instanceof ShovelItem) {
            buryCorpse(event.getTarget(), serverLevel);
            event.setCanceled(true);
            // On the server sidedSuccess(false) yields CONSUME. Every cancelled branch below uses
            // the same result.
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
            return;
        }

        if (event.getTarget() instanceof Villager villager) {
            // A chasing killer cannot be traded with or questioned. Headless villagers are
            // excluded here because a later branch handles them.
            if (PsychoDataUtil.isSerialKiller(villager) && !(event.getTarget() instanceof HeadlessVillagerEntity)) {
                LazyOptional<IVillagerPsychoCapability> capOptional = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO, null);
                if (capOptional.isPresent()) {
                    IVillagerPsychoCapability cap = capOptional.orElseThrow(IllegalStateException::new);
                    if (cap.isChasing()) {
                        event.setCanceled(true);
                        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                        return;
                    }
                }
            }

            // If canQuestion refuses, an action-bar message is shown and the notepad is not used.
            // Otherwise the villager speaks, pays attention to the player for 100, and the notepad
            // loses one durability and gets a 20-tick cooldown. The interaction is cancelled in
            // both cases.
            if (stack.is(ModItems.NOTEPAD.get()) && !(event.getTarget() instanceof HeadlessVillagerEntity)) {
                if (!DialogueManager.canQuestion(villager)) {
                    player.displayClientMessage(Component.translatable("chat.psycho_villagers.already_questioned"), true);
                } else {
                    DialogueManager.say(villager, serverPlayer);
                    NotepadAttentionGoal.makePayAttention(villager, serverPlayer, 100);
                    // The callback runs only if this damage breaks the stack, and it broadcasts
                    // the break effect for the hand that was used.
                    stack.hurtAndBreak(1, player, p -> p.broadcastBreakEvent(event.getHand()));
                    player.getCooldowns().addCooldown(stack.getItem(), 20);
                }
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                return;
            }

            // Headless villagers can never be interacted with. A notepad only yields the
            // unrecognizable note, and other items are cancelled without any effect.
            if (event.getTarget() instanceof HeadlessVillagerEntity headless) {
                if (stack.is(ModItems.NOTEPAD.get())) {
                    player.displayClientMessage(Component.translatable("chat.psycho_villagers.notes.villager_unrecognizable"), false);
                    stack.hurtAndBreak(1, player, p -> p.broadcastBreakEvent(event.getHand()));
                    player.getCooldowns().addCooldown(stack.getItem(), 20);
                }
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
                return;
            }
        }

        // Each examination stamps the corpse with the current game time, sets the progress flag
        // and increments the examined counter again, even for a corpse that was already examined.
        if (event.getTarget() instanceof VillagerCorpseEntity corpse) {
            if (stack.is(ModItems.NOTEPAD.get())) {
                player.displayClientMessage(
                        Component.translatable("chat.psycho_villagers.notes.villager_corpse",
                                corpse.getVictimName(), estimateDeathTime(level, corpse.getDeathTimestamp())),
                        false);
                corpse.markInteracted(level.getGameTime());
                PlayerProgressManager.triggerFlag(serverPlayer, ProgressFlag.EXAMINED_VILLAGER_CORPSE);
                PlayerProgressManager.incrementCorpsesExamined(serverPlayer);
                stack.hurtAndBreak(1, player, p -> p.broadcastBreakEvent(event.getHand()));
                player.getCooldowns().addCooldown(stack.getItem(), 20);
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
            return;
        }

        // Animal remains follow the villager corpse path, but the note carries only the estimated
        // time and no name.
        if (event.getTarget() instanceof IAnimalCorpse animalCorpse) {
            if (stack.is(ModItems.NOTEPAD.get())) {
                player.displayClientMessage(
                        Component.translatable("chat.psycho_villagers.notes.animal_remains",
                                estimateDeathTime(level, animalCorpse.getDeathTimestamp())),
                        false);
                animalCorpse.markInteracted(level.getGameTime());
                PlayerProgressManager.triggerFlag(serverPlayer, ProgressFlag.EXAMINED_ANIMAL_CORPSE);
                PlayerProgressManager.incrementCorpsesExamined(serverPlayer);
                stack.hurtAndBreak(1, player, p -> p.broadcastBreakEvent(event.getHand()));
                player.getCooldowns().addCooldown(stack.getItem(), 20);
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
            return;
        }

        if (event.getTarget() instanceof PlayerCorpseEntity playerCorpse) {
            if (stack.is(ModItems.NOTEPAD.get())) {
                // The examiner is matched to the owner by profile name; a player who examines
                // their own corpse gets the self note, which has no time estimate.
                if (event.getEntity().getGameProfile().getName().equals(playerCorpse.getOwnerName())) {
                    player.displayClientMessage(Component.translatable("chat.psycho_villagers.notes.player_corpse.self"), false);
                } else {
                    player.displayClientMessage(
                            Component.translatable("chat.psycho_villagers.notes.player_corpse",
                                    playerCorpse.getOwnerName(), estimateDeathTime(level, playerCorpse.getDeathTimestamp())),
                            false);
                }
                playerCorpse.markInteracted(level.getGameTime());
                PlayerProgressManager.triggerFlag(serverPlayer, ProgressFlag.EXAMINED_PLAYER_CORPSE);
                PlayerProgressManager.incrementCorpsesExamined(serverPlayer);
                stack.hurtAndBreak(1, player, p -> p.broadcastBreakEvent(event.getHand()));
                player.getCooldowns().addCooldown(stack.getItem(), 20);
            }
            // Items other than a notepad are also cancelled on a player corpse, so nothing else
            // happens.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
        }
    }

    /**
     * Days come from dividing total game ticks by 24000, not from the time of day. Example: now
     * 50000 (day 2) and death 30000 (day 1) gives a difference of 20000 ticks, which is not under
     * 3600, and a day gap of 1, so the result is "yesterday".
     */
    public static Component estimateDeathTime(Level level, long deathTime) {
        long currentTime = level.getGameTime();
        long currentDay = currentTime / 24000L;
        long deathDay = deathTime / 24000L;

        // A timestamp of zero skips the just-now case even when the game time is still small.
        if (currentTime - deathTime < 3600L && deathTime != 0) {
            return Component.translatable("chat.psycho_villagers.notes.time.just_now");
        } else if (currentDay <= deathDay) {
            return Component.translatable("chat.psycho_villagers.notes.time.today");
        } else if (currentDay - deathDay == 1) {
            return Component.translatable("chat.psycho_villagers.notes.time.yesterday");
        } else if (currentDay - deathDay <= 7) {
            return Component.translatable("chat.psycho_villagers.notes.time.this_week");
        } else {
            return Component.translatable("chat.psycho_villagers.notes.time.many_days_ago");
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Corpse entities never drop loot.
        if (entity instanceof IAnimalCorpse || entity instanceof PlayerCorpseEntity
                || entity instanceof VillagerCorpseEntity) {
            event.setCanceled(true);
            return;
        }

        // Every drop stack whose item matches the configured murder weapon item is removed from a
        // psycho's loot.
        if (entity instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager)) {
            Item murderWeapon = MurderWeapon.getMurderWeaponItem();
            event.getDrops().removeIf(drop -> drop.getItem().is(murderWeapon));
        }
    }

    private static void buryCorpse(Entity corpse, ServerLevel level) {
        // A null player sends the sound to everyone nearby, including the player who buried the
        // corpse. The pitch is random between 0.9 and 1.1.
        level.playSound(null, corpse.getX(), corpse.getY(), corpse.getZ(),
                SoundEvents.GRAVEL_PLACE, SoundSource.BLOCKS, 1.0f, 0.9f + level.random.nextFloat() * 0.2f);

        // This makes 20 calls that each send one dirt particle, starting 0.2 above the corpse. The
        // offset arguments are random: ±0.3 on the horizontal axes and 0.1 to 0.4 vertically.
        for (int i = 0; i < 20; i++) {
            double vx = (level.random.nextDouble() - 0.5) * 0.6;
            double vy = 0.1 + level.random.nextDouble() * 0.3;
            double vz = (level.random.nextDouble() - 0.5) * 0.6;
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState()),
                    corpse.getX(), corpse.getY() + 0.2, corpse.getZ(),
                    1, vx, vy, vz, 1.0);
        }

        // Discarding removes the corpse without a death, so no death or drop events fire for it.
        corpse.discard();
    }

    private static void maybeAnnouncePsychoStatus(LivingDeathEvent event, Villager villager) {
        if (!CommonConfig.ANNOUNCE_VILLAGER_PSYCHO_STATUS.get()) return;
        // No announcement is made for a player kill with a corpse-dropping item in the main hand,
        // or for a kill by a serial-killer villager.
        if (event.getSource().getEntity() instanceof Player killer
            && CorpseOnDeathEventHandler.hasCorpseDroppingItemInMainHand(killer)) {
            return;
        }
        if (event.getSource().getEntity() instanceof Villager villagerKiller
            && PsychoDataUtil.isSerialKiller(villagerKiller)) {
            return;
        }

        boolean psycho = PsychoDataUtil.isSerialKiller(villager);
        // The message is a literal English string rather than a translation key.
        Component message = Component.literal(
            VillagerData.getName(villager) + (psycho ? " was a psycho" : " was not a psycho"));

        if (villager.level() instanceof ServerLevel serverLevel) {
            serverLevel.getServer().getPlayerList().broadcastSystemMessage(message, false);
        }
    }

    @SubscribeEvent
    public static void onVillagerDeath(LivingDeathEvent event) {
        // The killer's name is read before recordPsychoKill and the corpse handler run, and the
        // mimic branch below compares against it.
        String killerName = event.getSource().getEntity() instanceof Villager killer
                ? VillagerData.getName(killer) : "someone";

        // Psycho kills are recorded for any victim entity, not only villagers, and only on the
        // server.
        if (!event.getEntity().level().isClientSide
                && event.getSource().getEntity() instanceof Villager psychoKiller
                && PsychoDataUtil.isSerialKiller(psychoKiller)) {
            PsychoDataUtil.recordPsychoKill(psychoKiller, event.getEntity());
        }
        // The corpse handler runs for every death on both sides, before the checks that narrow
        // this method to server-side villagers.
        CorpseOnDeathEventHandler.handle(event);

        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof Villager villager)) return;
        maybeAnnouncePsychoStatus(event, villager);

        ServerLevel level = (ServerLevel) villager.level();
        BlockPos pos = villager.blockPosition();

        String name = "someone";
        // For an undercover mimic, the memory uses the killer's earlier name if that name changed
        // during the calls above. If it is unchanged, the victim's own name is used.
        if (event.getSource().getEntity() instanceof Villager mimicKiller
                && PsychoDataUtil.isMimicUndercover(mimicKiller)) {
            name = !killerName.equals(VillagerData.getName(mimicKiller))
                    ? killerName : VillagerData.getName(villager);
        } else {
            name = VillagerData.getName(villager);
        }
        String victimName = name;

        // One DeathMemory instance is built here and handed to every nearby villager.
        VillagerMemory.DeathMemory deathMemory = new VillagerMemory.DeathMemory(
                villager.getUUID(), name, pos, level.getGameTime());

        if (event.getSource().getEntity() instanceof Villager serialKiller
                && PsychoDataUtil.isSerialKiller(serialKiller)) {

            // During a purge the whole handler returns, so no memories, witnesses, drops, score or
            // chase cleanup follow for a psycho's kill.
            if (PurgeConfig.enabled) return;

            // The victim's box is inflated by 16 on each side, and every villager inside except
            // the victim records the death, the killer included.
            level.getEntitiesOfClass(Villager.class, villager.getBoundingBox().inflate(16.0), v -> v != villager)
                    .forEach(v -> {
                        VillagerData.getMemory(v).addDeath(deathMemory);
                        VillagerData.saveMemory(v);
                    });

            String killerNameStr = VillagerData.getName(serialKiller);
            String killerProfStr = serialKiller.getVillagerData().getProfession().toString().toLowerCase();
            java.util.UUID killerUUID = serialKiller.getUUID();
            BlockPos killPos = villager.blockPosition();
            long killTime = level.getGameTime();

            // Witnesses come from a narrower box, inflated by 8. They must be alive, must not be
            // the victim or the killer, and must have line of sight to the killer.
            level.getEntitiesOfClass(Villager.class, villager.getBoundingBox().inflate(8.0),
                    v -> v != villager && v != serialKiller && v.isAlive())
                    .forEach(witness -> {
                        if (!witness.hasLineOfSight(serialKiller)) return;

                        VillagerMemory.WitnessedMurderMemory witnessMemory = new VillagerMemory.WitnessedMurderMemory(
                                killerUUID, killerNameStr, killerProfStr, victimName, killPos, killTime);
                        VillagerData.getMemory(witness).addWitnessedMurder(witnessMemory);
                        VillagerData.saveMemory(witness);

                        VillagerMemory.WasWitnessedMemory wasWitnessed = new VillagerMemory.WasWitnessedMemory(
                                witness.getUUID(), VillagerData.getName(witness), killTime);
                        VillagerData.getMemory(serialKiller).addWasWitnessed(wasWitnessed);
                        VillagerData.saveMemory(serialKiller);

                        PsychoKillerGoal killerGoal = PsychoKillerGoal.getKillerMurderGoal(serialKiller);
                        if (killerGoal != null) {
                            // Each witness halves the killer's remaining wait from the kill time.
                            // Example: next allowed 12000 ticks after the kill becomes 6000 after
                            // one witness and 3000 after two.
                            long currentNext = killerGoal.getNextMurderAllowedAfterTick();
                            long currentTime = killTime;
                            long remaining = currentNext - currentTime;
                            if (remaining > 0) {
                                killerGoal.setNextMurderAllowedAfterTick(currentTime + remaining / 2L);
                            }
                        }
                    });
        }

        // This branch runs only when a player kills a psycho.
        if (villager.getPersistentData().getBoolean("serial_killer")
                && event.getSource().getEntity() instanceof Player) {
            if (CommonConfig.DO_PSYCHO_DROP.get()) {
                ItemStack itemStack = MurderWeapon.createMurderWeaponItemStack();
                // The damage is (max−5)·(random+0.05), capped at max−1 so the item keeps at least
                // 1 durability. Example: max 250 gives 12 to 257 before the cap, then 12 to 249.
                if (itemStack.isDamageableItem())
                    itemStack.setDamageValue(Math.min(itemStack.getMaxDamage() - 1,
                            (int) ((itemStack.getMaxDamage() - 5) * (Math.random() + 0.05))));

                // A bow gets Power III.
                if (itemStack.is(Items.BOW)) itemStack.enchant(Enchantments.POWER_ARROWS, 3);

                // The name falls back from the stored original name to the custom name, then to
                // "Villager".
                String villagerName = villager.getPersistentData().getString("pv_original_name");
                if (villagerName.isBlank()) {
                    villagerName = villager.getCustomName() != null ? villager.getCustomName().getString() : "Villager";
                }
                // The label is resolved to a plain string here and joined to the name as "<name>'s
                // <label>".
                itemStack.setHoverName(Component.literal(villagerName + "'s "
                        + Component.translatable("label.psycho_villagers.murder_weapon").getString()));

                villager.spawnAtLocation(itemStack);
            }

            // The instanceof check in the condition makes this cast valid.
            Player playerKiller = (Player) event.getSource().getEntity();
            PlayerProgressManager.triggerFlag(playerKiller, ProgressFlag.KILLED_PSYCHO);
            PlayerProgressManager.incrementPsychoKills(playerKiller);

        } else if (!villager.getPersistentData().getBoolean("serial_killer")
                && event.getSource().getEntity() instanceof Player) {
            Player playerKiller = (Player) event.getSource().getEntity();
            // Killing a non-psycho villager records the current game time on the player.
            PlayerDataUtil.setTimeKilledAnInnocent(playerKiller, playerKiller.level().getGameTime());
        }

        // Purge score counts only when the purge score is both active and enabled and the killer
        // is a server player.
        if (PurgeEventHandler.isScoreActive() && PurgeScoreManager.isEnabled()
                && event.getSource().getEntity() instanceof ServerPlayer serverKiller
                && !(event.getEntity() instanceof VillagerCorpseEntity)) {
            // Example: killing a psycho adds 500, while killing an innocent subtracts 2500.
            int delta = villager.getPersistentData().getBoolean("serial_killer") ? 500 : -2500;
            PurgeScoreManager.addKill(serverKiller, delta);
            PurgeEventHandler.syncObjectives(serverKiller.server);
        }

        // A player who kills a psycho wanderer gets a lasting persistent flag as well as the
        // progress flag.
        if (villager.getPersistentData().getBoolean("pv_wanderer")
                && villager.getPersistentData().getBoolean("serial_killer")
                && event.getSource().getEntity() instanceof Player player) {
            player.getPersistentData().putBoolean("pv_killed_psycho_wanderer", true);
            PlayerProgressManager.triggerFlag(player, ProgressFlag.KILLED_PSYCHO_WANDERER);
        }

        // A killer that dies mid-chase plays the chase-end music near itself and its target, then
        // clears the chase state kept in its goal.
        if (villager.getPersistentData().getBoolean("serial_killer")) {
            PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(villager);
            if (goal != null && goal.isChasing()) {
                LivingEntity chaseTarget = goal.getCurrentTarget();
                ServerSoundUtil.playChaseEndMusicNear(villager, chaseTarget);
                goal.clearChaseState();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // This handler deals only with player deaths on the server.
        if (!(event.getEntity() instanceof Player) || event.getEntity().level().isClientSide) return;

        if (event.getEntity() instanceof ServerPlayer serverPlayer
            && (PurgeScoreManager.isEnabled() && PurgeEventHandler.isScoreActive())) {
            PurgeScoreManager.addDeath(serverPlayer);
            PurgeEventHandler.syncObjectives(serverPlayer.server);
        }

        if (event.getSource().getEntity() instanceof Villager villager
                && WandererEventHandler.isWanderer(villager)
                && PsychoDataUtil.isSerialKiller(villager)) {
            // The psycho wanderer is given a despawn tick 60 ticks ahead, and onEntityTick removes
            // it. Because that check runs every 20 ticks, a death at 1005 sets 1065 and the
            // villager is removed at 1080.
            villager.getPersistentData().putLong("pv_despawn_time", villager.level().getGameTime() + 60L);
            Player player = (Player) event.getEntity();
            PlayerProgressManager.triggerFlag(player, ProgressFlag.KILLED_BY_PSYCHO);
            PlayerProgressManager.incrementDeathsByPsycho(player);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) return;
        if (event.getEntity().level().isClientSide) return;
        // Checks run once every 20 game ticks, when the game time is a multiple of 20.
        if (event.getEntity().level().getGameTime() % 20L != 0) return;

        // A sleeping, injured villager heals 1 health each time this check runs.
        if (CommonConfig.HEAL_VILLAGERS_IN_BEDS.get() && villager.isSleeping()
                && villager.getHealth() < villager.getMaxHealth()) {
            villager.heal(1.0f);
        }

        // Naming is retried at each check until the villager has a custom name. Professions with
        // no mapped name therefore get another try every 20 ticks.
        if (CommonConfig.NOSTALGIC_VILLAGERS_COMPAT.get() && !WandererEventHandler.isWanderer(villager)
                && villager.getVillagerData().getProfession() != VillagerProfession.NONE
                && !villager.hasCustomName()) {
            tryApplyNostalgicName(villager);
        }

        if (WandererEventHandler.isWanderer(villager)) {
            long gameTime = event.getEntity().level().getGameTime();

            if (PsychoDataUtil.isSerialKiller(villager)) {
                long despawnTime = villager.getPersistentData().getLong("pv_despawn_time");
                // A despawn time of 0, which is also what an absent key reads as, means no despawn
                // is scheduled.
                if (despawnTime > 0 && gameTime >= despawnTime) {
                    villager.discard();
                    // Returning here skips the purge check for a villager that has already been
                    // discarded.
                    return;
                }
            }

            long purgeDespawnTime = villager.getPersistentData().getLong("pv_purge_despawn_time");
            // A purge despawn also needs WandererEventHandler.isFarAndUntargeted to agree, so a
            // wanderer stays while that check fails.
            if (purgeDespawnTime > 0 && gameTime >= purgeDespawnTime
                    && WandererEventHandler.isFarAndUntargeted(villager)) {
                villager.discard();
            }
        }
    }

    @SubscribeEvent
    public static void onPurgeCorpseTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide) return;
        if (!isCorpseEntity(entity)) return;
        if (entity.level().getGameTime() % 20L != 0) return;

        // An absent deadline reads as 0, and such corpses never despawn through this path.
        long deadline = entity.getPersistentData().getLong("pv_purge_corpse_despawn_at");
        if (deadline > 0 && entity.level().getGameTime() >= deadline) {
            entity.discard();
        }
    }

    private static boolean isCorpseEntity(LivingEntity entity) {
        return entity instanceof IAnimalCorpse
            || entity instanceof PlayerCorpseEntity
            || entity instanceof VillagerCorpseEntity;
    }

    /**
     * The config flag is checked again here because this package-private method can be called
     * without the caller's check. Professions not listed below leave the name null, and nothing is
     * set.
     */
    static void tryApplyNostalgicName(Villager villager) {
        if (!CommonConfig.NOSTALGIC_VILLAGERS_COMPAT.get()) return;
        VillagerProfession prof = villager.getVillagerData().getProfession();
        String name = null;

        if (prof == VillagerProfession.ARMORER) {
            name = RANDOM.nextBoolean() ? "Villager #4" : "Timmy";
        } else if (prof == VillagerProfession.BUTCHER) {
            name = "Barbara";
        } else if (prof == VillagerProfession.CARTOGRAPHER) {
            name = RANDOM.nextBoolean() ? "Nurm" : "Mystery Merchant";
        } else if (prof == VillagerProfession.CLERIC) {
            int r = RANDOM.nextInt(3);
            name = r == 0 ? "Eddy" : r == 1 ? "Village Merchant" : "Enchantsmith";
        } else if (prof == VillagerProfession.FARMER) {
            name = RANDOM.nextBoolean() ? "Donald" : "Gregory";
        } else if (prof == VillagerProfession.LEATHERWORKER) {
            name = RANDOM.nextBoolean() ? "Poophead27" : "Villager #9";
        } else if (prof == VillagerProfession.MASON) {
            name = "Dungeonsmith";
        } else if (prof == VillagerProfession.LIBRARIAN) {
            name = RANDOM.nextBoolean() ? "Testificate Man" : "Dr. Inconsiderate";
        }

        if (name != null) {
            villager.setCustomName(Component.literal(name));
        }
    }

    @SubscribeEvent
    public static void onVillagerSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!(event.getEntity() instanceof Villager villager)) return;

        // While the guarantee flag is set, this spawn skips the roll entirely, and the failure
        // counter is left unchanged.
        if (!nextIsNotPsychoGuaranteed) {
            // In DEBUG mode the chance is fixed at 0.5, whatever the config says.
            float psychoChance = CommonConfig.DEBUG ? 0.5f : CommonConfig.PSYCHO_CHANCE.get().floatValue();
            if (RANDOM.nextFloat() < psychoChance) {
                PsychoDataUtil.setPsycho(villager, RANDOM);
                psychosInARow++;
            } else {
                chanceFailedTimes++;
                // The 11th failed roll since the last forced psycho makes this villager a psycho
                // anyway.
                if (chanceFailedTimes >= 11) {
                    PsychoDataUtil.setPsycho(villager, RANDOM);
                    chanceFailedTimes = 0;
                    psychosInARow++;
                } else {
                    psychosInARow = 0;
                }
            }
        } else {
            // The guaranteed non-psycho clears the flag and the streak, so the check below cannot
            // set the flag again on this spawn.
            nextIsNotPsychoGuaranteed = false;
            psychosInARow = 0;
        }

        // Unless the chance is exactly 1.0, a third psycho in a row sets the flag. Example: three
        // psycho spawns bring the streak to 3, and the fourth spawn is a non-psycho.
        if (CommonConfig.PSYCHO_CHANCE.get().floatValue() != 1.0f && psychosInARow > 2) {
            nextIsNotPsychoGuaranteed = true;
        }

        // Every spawning villager is named, after its psycho status has been decided.
        VillagerNaming.assignName(villager);
    }
}
