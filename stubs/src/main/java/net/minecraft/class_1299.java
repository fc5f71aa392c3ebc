package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BiFunction;

/** Stand-in for Minecraft's EntityType: an id, a size and a factory. */
public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6, 1.8);
    public static final class_1299<class_1297> field_42457 = register("text_display", TextDisplay::new, 0, 0);
    public static final class_1299<class_1321> field_6055 = register("wolf", class_1321::new, 0.6, 0.85);
    public static final class_1299<class_1496> field_6139 = register("horse", class_1496::new, 1.3965, 1.6);
    public static final class_1299<class_1309> field_6051 = register("zombie", class_1309::new, 0.6, 1.95);

    private final BiFunction<class_1299<T>, class_1937, T> factory;
    private final double width;
    private final double height;

    private class_1299(BiFunction<class_1299<T>, class_1937, T> factory, double width, double height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** Registers a type; the host also uses it for entity types of other mods. */
    public static <T extends class_1297> class_1299<T> register(String id, BiFunction<class_1299<T>, class_1937, T> factory,
                                                                double width, double height) {
        return class_2378.method_10230(class_7923.field_41177, new class_2960(id), new class_1299<>(factory, width, height));
    }

    /** A new entity of this type, or null for one that cannot be summoned. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    double width() {
        return width;
    }

    double height() {
        return height;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41177.method_10221(this));
    }

    /** A text display: its text is the JSON text of its summon data. */
    static final class TextDisplay extends class_1297 {
        private String text = "";

        TextDisplay(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        @Override
        protected void readCustomData(class_2487 nbt) {
            text = nbt.method_10558("text");
        }

        /** The text as a player reads it: a translate key resolved, or the literal text. */
        @Override
        public String describe() {
            if (text.isEmpty()) {
                return super.describe() + " text=";
            }
            JsonObject json = new JsonParser().parse(text).getAsJsonObject();
            String shown = json.has("translate") ? class_2561.method_43471(json.get("translate").getAsString()).getString()
                    : json.has("text") ? json.get("text").getAsString() : text;
            return super.describe() + " text=" + shown;
        }
    }
}
