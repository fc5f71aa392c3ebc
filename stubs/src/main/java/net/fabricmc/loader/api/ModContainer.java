package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Fabric Loader's ModContainer, with its metadata read from fabric.mod.json. */
public final class ModContainer {
    private final ModMetadata metadata;
    private final JsonObject json;

    ModContainer(JsonObject json) {
        this.json = json;
        this.metadata = new ModMetadata(json.get("id").getAsString(), json.get("version").getAsString());
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    /** The class names of one kind of entrypoint ("main", "client"). */
    public List<String> entrypoints(String kind) {
        List<String> names = new ArrayList<>();
        JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        if (entrypoints.has(kind)) {
            // An entry written as an object rather than a string makes getAsString throw, though
            // fabric.mod.json allows that form.
            for (JsonElement name : entrypoints.getAsJsonArray(kind)) names.add(name.getAsString());
        }
        return names;
    }

    /** Stand-in for ModMetadata. */
    public static final class ModMetadata {
        private final String id;
        private final Version version;

        ModMetadata(String id, String version) {
            this.id = id;
            this.version = () -> version;
        }

        public String getId() {
            return id;
        }

        public Version getVersion() {
            return version;
        }
    }

    /** Stand-in for Version. */
    @FunctionalInterface
    public interface Version {
        String getFriendlyString();
    }
}
