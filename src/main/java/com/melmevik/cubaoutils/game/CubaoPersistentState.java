/*
 * Holds one server's saved game setup and converts it to and from a compound tag: the mode, the
 * lobby, per-slot arena anchors, teleports, rotations and totem anchors, named points, a totem
 * color order, and flags for pending player and pet cleanup. get looks it up under "cubaoutils" on
 * the server's method_30002 world, using fromNbt to read stored data or the constructor when none
 * exists. fromNbt also accepts older key layouts and maps them into the current fields, but
 * method_75 only writes the current layout, so one load and save converts old data. Each mutator
 * calls method_80 only when it actually changes something.
 */
package com.melmevik.cubaoutils.game;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class CubaoPersistentState extends class_18 {
    /**
     * Kept equal to the "lobby" entry of points by setLobby, setPoint and deletePoint, so either
     * way of setting the lobby updates both.
     */
    private SavedPoint lobby;
    private CubaoMode mode = CubaoMode.SOLO;
    /**
     * The per-slot maps are EnumMaps, so method_75 writes slots in ArenaSlot declaration order.
     */
    private final EnumMap<ArenaSlot, SavedBlock> slotAnchors = new EnumMap<>(ArenaSlot.class);
    private final EnumMap<ArenaSlot, SavedPoint> teleports = new EnumMap<>(ArenaSlot.class);
    /**
     * Only slots given an explicit rotation appear here; getSlotRotation falls back to the slot's
     * defaultRotation for the rest.
     */
    private final EnumMap<ArenaSlot, Integer> slotRotations = new EnumMap<>(ArenaSlot.class);
    private final EnumMap<ArenaSlot, SavedBlock> totemAnchors = new EnumMap<>(ArenaSlot.class);
    /**
     * A LinkedHashMap, so points are saved in the order they were first added.
     */
    private final LinkedHashMap<String, SavedPoint> points = new LinkedHashMap<>();
    /**
     * Holds no nulls and no repeated colors; fromNbt and setSelectionOrder both enforce this.
     */
    private final List<TotemColor> selectionOrder = new ArrayList<>();
    private final Set<UUID> pendingPlayerCleanup = new HashSet<>();
    /**
     * Goes from false to true through armPetCleanup; nothing in this class sets it back to false.
     */
    private boolean petCleanupArmed = false;

    public static CubaoPersistentState get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(CubaoPersistentState::fromNbt, CubaoPersistentState::new, "cubaoutils");
    }

    public static CubaoPersistentState fromNbt(class_2487 nbt) {
        CubaoPersistentState state = new CubaoPersistentState();
        state.mode = CubaoMode.parse(nbt.method_10558("Mode"));
        state.petCleanupArmed = nbt.method_10577("PetCleanupArmed");
        if (nbt.method_10545("Lobby")) state.lobby = SavedPoint.fromNbt(nbt.method_10562("Lobby"));
        if (nbt.method_10545("Slots")) {
            class_2487 slots = nbt.method_10562("Slots");
            for (ArenaSlot slot : ArenaSlot.values()) {
                if (slots.method_10545(slot.id())) state.slotAnchors.put(slot, SavedBlock.fromNbt(slots.method_10562(slot.id())));
            }
        }
        if (nbt.method_10545("Teleports")) {
            class_2487 teleports = nbt.method_10562("Teleports");
            for (ArenaSlot slot : ArenaSlot.values()) {
                if (teleports.method_10545(slot.id())) state.teleports.put(slot, SavedPoint.fromNbt(teleports.method_10562(slot.id())));
            }
        } else if (nbt.method_10545("ArenaSpawns")) {
            class_2487 old = nbt.method_10562("ArenaSpawns");
            for (ArenaSlot slot : ArenaSlot.values()) {
                if (old.method_10545(slot.id())) {
                    SavedPoint migrated = SavedPoint.fromNbt(old.method_10562(slot.id()));
                    state.teleports.put(slot, migrated);
                    state.slotAnchors.put(slot, new SavedBlock(migrated.worldKey(), migrated.blockPos()));
                }
            }
        } else if (nbt.method_10545("Spawns")) {
            class_2487 old = nbt.method_10562("Spawns");
            migrateOldPoint(old, "red", ArenaSlot.A, state);
            migrateOldPoint(old, "green", ArenaSlot.B, state);
            migrateOldPoint(old, "blue", ArenaSlot.C, state);
            migrateOldPoint(old, "purple", ArenaSlot.D, state);
        }
        if (nbt.method_10545("Rotations")) {
            class_2487 rotations = nbt.method_10562("Rotations");
            for (ArenaSlot slot : ArenaSlot.values()) {
                // Loaded rotations pass through normalizeRotation.
                if (rotations.method_10545(slot.id())) state.slotRotations.put(slot, CubaoSchematicService.normalizeRotation(rotations.method_10550(slot.id())));
            }
        }
        if (nbt.method_10545("Points")) {
            class_2487 savedPoints = nbt.method_10562("Points");
            for (String key : savedPoints.method_10541()) state.points.put(key, SavedPoint.fromNbt(savedPoints.method_10562(key)));
        }
        if (nbt.method_10545("SelectionOrder")) {
            class_2487 order = nbt.method_10562("SelectionOrder");
            // A negative Count is treated as 0. Unknown color strings are skipped, and repeated
            // colors keep only their first position. For example, Count 3 with entries red, red,
            // blue loads as [red, blue].
            int count = Math.max(0, order.method_10550("Count"));
            for (int i = 0; i < count; i++) {
                TotemColor.fromString(order.method_10558(Integer.toString(i))).ifPresent(color -> {
                    if (!state.selectionOrder.contains(color)) state.selectionOrder.add(color);
                });
            }
        }
        if (nbt.method_10545("TotemAnchors")) {
            class_2487 anchors = nbt.method_10562("TotemAnchors");
            for (ArenaSlot slot : ArenaSlot.values()) {
                if (anchors.method_10545(slot.id())) state.totemAnchors.put(slot, SavedBlock.fromNbt(anchors.method_10562(slot.id())));
            }
        } else if (nbt.method_10545("Totems")) {
            class_2487 old = nbt.method_10562("Totems");
            migrateOldBlock(old, "red", ArenaSlot.A, state);
            migrateOldBlock(old, "green", ArenaSlot.B, state);
            migrateOldBlock(old, "blue", ArenaSlot.C, state);
            migrateOldBlock(old, "purple", ArenaSlot.D, state);
        }
        if (nbt.method_10545("PendingPlayerCleanup")) {
            class_2487 pending = nbt.method_10562("PendingPlayerCleanup");
            for (String key : pending.method_10541()) {
                try {
                    // Only keys set to true are loaded. A key that is not a valid UUID string
                    // throws IllegalArgumentException and is skipped.
                    if (pending.method_10577(key)) state.pendingPlayerCleanup.add(UUID.fromString(key));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return state;
    }

    /**
     * Copies one color-keyed legacy point into the slot's teleport only if that key exists.
     */
    private static void migrateOldPoint(class_2487 source, String key, ArenaSlot slot, CubaoPersistentState state) {
        if (source.method_10545(key)) state.teleports.put(slot, SavedPoint.fromNbt(source.method_10562(key)));
    }

    private static void migrateOldBlock(class_2487 source, String key, ArenaSlot slot, CubaoPersistentState state) {
        if (source.method_10545(key)) state.totemAnchors.put(slot, SavedBlock.fromNbt(source.method_10562(key)));
    }

    /**
     * Writes only the current key names, never the legacy ones. PendingPlayerCleanup and the
     * per-slot compounds are written even when they are empty.
     */
    @Override
    public class_2487 method_75(class_2487 nbt) {
        nbt.method_10582("Mode", mode.id());
        nbt.method_10556("PetCleanupArmed", petCleanupArmed);
        class_2487 pending = new class_2487();
        for (UUID uuid : pendingPlayerCleanup) pending.method_10556(uuid.toString(), true);
        nbt.method_10566("PendingPlayerCleanup", pending);
        if (lobby != null) nbt.method_10566("Lobby", lobby.toNbt());

        class_2487 slots = new class_2487();
        for (Map.Entry<ArenaSlot, SavedBlock> entry : slotAnchors.entrySet()) slots.method_10566(entry.getKey().id(), entry.getValue().toNbt());
        nbt.method_10566("Slots", slots);

        class_2487 savedTeleports = new class_2487();
        for (Map.Entry<ArenaSlot, SavedPoint> entry : teleports.entrySet()) savedTeleports.method_10566(entry.getKey().id(), entry.getValue().toNbt());
        nbt.method_10566("Teleports", savedTeleports);

        class_2487 rotations = new class_2487();
        // Writes a rotation for every slot, using the default for unset ones, so after a reload
        // every slot has an explicit entry.
        for (ArenaSlot slot : ArenaSlot.values()) rotations.method_10569(slot.id(), getSlotRotation(slot));
        nbt.method_10566("Rotations", rotations);

        class_2487 savedPoints = new class_2487();
        for (Map.Entry<String, SavedPoint> entry : points.entrySet()) savedPoints.method_10566(entry.getKey(), entry.getValue().toNbt());
        nbt.method_10566("Points", savedPoints);

        class_2487 savedOrder = new class_2487();
        // The list is stored as Count plus index keys. For example, [red, blue] is written as
        // Count 2, "0" set to red's id and "1" set to blue's id, which fromNbt reads back in that
        // order.
        savedOrder.method_10569("Count", selectionOrder.size());
        for (int i = 0; i < selectionOrder.size(); i++) savedOrder.method_10582(Integer.toString(i), selectionOrder.get(i).id());
        nbt.method_10566("SelectionOrder", savedOrder);

        class_2487 anchors = new class_2487();
        for (Map.Entry<ArenaSlot, SavedBlock> entry : totemAnchors.entrySet()) anchors.method_10566(entry.getKey().id(), entry.getValue().toNbt());
        nbt.method_10566("TotemAnchors", anchors);
        return nbt;
    }

    /**
     * Set.add returns false for a UUID that is already pending, so a repeated call changes nothing
     * and skips method_80.
     */
    public void schedulePlayerCleanup(UUID uuid) {
        if (pendingPlayerCleanup.add(uuid)) this.method_80();
    }

    /**
     * Removing the UUID means a second call for the same player returns false, so the cleanup is
     * reported once.
     */
    public boolean consumePlayerCleanup(UUID uuid) {
        boolean removed = pendingPlayerCleanup.remove(uuid);
        if (removed) this.method_80();
        return removed;
    }

    public boolean isPetCleanupArmed() { return petCleanupArmed; }

    public void armPetCleanup() {
        if (!petCleanupArmed) {
            petCleanupArmed = true;
            this.method_80();
        }
    }

    public CubaoMode getMode() { return mode; }
    public void setMode(CubaoMode mode) { this.mode = mode; this.method_80(); }
    public SavedPoint getLobby() { return lobby; }
    /**
     * Also stores the lobby as the "lobby" named point, matching what setPoint does in the other
     * direction.
     */
    public void setLobby(ServerPlayerPoint point) { this.lobby = point.toSavedPoint(); this.points.put("lobby", lobby); this.method_80(); }
    public SavedBlock getSlotAnchor(ArenaSlot slot) { return slotAnchors.get(slot); }
    public void setSlotAnchor(ArenaSlot slot, class_3218 world, class_2338 pos) { slotAnchors.put(slot, new SavedBlock(world.method_27983(), pos.method_10062())); this.method_80(); }
    public int getSlotRotation(ArenaSlot slot) { return slotRotations.getOrDefault(slot, slot.defaultRotation()); }
    /**
     * A value whose normalized form is not a multiple of 90 is ignored without any error, and the
     * stored rotation stays unchanged.
     */
    public void setSlotRotation(ArenaSlot slot, int degrees) { int normalized = CubaoSchematicService.normalizeRotation(degrees); if (normalized % 90 != 0) return; slotRotations.put(slot, normalized); this.method_80(); }
    public SavedPoint getTeleport(ArenaSlot slot) { return teleports.get(slot); }
    public void setTeleport(ArenaSlot slot, ServerPlayerPoint point) { teleports.put(slot, point.toSavedPoint()); this.method_80(); }
    /**
     * These are aliases for the teleport accessors and read and write the same map.
     */
    public SavedPoint getArenaSpawn(ArenaSlot slot) { return getTeleport(slot); }
    public void setArenaSpawn(ArenaSlot slot, ServerPlayerPoint point) { setTeleport(slot, point); }
    public SavedPoint getPoint(String name) { return points.get(name); }
    /**
     * Map.copyOf returns an unmodifiable map whose iteration order is unspecified, so callers do
     * not see insertion order.
     */
    public Map<String, SavedPoint> getPoints() { return Map.copyOf(points); }
    public void setPoint(String name, ServerPlayerPoint point) { SavedPoint saved = point.toSavedPoint(); points.put(name, saved); if ("lobby".equals(name)) lobby = saved; this.method_80(); }
    /**
     * Returns true if a named point was removed, or if the name is "lobby" and a lobby was set.
     * Deleting "lobby" always clears the lobby field.
     */
    public boolean deletePoint(String name) { SavedPoint removed = points.remove(name); boolean removedLobby = "lobby".equals(name) && lobby != null; if ("lobby".equals(name)) lobby = null; if (removed != null || removedLobby) this.method_80(); return removed != null || removedLobby; }
    public List<TotemColor> getSelectionOrder() { return List.copyOf(selectionOrder); }
    /**
     * A null order clears the list. Nulls and repeats are dropped, so [red, null, red, blue]
     * becomes [red, blue]. If the result equals the current list, nothing is marked.
     */
    public void setSelectionOrder(List<TotemColor> order) { List<TotemColor> sanitized = new ArrayList<>(); if (order != null) for (TotemColor color : order) if (color != null && !sanitized.contains(color)) sanitized.add(color); if (selectionOrder.equals(sanitized)) return; selectionOrder.clear(); selectionOrder.addAll(sanitized); this.method_80(); }
    public void clearSelectionOrder() { if (selectionOrder.isEmpty()) return; selectionOrder.clear(); this.method_80(); }
    public SavedBlock getTotemAnchor(ArenaSlot slot) { return totemAnchors.get(slot); }
    public void setTotemAnchor(ArenaSlot slot, class_3218 world, class_2338 pos) { totemAnchors.put(slot, new SavedBlock(world.method_27983(), pos.method_10062())); this.method_80(); }

    /**
     * Has the same fields as SavedPoint; setters take this type and convert it with toSavedPoint
     * before storing.
     */
    public record ServerPlayerPoint(class_5321<class_1937> worldKey, double x, double y, double z, float yaw, float pitch) {
        public SavedPoint toSavedPoint() { return new SavedPoint(worldKey, x, y, z, yaw, pitch); }
    }

    public record SavedPoint(class_5321<class_1937> worldKey, double x, double y, double z, float yaw, float pitch) {
        /**
         * Derives an integer block position from the double coordinates through method_49637.
         */
        public class_2338 blockPos() { return class_2338.method_49637(x, y, z); }
        /**
         * The world is stored as its identifier string, coordinates as doubles and angles as
         * floats; fromNbt reads the same keys back.
         */
        public class_2487 toNbt() { class_2487 nbt = new class_2487(); nbt.method_10582("World", worldKey.method_29177().toString()); nbt.method_10549("X", x); nbt.method_10549("Y", y); nbt.method_10549("Z", z); nbt.method_10548("Yaw", yaw); nbt.method_10548("Pitch", pitch); return nbt; }
        public static SavedPoint fromNbt(class_2487 nbt) { class_5321<class_1937> worldKey = class_5321.method_29179(class_7924.field_41223, new class_2960(nbt.method_10558("World"))); return new SavedPoint(worldKey, nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"), nbt.method_10583("Yaw"), nbt.method_10583("Pitch")); }
    }

    /**
     * Unlike SavedPoint, this stores only integer block coordinates and no angles.
     */
    public record SavedBlock(class_5321<class_1937> worldKey, class_2338 pos) {
        public class_2487 toNbt() { class_2487 nbt = new class_2487(); nbt.method_10582("World", worldKey.method_29177().toString()); nbt.method_10569("X", pos.method_10263()); nbt.method_10569("Y", pos.method_10264()); nbt.method_10569("Z", pos.method_10260()); return nbt; }
        public static SavedBlock fromNbt(class_2487 nbt) { class_5321<class_1937> worldKey = class_5321.method_29179(class_7924.field_41223, new class_2960(nbt.method_10558("World"))); return new SavedBlock(worldKey, new class_2338(nbt.method_10550("X"), nbt.method_10550("Y"), nbt.method_10550("Z"))); }
    }
}
