// Stand-in for Minecraft 1.20.1: MultiBufferSource, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * One open buffer per render type; ending a batch moves what was written into the list of
     * drawn batches. The host reads the drawn batches and the text drawn (name tags).
     */
    class BufferSource implements MultiBufferSource {
        /** One finished batch: its render type and what was written into it. */
        public record Batch(RenderType type, BufferBuilder.RenderedBuffer buffer) {
        }

        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();
        private final List<String> text = new ArrayList<>();
        private final List<Integer> textColours = new ArrayList<>();
        private final List<String> items = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return open.computeIfAbsent(type, t -> {
                BufferBuilder builder = new BufferBuilder();
                builder.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, null);
                return builder;
            });
        }

        /** endBatch(type) */
        public void m_109912_(RenderType type) {
            BufferBuilder builder = open.remove(type);
            if (builder != null) {
                drawn.add(new Batch(type, builder.m_231175_()));
            }
        }

        /** endBatch() */
        public void m_109911_() {
            for (RenderType type : List.copyOf(open.keySet())) {
                m_109912_(type);
            }
        }

        /** Host side: a piece of text (a name tag) drawn in the world, in a colour (RGB). */
        public void drawText(String value, int colour) {
            text.add(value);
            textColours.add(colour);
        }

        /** Host side: an item drawn in the world (one held in crossed arms). */
        public void drawItem(String item) {
            items.add(item);
        }

        /** Host side: the items drawn so far. */
        public List<String> drawnItems() {
            return Collections.unmodifiableList(items);
        }

        /** Host side: the batches drawn so far, in order. */
        public List<Batch> drawn() {
            return Collections.unmodifiableList(drawn);
        }

        /** Host side: the render types drawn so far, in order. */
        public List<RenderType> drawnTypes() {
            List<RenderType> types = new ArrayList<>();
            for (Batch batch : drawn) {
                types.add(batch.type());
            }
            return types;
        }

        /** Host side: the text drawn so far. */
        public List<String> drawnText() {
            return Collections.unmodifiableList(text);
        }

        /** Host side: the colour of each text drawn so far, as #RRGGBB. */
        public List<String> drawnTextColours() {
            return textColours.stream().map(c -> String.format("#%06X", c)).toList();
        }

        /** Host side: forgets everything (a new frame). */
        public void clear() {
            open.clear();
            drawn.clear();
            text.clear();
            textColours.clear();
            items.clear();
        }
    }
}
