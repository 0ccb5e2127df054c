// Stand-in for Minecraft 1.20.1: GossipType, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.gossip;

public enum GossipType {
    MAJOR_NEGATIVE("major_negative", -5, 100),
    MINOR_POSITIVE("minor_positive", 1, 200),
    MAJOR_POSITIVE("major_positive", 5, 100);

    /** id */
    public final String f_26273_;
    /** weight: what one point of this gossip adds to a reputation */
    public final int f_26274_;
    /** max */
    public final int f_26275_;

    GossipType(String id, int weight, int max) {
        this.f_26273_ = id;
        this.f_26274_ = weight;
        this.f_26275_ = max;
    }
}
