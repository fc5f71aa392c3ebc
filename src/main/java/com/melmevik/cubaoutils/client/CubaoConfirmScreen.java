/*
 * Asks the user to confirm one of a few actions before sending it; the title, message, confirm
 * label and accent colour are all picked from the action string. method_25426 sizes a fixed-height
 * box centred on the screen, and the render and click handlers repeat the same button arithmetic
 * so the hit areas match what is drawn. Cancel hands the parent screen back to the client, while
 * confirm calls CubaoUtilsClient.sendAction with the action and then closes via the overridden
 * method_25419, which passes null instead of the parent.
 */
package com.melmevik.cubaoutils.client;

import com.melmevik.cubaoutils.CubaoUtilsClient;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class CubaoConfirmScreen extends class_437 {
    private static final int OUTLINE = 0xFF08090B;
    private static final int BG = 0xF20D1014;
    private static final int INNER = 0xEE15181D;
    private static final int TEXT = 0xFFF4F4F4;
    private static final int MUTED = 0xFFA1A4A8;
    private static final int LUCKY = 0xFFFFC400;
    private static final int GREEN = 0xFF62D66D;
    private static final int ORANGE = 0xFFFFA83D;
    private static final int RED = 0xFFFF5B5B;

    /**
     * The parent is only used by the cancel button, which returns to it.
     */
    private final class_437 parent;
    private final String action;
    private int left;
    private int top;
    private int widthBox;
    private int heightBox;

    public CubaoConfirmScreen(class_437 parent, String action) {
        super(class_2561.method_43471("cubaoutils.confirm.title"));
        this.parent = parent;
        // A null action becomes empty, which falls to the default branches below, so it shows the
        // start texts in green.
        this.action = action == null ? "" : action;
    }

    @Override
    protected void method_25426() {
        // Width stays within 250..326 and is capped at screen width minus 8, while the height is a
        // fixed 142.
        widthBox = Math.min(326, Math.max(250, this.field_22789 - 28));
        widthBox = Math.min(widthBox, this.field_22789 - 8);
        heightBox = 142;
        left = (this.field_22789 - widthBox) / 2;
        top = (this.field_22790 - heightBox) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        int accent = accent();
        context.method_25294(left - 2, top - 2, left + widthBox + 2, top + heightBox + 2, OUTLINE);
        context.method_25294(left, top, left + widthBox, top + heightBox, BG);
        context.method_25294(left + 3, top + 3, left + widthBox - 3, top + heightBox - 3, INNER);
        context.method_25294(left + 3, top + 3, left + widthBox - 3, top + 35, 0xF0191C21);
        context.method_25294(left + 3, top + 3, left + 6, top + 35, LUCKY);
        context.method_25294(left + 6, top + 3, left + 9, top + 35, accent);
        class_2561 title = class_2561.method_43471(titleKey());
        context.method_51439(this.field_22793, title, left + 16, top + 14, accent, false);
        drawWrapped(context, class_2561.method_43471(messageKey()), left + 16, top + 48,
                widthBox - 32, MUTED);

        // E.g. a 326-wide box gives buttons (326 - 32 - 7) / 2 = 143 wide, the confirm one
        // starting 150 to the right of cancel.
        int buttonY = top + heightBox - 31;
        int gap = 7;
        int buttonW = (widthBox - 32 - gap) / 2;
        int cancelX = left + 16;
        int confirmX = cancelX + buttonW + gap;
        drawButton(context, mouseX, mouseY, cancelX, buttonY, buttonW, 21,
                class_2561.method_43471("cubaoutils.confirm.cancel"), 0xFF55585D);
        drawButton(context, mouseX, mouseY, confirmX, buttonY, buttonW, 21,
                class_2561.method_43471(confirmKey()), accent);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        int buttonY = top + heightBox - 31;
        int gap = 7;
        int buttonW = (widthBox - 32 - gap) / 2;
        int cancelX = left + 16;
        int confirmX = cancelX + buttonW + gap;
        if (inside(mouseX, mouseY, cancelX, buttonY, buttonW, 21)) {
            // The client reference is checked for null before the parent screen is handed over.
            if (this.field_22787 != null) this.field_22787.method_1507(parent);
            return true;
        }
        if (inside(mouseX, mouseY, confirmX, buttonY, buttonW, 21)) {
            CubaoUtilsClient.sendAction(action);
            this.method_25419();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Closing passes null rather than the parent, so both confirming and the default close path
     * skip the parent screen.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) this.field_22787.method_1507(null);
    }

    /**
     * All four switches must list the same action strings; any unrecognised action, including the
     * empty one, gets the start variant everywhere.
     */
    private String titleKey() {
        return switch (action) {
            case "force_start" -> "cubaoutils.confirm.force.title";
            case "stop" -> "cubaoutils.confirm.stop.title";
            default -> "cubaoutils.confirm.start.title";
        };
    }

    private String messageKey() {
        return switch (action) {
            case "force_start" -> "cubaoutils.confirm.force.message";
            case "stop" -> "cubaoutils.confirm.stop.message";
            default -> "cubaoutils.confirm.start.message";
        };
    }

    private String confirmKey() {
        return switch (action) {
            case "force_start" -> "cubaoutils.confirm.force.button";
            case "stop" -> "cubaoutils.confirm.stop.button";
            default -> "cubaoutils.confirm.start.button";
        };
    }

    private int accent() {
        return switch (action) {
            case "force_start" -> ORANGE;
            case "stop" -> RED;
            default -> GREEN;
        };
    }

    /**
     * Lines past the fourth are dropped without any ellipsis.
     */
    private void drawWrapped(class_332 context, class_2561 text, int x, int y, int width, int color) {
        List<class_5481> lines = this.field_22793.method_1728(text, width);
        for (int i = 0; i < Math.min(4, lines.size()); i++) {
            context.method_51430(this.field_22793, lines.get(i), x, y + i * 11, color, false);
        }
    }

    /**
     * Unlike the choice screen's button, this one has no disabled state and does not shorten its
     * label, so a long translation can run past the border.
     */
    private void drawButton(class_332 context, int mouseX, int mouseY, int x, int y, int width,
                            int height, class_2561 label, int accent) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        int border = hovered ? brighten(accent) : accent;
        context.method_25294(x, y, x + width, y + height, border);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? 0xFF2B2E33 : 0xFF1D2024);
        context.method_51439(this.field_22793, label, x + (width - this.field_22793.method_27525(label)) / 2,
                y + (height - this.field_22793.field_2000) / 2, TEXT, false);
    }

    /**
     * Same arithmetic as the choice screen's version, e.g. RED 0xFFFF5B5B becomes 0xFFFF7777,
     * since 0x5B + 28 = 0x77 and 0xFF stays capped.
     */
    private static int brighten(int color) {
        int r = Math.min(255, ((color >> 16) & 0xFF) + 28);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 28);
        int b = Math.min(255, (color & 0xFF) + 28);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
