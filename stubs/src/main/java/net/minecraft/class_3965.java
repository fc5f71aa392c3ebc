package net.minecraft;

/** Stand-in for Minecraft's BlockHitResult. */
public class class_3965 extends class_239 {
    private final class_2350 side;
    private final class_2338 blockPos;

    /**
     * The position and insideBlock are dropped, while Minecraft keeps both for its getters.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.side = side;
        this.blockPos = blockPos;
    }

    public static class_3965 method_17778(class_243 pos) {
        return new class_3965(pos, class_2350.field_11036, class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350), false);
    }

    public class_2338 method_17777() {
        return blockPos;
    }

    public class_2350 method_17780() {
        return side;
    }
}
