package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's NbtCompound: named tags, with typed getters that default to zero. */
public class class_2487 extends class_2520 {
    /**
     * A linked map, so keys iterate, save and print in insertion order; Minecraft's compound uses
     * a hash map with no set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
        super(COMPOUND, null);
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public class_2520 method_10566(String key, class_2520 element) {
        return entries.put(key, element);
    }

    public void method_10567(String key, byte value) {
        entries.put(key, new class_2520(BYTE, value));
    }

    public void method_10569(String key, int value) {
        entries.put(key, new class_2520(INT, value));
    }

    public void method_10548(String key, float value) {
        entries.put(key, new class_2520(FLOAT, value));
    }

    public void method_10549(String key, double value) {
        entries.put(key, new class_2520(DOUBLE, value));
    }

    public void method_10556(String key, boolean value) {
        method_10567(key, (byte) (value ? 1 : 0));
    }

    public void method_10582(String key, String value) {
        entries.put(key, new class_2520(STRING, value));
    }

    private Number number(String key) {
        class_2520 element = entries.get(key);
        return element == null ? 0 : element.number();
    }

    public byte method_10571(String key) {
        return number(key).byteValue();
    }

    public short method_10568(String key) {
        return number(key).shortValue();
    }

    public int method_10550(String key) {
        return number(key).intValue();
    }

    public float method_10583(String key) {
        return number(key).floatValue();
    }

    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    public boolean method_10577(String key) {
        return method_10571(key) != 0;
    }

    public String method_10558(String key) {
        class_2520 element = entries.get(key);
        return element != null && element.method_10711() == STRING ? (String) element.value : "";
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
    }

    public class_2499 method_10554(String key, int type) {
        return entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == type) ? list : new class_2499();
    }

    public byte[] method_10547(String key) {
        class_2520 element = entries.get(key);
        return element != null && element.method_10711() == BYTE_ARRAY ? (byte[]) element.value : new byte[0];
    }

    public int[] method_10561(String key) {
        class_2520 element = entries.get(key);
        return element != null && element.method_10711() == INT_ARRAY ? (int[]) element.value : new int[0];
    }

    @Override
    void write(DataOutput out) throws IOException {
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            out.writeByte(entry.getValue().method_10711());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * Keys stay unquoted and unsorted, whereas Minecraft's writer sorts keys and quotes any that
     * need it.
     */
    @Override
    public String method_10714() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
            if (out.length() > 1) out.append(',');
            out.append(entry.getKey()).append(':').append(entry.getValue().method_10714());
        }
        return out.append('}').toString();
    }
}
