/*
 * Runs client-side event handlers that adjust rendering and audio around the mod's villagers,
 * corpses and chase sequences. Name tags are shown, recoloured or hidden depending on the roleplay
 * setting, murder weapons, chase state and entity type. Living entities listed in the
 * head-explosion and death caches are not drawn. Hint icons appear beside the crosshair for
 * notepads and shovels. Sounds are filtered by the labyrinth dimension and by paranoiaUntilTime,
 * which ClientPacketHandler writes. The tick handler keeps lastDimension across ticks to notice
 * dimension changes and to drive the chase and labyrinth audio.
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
import io.github.valtetor.psychovillagers.labyrinth.LabyrinthDimension;
import io.github.valtetor.psychovillagers.server.BloodManager;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class ClientEventListener {

    /**
     * This is drawn as a 16x16 image by renderNotepadHint.
     */
    private static final ResourceLocation HINT_TEXTURE = ResourceLocation.fromNamespaceAndPath("psycho_villagers", "textures/gui/notepad_hint.png");

    /**
     * This holds the dimension key seen at the previous END tick. It is null before any level
     * loads and while none is loaded.
     */
    private static ResourceKey<Level> lastDimension = null;

    /**
     * The order of checks matters because the roleplay branch returns early. Example: a chasing
     * psycho villager seen while f_91074_ carries a murder weapon gets a red, forced tag, and the
     * chase check below never runs. The later entity-type checks do not return; each one only sets
     * DENY.
     */
    @SubscribeEvent
    public static void onRenderNameTagEvent(RenderNameTagEvent event) {
        Minecraft mc = Minecraft.m_91087_();

        if (CommonConfig.ROLEPLAY.get() && mc.f_91074_ != null) {
            if (event.getEntity() == mc.f_91074_) {
                // Only f_91074_'s own tag is hidden, and only while it is holding a murder weapon.
                if (MurderWeapon.isHoldingMurderWeapon(mc.f_91074_)) {
                    event.setResult(Event.Result.DENY);
                    return;
                }
            } else if (MurderWeapon.hasMurderWeaponInInventory(mc.f_91074_)) {
                // The pv_is_psycho flag reaches the client through
                // ClientPacketHandler.handle(IntValuePacket). Before that packet arrives, the flag
                // reads false.
                if (event.getEntity() instanceof Villager psycho && psycho.getPersistentData().m_128471_("pv_is_psycho")) {
                    event.setContent(event.getOriginalContent().m_6881_().m_130940_(ChatFormatting.RED));
                    // ALLOW forces the tag to render even where it would normally be hidden.
                    event.setResult(Event.Result.ALLOW);
                    return;
                }
            }
        }

        if (event.getEntity() instanceof Villager villager) {
            // Without the capability, the villager falls through to the checks below. orElseThrow
            // cannot throw here because presence was just checked.
            LazyOptional<IVillagerPsychoCapability> capOptional = villager.getCapability(ModCapabilities.VILLAGER_PSYCHO, null);
            if (capOptional.isPresent()) {
                IVillagerPsychoCapability cap = capOptional.orElseThrow(IllegalStateException::new);
                // Chasing state is written client-side by the PsychoCapabilitySyncPacket handler.
                if (cap.isChasing()) {
                    event.setResult(Event.Result.DENY);
                    return;
                }
            }
        }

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
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event){
        if (event.getEntity() instanceof Villager villager) {
            // Cancelling the Pre event skips drawing the entity entirely. This happens only while
            // f_20919_ is positive and the UUID is in the matching cache, so an entity that is not
            // yet in the cache still renders.
            if (villager.f_20919_ > 0 && PsychoHeadExplosionCache.contains(villager.m_20148_())){
                event.setCanceled(true);
                return;
            }
        } else if (event.getEntity() instanceof Animal animal) {
            if (animal.f_20919_ > 0 && PsychoDeathCache.contains(animal.m_20148_())){
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiOverlayEvent.Post event) {
        // Drawing after the crosshair overlay places the hints on top of it once per frame.
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        HitResult hitResult = mc.f_91077_;
        // Without a hit result there is nothing to hint at, so both hints are skipped.
        if (hitResult == null) return;

        // Hint overlay
        boolean holdingNotepad = mc.f_91074_.m_21205_().m_150930_(ModItems.NOTEPAD.get()) ||
                mc.f_91074_.m_21206_().m_150930_(ModItems.NOTEPAD.get());

        if (holdingNotepad) {
            boolean shouldShowHint = false;

            // Any villager counts as a target, whether or not it is psycho, along with the three
            // corpse kinds.
            if (hitResult.m_6662_() == HitResult.Type.ENTITY) {
                Entity target = ((EntityHitResult) hitResult).m_82443_();
                shouldShowHint = target instanceof Villager ||
                        target instanceof IAnimalCorpse || target instanceof PlayerCorpseEntity || target instanceof VillagerCorpseEntity;
            } else if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                BlockHitResult blockHit = (BlockHitResult) hitResult;
                // The blood map is keyed by the position that m_7494_() derives from the hit
                // block, not by the hit position itself.
                if (BloodManager.clientBloodMap.containsKey(blockHit.m_82425_().m_7494_())) {
                    shouldShowHint = true;
                }
            }

            if (shouldShowHint) {
                // Render hint next to the crosshair
                renderNotepadHint(event.getGuiGraphics(), event.getWindow().m_85445_(),
                        event.getWindow().m_85446_());
            }
        }

        // Bury hint
        ItemStack shovel = getHeldShovel(mc.f_91074_);
        // This hint is independent of the notepad hint. With a notepad in one hand and a shovel in
        // the other, aimed at a villager corpse, both draw at the same anchor.
        if (shovel != null && hitResult.m_6662_() == HitResult.Type.ENTITY) {
            Entity target = ((EntityHitResult) hitResult).m_82443_();
            if (CorpseUtil.isCorpse(target)) {
                renderBuryHint(event.getGuiGraphics(), event.getWindow().m_85445_(),
                        event.getWindow().m_85446_(), shovel);
            }
        }
    }

    /**
     * The main hand is checked first, so a shovel there wins over one in the off hand. Returns
     * null when neither hand holds a ShovelItem.
     */
    private static ItemStack getHeldShovel(Player player) {
        if (player.m_21205_().m_41720_() instanceof ShovelItem) {
            return player.m_21205_();
        } else if (player.m_21206_().m_41720_() instanceof ShovelItem) {
            return player.m_21206_();
        } else {
            return null;
        }
    }

    private static void renderNotepadHint(GuiGraphics guiGraphics, int screenWidth, int screenHeight) {
        // The anchor sits 10 px right of centre and is vertically centred for a 16 px icon.
        // Example: width 320 and height 240 give x = 170 and y = 112.
        int x = screenWidth / 2 + 10;
        int y = screenHeight / 2 - 8;
        guiGraphics.m_280163_(HINT_TEXTURE, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
    }

    private static void renderBuryHint(GuiGraphics guiGraphics, int screenWidth, int screenHeight, ItemStack shovel) {
        int x = screenWidth / 2 + 10;
        int y = screenHeight / 2 - 8;
        guiGraphics.m_280480_(shovel, x, y);
        // The label starts 18 px below the anchor, just under the 16 px item icon, in opaque
        // white.
        guiGraphics.m_280056_(Minecraft.m_91087_().f_91062_, "Bury", x, y + 18, 0xFFFFFFFF, true);
    }

    /**
     * Ids are compared exactly against the sound's location, so they must stay equal to the
     * matching ModSounds ids.
     */
    private static final Set<ResourceLocation> HORROR_MUSIC = Set.of(
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "chase_start"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "chase_loop"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "chase_end"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "jumpscare"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "jumpscare_long"),
            ResourceLocation.fromNamespaceAndPath("psycho_villagers", "intense")
    );

    @SubscribeEvent
    public static void onSound(PlaySoundEvent event) {
        // A sound already nulled by another listener is left alone.
        if (event.getSound() == null) return;

        if (Minecraft.m_91087_().f_91073_ == null) return;

        // This runs before the labyrinth and paranoia filters. Since these ids are in the
        // psycho_villagers namespace, neither filter drops them.
        if (HORROR_MUSIC.contains(event.getSound().m_7904_())) {
            Minecraft.m_91087_().m_91397_().m_120186_();
        }

        if (Minecraft.m_91087_().f_91073_ != null) {
            if (LabyrinthDimension.isLabyrinth(Minecraft.m_91087_().f_91073_)) {
                // Inside the labyrinth, MUSIC-category sounds from any other namespace are dropped
                // by setting the sound to null, which stops playback. The mod's own music still
                // plays.
                if (event.getSound().m_8070_() == SoundSource.MUSIC && !event.getSound().m_7904_().m_135827_().equals("psycho_villagers")) {
                    event.setSound(null);
                    return;
                }
            }
        }

        // Strict comparison against level time: with paranoiaUntilTime 12000, villager ambient
        // sounds are muted at time 11999 and heard again at 12000.
        if (VillagerCustomFaceLayer.paranoiaUntilTime > Minecraft.m_91087_().f_91073_.m_46467_()) {
            if (event.getSound().m_7904_().toString().equals("minecraft:entity.villager.ambient")) {
                event.setSound(null);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Reset is deferred to the client thread through execute. The tick handler below can also
        // detect the same change, so a reset may run twice.
        Minecraft.m_91087_().execute(ClientSoundUtil::resetChaseAudio);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only END-phase ticks run this, so each client tick does the work once.
        if (event.phase == TickEvent.Phase.END) {
            Minecraft mc = Minecraft.m_91087_();
            ResourceKey<Level> dim = mc.f_91073_ == null ? null : mc.f_91073_.m_46472_();
            // No reset happens on the first tick after joining, when lastDimension is null, or
            // while no level is loaded. Because lastDimension becomes null on leaving, the next
            // join also skips the reset.
            if (lastDimension != null && dim != null && !dim.equals(lastDimension)) {
                ClientSoundUtil.resetChaseAudio();
            }
            lastDimension = dim;
            // Both audio ticks run on every END tick, with or without a level.
            ClientSoundUtil.tickChaseAudio();
            ClientSoundUtil.tickLabyrinthMusic();
        }
    }

}
