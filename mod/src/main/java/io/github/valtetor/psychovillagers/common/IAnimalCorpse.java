/*
 * Declares how an animal corpse records its death time and interactions.
 */
package io.github.valtetor.psychovillagers.common;

public interface IAnimalCorpse {
    void setDeathTimestamp(long ts);
    long getDeathTimestamp();
    void markInteracted(long ts);
}
