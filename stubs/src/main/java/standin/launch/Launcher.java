package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.function.Function;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in host: starts Mixin with the mod's mixin configuration, then runs {@code standin.Host}
 * in a class loader that applies the mixins. {@code main} reads console lines; {@link #start}
 * gives tests the same host in-process.
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Class<?> host = Class.forName("standin.Host", true, new GameClassLoader(Launcher.class.getClassLoader()));
        host.getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * A new host with its own class loader over the world folder: each call of the returned
     * function runs one console line and gives back what it printed.
     */
    @SuppressWarnings("unchecked")
    public static Function<String, String> start(Path world) throws Exception {
        Class<?> host = Class.forName("standin.Host", true, new GameClassLoader(Launcher.class.getClassLoader()));
        return (Function<String, String>) host.getConstructor(Path.class).newInstance(world);
    }

    /** Once per JVM, before any game class loads. */
    private static void bootstrapMixin() throws Exception {
        MixinBootstrap.init();
        // Each mod's fabric.mod.json names its mixin configurations.
        Enumeration<URL> mods = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.getAsString());
                    }
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
    }

    static {
        try {
            bootstrapMixin();
        } catch (Exception exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }
}
