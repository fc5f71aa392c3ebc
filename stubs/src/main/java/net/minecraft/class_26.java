package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Stand-in for Minecraft's PersistentStateManager: each state lives in DIR/ID.dat as gzip NBT
 * ({data: ..., DataVersion: 3465}), read on first use and written when dirty on save.
 */
public class class_26 {
    private final Path directory;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    public <T extends class_18> T method_17924(Function<class_2487, T> reader, Supplier<T> creator, String id) {
        @SuppressWarnings("unchecked")
        T state = (T) loaded.get(id);
        if (state == null) {
            Path file = directory.resolve(id + ".dat");
            try {
                state = Files.exists(file) ? reader.apply(class_2507.read(file).method_10562("data")) : creator.get();
            } catch (IOException exception) {
                // A read failure escapes as UncheckedIOException in this stub, while Minecraft
                // logs the error and creates a fresh state.
                throw new UncheckedIOException(exception);
            }
            loaded.put(id, state);
        }
        return state;
    }

    public void method_125() {
        for (Map.Entry<String, class_18> entry : loaded.entrySet()) {
            if (!entry.getValue().method_79()) {
                continue;
            }
            class_2487 root = new class_2487();
            root.method_10566("data", entry.getValue().method_75(new class_2487()));
            root.method_10569("DataVersion", 3465);
            try {
                class_2507.write(root, directory.resolve(entry.getKey() + ".dat"));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            entry.getValue().method_78(false);
        }
    }
}
