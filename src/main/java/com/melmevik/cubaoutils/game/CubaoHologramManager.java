/*
 * Creates and maintains floating text displays above lobby NPCs marked with entity tags: a menu
 * NPC gets a menu title and description, and a team-choice NPC gets its color's team title and
 * description. markNearest and unmarkNearest set or clear the role tags on the nearest easy_npc
 * entity, and kind and colorFor read those tags back. rebuildAnchor removes the displays an anchor
 * owns and summons four new ones through a server command. Each display carries HOLOGRAM_TAG plus
 * an owner tag built from its anchor's id, which later scans use to find, count and remove it.
 * rebuildNearby, ensureLobby and clearNearby apply this over a cube around a point.
 */
package com.melmevik.cubaoutils.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public final class CubaoHologramManager {
    public static final String HOLOGRAM_TAG = "cubaoutils_hologram";
    public static final String PERSISTENT_TAG = "cubao_persistent";

    private static final String LOBBY_NPC_TAG = "cubao_lobbynpc";
    private static final String MENU_TAG = "cubao_menu";
    private static final String CHOICE_TAG = "cubao_choice";
    private static final String CHOICE_PREFIX = "cubao_choice_";
    /**
     * Owner tags join this prefix with the anchor's method_5845 string minus its hyphens, which
     * ties each display to one anchor.
     */
    private static final String OWNER_PREFIX = "cubaoutils_holo_owner_";

    /**
     * Extra tag on menu displays only, so ensureLobby and the legacy cleanup can tell them apart
     * from team displays.
     */
    private static final String MENU_DISPLAY_TAG = "cubaoutils_hologram_menu";
    /**
     * Half the side of the cube scanned around a center, so the cube is 192 blocks wide.
     */
    private static final double REBUILD_RADIUS = 96.0D;
    private static final double MARK_RADIUS = 4.5D;
    /**
     * Owner scans grow the anchor's box by 5 on each horizontal axis and 7 vertically, which
     * reaches displays at TITLE_Y above it.
     */
    private static final double OWNER_SCAN_RADIUS = 5.0D;
    private static final double OWNER_SCAN_UP = 7.0D;

    /**
     * The title and description heights are 0.27 apart and are matched with a tolerance of 0.13,
     * so the two windows (2.29 to 2.55 and 2.02 to 2.28) never overlap.
     */
    private static final double TITLE_Y = 2.42D;
    private static final double DESC_Y = 2.15D;
    private static final float MENU_TITLE_SCALE = 1.08F;
    private static final float TEAM_TITLE_SCALE = 1.05F;
    private static final float DESC_SCALE = 0.92F;

    private CubaoHologramManager() {
    }

    /**
     * Rebuilds each non-player anchor in the cube. The anchors field counts every anchor found,
     * while menus and teams count only anchors that got at least one new display.
     */
    public static RebuildSummary rebuildNearby(class_3218 world, class_243 center) {
        class_238 box = new class_238(
                center.field_1352 - REBUILD_RADIUS,
                center.field_1351 - REBUILD_RADIUS,
                center.field_1350 - REBUILD_RADIUS,
                center.field_1352 + REBUILD_RADIUS,
                center.field_1351 + REBUILD_RADIUS,
                center.field_1350 + REBUILD_RADIUS
        );

        // The matches are copied into a list before the loop, because the loop summons new
        // entities into the world.
        List<class_1297> anchors = new ArrayList<>(world.method_8333(null, box,
                entity -> !(entity instanceof class_1657) && kind(entity) != AnchorKind.NONE));

        int displays = 0;
        int menus = 0;
        int teams = 0;
        for (class_1297 anchor : anchors) {
            List<String> created = rebuildAnchor(world, anchor);
            if (created.isEmpty()) {
                continue;
            }
            displays += created.size();
            if (kind(anchor) == AnchorKind.MENU) {
                menus++;
            }
            if (kind(anchor) == AnchorKind.TEAM) {
                teams++;
            }
        }

        return new RebuildSummary(anchors.size(), displays, menus, teams);
    }


    /**
     * Checks only menu anchors. Each one first loses other owners' menu displays at its spot, and
     * it is rebuilt only when its own set is not exactly complete, so an intact lobby needs no
     * summons.
     */
    public static LobbyHologramSync ensureLobby(class_3218 world, class_243 center) {
        class_238 box = new class_238(
                center.field_1352 - REBUILD_RADIUS,
                center.field_1351 - REBUILD_RADIUS,
                center.field_1350 - REBUILD_RADIUS,
                center.field_1352 + REBUILD_RADIUS,
                center.field_1351 + REBUILD_RADIUS,
                center.field_1350 + REBUILD_RADIUS
        );

        int checked = 0;
        int rebuilt = 0;
        int removedLegacy = 0;
        for (class_1297 anchor : world.method_8333(null, box, entity -> kind(entity) == AnchorKind.MENU)) {
            checked++;
            String ownerTag = ownerTag(anchor);
            removedLegacy += removeLegacyMenuDisplays(world, anchor, ownerTag);
            if (!hasCompleteMenuDisplays(world, anchor, ownerTag)) {
                rebuilt += rebuildAnchor(world, anchor).size();
            }
        }
        return new LobbyHologramSync(checked, rebuilt, removedLegacy);
    }

    /**
     * True only for exactly four owned menu displays, two at title height and two at description
     * height, each within 0.35 horizontally of the anchor. One stray owned display in the scan
     * area, for example at 3.0 above the anchor, returns false and forces a rebuild.
     */
    private static boolean hasCompleteMenuDisplays(class_3218 world, class_1297 anchor, String ownerTag) {
        class_238 area = anchor.method_5829().method_1009(OWNER_SCAN_RADIUS, OWNER_SCAN_UP, OWNER_SCAN_RADIUS);
        int title = 0;
        int description = 0;
        int total = 0;
        for (class_1297 entity : world.method_8333(null, area, candidate ->
                candidate.method_5864() == class_1299.field_42457
                        && candidate.method_5752().contains(HOLOGRAM_TAG)
                        && candidate.method_5752().contains(MENU_DISPLAY_TAG)
                        && candidate.method_5752().contains(ownerTag))) {
            total++;
            if (!nearMenuDisplay(anchor, entity)) {
                return false;
            }
            double dy = entity.method_23318() - anchor.method_23318();
            if (Math.abs(dy - TITLE_Y) <= 0.13D) {
                title++;
            } else if (Math.abs(dy - DESC_Y) <= 0.13D) {
                description++;
            } else {
                return false;
            }
        }
        return total == 4 && title == 2 && description == 2;
    }

    /**
     * Removes menu displays sitting at this anchor's column and heights that lack this anchor's
     * owner tag, and returns how many it removed.
     */
    private static int removeLegacyMenuDisplays(class_3218 world, class_1297 anchor, String ownerTag) {
        class_238 area = anchor.method_5829().method_1009(OWNER_SCAN_RADIUS, OWNER_SCAN_UP, OWNER_SCAN_RADIUS);
        List<class_1297> legacy = new ArrayList<>(world.method_8333(null, area, candidate ->
                candidate.method_5864() == class_1299.field_42457
                        && candidate.method_5752().contains(HOLOGRAM_TAG)
                        && candidate.method_5752().contains(MENU_DISPLAY_TAG)
                        && !candidate.method_5752().contains(ownerTag)
                        && nearMenuDisplay(anchor, candidate)));
        for (class_1297 entity : legacy) {
            entity.method_31472();
        }
        return legacy.size();
    }

    /**
     * A display counts as at the anchor when both horizontal offsets are within 0.35 and its
     * height above the anchor is within 0.13 of TITLE_Y or DESC_Y. For example, 2.50 matches the
     * title, 2.20 matches the description, and 2.70 matches neither.
     */
    private static boolean nearMenuDisplay(class_1297 anchor, class_1297 display) {
        double dy = display.method_23318() - anchor.method_23318();
        return Math.abs(display.method_23317() - anchor.method_23317()) <= 0.35D
                && Math.abs(display.method_23321() - anchor.method_23321()) <= 0.35D
                && (Math.abs(dy - TITLE_Y) <= 0.13D || Math.abs(dy - DESC_Y) <= 0.13D);
    }

    /**
     * Returns the method_5845 strings of the owned displays that appeared during this call, or an
     * empty list for an entity with no role.
     */
    public static List<String> rebuildAnchor(class_3218 world, class_1297 anchor) {
        AnchorKind kind = kind(anchor);
        if (kind == AnchorKind.NONE) {
            return List.of();
        }

        String ownerTag = ownerTag(anchor);
        if (kind == AnchorKind.MENU) {
            removeLegacyMenuDisplays(world, anchor, ownerTag);
        }
        // Old displays are removed before the snapshot, and the snapshot is taken before
        // summoning, so the difference afterwards holds the displays created here.
        removeExistingAround(world, anchor, ownerTag);
        Set<UUID> before = nearbyHologramUuids(world, anchor);

        if (kind == AnchorKind.MENU) {
            summonPair(world, anchor,
                    "cubaoutils.hologram.menu.title", "gold", true, MENU_TITLE_SCALE,
                    "cubaoutils.hologram.menu.desc", ownerTag, MENU_DISPLAY_TAG);
        } else {
            TotemColor color = colorFor(anchor);
            if (color == null) {
                return List.of();
            }
            // Team displays get a role tag ending in the color id instead of MENU_DISPLAY_TAG, so
            // the menu checks never match them.
            summonPair(world, anchor,
                    teamTitleKey(color), minecraftColor(color), true, TEAM_TITLE_SCALE,
                    "cubaoutils.hologram.team.desc", ownerTag, "cubaoutils_hologram_team_" + color.id());
        }

        List<String> result = new ArrayList<>();
        class_238 box = anchor.method_5829().method_1009(OWNER_SCAN_RADIUS, OWNER_SCAN_UP, OWNER_SCAN_RADIUS);
        for (class_1297 entity : world.method_8333(null, box, candidate ->
                candidate.method_5864() == class_1299.field_42457
                        && candidate.method_5752().contains(HOLOGRAM_TAG)
                        && candidate.method_5752().contains(ownerTag))) {
            if (!before.contains(entity.method_5667())) {
                result.add(entity.method_5845());
            }
        }
        return result;
    }

    /**
     * Removes every tagged display in the cube, whatever its owner, and returns the count.
     */
    public static int clearNearby(class_3218 world, class_243 center) {
        class_238 box = new class_238(
                center.field_1352 - REBUILD_RADIUS,
                center.field_1351 - REBUILD_RADIUS,
                center.field_1350 - REBUILD_RADIUS,
                center.field_1352 + REBUILD_RADIUS,
                center.field_1351 + REBUILD_RADIUS,
                center.field_1350 + REBUILD_RADIUS
        );
        List<class_1297> holograms = new ArrayList<>(world.method_8333(null, box, candidate ->
                candidate.method_5864() == class_1299.field_42457
                        && candidate.method_5752().contains(HOLOGRAM_TAG)));
        for (class_1297 entity : holograms) {
            entity.method_31472();
        }
        return holograms.size();
    }

    /**
     * Accepts "menu" or a color name in English or Portuguese. The nearest easy_npc entity within
     * 4.5 of the player's box, by squared distance, gets new role tags, and then its displays are
     * rebuilt. For example, "red" adds cubao_choice and cubao_choice_vermelho, which colorFor
     * reads as RED.
     */
    public static MarkResult markNearest(class_3218 world, class_1657 player, String rawRole) {
        MarkRole role = MarkRole.from(rawRole);
        if (role == null) {
            return new MarkResult(false, null, 0, "invalid_role");
        }

        class_238 box = player.method_5829().method_1014(MARK_RADIUS);
        class_1297 target = world.method_8333(player, box, CubaoHologramManager::isEasyNpc).stream()
                .min(Comparator.comparingDouble(entity -> entity.method_5858(player)))
                .orElse(null);
        if (target == null) {
            return new MarkResult(false, null, 0, "no_npc");
        }

        // Clearing first keeps one role per NPC. Without it, a former menu NPC marked red would
        // still be read as MENU, because kind checks the menu tag before the choice tag.
        clearRoleTags(target);
        target.method_5780(LOBBY_NPC_TAG);
        target.method_5780(PERSISTENT_TAG);
        if (role == MarkRole.MENU) {
            target.method_5780(MENU_TAG);
        } else {
            target.method_5780(CHOICE_TAG);
            target.method_5780(CHOICE_PREFIX + role.commandId);
        }
        List<String> displays = rebuildAnchor(world, target);
        return new MarkResult(true, target, displays.size(), "ok");
    }

    /**
     * Only NPCs that already have a role tag qualify, so a nearer unmarked NPC does not block a
     * marked one further away. PERSISTENT_TAG is left on the NPC.
     */
    public static UnmarkResult unmarkNearest(class_3218 world, class_1657 player) {
        class_238 box = player.method_5829().method_1014(MARK_RADIUS);
        class_1297 target = world.method_8333(player, box, entity -> isEasyNpc(entity) && hasCubaoRole(entity)).stream()
                .min(Comparator.comparingDouble(entity -> entity.method_5858(player)))
                .orElse(null);
        if (target == null) {
            return new UnmarkResult(false, null, 0);
        }

        String owner = ownerTag(target);
        int removed = removeExistingAround(world, target, owner);
        clearRoleTags(target);
        target.method_5738(LOBBY_NPC_TAG);
        return new UnmarkResult(true, target, removed);
    }

    /**
     * Summons four displays: a title and description facing the anchor's yaw, and the same pair
     * turned 180 degrees so the text reads from both sides. For example, a yaw of 90 gives a back
     * yaw of -90.
     */
    private static void summonPair(class_3218 world, class_1297 anchor, String titleKey, String titleColor, boolean titleBold,
                                   float titleScale, String descKey, String ownerTag, String roleTag) {
        float frontYaw = anchor.method_36454();
        float backYaw = wrapDegrees(frontYaw + 180.0F);
        summon(world, anchor, TITLE_Y, frontYaw, titleKey, titleColor, titleBold, titleScale, ownerTag, roleTag);
        summon(world, anchor, DESC_Y, frontYaw, descKey, "white", false, DESC_SCALE, ownerTag, roleTag);
        summon(world, anchor, TITLE_Y, backYaw, titleKey, titleColor, titleBold, titleScale, ownerTag, roleTag);
        summon(world, anchor, DESC_Y, backYaw, descKey, "white", false, DESC_SCALE, ownerTag, roleTag);
    }

    /**
     * Runs a summon command from a source positioned at the anchor, so the ~ coordinates place the
     * display yOffset above it. Locale.ROOT keeps the decimal separator a dot in the formatted
     * numbers.
     */
    private static void summon(class_3218 world, class_1297 anchor, double yOffset, float yaw, String translationKey,
                               String color, boolean bold, float scale, String ownerTag, String roleTag) {
        // Text component holding the translation key, color and bold flag, with italic forced off.
        String json = "{\"translate\":\"" + escapeJson(translationKey) + "\",\"color\":\"" + escapeJson(color)
                + "\",\"bold\":" + bold + ",\"italic\":false}";
        String command = String.format(Locale.ROOT,
                "summon minecraft:text_display ~ ~%.3f ~ {Tags:[\"%s\",\"%s\",\"%s\",\"%s\"],billboard:\"fixed\",Rotation:[%.3ff,0f],shadow:1b,background:0,brightness:{sky:15,block:15},text:'%s',transformation:{translation:[0f,0f,0f],left_rotation:[0f,0f,0f,1f],scale:[%.3ff,%.3ff,%.3ff],right_rotation:[0f,0f,0f,1f]}}",
                yOffset,
                escapeNbt(HOLOGRAM_TAG),
                escapeNbt(PERSISTENT_TAG),
                escapeNbt(ownerTag),
                escapeNbt(roleTag),
                yaw,
                json,
                scale,
                scale,
                scale);
        class_2168 source = anchor.method_5671().method_9227(world).method_9208(anchor.method_19538()).method_9206(2).method_9217();
        world.method_8503().method_3734().method_44252(source, command);
    }

    /**
     * Removes this anchor's owned displays in the scan area and returns the count.
     */
    private static int removeExistingAround(class_3218 world, class_1297 anchor, String ownerTag) {
        class_238 box = anchor.method_5829().method_1009(OWNER_SCAN_RADIUS, OWNER_SCAN_UP, OWNER_SCAN_RADIUS);
        List<class_1297> displays = new ArrayList<>(world.method_8333(null, box,
                entity -> entity.method_5864() == class_1299.field_42457
                        && entity.method_5752().contains(HOLOGRAM_TAG)
                        && entity.method_5752().contains(ownerTag)));
        for (class_1297 display : displays) {
            display.method_31472();
        }
        return displays.size();
    }

    /**
     * Collects every tagged display around the anchor, whatever its owner, so the new ones can be
     * found afterwards.
     */
    private static Set<UUID> nearbyHologramUuids(class_3218 world, class_1297 anchor) {
        Set<UUID> result = new HashSet<>();
        class_238 box = anchor.method_5829().method_1009(OWNER_SCAN_RADIUS, OWNER_SCAN_UP, OWNER_SCAN_RADIUS);
        for (class_1297 entity : world.method_8333(null, box,
                candidate -> candidate.method_5864() == class_1299.field_42457 && candidate.method_5752().contains(HOLOGRAM_TAG))) {
            result.add(entity.method_5667());
        }
        return result;
    }

    /**
     * Compares the method_12836 part of the entity type's id with "easy_npc".
     */
    private static boolean isEasyNpc(class_1297 entity) {
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        return "easy_npc".equals(id.method_12836());
    }

    /**
     * Matching ignores case, but the tag is removed in its original spelling. Removal happens
     * after the scan, not while iterating the entity's tags.
     */
    private static void clearRoleTags(class_1297 entity) {
        List<String> remove = new ArrayList<>();
        for (String tag : entity.method_5752()) {
            String lower = tag.toLowerCase(Locale.ROOT);
            if (lower.equals(MENU_TAG) || lower.equals(CHOICE_TAG) || lower.equals(LOBBY_NPC_TAG) || lower.startsWith(CHOICE_PREFIX)) {
                remove.add(tag);
            }
        }
        for (String tag : remove) {
            entity.method_5738(tag);
        }
    }

    /**
     * Any one of the three role tags, in any case, counts as a role.
     */
    private static boolean hasCubaoRole(class_1297 entity) {
        Set<String> tags = lowerTags(entity);
        return tags.contains(MENU_TAG) || tags.contains(CHOICE_TAG) || tags.contains(LOBBY_NPC_TAG);
    }

    /**
     * Requires the lobby NPC tag. The menu tag wins over the choice tag, and a choice tag without
     * a recognised color gives NONE.
     */
    private static AnchorKind kind(class_1297 entity) {
        Set<String> tags = lowerTags(entity);
        if (!tags.contains(LOBBY_NPC_TAG)) {
            return AnchorKind.NONE;
        }
        if (tags.contains(MENU_TAG)) {
            return AnchorKind.MENU;
        }
        if (tags.contains(CHOICE_TAG) && colorFor(entity) != null) {
            return AnchorKind.TEAM;
        }
        return AnchorKind.NONE;
    }

    /**
     * Colors are checked in the order vermelho, verde, azul, roxo, so an NPC with several color
     * tags takes the first one found. The Portuguese names match MarkRole.commandId.
     */
    private static TotemColor colorFor(class_1297 entity) {
        Set<String> tags = lowerTags(entity);
        if (tags.contains(CHOICE_PREFIX + "vermelho")) {
            return TotemColor.RED;
        }
        if (tags.contains(CHOICE_PREFIX + "verde")) {
            return TotemColor.GREEN;
        }
        if (tags.contains(CHOICE_PREFIX + "azul")) {
            return TotemColor.BLUE;
        }
        if (tags.contains(CHOICE_PREFIX + "roxo")) {
            return TotemColor.PURPLE;
        }
        return null;
    }

    /**
     * Returns a lower-cased copy of the tags so that all tag checks ignore case.
     */
    private static Set<String> lowerTags(class_1297 entity) {
        Set<String> tags = new HashSet<>();
        for (String tag : entity.method_5752()) {
            tags.add(tag.toLowerCase(Locale.ROOT));
        }
        return tags;
    }

    private static String ownerTag(class_1297 entity) {
        return OWNER_PREFIX + entity.method_5845().replace("-", "");
    }

    private static String teamTitleKey(TotemColor color) {
        return switch (color) {
            case RED -> "cubaoutils.hologram.team.red.title";
            case GREEN -> "cubaoutils.hologram.team.green.title";
            case BLUE -> "cubaoutils.hologram.team.blue.title";
            case PURPLE -> "cubaoutils.hologram.team.purple.title";
        };
    }

    /**
     * Blue maps to aqua and purple to light_purple.
     */
    private static String minecraftColor(TotemColor color) {
        return switch (color) {
            case RED -> "red";
            case GREEN -> "green";
            case BLUE -> "aqua";
            case PURPLE -> "light_purple";
        };
    }

    /** Normaliza um ângulo para o intervalo [-180, 180). */
    private static float wrapDegrees(float degrees) {
        // Java's % keeps the sign, so the value lies in (-360, 360) before the shifts. For
        // example, 270 becomes -90 and -190 becomes 170.
        float value = degrees % 360.0F;
        if (value >= 180.0F) {
            value -= 360.0F;
        }
        if (value < -180.0F) {
            value += 360.0F;
        }
        return value;
    }

    private static String escapeJson(String value) {
        // Backslashes are escaped before quotes so the backslash added for a quote is not doubled;
        // for example, a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String escapeNbt(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private enum AnchorKind {
        NONE,
        MENU,
        TEAM
    }

    /**
     * Roles accepted by markNearest. commandId is the suffix written after CHOICE_PREFIX and later
     * read by colorFor.
     */
    private enum MarkRole {
        MENU("menu"),
        RED("vermelho"),
        GREEN("verde"),
        BLUE("azul"),
        PURPLE("roxo");

        private final String commandId;

        MarkRole(String commandId) {
            this.commandId = commandId;
        }

        private static MarkRole from(String value) {
            if (value == null) {
                return null;
            }
            return switch (value.toLowerCase(Locale.ROOT)) {
                case "menu" -> MENU;
                case "red", "vermelho" -> RED;
                case "green", "verde" -> GREEN;
                case "blue", "azul" -> BLUE;
                case "purple", "roxo" -> PURPLE;
                default -> null;
            };
        }
    }

    public record RebuildSummary(int anchors, int displays, int menus, int teams) {
    }

    public record LobbyHologramSync(int anchors, int createdDisplays, int removedLegacyDisplays) {
    }

    /**
     * reason is one of invalid_role, no_npc or ok; displays is the count rebuildAnchor returned.
     */
    public record MarkResult(boolean success, class_1297 entity, int displays, String reason) {
    }

    public record UnmarkResult(boolean success, class_1297 entity, int removedDisplays) {
    }
}
