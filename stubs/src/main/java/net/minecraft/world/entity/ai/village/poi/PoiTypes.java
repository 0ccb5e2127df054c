// Stand-in for Minecraft 1.20.1: PoiTypes, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.world.entity.ai.village.poi;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    private static final ResourceKey<Registry<PoiType>> REGISTRY =
            ResourceKey.m_135788_(new ResourceLocation("point_of_interest_type"));

    /** HOME: a bed. */
    public static final ResourceKey<PoiType> f_218060_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("home"));

    private static final List<Holder<PoiType>> TYPES = List.of(
            new Holder.Reference<>(f_218060_, new PoiType(state -> state.m_204336_(BlockTags.f_13038_))));

    private PoiTypes() {
    }

    /** forState: the point of interest kind the block state makes, if any. */
    public static Optional<Holder<PoiType>> m_218075_(BlockState state) {
        return TYPES.stream().filter(type -> type.m_203334_().m_148692_(state)).findFirst();
    }
}
