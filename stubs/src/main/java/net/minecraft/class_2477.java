package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Stand-in for Minecraft's Language: en_us, read from each mod's assets/MODID/lang/en_us.json. An unknown key reads as itself.
 */
public final class class_2477 {
    private static class_2477 instance;
    private final Map<String, String> translations = new HashMap<>();

    public static synchronized class_2477 method_10517() {
        if (instance == null) {
            instance = new class_2477();
            instance.load();
        }
        return instance;
    }

    private void load() {
        try {
            ClassLoader loader = class_2477.class.getClassLoader();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                Enumeration<URL> files = loader.getResources("assets/" + mod.getMetadata().getId() + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Entry<String, JsonElement> entry : new JsonParser().parse(reader).getAsJsonObject().entrySet()) {
                            // Values are stored as written; Minecraft's loader turns %d and %f
                            // placeholders into %s.
                            translations.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public String method_4679(String key) {
        return translations.getOrDefault(key, key);
    }
}
