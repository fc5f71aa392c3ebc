package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Stand-in for Minecraft's NbtElement. One class holds every primitive and array tag (its type id
 * and value); compounds and lists are the subclasses class_2487 and class_2499.
 */
public class class_2520 {
    public static final byte BYTE = 1;
    public static final byte SHORT = 2;
    public static final byte INT = 3;
    public static final byte LONG = 4;
    public static final byte FLOAT = 5;
    public static final byte DOUBLE = 6;
    public static final byte BYTE_ARRAY = 7;
    public static final byte STRING = 8;
    public static final byte LIST = 9;
    public static final byte COMPOUND = 10;
    public static final byte INT_ARRAY = 11;
    public static final byte LONG_ARRAY = 12;

    private final byte type;
    final Object value;

    class_2520(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    public byte method_10711() {
        return type;
    }

    Number number() {
        return value instanceof Number number ? number : 0;
    }

    void write(DataOutput out) throws IOException {
        switch (type) {
            case BYTE -> out.writeByte(number().byteValue());
            case SHORT -> out.writeShort(number().shortValue());
            case INT -> out.writeInt(number().intValue());
            case LONG -> out.writeLong(number().longValue());
            case FLOAT -> out.writeFloat(number().floatValue());
            case DOUBLE -> out.writeDouble(number().doubleValue());
            case STRING -> out.writeUTF((String) value);
            case BYTE_ARRAY -> {
                byte[] bytes = (byte[]) value;
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            case INT_ARRAY -> {
                int[] ints = (int[]) value;
                out.writeInt(ints.length);
                for (int i : ints) out.writeInt(i);
            }
            case LONG_ARRAY -> {
                long[] longs = (long[]) value;
                out.writeInt(longs.length);
                for (long l : longs) out.writeLong(l);
            }
            default -> throw new IOException("Bad tag type " + type);
        }
    }

    /**
     * Reads nested lists and compounds with no depth or size limit, where Minecraft's reader stops
     * past a nesting depth of 512.
     */
    static class_2520 read(byte type, DataInput in) throws IOException {
        switch (type) {
            case BYTE: return new class_2520(type, in.readByte());
            case SHORT: return new class_2520(type, in.readShort());
            case INT: return new class_2520(type, in.readInt());
            case LONG: return new class_2520(type, in.readLong());
            case FLOAT: return new class_2520(type, in.readFloat());
            case DOUBLE: return new class_2520(type, in.readDouble());
            case STRING: return new class_2520(type, in.readUTF());
            case BYTE_ARRAY: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new class_2520(type, bytes);
            }
            case INT_ARRAY: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new class_2520(type, ints);
            }
            case LONG_ARRAY: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new class_2520(type, longs);
            }
            case LIST: {
                class_2499 list = new class_2499();
                byte elementType = in.readByte();
                int size = in.readInt();
                for (int i = 0; i < size; i++) list.add(read(elementType, in));
                return list;
            }
            case COMPOUND: {
                class_2487 compound = new class_2487();
                byte child;
                while ((child = in.readByte()) != 0) {
                    String name = in.readUTF();
                    compound.method_10566(name, read(child, in));
                }
                return compound;
            }
            default: throw new IOException("Bad tag type " + type);
        }
    }

    /**
     * Prints the bare Java value: no b, s, L, f or d suffix, unquoted strings, and arrays as
     * Java's default object text, whereas Minecraft's SNBT keeps types and quotes strings.
     */
    public String method_10714() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
