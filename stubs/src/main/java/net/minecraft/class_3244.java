package net.minecraft;

/** Stand-in for Minecraft's ServerPlayNetworkHandler: shows the titles a player is sent. */
public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() {
        return player;
    }

    /**
     * Only title and subtitle packets show here, and every other packet is dropped.
     */
    public void method_14364(class_2596 packet) {
        if (packet instanceof class_5904 title) {
            player.show("title", title.title().getString());
        } else if (packet instanceof class_5903 subtitle) {
            player.show("subtitle", subtitle.subtitle().getString());
        }
    }
}
