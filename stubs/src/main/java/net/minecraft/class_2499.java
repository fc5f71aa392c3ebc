package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's NbtList. */
public class class_2499 extends class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    public class_2499() {
        super(LIST, null);
    }

    public int size() {
        return elements.size();
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /**
     * Accepts any tag; Minecraft's list throws when the tag's type differs from its elements', so
     * mixed lists arise only here.
     */
    public boolean add(class_2520 element) {
        return elements.add(element);
    }

    public class_2520 get(int index) {
        return elements.get(index);
    }

    byte elementType() {
        return elements.isEmpty() ? 0 : elements.get(0).method_10711();
    }

    public class_2487 method_10602(int index) {
        return index < size() && get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    public double method_10611(int index) {
        return index < size() ? get(index).number().doubleValue() : 0;
    }

    public float method_10604(int index) {
        return index < size() ? get(index).number().floatValue() : 0;
    }

    public String method_10608(int index) {
        return index < size() && get(index).method_10711() == STRING ? (String) get(index).value : "";
    }

    @Override
    void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(size());
        for (class_2520 element : elements) element.write(out);
    }

    @Override
    public String method_10714() {
        List<String> parts = new ArrayList<>();
        for (class_2520 element : elements) parts.add(element.method_10714());
        return "[" + String.join(",", parts) + "]";
    }
}
