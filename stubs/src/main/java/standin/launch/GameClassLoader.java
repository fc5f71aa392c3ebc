package standin.launch;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in host: loads the mod and the stand-in game through Mixin's transformer, so the mod's
 * mixins are applied as a Fabric launcher would apply them. Libraries stay with the parent.
 */
final class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.", "com.google.", "org.slf4j.", "io.netty.", "standin.launch."};

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        // Unlike ClassLoader's default parent-first delegation, any other name is defined here
        // from the parent's class file after the Mixin transformer runs, so the parent's copy is
        // not used.
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) {
                        return super.loadClass(name, resolve);
                    }
                    bytes = in.readAllBytes();
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
                bytes = StandInMixinService.transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
