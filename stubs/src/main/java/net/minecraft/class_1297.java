package net.minecraft;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's Entity: type, world, position, rotation, tags and a few flags. */
public class class_1297 {
    private final class_1299<?> type;
    protected class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private boolean invulnerable;
    private boolean glowing;
    private int air = 300;
    private int fireTicks;
    public float field_6017;
    private class_243 velocity = new class_243(0, 0, 0);

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world.method_8503();
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_238 method_5829() {
        double half = type.width() / 2;
        return new class_238(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5847(float headYaw) {
    }

    public void method_5636(float bodyYaw) {
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public String method_5845() {
        return uuid.toString();
    }

    public Set<String> method_5752() {
        return tags;
    }

    public boolean method_5780(String tag) {
        return tags.add(tag);
    }

    public boolean method_5738(String tag) {
        return tags.remove(tag);
    }

    public void method_31472() {
        world.removeEntity(this);
    }

    public boolean method_5655() {
        return invulnerable;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean method_5851() {
        return glowing;
    }

    public void method_5834(boolean glowing) {
        this.glowing = glowing;
    }

    public void method_5855(int air) {
        this.air = air;
    }

    public int method_5748() {
        return 300;
    }

    public void method_20803(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public void method_18800(double vx, double vy, double vz) {
        velocity = new class_243(vx, vy, vz);
    }

    public double method_5858(class_1297 other) {
        return method_19538().method_1025(other.method_19538());
    }

    public boolean method_5687(int level) {
        return false;
    }

    public class_2168 method_5671() {
        // The permission level here is fixed at 0, and the output drops every message. Minecraft's
        // version uses the entity's own permission level, so an operator player's source can run
        // privileged commands.
        return new class_2168(world.method_8503(), (class_3218) world, method_19538(), 0, false, this,
                text -> { });
    }

    /**
     * The block this entity looks at within maxDistance, from its eyes along yaw and pitch; a
     * missed hit gives the end of the ray, as Minecraft's does.
     */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        double radYaw = Math.toRadians(yaw);
        double radPitch = Math.toRadians(pitch);
        double dx = -Math.sin(radYaw) * Math.cos(radPitch);
        double dy = -Math.sin(radPitch);
        double dz = Math.cos(radYaw) * Math.cos(radPitch);
        double ex = x;
        double ey = y + type.height() * 0.85;
        double ez = z;
        class_2338 previous = class_2338.method_49637(ex, ey, ez);
        // Walks the ray in 0.01 steps and tests whole block cells. A cell counts when it is not
        // air and, unless includeFluids is set, is collidable; tickDelta is ignored. Minecraft's
        // version traces outline shapes, so it also hits non-collidable blocks and partial blocks
        // at their real outline.
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.01) {
            class_2338 pos = class_2338.method_49637(ex + dx * travelled, ey + dy * travelled, ez + dz * travelled);
            if (pos.equals(previous)) {
                continue;
            }
            class_2680 state = world.method_8320(pos);
            if (!state.method_26215() && (includeFluids || state.method_26204().isCollidable())) {
                return new class_3965(new class_243(ex + dx * travelled, ey + dy * travelled, ez + dz * travelled),
                        faceBetween(pos, previous), pos, false);
            }
            previous = pos;
        }
        return class_3965.method_17778(new class_243(ex + dx * maxDistance, ey + dy * maxDistance, ez + dz * maxDistance));
    }

    private static class_2350 faceBetween(class_2338 pos, class_2338 from) {
        for (class_2350 direction : class_2350.values()) {
            if (pos.method_10093(direction).equals(from)) {
                return direction;
            }
        }
        return class_2350.field_11036;
    }

    /** Reads the data a summon command passes: tags, rotation and the type's own fields. */
    public void method_5651(class_2487 nbt) {
        // Only Tags and Rotation are read before the type's own fields. Minecraft's readNbt also
        // reads Pos, Motion, UUID, Invulnerable, Glowing and more.
        class_2499 tagList = nbt.method_10554("Tags", class_2520.STRING);
        for (int i = 0; i < tagList.size(); i++) {
            tags.add(tagList.method_10608(i));
        }
        class_2499 rotation = nbt.method_10554("Rotation", class_2520.FLOAT);
        if (rotation.size() == 2) {
            yaw = rotation.method_10604(0);
            pitch = rotation.method_10604(1);
        }
        readCustomData(nbt);
    }

    protected void readCustomData(class_2487 nbt) {
    }

    /** One line for the host's entity list. */
    public String describe() {
        return String.format(Locale.ROOT, "%s %s at %.2f %.2f %.2f tags=%s", type, uuid, x, y, z, new java.util.TreeSet<>(tags));
    }
}
