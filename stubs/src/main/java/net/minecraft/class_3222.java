package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's ServerPlayerEntity: what it is sent is printed with its name. */
public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    public final class_3225 field_13974 = new class_3225();
    public class_3244 field_13987 = new class_3244(this);
    private int permissionLevel;
    private class_5321<class_1937> spawnDimension;
    private class_2338 spawnPos;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    @Override
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    @Override
    public class_2168 method_5671() {
        return new class_2168(server, method_51469(), method_19538(), permissionLevel, false, this,
                text -> method_7353(text, false));
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        show(overlay ? "actionbar" : "chat", message.getString());
    }

    void show(String kind, String text) {
        server.print("[" + method_7334().getName() + "] " + kind + ": " + text);
    }

    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        if (target != world) {
            world.removeEntity(this);
            world = target;
            target.addEntity(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    public boolean method_7336(class_1934 mode) {
        if (field_13974.gameMode == mode) {
            return false;
        }
        field_13974.gameMode = mode;
        return true;
    }

    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) {
        // The angle, forced and sendMessage arguments are ignored, while Minecraft also keeps the
        // angle and forced flag and messages the player when asked.
        this.spawnDimension = dimension;
        this.spawnPos = pos;
    }

    public class_5321<class_1937> method_26281() {
        return spawnDimension;
    }

    public class_2338 method_26280() {
        return spawnPos;
    }

    @Override
    public String describe() {
        return String.format(Locale.ROOT, "player %s at %.2f %.2f %.2f yaw %.1f %s health %.0f food %d%s items=%s effects=%s tags=%s",
                method_7334().getName(), method_23317(), method_23318(), method_23321(), method_36454(),
                field_13974.gameMode.method_8381(), method_6032(), method_7344().method_7586(),
                method_5655() ? " invulnerable" : "", method_31548().stacks(), method_6088().values(),
                new java.util.TreeSet<>(method_5752()));
    }
}
