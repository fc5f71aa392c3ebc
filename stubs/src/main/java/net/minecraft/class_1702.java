package net.minecraft;

/** Stand-in for Minecraft's HungerManager. */
public class class_1702 {
    /**
     * Unlike Minecraft's, nothing here drains food or saturation.
     */
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public void method_7580(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void method_7581(float saturation) {
        this.saturation = saturation;
    }

    public int method_7586() {
        return foodLevel;
    }
}
