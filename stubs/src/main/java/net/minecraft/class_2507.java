package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Stand-in for Minecraft's NbtIo: gzip-compressed binary NBT with a named root compound. */
public final class class_2507 {
    private class_2507() {
    }

    public static class_2487 method_10629(InputStream stream) throws IOException {
        // Leaves the caller's stream open, unlike Minecraft's NbtIo, which closes it after
        // reading; read(Path) closes its own stream.
        DataInputStream in = new DataInputStream(new GZIPInputStream(stream));
        if (in.readByte() != class_2520.COMPOUND) {
            throw new IOException("Root tag must be a compound");
        }
        in.readUTF();
        return (class_2487) class_2520.read(class_2520.COMPOUND, in);
    }

    public static void method_10634(class_2487 compound, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(stream))) {
            out.writeByte(class_2520.COMPOUND);
            out.writeUTF("");
            compound.write(out);
        }
    }

    public static class_2487 read(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return method_10629(in);
        }
    }

    public static void write(class_2487 compound, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            method_10634(compound, out);
        }
    }
}
