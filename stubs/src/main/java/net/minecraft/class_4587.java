package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

/** Stand-in for Minecraft's MatrixStack, for 2D drawing: a translation and a scale. */
public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] top = {0, 0, 1, 1};

    public void method_22903() {
        stack.push(top.clone());
    }

    public void method_22909() {
        top = stack.pop();
    }

    /**
     * The z argument is ignored here, unlike Minecraft's matrix stack, which also translates along
     * z.
     */
    public void method_46416(float x, float y, float z) {
        top[0] += x * top[2];
        top[1] += y * top[3];
    }

    public void method_22905(float x, float y, float z) {
        top[2] *= x;
        top[3] *= y;
    }

    float x(float x) {
        return top[0] + x * top[2];
    }

    float y(float y) {
        return top[1] + y * top[3];
    }

    float scale() {
        return top[3];
    }
}
