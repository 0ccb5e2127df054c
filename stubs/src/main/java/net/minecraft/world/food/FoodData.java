// Stand-in for Minecraft 1.20.1: FoodData, a player's hunger state (plain host behaviour, not the real code).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** setFoodLevel */
    public void m_38705_(int level) { this.foodLevel = level; }

    /** setSaturation */
    public void m_38717_(float saturation) { this.saturationLevel = saturation; }
}
