/*
 * Defines the notepad item. Using it on the server loads the notepad data for that player and
 * hand, stores it straight back and sends it to the same player in a sync packet. Interacting with
 * a living entity passes, and the tooltip gains one extra line.
 */
package io.github.valtetor.psychovillagers.item;

import io.github.valtetor.psychovillagers.network.stc.SyncNotepadPacket;
import io.github.valtetor.psychovillagers.notepad.NotepadData;
import io.github.valtetor.psychovillagers.notepad.NotepadManager;

import java.util.List;
import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class NotepadItem extends Item {
    private static final Random RANDOM = new Random();

    public NotepadItem(Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server side with a ServerPlayer does any work. On the client, the method just
        // returns the held stack.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            NotepadData data = NotepadManager.get(sp, hand);
            // Saving before the sync keeps the stored data for this hand and the data the client
            // receives drawn from the same NotepadData.
            NotepadManager.save(sp, hand, data);
            SyncNotepadPacket.sendTo(sp, data, true, hand);
        }
        // The level's client-side flag is passed into the result holder, so client and server
        // produce different result kinds for the same stack.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public @NotNull InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void m_7373_(ItemStack pStack, Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        // The notepad line is added before the superclass appends its own tooltip lines.
        pTooltipComponents.add(Component.m_237115_("item.psycho_villagers.notepad.tooltip"));
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }
}
