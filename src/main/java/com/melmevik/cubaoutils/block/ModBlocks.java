/*
 * Creates and registers every block of the mod while the class is first initialised, each paired
 * with a class_1747 under the same id, then groups the finished blocks into lists for other code.
 * Static fields run in textual order. The helper calls at each field build the settings and go
 * through register, and the lists at the end collect the results. placeholderReplacement maps the
 * four placeholder blocks to team-coloured blocks through the per-colour lookups. initialize only
 * hooks blocks into two item-group entry events, so the blocks exist once the class is loaded
 * whether or not it is called.
 */
package com.melmevik.cubaoutils.block;

import com.melmevik.cubaoutils.game.TotemColor;

import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.FabricBlockSettings;
import net.minecraft.class_1747;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2465;
import net.minecraft.class_2482;
import net.minecraft.class_2506;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class ModBlocks {
    /**
     * Resistance shared by the totem glass, the nucleus blocks and the nucleus placeholder. It is
     * passed alongside much smaller hardness values, 2.5 for glass and 50 for nuclei.
     */
    private static final float TOTEM_BLAST_RESISTANCE = 3_600_000.0f;
    /**
     * Level returned by every luminance lambda below, which ignores the state it is given, so each
     * state of those blocks emits the same light.
     */
    private static final int FULL_LIGHT = 15;

    /**
     * Only statics live here, and the private constructor keeps the class from being instantiated.
     */
    private ModBlocks() {
    }

    /**
     * Each placeholder copies an existing block's settings. placeholderReplacement recognises
     * placeholders by identity, so each must stay this single shared instance.
     */
    public static final class_2465 TEAM_PRIMARY_PLACEHOLDER = register(
            "team_primary_placeholder",
            new class_2465(FabricBlockSettings.copyOf(class_2246.field_10431))
    );

    public static final class_2248 TEAM_SECONDARY_PLACEHOLDER = register(
            "team_secondary_placeholder",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_9979))
    );

    public static final class_2506 TOTEM_GLASS_PLACEHOLDER = register(
            "totem_glass_placeholder",
            new class_2506(class_1767.field_7952, FabricBlockSettings.copyOf(class_2246.field_10087))
    );

    /**
     * Uses the same base settings and strength as registerNucleus, but has no luminance, so unlike
     * the real nuclei it gives no light.
     */
    public static final class_2248 NUCLEUS_PLACEHOLDER = register(
            "nucleus_placeholder",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10540).strength(50.0f, TOTEM_BLAST_RESISTANCE))
    );

    public static final class_2248 GLOWING_RED_CONCRETE_POWDER = register(
            "glowing_red_concrete_powder",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10287).luminance(state -> FULL_LIGHT))
    );

    public static final class_2248 GLOWING_GREEN_CONCRETE_POWDER = register(
            "glowing_green_concrete_powder",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10529).luminance(state -> FULL_LIGHT))
    );

    public static final class_2248 GLOWING_BLUE_CONCRETE_POWDER = register(
            "glowing_blue_concrete_powder",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10321).luminance(state -> FULL_LIGHT))
    );

    public static final class_2248 GLOWING_PURPLE_CONCRETE_POWDER = register(
            "glowing_purple_concrete_powder",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10404).luminance(state -> FULL_LIGHT))
    );

    /**
     * Each colour passes its own TotemColor, dye and glass block to copy. totemGlassFor must
     * return the field whose TotemColor matches the case it is listed under.
     */
    public static final TotemGlassBlock RED_TOTEM_GLASS = registerTotemGlass(
            "red_totem_glass",
            TotemColor.RED,
            class_1767.field_7964,
            class_2246.field_10272
    );

    public static final TotemGlassBlock GREEN_TOTEM_GLASS = registerTotemGlass(
            "green_totem_glass",
            TotemColor.GREEN,
            class_1767.field_7942,
            class_2246.field_10357
    );

    public static final TotemGlassBlock BLUE_TOTEM_GLASS = registerTotemGlass(
            "blue_totem_glass",
            TotemColor.BLUE,
            class_1767.field_7951,
            class_2246.field_10271
    );

    public static final TotemGlassBlock PURPLE_TOTEM_GLASS = registerTotemGlass(
            "purple_totem_glass",
            TotemColor.PURPLE,
            class_1767.field_7945,
            class_2246.field_10399
    );

    /**
     * The nuclei differ only in the TotemColor they carry. Settings and strength are identical for
     * all four.
     */
    public static final NucleusBlock RED_NUCLEUS = registerNucleus("red_nucleus", TotemColor.RED);
    public static final NucleusBlock GREEN_NUCLEUS = registerNucleus("green_nucleus", TotemColor.GREEN);
    public static final NucleusBlock BLUE_NUCLEUS = registerNucleus("blue_nucleus", TotemColor.BLUE);
    public static final NucleusBlock PURPLE_NUCLEUS = registerNucleus("purple_nucleus", TotemColor.PURPLE);

    public static final class_2248 GLOWING_YELLOW_TERRACOTTA = register(
            "glowing_yellow_terracotta",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10143).luminance(state -> FULL_LIGHT))
    );

    public static final class_2248 GLOWING_ORANGE_TERRACOTTA = register(
            "glowing_orange_terracotta",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10184).luminance(state -> FULL_LIGHT))
    );

    public static final class_2248 GLOWING_YELLOW_WOOL = register(
            "glowing_yellow_wool",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10490).luminance(state -> FULL_LIGHT))
    );

    public static final class_2248 GLOWING_YELLOW_CONCRETE = register(
            "glowing_yellow_concrete",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_10542).luminance(state -> FULL_LIGHT))
    );

    public static final class_2248 GLOWING_SMOOTH_QUARTZ = register(
            "glowing_smooth_quartz",
            new class_2248(FabricBlockSettings.copyOf(class_2246.field_9978).luminance(state -> FULL_LIGHT))
    );

    /**
     * The base state comes from method_9564 on class_2246.field_10245, the same block whose
     * settings are copied, so the stairs differ from it only by the added light.
     */
    public static final class_2248 GLOWING_SMOOTH_QUARTZ_STAIRS = register(
            "glowing_smooth_quartz_stairs",
            new GlowingStairsBlock(
                    class_2246.field_10245.method_9564(),
                    FabricBlockSettings.copyOf(class_2246.field_10245).luminance(state -> FULL_LIGHT)
            )
    );

    public static final class_2248 GLOWING_SMOOTH_QUARTZ_SLAB = register(
            "glowing_smooth_quartz_slab",
            new class_2482(
                    FabricBlockSettings.copyOf(class_2246.field_10601).luminance(state -> FULL_LIGHT)
            )
    );

    /**
     * The lists sit after every block field because static initialisers run in textual order.
     * Declared earlier, they would see null fields, and List.of would throw NullPointerException
     * while the class loads.
     */
    public static final List<class_2248> TECHNICAL_BLOCKS = List.of(
            TEAM_PRIMARY_PLACEHOLDER,
            TEAM_SECONDARY_PLACEHOLDER,
            TOTEM_GLASS_PLACEHOLDER,
            NUCLEUS_PLACEHOLDER
    );

    public static final List<class_2248> TEAM_BLOCKS = List.of(
            GLOWING_RED_CONCRETE_POWDER,
            GLOWING_GREEN_CONCRETE_POWDER,
            GLOWING_BLUE_CONCRETE_POWDER,
            GLOWING_PURPLE_CONCRETE_POWDER,
            RED_TOTEM_GLASS,
            GREEN_TOTEM_GLASS,
            BLUE_TOTEM_GLASS,
            PURPLE_TOTEM_GLASS,
            RED_NUCLEUS,
            GREEN_NUCLEUS,
            BLUE_NUCLEUS,
            PURPLE_NUCLEUS
    );

    public static final List<class_2248> LOBBY_BLOCKS = List.of(
            GLOWING_YELLOW_TERRACOTTA,
            GLOWING_ORANGE_TERRACOTTA,
            GLOWING_YELLOW_WOOL,
            GLOWING_YELLOW_CONCRETE,
            GLOWING_SMOOTH_QUARTZ,
            GLOWING_SMOOTH_QUARTZ_STAIRS,
            GLOWING_SMOOTH_QUARTZ_SLAB
    );

    /**
     * Holds TECHNICAL_BLOCKS, TEAM_BLOCKS and LOBBY_BLOCKS in that order, 4 + 12 + 7 = 23 entries.
     * The entries are written out rather than derived from those lists, so a new block has to be
     * added here as well as to its own list.
     */
    public static final List<class_2248> ALL_BLOCKS = List.of(
            TEAM_PRIMARY_PLACEHOLDER,
            TEAM_SECONDARY_PLACEHOLDER,
            TOTEM_GLASS_PLACEHOLDER,
            NUCLEUS_PLACEHOLDER,
            GLOWING_RED_CONCRETE_POWDER,
            GLOWING_GREEN_CONCRETE_POWDER,
            GLOWING_BLUE_CONCRETE_POWDER,
            GLOWING_PURPLE_CONCRETE_POWDER,
            RED_TOTEM_GLASS,
            GREEN_TOTEM_GLASS,
            BLUE_TOTEM_GLASS,
            PURPLE_TOTEM_GLASS,
            RED_NUCLEUS,
            GREEN_NUCLEUS,
            BLUE_NUCLEUS,
            PURPLE_NUCLEUS,
            GLOWING_YELLOW_TERRACOTTA,
            GLOWING_ORANGE_TERRACOTTA,
            GLOWING_YELLOW_WOOL,
            GLOWING_YELLOW_CONCRETE,
            GLOWING_SMOOTH_QUARTZ,
            GLOWING_SMOOTH_QUARTZ_STAIRS,
            GLOWING_SMOOTH_QUARTZ_SLAB
    );

    /**
     * Copies the given glass block's settings and replaces only the strength, giving hardness 2.5
     * with the shared blast resistance. It then registers the new TotemGlassBlock.
     */
    private static TotemGlassBlock registerTotemGlass(
            String name,
            TotemColor color,
            class_1767 dye,
            class_2248 vanillaGlass
    ) {
        return register(
                name,
                new TotemGlassBlock(
                        color,
                        dye,
                        FabricBlockSettings.copyOf(vanillaGlass).strength(2.5f, TOTEM_BLAST_RESISTANCE)
                )
        );
    }

    /**
     * Starts from the same settings as NUCLEUS_PLACEHOLDER and adds strength and full light, so
     * all four nuclei share identical physical settings and differ only in colour.
     */
    private static NucleusBlock registerNucleus(String name, TotemColor color) {
        return register(
                name,
                new NucleusBlock(
                        color,
                        FabricBlockSettings.copyOf(class_2246.field_10540)
                                .strength(50.0f, TOTEM_BLAST_RESISTANCE)
                                .luminance(state -> FULL_LIGHT)
                )
        );
    }

    /**
     * Registers the block under cubaoutils:name in class_7923.field_41175. Under the same id it
     * registers, in class_7923.field_41178, a class_1747 built from the block with new
     * class_1792.class_1793 settings. It returns the block with its exact type so each field keeps
     * its specific class.
     */
    private static <T extends class_2248> T register(String name, T block) {
        class_2960 id = new class_2960("cubaoutils", name);
        class_2378.method_10230(class_7923.field_41175, id, block);
        class_2378.method_10230(class_7923.field_41178, id, new class_1747(block, new class_1792.class_1793()));
        return block;
    }

    /**
     * These switch expressions over TotemColor have no default branch. The compiler rejects them
     * if a colour is added without a case, and a null colour throws NullPointerException.
     */
    public static class_2248 nucleusFor(TotemColor color) {
        return switch (color) {
            case RED -> RED_NUCLEUS;
            case GREEN -> GREEN_NUCLEUS;
            case BLUE -> BLUE_NUCLEUS;
            case PURPLE -> PURPLE_NUCLEUS;
        };
    }

    public static TotemGlassBlock totemGlassFor(TotemColor color) {
        return switch (color) {
            case RED -> RED_TOTEM_GLASS;
            case GREEN -> GREEN_TOTEM_GLASS;
            case BLUE -> BLUE_TOTEM_GLASS;
            case PURPLE -> PURPLE_TOTEM_GLASS;
        };
    }

    /**
     * Gives the block that replaces TEAM_PRIMARY_PLACEHOLDER for a colour. colorThemeSecondaryFor
     * below does the same for TEAM_SECONDARY_PLACEHOLDER.
     */
    public static class_2248 colorThemePrimaryFor(TotemColor color) {
        return switch (color) {
            case RED -> class_2246.field_10314;
            case GREEN -> class_2246.field_10170;
            case BLUE -> class_2246.field_10294;
            case PURPLE -> class_2246.field_10259;
        };
    }

    public static class_2248 colorThemeSecondaryFor(TotemColor color) {
        return switch (color) {
            case RED -> class_2246.field_10058;
            case GREEN -> class_2246.field_10367;
            case BLUE -> class_2246.field_10242;
            case PURPLE -> class_2246.field_10206;
        };
    }

    /**
     * Compares source by identity with each placeholder in turn and delegates to the matching
     * per-colour lookup. For example, TOTEM_GLASS_PLACEHOLDER with BLUE returns BLUE_TOTEM_GLASS.
     * For any other block, or a null source, it returns null without reading color, so a null
     * color fails only when source is a placeholder.
     */
    public static class_2248 placeholderReplacement(class_2248 source, TotemColor color) {
        if (source == TEAM_PRIMARY_PLACEHOLDER) {
            return colorThemePrimaryFor(color);
        }

        if (source == TEAM_SECONDARY_PLACEHOLDER) {
            return colorThemeSecondaryFor(color);
        }

        if (source == TOTEM_GLASS_PLACEHOLDER) {
            return totemGlassFor(color);
        }

        if (source == NUCLEUS_PLACEHOLDER) {
            return nucleusFor(color);
        }

        return null;
    }

    /**
     * Adds a listener to each of two item groups that appends entries when that group is filled.
     * The order of calls inside each listener is the order of the entries, and each call to
     * initialize adds another pair of listeners.
     */
    public static void initialize() {
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41059).register(entries -> {
            // Technical placeholders come first, then the twelve team blocks in TEAM_BLOCKS order.
            for (class_2248 block : TECHNICAL_BLOCKS) {
                entries.method_45421(block);
            }

            for (class_2248 block : TEAM_BLOCKS) {
                entries.method_45421(block);
            }

            // Only four of the seven LOBBY_BLOCKS are added here. The three quartz blocks go to
            // class_7706.field_40195 in the second listener.
            entries.method_45421(GLOWING_YELLOW_TERRACOTTA);
            entries.method_45421(GLOWING_ORANGE_TERRACOTTA);
            entries.method_45421(GLOWING_YELLOW_WOOL);
            entries.method_45421(GLOWING_YELLOW_CONCRETE);
        });

        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40195).register(entries -> {
            entries.method_45421(GLOWING_SMOOTH_QUARTZ);
            entries.method_45421(GLOWING_SMOOTH_QUARTZ_STAIRS);
            entries.method_45421(GLOWING_SMOOTH_QUARTZ_SLAB);
        });
    }
}
