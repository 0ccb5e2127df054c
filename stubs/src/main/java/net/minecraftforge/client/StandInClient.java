// Stand-in for Forge 47 for Minecraft 1.20.1: the in-process client's host side (renderer set-up, client ticks, screen and HUD output).
package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.layers.CrossedArmsItemLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The client side of the stand-in host. The client lives in the server's process: its level is
 * the local player's server level, and packets reach the client handlers directly. Each client
 * tick posts ClientTickEvent START/END, ticks the open screen, the level (LevelTickEvent START/END
 * on the client side; the level is the server's own, so it does not tick again, and a handler
 * that tells the side by the level rather than the event takes it for the server's) and the
 * sounds, then draws a frame:
 * the level stages, the entities near the player and the block entities within their renderers'
 * view distance (into buffers that keep what was drawn), the HUD overlays and the open screen. HUD and screen text are printed when they change
 * ("[hud] ..." lines, "[screen] Name" followed by indented lines). While a client is joined,
 * every server tick runs one client tick at its end (see setAutoTick).
 */
public final class StandInClient {
    /** Entities within this distance of the player are drawn each frame. */
    public static final double RENDER_DISTANCE = 64.0;
    /** How far the crosshair reaches entities and blocks (survival reach). */
    public static final double ENTITY_REACH = 3.0;
    public static final double BLOCK_REACH = 4.5;

    private static final Map<EntityType<?>, EntityRenderer<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();
    /** Frame drawing failures already printed (each is printed once). */
    private static final java.util.Set<String> RENDER_FAILURES = new java.util.HashSet<>();

    private static ServerPlayer serverPlayer;
    private static UnaryOperator<ServerPlayer> respawnHandler;
    private static EntityRendererProvider.Context context;
    private static List<String> hudLines = List.of();
    private static List<String> hudColourLines = List.of();
    private static List<String> screenLines = List.of();
    private static Screen printedScreen;
    private static boolean wasDead;
    private static boolean autoTick = true;
    private static boolean autoTickListening;

    private StandInClient() {
    }

    /**
     * Posts EntityRenderersEvent.RegisterRenderers, builds the renderers (the game's villager
     * renderer plus every registered one; other living entities get a plain one when first drawn), posts EntityRenderersEvent.AddLayers and
     * RegisterGuiOverlaysEvent on the mod bus, and prints what was registered.
     */
    public static void registerAll(IEventBus modBus) {
        Minecraft mc = Minecraft.m_91087_();
        EntityModelSet models = new EntityModelSet();
        context = new EntityRendererProvider.Context(models, mc.m_91098_());
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context();

        EntityRenderersEvent.RegisterRenderers register = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(register);

        ENTITY_RENDERERS.clear();
        ENTITY_RENDERERS.put(EntityType.f_20492_, new VillagerRenderer(context));
        register.entityRenderers().forEach((type, provider) -> {
            try {
                ENTITY_RENDERERS.put(type, provider.m_174009_(context));
            } catch (RuntimeException e) {
                System.out.println("[client] renderer for " + type + " failed: " + e);
            }
        });
        BLOCK_ENTITY_RENDERERS.clear();
        register.blockEntityRenderers().forEach((type, provider) -> {
            try {
                BLOCK_ENTITY_RENDERERS.put(type, provider.m_173570_(blockContext));
            } catch (RuntimeException e) {
                System.out.println("[client] block entity renderer for " + type + " failed: " + e);
            }
        });

        int layersBefore = layerCount();
        modBus.post(new EntityRenderersEvent.AddLayers(ENTITY_RENDERERS));
        int layersAdded = layerCount() - layersBefore;

        RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
        modBus.post(overlays);
        OVERLAYS.clear();
        OVERLAYS.addAll(overlays.order());

        System.out.println("[client] Registered " + register.entityRenderers().size() + " entity renderers, "
                + register.blockEntityRenderers().size() + " block entity renderers, " + layersAdded
                + " render layers added, " + overlays.registered().size() + " gui overlays");
    }

    private static int layerCount() {
        int count = 0;
        for (EntityRenderer<?> renderer : ENTITY_RENDERERS.values()) {
            if (renderer instanceof LivingEntityRenderer<?, ?> living) {
                count += living.layers().size();
            }
        }
        return count;
    }

    /** Makes the local player for a joined server player; the client's level is that player's level. */
    public static LocalPlayer joinClient(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        serverPlayer = player;
        LocalPlayer local = new LocalPlayer(player);
        mc.setLevel(player.m_9236_());
        mc.setPlayer(local);
        wasDead = false;
        if (!autoTickListening) {
            autoTickListening = true;
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, TickEvent.ServerTickEvent.class, event -> {
                ServerPlayer joined = StandInClient.serverPlayer;
                if (autoTick && event.phase == TickEvent.Phase.END && joined != null
                        && joined.m_20194_() == event.getServer()) {
                    tick();
                }
            });
        }
        System.out.println("[client] joined as " + player.m_7755_().getString());
        return local;
    }

    /** Leaves the server: posts ClientPlayerNetworkEvent.LoggingOut, closes the screen, drops level and player. */
    public static void leave() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        }
        mc.setPlayer(null);
        mc.setLevel(null);
        mc.m_91152_(null);
        mc.m_91106_().m_120407_();
        serverPlayer = null;
        System.out.println("[client] left the server");
    }

    /**
     * Whether each server tick (at its END) also runs one client tick while a client is joined
     * to that server,
     * as the integrated server and the client tick side by side (default true). With false the
     * host calls tick() itself.
     */
    public static void setAutoTick(boolean enabled) {
        autoTick = enabled;
    }

    /** One client tick, then one frame (see the class comment). */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.syncFromServer();
            if (serverPlayer != null && serverPlayer.m_9236_() != mc.f_91073_) {
                mc.setLevel(serverPlayer.m_9236_());
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_86600_();
        }
        boolean dead = mc.f_91074_ != null && mc.f_91074_.m_21224_();
        if (dead && !wasDead && !(mc.f_91080_ instanceof DeathScreen)) {
            mc.m_91152_(new DeathScreen(null, false));
        }
        wasDead = dead;
        if (mc.f_91073_ != null) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, mc.f_91073_));
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, mc.f_91073_));
        }
        mc.m_91106_().m_120389_(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        renderFrame(1.0F);
    }

    /** One frame: level stages and nearby entities, then the HUD and the open screen (printed on change). */
    public static void renderFrame(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.clear();
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            mc.f_91077_ = pick();
            mc.camera().setPosition(mc.f_91074_.m_146892_());
            PoseStack poseStack = new PoseStack();
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                    poseStack, partialTick, mc.camera()));
            for (Entity entity : mc.f_91073_.m_45933_(serverPlayer, mc.f_91074_.m_20191_().m_82400_(RENDER_DISTANCE))) {
                try {
                    renderEntityInto(entity, buffers, partialTick);
                } catch (RuntimeException e) {
                    String failure = entity.m_6095_() + ": " + e;
                    if (RENDER_FAILURES.add(failure)) {
                        System.out.println("[client] drawing " + failure);
                    }
                }
            }
            buffers.m_109911_();
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                    poseStack, partialTick, mc.camera()));
            buffers.m_109911_();
            for (BlockEntity blockEntity : visibleBlockEntities()) {
                renderBlockEntityInto(blockEntity, buffers, partialTick);
            }
            buffers.m_109911_();
            renderHud(partialTick);
        }
        renderScreen(partialTick);
    }

    /**
     * What the crosshair points at, from the local player's eyes along its look: the nearest
     * entity box within entity reach, else the first non-air block within block reach (sampled
     * every 0.05 blocks), else a miss at the end of the reach.
     */
    private static HitResult pick() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 blockEnd = eye.m_82549_(look.m_82490_(BLOCK_REACH));
        BlockHitResult blockHit = null;
        BlockPos previous = BlockPos.m_274561_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        for (double d = 0.0; d <= BLOCK_REACH; d += 0.05) {
            Vec3 point = eye.m_82549_(look.m_82490_(d));
            BlockPos pos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
            if (!mc.f_91073_.m_8055_(pos).m_60795_()) {
                blockHit = new BlockHitResult(point, face(previous, pos), pos, false);
                break;
            }
            previous = pos;
        }
        double reach = blockHit == null ? ENTITY_REACH : Math.min(ENTITY_REACH, eye.m_82554_(blockHit.m_82450_()));
        Vec3 entityEnd = eye.m_82549_(look.m_82490_(reach));
        Entity target = null;
        Vec3 targetPoint = null;
        double best = reach;
        for (Entity entity : mc.f_91073_.m_45933_(serverPlayer, player.m_20191_().m_82400_(ENTITY_REACH + 2.0))) {
            AABB box = entity.m_20191_();
            Vec3 hit = box.m_82390_(eye) ? eye : box.m_82371_(eye, entityEnd).orElse(null);
            if (hit != null && eye.m_82554_(hit) <= best) {
                best = eye.m_82554_(hit);
                target = entity;
                targetPoint = hit;
            }
        }
        if (target != null) {
            return new EntityHitResult(target, targetPoint);
        }
        if (blockHit != null) {
            return blockHit;
        }
        return BlockHitResult.m_82426_(blockEnd, Direction.UP, BlockPos.m_274561_(blockEnd.f_82479_, blockEnd.f_82480_, blockEnd.f_82481_));
    }

    /** The face of the block at pos that the ray entered through, coming from the block at from. */
    private static Direction face(BlockPos from, BlockPos pos) {
        if (from.m_123342_() > pos.m_123342_()) return Direction.UP;
        if (from.m_123342_() < pos.m_123342_()) return Direction.DOWN;
        if (from.m_123341_() > pos.m_123341_()) return Direction.EAST;
        if (from.m_123341_() < pos.m_123341_()) return Direction.WEST;
        if (from.m_123343_() > pos.m_123343_()) return Direction.SOUTH;
        return Direction.NORTH;
    }

    private static void renderHud(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = new GuiGraphics();
        ForgeGui gui = new ForgeGui(mc);
        int width = mc.m_91268_().m_85445_(), height = mc.m_91268_().m_85446_();
        for (NamedGuiOverlay overlay : OVERLAYS) {
            overlay.overlay().render(gui, graphics, partialTick, width, height);
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), graphics, partialTick, overlay));
        }
        List<String> lines = graphics.lines();
        List<String> colourLines = graphics.lines(true);
        if (!colourLines.equals(hudColourLines)) {
            hudLines = List.copyOf(lines);
            hudColourLines = List.copyOf(colourLines);
            if (lines.isEmpty()) {
                System.out.println("[hud] (empty)");
            }
            lines.forEach(line -> System.out.println("[hud] " + line));
        }
    }

    /**
     * Draws the open screen and prints it when it changed: "[screen] Name" and its lines, or
     * "[screen] closed Name" when it went away. Also called when a screen opens and after the
     * host clicks or types, so the output follows the action.
     */
    public static void renderScreen(float partialTick) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        List<String> lines = List.of();
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            screen.m_88315_(graphics, -1, -1, partialTick);
            lines = List.copyOf(graphics.lines());
        }
        if (screen == printedScreen && lines.equals(screenLines)) {
            return;
        }
        if (screen == null) {
            System.out.println("[screen] closed " + printedScreen.getClass().getSimpleName());
        } else {
            System.out.println("[screen] " + screen.getClass().getSimpleName());
            lines.forEach(line -> System.out.println("[screen]   " + line));
        }
        printedScreen = screen;
        screenLines = lines;
    }

    /** Draws one entity with its renderer into a new buffer source and returns what was drawn (null: no renderer). */
    public static MultiBufferSource.BufferSource renderEntity(Entity entity) {
        if (renderer(entity) == null) {
            return null;
        }
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderEntityInto(entity, buffers, 1.0F);
        buffers.m_109911_();
        return buffers;
    }

    /**
     * What the entity's model and layers left out when it was drawn into drawn: for a villager model the parts
     * not drawn ("hidden [head, hat]"), for a crossed-arms item layer whether it drew the held item.
     */
    public static String leftOut(Entity entity, MultiBufferSource.BufferSource drawn) {
        if (!(renderer(entity) instanceof LivingEntityRenderer<?, ?> living)) {
            return "";
        }
        String out = "";
        if (living.m_7200_() instanceof VillagerModel<?> model) {
            java.util.Set<String> drawnParts = new java.util.HashSet<>();
            drawn.drawn().forEach(batch -> drawnParts.addAll(batch.buffer().drawnParts()));
            out = " hidden " + model.m_142109_().partPaths().stream().filter(path -> !drawnParts.contains(path))
                    .map(path -> path.substring(path.lastIndexOf('/') + 1)).toList();
        }
        if (living.layers().stream().anyMatch(CrossedArmsItemLayer.class::isInstance)) {
            out += drawn.drawnItems().isEmpty() ? " held item not drawn" : " held item drawn " + drawn.drawnItems();
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderEntityInto(Entity entity, MultiBufferSource.BufferSource buffers, float partialTick) {
        EntityRenderer renderer = renderer(entity);
        if (renderer == null) {
            return;
        }
        int light = LevelRenderer.m_109541_(entity.m_9236_(), entity.m_20183_());
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, new PoseStack(), buffers, light);
    }

    /** The entity's renderer; a living entity without one gets a plain one (see PlainLivingRenderer). */
    private static EntityRenderer<?> renderer(Entity entity) {
        EntityRenderer<?> renderer = ENTITY_RENDERERS.get(entity.m_6095_());
        if (renderer == null && entity instanceof LivingEntity && context != null) {
            renderer = new PlainLivingRenderer(context);
            ENTITY_RENDERERS.put(entity.m_6095_(), renderer);
        }
        return renderer;
    }

    /** Draws one block entity with its renderer into a new buffer source (null: no renderer). */
    public static MultiBufferSource.BufferSource renderBlockEntity(BlockEntity blockEntity) {
        if (!BLOCK_ENTITY_RENDERERS.containsKey(blockEntity.m_58903_())) {
            return null;
        }
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        renderBlockEntityInto(blockEntity, buffers, 1.0F);
        buffers.m_109911_();
        return buffers;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderBlockEntityInto(BlockEntity blockEntity, MultiBufferSource buffers, float partialTick) {
        BlockEntityRenderer renderer = BLOCK_ENTITY_RENDERERS.get(blockEntity.m_58903_());
        renderer.m_6922_(blockEntity, partialTick, new PoseStack(), buffers,
                LevelRenderer.m_109541_(blockEntity.m_58904_(), blockEntity.m_58899_()), OverlayTexture.f_118083_);
    }

    /** The client level's block entities that have a renderer and lie within its view distance of the camera. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<BlockEntity> visibleBlockEntities() {
        Minecraft mc = Minecraft.m_91087_();
        List<BlockEntity> visible = new ArrayList<>();
        if (mc.f_91073_ == null) {
            return visible;
        }
        for (BlockEntity blockEntity : mc.f_91073_.blockEntities()) {
            BlockEntityRenderer renderer = BLOCK_ENTITY_RENDERERS.get(blockEntity.m_58903_());
            if (renderer != null && Vec3.m_82512_(blockEntity.m_58899_()).m_82554_(mc.camera().m_90583_()) < renderer.m_142163_()) {
                visible.add(blockEntity);
            }
        }
        return visible;
    }

    /** Posts one level stage as a frame does and returns what was drawn into the frame's buffers meanwhile. */
    public static MultiBufferSource.BufferSource renderLevelStage(RenderLevelStageEvent.Stage stage) {
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), 1.0F, mc.camera()));
        buffers.m_109911_();
        return buffers;
    }

    /**
     * The renderer a living entity gets when the game's stand-in has none for its type: it draws
     * no model parts, only the texture textures/entity/TYPE.png of the type's id, as
     * LivingEntityRenderer orders it (RenderLivingEvent.Pre and Post, the name tag).
     */
    private static final class PlainLivingRenderer extends LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>> {
        PlainLivingRenderer(EntityRendererProvider.Context context) {
            super(context, new EntityModel<>() {
                @Override
                public void m_6973_(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                    float netHeadYaw, float headPitch) {
                }

                @Override
                public void m_7695_(PoseStack poseStack, com.mojang.blaze3d.vertex.VertexConsumer consumer, int packedLight,
                                    int packedOverlay, float red, float green, float blue, float alpha) {
                }
            }, 0.5F);
        }

        @Override
        public ResourceLocation m_5478_(LivingEntity entity) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            return ResourceLocation.fromNamespaceAndPath(id.m_135827_(), "textures/entity/" + id.m_135815_() + ".png");
        }
    }

    /** The renderer built for an entity type, or null. */
    public static EntityRenderer<?> entityRenderer(EntityType<?> type) {
        return ENTITY_RENDERERS.get(type);
    }

    /** The renderer built for a block entity type, or null. */
    public static BlockEntityRenderer<?> blockEntityRenderer(BlockEntityType<?> type) {
        return BLOCK_ENTITY_RENDERERS.get(type);
    }

    /** The HUD overlays in drawing order (the game's and the registered ones). */
    public static List<NamedGuiOverlay> overlays() {
        return List.copyOf(OVERLAYS);
    }

    /** The HUD text of the last frame. */
    public static List<String> hudLines() {
        return hudLines;
    }

    /** The HUD text of the last frame, each text line followed by its colour (#RRGGBB). */
    public static List<String> hudColourLines() {
        return hudColourLines;
    }

    /** The open screen's text of the last frame. */
    public static List<String> screenLines() {
        return screenLines;
    }

    /**
     * Clicks the open screen's first widget whose label (text or translation key) is the given one; an edit box
     * is named as printed, "edit: its text". "LABEL#N" clicks the N-th widget with that label, in the order printed.
     */
    public static boolean click(String label) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) {
            return false;
        }
        int nth = 1;
        if (label.matches(".+#\\d+")) {
            nth = Integer.parseInt(label.substring(label.lastIndexOf('#') + 1));
            label = label.substring(0, label.lastIndexOf('#'));
        }
        for (AbstractWidget widget : screen.children()) {
            String text = widget instanceof net.minecraft.client.gui.components.EditBox box ? "edit: " + box.m_94155_()
                    : widget.m_6035_().getString();
            if ((text.equals(label) || text.equals("> " + label)) && --nth == 0) {
                boolean[] clicked = new boolean[1];
                net.minecraftforge.network.StandInNetwork.clientInput(
                        () -> clicked[0] = screen.m_6375_(widget.centerX(), widget.centerY(), 0));
                renderScreen(1.0F);
                return clicked[0];
            }
        }
        return false;
    }

    /** Types the text into the open screen (into its focused widget). */
    public static void type(String text) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) {
            net.minecraftforge.network.StandInNetwork.clientInput(() -> text.chars().forEach(c -> screen.m_5534_((char) c, 0)));
            renderScreen(1.0F);
        }
    }

    /** Presses a key (GLFW code: 256 Escape, 257 Enter, 259 Backspace) on the open screen. */
    public static boolean pressKey(int keyCode) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        boolean[] handled = new boolean[1];
        if (screen != null) net.minecraftforge.network.StandInNetwork.clientInput(() -> handled[0] = screen.m_7933_(keyCode, 0, 0));
        renderScreen(1.0F);
        return handled[0];
    }

    /** Scrolls the mouse wheel over a point of the open screen. */
    public static boolean scroll(double mouseX, double mouseY, double delta) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        boolean handled = screen != null && screen.m_6050_(mouseX, mouseY, delta);
        renderScreen(1.0F);
        return handled;
    }

    /** Holds or releases the player-list key (Tab), which shows the objectives HUD; the HUD is drawn again at once, as the next frame would. */
    public static void holdPlayerListKey(boolean down) {
        Minecraft.m_91087_().f_91066_.f_92099_.m_7249_(down);
        if (Minecraft.m_91087_().f_91074_ != null) renderHud(1.0F);
    }

    /**
     * What to run when the death screen's respawn button is pressed: the server's respawn, given
     * the dead server player and returning the respawned one (the client then plays that one).
     */
    public static void setRespawnHandler(UnaryOperator<ServerPlayer> handler) {
        respawnHandler = handler;
    }

    /** Called by the death screen's respawn button. */
    public static void respawn() {
        if (respawnHandler == null || serverPlayer == null) {
            System.out.println("[client] respawn requested");
            return;
        }
        ServerPlayer respawned = respawnHandler.apply(serverPlayer);
        if (respawned != null && respawned != serverPlayer) {
            joinClient(respawned);
        }
        wasDead = false;
    }

    /** The server player the client plays (null when not joined). */
    public static ServerPlayer serverPlayer() {
        return serverPlayer;
    }
}
