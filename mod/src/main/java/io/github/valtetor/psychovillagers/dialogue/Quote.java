/*
 * Holds one line of villager dialogue: an id, a priority, a condition on the dialogue context, a
 * function that builds the message, an optional sound and a gate. The caller checks canUse, builds
 * the text with createMessage and reports it through markSaid, so the gate can record the use
 * under this quote's id. Instances can be made directly or through the Builder, which collects
 * optional parts and checks that a line was given.
 */
package io.github.valtetor.psychovillagers.dialogue;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public class Quote {

    private final String id;
    private final QuotePriority priority;
    private final Predicate<DialogueContext> condition;
    private final Function<DialogueContext, Component> speaker;
    private final SoundEvent sound;
    private final QuoteGate gate;

    /**
     * Quotes made with this constructor have no sound (getSound returns null) and use the no-op
     * gate.
     */
    public Quote(String id, QuotePriority priority, Predicate<DialogueContext> condition, Function<DialogueContext, Component> speaker) {
        this(id, priority, condition, speaker, null, QuoteGate.none());
    }

    public Quote(String id, QuotePriority priority, Predicate<DialogueContext> condition, Function<DialogueContext, Component> speaker, SoundEvent sound) {
        this(id, priority, condition, speaker, sound, QuoteGate.none());
    }

    public Quote(String id, QuotePriority priority, Predicate<DialogueContext> condition, Function<DialogueContext, Component> speaker, SoundEvent sound, QuoteGate gate) {
        this.id = id;
        this.priority = priority;
        this.condition = condition;
        this.speaker = speaker;
        this.sound = sound;
        this.gate = gate;
    }

    public String getId() {
        return id;
    }

    public QuotePriority getPriority() {
        return priority;
    }

    public boolean canSay(DialogueContext context) {
        return condition.test(context);
    }

    /**
     * The condition is tested first. The gate is asked only when the condition holds, and it is
     * keyed by this quote's id.
     */
    public boolean canUse(DialogueContext context) {
        return canSay(context) && gate.isAvailable(context, id);
    }

    /**
     * The speaker function runs on every call, so random variants are picked anew each time.
     */
    public Component createMessage(DialogueContext context) {
        return speaker.apply(context);
    }

    /**
     * Delegates to the gate under this quote's id. Without this call, a gate has nothing to record
     * for the quote.
     */
    public void markSaid(DialogueContext context) {
        gate.onSaid(context, id);
    }

    public SoundEvent getSound() {
        return sound;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public static final class Builder {
        private final String id;
        private QuotePriority priority = QuotePriority.GENERIC;
        private Predicate<DialogueContext> condition = context -> true;
        private Function<DialogueContext, Component> speaker;
        private SoundEvent sound;
        private QuoteGate gate = QuoteGate.none();

        private Builder(String id) {
            this.id = id;
        }

        public Builder priority(QuotePriority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Each call ANDs the new condition onto the existing one, starting from always-true. So
         * two calls require both conditions.
         */
        public Builder when(Predicate<DialogueContext> condition) {
            this.condition = this.condition.and(condition);
            return this;
        }

        public Builder line(Function<DialogueContext, Component> speaker) {
            this.speaker = speaker;
            return this;
        }

        /**
         * The arguments are captured once, and the same values are passed to every message built
         * from this key.
         */
        public Builder line(String translationKey, Object... args) {
            this.speaker = context -> Component.m_237110_(translationKey, args);
            return this;
        }

        public Builder sound(SoundEvent sound) {
            this.sound = sound;
            return this;
        }

        public Builder gate(QuoteGate gate) {
            this.gate = gate;
            return this;
        }

        /**
         * A line is the only required part. Sound may stay null, and priority and gate keep the
         * GENERIC and none defaults.
         */
        public Quote build() {
            if (speaker == null) {
                throw new IllegalStateException("Quote " + id + " has no line");
            }
            return new Quote(id, priority, condition, speaker, sound, gate);
        }
    }
}
