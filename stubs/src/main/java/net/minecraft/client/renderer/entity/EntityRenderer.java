// Stand-in for Minecraft 1.20.1: EntityRenderer, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderer<T extends Entity> {
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /**
     * render: the name tag. RenderNameTagEvent decides: DENY hides it, ALLOW shows it, DEFAULT
     * shows it when the entity has a custom name. A shown name tag is recorded as drawn text, in
     * its style's colour (white when it has none).
     */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_5446_(), this, poseStack, buffer,
                packedLight, partialTick);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DENY
                && (event.getResult() == Event.Result.ALLOW || entity.m_8077_())) {
            renderNameTag(event.getContent(), buffer);
        }
    }

    private void renderNameTag(Component content, MultiBufferSource buffer) {
        if (buffer instanceof MultiBufferSource.BufferSource source) {
            Integer colour = content.m_7383_().colour();
            source.drawText(content.getString(), colour == null ? 0xFFFFFF : colour);
        }
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
