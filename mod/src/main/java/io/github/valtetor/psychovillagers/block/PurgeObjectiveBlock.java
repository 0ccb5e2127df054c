/*
 * Turns a right-click on the purge objective block into either a status message or an item deposit
 * into the attached block entity. The checks run in a fixed order: won, disabled, night inactive,
 * portal unsealed, then already full. Each of them ends the click with a message before any items
 * are touched. A deposit shrinks the held stack, calls PurgeEventHandler.syncObjectives, and calls
 * onObjectiveComplete when the last requirement is met.
 */
package io.github.valtetor.psychovillagers.block;

import io.github.valtetor.psychovillagers.PurgeConfig;
import io.github.valtetor.psychovillagers.server.PurgeEventHandler;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class PurgeObjectiveBlock extends Block implements EntityBlock {

    public PurgeObjectiveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Returns PASS when the position holds no PurgeObjectiveBlockEntity, so the click is not
        // claimed by this block.
        if (!(level.m_7702_(pos) instanceof PurgeObjectiveBlockEntity entity))
            return InteractionResult.PASS;

        // When level.f_46443_ is true this returns SUCCESS at once, so the checks, messages and
        // insertion below run only when it is false.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // Won is checked before enabled, so a finished purge reports the win even if the mode no
        // longer uses the objective.
        if (PurgeConfig.won) {
            player.m_5661_(Component.m_237115_("chat.psycho_villagers.purge.objective_won"), true);
            return InteractionResult.CONSUME;
        }

        if (!PurgeConfig.enabled || !PurgeConfig.isObjectiveEnabled()) {
            player.m_5661_(Component.m_237115_("chat.psycho_villagers.purge.objective_disabled"), true);
            return InteractionResult.CONSUME;
        }

        ItemStack held = player.m_21120_(hand);

        if (!PurgeEventHandler.isPurgeNightActive()) {
            String key = switch (PurgeEventHandler.getNightState()) {
                case COMPLETED -> "chat.psycho_villagers.purge.objective_day_completed";
                case FAILED -> "chat.psycho_villagers.purge.objective_day_failed";
                case AWAITING_DAWN -> "chat.psycho_villagers.purge.hud_survive_dawn";
                default -> "chat.psycho_villagers.purge.objective_night_not_started";
            };
            player.m_5661_(Component.m_237115_(key), true);
            return InteractionResult.CONSUME;
        }

        // RANDOM was already rejected above, so any mode other than NORMAL reaching here is HARD
        // and gets the End task hint.
        if (!PurgeConfig.portalSealed) {
            String taskKey = PurgeConfig.mode == PurgeConfig.PurgeMode.NORMAL
                    ? "chat.psycho_villagers.purge.hud_task1_nether"
                    : "chat.psycho_villagers.purge.hud_task1_end";
            player.m_5661_(Component.m_237113_("1. ").m_7220_(Component.m_237115_(taskKey)), true);
            return InteractionResult.CONSUME;
        }

        if (entity.isComplete()) {
            player.m_5661_(Component.m_237115_("chat.psycho_villagers.purge.objective_done"), true);
            return InteractionResult.CONSUME;
        }

        // Try inserting what's being held
        if (held.m_41619_() || PurgeEventHandler.getRequired(held.m_41720_()) <= 0) {
            // Show progress if not holding a required item
            player.m_5661_(progressComponent(entity), true);
            // Unlike the other branches this returns PASS after showing progress, so the click is
            // not consumed when the player holds nothing useful.
            return InteractionResult.PASS;
        }

        // insert caps the amount at what is still missing. With 4 required, 1 already inserted and
        // 10 held, consumed is 3, the stack drops to 7 and the objective becomes complete.
        int consumed = entity.insert(held);
        if (consumed > 0) {
            held.m_41774_(consumed);
            level.m_5594_(null, pos, SoundEvents.f_11859_, SoundSource.BLOCKS, 1f, 1f);
            player.m_5661_(progressComponent(entity), true);
            level.m_7260_(pos, state, state, 3);

            MinecraftServer server = level.m_7654_();
            // If there is no server the sync is skipped, but the deposit still counts.
            if (server != null) PurgeEventHandler.syncObjectives(server);

            // Completion fires only on the click that fills the last requirement, because later
            // clicks stop at the isComplete check above.
            if (entity.isComplete()) {
                PurgeEventHandler.onObjectiveComplete(level, pos);
            }
        } else {
            player.m_5661_(Component.m_237115_("chat.psycho_villagers.purge.objective_not_needed"), true);
        }

        return InteractionResult.CONSUME;
    }

    private static Component progressComponent(PurgeObjectiveBlockEntity entity) {
        StringBuilder sb = new StringBuilder();
        sb.append(Component.m_237115_("chat.psycho_villagers.purge.objective_insert_header").getString());
        Map<Item, Integer> requirements = PurgeEventHandler.getRequiredItems();
        for (var entry : requirements.entrySet()) {
            if (sb.length() > 0) sb.append("\n");
            // Clamped to the requirement, so the line reads 4/4 rather than 5/4 even if more were
            // stored.
            int current = Math.min(entity.getInserted(entry.getKey()), entry.getValue());
            sb.append(Component.m_237110_(
                    "chat.psycho_villagers.purge.objective_progress",
                    new ItemStack(entry.getKey()).m_41786_(),
                    current,
                    entry.getValue()
            ).getString());
        }
        return Component.m_237113_(sb.toString());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PurgeObjectiveBlockEntity(pos, state);
    }
}
