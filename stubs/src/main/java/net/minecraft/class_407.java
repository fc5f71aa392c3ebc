package net.minecraft;

/**
 * Stand-in for Minecraft's ConfirmLinkScreen: shows the link with Open and Cancel; either returns
 * to the parent screen, and opening is printed as the player's browser would open it.
 */
public class class_407 extends class_437 {
    private final String link;
    private final class_437 parent;

    public class_407(String link, class_437 parent) {
        super(class_2561.method_43470("Do you want to open the following website?"));
        this.link = link;
        this.parent = parent;
    }

    /**
     * linkTrusted is ignored, while Minecraft uses it to choose the screen's wording.
     */
    public static void method_49623(String url, class_437 parent, boolean linkTrusted) {
        class_310 client = class_310.method_1551();
        client.method_1507(new class_407(url, parent));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context);
        context.method_51439(field_22793, field_22785, 20, 60, 0xFFFFFF, false);
        context.method_51439(field_22793, class_2561.method_43470(link), 20, 80, 0x55FFFF, false);
        context.method_51439(field_22793, class_2561.method_43470("Open"), 100, 140, 0xFFFFFF, false);
        context.method_51439(field_22793, class_2561.method_43470("Cancel"), 280, 140, 0xFFFFFF, false);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (mouseY < 130 || mouseY > 160) {
            return false;
        }
        if (mouseX < field_22789 / 2.0) {
            field_22787.print("opens link: " + link);
        }
        field_22787.method_1507(parent);
        return true;
    }
}
