/*
 * Six named behaviour states, with no fields or methods attached.
 */
package io.github.valtetor.psychovillagers.server.psycho;

public enum PsychoState {
    IDLE,
    STALKING,
    CHASING,
    ATTACKING,
    RESTING,
    ABORTED
}
