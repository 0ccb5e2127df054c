// Stand-in for Forge 47 for Minecraft 1.20.1: RenderNameTagEvent, only what the mod calls (plain host behaviour, not the real code).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.HasResult;

/** Decides an entity's name tag: DENY hides it, ALLOW shows it, DEFAULT leaves the game's rule. */
@HasResult
public class RenderNameTagEvent extends net.minecraftforge.eventbus.api.Event {
    /**
     * This stub extends Event directly and keeps the entity in its own field, unlike Forge, where
     * the class extends EntityEvent and getEntity comes from there.
     */
    private final Entity entity;
    private final Component originalContent;
    private final EntityRenderer<?> entityRenderer;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;
    private final float partialTick;
    private Component content;

    public RenderNameTagEvent(Entity entity, Component content, EntityRenderer<?> entityRenderer, PoseStack poseStack,
                              MultiBufferSource multiBufferSource, int packedLight, float partialTick) {
        this.entity = entity;
        this.originalContent = content;
        this.content = content;
        this.entityRenderer = entityRenderer;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
        this.partialTick = partialTick;
    }

    public Entity getEntity() {
        return entity;
    }

    public Component getContent() {
        return content;
    }

    public void setContent(Component contents) {
        this.content = contents;
    }

    public Component getOriginalContent() {
        return originalContent;
    }

    public EntityRenderer<?> getEntityRenderer() {
        return entityRenderer;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public int getPackedLight() {
        return packedLight;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
