package com.melmevik.cubaoutils.game;

import com.melmevik.cubaoutils.CubaoUtils;
import com.melmevik.cubaoutils.block.ModBlocks;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Reads the mod's Sponge v2 schematics from data/cubaoutils/schematics/ in the jar and pastes
 * them: the team bases at the arena slots and the lobby. A block (x, y, z) of a file lands at
 * anchor + rotate(Offset + (x, y, z)), rotated clockwise about the anchor by the slot's rotation;
 * the lobby is never rotated. Each file is read once and kept, failures included.
 */
public final class CubaoSchematicService {
    private static final String FOLDER = "data/cubaoutils/schematics/";
    private static final String LOBBY_FILE = "CuboLobbySchem.schem";
    private static final String NPC_NAMESPACE = "easy_npc";
    private static final class_2960 DISPLAY_ID = new class_2960("minecraft", "text_display");
    /** Tags starting with this mark the older lobby's team NPCs, which repairLobby removes. */
    private static final String LEGACY_CHOICE_PREFIX = "cubao_choice";
    /** min above max on every axis, so it contains no position. */
    private static final Bounds EMPTY = new Bounds(0, 0, 0, -1, -1, -1);
    private static final Map<String, Loaded> CACHE = new ConcurrentHashMap<>();
    private static final int[][] NEIGHBOURS = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

    private CubaoSchematicService() {
    }

    public static boolean hasLobbySchematic() {
        return load(LOBBY_FILE).schematic() != null;
    }

    public static boolean hasBaseSchematic(CubaoMode mode) {
        return load(fileName(mode)).schematic() != null;
    }

    /** The SOLO file, which the status lines name. */
    public static boolean hasBaseSchematic() {
        return hasBaseSchematic(CubaoMode.SOLO);
    }

    /** Into 0..359: -90 gives 270 and 450 gives 90. */
    public static int normalizeRotation(int degrees) {
        return Math.floorMod(degrees, 360);
    }

    /**
     * Clears the slot's box, then pastes the persisted mode's base in the given colour.
     */
    public static PasteResult pasteSlot(MinecraftServer server, ArenaSlot slot, TotemColor color) {
        return pasteColored(server, slot, color, CubaoPersistentState.get(server).getMode(), true);
    }

    /** As pasteSlot, for the given mode and without clearing, since the arena was just cleared. */
    public static PasteResult pasteSlotAfterArenaClear(MinecraftServer server, ArenaSlot slot, TotemColor color, CubaoMode mode) {
        return pasteColored(server, slot, color, mode, false);
    }

    /** The persisted mode's base with its placeholders unchanged. */
    public static BasePasteResult pasteBaseSlot(MinecraftServer server, ArenaSlot slot) {
        Placement placement = placement(server, slot, CubaoPersistentState.get(server).getMode());
        if (placement.status() != Status.SUCCESS) {
            return new BasePasteResult(placement.status());
        }
        try {
            class_2248[] blocks = placement.schematic().blocks();
            for (int i = 0; i < blocks.length; i++) {
                placement.world().method_8652(placement.pos(i), blocks[i].method_9564(), 3);
            }
        } catch (RuntimeException exception) {
            CubaoUtils.LOGGER.error("Falha ao colar a base do slot {}", slot, exception);
            return new BasePasteResult(Status.WORLDEDIT_ERROR);
        }
        return new BasePasteResult(Status.SUCCESS);
    }

    /** The box a paste of the persisted mode fills at the slot, set to air. */
    public static ClearResult clearSlot(MinecraftServer server, ArenaSlot slot) {
        Placement placement = placement(server, slot, CubaoPersistentState.get(server).getMode());
        if (placement.status() != Status.SUCCESS) {
            return new ClearResult(placement.status());
        }
        try {
            fillAir(placement.world(), placement.bounds());
        } catch (RuntimeException exception) {
            CubaoUtils.LOGGER.error("Falha ao limpar o slot {}", slot, exception);
            return new ClearResult(Status.WORLDEDIT_ERROR);
        }
        return new ClearResult(Status.SUCCESS);
    }

    /**
     * The box a paste of the persisted mode would fill, or null without an anchor or a readable
     * schematic. The anchor's world need not be loaded.
     */
    public static Bounds previewBounds(MinecraftServer server, ArenaSlot slot) {
        CubaoPersistentState state = CubaoPersistentState.get(server);
        CubaoPersistentState.SavedBlock anchor = state.getSlotAnchor(slot);
        Schematic schematic = load(fileName(state.getMode())).schematic();
        if (anchor == null || schematic == null) {
            return null;
        }
        return new Placement(Status.SUCCESS, null, anchor.pos(), normalizeRotation(state.getSlotRotation(slot)), schematic).bounds();
    }

    /**
     * One box per slot whose anchor is set and whose world is loaded; empty without a readable
     * schematic for the persisted mode.
     */
    public static List<WorldBounds> arenaResetBounds(MinecraftServer server) {
        List<WorldBounds> result = new ArrayList<>();
        CubaoMode mode = CubaoPersistentState.get(server).getMode();
        for (ArenaSlot slot : ArenaSlot.values()) {
            Placement placement = placement(server, slot, mode);
            if (placement.status() == Status.SUCCESS) {
                result.add(new WorldBounds(placement.world().method_27983(), placement.bounds()));
            }
        }
        return result;
    }

    /**
     * Sets every anchored slot's box to air. Slots without an anchor are skipped; a slot whose
     * world is missing is skipped too and makes the result false, as does a failure while
     * writing. Its caller, CubaoGameManager.clearArenaWorld, checks for the schematic first.
     */
    public static boolean clearArena(MinecraftServer server) {
        CubaoMode mode = CubaoPersistentState.get(server).getMode();
        boolean cleared = true;
        for (ArenaSlot slot : ArenaSlot.values()) {
            Placement placement = placement(server, slot, mode);
            if (placement.status() == Status.MISSING_SLOT_ANCHOR) {
                continue;
            }
            if (placement.status() != Status.SUCCESS) {
                cleared = false;
                continue;
            }
            try {
                fillAir(placement.world(), placement.bounds());
            } catch (RuntimeException exception) {
                CubaoUtils.LOGGER.error("Falha ao limpar o slot {}", slot, exception);
                cleared = false;
            }
        }
        return cleared;
    }

    /**
     * The lobby file's box at the anchor, or EMPTY without a readable file. Lobby protection calls
     * this on every block change, so it only reads the cached file.
     */
    public static Bounds lobbyBoundsAt(class_2338 anchor) {
        Schematic schematic = load(LOBBY_FILE).schematic();
        return schematic == null ? EMPTY : new Placement(Status.SUCCESS, null, anchor, 0, schematic).bounds();
    }

    /**
     * Writes every block of the lobby file, air included, and summons every entity. False without
     * a readable file, on a failure while writing, or when a summon fails.
     */
    public static boolean pasteLobby(MinecraftServer server, class_3218 world, class_2338 anchor) {
        Schematic schematic = load(LOBBY_FILE).schematic();
        if (schematic == null) {
            return false;
        }
        Placement placement = new Placement(Status.SUCCESS, world, anchor, 0, schematic);
        try {
            for (int i = 0; i < schematic.blocks().length; i++) {
                world.method_8652(placement.pos(i), schematic.blocks()[i].method_9564(), 3);
            }
        } catch (RuntimeException exception) {
            CubaoUtils.LOGGER.error("Falha ao colar o lobby", exception);
            return false;
        }
        boolean summoned = true;
        for (FileEntity entity : schematic.entities()) {
            summoned &= summon(server, world, anchor, schematic, entity);
        }
        return summoned;
    }

    /**
     * Compares each non-air block of the lobby file with the world: matching, missing where the
     * world has air, different where it has another block. An NPC or display of the file is
     * missing when no entity of its type stands within one block of its place.
     */
    public static LobbyAudit inspectLobby(class_3218 world, class_2338 anchor) {
        Schematic schematic = load(LOBBY_FILE).schematic();
        if (schematic == null) {
            return new LobbyAudit(false, 0, 0, 0, 0, 0, false);
        }
        Placement placement = new Placement(Status.SUCCESS, world, anchor, 0, schematic);
        int matching = 0;
        int missing = 0;
        int different = 0;
        for (int i = 0; i < schematic.blocks().length; i++) {
            class_2248 block = schematic.blocks()[i];
            if (block.method_9564().method_26215()) {
                continue;
            }
            class_2680 current = world.method_8320(placement.pos(i));
            if (current.method_26204() == block) {
                matching++;
            } else if (current.method_26215()) {
                missing++;
            } else {
                different++;
            }
        }
        int missingNpcs = 0;
        int missingDisplays = 0;
        for (FileEntity entity : schematic.entities()) {
            if (isNpc(entity.id()) && !present(world, anchor, schematic, entity)) {
                missingNpcs++;
            } else if (DISPLAY_ID.equals(entity.id()) && !present(world, anchor, schematic, entity)) {
                missingDisplays++;
            }
        }
        boolean looksInstalled = matching * 2 >= matching + missing + different;
        return new LobbyAudit(true, matching, missing, different, missingNpcs, missingDisplays, looksInstalled);
    }

    /**
     * Places the lobby blocks missing from the world and counts, without touching, those where
     * another block stands. Then discards the older lobby's team NPCs (easy_npc entities with a
     * cubao_choice... tag in the lobby box, or up to two blocks above it), summons the file's NPCs
     * and displays that are missing, and counts those whose summon fails as still missing.
     */
    public static LobbyRepair repairLobby(class_3218 world, class_2338 anchor) {
        Schematic schematic = load(LOBBY_FILE).schematic();
        if (schematic == null) {
            return new LobbyRepair(false, 0, 0, 0, 0, 0, 0);
        }
        Placement placement = new Placement(Status.SUCCESS, world, anchor, 0, schematic);
        int restoredBlocks = 0;
        int different = 0;
        try {
            for (int i = 0; i < schematic.blocks().length; i++) {
                class_2248 block = schematic.blocks()[i];
                class_2338 pos = placement.pos(i);
                class_2680 current = world.method_8320(pos);
                if (block.method_9564().method_26215() || current.method_26204() == block) {
                    continue;
                }
                if (!current.method_26215()) {
                    different++;
                } else if (world.method_8652(pos, block.method_9564(), 3)) {
                    restoredBlocks++;
                }
            }
        } catch (RuntimeException exception) {
            CubaoUtils.LOGGER.error("Falha ao reparar o lobby", exception);
            return new LobbyRepair(false, restoredBlocks, 0, 0, 0, different, 0);
        }

        Bounds bounds = placement.bounds();
        class_238 box = new class_238(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX() + 1, bounds.maxY() + 3, bounds.maxZ() + 1);
        List<class_1297> legacy = new ArrayList<>(world.method_8333(null, box, entity -> isNpc(typeId(entity)) && hasChoiceTag(entity)));
        for (class_1297 entity : legacy) {
            entity.method_31472();
        }

        int restoredNpcs = 0;
        int restoredDisplays = 0;
        int remaining = 0;
        for (FileEntity entity : schematic.entities()) {
            boolean npc = isNpc(entity.id());
            if (!(npc || DISPLAY_ID.equals(entity.id())) || present(world, anchor, schematic, entity)) {
                continue;
            }
            if (!summon(world.method_8503(), world, anchor, schematic, entity)) {
                remaining++;
            } else if (npc) {
                restoredNpcs++;
            } else {
                restoredDisplays++;
            }
        }
        return new LobbyRepair(true, restoredBlocks, restoredNpcs, restoredDisplays, legacy.size(), different, remaining);
    }

    /**
     * Placeholders are written as the colour's blocks and counted. Each nucleus placeholder becomes
     * a totem with the glass placeholders joined to it through glass (six neighbours).
     */
    private static PasteResult pasteColored(MinecraftServer server, ArenaSlot slot, TotemColor color, CubaoMode mode, boolean clearFirst) {
        Placement placement = placement(server, slot, mode);
        if (placement.status() != Status.SUCCESS) {
            return new PasteResult(placement.status(), List.of(), 0, 0, 0);
        }
        class_2248[] blocks = placement.schematic().blocks();
        List<Integer> nuclei = new ArrayList<>();
        for (int i = 0; i < blocks.length; i++) {
            if (blocks[i] == ModBlocks.NUCLEUS_PLACEHOLDER) {
                nuclei.add(i);
            }
        }
        if (nuclei.isEmpty()) {
            return new PasteResult(Status.INVALID_PLACEHOLDERS, List.of(), 0, 0, 0);
        }

        int primary = 0;
        int secondary = 0;
        int glass = 0;
        try {
            if (clearFirst) {
                fillAir(placement.world(), placement.bounds());
            }
            for (int i = 0; i < blocks.length; i++) {
                class_2248 block = blocks[i];
                class_2248 replacement = ColorThemePalette.replacePlaceholder(block, color);
                if (block == ModBlocks.TEAM_PRIMARY_PLACEHOLDER) {
                    primary++;
                } else if (block == ModBlocks.TEAM_SECONDARY_PLACEHOLDER) {
                    secondary++;
                } else if (block == ModBlocks.TOTEM_GLASS_PLACEHOLDER) {
                    glass++;
                }
                placement.world().method_8652(placement.pos(i), (replacement == null ? block : replacement).method_9564(), 3);
            }
        } catch (RuntimeException exception) {
            CubaoUtils.LOGGER.error("Falha ao colar a schematic no slot {}", slot, exception);
            return new PasteResult(Status.WORLDEDIT_ERROR, List.of(), 0, 0, 0);
        }

        List<TotemDefinition> totems = new ArrayList<>();
        for (int nucleus : nuclei) {
            totems.add(totem(placement, nucleus));
        }
        return new PasteResult(Status.SUCCESS, List.copyOf(totems), primary, secondary, glass);
    }

    private static TotemDefinition totem(Placement placement, int nucleus) {
        Schematic schematic = placement.schematic();
        class_2338 nucleusPos = placement.pos(nucleus);
        Set<class_2338> glass = new LinkedHashSet<>();
        Set<Integer> seen = new HashSet<>(List.of(nucleus));
        Deque<Integer> queue = new ArrayDeque<>(List.of(nucleus));
        int minX = nucleusPos.method_10263(), minY = nucleusPos.method_10264(), minZ = nucleusPos.method_10260();
        int maxX = minX, maxY = minY, maxZ = minZ;
        while (!queue.isEmpty()) {
            int index = queue.poll();
            int x = index % schematic.width();
            int z = index / schematic.width() % schematic.length();
            int y = index / (schematic.width() * schematic.length());
            for (int[] step : NEIGHBOURS) {
                int nx = x + step[0];
                int ny = y + step[1];
                int nz = z + step[2];
                if (nx < 0 || ny < 0 || nz < 0 || nx >= schematic.width() || ny >= schematic.height() || nz >= schematic.length()) {
                    continue;
                }
                int next = schematic.index(nx, ny, nz);
                if (schematic.blocks()[next] == ModBlocks.TOTEM_GLASS_PLACEHOLDER && seen.add(next)) {
                    queue.add(next);
                    class_2338 pos = placement.pos(next);
                    glass.add(pos);
                    minX = Math.min(minX, pos.method_10263());
                    minY = Math.min(minY, pos.method_10264());
                    minZ = Math.min(minZ, pos.method_10260());
                    maxX = Math.max(maxX, pos.method_10263());
                    maxY = Math.max(maxY, pos.method_10264());
                    maxZ = Math.max(maxZ, pos.method_10260());
                }
            }
        }
        return new TotemDefinition(nucleusPos, Set.copyOf(glass), new Bounds(minX, minY, minZ, maxX, maxY, maxZ));
    }

    /**
     * The slot's anchor, world, rotation and the mode's file, or the first of MISSING_SLOT_ANCHOR,
     * WORLD_MISSING, MISSING_SCHEMATIC and INVALID_FORMAT that applies.
     */
    private static Placement placement(MinecraftServer server, ArenaSlot slot, CubaoMode mode) {
        CubaoPersistentState state = CubaoPersistentState.get(server);
        CubaoPersistentState.SavedBlock anchor = state.getSlotAnchor(slot);
        if (anchor == null) {
            return new Placement(Status.MISSING_SLOT_ANCHOR, null, null, 0, null);
        }
        class_3218 world = server.method_3847(anchor.worldKey());
        if (world == null) {
            return new Placement(Status.WORLD_MISSING, null, null, 0, null);
        }
        Loaded loaded = load(fileName(mode));
        if (loaded.schematic() == null) {
            return new Placement(loaded.status(), null, null, 0, null);
        }
        return new Placement(Status.SUCCESS, world, anchor.pos(), normalizeRotation(state.getSlotRotation(slot)), loaded.schematic());
    }

    private static void fillAir(class_3218 world, Bounds bounds) {
        class_2680 air = class_2246.field_10124.method_9564();
        for (int x = bounds.minX(); x <= bounds.maxX(); x++) {
            for (int y = bounds.minY(); y <= bounds.maxY(); y++) {
                for (int z = bounds.minZ(); z <= bounds.maxZ(); z++) {
                    world.method_8652(new class_2338(x, y, z), air, 3);
                }
            }
        }
    }

    /** Whether an entity of the file entity's type stands within one block of its place. */
    private static boolean present(class_3218 world, class_2338 anchor, Schematic schematic, FileEntity entity) {
        double x = anchor.method_10263() + schematic.offsetX() + entity.x();
        double y = anchor.method_10264() + schematic.offsetY() + entity.y();
        double z = anchor.method_10260() + schematic.offsetZ() + entity.z();
        class_238 box = new class_238(x - 2, y - 2, z - 2, x + 2, y + 2, z + 2);
        return !world.method_8333(null, box, candidate -> entity.id().equals(typeId(candidate))
                && Math.abs(candidate.method_23317() - x) <= 1 && Math.abs(candidate.method_23318() - y) <= 1
                && Math.abs(candidate.method_23321() - z) <= 1).isEmpty();
    }

    /** Summons the entity at its place with its tags, as CubaoHologramManager does. */
    private static boolean summon(MinecraftServer server, class_3218 world, class_2338 anchor, Schematic schematic, FileEntity entity) {
        // Locale.ROOT keeps a dot as the decimal separator, which the command syntax requires.
        StringBuilder command = new StringBuilder(String.format(Locale.ROOT, "summon %s %.4f %.4f %.4f", entity.id(),
                anchor.method_10263() + schematic.offsetX() + entity.x(),
                anchor.method_10264() + schematic.offsetY() + entity.y(),
                anchor.method_10260() + schematic.offsetZ() + entity.z()));
        if (!entity.tags().isEmpty()) {
            List<String> quoted = new ArrayList<>();
            for (String tag : entity.tags()) {
                quoted.add("\"" + tag.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            }
            command.append(" {Tags:[").append(String.join(",", quoted)).append("]}");
        }
        class_2168 source = server.method_3739().method_9227(world).method_9206(4).method_9217();
        return server.method_3734().method_44252(source, command.toString()) > 0;
    }

    private static class_2960 typeId(class_1297 entity) {
        return class_7923.field_41177.method_10221(entity.method_5864());
    }

    private static boolean isNpc(class_2960 id) {
        return id != null && NPC_NAMESPACE.equals(id.method_12836());
    }

    private static boolean hasChoiceTag(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            if (tag.toLowerCase(Locale.ROOT).startsWith(LEGACY_CHOICE_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    private static String fileName(CubaoMode mode) {
        return mode.schematicName() + ".schem";
    }

    private static Loaded load(String file) {
        return CACHE.computeIfAbsent(file, CubaoSchematicService::read);
    }

    private static Loaded read(String file) {
        try (InputStream in = CubaoSchematicService.class.getClassLoader().getResourceAsStream(FOLDER + file)) {
            if (in == null) {
                CubaoUtils.LOGGER.warn("Schematic {} não encontrada no jar.", file);
                return new Loaded(Status.MISSING_SCHEMATIC, null);
            }
            return new Loaded(Status.SUCCESS, parse(class_2507.method_10629(in)));
        } catch (IOException | RuntimeException exception) {
            CubaoUtils.LOGGER.warn("Schematic {} ilegível: {}", file, exception.toString());
            return new Loaded(Status.INVALID_FORMAT, null);
        }
    }

    /**
     * Sponge v2: BlockData holds one varint palette index per block, at x + z * Width + y * Width
     * * Length. A palette entry's [properties] part is dropped, so every block takes its default
     * state. Unknown blocks, bad indices and a BlockData of the wrong length make the file
     * unreadable.
     */
    private static Schematic parse(class_2487 nbt) throws IOException {
        int width = nbt.method_10568("Width") & 0xFFFF;
        int height = nbt.method_10568("Height") & 0xFFFF;
        int length = nbt.method_10568("Length") & 0xFFFF;
        if (width == 0 || height == 0 || length == 0) {
            throw new IOException("empty size");
        }
        int[] offset = nbt.method_10545("Offset") ? nbt.method_10561("Offset") : new int[3];
        if (offset.length != 3) {
            throw new IOException("bad Offset");
        }

        class_2487 paletteNbt = nbt.method_10562("Palette");
        Map<Integer, class_2248> palette = new HashMap<>();
        for (String key : paletteNbt.method_10541()) {
            int bracket = key.indexOf('[');
            class_2960 id = new class_2960(bracket < 0 ? key : key.substring(0, bracket));
            if (!class_7923.field_41175.method_10250(id)) {
                throw new IOException("unknown block " + id);
            }
            palette.put(paletteNbt.method_10550(key), class_7923.field_41175.method_10223(id));
        }

        byte[] data = nbt.method_10547("BlockData");
        class_2248[] blocks = new class_2248[width * height * length];
        int cursor = 0;
        for (int i = 0; i < blocks.length; i++) {
            int value = 0;
            int shift = 0;
            byte current;
            do {
                if (cursor >= data.length || shift > 28) {
                    throw new IOException("BlockData too short");
                }
                current = data[cursor++];
                value |= (current & 0x7F) << shift;
                shift += 7;
            } while ((current & 0x80) != 0);
            blocks[i] = palette.get(value);
            if (blocks[i] == null) {
                throw new IOException("bad palette index " + value);
            }
        }
        if (cursor != data.length) {
            throw new IOException("BlockData too long");
        }

        List<FileEntity> entities = new ArrayList<>();
        class_2499 entityList = nbt.method_10554("Entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            class_2487 entity = entityList.method_10602(i);
            class_2499 pos = entity.method_10554("Pos", 6);
            if (entity.method_10558("Id").isEmpty() || pos.size() != 3) {
                throw new IOException("bad entity " + i);
            }
            class_2499 tagList = entity.method_10554("Tags", 8);
            List<String> tags = new ArrayList<>();
            for (int t = 0; t < tagList.size(); t++) {
                tags.add(tagList.method_10608(t));
            }
            entities.add(new FileEntity(new class_2960(entity.method_10558("Id")), pos.method_10611(0), pos.method_10611(1), pos.method_10611(2), List.copyOf(tags)));
        }
        return new Schematic(width, height, length, offset[0], offset[1], offset[2], blocks, List.copyOf(entities));
    }

    public enum Status { SUCCESS, MISSING_SCHEMATIC, INVALID_FORMAT, MISSING_SLOT_ANCHOR, WORLD_MISSING, INVALID_PLACEHOLDERS, WORLDEDIT_ERROR }

    /** Inclusive on every axis; a box with min above max contains nothing. */
    public record Bounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        public boolean contains(class_2338 pos) {
            return pos.method_10263() >= minX && pos.method_10263() <= maxX
                    && pos.method_10264() >= minY && pos.method_10264() <= maxY
                    && pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
        }

        /** Grows x and z by horizontal and y by vertical, on both sides. */
        public Bounds expand(int horizontal, int vertical) {
            return new Bounds(minX - horizontal, minY - vertical, minZ - horizontal, maxX + horizontal, maxY + vertical, maxZ + horizontal);
        }

        public int sizeX() { return maxX - minX + 1; }
        public int sizeY() { return maxY - minY + 1; }
        public int sizeZ() { return maxZ - minZ + 1; }

        public long volume() {
            return (long) Math.max(0, sizeX()) * Math.max(0, sizeY()) * Math.max(0, sizeZ());
        }
    }

    public record WorldBounds(class_5321<class_1937> worldKey, Bounds bounds) { }

    public record TotemDefinition(class_2338 nucleusPos, Set<class_2338> originalGlassPositions, Bounds bounds) { }

    public record PasteResult(Status status, List<TotemDefinition> totems, int primaryCount, int secondaryCount, int glassCount) {
        public boolean success() { return status == Status.SUCCESS; }
    }

    public record BasePasteResult(Status status) {
        public boolean success() { return status == Status.SUCCESS; }
    }

    public record ClearResult(Status status) {
        public boolean success() { return status == Status.SUCCESS; }
    }

    public record LobbyAudit(boolean available, int matchingBlocks, int missingBlocks, int differentBlocks, int missingNpcs,
                             int missingDisplays, boolean looksInstalled) { }

    public record LobbyRepair(boolean success, int restoredBlocks, int restoredNpcs, int restoredDisplays, int removedLegacyTeamNpcs,
                              int differentBlocks, int remainingMissingEntities) { }

    /** A read file: its status, and the schematic when that is SUCCESS. */
    private record Loaded(Status status, Schematic schematic) { }

    /** blocks holds one block per position, at x + z * width + y * width * length. */
    private record Schematic(int width, int height, int length, int offsetX, int offsetY, int offsetZ, class_2248[] blocks,
                             List<FileEntity> entities) {
        int index(int x, int y, int z) {
            return x + z * width + y * width * length;
        }
    }

    /** An entity of a file; its position is relative, like the blocks'. */
    private record FileEntity(class_2960 id, double x, double y, double z, List<String> tags) { }

    /**
     * A file at an anchor in a world, turned clockwise by rotation degrees (0, 90, 180 or 270); a
     * quarter turn maps (x, z) to (-z, x). world may be null when only bounds are needed.
     */
    private record Placement(Status status, class_3218 world, class_2338 anchor, int rotation, Schematic schematic) {
        class_2338 pos(int index) {
            int area = schematic.width() * schematic.length();
            return rotated(index % schematic.width(), index / area, index / schematic.width() % schematic.length());
        }

        Bounds bounds() {
            class_2338 first = rotated(0, 0, 0);
            class_2338 last = rotated(schematic.width() - 1, schematic.height() - 1, schematic.length() - 1);
            return new Bounds(Math.min(first.method_10263(), last.method_10263()), Math.min(first.method_10264(), last.method_10264()),
                    Math.min(first.method_10260(), last.method_10260()), Math.max(first.method_10263(), last.method_10263()),
                    Math.max(first.method_10264(), last.method_10264()), Math.max(first.method_10260(), last.method_10260()));
        }

        private class_2338 rotated(int x, int y, int z) {
            int dx = schematic.offsetX() + x;
            int dz = schematic.offsetZ() + z;
            int rx = switch (rotation) { case 90 -> -dz; case 180 -> -dx; case 270 -> dz; default -> dx; };
            int rz = switch (rotation) { case 90 -> dx; case 180 -> -dz; case 270 -> -dx; default -> dz; };
            return new class_2338(anchor.method_10263() + rx, anchor.method_10264() + schematic.offsetY() + y, anchor.method_10260() + rz);
        }
    }
}
