package net.minecraft;

/** Stand-in for Minecraft's Text: literal, translatable or empty content with style and siblings. */
public interface class_2561 extends class_5348 {
    class_5250 method_27661();

    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    static class_5250 method_43473() {
        return new class_5250("", null, new Object[0]);
    }
}
