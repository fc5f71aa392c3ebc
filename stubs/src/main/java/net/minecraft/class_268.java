package net.minecraft;

/** Stand-in for Minecraft's Team: a scoreboard team and its settings. */
public class class_268 {
    private final String name;
    private class_2561 displayName;
    /**
     * Stays null until it is set, while a Minecraft team starts with the reset formatting.
     */
    private class_124 color;
    private boolean friendlyFire = true;
    private boolean showFriendlyInvisibles = true;

    public class_268(String name) {
        this.name = name;
        this.displayName = class_2561.method_43470(name);
    }

    public String method_1197() {
        return name;
    }

    public void method_1137(class_2561 displayName) {
        this.displayName = displayName;
    }

    public void method_1141(class_124 color) {
        this.color = color;
    }

    public void method_1135(boolean friendlyFire) {
        this.friendlyFire = friendlyFire;
    }

    public void method_1143(boolean showFriendlyInvisibles) {
        this.showFriendlyInvisibles = showFriendlyInvisibles;
    }
}
