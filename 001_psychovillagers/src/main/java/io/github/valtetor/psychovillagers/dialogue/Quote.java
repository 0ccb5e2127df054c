/*
 * Describes one dialogue line with a fixed id, priority and type, three callbacks and an optional
 * sound. The callbacks take a DialogueContext: one decides whether the line may be said, one gives
 * its weight and one builds the message. All fields are final, but each query runs its callback
 * again for the context it is given.
 */
package io.github.valtetor.psychovillagers.dialogue;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public class Quote {
    private final String id;
    private final int priority;
    private final ToIntFunction<DialogueContext> weightProvider;
    private final Predicate<DialogueContext> condition;
    private final Function<DialogueContext, Component> speaker;
    private final SoundEvent sound;
    private final QuoteType type;

    public Quote(String id, int priority, ToIntFunction<DialogueContext> weightProvider,
                 Predicate<DialogueContext> condition, Function<DialogueContext, Component> speaker) {
        // With no sound given, the sound stays null and the type is NORMAL.
        this(id, priority, weightProvider, condition, speaker, null, QuoteType.NORMAL);
    }

    public Quote(String id, int priority, ToIntFunction<DialogueContext> weightProvider,
                 Predicate<DialogueContext> condition, Function<DialogueContext, Component> speaker,
                 SoundEvent sound) {
        this(id, priority, weightProvider, condition, speaker, sound, QuoteType.NORMAL);
    }

    public Quote(String id, int priority, ToIntFunction<DialogueContext> weightProvider,
                 Predicate<DialogueContext> condition, Function<DialogueContext, Component> speaker,
                 SoundEvent sound, QuoteType type) {
        this.id = id;
        this.priority = priority;
        this.weightProvider = weightProvider;
        this.condition = condition;
        this.speaker = speaker;
        this.sound = sound;
        this.type = type;
    }

    public String getId() { return id; }
    public int getPriority() { return priority; }
    public QuoteType getType() { return type; }

    public boolean canSay(DialogueContext context) { return condition.test(context); }
    /**
     * The weight is clamped to at least 1, so a provider result of 0 or -5 both yield 1 and never
     * zero or a negative.
     */
    public int getWeight(DialogueContext context) { return Math.max(1, weightProvider.applyAsInt(context)); }
    public Component createMessage(DialogueContext context) { return speaker.apply(context); }
    /**
     * This is null for quotes built with the five-argument constructor.
     */
    public SoundEvent getSound() { return sound; }
}
