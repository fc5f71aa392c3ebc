package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

/** Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path. */
public final class FabricLoader {
    private static FabricLoader instance;
    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            // Only fabric.mod.json files on the class path count, so there are no built-in entries
            // such as minecraft or java, which Fabric Loader lists.
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                    mods.add(new ModContainer(json));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }
}
