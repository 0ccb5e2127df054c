/*
 * Adjusts client rendering, HUD and sound for the mod's villagers, corpses and animals through
 * Forge client event handlers. Name tags are hidden or recoloured depending on the roleplay
 * setting, what the local player holds and each villager's psycho state or capability. After the
 * crosshair is drawn, a notepad or shovel hint icon may appear beside it, based on what the player
 * looks at and `BloodManager.clientBloodMap`. Villager ambient sounds are dropped while
 * `VillagerCustomFaceLayer.paranoiaUntilTime`, set by `ClientPacketHandler`, lies ahead of the
 * world's game time. Chase audio is reset on both dimension-change paths.
 */
package io.github.valtetor.psychovillagers.client;

import io.github.valtetor.psychovillagers.CommonConfig;
import io.github.valtetor.psychovillagers.ModItems;
import io.github.valtetor.psychovillagers.capability.IVillagerPsychoCapability;
import io.github.valtetor.psychovillagers.capability.ModCapabilities;
import io.github.valtetor.psychovillagers.client.render.VillagerCustomFaceLayer;
import io.github.valtetor.psychovillagers.common.CorpseUtil;
import io.github.valtetor.psychovillagers.common.IAnimalCorpse;
import io.github.valtetor.psychovillagers.entity.HeadlessVillagerEntity;
import io.github.valtetor.psychovillagers.entity.PlayerCorpseEntity;
import io.github.valtetor.psychovillagers.entity.VillagerCorpseEntity;
import io.github.valtetor.psychovillagers.item.MurderWeapon;
import io.github.valtetor.psychovillagers.server.BloodManager;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ClientEventListener {

    private static final ResourceLocation HINT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/gui/notepad_hint.png");

    @SubscribeEvent
    public static void onRenderNameTagEvent(RenderNameTagEvent event) {
        Minecraft mc = Minecraft.m_91087_();

        // With roleplay on and a murder weapon in hand, the player's own tag is hidden and psycho
        // villagers get a red tag that is forced visible; both branches return so the checks below
        // cannot override them.
        if (CommonConfig.ROLEPLAY.get() && mc.f_91074_ != null && MurderWeapon.isHoldingMurderWeapon(mc.f_91074_)) {
            if (event.getEntity() == mc.f_91074_) {
                event.setResult(Event.Result.DENY);
                return;
            } else if (event.getEntity() instanceof Villager psycho && psycho.getPersistentData().m_128471_("pv_is_psycho")) {
                // Copies the original tag text before styling it, so the original component is not
                // recoloured.
                event.setContent(event.getOriginalContent().m_6881_().m_130940_(ChatFormatting.RED));
                event.setResult(Event.Result.ALLOW);
                return;
            }
        }

        // A villager whose synced capability reports chasing never shows its tag, outside the
        // roleplay case above.
        if (event.getEntity() instanceof Villager villager) {
            LazyOptional<IVillagerPsychoCapability> capOptional = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO, null);
            if (capOptional.isPresent()) {
                var cap = capOptional.orElseThrow(IllegalStateException::new);
                if (cap.isChasing()) {
                    event.setResult(Event.Result.DENY);
                    return;
                }
            }
        }

        // These checks do not return, so an entity matching several of them just gets DENY set
        // again.
        if (event.getEntity() instanceof HeadlessVillagerEntity) {
            event.setResult(Event.Result.DENY);
        }

        if (event.getEntity() instanceof VillagerCorpseEntity) {
            event.setResult(Event.Result.DENY);
        }

        if (event.getEntity() instanceof PlayerCorpseEntity) {
            event.setResult(Event.Result.DENY);
        }

        if (event.getEntity() instanceof IAnimalCorpse) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // Hides an animal's body while its numeric field is positive, but only if PsychoDeathCache
        // holds its id; animals missing from the cache render normally.
        if (event.getEntity() instanceof Animal animal) {
            if (animal.f_20919_ > 0 && PsychoDeathCache.contains(animal.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        // Runs only after the crosshair overlay, so the hint lands next to the crosshair rather
        // than being drawn once per overlay.
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        HitResult hitResult = mc.f_91077_;
        if (hitResult == null) return;

        // Either hand counts.
        boolean holdingNotepad = mc.f_91074_.m_21205_().m_150930_(ModItems.NOTEPAD.get()) ||
                                 mc.f_91074_.m_21206_().m_150930_(ModItems.NOTEPAD.get());

        if (holdingNotepad) {
            boolean shouldShowHint = false;

            if (hitResult.m_6662_() == HitResult.Type.ENTITY) {
                Entity target = ((EntityHitResult) hitResult).m_82443_();
                shouldShowHint = target instanceof Villager ||
                                 target instanceof IAnimalCorpse ||
                                 target instanceof PlayerCorpseEntity ||
                                 target instanceof VillagerCorpseEntity;
            } else if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                BlockHitResult blockHit = (BlockHitResult) hitResult;
                // Blood is keyed by the position above the block it lies on, matching
                // BloodRenderer, which draws on the block below each key; so the hit block's upper
                // neighbour is looked up.
                if (BloodManager.clientBloodMap.containsKey(blockHit.m_82425_().m_7494_())) {
                    shouldShowHint = true;
                }
            }

            if (shouldShowHint) {
                renderNotepadHint(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
            }
        }

        // The shovel hint is independent of the notepad one; if both apply they are drawn at the
        // same spot.
        ItemStack shovel = getHeldShovel(mc.f_91074_);
        if (shovel != null && hitResult.m_6662_() == HitResult.Type.ENTITY) {
            Entity target = ((EntityHitResult) hitResult).m_82443_();
            if (CorpseUtil.isCorpse(target)) {
                renderBuryHint(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_(), shovel);
            }
        }
    }

    /**
     * Main hand wins when both hands hold a shovel; null means neither does.
     */
    private static ItemStack getHeldShovel(Player player) {
        if (player.m_21205_().m_41720_() instanceof ShovelItem) return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof ShovelItem) return player.m_21206_();
        return null;
    }

    /**
     * Places a 16×16 icon 10 pixels right of the screen centre and vertically centred on it; for a
     * 480×270 size, x = 250 and y = 127.
     */
    private static void renderNotepadHint(GuiGraphics graphics, int width, int height) {
        int x = (width / 2) + 10;
        int y = (height / 2) - 8;
        graphics.m_280163_(HINT_TEXTURE, x, y, 0.0f, 0.0f, 16, 16, 16, 16);
    }

    /**
     * Uses the same anchor as the notepad hint, with the shovel's item icon and a "Bury" label 18
     * pixels below it.
     */
    private static void renderBuryHint(GuiGraphics graphics, int width, int height, ItemStack shovel) {
        int x = (width / 2) + 10;
        int y = (height / 2) - 8;
        graphics.m_280480_(shovel, x, y);
        graphics.m_280056_(Minecraft.m_91087_().f_91062_, "Bury", x, y + 18, -1, true);
    }
    
    @SubscribeEvent
    public static void onSound(PlaySoundEvent event) {

        // Guards against a missing sound or world, since the check below needs the world's game
        // time.
        if (event.getSound() == null) {
            return;
        }

        if (Minecraft.m_91087_().f_91073_ == null) {
            return;
        }

        // Villagers fall silent while paranoia lasts
        if (VillagerCustomFaceLayer.paranoiaUntilTime > Minecraft.m_91087_().f_91073_.m_46467_()) {

            // Only the villager ambient sound id is muted; every other sound plays even during
            // paranoia.
            if (!event.getSound().m_7904_().toString().equals("minecraft:entity.villager.ambient")) {
                return;
            }

            // A null sound stops anything from playing for this event.
            event.setSound(null);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Resets chase audio on the player event path; the clone handler below covers the same
        // case from the network side.
        ClientSoundUtil.resetChaseAudio();
    }

    @SubscribeEvent
    public static void onClientPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        // The client player is recreated on a dimension change, so chase audio is reset here too.
        ClientSoundUtil.resetChaseAudio();
    }

}
