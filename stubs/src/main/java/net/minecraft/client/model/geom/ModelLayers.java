// Stand-in for Minecraft 1.20.1: ModelLayers, only what the mod calls (plain host behaviour, not the real code).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171284_ = main("cow");
    public static final ModelLayerLocation f_171205_ = main("pig");
    public static final ModelLayerLocation f_171177_ = main("sheep");
    public static final ModelLayerLocation f_171178_ = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("sheep"), "fur");
    public static final ModelLayerLocation f_171277_ = main("chicken");
    public static final ModelLayerLocation f_171174_ = main("rabbit");
    public static final ModelLayerLocation f_171194_ = main("llama");
    public static final ModelLayerLocation f_171132_ = main("donkey");
    public static final ModelLayerLocation f_171186_ = main("horse");
    public static final ModelLayerLocation f_171272_ = main("ocelot");
    public static final ModelLayerLocation f_171162_ = main("player");
    public static final ModelLayerLocation f_171210_ = main("villager");

    /**
     * The game's helper also records each layer in its set of all layers; this stub only builds
     * the location.
     */
    private static ModelLayerLocation main(String model) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main");
    }
}
