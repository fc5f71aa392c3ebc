package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Optional;

/** Stand-in for Minecraft's PlayerEntity: profile, inventory, hunger, experience and shoulders. */
public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final class_1702 hunger = new class_1702();
    public int field_7520;
    public int field_7495;
    public float field_7510;
    private class_2487 shoulderLeft = new class_2487();
    private class_2487 shoulderRight = new class_2487();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1702 method_7344() {
        return hunger;
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        // The off hand always holds nothing here; Minecraft's returns the off-hand slot.
        return hand == class_1268.field_5808 ? inventory.method_7391() : class_1799.field_8037;
    }

    protected void method_7273(class_2487 entity) {
        shoulderLeft = entity;
    }

    protected void method_7345(class_2487 entity) {
        shoulderRight = entity;
    }

    public abstract void method_7353(class_2561 message, boolean overlay);

    /**
     * Where a player with this spawn point respawns: with forced set, the block itself when it and
     * the block above let a player stand in them.
     */
    public static Optional<class_243> method_26091(class_3218 world, class_2338 pos, float angle, boolean forced, boolean alive) {
        boolean feet = world.method_8320(pos).method_26220(world, pos).method_1110();
        boolean head = world.method_8320(pos.method_10084()).method_26220(world, pos.method_10084()).method_1110();
        // Beds and charged respawn anchors are not checked here as they are in Minecraft's
        // version, so a non-forced spawn point always gives empty.
        if (forced && feet && head) {
            return Optional.of(new class_243(pos.method_10263() + 0.5D, pos.method_10264() + 0.1D, pos.method_10260() + 0.5D));
        }
        return Optional.empty();
    }
}
