package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Minecraft's DrawContext: paints fills and text into an image at twice the GUI
 * size, and keeps every text it draws with its GUI position.
 */
public class class_332 {
    private static final int SCALE = 2;
    private final class_4587 matrices = new class_4587();
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<String> texts = new ArrayList<>();

    public class_332(int width, int height) {
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        float left = matrices.x(Math.min(x1, x2));
        float top = matrices.y(Math.min(y1, y2));
        float right = matrices.x(Math.max(x1, x2));
        float bottom = matrices.y(Math.max(y1, y2));
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.round(left * SCALE), Math.round(top * SCALE), Math.round((right - left) * SCALE), Math.round((bottom - top) * SCALE));
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        // The shadow flag is ignored, while Minecraft draws an offset darker copy under the text.
        return drawString(renderer, text.getString(), x, y, color);
    }

    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return drawString(renderer, text.asString(), x, y, color);
    }

    private int drawString(class_327 renderer, String text, int x, int y, int color) {
        float left = matrices.x(x);
        float top = matrices.y(y);
        texts.add(String.format(Locale.ROOT, "text \"%s\" at %d %d", text, Math.round(left), Math.round(top)));
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        graphics.setColor(new Color(color, true));
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(8 * SCALE * matrices.scale())));
        // Draws with a system sans-serif font rather than Minecraft's own glyphs, so the pixels
        // differ from the game.
        graphics.drawString(text, left * SCALE, (top + 8 * matrices.scale()) * SCALE);
        return x + renderer.method_1727(text);
    }

    /** Every text drawn so far, as "text "..." at X Y" in GUI pixels. */
    public List<String> texts() {
        return texts;
    }

    public BufferedImage image() {
        return image;
    }
}
