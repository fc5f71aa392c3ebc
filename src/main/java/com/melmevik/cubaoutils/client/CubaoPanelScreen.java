/*
 * Draws a centred game-menu panel with a header, a three-tab sidebar, a content area and a footer,
 * all from a snapshot of lobby and match state handed to the constructor. method_25426 computes
 * the layout fields, and every draw method and the click handler read them, so it has to run
 * before anything is drawn or clicked. method_25394 paints the frame, header, sidebar, the active
 * tab and the footer in that order. method_25402 hit-tests left clicks against the same geometry
 * to switch tabs, open a confirmation screen, open a channel link or send an action through
 * CubaoUtilsClient. Only tab and teamPicker change after construction, so shown counts refresh
 * only when a new instance is built.
 */
package com.melmevik.cubaoutils.client;

import com.melmevik.cubaoutils.CubaoUtilsClient;
import com.melmevik.cubaoutils.game.CubaoMode;
import com.melmevik.cubaoutils.game.GamePhase;
import com.melmevik.cubaoutils.game.TotemColor;
import com.melmevik.cubaoutils.network.CubaoNetwork;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class CubaoPanelScreen extends class_437 {
    /**
     * Sidebar order and the tabs array in method_25402 both follow this order, so a tab's index
     * decides its vertical slot.
     */
    public enum Tab { PLAY, HOW_TO_PLAY, INFO }

    /**
     * Read once when the class loads, from the loader metadata of mod id "cubaoutils". It falls
     * back to "?", so the info footer then shows "v?".
     */
    private static final String MOD_VERSION = FabricLoader.getInstance().getModContainer("cubaoutils")
            .map(container -> container.getMetadata().getVersion().getFriendlyString()).orElse("?");
    /**
     * Colours are packed ARGB ints with alpha in the top byte. The 0xFF values are opaque, and
     * values such as 0xF2 or 0xD9 let the world show faintly through the panel.
     */
    private static final int OUTLINE = 0xFF08090B;
    private static final int PANEL_BG = 0xF20D1014;
    private static final int INNER_BG = 0xEE15181D;
    private static final int HEADER_BG = 0xF0181B20;
    private static final int SIDEBAR_BG = 0xE8121418;
    private static final int CARD_BG = 0xD91B1F24;
    private static final int CARD_BG_HOVER = 0xED242930;
    private static final int CARD_BORDER = 0xFF3B3D3B;
    private static final int DIVIDER = 0xFF343536;
    private static final int TEXT = 0xFFF4F4F4;
    private static final int MUTED = 0xFFA1A4A8;
    private static final int LUCKY = 0xFFFFB300;
    private static final int LUCKY_BRIGHT = 0xFFFFC400;
    private static final int LUCKY_DARK = 0xFF795400;
    private static final int GREEN = 0xFF62D66D;
    private static final int ORANGE = 0xFFFFA83D;
    private static final int RED = 0xFFFF5B5B;
    private static final int BLUE = 0xFF55C7F3;
    private static final String CREATOR_NAME = "ExampleCreator";
    private static final String TUTORIAL_CHANNEL_NAME = "ExampleCreator";
    /**
     * Opened when the first card on the info tab is clicked.
     */
    private static final String TUTORIAL_CHANNEL_URL = "https://www.youtube.com/@examplecreator";
    private static final String LIVE_CHANNEL_NAME = "ExampleCreator Lives";
    /**
     * Opened when the second card on the info tab is clicked.
     */
    private static final String LIVE_CHANNEL_URL = "https://www.youtube.com/@examplecreatorlive";

    /**
     * True for a host. It gates the start and stop buttons, the mode arrows and the footer access
     * label.
     */
    private final boolean canConfigure;
    private final GamePhase phase;
    private final CubaoMode mode;
    private final int onlinePlayers;
    private final int assignedPlayers;
    private final int selectedTeams;
    private final int activeTeams;
    private final int eliminatedTeams;
    private final boolean lobbyConfigured;
    private final int configuredSlots;
    /**
     * Zero means nothing blocks the start. Any other value is turned into a translation key by
     * CubaoNetwork.startReasonKey and shown in orange.
     */
    private final int startBlockReason;
    /**
     * Lets a host start even when startBlockReason is non-zero; the click then asks for
     * "force_start" instead of "start".
     */
    private final boolean forceStartAvailable;
    /**
     * Player count per team, indexed in TotemColor order. Entries beyond the array's length are
     * read as 0 by the picker.
     */
    private final int[] teamCounts;
    /**
     * Index into TotemColor.values() of the viewer's team, or -1 when the viewer is unassigned.
     */
    private final int playerTeamOrdinal;
    /**
     * Mutable: the picker back button and switching away from the play tab turn it off without any
     * network round trip.
     */
    private boolean teamPicker;
    private Tab tab;

    /**
     * Layout in screen pixels, filled by method_25426 and read by every draw and hit-test method,
     * so drawn and clickable areas line up.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int sidebarWidth;
    private int contentX;
    private int contentWidth;
    private int contentTop;
    private int footerY;
    /**
     * Set when the panel is short or narrow. It shrinks gaps, offsets, button heights and the info
     * cards, and hides channel descriptions.
     */
    private boolean compact;

    /**
     * Normalises the snapshot so rendering never sees null enums or negative counts.
     */
    public CubaoPanelScreen(boolean canConfigure, GamePhase phase, CubaoMode mode, int onlinePlayers,
                            int assignedPlayers, int selectedTeams, int activeTeams, int eliminatedTeams,
                            boolean lobbyConfigured, int configuredSlots, int startBlockReason,
                            boolean forceStartAvailable, Tab tab, int[] teamCounts, int playerTeamOrdinal,
                            boolean teamPicker) {
        super(class_2561.method_43471("cubaoutils.menu.title.main"));
        this.canConfigure = canConfigure;
        // A missing phase or mode falls back to the lobby and solo defaults, so the switch
        // statements and key lookups always get a value.
        this.phase = phase == null ? GamePhase.LOBBY : phase;
        this.mode = mode == null ? CubaoMode.SOLO : mode;
        this.onlinePlayers = Math.max(0, onlinePlayers);
        this.assignedPlayers = Math.max(0, assignedPlayers);
        this.selectedTeams = Math.max(0, selectedTeams);
        this.activeTeams = Math.max(0, activeTeams);
        this.eliminatedTeams = Math.max(0, eliminatedTeams);
        this.lobbyConfigured = lobbyConfigured;
        // Clamped to 0..4: 7 becomes 4 and -1 becomes 0. The arena only counts as ready at exactly
        // 4.
        this.configuredSlots = Math.max(0, Math.min(4, configuredSlots));
        this.startBlockReason = Math.max(0, startBlockReason);
        this.forceStartAvailable = forceStartAvailable;
        // The array is cloned, so later writes to the caller's array don't change what this screen
        // shows. A null array becomes four zeros.
        this.teamCounts = teamCounts == null ? new int[4] : teamCounts.clone();
        // Out-of-range ordinals collapse to -1, so colors[playerTeamOrdinal] lookups later only
        // run with a valid index.
        this.playerTeamOrdinal = playerTeamOrdinal >= 0 && playerTeamOrdinal < TotemColor.values().length
                ? playerTeamOrdinal : -1;
        // The picker can only open in the lobby, even if the caller asks for it during a match.
        this.teamPicker = teamPicker && this.phase == GamePhase.LOBBY;
        this.tab = tab == null ? Tab.PLAY : tab;
    }

    /**
     * Sizes the panel to the screen. For a 480x270 screen: width min(440, max(284, 462)) = 440,
     * height min(252, max(194, 252)) = 252, left 20, top 9. The layout is not compact, so the
     * sidebar is min(112, max(104, 110)) = 110, contentX = 20+110+18 = 148, contentWidth =
     * 20+440-14-148 = 298, contentTop = 57 and footerY = 9+252-25 = 236.
     */
    @Override
    protected void method_25426() {
        this.panelWidth = Math.min(440, Math.max(284, this.field_22789 - 18));
        // The second clamp keeps a 4px margin on tiny screens and overrides the 284 minimum. A
        // 250-wide screen first gets 284, then min(284, 242) = 242.
        this.panelWidth = Math.min(this.panelWidth, this.field_22789 - 8);
        this.panelHeight = Math.min(252, Math.max(194, this.field_22790 - 18));
        this.panelHeight = Math.min(this.panelHeight, this.field_22790 - 8);
        this.panelLeft = (this.field_22789 - this.panelWidth) / 2;
        this.panelTop = (this.field_22790 - this.panelHeight) / 2;
        // Either limit alone makes the layout compact. A 440x228 panel is compact because of its
        // height even though it is wide.
        this.compact = this.panelHeight <= 228 || this.panelWidth <= 332;
        this.sidebarWidth = this.compact ? Math.min(104, Math.max(92, this.panelWidth / 4))
                : Math.min(112, Math.max(104, this.panelWidth / 4));
        this.contentX = this.panelLeft + this.sidebarWidth + (this.compact ? 14 : 18);
        this.contentWidth = this.panelLeft + this.panelWidth - (this.compact ? 10 : 14) - this.contentX;
        this.contentTop = this.panelTop + (this.compact ? 45 : 48);
        this.footerY = this.panelTop + this.panelHeight - (this.compact ? 23 : 25);
    }

    /**
     * Later draws cover earlier ones. The background goes first, then the frame and the sections.
     * The super call comes last, so whatever it draws sits on top of the panel.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        drawFrame(context);
        drawHeader(context);
        drawSidebar(context, mouseX, mouseY);
        switch (this.tab) {
            case PLAY -> renderPlay(context, mouseX, mouseY);
            case HOW_TO_PLAY -> renderHowToPlay(context);
            case INFO -> renderInfo(context, mouseX, mouseY);
        }
        drawFooter(context, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Draws layered rectangles, each given by its two corner coordinates. A 2px outline extends
     * beyond the panel, an inner fill is inset by 3, and a header strip runs down to top+39. The
     * sidebar strip runs from there to footerY. A 1px divider column and a 1px line above the
     * footer complete it.
     */
    private void drawFrame(class_332 context) {
        context.method_25294(this.panelLeft - 2, this.panelTop - 2, this.panelLeft + this.panelWidth + 2,
                this.panelTop + this.panelHeight + 2, OUTLINE);
        context.method_25294(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth,
                this.panelTop + this.panelHeight, PANEL_BG);
        context.method_25294(this.panelLeft + 3, this.panelTop + 3, this.panelLeft + this.panelWidth - 3,
                this.panelTop + this.panelHeight - 3, INNER_BG);
        context.method_25294(this.panelLeft + 3, this.panelTop + 3, this.panelLeft + this.panelWidth - 3,
                this.panelTop + 39, HEADER_BG);
        context.method_25294(this.panelLeft + 3, this.panelTop + 39, this.panelLeft + this.sidebarWidth + 5,
                this.footerY, SIDEBAR_BG);
        context.method_25294(this.panelLeft + this.sidebarWidth + 5, this.panelTop + 45,
                this.panelLeft + this.sidebarWidth + 6, this.footerY - 5, DIVIDER);
        drawLuckyCorner(context, this.panelLeft + 3, this.panelTop + 3, false);
        // At x = right-19 the mirrored pattern spans x..x+16, so its right edge lands at right-3
        // and matches the inner inset on the left side.
        drawLuckyCorner(context, this.panelLeft + this.panelWidth - 19, this.panelTop + 3, true);
        context.method_25294(this.panelLeft + 3, this.footerY, this.panelLeft + this.panelWidth - 3,
                this.footerY + 1, 0xFF282A2C);
    }

    /**
     * Draws three 4x4 squares in an L: one dark square in the corner and two bright ones next to
     * it and below it. The mirrored form flips this horizontally inside a 16-wide box.
     */
    private void drawLuckyCorner(class_332 context, int x, int y, boolean mirrored) {
        if (!mirrored) {
            context.method_25294(x, y, x + 4, y + 4, LUCKY_DARK);
            context.method_25294(x + 5, y, x + 9, y + 4, LUCKY);
            context.method_25294(x, y + 5, x + 4, y + 9, LUCKY);
        } else {
            context.method_25294(x + 12, y, x + 16, y + 4, LUCKY_DARK);
            context.method_25294(x + 7, y, x + 11, y + 4, LUCKY);
            context.method_25294(x + 12, y + 5, x + 16, y + 9, LUCKY);
        }
    }

    /**
     * The title starts at 1.25x, or 1.05x when compact, and shrinks only when it would overflow
     * panelWidth-48 (at least 100). For a 300px title on a 284 panel the limit is 236, so 315 is
     * too wide and the scale becomes max(0.90, 0.787) = 0.90. The 0.90 floor keeps it legible at
     * the cost of overflowing.
     */
    private void drawHeader(class_332 context) {
        class_2561 title = class_2561.method_43471("cubaoutils.menu.header");
        float titleScale = this.compact ? 1.05F : 1.25F;
        int titleWidth = this.field_22793.method_27525(title);
        float scaledWidth = titleWidth * titleScale;
        float maxTitleWidth = Math.max(100.0F, this.panelWidth - 48.0F);
        if (scaledWidth > maxTitleWidth) {
            // Math.max(1, titleWidth) prevents a division by zero if the translated title is
            // empty.
            titleScale = Math.max(0.90F, maxTitleWidth / Math.max(1, titleWidth));
            scaledWidth = titleWidth * titleScale;
        }
        float titleX = this.panelLeft + (this.panelWidth / 2.0F) - (scaledWidth / 2.0F);
        float titleY = this.panelTop + (this.compact ? 14.0F : 13.0F);
        // The transform is pushed before the translate and scale and popped after the text, so the
        // scale doesn't leak into later draws.
        context.method_51448().method_22903();
        context.method_51448().method_46416(titleX, titleY, 0.0F);
        context.method_51448().method_22905(titleScale, titleScale, 1.0F);
        context.method_51439(this.field_22793, title, 0, 0, LUCKY_BRIGHT, false);
        context.method_51448().method_22909();
    }

    /**
     * This geometry (x = left+9, first y = top+55, rows of 21 plus a gap of 8 or 10) is repeated
     * in method_25402's nav loop. Change both together.
     */
    private void drawSidebar(class_332 context, int mouseX, int mouseY) {
        int x = this.panelLeft + 9;
        int width = this.sidebarWidth - 14;
        int y = this.panelTop + 55;
        int gap = this.compact ? 8 : 10;
        int h = 21;
        drawTab(context, mouseX, mouseY, x, y, width, h, Tab.PLAY, "cubaoutils.menu.nav.play");
        y += h + gap;
        drawTab(context, mouseX, mouseY, x, y, width, h, Tab.HOW_TO_PLAY, "cubaoutils.menu.nav.how");
        y += h + gap;
        drawTab(context, mouseX, mouseY, x, y, width, h, Tab.INFO, "cubaoutils.menu.nav.info");
    }

    /**
     * A selected tab gets a tinted fill, a bright 3px left bar and a dark top line. A tab that is
     * only hovered gets a grey fill. Label colour goes from selected, to hovered, to muted.
     */
    private void drawTab(class_332 context, int mouseX, int mouseY, int x, int y, int width, int height,
                         Tab target, String key) {
        boolean selected = this.tab == target;
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        if (selected || hovered) {
            context.method_25294(x, y, x + width, y + height, selected ? 0xD327241A : 0xB01E2023);
        }
        if (selected) {
            context.method_25294(x, y, x + 3, y + height, LUCKY);
            context.method_25294(x + 3, y, x + width, y + 1, LUCKY_DARK);
        }
        drawFitted(context, class_2561.method_43471(key), x + 9, y + 7, width - 14,
                selected ? LUCKY_BRIGHT : hovered ? TEXT : MUTED);
    }

    /**
     * Three views share the play tab. Outside the lobby it shows the match status. In the lobby
     * with teamPicker set it shows the team grid. Otherwise it shows the lobby summary with the
     * start button.
     */
    private void renderPlay(class_332 context, int mouseX, int mouseY) {
        drawSectionHeading(context, class_2561.method_43471(this.teamPicker && this.phase == GamePhase.LOBBY ? "cubaoutils.menu.teams.heading" : "cubaoutils.menu.play.heading"));
        if (this.phase != GamePhase.LOBBY) {
            renderRunning(context, mouseX, mouseY);
            return;
        }
        if (this.teamPicker) {
            renderTeamPicker(context, mouseX, mouseY);
            return;
        }

        // Two columns split contentWidth minus a 7px gap. With a width of 298 the left card is
        // (298-7)/2 = 145 and the right one takes the remaining 146, so the odd pixel goes right.
        int y = this.contentTop + 23;
        int gap = 7;
        int cardWidth = (this.contentWidth - gap) / 2;

        drawModeMetric(context, mouseX, mouseY, this.contentX, y, cardWidth);
        drawTeamEntryMetric(context, mouseX, mouseY, this.contentX + cardWidth + gap, y, this.contentWidth - cardWidth - gap);

        // The second row sits 35 below the first, which leaves 7px under the 28-high cards.
        y += 35;
        drawCompactMetric(context, this.contentX, y, cardWidth, class_2561.method_43471("cubaoutils.menu.metric.players"),
                class_2561.method_43469("cubaoutils.menu.metric.fraction", this.assignedPlayers, this.mode.playersPerTeam() * 4),
                this.assignedPlayers >= 2 ? GREEN : ORANGE);
        // Both conditions are required. A configured lobby with only 3 slots still reads as
        // pending.
        boolean arenaReady = this.lobbyConfigured && this.configuredSlots == 4;
        drawCompactMetric(context, this.contentX + cardWidth + gap, y, this.contentWidth - cardWidth - gap,
                class_2561.method_43471("cubaoutils.menu.metric.arena"),
                class_2561.method_43471(arenaReady ? "cubaoutils.status.ready" : "cubaoutils.status.pending"),
                arenaReady ? GREEN : ORANGE);

        int feedbackY = y + 39;
        // A viewer who isn't a host always sees the host-only note, whatever the block reason is.
        if (!this.canConfigure) {
            drawInlineStatus(context, feedbackY, MUTED, class_2561.method_43471("cubaoutils.menu.play.host_only"));
        } else if (this.startBlockReason == 0) {
            drawInlineStatus(context, feedbackY, GREEN, class_2561.method_43471("cubaoutils.menu.play.ready"));
        } else {
            drawInlineStatus(context, feedbackY, ORANGE, class_2561.method_43471(CubaoNetwork.startReasonKey(this.startBlockReason)));
        }

        int buttonHeight = this.compact ? 20 : 22;
        // The button sits 29px above the footer line (27 when compact). method_25402 uses the same
        // offset.
        int buttonY = this.footerY - (this.compact ? 27 : 29);
        // Must agree with the click test in method_25402, or the button would look enabled but
        // ignore clicks, or the reverse.
        boolean enabled = this.canConfigure && (this.startBlockReason == 0 || this.forceStartAvailable);
        drawActionButton(context, mouseX, mouseY, this.contentX, buttonY, this.contentWidth, buttonHeight,
                class_2561.method_43471("cubaoutils.menu.play.start"), LUCKY, enabled);
    }

    /**
     * The clickable team-count card on the lobby view. method_25402 tests the same x, y, width and
     * 28px height and sends "teams" when it is clicked.
     */
    private void drawTeamEntryMetric(class_332 context, int mouseX, int mouseY, int x, int y, int width) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, 28);
        context.method_25294(x, y, x + width, y + 28, hovered ? LUCKY_DARK : CARD_BORDER);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 27, hovered ? CARD_BG_HOVER : CARD_BG);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 3, hovered ? LUCKY : LUCKY_DARK);
        drawFitted(context, class_2561.method_43471("cubaoutils.menu.metric.teams"), x + 7, y + 5, width - 18, MUTED);
        drawFitted(context, class_2561.method_43469("cubaoutils.menu.metric.fraction", this.selectedTeams, 4), x + 7, y + 16, width - 30,
                this.selectedTeams >= 2 ? GREEN : ORANGE);
        context.method_51439(this.field_22793, class_2561.method_43470(">"), x + width - 13, y + 16, hovered ? LUCKY_BRIGHT : MUTED, false);
    }

    /**
     * Maps team index 0..3 onto a 2x2 grid, with even indices in the left column. teamCardWidth
     * gives odd indices the leftover pixel, just as the lobby metrics do.
     */
    private int teamCardX(int index) {
        int gap = 7;
        int width = (this.contentWidth - gap) / 2;
        return this.contentX + (index % 2) * (width + gap);
    }

    private int teamCardY(int index) {
        // Rows are 47 apart and cards 41 tall, which leaves a 6px gap. Index 3 sits in row 1 at
        // contentTop+70.
        return this.contentTop + 23 + (index / 2) * 47;
    }

    private int teamCardWidth(int index) {
        int width = (this.contentWidth - 7) / 2;
        return index % 2 == 0 ? width : this.contentWidth - width - 7;
    }

    /**
     * One card per TotemColor, each showing its count against the per-team capacity and a status
     * word. Below the grid sit the current-team line, the back and leave buttons, and a refresh
     * link at the top right.
     */
    private void renderTeamPicker(class_332 context, int mouseX, int mouseY) {
        TotemColor[] colors = TotemColor.values();
        int capacity = this.mode.playersPerTeam();
        for (int i = 0; i < colors.length; i++) {
            TotemColor color = colors[i];
            int x = teamCardX(i);
            int y = teamCardY(i);
            int w = teamCardWidth(i);
            // Missing or negative counts show as 0, so a short array never throws here.
            int count = this.teamCounts.length > i ? Math.max(0, this.teamCounts[i]) : 0;
            boolean selected = this.playerTeamOrdinal == i;
            // The viewer's own team is never full, so its card stays hoverable and clickable even
            // at capacity.
            boolean full = count >= capacity && !selected;
            boolean hovered = !full && inside(mouseX, mouseY, x, y, w, 41);
            // Forces full alpha onto the colour's RGB, so 0x00FF00 becomes opaque 0xFF00FF00.
            int teamAccent = 0xFF000000 | color.rgb();
            int edge = selected || hovered ? teamAccent : CARD_BORDER;
            context.method_25294(x, y, x + w, y + 41, edge);
            context.method_25294(x + 1, y + 1, x + w - 1, y + 40, hovered ? CARD_BG_HOVER : CARD_BG);
            context.method_25294(x + 7, y + 7, x + 16, y + 16, teamAccent);
            drawFitted(context, class_2561.method_43471(color.nameKey()), x + 21, y + 7, w - 29, full ? MUTED : selected ? teamAccent : TEXT);
            drawFitted(context, class_2561.method_43469("cubaoutils.menu.metric.fraction", count, capacity), x + 7, y + 24, 38,
                    selected ? teamAccent : full ? RED : GREEN);
            drawFitted(context, class_2561.method_43471(selected ? "cubaoutils.menu.teams.selected"
                            : full ? "cubaoutils.menu.teams.full" : "cubaoutils.menu.teams.available"),
                    x + 45, y + 24, w - 50, selected ? teamAccent : full ? MUTED : GREEN);
        }

        // Placed under the second row: contentTop+23+47+45 = contentTop+115.
        int statusY = teamCardY(2) + 45;
        class_2561 current = this.playerTeamOrdinal < 0
                ? class_2561.method_43471("cubaoutils.menu.teams.unassigned")
                : class_2561.method_43469("cubaoutils.menu.teams.current",
                class_2561.method_43471(colors[this.playerTeamOrdinal].nameKey()));
        int statusAccent = this.playerTeamOrdinal < 0 ? MUTED : 0xFF000000 | colors[this.playerTeamOrdinal].rgb();
        drawInlineStatus(context, statusY, statusAccent, current);

        int actionY = this.footerY - (this.compact ? 27 : 29);
        int leftWidth = (this.contentWidth - 7) / 2;
        // Back is always enabled. Leave is enabled only when the viewer has a team, and the click
        // handler checks the same condition.
        drawActionButton(context, mouseX, mouseY, this.contentX, actionY, leftWidth, this.compact ? 20 : 22,
                class_2561.method_43471("cubaoutils.menu.teams.back"), LUCKY, true);
        drawActionButton(context, mouseX, mouseY, this.contentX + leftWidth + 7, actionY,
                this.contentWidth - leftWidth - 7, this.compact ? 20 : 22,
                class_2561.method_43471("cubaoutils.menu.teams.leave"), RED, this.playerTeamOrdinal >= 0);
        // A right-aligned text link on the heading line. Hover and click both use a box 2px larger
        // on each side and 15px tall.
        class_2561 refresh = class_2561.method_43471("cubaoutils.menu.teams.refresh");
        int refreshWidth = this.field_22793.method_27525(refresh);
        int refreshX = this.contentX + this.contentWidth - refreshWidth;
        if (inside(mouseX, mouseY, refreshX - 2, this.contentTop - 2, refreshWidth + 4, 15)) {
            context.method_51439(this.field_22793, refresh, refreshX, this.contentTop, LUCKY_BRIGHT, false);
        } else {
            context.method_51439(this.field_22793, refresh, refreshX, this.contentTop, MUTED, false);
        }
    }

    /**
     * Shown for every phase except the lobby. It gives the phase, the active and eliminated team
     * counts and the assigned players, plus a stop button.
     */
    private void renderRunning(class_332 context, int mouseX, int mouseY) {
        int y = this.contentTop + 23;
        int gap = 7;
        int cardWidth = (this.contentWidth - gap) / 2;
        drawCompactMetric(context, this.contentX, y, cardWidth, class_2561.method_43471("cubaoutils.menu.metric.state"),
                class_2561.method_43471("cubaoutils.phase." + this.phase.id()), stateColor());
        drawCompactMetric(context, this.contentX + cardWidth + gap, y, this.contentWidth - cardWidth - gap,
                class_2561.method_43471("cubaoutils.menu.metric.active_teams"),
                class_2561.method_43470(Integer.toString(this.activeTeams)), this.activeTeams > 1 ? GREEN : ORANGE);

        y += 35;
        drawCompactMetric(context, this.contentX, y, cardWidth, class_2561.method_43471("cubaoutils.menu.metric.players"),
                class_2561.method_43470(Integer.toString(this.assignedPlayers)), LUCKY_BRIGHT);
        drawCompactMetric(context, this.contentX + cardWidth + gap, y, this.contentWidth - cardWidth - gap,
                class_2561.method_43471("cubaoutils.menu.metric.eliminated"),
                class_2561.method_43470(Integer.toString(this.eliminatedTeams)), this.eliminatedTeams > 0 ? ORANGE : MUTED);

        int messageY = y + 39;
        int accent = this.phase == GamePhase.COUNTDOWN ? ORANGE : this.phase == GamePhase.RUNNING ? GREEN : LUCKY_BRIGHT;
        String key = switch (this.phase) {
            case PREPARING -> "cubaoutils.menu.play.state.preparing";
            case COUNTDOWN -> "cubaoutils.menu.play.state.countdown";
            case RUNNING -> "cubaoutils.menu.play.state.running";
            case FINISHING -> "cubaoutils.menu.play.state.finishing";
            case RESETTING -> "cubaoutils.menu.play.state.resetting";
            default -> "cubaoutils.menu.play.ready";
        };
        drawInlineStatus(context, messageY, accent, class_2561.method_43471(key));

        int buttonHeight = this.compact ? 20 : 22;
        int buttonY = this.footerY - (this.compact ? 27 : 29);
        // Only hosts get an enabled stop button. method_25402 opens the "stop" confirmation under
        // the same host check.
        drawActionButton(context, mouseX, mouseY, this.contentX, buttonY, this.contentWidth, buttonHeight,
                class_2561.method_43471("cubaoutils.menu.play.stop"), RED, this.canConfigure);
    }


    /**
     * Stacks five numbered step cards. Non-compact, with contentTop 57 and footerY 236: firstY 79,
     * bottomY 230, gap 4, available max(110, 135) = 135, and card height min(27, 27) = 27. Five
     * cards plus four gaps take 151px and end exactly at 230.
     */
    private void renderHowToPlay(class_332 context) {
        drawSectionHeading(context, class_2561.method_43471("cubaoutils.menu.how.heading"));
        int firstY = this.contentTop + (this.compact ? 21 : 22);
        int bottomY = this.footerY - 6;
        int gap = this.compact ? 3 : 4;
        int available = Math.max(110, bottomY - firstY - gap * 4);
        int cardHeight = Math.max(21, Math.min(this.compact ? 24 : 27, available / 5));
        for (int i = 1; i <= 5; i++) {
            drawHowStep(context, firstY + (i - 1) * (cardHeight + gap), cardHeight, i);
        }
    }

    /**
     * Draws one step card: a bordered row with a dark left stripe, a square number badge, and a
     * title line over a description line.
     */
    private void drawHowStep(class_332 context, int rowY, int rowHeight, int step) {
        context.method_25294(this.contentX, rowY, this.contentX + this.contentWidth, rowY + rowHeight, CARD_BORDER);
        context.method_25294(this.contentX + 1, rowY + 1, this.contentX + this.contentWidth - 1, rowY + rowHeight - 1, CARD_BG);
        context.method_25294(this.contentX + 1, rowY + 1, this.contentX + 4, rowY + rowHeight - 1, LUCKY_DARK);

        // The badge is 6px shorter than the row, held to 16..20. A 27-high row gives min(20, 21) =
        // 20.
        int numberSize = Math.max(16, Math.min(20, rowHeight - 6));
        int numberX = this.contentX + 8;
        // Badge and digit are both centred. The digit's x offset is half the badge width left over
        // after the digit's own width.
        int numberY = rowY + (rowHeight - numberSize) / 2;
        context.method_25294(numberX, numberY, numberX + numberSize, numberY + numberSize, 0xFF49380E);
        context.method_25294(numberX + 2, numberY + 2, numberX + numberSize - 2, numberY + numberSize - 2, LUCKY_DARK);
        class_2561 number = class_2561.method_43470(Integer.toString(step));
        context.method_51439(this.field_22793, number, numberX + (numberSize - this.field_22793.method_27525(number)) / 2,
                numberY + (numberSize - this.field_22793.field_2000) / 2 + 1, LUCKY_BRIGHT, false);

        int textX = numberX + numberSize + 9;
        int textWidth = Math.max(40, this.contentX + this.contentWidth - 8 - textX);
        int twoLineHeight = this.field_22793.field_2000 * 2 + 2;
        // Centres the two text lines in the row, at least 2px from the top. If the font height is
        // 9 the block is 20, and a 27-high row starts the text 3px down.
        int textTop = rowY + Math.max(2, (rowHeight - twoLineHeight) / 2);
        String stepKey = "cubaoutils.menu.how.step." + step;
        String modeSuffix = this.mode == CubaoMode.DUO ? ".duo" : ".solo";
        // Only step 4 has mode-specific text, for example "cubaoutils.menu.how.step.4.title.duo".
        // Other steps use the plain key.
        String titleKey = step == 4 ? stepKey + ".title" + modeSuffix : stepKey + ".title";
        String descKey = step == 4 ? stepKey + ".desc" + modeSuffix : stepKey + ".desc";
        drawFitted(context, class_2561.method_43471(titleKey), textX, textTop, textWidth, LUCKY_BRIGHT);
        drawFitted(context, class_2561.method_43471(descKey), textX, textTop + this.field_22793.field_2000 + 2, textWidth, MUTED);
    }

    /**
     * Lays out a creator label and name, a divider, a channels label and two channel cards. Each
     * uses fixed offsets from contentTop, with smaller ones when compact.
     */
    private void renderInfo(class_332 context, int mouseX, int mouseY) {
        drawSectionHeading(context, class_2561.method_43471("cubaoutils.menu.info.heading"));
        int creatorLabelY = this.contentTop + (this.compact ? 23 : 25);
        int creatorNameY = this.contentTop + (this.compact ? 34 : 37);
        int dividerY = this.contentTop + (this.compact ? 47 : 51);
        int channelsLabelY = this.contentTop + (this.compact ? 54 : 59);
        context.method_51439(this.field_22793, class_2561.method_43471("cubaoutils.menu.info.creator_label"), this.contentX,
                creatorLabelY, MUTED, false);
        drawFitted(context, class_2561.method_43470(CREATOR_NAME), this.contentX, creatorNameY, this.contentWidth,
                TEXT);
        context.method_25294(this.contentX, dividerY, this.contentX + this.contentWidth, dividerY + 1, DIVIDER);
        context.method_51439(this.field_22793, class_2561.method_43471("cubaoutils.menu.info.channels_label"), this.contentX,
                channelsLabelY, LUCKY_BRIGHT, false);
        // The card positions come from helpers shared with method_25402, so clicks land on exactly
        // the drawn cards.
        int cardHeight = infoCardHeight();
        int firstY = infoFirstCardY();
        drawChannelCard(context, mouseX, mouseY, this.contentX, firstY, this.contentWidth, cardHeight, TUTORIAL_CHANNEL_NAME,
                class_2561.method_43471("cubaoutils.menu.info.tutorial_desc"));
        // The second card sits one card height plus 5px below the first (3px when compact). The
        // click handler repeats this formula.
        int secondY = firstY + cardHeight + (this.compact ? 3 : 5);
        drawChannelCard(context, mouseX, mouseY, this.contentX, secondY, this.contentWidth, cardHeight, LIVE_CHANNEL_NAME,
                class_2561.method_43471("cubaoutils.menu.info.live_desc"));
    }

    /**
     * Shared by renderInfo and method_25402. 20px only fits the name line, which is why the
     * compact card drops its description.
     */
    private int infoCardHeight() {
        return this.compact ? 20 : 28;
    }

    /**
     * The first card's offset from contentTop: 72, or 66 when compact. method_25402 uses the same
     * value.
     */
    private int infoFirstCardY() {
        return this.contentTop + (this.compact ? 66 : 72);
    }

    /**
     * Draws one link card. Hovering brightens the border and stripe, and in the non-compact layout
     * it swaps the description for a "click to open" prompt.
     */
    private void drawChannelCard(class_332 context, int mouseX, int mouseY, int x, int y, int width,
                                 int height, String channelName, class_2561 description) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        int border = hovered ? LUCKY : CARD_BORDER;
        context.method_25294(x, y, x + width, y + height, border);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? CARD_BG_HOVER : CARD_BG);
        context.method_25294(x + 1, y + 1, x + 4, y + height - 1, hovered ? LUCKY_BRIGHT : LUCKY_DARK);

        if (this.compact) {
            drawFitted(context, class_2561.method_43470(channelName), x + 8, y + 6, width - 16, hovered ? LUCKY_BRIGHT : TEXT);
        } else {
            drawFitted(context, class_2561.method_43470(channelName), x + 9, y + 4, width - 18, hovered ? LUCKY_BRIGHT : TEXT);
            class_2561 bottom = hovered ? class_2561.method_43471("cubaoutils.menu.info.click_to_open") : description;
            drawFitted(context, bottom, x + 9, y + 15, width - 18, hovered ? LUCKY : MUTED);
        }
    }

    private void drawInfoLine(class_332 context, int y, class_2561 label, class_2561 value) {
        context.method_25294(this.contentX, y + 14, this.contentX + this.contentWidth, y + 15, 0x802A2C2E);
        context.method_51439(this.field_22793, label, this.contentX, y + 2, MUTED, false);
        class_2561 safe = fitted(value, Math.max(36, this.contentWidth - this.field_22793.method_27525(label) - 16));
        context.method_51439(this.field_22793, safe, this.contentX + this.contentWidth - this.field_22793.method_27525(safe), y + 2, TEXT, false);
    }

    /**
     * The bright underline follows the heading's width up to 52px. A thinner divider then fills
     * the rest of the content width, 4px further on.
     */
    private void drawSectionHeading(class_332 context, class_2561 title) {
        class_2561 safe = fitted(title, this.contentWidth);
        context.method_51439(this.field_22793, safe, this.contentX, this.contentTop, TEXT, false);
        int markWidth = Math.min(52, this.field_22793.method_27525(safe));
        context.method_25294(this.contentX, this.contentTop + 14, this.contentX + markWidth,
                this.contentTop + 16, LUCKY);
        context.method_25294(this.contentX + markWidth + 4, this.contentTop + 14,
                this.contentX + this.contentWidth, this.contentTop + 15, DIVIDER);
    }

    /**
     * A read-only 28-high card with a label line at y+5, a value line at y+16 in the accent
     * colour, and a small square marker at the top right.
     */
    private void drawCompactMetric(class_332 context, int x, int y, int width, class_2561 label,
                                   class_2561 value, int accent) {
        context.method_25294(x, y, x + width, y + 28, CARD_BORDER);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 27, CARD_BG);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 3, LUCKY_DARK);
        drawFitted(context, label, x + 7, y + 5, width - 20, MUTED);
        drawFitted(context, value, x + 7, y + 16, width - 20, accent);
        context.method_25294(x + width - 7, y + 5, x + width - 4, y + 8, LUCKY);
    }

    /**
     * The size of each mode arrow's hit box. Drawing and method_25402 both use these constants.
     */
    private static final int MODE_ARROW_WIDTH = 17;
    private static final int MODE_ARROW_HEIGHT = 14;

    /**
     * With cardX 148 and width 145, the right arrow sits at 148+145-17-4 = 272 and the left one at
     * 152.
     */
    private static int modeArrowX(int cardX, int cardWidth, boolean right) {
        return right ? cardX + cardWidth - MODE_ARROW_WIDTH - 4 : cardX + 4;
    }

    private static int modeArrowY(int cardY) {
        return cardY + 13;
    }

    /**
     * Like drawCompactMetric, except the centred mode name is held to width-48 so it clears both
     * arrows. At least 20px is always left for the name.
     */
    private void drawModeMetric(class_332 context, int mouseX, int mouseY, int x, int y, int width) {
        context.method_25294(x, y, x + width, y + 28, CARD_BORDER);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 27, CARD_BG);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 3, LUCKY_DARK);
        drawFitted(context, class_2561.method_43471("cubaoutils.menu.metric.mode"), x + 7, y + 5,
                width - 14, MUTED);
        int modeTextWidth = Math.max(20, width - 48);
        class_2561 selection = fitted(class_2561.method_43471(this.mode == CubaoMode.DUO ? "cubaoutils.menu.mode.duo" : "cubaoutils.menu.mode.solo"), modeTextWidth);
        context.method_51439(this.field_22793, selection, x + (width - this.field_22793.method_27525(selection)) / 2, y + 16,
                LUCKY_BRIGHT, false);
        // The arrows are grey unless the viewer is a host in the lobby. method_25402 applies the
        // same test before acting on them.
        boolean enabled = this.canConfigure && this.phase == GamePhase.LOBBY;
        drawModeArrow(context, mouseX, mouseY, modeArrowX(x, width, false), modeArrowY(y), false, enabled);
        drawModeArrow(context, mouseX, mouseY, modeArrowX(x, width, true), modeArrowY(y), true, enabled);
    }

    /**
     * The hover highlight only applies to an enabled arrow, so a disabled one stays grey under the
     * cursor.
     */
    private void drawModeArrow(class_332 context, int mouseX, int mouseY, int x, int y, boolean right, boolean enabled) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, MODE_ARROW_WIDTH, MODE_ARROW_HEIGHT);
        int color = !enabled ? 0xFF777777 : hovered ? LUCKY_BRIGHT : 0xFFB5B7BA;
        // Chevron drawn row by row, widest in the middle row
        for (int row = 0; row < 7; row++) {
            // Rows 0..6 give progress 0,1,2,3,2,1,0. A right arrow shifts each 2px segment to
            // x+6..x+9 and points right, and a left arrow uses x+9..x+6 and points left.
            int progress = 3 - Math.abs(3 - row);
            int px = x + (right ? 6 + progress : 9 - progress);
            context.method_25294(px, y + 3 + row, px + 2, y + 4 + row, color);
        }
    }

    private void drawInlineStatus(class_332 context, int y, int accent, class_2561 text) {
        int maxTextWidth = Math.max(40, this.contentWidth - 12);
        List<class_5481> lines = this.field_22793.method_1728(text, maxTextWidth);
        int lineCount = Math.min(2, Math.max(1, lines.size()));
        int blockHeight = lineCount == 1 ? 18 : 27;
        context.method_25294(this.contentX, y, this.contentX + 3, y + blockHeight, accent);
        for (int i = 0; i < lineCount; i++) {
            context.method_51430(this.field_22793, lines.get(i), this.contentX + 8, y + 4 + i * 10, accent, false);
        }
    }

    /**
     * Draws a framed button. Its border, fill and label colours depend on whether it is enabled,
     * hovered, and whether the accent is RED.
     */
    private void drawActionButton(class_332 context, int mouseX, int mouseY, int x, int y, int width,
                                  int height, class_2561 label, int accent, boolean enabled) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        // Hovering brightens the border. LUCKY 0xFFFFB300 becomes 0xFFFFCF1C, since red is already
        // capped at 255 and green and blue each gain 28.
        int border = enabled ? (hovered ? brighten(accent) : accent) : 0xFF454545;
        // Only the exact RED constant gets the red fills. Any other accent gets the brown ones.
        int fill = enabled ? (accent == RED ? (hovered ? 0xFF7A2D2D : 0xFF6B2525) : (hovered ? 0xFF5D4916 : 0xFF44340E))
                : 0xFF222427;
        context.method_25294(x, y, x + width, y + height, border);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF111317);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, fill);
        // A 1px strip along the bottom of the fill, 22 darker per channel. 0xFF44340E gives
        // 0xFF2E1E00, with blue clamped at 0.
        context.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, darken(fill, 22));
        class_2561 safe = fitted(label, width - 12);
        context.method_51439(this.field_22793, safe, x + (width - this.field_22793.method_27525(safe)) / 2,
                y + (height - this.field_22793.field_2000) / 2, enabled ? TEXT : 0xFF777777, false);
    }

    /**
     * The access label sits on the left and the close link on the right, drawn in the same box the
     * click handler tests.
     */
    private void drawFooter(class_332 context, int mouseX, int mouseY) {
        class_2561 access = class_2561.method_43471(this.canConfigure ? "cubaoutils.menu.access.host"
                : "cubaoutils.menu.access.read_only");
        context.method_51439(this.field_22793, access, this.panelLeft + 10, this.footerY + 8,
                this.canConfigure ? LUCKY_BRIGHT : MUTED, false);

        class_2561 close = class_2561.method_43471("cubaoutils.menu.close");
        int closeWidth = this.field_22793.method_27525(close) + 14;
        int closeX = this.panelLeft + this.panelWidth - closeWidth - 9;
        boolean hovered = inside(mouseX, mouseY, closeX, this.footerY + 4, closeWidth, 17);
        if (hovered) {
            context.method_25294(closeX, this.footerY + 4, closeX + closeWidth, this.footerY + 21, 0xB02B2E32);
        }
        context.method_51439(this.field_22793, close, closeX + 7, this.footerY + 9, hovered ? TEXT : MUTED, false);

        // The version is shown only on the info tab, centred between the access label and the
        // close link, and skipped entirely if it doesn't fit that gap.
        if (this.tab == Tab.INFO) {
            class_2561 version = class_2561.method_43470("v" + MOD_VERSION);
            int accessRight = this.panelLeft + 10 + this.field_22793.method_27525(access);
            int leftLimit = accessRight + 10;
            int rightLimit = closeX - 10;
            int available = rightLimit - leftLimit;
            if (available >= this.field_22793.method_27525(version)) {
                int versionX = leftLimit + (available - this.field_22793.method_27525(version)) / 2;
                context.method_51439(this.field_22793, version, versionX, this.footerY + 9, MUTED, false);
            }
        }
    }

    /**
     * Handles left clicks only, and returns true as soon as a region handles one. The checks run
     * in order: sidebar tabs, close, info cards, team picker, lobby team-entry card, mode arrows,
     * start/stop. Each region repeats its drawing geometry, so a layout change must be made in
     * both places.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        int navX = this.panelLeft + 9;
        int navW = this.sidebarWidth - 14;
        int navY = this.panelTop + 55;
        int navH = 21;
        int gap = this.compact ? 8 : 10;
        Tab[] tabs = {Tab.PLAY, Tab.HOW_TO_PLAY, Tab.INFO};
        for (int i = 0; i < tabs.length; i++) {
            int y = navY + i * (navH + gap);
            if (inside(mouseX, mouseY, navX, y, navW, navH)) {
                this.tab = tabs[i];
                // Leaving the play tab also closes the team picker, so coming back shows the lobby
                // summary.
                if (this.tab != Tab.PLAY) {
                    this.teamPicker = false;
                }
                return true;
            }
        }

        class_2561 close = class_2561.method_43471("cubaoutils.menu.close");
        int closeWidth = this.field_22793.method_27525(close) + 14;
        int closeX = this.panelLeft + this.panelWidth - closeWidth - 9;
        if (inside(mouseX, mouseY, closeX, this.footerY + 4, closeWidth, 17)) {
            // Closes this screen from the footer link, at the same position drawFooter computes.
            this.method_25419();
            return true;
        }

        if (this.tab == Tab.INFO) {
            int cardHeight = infoCardHeight();
            int firstY = infoFirstCardY();
            int secondY = firstY + cardHeight + (this.compact ? 3 : 5);
            if (inside(mouseX, mouseY, this.contentX, firstY, this.contentWidth, cardHeight)) {
                // Opens the first channel link through class_407, passing this screen as the
                // parent.
                class_407.method_49623(TUTORIAL_CHANNEL_URL, this, true);
                return true;
            }
            if (inside(mouseX, mouseY, this.contentX, secondY, this.contentWidth, cardHeight)) {
                class_407.method_49623(LIVE_CHANNEL_URL, this, true);
                return true;
            }
        }

        if (this.tab == Tab.PLAY && this.phase == GamePhase.LOBBY) {
            if (this.teamPicker) {
                class_2561 refresh = class_2561.method_43471("cubaoutils.menu.teams.refresh");
                int refreshWidth = this.field_22793.method_27525(refresh);
                int refreshX = this.contentX + this.contentWidth - refreshWidth;
                if (inside(mouseX, mouseY, refreshX - 2, this.contentTop - 2, refreshWidth + 4, 15)) {
                    // Sends the same "teams" action as the team-entry card on the lobby view.
                    CubaoUtilsClient.sendAction("teams");
                    return true;
                }
                for (int i = 0; i < TotemColor.values().length; i++) {
                    int count = this.teamCounts.length > i ? this.teamCounts[i] : 0;
                    if (inside(mouseX, mouseY, teamCardX(i), teamCardY(i), teamCardWidth(i), 41)) {
                        // A full team the viewer isn't on swallows the click without sending
                        // anything, matching its non-hoverable look.
                        if (count >= this.mode.playersPerTeam() && this.playerTeamOrdinal != i) {
                            return true;
                        }
                        // Sends the clicked colour's id, including when the viewer is already on
                        // that team.
                        CubaoUtilsClient.confirmChoice(TotemColor.values()[i].id());
                        return true;
                    }
                }
                int actionY = this.footerY - (this.compact ? 27 : 29);
                int leftWidth = (this.contentWidth - 7) / 2;
                // Back only flips local state to the lobby view. Nothing is sent.
                if (inside(mouseX, mouseY, this.contentX, actionY, leftWidth, this.compact ? 20 : 22)) {
                    this.teamPicker = false;
                    return true;
                }
                if (this.playerTeamOrdinal >= 0 && inside(mouseX, mouseY, this.contentX + leftWidth + 7, actionY,
                        this.contentWidth - leftWidth - 7, this.compact ? 20 : 22)) {
                    // The leave button sends the id of the viewer's current team through the same
                    // confirmChoice call used for joining.
                    CubaoUtilsClient.confirmChoice(TotemColor.values()[this.playerTeamOrdinal].id());
                    return true;
                }
                // A picker click that hits nothing ends here, so the mode arrows and start button
                // behind the grid can't react.
                return super.method_25402(mouseX, mouseY, button);
            }
            int entryGap = 7;
            int entryW = (this.contentWidth - entryGap) / 2;
            int entryX = this.contentX + entryW + entryGap;
            int entryY = this.contentTop + 23;
            // The same box drawTeamEntryMetric draws: the right-hand card of the first row, 28px
            // tall.
            if (inside(mouseX, mouseY, entryX, entryY, this.contentWidth - entryW - entryGap, 28)) {
                CubaoUtilsClient.sendAction("teams");
                return true;
            }
        }
        // Either arrow toggles the mode, because there are only two. Solo asks for "mode_duo" and
        // duo asks for "mode_solo".
        if (this.tab == Tab.PLAY && this.canConfigure && this.phase == GamePhase.LOBBY) {
            int metricGap = 7;
            int modeCardWidth = (this.contentWidth - metricGap) / 2;
            int modeCardY = this.contentTop + 23;
            int arrowsY = modeArrowY(modeCardY);
            boolean clickedLeft = inside(mouseX, mouseY, modeArrowX(this.contentX, modeCardWidth, false),
                    arrowsY, MODE_ARROW_WIDTH, MODE_ARROW_HEIGHT);
            boolean clickedRight = inside(mouseX, mouseY, modeArrowX(this.contentX, modeCardWidth, true),
                    arrowsY, MODE_ARROW_WIDTH, MODE_ARROW_HEIGHT);
            if (clickedLeft || clickedRight) {
                CubaoUtilsClient.sendAction(this.mode == CubaoMode.SOLO ? "mode_duo" : "mode_solo");
                return true;
            }
        }

        if (this.tab == Tab.PLAY && this.canConfigure) {
            int buttonHeight = this.compact ? 20 : 22;
            int buttonY = this.footerY - (this.compact ? 27 : 29);
            if (this.phase == GamePhase.LOBBY) {
                // Mirrors the enabled state drawn for the start button: host access and no block
                // reason, or else a forced start available. A disabled button eats no click.
                if ((this.startBlockReason == 0 || this.forceStartAvailable) && inside(mouseX, mouseY, this.contentX, buttonY, this.contentWidth, buttonHeight)) {
                    // With no block reason this is a normal start. Otherwise only
                    // forceStartAvailable can reach here, so the request becomes "force_start".
                    openConfirmation(this.startBlockReason == 0 ? "start" : "force_start");
                    return true;
                }
            } else if (inside(mouseX, mouseY, this.contentX, buttonY, this.contentWidth, buttonHeight)) {
                openConfirmation("stop");
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Opens the confirmation screen with this panel as its parent. When field_22787 is null
     * nothing opens, but the click still counts as handled.
     */
    private void openConfirmation(String action) {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new CubaoConfirmScreen(this, action));
        }
    }

    private void drawWrapped(class_332 context, class_2561 text, int x, int y, int width, int color, int maxLines) {
        List<class_5481> lines = this.field_22793.method_1728(text, Math.max(40, width));
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            context.method_51430(this.field_22793, lines.get(i), x, y + i * 10, color, false);
        }
    }

    /**
     * Draws the text in a single line, shortened to maxWidth by fitted.
     */
    private void drawFitted(class_332 context, class_2561 text, int x, int y, int maxWidth, int color) {
        context.method_51439(this.field_22793, fitted(text, maxWidth), x, y, color, false);
    }

    /**
     * Returns the text unchanged when it fits or when maxWidth is 0 or less. Otherwise it cuts the
     * plain string to maxWidth minus the width of "..." and appends "...". For a 90px label in
     * 60px with a 9px suffix, the cut keeps 51px of text. Because the result is rebuilt from the
     * plain string, any styling on the original text is lost.
     */
    private class_2561 fitted(class_2561 text, int maxWidth) {
        if (maxWidth <= 0 || this.field_22793.method_27525(text) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int usable = Math.max(0, maxWidth - this.field_22793.method_1727(suffix));
        return class_2561.method_43470(this.field_22793.method_27523(text.getString(), usable) + suffix);
    }

    /**
     * Colour for the phase value on the running view. It has a case for every GamePhase constant
     * shown, with no default.
     */
    private int stateColor() {
        return switch (this.phase) {
            case LOBBY -> GREEN;
            case PREPARING -> LUCKY_BRIGHT;
            case COUNTDOWN -> ORANGE;
            case RUNNING -> BLUE;
            case FINISHING -> LUCKY_BRIGHT;
            case RESETTING -> ORANGE;
        };
    }

    /**
     * Adds 28 to each RGB channel, capped at 255, and forces the alpha to opaque.
     */
    private static int brighten(int color) {
        int r = Math.min(255, ((color >> 16) & 0xFF) + 28);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 28);
        int b = Math.min(255, (color & 0xFF) + 28);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Subtracts amount from each RGB channel with a floor of 0, and forces the alpha to opaque.
     */
    private static int darken(int color, int amount) {
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * The box includes its left and top edges but not its right and bottom ones, so two
     * side-by-side boxes never both claim the same pixel.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
