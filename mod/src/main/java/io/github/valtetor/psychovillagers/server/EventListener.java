/*
 * Adds Psycho Villagers' server-side behaviour on top of vanilla villagers through Forge event
 * handlers, all static and sharing a few static fields. Spawn handlers roll which villagers become
 * psychos. Join and tick handlers attach AI goals, heal, rename and despawn villagers. Interaction
 * handlers turn notepad and shovel use into investigation and burial. Death handlers spread rumors
 * and witness memories, reward or blame players, and update purge scores. A per-tick loop runs
 * tasks queued with runLater and sounds the purge siren.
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
import io.github.valtetor.psychovillagers.dialogue.NightVisitorWatcher;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthCopy;
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthManager;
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
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipType;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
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
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "psycho_villagers", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EventListener {
	/**
	 * One generator shared by every roll in this class: the nostalgic name picks and the psycho
	 * spawn rolls.
	 */
	private static final Random RANDOM = new Random();
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Pity protection applies only while the configured psycho chance equals this value; any other
	 * setting turns it off.
	 */
	private static final double DEFAULT_PSYCHO_CHANCE = 0.1;

	/**
	 * Run of failed rolls that forces a psycho. The counter below is static, so it counts over all
	 * villagers spawned or born on the server, not per village.
	 */
	private static final int PITY_FAILURES = 10;
	private static int chanceFailedTimes = 0;

	@SubscribeEvent
	public static void onLivingSetAttackTarget(LivingChangeTargetEvent event) {
		LivingEntity attacker = event.getEntity();
		LivingEntity target = event.getNewTarget();
		if (target == null) {
			return;
		}

		// A psycho with a target UUID is left alone by monsters, so its hunt is not broken up. A
		// psycho with no target can still be targeted.
		if (attacker instanceof Monster && target instanceof Villager villager) {
			if (PsychoDataUtil.isSerialKiller(villager)) {
				LazyOptional<IVillagerPsychoCapability> capOptional = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO);
				if (capOptional.isPresent()){
					IVillagerPsychoCapability cap = capOptional.orElseThrow(IllegalStateException::new);
					if (cap.getTargetUUID() != null ) {
						event.setCanceled(true);
						return;
					}
				}
			}
		}

		if (attacker instanceof IronGolem && target instanceof Villager) {
			event.setCanceled(true);
			return;
		}

		//cancel golem-player target if the only villagers angry at the player are psychos mid-chase
		if (attacker instanceof IronGolem golem && target instanceof Player player){
			// When the golem's own link (m_21188_) already points at this player, the target
			// stands whatever the villagers nearby feel.
			if (golem.m_21188_() == player) return;
			if (!golemOnlyDefendsChasingPsycho(golem, player)) return;

			event.setCanceled(true);
		}
	}

	/**
	 * Returns true only when at least one villager in the box is angry at the player and every
	 * angry one is a psycho that is chasing. With no villagers, or none angry, it returns false,
	 * so the golem's normal targeting is kept.
	 */
	private static boolean golemOnlyDefendsChasingPsycho(IronGolem golem, Player player){
		boolean angeredVillagerFound = false;
		// The search box is the golem's bounding box grown by 10 blocks across and 8 blocks
		// vertically.
		List<Villager> villagers = golem.m_9236_().m_45976_(Villager.class, golem.m_20191_().m_82377_(10.0, 8.0, 10.0));
		for (Villager villager : villagers){
			// only villagers angry at this player matter
			if (villager.m_35532_(player) <= -100){
				angeredVillagerFound = true;
				// if any angry villager isn't a psycho mid-chase, the golem may keep its target
				if (!PsychoDataUtil.isSerialKiller(villager) || !isChasingPsycho(villager)){
					return false;
				}
			}
		}

		return angeredVillagerFound;
	}

	private static boolean isChasingPsycho(Villager villager){
		// A villager without the psycho capability counts as not chasing.
		return villager.getCapability(ModCapabilities.VILLAGER_PSYCHO)
				.map(IVillagerPsychoCapability::isChasing)
				.orElse(false);
	}

	/**
	 * Latch for the purge siren: set once the siren has played in a window and cleared only in the
	 * quiet hours, so each window sounds once.
	 */
	private static boolean purgeSoundPlayed = false;

	/**
	 * Tasks held for a later server tick. The server runs a task handed to it as soon as it has
	 * time, whatever the task's tick, so each one waits here until the tick count reaches its tick.
	 */
	private static final List<TickTask> LATER_TASKS = new ArrayList<>();

	/**
	 * Queues a task to run on the first server tick whose count is at or past the task's tick.
	 * Tasks with a past tick run on the next tick end.
	 */
	public static void runLater(TickTask task) {
		LATER_TASKS.add(task);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Runs once per tick, in the END phase only. Without this check every task and siren check
		// would run twice per tick.
		if (event.phase != TickEvent.Phase.END) return;
		int tick = event.getServer().m_129921_();
		// Iterates over a copy so that tasks calling runLater while they run don't break the loop.
		// Their new tasks wait for a later tick. The remove call must succeed before run, so each
		// task runs once.
		for (TickTask task : new ArrayList<>(LATER_TASKS)) {
			if (task.m_136254_() <= tick && LATER_TASKS.remove(task)) task.run();
		}
		handlePurgeSiren(event);
		NightVisitorWatcher.tick(event.getServer());
	}

	private static void handlePurgeSiren(TickEvent.ServerTickEvent event) {
		if (!PurgeConfig.enabled) return;

		// Day time is reduced modulo 24000 to a position within the current day.
		long dayTime = event.getServer().m_129783_().m_46468_() % 24000;
		if (!purgeSoundPlayed) {
			// The siren windows are 13301–13899 and 23001–23899. Example: at 13400 the siren plays
			// and the latch is set. The latch stays set through 13900–13999. It clears at 14001,
			// so the siren can sound again at 23001. After that window, it clears once the time
			// wraps below 12000. Between 22000 and 23000 the latch is neither set nor cleared.
			if ((dayTime > 13300 && dayTime < 13900) || (dayTime > 23000 && dayTime < 23900)) {
				event.getServer().m_6846_().m_11314_().forEach(player -> {
					PlayEntitySoundPacket.sendToPlayer(player, ModSounds.SIREN_ID);
					PlayerProgressManager.triggerFlag(player, ProgressFlag.HEARD_PURGE_SIREN);
				});
				purgeSoundPlayed = true;
			}
		} else if (dayTime < 12000 || (dayTime > 14000 && dayTime < 22000)) {
			purgeSoundPlayed = false;
		}
	}

	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		if (event.getLevel().f_46443_) return;

		if (event.getEntity() instanceof Villager villager) {
			PsychoDataUtil.applySpawnTypeLimit(villager);
			villager.f_21345_.m_25352_(3, new LookAtSunriseGoal(villager));
			// The suspicious night goal is added only if none is present, so a villager that
			// rejoins does not run two copies of it.
			boolean hasSuspiciousGoal = villager.f_21345_.m_148105_().stream()
					.anyMatch(goal -> goal.m_26015_() instanceof SuspiciousNightActivityGoal);
			if (!hasSuspiciousGoal) {
				villager.f_21345_.m_25352_(4, new SuspiciousNightActivityGoal(villager));
			}
			villager.f_21345_.m_25352_(2, new NotepadAttentionGoal(villager));
			if (villager.getPersistentData().m_128471_("pv_wanderer")) {
				// The wanderer flag goes to tracking clients 20 ticks later through runLater,
				// rather than at the moment of joining, when the villager may have no trackers
				// yet.
				runLater(new TickTask(event.getLevel().m_7654_().m_129921_() + 20, () ->
						NetworkHandler.CHANNEL.send(
								PacketDistributor.TRACKING_ENTITY.with(() -> villager),
								new IntValuePacket(villager.m_20148_(), "pv_wanderer", 1)
						)));
			}
			if (villager.getPersistentData().m_128471_("serial_killer")) {
				// A psycho that rejoins starts with no chase in progress, no chase timers and an
				// empty main hand. This clears state that may have been saved in the middle of a
				// chase.
				PsychoPersistence persistence = new PsychoPersistence(villager);
				persistence.resetChaseState();
				persistence.clearChaseTimers();
				villager.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
				// Existing killer goal means the goals were attached before; returning here avoids
				// a second killer and lurking pair. The checks above still run on every join.
				if (PsychoKillerGoal.getKillerMurderGoal(villager) != null) return;

				PsychoKillerGoal goal = new PsychoKillerGoal(villager);
				villager.f_21345_.m_25352_(2, goal);

				// The lurking goal receives the same killer goal instance, so both work from one
				// shared chase state.
				villager.f_21345_.m_25352_(3, new PsychoLurkingGoal(villager, goal));
			}
		}
	}

	@SubscribeEvent
	public static void onItemPickUp(EntityItemPickupEvent event) {
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		Player player = event.getEntity();
		ItemStack stack = event.getItemStack();
		Level level = event.getLevel();

		if (level.f_46443_) return;

		if (!(player instanceof ServerPlayer serverPlayer)) return;
		ServerLevel serverLevel = (ServerLevel) level;

		// Any shovel buries any corpse kind, before the corpse-specific notepad branches below can
		// see the click.
		if (CorpseUtil.isCorpse(event.getTarget()) && stack.m_41720_() instanceof ShovelItem) {
			buryCorpse(event.getTarget(), serverLevel);
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
			return;
		}

		// interacting with villagers
		if (event.getTarget() instanceof Villager villager) {
			if (LabyrinthManager.isPendingDeath(villager)) {
				event.setCanceled(true);
				event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
				return;
			}
			// a psycho in the middle of a chase can't be interacted with
			if (PsychoDataUtil.isSerialKiller(villager) && !(event.getTarget() instanceof HeadlessVillagerEntity)) {
				LazyOptional<IVillagerPsychoCapability> capOptional = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO);
				if (capOptional.isPresent()) {
					IVillagerPsychoCapability cap = capOptional.orElseThrow(IllegalStateException::new);

					if (cap.isChasing()) {
						event.setCanceled(true);
						event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
						return;
					}
				}
			}
			if (stack.m_150930_(ModItems.NOTEPAD.get()) && !(event.getTarget() instanceof HeadlessVillagerEntity)) {
				// When the villager cannot be questioned, the notepad is not worn down and gets no
				// cooldown. Only the action-bar message appears.
				if (!DialogueManager.canQuestion(villager)) {
					player.m_5661_(Component.m_237115_("chat.psycho_villagers.already_questioned"), true);
				} else {
					DialogueManager.say(villager, serverPlayer, event.getHand());
					NotepadAttentionGoal.makePayAttention(villager, serverPlayer, 100);
					// Each successful note costs one point of notepad durability and puts the item
					// on a 20-tick cooldown. The same pattern repeats in the branches below.
					stack.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
					player.m_36335_().m_41524_(stack.m_41720_(), 20);
				}
				event.setCanceled(true);
				event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
				return;
			}

			if (event.getTarget() instanceof HeadlessVillagerEntity headless) {
				if (stack.m_150930_(ModItems.NOTEPAD.get())) {
					player.m_5661_(Component.m_237115_("chat.psycho_villagers.notes.villager_unrecognizable"), false);

					stack.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
					player.m_36335_().m_41524_(stack.m_41720_(), 20);
				}
				// A headless villager is never interactable: without a notepad the click is still
				// canceled and nothing happens.
				event.setCanceled(true);
				event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
				return;
			}
		}

		// interacting with villager corpses
		if (event.getTarget() instanceof VillagerCorpseEntity corpse) {
			if (stack.m_150930_(ModItems.NOTEPAD.get())) {
				player.m_5661_(Component.m_237110_("chat.psycho_villagers.notes.villager_corpse",
						corpse.getVictimName(),
						estimateDeathTime(level, corpse.getDeathTimestamp())), false);


				// The examination time is written onto the corpse. The two calls below update the
				// player's progress flags and their corpse examination count.
				corpse.markInteracted(level.m_46467_());

				PlayerProgressManager.triggerFlag(serverPlayer, ProgressFlag.EXAMINED_VILLAGER_CORPSE);
				PlayerProgressManager.incrementCorpsesExamined(serverPlayer);

				stack.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
				player.m_36335_().m_41524_(stack.m_41720_(), 20);
			}
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
			return;
		}

		// interacting with animal corpses
		if (event.getTarget() instanceof IAnimalCorpse animalCorpse) {
			if (stack.m_150930_(ModItems.NOTEPAD.get())) {
				player.m_5661_(Component.m_237110_("chat.psycho_villagers.notes.animal_remains",
						estimateDeathTime(level, animalCorpse.getDeathTimestamp())), false);

				animalCorpse.markInteracted(level.m_46467_());

				PlayerProgressManager.triggerFlag(serverPlayer, ProgressFlag.EXAMINED_ANIMAL_CORPSE);
				PlayerProgressManager.incrementCorpsesExamined(serverPlayer);

				stack.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
				player.m_36335_().m_41524_(stack.m_41720_(), 20);
			}
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
			return;
		}
		if (event.getTarget() instanceof PlayerCorpseEntity playerCorpse) {
			if (stack.m_150930_(ModItems.NOTEPAD.get())) {
				// A player who reads their own corpse gets a separate message with no name or
				// death time. Names are compared by their text.
				if (event.getEntity().m_36316_().getName().equals(playerCorpse.getOwnerName())) {
					player.m_5661_(Component.m_237115_("chat.psycho_villagers.notes.player_corpse.self"), false);
				} else {
					player.m_5661_(Component.m_237110_("chat.psycho_villagers.notes.player_corpse",
							playerCorpse.getOwnerName(),
							estimateDeathTime(level, playerCorpse.getDeathTimestamp())), false);
				}

				playerCorpse.markInteracted(level.m_46467_());

				PlayerProgressManager.triggerFlag(serverPlayer, ProgressFlag.EXAMINED_PLAYER_CORPSE);
				PlayerProgressManager.incrementCorpsesExamined(serverPlayer);

				stack.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
				player.m_36335_().m_41524_(stack.m_41720_(), 20);
			}
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));
			return;
		}
	}

	/**
	 * Puts the age of a death into a rough bucket. It uses ticks since the death for "just now"
	 * and day numbers (game time / 24000) for the rest. Example: the time is 50000 (day 2). A
	 * death at 47000 is 3000 ticks old, so "just now". A death at 30000 (day 1) gives "yesterday".
	 * A death at 2000 (day 0) gives "this week". A timestamp of 0 never counts as just now. A
	 * death time later than the current time gives "today".
	 */
	public static Component estimateDeathTime(Level level, long deathTime) {
		long currentTime = level.m_46467_();
		long currentDay = currentTime / 24000;
		long deathDay = deathTime / 24000;

		if (currentTime - deathTime < 3600 && deathTime != 0) {
			return Component.m_237115_("chat.psycho_villagers.notes.time.just_now");
		} else if (currentDay <= deathDay) {
			return Component.m_237115_("chat.psycho_villagers.notes.time.today");
		} else if (currentDay - deathDay == 1) {
			return Component.m_237115_("chat.psycho_villagers.notes.time.yesterday");
		} else if (currentDay - deathDay <= 7) {
			return Component.m_237115_("chat.psycho_villagers.notes.time.this_week");
		} else {
			return Component.m_237115_("chat.psycho_villagers.notes.time.many_days_ago");
		}
	}

	@SubscribeEvent
	public static void onLivingDrops(LivingDropsEvent event) {
		LivingEntity entity = event.getEntity();

		if (entity instanceof IAnimalCorpse || entity instanceof PlayerCorpseEntity || entity instanceof VillagerCorpseEntity) {
			event.setCanceled(true);
			return;
		}

		if (entity instanceof Villager villager && PsychoDataUtil.isSerialKiller(villager)) {
			Item murderWeapon = MurderWeapon.getMurderWeaponItem();
			event.getDrops().removeIf(drop -> drop.m_32055_().m_150930_(murderWeapon));
		}
	}

	/**
	 * Plays a sound at the corpse with a pitch between 0.9 and 1.1. It then sends 20 block
	 * particles just above it, each with a random outward and upward velocity, and removes the
	 * corpse. The corpse is removed without dying, so no death or drop events fire for it.
	 */
	private static void buryCorpse(Entity corpse, ServerLevel level) {
		level.m_6263_(
				null,
				corpse.m_20185_(),
				corpse.m_20186_(),
				corpse.m_20189_(),
				SoundEvents.f_11993_,
				SoundSource.BLOCKS,
				1.0F,
				0.9F + level.f_46441_.m_188501_() * 0.2F
		);

		for (int i = 0; i < 20; i++) {
			double vx = (level.f_46441_.m_188500_() - 0.5) * 0.6;
			double vy = 0.1 + level.f_46441_.m_188500_() * 0.3;
			double vz = (level.f_46441_.m_188500_() - 0.5) * 0.6;

			// A count of 0 makes the server use the three offsets as the particle's direction,
			// scaled by the final speed argument, instead of as a spread.
			level.m_8767_(
					new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
					corpse.m_20185_(),
					corpse.m_20186_() + 0.2,
					corpse.m_20189_(),
					0,
					vx,
					vy,
					vz,
					1.0
			);
		}

		corpse.m_146870_();
	}

	/**
	 * Reward area and cooldown in game ticks. The last reward time is stored in the player's
	 * persistent data under this key.
	 */
	private static final double PSYCHO_KILL_REPUTATION_RADIUS = 96.0d;
	private static final long PSYCHO_KILL_REPUTATION_COOLDOWN = 12000L;
	private static final String PSYCHO_KILL_REPUTATION_TIME_KEY = "pv_psycho_kill_reputation_time";

	/**
	 * Broadcasts to every player whether the dead villager was a psycho. This is skipped when the
	 * config is off, when a player kills it while holding an item that drops corpses, or when a
	 * psycho villager is the killer.
	 */
	private static void maybeAnnouncePsychoStatus(LivingDeathEvent event, Villager villager) {
		if (!CommonConfig.ANNOUNCE_VILLAGER_PSYCHO_STATUS.get()) return;

		if (event.getSource().m_7639_() instanceof Player killer && CorpseOnDeathEventHandler.hasCorpseDroppingItemInMainHand(killer)) return;
		if (event.getSource().m_7639_() instanceof Villager killer && PsychoDataUtil.isSerialKiller(killer)) return;

		boolean psycho = PsychoDataUtil.isSerialKiller(villager);
		Component message = Component.m_237113_(VillagerData.getName(villager) + (psycho ? " was a psycho" : " was not a psycho"));
		if (villager.m_9236_() instanceof ServerLevel serverLevel) {
			serverLevel.m_7654_().m_6846_().m_240416_(message, false);
		}
	}

	/**
	 * Gives positive gossip toward the player to every living, ordinary villager within 96 blocks
	 * of the dead psycho. Psychos, labyrinth copies, wanderers and the psycho itself are left out.
	 * It does nothing during a purge, for creative or spectator players, or when the configured
	 * amount is 0 or less.
	 */
	private static void rewardPsychoKill(Player player, Villager psycho) {
		if (PurgeConfig.enabled || player.m_7500_() || player.m_5833_()) return;

		int amount = CommonConfig.PSYCHO_KILL_REPUTATION.get();
		if (amount <= 0) return;

		// The amount is split using the MAJOR_POSITIVE gossip field: the quotient goes in as major
		// gossip and the remainder as minor gossip. If that field held 5, an amount of 12 would
		// give 2 major and 2 minor.
		int majorPositive = amount / GossipType.MAJOR_POSITIVE.f_26274_;
		int minorPositive = amount % GossipType.MAJOR_POSITIVE.f_26274_;
		long now = player.m_9236_().m_46467_();
		long last = player.getPersistentData().m_128454_(PSYCHO_KILL_REPUTATION_TIME_KEY);
		// Cooldown check. With the last reward at tick 1000, a kill at tick 12000 is skipped (only
		// 11000 ticks have passed). A kill at 13000 pays out. A stored time of 0 means no reward
		// has been given yet.
		if (last > 0L && now - last < PSYCHO_KILL_REPUTATION_COOLDOWN) return;

		if (!(psycho.m_9236_() instanceof ServerLevel level)) return;

		List<Villager> villagers = level.m_6443_(Villager.class,
				psycho.m_20191_().m_82400_(PSYCHO_KILL_REPUTATION_RADIUS),
				v -> v != psycho
						&& v.m_6084_()
						&& !PsychoDataUtil.isSerialKiller(v)
						&& !LabyrinthCopy.isCopy(v)
						&& !WandererEventHandler.isWanderer(v));
		// The timestamp is written only when someone receives the reward. A kill with no villagers
		// in range does not start the cooldown.
		if (villagers.isEmpty()) return;

		player.getPersistentData().m_128356_(PSYCHO_KILL_REPUTATION_TIME_KEY, now);
		villagers.forEach(villager -> {
			if (majorPositive > 0) {
				villager.m_35517_().m_26191_(player.m_20148_(), GossipType.MAJOR_POSITIVE, majorPositive);
			}
			if (minorPositive > 0) {
				villager.m_35517_().m_26191_(player.m_20148_(), GossipType.MINOR_POSITIVE, minorPositive);
			}
		});
	}

	@SubscribeEvent
	public static void onVillagerDeath(LivingDeathEvent event) {
		// Labyrinth copies are ignored completely, including kill records and corpses.
		if (LabyrinthCopy.isCopy(event.getEntity())) return;

		// Falls back to "someone" when the killer is not a villager.
		final String killerName = event.getSource().m_7639_() instanceof Villager villager
				? VillagerData.getName(villager)
				: "someone";

		// Track this kill for the psycho killer before corpse handling runs
		if (!event.getEntity().m_9236_().f_46443_
				&& event.getSource().m_7639_() instanceof Villager killer
				&& PsychoDataUtil.isSerialKiller(killer)) {
			PsychoDataUtil.recordPsychoKill(killer, event.getEntity());
		}

		CorpseOnDeathEventHandler.handle(event);

		if (event.getEntity().m_9236_().f_46443_) return;

		if (!(event.getEntity() instanceof Villager villager)) return;
		maybeAnnouncePsychoStatus(event, villager);

		ServerLevel level = (ServerLevel) villager.m_9236_();
		BlockPos pos = villager.m_20183_();

		String name = "someone";
		if (event.getSource().m_7639_() instanceof Villager psycho && PsychoDataUtil.isMimicUndercover(psycho)) {
			name = !killerName.equals(VillagerData.getName(psycho)) ? killerName : VillagerData.getName(villager);
		} else {
			name = VillagerData.getName(villager);
		}

		String victimName = name;

		// Rumor entry shared by every nearby villager. It holds the dead villager's UUID, the
		// chosen name, the block position and the game time of death.
		var deathMemory = new VillagerMemory.DeathMemory(
				villager.m_20148_(),
				name,
				pos,
				level.m_46467_()
		);

		// Who is the killer — a psycho villager, or (in roleplay mode) a player holding the murder weapon
		Villager psychoKiller = null;
		if (event.getSource().m_7639_() instanceof Villager killer && PsychoDataUtil.isSerialKiller(killer)) {
			if (PurgeConfig.enabled) return;
			psychoKiller = killer;
		}
		Player murdererPlayer = null;
		// A player counts as the murderer only in roleplay mode, outside a purge, when holding the
		// murder weapon, and only if no psycho villager was the killer.
		if (psychoKiller == null && !PurgeConfig.enabled && CommonConfig.ROLEPLAY.get()
				&& event.getSource().m_7639_() instanceof Player attacker
				&& MurderWeapon.isHoldingMurderWeapon(attacker)) {
			murdererPlayer = attacker;
		}

		final Villager PSYCHO_KILLER = psychoKiller;
		final Player MURDERER_PLAYER = murdererPlayer;

		if (PSYCHO_KILLER != null || MURDERER_PLAYER != null) {
			// 1. Death rumor — all nearby villagers of any type
			level.m_6443_(Villager.class, villager.m_20191_().m_82400_(16), v -> v != villager)
					.forEach(v -> {
						VillagerData.getMemory(v).addDeath(deathMemory);
						VillagerData.saveMemory(v);
					});

			// 2. Witnessed murder — nearby villagers who have line-of-sight to the killer
			final String KILLER_NAME;
			final String KILLER_PROFESSION;
			final java.util.UUID KILLER_UUID;
			final net.minecraft.world.entity.LivingEntity KILLER_ENTITY;

			if (PSYCHO_KILLER != null) {
				KILLER_NAME = VillagerData.getName(PSYCHO_KILLER);
				// The killer's profession is recorded in lower case. Players are recorded with the
				// fixed profession "player".
				KILLER_PROFESSION = PSYCHO_KILLER.m_7141_().m_35571_().toString().toLowerCase();
				KILLER_UUID = PSYCHO_KILLER.m_20148_();
				KILLER_ENTITY = PSYCHO_KILLER;
			} else {
				KILLER_NAME = MURDERER_PLAYER.m_7755_().getString();
				KILLER_PROFESSION = "player";
				KILLER_UUID = MURDERER_PLAYER.m_20148_();
				KILLER_ENTITY = MURDERER_PLAYER;
			}

			final String VICTIM_NAME = victimName;
			final BlockPos KILL_POS = villager.m_20183_();
			final long KILL_TIME = level.m_46467_();

			// Witnesses must be alive, within 8 blocks of the victim, not the victim or the
			// killer, and have a line of sight to the killer.
			level.m_6443_(
					Villager.class,
					villager.m_20191_().m_82400_(8),
					v -> v != villager && v != KILLER_ENTITY && v.m_6084_()
			).forEach(witness -> {
				if (!witness.m_142582_(KILLER_ENTITY)) return;

				var witnessedMemory = new VillagerMemory.WitnessedMurderMemory(
						KILLER_UUID,
						KILLER_NAME,
						KILLER_PROFESSION,
						VICTIM_NAME,
						KILL_POS,
						KILL_TIME
				);
				VillagerData.getMemory(witness).addWitnessedMurder(witnessedMemory);
				VillagerData.saveMemory(witness);

				// 3. If killer was a psycho villager, add reverse link so they know who witnessed their murder
				if (PSYCHO_KILLER != null) {
					var wasWitnessedMemory = new VillagerMemory.WasWitnessedMemory(
							witness.m_20148_(),
							VillagerData.getName(witness),
							KILL_TIME
					);
					VillagerData.getMemory(PSYCHO_KILLER).addWasWitnessed(wasWitnessedMemory);
					VillagerData.saveMemory(PSYCHO_KILLER);

					// Cut the remaining murder cooldown in half for each witness, after this tick,
					// once the psycho has set its rest for the kill
					PsychoKillerGoal killerGoal = PsychoKillerGoal.getKillerMurderGoal(PSYCHO_KILLER);
					// The task gets the current tick, so it runs as soon as the server has time.
					// Each witness queues its own task, and each task halves whatever cooldown
					// remains when it runs, so the cuts compound. Example: 1200 ticks left with
					// two witnesses becomes 600 and then 300. A cooldown already at or before the
					// kill time is left alone.
					if (killerGoal != null) level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_(), () -> {
						long currentNext = killerGoal.getNextMurderAllowedAfterTick();
						long remaining = currentNext - KILL_TIME;
						if (remaining > 0) {
							killerGoal.setNextMurderAllowedAfterTick(KILL_TIME + remaining / 2);
						}
					}));
				}
			});
		}

		// Handle psycho drop and progress
		if (villager.getPersistentData().m_128471_("serial_killer") && event.getSource().m_7639_() instanceof Player) {
			if (CommonConfig.DO_PSYCHO_DROP.get()) {
				ItemStack itemStack = MurderWeapon.createMurderWeaponItemStack();

				if (itemStack.m_41763_()) {
					// The multiplier is between 0.05 and 1.05, and damage is capped at max − 5, so
					// the weapon always keeps at least 5 uses. Example: with a maximum of 250 and
					// a multiplier of 0.55, the damage is 134.
					itemStack.m_41721_(Math.min((int) ((itemStack.m_41776_() - 5) * (Math.random() + 0.05)), itemStack.m_41776_() - 5));
				}

				if (itemStack.m_150930_(Items.f_42387_)) {
					itemStack.m_41663_(Enchantments.f_44977_, 3);
				}

				// The weapon's name uses the villager's saved original name when there is one.
				// Otherwise it uses the custom name, or "Villager" when there is none.
				String villagerName = villager.getPersistentData().m_128461_("pv_original_name");
				if (villagerName.isBlank()) {
					villagerName = villager.m_7770_() != null ? villager.m_7770_().getString() : "Villager";
				}
				itemStack.m_41714_(Component.m_237113_(villagerName + "'s " + Component.m_237115_("label.psycho_villagers.murder_weapon").getString()));

				villager.m_19983_(itemStack);
			}

			Player killer = (Player) event.getSource().m_7639_();
			PlayerProgressManager.triggerFlag(killer, ProgressFlag.KILLED_PSYCHO);
			PlayerProgressManager.incrementPsychoKills(killer);
			rewardPsychoKill(killer, villager);
		} else if (!villager.getPersistentData().m_128471_("serial_killer") && event.getSource().m_7639_() instanceof Player) {
			Player killer = (Player) event.getSource().m_7639_();
			PlayerDataUtil.setTimeKilledAnInnocent(killer, killer.m_9236_().m_46467_());
		}

		// Purge objectives: fixed score deltas, immediate sidebar update
		if (PurgeEventHandler.isScoreActive() && PurgeScoreManager.isEnabled()
				&& event.getSource().m_7639_() instanceof net.minecraft.server.level.ServerPlayer serverKiller
				&& !(event.getEntity() instanceof VillagerCorpseEntity)) {
			// Killing a psycho adds 500 to the killer's purge score and killing an innocent takes
			// 2500 away. The sidebar is then synced at once.
			int delta = villager.getPersistentData().m_128471_("serial_killer") ? 500 : -2500;
			PurgeScoreManager.addKill(serverKiller, delta);
			PurgeEventHandler.syncObjectives(serverKiller.f_8924_);
		}

		// Progress tracking for wanderer psycho kills
		if (villager.getPersistentData().m_128471_("pv_wanderer")
				&& villager.getPersistentData().m_128471_("serial_killer")
				&& event.getSource().m_7639_() instanceof Player player) {
			player.getPersistentData().m_128379_("pv_killed_psycho_wanderer", true);
			PlayerProgressManager.triggerFlag(player, ProgressFlag.KILLED_PSYCHO_WANDERER);
		}

		// End chase on death and play the chase-end music
		if (villager.getPersistentData().m_128471_("serial_killer")) {
			PsychoKillerGoal goal = PsychoKillerGoal.getKillerMurderGoal(villager);
			if (goal != null && goal.isChasing()) {
				ServerSoundUtil.playChaseEndMusicNear(villager, goal.getCurrentTarget());
				goal.clearChaseState();
			}
		}
	}

	@SubscribeEvent
	public static void onPlayerDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof Player)) return;
		if (event.getEntity().m_9236_().f_46443_) return;

		// Purge objectives tracking
		if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer serverPlayer
				&& PurgeScoreManager.isEnabled() && PurgeEventHandler.isScoreActive()) {
			PurgeScoreManager.addDeath(serverPlayer);
			PurgeEventHandler.syncObjectives(serverPlayer.f_8924_);
		}

		Entity killer = event.getSource().m_7639_();
		if (!(killer instanceof Villager villager)) return;

		if (WandererEventHandler.isWanderer(villager) && PsychoDataUtil.isSerialKiller(villager)) {
			// Sets the psycho wanderer's removal for 60 ticks from now. onEntityTick removes it at
			// its first once-per-second check at or after that time. Example: a death at tick 1005
			// sets 1065, and the wanderer is removed at tick 1080.
			villager.getPersistentData().m_128356_("pv_despawn_time", villager.m_9236_().m_46467_() + 60); // 3 seconds

			Player player = (Player) event.getEntity();
			PlayerProgressManager.triggerFlag(player, ProgressFlag.KILLED_BY_PSYCHO);
			PlayerProgressManager.incrementDeathsByPsycho(player);
		}
	}

	@SubscribeEvent
	public static void onEntityTick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof Villager villager)) return;
		if (event.getEntity().m_9236_().f_46443_) return;

		// Throttle expensive maintenance to once per second instead of every tick.
		if (event.getEntity().m_9236_().m_46467_() % 20 != 0) return;

		// Skip labyrinth clones entirely — none of this should affect them
		if (LabyrinthCopy.isCopy(villager)) return;

		if (CommonConfig.HEAL_VILLAGERS_IN_BEDS.get() && villager.m_5803_()) {
			if (villager.m_21223_() < villager.m_21233_()) {
				// Heals 1 health per second while the villager sleeps and is below maximum health.
				villager.m_5634_(1.0f);
			}
		}

		if (CommonConfig.NOSTALGIC_VILLAGERS_COMPAT.get()) {
			// Only villagers that are not wanderers, have a profession other than f_35585_ and
			// have no custom name are renamed. Once a name is set, this check fails from then on.
			// A profession with no entry gets no name and is checked again every second.
			if (!WandererEventHandler.isWanderer(villager) &&
					villager.m_7141_().m_35571_() != VillagerProfession.f_35585_ &&
					!villager.m_8077_()) {
				tryApplyNostalgicName(villager);
			}
		}

		if (WandererEventHandler.isWanderer(villager)) {
			long gameTime = event.getEntity().m_9236_().m_46467_();

			if (PsychoDataUtil.isSerialKiller(villager)) {
				long despawnTime = villager.getPersistentData().m_128454_("pv_despawn_time");
				if (despawnTime > 0L && gameTime >= despawnTime) {
					villager.m_146870_();
					return;
				}
			}

			long purgeDespawnTime = villager.getPersistentData().m_128454_("pv_purge_despawn_time");
			// A purge despawn also requires WandererEventHandler.isFarAndUntargeted. Until that is
			// true the wanderer stays, even after its deadline.
			if (purgeDespawnTime > 0L && gameTime >= purgeDespawnTime && WandererEventHandler.isFarAndUntargeted(villager)) {
				villager.m_146870_();
			}
		}
	}

	/** Corpses are removed once their purge despawn deadline has passed. */
	@SubscribeEvent
	public static void onPurgeCorpseTick(LivingEvent.LivingTickEvent event) {
		LivingEntity entity = event.getEntity();
		if (entity.m_9236_().f_46443_) return;

		if (!isCorpseEntity(entity)) return;

		// Throttle to once per second instead of every tick.
		if (entity.m_9236_().m_46467_() % 20 != 0) return;

		// A deadline of 0, or no key at all, means the corpse never despawns through this path.
		long deadline = entity.getPersistentData().m_128454_("pv_purge_corpse_despawn_at");
		if (deadline > 0L && entity.m_9236_().m_46467_() >= deadline) {
			entity.m_146870_();
		}
	}

	private static boolean isCorpseEntity(LivingEntity entity) {
		return entity instanceof IAnimalCorpse
				|| entity instanceof PlayerCorpseEntity
				|| entity instanceof VillagerCorpseEntity;
	}

	/**
	 * Sets a fixed custom name for eight professions. Some entries pick at random between two or
	 * three names. Any other profession is left unnamed.
	 */
	static void tryApplyNostalgicName(Villager villager) {
		if (!CommonConfig.NOSTALGIC_VILLAGERS_COMPAT.get()) return;

		VillagerProfession prof = villager.m_7141_().m_35571_();
		String name = null;

		if (prof == VillagerProfession.f_35586_) {
			name = RANDOM.nextBoolean() ? "Villager #4" : "Timmy";
		} else if (prof == VillagerProfession.f_35587_) {
			name = "Barbara";
		} else if (prof == VillagerProfession.f_35588_) {
			name = RANDOM.nextBoolean() ? "Nurm" : "Mystery Merchant";
		} else if (prof == VillagerProfession.f_35589_) {
			int r = RANDOM.nextInt(3);
			name = r == 0 ? "Eddy" : r == 1 ? "Village Merchant" : "Enchantsmith";
		} else if (prof == VillagerProfession.f_35590_) {
			name = RANDOM.nextBoolean() ? "Donald" : "Gregory";
		} else if (prof == VillagerProfession.f_35596_) {
			name = RANDOM.nextBoolean() ? "Poophead27" : "Villager #9";
		} else if (prof == VillagerProfession.f_35598_) {
			name = "Dungeonsmith";
		} else if (prof == VillagerProfession.f_35599_) {
			name = RANDOM.nextBoolean() ? "Testificate Man" : "Dr. Inconsiderate";
		}

		if (name != null) {
			villager.m_6593_(Component.m_237113_(name));
		}
	}

	@SubscribeEvent
	public static void onVillagerSpawn(MobSpawnEvent.FinalizeSpawn event) {
		if (event.getEntity() instanceof Villager villager) {
			rollPsychoForSpawn(villager);
			VillagerNaming.assignName(villager);
		}
	}

	@SubscribeEvent
	public static void onBabySpawn(BabyEntitySpawnEvent event) {
		// Villagers born from breeding roll only when psycho babies are enabled and no other
		// handler has canceled the birth.
		if (event.isCanceled()) return;
		if (!CommonConfig.PSYCHO_BABIES.get()) return;
		if (event.getChild() instanceof Villager villager) {
			rollPsychoForSpawn(villager);
		}
	}

	private static void rollPsychoForSpawn(Villager villager) {
		// In debug mode the chance is fixed at 0.5 and pity is off.
		float psychoChance = CommonConfig.DEBUG ? 0.5f : CommonConfig.PSYCHO_CHANCE.get().floatValue();
		// Pity is on only when the configured chance is within 1e-6 of the default 0.1.
		boolean pity = !CommonConfig.DEBUG && Math.abs(CommonConfig.PSYCHO_CHANCE.get() - DEFAULT_PSYCHO_CHANCE) < 1e-6;

		if (pity) {
			if (RANDOM.nextFloat() < psychoChance) {
				PsychoDataUtil.setPsychoForSpawn(villager, RANDOM);
				chanceFailedTimes = 0;
			} else {
				chanceFailedTimes++;
				// With pity on, the tenth failed roll in a row makes that villager a psycho
				// anyway, and the counter goes back to 0. A success resets the counter too.
				if (chanceFailedTimes >= PITY_FAILURES) {
					PsychoDataUtil.setPsychoForSpawn(villager, RANDOM);
					chanceFailedTimes = 0;
				}
			}
		} else {
			// Without pity, the shared counter is cleared, so a run of failures does not carry
			// over if the chance is later set back to the default.
			chanceFailedTimes = 0;
			if (RANDOM.nextFloat() < psychoChance) {
				PsychoDataUtil.setPsychoForSpawn(villager, RANDOM);
			}
		}

		VillagerNaming.assignName(villager);
	}
}
