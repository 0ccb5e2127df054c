package io.github.valtetor.psychovillagers.server.psycho;

/**
 * Marker interface for psycho goals.
 */
public interface PsychoGoal {
}
