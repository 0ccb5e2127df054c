// Stand-in for Minecraft 1.20.1: VillagerGoalPackages, host-side only (plain villager brain behaviours, not the real code).
package net.minecraft.world.entity.ai.behavior;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;

/**
 * The villager's brain, plain: the core activity senses danger (hurt, nearby monsters), panics and calms down,
 * follows the schedule (rest from day time 12000, idle otherwise), claims a free bed within 48 blocks as home
 * and walks to its walk target; idle breeds; panic flees from the danger; rest walks home and sleeps in the home bed.
 */
public final class VillagerGoalPackages {
    /** Ticks the hurt-by memory lasts after the last hit (the game keeps the last damage source that long). */
    private static final long HURT_MEMORY_TICKS = 40L;
    private static final double HOSTILE_RANGE = 8.0;
    private static final double SAFE_DISTANCE = 6.0;
    private static final float SPEED = 0.5F;

    private VillagerGoalPackages() {
    }

    public static void registerBrainGoals(Brain<Villager> brain) {
        // Only four activities with a few behaviours each are set up here; the game's villager
        // brain also has work, meet, play, raid, pre-raid and hide activities and many more
        // behaviours per activity, such as swimming, opening doors and waking up.
        brain.addActivity(Activity.f_37978_, List.of(new Senses(), new AcquireHome(), new MoveToTargetSink()));
        brain.addActivity(Activity.f_37979_, List.of(new MakeLove()));
        brain.addActivity(Activity.f_37984_, List.of(new FleeFromDanger()));
        brain.addActivity(Activity.f_37982_, List.of(new WalkHome(), new SleepInBed()));
    }

    /** The activity the villager's schedule gives for the day time. */
    private static Activity scheduledActivity(long dayTime) {
        long time = dayTime % 24000L;
        // Adults and babies alike get only idle and rest here, whereas the game's default villager
        // schedule also switches to work at 2000 and to meet at 9000 before going back to idle at
        // 11000.
        return time >= 12000L || time < 10L ? Activity.f_37982_ : Activity.f_37979_;
    }

    private static double distanceSqr(LivingEntity a, LivingEntity b) {
        double dx = a.m_20185_() - b.m_20185_();
        double dy = a.m_20186_() - b.m_20186_();
        double dz = a.m_20189_() - b.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    private static boolean gone(LivingEntity entity, ServerLevel level) {
        return !entity.m_6084_() || entity.m_213877_() || entity.m_9236_() != level;
    }

    /** Sensing, panic trigger, calm down and schedule, every tick while the villager lives. */
    static final class Senses extends Behavior<Villager> {
        private long lastScheduleUpdate = -100L;

        @Override
        protected boolean m_6737_(ServerLevel level, Villager villager, long gameTime) {
            return true;
        }

        @Override
        protected boolean timedOut(long gameTime) {
            return false;
        }

        @Override
        protected void tick(ServerLevel level, Villager villager, long gameTime) {
            Brain<Villager> brain = villager.m_6274_();
            if (gameTime - villager.lastHurtTime() > HURT_MEMORY_TICKS) {
                brain.m_21936_(MemoryModuleType.f_26381_);
            }
            brain.m_21952_(MemoryModuleType.f_26382_).filter(e -> gone(e, level))
                    .ifPresent(e -> brain.m_21936_(MemoryModuleType.f_26382_));
            if (gameTime % 20L == 0L) {
                AABB box = villager.m_20191_().m_82400_(HOSTILE_RANGE);
                // Any living Monster within 8 blocks counts in this stub, while the game's
                // villager hostiles sensor accepts only a fixed set of types, such as zombies,
                // illagers and ravagers, each with its own distance.
                Optional<Monster> hostile = level.m_6443_(Monster.class, box, e -> e.m_6084_()).stream()
                        .min((a, b) -> Double.compare(distanceSqr(a, villager), distanceSqr(b, villager)));
                brain.m_21879_(MemoryModuleType.f_26323_, hostile.orElse(null));
            }
            boolean hurt = brain.m_21874_(MemoryModuleType.f_26381_);
            boolean hostile = brain.m_21874_(MemoryModuleType.f_26323_);
            if (hurt || hostile) {
                if (!brain.m_21954_(Activity.f_37984_)) {
                    brain.m_21936_(MemoryModuleType.f_26377_);
                    brain.m_21936_(MemoryModuleType.f_26370_);
                    brain.m_21936_(MemoryModuleType.f_26371_);
                    brain.m_21936_(MemoryModuleType.f_26375_);
                    brain.m_21936_(MemoryModuleType.f_26374_);
                }
                brain.m_21889_(Activity.f_37984_);
            } else if (brain.m_21952_(MemoryModuleType.f_26382_)
                    .filter(e -> distanceSqr(e, villager) <= SAFE_DISTANCE * SAFE_DISTANCE).isEmpty()) {
                brain.m_21936_(MemoryModuleType.f_26381_);
                brain.m_21936_(MemoryModuleType.f_26382_);
                if (brain.m_21954_(Activity.f_37984_)) {
                    brain.m_21889_(scheduledActivity(level.m_46468_()));
                }
            }
            if (gameTime - lastScheduleUpdate > 20L) {
                lastScheduleUpdate = gameTime;
                brain.m_21889_(scheduledActivity(level.m_46468_()));
            }
        }
    }

    /** Without a home, looks every 40 ticks for the nearest bed within 48 blocks that is no other villager's home. */
    static final class AcquireHome extends Behavior<Villager> {
        private static final int RANGE = 48;
        private long nextTry;

        @Override
        protected boolean m_6114_(ServerLevel level, Villager villager) {
            return level.m_46467_() >= nextTry && !villager.m_6274_().m_21874_(MemoryModuleType.f_26359_);
        }

        @Override
        protected void start(ServerLevel level, Villager villager, long gameTime) {
            nextTry = gameTime + 40L;
            // Ownership is judged here from other villagers' home memories, whereas the game
            // claims a ticket on the bed in the POI manager and skips beds that have no free
            // ticket.
            level.m_8904_().findAllClosestFirst(type -> type.m_203565_(PoiTypes.f_218060_), villager.m_20183_(), RANGE)
                    .filter(bed -> !takenByOther(level, villager, bed))
                    .findFirst()
                    .ifPresent(bed -> villager.m_6274_().m_21879_(MemoryModuleType.f_26359_,
                            GlobalPos.m_122643_(level.m_46472_(), bed)));
        }

        private static boolean takenByOther(ServerLevel level, Villager villager, BlockPos bed) {
            GlobalPos home = GlobalPos.m_122643_(level.m_46472_(), bed);
            for (Entity entity : level.m_8583_()) {
                if (entity != villager && entity instanceof Villager other && other.m_6084_()
                        && other.m_6274_().m_21952_(MemoryModuleType.f_26359_).filter(home::equals).isPresent()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Breeding: a villager that can breed walks to the nearest other one within 8 blocks that can, while a bed within
     * 48 blocks is nobody's home; within 2 blocks of each other both eat 12 food points and rest 6000 ticks, and a baby
     * villager is born beside them (BabyEntitySpawnEvent first; canceled: no baby).
     */
    static final class MakeLove extends Behavior<Villager> {
        private Villager partner;

        @Override
        protected boolean m_6114_(ServerLevel level, Villager villager) {
            if (!villager.canBreed() || level.m_8904_().findAllClosestFirst(type -> type.m_203565_(PoiTypes.f_218060_),
                    villager.m_20183_(), AcquireHome.RANGE).allMatch(bed -> AcquireHome.takenByOther(level, null, bed))) {
                return false;
            }
            partner = level.m_6443_(Villager.class, villager.m_20191_().m_82400_(8.0), v -> v != villager && v.m_6084_() && v.canBreed())
                    .stream().min((a, b) -> Double.compare(distanceSqr(a, villager), distanceSqr(b, villager))).orElse(null);
            return partner != null;
        }

        @Override
        protected boolean m_6737_(ServerLevel level, Villager villager, long gameTime) {
            return !gone(partner, level) && villager.canBreed() && partner.canBreed();
        }

        @Override
        protected void tick(ServerLevel level, Villager villager, long gameTime) {
            if (distanceSqr(villager, partner) > 2.0 * 2.0) {
                villager.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(partner.m_20182_(), SPEED, 1));
                return;
            }
            // Birth happens on the first tick the pair is within 2 blocks, and the baby gets no
            // bed; the game's villager breeding runs for a few hundred ticks first and then gives
            // the baby a vacant bed.
            for (Villager parent : List.of(villager, partner)) {
                parent.eatForBreeding();
                parent.m_146762_(6000);
            }
            Villager baby = EntityType.f_20492_.m_20615_(level);
            baby.m_6863_(true);
            baby.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), 0.0F, 0.0F);
            BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(villager, partner, baby);
            if (!MinecraftForge.EVENT_BUS.post(event) && event.getChild() != null) {
                level.m_7967_(event.getChild());
            }
        }
    }

    /** Walks to the walk target; done (and the target forgotten) on arrival, when it times out or the way ends. */
    static final class MoveToTargetSink extends Behavior<Villager> {
        private WalkTarget current;

        MoveToTargetSink() {
            super(200);
        }

        @Override
        protected boolean m_6114_(ServerLevel level, Villager villager) {
            Optional<WalkTarget> target = villager.m_6274_().m_21952_(MemoryModuleType.f_26370_);
            return target.isPresent() && !reached(villager, target.get());
        }

        @Override
        protected void start(ServerLevel level, Villager villager, long gameTime) {
            current = villager.m_6274_().m_21952_(MemoryModuleType.f_26370_).orElse(null);
            if (current != null) {
                Vec3 pos = current.getPos();
                villager.m_21573_().m_26519_(pos.f_82479_, pos.f_82480_, pos.f_82481_, current.getSpeedModifier());
            }
        }

        @Override
        protected boolean m_6737_(ServerLevel level, Villager villager, long gameTime) {
            Optional<WalkTarget> target = villager.m_6274_().m_21952_(MemoryModuleType.f_26370_);
            return target.isPresent() && !reached(villager, target.get())
                    && (target.get() != current || !villager.m_21573_().m_26571_());
        }

        @Override
        protected void tick(ServerLevel level, Villager villager, long gameTime) {
            WalkTarget target = villager.m_6274_().m_21952_(MemoryModuleType.f_26370_).orElse(null);
            if (target != null && target != current) {
                start(level, villager, gameTime);
            }
        }

        @Override
        protected void stop(ServerLevel level, Villager villager, long gameTime) {
            villager.m_21573_().m_26573_();
            villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
            villager.m_6274_().m_21936_(MemoryModuleType.f_26377_);
            current = null;
        }

        /** Within the target's close-enough distance, counted in blocks along each axis. */
        private static boolean reached(Villager villager, WalkTarget target) {
            Vec3 pos = target.getPos();
            long manhattan = Math.abs((long) Math.floor(pos.f_82479_) - (long) Math.floor(villager.m_20185_()))
                    + Math.abs((long) Math.floor(pos.f_82480_) - (long) Math.floor(villager.m_20186_()))
                    + Math.abs((long) Math.floor(pos.f_82481_) - (long) Math.floor(villager.m_20189_()));
            return manhattan <= target.getCloseEnoughDist();
        }
    }

    /** Sets a walk target away from the entity that hurt the villager or the nearest hostile, while it is close. */
    static final class FleeFromDanger extends Behavior<Villager> {
        @Override
        protected boolean m_6114_(ServerLevel level, Villager villager) {
            return danger(villager).isPresent();
        }

        @Override
        protected void start(ServerLevel level, Villager villager, long gameTime) {
            danger(villager).ifPresent(threat -> {
                double dx = villager.m_20185_() - threat.m_20185_();
                double dz = villager.m_20189_() - threat.m_20189_();
                double length = Math.sqrt(dx * dx + dz * dz);
                if (length < 1.0E-4) {
                    dx = 1.0;
                    length = 1.0;
                }
                // The flee point is always 8 blocks straight away at the villager's own height,
                // whereas the game picks a random land position away from the threat.
                Vec3 away = new Vec3(villager.m_20185_() + dx / length * 8.0, villager.m_20186_(),
                        villager.m_20189_() + dz / length * 8.0);
                villager.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(away, SPEED * 1.5F, 0));
            });
        }

        private static Optional<LivingEntity> danger(Villager villager) {
            Brain<Villager> brain = villager.m_6274_();
            Optional<LivingEntity> threat = brain.m_21952_(MemoryModuleType.f_26323_);
            if (threat.isEmpty()) {
                threat = brain.m_21952_(MemoryModuleType.f_26382_);
            }
            return threat.filter(e -> distanceSqr(e, villager) < 10.0 * 10.0);
        }
    }

    /** Sets the home bed as walk target while the villager is more than a block from it and has no other walk target. */
    static final class WalkHome extends Behavior<Villager> {
        @Override
        protected boolean m_6114_(ServerLevel level, Villager villager) {
            return !villager.m_6274_().m_21874_(MemoryModuleType.f_26370_) && villager.m_6274_().m_21952_(MemoryModuleType.f_26359_)
                    .filter(home -> home.m_122640_() == level.m_46472_())
                    .filter(home -> far(villager, home.m_122646_()))
                    .isPresent() && !villager.m_5803_();
        }

        @Override
        protected void start(ServerLevel level, Villager villager, long gameTime) {
            villager.m_6274_().m_21952_(MemoryModuleType.f_26359_).map(GlobalPos::m_122646_).ifPresent(pos ->
                    villager.m_6274_().m_21879_(MemoryModuleType.f_26370_,
                            new WalkTarget(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5), SPEED, 1)));
        }

        private static boolean far(Villager villager, BlockPos pos) {
            double dx = pos.m_123341_() + 0.5 - villager.m_20185_();
            double dz = pos.m_123343_() + 0.5 - villager.m_20189_();
            return dx * dx + dz * dz > 1.0 && dx * dx + dz * dz < 150.0 * 150.0;
        }
    }
}
