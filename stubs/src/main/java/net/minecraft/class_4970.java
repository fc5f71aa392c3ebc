package net.minecraft;

import java.util.function.ToIntFunction;

/** Stand-in for Minecraft's AbstractBlock and its Settings. */
public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** Stand-in for AbstractBlock.Settings: collision, strength and light. */
    public static class class_2251 {
        protected boolean collidable = true;
        protected float hardness;
        protected float resistance;
        protected ToIntFunction<class_2680> luminance = state -> 0;

        protected class_2251() {
        }

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /**
         * Only collision is cleared here; in Minecraft this call also makes the block non-opaque.
         */
        public class_2251 method_9634() {
            collidable = false;
            return this;
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        protected void copyFrom(class_2251 other) {
            collidable = other.collidable;
            hardness = other.hardness;
            resistance = other.resistance;
            luminance = other.luminance;
        }

    }
}
