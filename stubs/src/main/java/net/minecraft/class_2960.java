package net.minecraft;

/** Stand-in for Minecraft's Identifier: a namespace and a path, "minecraft" by default. */
public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    /**
     * No character check is made here, while Minecraft rejects invalid namespaces and paths.
     */
    public class_2960(String id) {
        int colon = id.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        this.path = colon < 0 ? id : id.substring(colon + 1);
    }

    public class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(class_2960 other) {
        return toString().compareTo(other.toString());
    }
}
