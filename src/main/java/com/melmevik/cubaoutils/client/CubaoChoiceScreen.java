/*
 * Shows a centred panel asking whether to join, switch to or leave one team, and sends the choice
 * when it is confirmed. The constructor normalises its inputs once, and method_25426 then computes
 * the panel bounds from the screen size. method_25394 and method_25402 both derive the button
 * positions from those bounds with the same arithmetic, so the drawn buttons and the click areas
 * only line up while the two copies stay identical. The confirm button works only in the lobby
 * phase, and only when the shown team is the current one or still has room; clicking it passes the
 * team id to CubaoUtilsClient.confirmChoice and closes the screen.
 */
package com.melmevik.cubaoutils.client;

import com.melmevik.cubaoutils.CubaoUtilsClient;
import com.melmevik.cubaoutils.game.GamePhase;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class CubaoChoiceScreen extends class_437 {
    /**
     * Colours are ARGB ints with alpha in the top byte, so 0xFF.. is opaque and values such as
     * 0xF2.. or 0xEE.. let the background show through slightly.
     */
    private static final int OUTLINE = 0xFF08090B;
    private static final int PANEL_BG = 0xF20D1014;
    private static final int INNER_BG = 0xEE15181D;
    private static final int TEXT = 0xFFF4F4F4;
    private static final int MUTED = 0xFFA1A4A8;
    private static final int LUCKY = 0xFFFFC83D;
    private static final int LUCKY_BRIGHT = 0xFFFFDA63;
    private static final int LUCKY_DARK = 0xFF6E5215;
    private static final int GREEN = 0xFF62D66D;
    private static final int ORANGE = 0xFFFFA83D;
    private static final int RED = 0xFFFF5B5B;

    /**
     * The current* fields describe the team the player is already in, and an empty currentTeamId
     * means no team; comparing teamId with currentTeamId decides between the join, switch and
     * leave wording.
     */
    private final String teamId;
    private final String nameKey;
    private final int accentColor;
    private final int playersInTeam;
    private final int capacity;
    private final String currentTeamId;
    private final String currentNameKey;
    private final int currentAccentColor;
    private final GamePhase phase;

    /**
     * The panel bounds are only set in method_25426, so drawing and click handling rely on that
     * having run first.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    public CubaoChoiceScreen(String teamId, String nameKey, int accentColor, int playersInTeam,
                             String currentTeamId, String currentNameKey, int currentAccentColor,
                             GamePhase phase, int capacity) {
        super(class_2561.method_43471("cubaoutils.choice.title"));
        // Nulls are replaced here so the later equals and isBlank calls never see null; a null
        // name key falls back to the red team's key.
        this.teamId = teamId == null ? "" : teamId;
        this.nameKey = nameKey == null ? "cubaoutils.team.red" : nameKey;
        // Any alpha passed in is discarded and replaced with full opacity, e.g. 0x3366CC and
        // 0x803366CC both become 0xFF3366CC.
        this.accentColor = 0xFF000000 | (accentColor & 0xFFFFFF);
        this.playersInTeam = Math.max(0, playersInTeam);
        this.currentTeamId = currentTeamId == null ? "" : currentTeamId;
        this.currentNameKey = currentNameKey == null ? "" : currentNameKey;
        this.currentAccentColor = 0xFF000000 | (currentAccentColor & 0xFFFFFF);
        this.phase = phase == null ? GamePhase.LOBBY : phase;
        // Capacity is clamped to 1..2, e.g. 0 becomes 1 and 5 becomes 2; it feeds the "n/capacity"
        // readout, the full checks and the solo/duo label.
        this.capacity = Math.max(1, Math.min(2, capacity));
    }

    @Override
    protected void method_25426() {
        // Width is kept within 258..336 and then capped at screen width minus 8, e.g. a 200-wide
        // screen gives min(336, max(258, 176)) = 258, then min(258, 192) = 192.
        panelWidth = Math.min(336, Math.max(258, this.field_22789 - 24));
        panelWidth = Math.min(panelWidth, this.field_22789 - 8);
        // Height follows the same pattern within 178..204, capped at screen height minus 8.
        panelHeight = Math.min(204, Math.max(178, this.field_22790 - 18));
        panelHeight = Math.min(panelHeight, this.field_22790 - 8);
        // Integer division centres the panel, with any odd pixel left on the right or bottom.
        panelLeft = (this.field_22789 - panelWidth) / 2;
        panelTop = (this.field_22790 - panelHeight) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        drawFrame(context);

        class_2561 teamName = class_2561.method_43471(nameKey);
        drawCenteredFitted(context, class_2561.method_43469("cubaoutils.choice.team_title", teamName),
                this.field_22789 / 2, panelTop + 13, panelWidth - 54, accentColor);
        drawCenteredFitted(context, class_2561.method_43471("cubaoutils.choice.description"),
                this.field_22789 / 2, panelTop + 27, panelWidth - 42, MUTED);

        drawLuckyIcon(context, this.field_22789 / 2 - 19, panelTop + 43, 38);

        int infoY = panelTop + 88;
        // The count turns orange only when the team is full and the player is not already in it,
        // since a member can still leave.
        drawInfoRow(context, infoY, class_2561.method_43471("cubaoutils.choice.section.players"),
                class_2561.method_43470(playersInTeam + "/" + capacity), playersInTeam >= capacity && !teamId.equals(currentTeamId) ? ORANGE : accentColor);
        drawInfoRow(context, infoY + 17, class_2561.method_43471("cubaoutils.choice.section.mode"),
                class_2561.method_43471(capacity == 2 ? "cubaoutils.menu.mode.duo" : "cubaoutils.menu.mode.solo"), TEXT);

        class_2561 current = currentNameKey.isBlank()
                ? class_2561.method_43471("cubaoutils.choice.current.none")
                : class_2561.method_43471(currentNameKey);
        drawInfoRow(context, infoY + 34, class_2561.method_43471("cubaoutils.choice.section.current"), current,
                currentNameKey.isBlank() ? MUTED : currentAccentColor);

        // The checks run in priority order: a non-lobby phase locks everything, being in the team
        // beats the team being full, and full beats the switch or choose prompts.
        int messageY = infoY + 54;
        if (phase != GamePhase.LOBBY) {
            drawMessage(context, messageY, ORANGE, class_2561.method_43471("cubaoutils.choice.locked"));
        } else if (teamId.equals(currentTeamId)) {
            drawMessage(context, messageY, accentColor, class_2561.method_43471("cubaoutils.choice.leave_question"));
        } else if (playersInTeam >= capacity) {
            drawMessage(context, messageY, RED, class_2561.method_43471("cubaoutils.choice.full"));
        } else if (!currentTeamId.isBlank()) {
            drawMessage(context, messageY, accentColor, class_2561.method_43469("cubaoutils.choice.switch_question", current));
        } else {
            drawMessage(context, messageY, LUCKY_BRIGHT, class_2561.method_43471("cubaoutils.choice.choose_question"));
        }

        // E.g. a 336-wide panel gives buttons (336 - 26 - 7) / 2 = 151 wide, the left one at
        // offset 13 and the right one at 13 + 151 + 7 = 171, ending 14 from the right edge.
        int buttonY = panelTop + panelHeight - 31;
        int gap = 7;
        int buttonWidth = (panelWidth - 26 - gap) / 2;
        int leftX = panelLeft + 13;
        int rightX = leftX + buttonWidth + gap;
        drawButton(context, mouseX, mouseY, leftX, buttonY, buttonWidth, 21,
                class_2561.method_43471("cubaoutils.choice.button.back"), 0xFF55585D, true);
        boolean same = teamId.equals(currentTeamId);
        // This must match the check in method_25402; otherwise a button drawn as disabled could
        // still react to clicks, or the reverse.
        boolean canChoose = phase == GamePhase.LOBBY && (same || playersInTeam < capacity);
        class_2561 confirm = same
                ? class_2561.method_43471("cubaoutils.choice.button.leave")
                : (!currentTeamId.isBlank() ? class_2561.method_43471("cubaoutils.choice.button.switch")
                : class_2561.method_43471("cubaoutils.choice.button.choose"));
        drawButton(context, mouseX, mouseY, rightX, buttonY, buttonWidth, 21, confirm,
                same ? RED : accentColor, canChoose);

        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Layers are painted back to front: a 2-pixel outline outside the panel, the panel, an inner
     * fill inset by 3, a header band down to offset 35, two 3-pixel stripes in gold and the team
     * accent, and two small corner squares.
     */
    private void drawFrame(class_332 context) {
        context.method_25294(panelLeft - 2, panelTop - 2, panelLeft + panelWidth + 2, panelTop + panelHeight + 2,
                OUTLINE);
        context.method_25294(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL_BG);
        context.method_25294(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + panelHeight - 3,
                INNER_BG);
        context.method_25294(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + 35, 0xF0191C21);
        context.method_25294(panelLeft + 3, panelTop + 3, panelLeft + 6, panelTop + 35, LUCKY);
        context.method_25294(panelLeft + 6, panelTop + 3, panelLeft + 9, panelTop + 35, accentColor);
        context.method_25294(panelLeft + 11, panelTop + 7, panelLeft + 15, panelTop + 11, LUCKY_DARK);
        context.method_25294(panelLeft + panelWidth - 15, panelTop + 7, panelLeft + panelWidth - 11,
                panelTop + 11, LUCKY_DARK);
    }

    /**
     * The icon is nested squares inset by 2, 5 and 8 with a highlight strip and a corner dot. The
     * "?" is drawn after translating to the icon centre and scaling by 2, so it is offset by half
     * its own width and height to sit centred. The first and last calls on that object bracket the
     * transform so it does not affect later drawing.
     */
    private void drawLuckyIcon(class_332 context, int x, int y, int size) {
        context.method_25294(x, y, x + size, y + size, 0xFF3B2C09);
        context.method_25294(x + 2, y + 2, x + size - 2, y + size - 2, LUCKY);
        context.method_25294(x + 5, y + 5, x + size - 5, y + size - 5, 0xFF16191D);
        context.method_25294(x + 8, y + 8, x + size - 8, y + size - 8, accentColor);
        context.method_25294(x + 8, y + 8, x + size - 12, y + 11, 0x55FFFFFF);
        context.method_25294(x + size - 12, y + size - 12, x + size - 8, y + size - 8, LUCKY_BRIGHT);
        class_2561 question = class_2561.method_43470("?");
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + size / 2.0F, y + size / 2.0F, 0.0F);
        context.method_51448().method_22905(2.0F, 2.0F, 1.0F);
        context.method_51439(this.field_22793, question, -this.field_22793.method_27525(question) / 2,
                -this.field_22793.field_2000 / 2, TEXT, false);
        context.method_51448().method_22909();
    }

    /**
     * The label is capped at half the row (at least 60) and the value gets what is left minus a
     * 16-pixel gap (at least 48), then is right-aligned. E.g. a 336 panel gives a 286 row and a
     * label cap of 143.
     */
    private void drawInfoRow(class_332 context, int y, class_2561 label, class_2561 value, int valueColor) {
        int x = panelLeft + 25;
        int rowWidth = panelWidth - 50;
        class_2561 safeLabel = fitted(label, Math.max(60, rowWidth / 2));
        int labelWidth = this.field_22793.method_27525(safeLabel);
        class_2561 safeValue = fitted(value, Math.max(48, rowWidth - labelWidth - 16));
        context.method_51439(this.field_22793, safeLabel, x, y + 2, MUTED, false);
        context.method_51439(this.field_22793, safeValue, x + rowWidth - this.field_22793.method_27525(safeValue), y + 2,
                valueColor, false);
        context.method_25294(x, y + 13, x + rowWidth, y + 14, 0x602E3033);
    }

    /**
     * The text wraps to the row width minus 12 (at least 40), and at most two lines are drawn 10
     * apart, with any further lines dropped. The coloured side bar is 18 tall for one line and 27
     * for two.
     */
    private void drawMessage(class_332 context, int y, int color, class_2561 text) {
        int x = panelLeft + 25;
        int rowWidth = panelWidth - 50;
        List<class_5481> lines = this.field_22793.method_1728(text, Math.max(40, rowWidth - 12));
        int lineCount = Math.min(2, Math.max(1, lines.size()));
        int blockHeight = lineCount == 1 ? 18 : 27;
        context.method_25294(x, y, x + 3, y + blockHeight, color);
        for (int i = 0; i < lineCount; i++) {
            context.method_51430(this.field_22793, lines.get(i), x + 8, y + 4 + i * 10, color, false);
        }
    }

    /**
     * A disabled button ignores hover and uses fixed grey colours; hover only brightens the border
     * and lightens the fill.
     */
    private void drawButton(class_332 context, int mouseX, int mouseY, int x, int y, int width,
                            int height, class_2561 label, int accent, boolean enabled) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        int border = enabled ? (hovered ? brighten(accent) : accent) : 0xFF454545;
        int fill = enabled ? (hovered ? 0xFF2A2E33 : 0xFF1D2024) : 0xFF222427;
        context.method_25294(x, y, x + width, y + height, border);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF111317);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, fill);
        class_2561 safe = fitted(label, width - 12);
        context.method_51439(this.field_22793, safe, x + (width - this.field_22793.method_27525(safe)) / 2,
                y + (height - this.field_22793.field_2000) / 2, enabled ? TEXT : 0xFF66686C, false);
    }

    /**
     * Only button 0 is handled here, and every other button goes to the superclass. The back
     * button always closes the screen, while the confirm area acts only when canChoose holds, so
     * clicks on a disabled button fall through.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        int buttonY = panelTop + panelHeight - 31;
        int gap = 7;
        int buttonWidth = (panelWidth - 26 - gap) / 2;
        int leftX = panelLeft + 13;
        int rightX = leftX + buttonWidth + gap;
        if (inside(mouseX, mouseY, leftX, buttonY, buttonWidth, 21)) {
            this.method_25419();
            return true;
        }
        boolean same = teamId.equals(currentTeamId);
        boolean canChoose = phase == GamePhase.LOBBY && (same || playersInTeam < capacity);
        if (canChoose && inside(mouseX, mouseY, rightX, buttonY, buttonWidth, 21)) {
            CubaoUtilsClient.confirmChoice(teamId);
            this.method_25419();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void drawCenteredFitted(class_332 context, class_2561 text, int centerX, int y,
                                    int maxWidth, int color) {
        class_2561 safe = fitted(text, maxWidth);
        context.method_51439(this.field_22793, safe, centerX - this.field_22793.method_27525(safe) / 2, y, color, false);
    }

    /**
     * Text that fits is returned unchanged. Otherwise the plain string is trimmed to the width
     * left after the ellipsis and rebuilt as a literal, so any styling in the original text is not
     * carried over.
     */
    private class_2561 fitted(class_2561 text, int maxWidth) {
        if (this.field_22793.method_27525(text) <= maxWidth) return text;
        String ellipsis = "…";
        int limit = Math.max(0, maxWidth - this.field_22793.method_1727(ellipsis));
        return class_2561.method_43470(this.field_22793.method_27523(text.getString(), limit) + ellipsis);
    }

    /**
     * Each RGB channel is raised by 28 and capped at 255, with alpha forced opaque, e.g. ORANGE
     * 0xFFFFA83D becomes 0xFFFFC459.
     */
    private static int brighten(int color) {
        int r = Math.min(255, ((color >> 16) & 0xFF) + 28);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 28);
        int b = Math.min(255, (color & 0xFF) + 28);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * The bounds are half-open, so a point on the right or bottom edge counts as outside, matching
     * rectangles drawn from x to x + width.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
