package net.minecraft;

/**
 * Stand-in for Minecraft's ItemPlacementContext: the block goes into the clicked position when it
 * holds air or a fluid, otherwise next to the clicked face.
 */
public class class_1750 {
    private final class_2338 pos;

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        class_2248 clicked = player.method_37908().method_8320(hit.method_17777()).method_26204();
        this.pos = clicked.isCollidable() ? hit.method_17777().method_10093(hit.method_17780()) : hit.method_17777();
    }

    public class_2338 method_8037() {
        return pos;
    }
}
